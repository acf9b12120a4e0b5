// Part of the stand-in for the app's API server (see StubServer): accounts, sign-in and sign-out,
// registration, the Facebook link of an account and the user's notification counts.
package stubserver;

import java.io.IOException;
import java.util.Map;

import net.renretra.entities.users.UserInfo;
import net.renretra.entities.utilities.NotificationUnReadCount;

final class Users {

	private Users() {
	}

	static void addRoutes(Map<String, StubServer.Route> routes) {
		routes.put("login", Users::login);
		routes.put("logout", Users::logout);
		routes.put("register", Users::register);
		routes.put("androidfblogin", Users::facebookLogin);
		routes.put("users/SetFacebookAccessInfo/*", Users::setFacebookInfo);
		routes.put("checkemail", Users::checkEmail);
		routes.put("notification/unreadcount", Users::unreadCount);
		routes.put("notification/register", Users::registerDevice);
	}

	private static Data.User byEmail(String email) {
		return email == null ? null : Data.find(Data.users, u -> u.Email.equalsIgnoreCase(email.trim()));
	}

	private static Long longOrNull(String text) {
		try {
			return Long.valueOf(text);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static boolean isEmpty(String text) {
		return text == null || text.trim().isEmpty();
	}

	/** The user as the app reads it, with a new access token. */
	private static UserInfo signIn(Data.User user) {
		UserInfo info = new UserInfo();
		info.UserId = user.UserId;
		info.FullName = user.FirstName + " " + user.LastName;
		info.FirstName = user.FirstName;
		info.LastName = user.LastName;
		info.IsActivated = user.IsActivated;
		info.Email = user.Email;
		info.Username = user.Username;
		info.FBAccessToken = user.FBAccessToken;
		info.FBUserId = user.FBUserId;
		info.AccessToken = Data.newSession(user);
		return info;
	}

	private static void login(Request request) throws IOException {
		Data.User user = byEmail(request.param("e"));
		if (user == null || !user.Password.equals(request.param("p")))
			request.text("ERROR:E-posta adresiniz veya şifreniz hatalı!");
		else
			request.json(signIn(user));
	}

	private static void logout(Request request) throws IOException {
		request.text(Boolean.toString(request.user != null && Data.sessions.remove(request.param("at")) != null));
	}

	private static void register(Request request) throws IOException {
		String email = request.param("e");
		Data.Province province = Data.province(request.intParam("pid", 0));
		if (isEmpty(email) || isEmpty(request.param("p")) || isEmpty(request.param("f")) || isEmpty(request.param("l"))) {
			request.text("ERROR:Lütfen tüm alanları doldurunuz!");
		} else if (byEmail(email) != null) {
			request.text("ERROR:Bu e-posta adresiyle daha önce kayıt olunmuş!");
		} else if (province == null || province.CityId != request.intParam("ciid", 0)) {
			request.text("ERROR:Lütfen geçerli bir şehir ve semt seçiniz!");
		} else {
			Data.User user = new Data.User();
			for (Data.User other : Data.users)
				user.UserId = Math.max(user.UserId, other.UserId);
			user.UserId++;
			user.Email = email.trim();
			user.Password = request.param("p");
			user.FirstName = request.param("f");
			user.LastName = request.param("l");
			user.Username = isEmpty(request.param("u")) ? user.FirstName : request.param("u");
			user.IsActivated = false;
			user.AvatarFileName = "noavatar.png";
			user.CountryId = request.intParam("coid", 0);
			user.CityId = province.CityId;
			user.ProvinceId = province.Id;
			user.FBUserId = longOrNull(request.param("fbuid"));
			user.FBAccessToken = request.param("fbat");
			Data.users.add(user);
			request.json(signIn(user));
		}
	}

	private static void facebookLogin(Request request) throws IOException {
		Long facebookUserId = longOrNull(request.param("fbuid"));
		Data.User user = facebookUserId == null ? null : Data.find(Data.users, u -> facebookUserId.equals(u.FBUserId));
		if (user == null) {
			request.text("ERROR:User Not Found");
		} else {
			user.FBAccessToken = request.param("fbat");
			request.json(signIn(user));
		}
	}

	/** Only the signed-in user may change the Facebook link of the account in the path. */
	private static void setFacebookInfo(Request request) throws IOException {
		Long facebookUserId = longOrNull(request.param("fbuid"));
		boolean stored = request.user != null && request.user.UserId == request.ids.get(0) && facebookUserId != null;
		if (stored) {
			request.user.FBUserId = facebookUserId;
			request.user.FBAccessToken = request.param("fbaccesstoken");
		}
		request.text(Boolean.toString(stored));
	}

	/** 0 when the email has an account, 1 when it is free. */
	private static void checkEmail(Request request) throws IOException {
		request.text(byEmail(request.param("e")) != null ? "0" : "1");
	}

	private static void unreadCount(Request request) throws IOException {
		if (request.user == null) {
			request.text("ERROR:Bildirimleri görmek için giriş yapmalısınız.");
			return;
		}
		NotificationUnReadCount counts = new NotificationUnReadCount();
		counts.setFriendRequest(request.user.FriendRequest);
		counts.setUnReadMessageCount(request.user.UnReadMessageCount);
		counts.setNotificationCount(request.user.NotificationCount);
		request.json(counts);
	}

	/** The push token of the signed-in user's device and whether friend requests are pushed. */
	private static void registerDevice(Request request) throws IOException {
		if (request.user != null) {
			request.user.DeviceToken = request.param("dtkn");
			request.user.FriendRequestNotification = Boolean.parseBoolean(request.param("frn"));
		}
		request.text("true");
	}
}
