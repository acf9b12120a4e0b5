package net.renretra.entities.gallery;

/**
 * The place a gallery page links to (GalleryPage's TargetPlace); Id is the place id.
 */
public class GalleryPlaceInfo {
    private int Id;

    public int getId() {
        return Id;
    }
}
