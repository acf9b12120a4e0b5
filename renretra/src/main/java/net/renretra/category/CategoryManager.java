package net.renretra.category;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;

import net.renretra.entities.category.CategoryList;
import net.renretra.entities.utilities.RenretraJson;
import net.renretra.tools.ServerConnection;

public class CategoryManager {
	/**
	 * Returns null when the request fails. A non-success status or no data give an empty
	 * list. An id of 0 or less queries "categories/?" with no id, which is the top level.
	 */
	public ArrayList<CategoryList> getCategories(int categoryId){
		
		ArrayList<CategoryList> lst = new ArrayList<CategoryList>();
		
		String url = "categories/?";
		
		if(categoryId > 0){
			url += "id=" + categoryId;
		}
		RenretraJson jSon = null;
		try {
			jSon = new ServerConnection().GetRenretraJSONData(url, false);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		
		if( jSon != null && jSon.Status == RenretraJson.JsonStatus.SUCCEED){
				final Gson gson= new Gson();
				// The TypeToken keeps the element type CategoryList at runtime, so Gson builds
				// CategoryList objects.
				Type collectionType = new TypeToken<Collection<CategoryList>>() {}.getType();
				@SuppressWarnings("unchecked")
				Collection<CategoryList> coll = (Collection<CategoryList>)gson.fromJson(jSon.Data, collectionType);
				lst.addAll(coll);
		}
		return lst;
		
	}
	
}
