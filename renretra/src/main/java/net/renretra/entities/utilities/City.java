/*
 * City with an id, a name and two coordinates; toString returns Name so list widgets show it.
 */
package net.renretra.entities.utilities;

public class City {
    
    public int Id;
    public String Name;
    public double CoorX;
    public double CoorY;
    
    @Override
    public String toString() {
        return this.Name;
    }
}
