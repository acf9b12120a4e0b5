/*
 * Plain bean for one gallery page: title, body, image URL, link caption, target URL, order and
 * target place. Each value has a getter and setter that read or write the field directly, with no
 * checks.
 */
package net.renretra.entities.gallery;

public class GalleryPage {
    private String PageTitle;
    private String Body;
    private String ImageURL;
    private String TargetLinkCaption;
    private String TargetURL;
    /**
     * Only stored here; nothing in this class or in Gallery sorts pages by it.
     */
    private int PageOrder;
    private GalleryPlaceInfo TargetPlace;

    public String getPageTitle() {
        return PageTitle;
    }

    public void setPageTitle(String pageTitle) {
        PageTitle = pageTitle;
    }

    public String getBody() {
        return Body;
    }

    public void setBody(String body) {
        Body = body;
    }

    public String getImageURL() {
        return ImageURL;
    }

    public void setImageURL(String imageURL) {
        ImageURL = imageURL;
    }

    public String getTargetLinkCaption() {
        return TargetLinkCaption;
    }

    public void setTargetLinkCaption(String targetLinkCaption) {
        TargetLinkCaption = targetLinkCaption;
    }

    public String getTargetURL() {
        return TargetURL;
    }

    public void setTargetURL(String targetURL) {
        TargetURL = targetURL;
    }

    public int getPageOrder() {
        return PageOrder;
    }

    public void setPageOrder(int pageOrder) {
        PageOrder = pageOrder;
    }

    public GalleryPlaceInfo getTargetPlace() {
        return TargetPlace;
    }

    /**
     * Stores the given GalleryPlaceInfo reference as it is, and null is accepted.
     */
    public void setTargetPlace(GalleryPlaceInfo targetPlace) {
        TargetPlace = targetPlace;
    }
}
