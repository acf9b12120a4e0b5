/*
 * Id and name of a place category, used by Place for its main and other categories.
 */
package net.renretra.entities.places;

public class Category {

    public int Id;
    public String Name;
    
}
