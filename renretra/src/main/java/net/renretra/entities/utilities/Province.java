/*
 * Province with an id, a name and two coordinates; toString returns name for display.
 */
package net.renretra.entities.utilities;

public class Province {
    
    public int Id;
    public String name;
    public double CoorX;
    public double CoorY;
    
    @Override
    public String toString() {
        return this.name;
    }
}
