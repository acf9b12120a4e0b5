// Part of the stand-in for the app's API server (see StubServer): the image files of every image
// host (stubs/data/images and the photos the app sent, by file name) and small HTML pages for the
// web hosts: the check-in pages of app.venueguide.example, the user pages of m.venueapp.example,
// the rating cards of m.venueguide.example and the place links (short.example/m/{id}, ...).
package stubserver;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.List;
import java.util.function.ToIntFunction;

import javax.imageio.ImageIO;

import net.renretra.entities.checkin.CheckInPointRecord;
import net.renretra.entities.checkin.CheckInResponse;
import net.renretra.entities.checkin.specials.CheckInSpecial;

final class Web {

	private Web() {
	}

	static boolean isImage(Request request) {
		return request.path.matches("(?i).*\\.(png|jpe?g|gif)");
	}

	/** Any image host: the file named by the last path segment. */
	static void image(Request request) throws IOException {
		String name = request.path.substring(request.path.lastIndexOf('/') + 1);
		byte[] image = Data.uploads.get(name);
		Path file = Data.imageFolder.resolve(name);
		if (image == null && Files.isRegularFile(file))
			image = Files.readAllBytes(file);
		if (image == null)
			request.status(404, "Resim bulunamadı: " + name);
		else
			Request.send(request.exchange, 200, name.endsWith(".png") ? "image/png" : "image/jpeg", image);
	}

	/** The bytes of a base64 image that decodes, else null. */
	static byte[] decodeImage(String base64) {
		try {
			byte[] image = Base64.getDecoder().decode(base64.trim());
			return ImageIO.read(new ByteArrayInputStream(image)) != null ? image : null;
		} catch (RuntimeException | IOException e) {
			return null;
		}
	}

	/** Keeps an image the app sent and gives the file name the image hosts serve it under. */
	static String storeUpload(String prefix, String extension, byte[] image) {
		String name = prefix + "-" + (Data.uploads.size() + 1) + extension;
		Data.uploads.put(name, image);
		return name;
	}

	static void page(Request request) throws IOException {
		int id = 0;
		for (String segment : request.path.split("/"))
			if (id == 0 && segment.matches("\\d+"))
				id = Integer.parseInt(segment);
		Data.Place place = Data.place(id);
		Data.User user = Data.user(id);
		switch (request.path.replaceAll("\\d+", "*")) {
		case "nearby-specials":
			html(request, "Yakınımdaki Check-in Sürprizleri", specials(Places.specialsNear(request.location()), true));
			break;
		case "places/*/pre-checkin":
		case "places/*/checkin":
			if (place != null && request.param("csid") == null)
				html(request, place.Name, specials(Places.specialsNear(request.location()).stream().filter(s -> s.PlaceId == place.Id).toList(), false)
						+ "<p><a href=\"/checkin/index/" + place.Id + "?" + request.exchange.getRequestURI().getRawQuery()
						+ "\">Check-in yap</a></p>");
			else if (place != null)
				checkIn(request, place);
			else
				notFound(request);
			break;
		case "checkin/index/*":
			if (place != null)
				checkIn(request, place);
			else
				notFound(request);
			break;
		case "users/*":
			if (user != null)
				html(request, esc(user.Username), "<p>Unvan: " + Data.title(user) + "</p><p>Puan: " + user.Score + "</p><p>Yorum: "
						+ Data.filter(Data.reviews, r -> r.UserId == user.UserId).size() + "</p><p>Arkadaş: " + user.FriendCount + "</p>");
			else
				notFound(request);
			break;
		case "user/inbox":
			count(request, "Mesajlarım", "Okunmamış mesajınız", u -> u.UnReadMessageCount);
			break;
		case "user/friendshiprequests":
			count(request, "Arkadaşlık İstekleri", "Bekleyen arkadaşlık isteğiniz", u -> u.FriendRequest);
			break;
		case "user/notifications":
			count(request, "Bildirimler", "Yeni bildiriminiz", u -> u.NotificationCount);
			break;
		case "places/*/ratingcards":
			if (place != null)
				html(request, place.Name + " - Mekan Kartları", ratingCards(place));
			else
				notFound(request);
			break;
		case "m/*":
		case "mekan/*":
			if (place != null)
				html(request, place.Name, "<p>" + place.Address + ", " + Data.province(place.ProvinceId).name + ", "
						+ Data.cityOf(place).Name + "</p><p>Telefon: " + place.Phone + "</p>");
			else
				notFound(request);
			break;
		default:
			html(request, "Renretra", "<p>" + esc(request.host + "/" + request.path) + "</p>");
		}
	}

	private static void html(Request request, String title, String body) throws IOException {
		String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
				+ "</h1>" + body + "</body></html>";
		Request.send(request.exchange, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
	}

	private static void notFound(Request request) throws IOException {
		Request.send(request.exchange, 404, "text/html; charset=utf-8",
				"<!DOCTYPE html><html><body><h1>Sayfa bulunamadı</h1></body></html>".getBytes(StandardCharsets.UTF_8));
	}

	private static String esc(String text) {
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** Each special links to its place (mkn://places/{id}) or to a check-in with it (mkn://checkin/{id}). */
	private static String specials(List<CheckInSpecial> specials, boolean linkToPlace) {
		if (specials.isEmpty())
			return "<p>Check-in sürprizi bulunamadı.</p>";
		StringBuilder list = new StringBuilder("<ul>");
		for (CheckInSpecial special : specials) {
			String link = linkToPlace ? "mkn://places/" + special.PlaceId : "mkn://checkin/" + special.CheckInSpecialId;
			list.append("<li><a href=\"").append(link).append("\">").append(special.Name).append(": ").append(special.Title)
					.append("</a> ").append(String.format("%.2f km", special.Distance)).append("<br>").append(special.Description)
					.append(" <small>").append(special.Disclaimer).append("</small></li>");
		}
		return list.append("</ul>").toString();
	}

	/** A check-in of the signed-in user (at, uid), with the special of csid when it is the place's. */
	private static void checkIn(Request request, Data.Place place) throws IOException {
		if (request.user == null) {
			html(request, place.Name, "<p>Check-in yapabilmek için <a href=\"mkn://login\">giriş yapmalısınız</a>.</p>");
			return;
		}
		Data.Special special = Data.find(Data.specialsAt(place), s -> s.CheckInSpecialId == request.intParam("csid", 0));
		CheckInResponse response = Places.checkIn(request.user, place);
		StringBuilder body = new StringBuilder("<p><b>").append(place.Name).append("</b> mekanına check-in yaptınız.</p>");
		if (special != null)
			body.append("<p>Check-in sürprizi: <b>").append(special.Title).append("</b></p>");
		body.append("<ul>");
		for (CheckInPointRecord points : response.earnedPoints)
			body.append("<li>").append(points.Description).append(": ").append(points.Points).append(" puan</li>");
		body.append("</ul><p>Toplam puanınız: ").append(request.user.Score).append("</p><p><a href=\"mkn://back\">Geri dön</a></p>");
		html(request, "Check-in", body.toString());
	}

	private static void count(Request request, String title, String label, ToIntFunction<Data.User> counter) throws IOException {
		if (request.user == null)
			html(request, title, "<p>Bu sayfayı görmek için <a href=\"mkn://login\">giriş yapmalısınız</a>.</p>");
		else
			html(request, title, "<p>" + label + ": " + counter.applyAsInt(request.user) + "</p>");
	}

	private static String ratingCards(Data.Place place) {
		List<Data.RatingCard> cards = Data.filter(Data.ratingCards, c -> c.PlaceId == place.Id);
		if (cards.isEmpty())
			return "<p>Bu mekan için henüz mekan kartı yok.</p>";
		StringBuilder list = new StringBuilder("<ul>");
		for (Data.RatingCard card : cards) {
			list.append("<li><b>").append(esc(Data.user(card.UserId).Username)).append("</b>: ").append(esc(card.Caption))
					.append(String.format(" (ortalama %.1f)", RatingCards.averageVote(card)));
			if (card.Shared)
				list.append(" - Facebook'ta paylaşıldı");
			list.append("</li>");
		}
		return list.append("</ul>").toString();
	}
}
