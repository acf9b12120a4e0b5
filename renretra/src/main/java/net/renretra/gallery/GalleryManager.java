/*
 * Fetches galleries from the server as JSON through ServerConnection and maps them to Gallery
 * objects with Gson. getAllGalleries reads the list endpoint and getGallery reads a single id's
 * endpoint. Both return null when the response is null or an IOException is thrown, so callers
 * must handle null.
 */
package net.renretra.gallery;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

import net.renretra.entities.gallery.Gallery;
import net.renretra.tools.ServerConnection;

public class GalleryManager
{
    public List<Gallery> getAllGalleries() {
        ServerConnection sc = new ServerConnection();
        try {
            String jSon = sc.GetJSONData("galleries/?", false);
            if (jSon != null) {
                Gson gSon = new Gson();
                // The anonymous TypeToken subclass keeps the generic List<Gallery> type, which a
                // plain class literal would lose to erasure.
                Type type = new TypeToken<List<Gallery>>() {
                }.getType();
                return gSon.fromJson(jSon, type);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    //gallery -> id to load
    public Gallery getGallery(int galleryId) {
        ServerConnection sc = new ServerConnection();
        try {
            // For id 42 the request path is "galleries/42/?".
            String jSon = sc.GetJSONData("galleries/" + galleryId + "/?", false);
            if (jSon != null) {
                Gson gSon = new Gson();
                Type type = new TypeToken<Gallery>() {
                }.getType();
                return gSon.fromJson(jSon, type);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
