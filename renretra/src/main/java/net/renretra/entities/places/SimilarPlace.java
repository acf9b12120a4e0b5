/*
 * Short summary of a related place: id, logo, name, score and province.
 */
package net.renretra.entities.places;

public class SimilarPlace {

    public int Id;
    public String LogoUrl;
    public String Name;
    public float Score;
    public String ProvinceName;
    
}
