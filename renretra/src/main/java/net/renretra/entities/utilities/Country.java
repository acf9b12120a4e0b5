/*
 * Country id, name and code; toString returns Name for display.
 */
package net.renretra.entities.utilities;

public class Country {

    public int Id;
    public String Name;
    public String Code;
    
    @Override
    public String toString() {
        return this.Name;
    }
}
