// Part of the stand-in for the app's API server (see StubServer): the start-up config, the
// newest release, the category tree, the galleries, and countries, cities and districts.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.renretra.entities.category.CategoryList;
import net.renretra.entities.utilities.City;
import net.renretra.entities.utilities.Province;

final class Content {

	private Content() {
	}

	static void addRoutes(Map<String, StubServer.Route> routes) {
		routes.put("config", request -> request.json(Data.config));
		routes.put("packageinfo", request -> request.json(Data.packageInfo));
		routes.put("categories", Content::categories);
		routes.put("galleries", Content::galleries);
		routes.put("galleries/*", Content::gallery);
		routes.put("countries", request -> request.json(Data.countries));
		routes.put("countries/nearest", Content::nearestCountry);
		routes.put("countries/*/cities", Content::cities);
		routes.put("cities/nearest", Content::nearestCity);
		routes.put("cities/*/provinces", Content::provinces);
	}

	/** The children of category id (the top level without it), each with its places counted. */
	private static void categories(Request request) throws IOException {
		int parentId = request.intParam("id", 0);
		if (parentId > 0 && Data.category(parentId) == null) {
			request.status(404, "Kategori bulunamadı.");
			return;
		}
		List<CategoryList> children = new ArrayList<CategoryList>();
		for (Data.Category category : Data.filter(Data.categories, c -> c.ParentId == parentId)) {
			CategoryList child = new CategoryList();
			child.CatId = category.CatId;
			child.CatName = category.CatName;
			child.IconFileName = category.IconFileName;
			child.PlaceCount = Data.filter(Data.places, p -> Data.inAnyCategory(p, Data.withSubcategories(category.CatId))).size();
			children.add(child);
		}
		request.json(children);
	}

	private static JsonObject galleryOf(JsonElement stored, boolean withPages) {
		JsonObject gallery = stored.getAsJsonObject().deepCopy();
		gallery.addProperty("PageCount", gallery.getAsJsonArray("Pages").size());
		if (!withPages)
			gallery.remove("Pages");
		return gallery;
	}

	private static void galleries(Request request) throws IOException {
		List<JsonObject> galleries = new ArrayList<JsonObject>();
		for (JsonElement gallery : Data.galleries)
			galleries.add(galleryOf(gallery, false));
		request.json(galleries);
	}

	private static void gallery(Request request) throws IOException {
		for (JsonElement gallery : Data.galleries) {
			if (gallery.getAsJsonObject().get("Id").getAsInt() == request.ids.get(0)) {
				request.json(galleryOf(gallery, true));
				return;
			}
		}
		request.status(404, "Galeri bulunamadı.");
	}

	private static void nearestCountry(Request request) throws IOException {
		Data.City city = Data.nearestCity(request.location());
		if (city == null)
			request.text("ERROR:Konumunuz bulunamadı.");
		else
			request.json(Data.find(Data.countries, c -> c.Id == city.CountryId));
	}

	private static void nearestCity(Request request) throws IOException {
		Data.City city = Data.nearestCity(request.location());
		if (city == null)
			request.text("ERROR:Konumunuz bulunamadı.");
		else
			request.json(city(city));
	}

	private static void cities(Request request) throws IOException {
		List<City> cities = new ArrayList<City>();
		for (Data.City city : Data.filter(Data.cities, c -> c.CountryId == request.ids.get(0)))
			cities.add(city(city));
		request.json(cities);
	}

	private static City city(Data.City stored) {
		City city = new City();
		city.Id = stored.Id;
		city.Name = stored.Name;
		city.CoorX = stored.CoorX;
		city.CoorY = stored.CoorY;
		return city;
	}

	private static void provinces(Request request) throws IOException {
		List<Province> provinces = new ArrayList<Province>();
		for (Data.Province stored : Data.filter(Data.provinces, p -> p.CityId == request.ids.get(0))) {
			Province province = new Province();
			province.Id = stored.Id;
			province.name = stored.name;
			province.CoorX = stored.CoorX;
			province.CoorY = stored.CoorY;
			provinces.add(province);
		}
		request.json(provinces);
	}
}
