/*
 * Plain bean for one gallery: id, URL name, full and short titles, thumbnail, page count, pages
 * and keywords. Each value sits in a private field with a matching getter and setter that read or
 * write it directly, with no checks.
 */
package net.renretra.entities.gallery;

import java.util.List;

public class Gallery {
    private int Id;
    private String UrlName;
    private String Title;
    private String ShortTitle;
    private String ThumbnailURL;
    /**
     * PageCount is stored apart from Pages, and nothing here keeps the two in step.
     */
    private int PageCount;
    private List<GalleryPage> Pages;
    private String Keywords;

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public String getUrlName() {
        return UrlName;
    }

    public void setUrlName(String urlName) {
        UrlName = urlName;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getShortTitle() {
        return ShortTitle;
    }

    public void setShortTitle(String shortTitle) {
        ShortTitle = shortTitle;
    }

    public String getThumbnailURL() {
        return ThumbnailURL;
    }

    public void setThumbnailURL(String thumbnailURL) {
        ThumbnailURL = thumbnailURL;
    }

    public int getPageCount() {
        return PageCount;
    }

    public void setPageCount(int pageCount) {
        PageCount = pageCount;
    }

    public List<GalleryPage> getPages() {
        return Pages;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes to that list show up
     * through getPages.
     */
    public void setPages(List<GalleryPage> pages) {
        Pages = pages;
    }

    public String getKeywords() {
        return Keywords;
    }

    public void setKeywords(String keywords) {
        Keywords = keywords;
    }
}
