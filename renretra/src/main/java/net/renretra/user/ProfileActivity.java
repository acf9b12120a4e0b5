package net.renretra.user;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import net.renretra.R;
import net.renretra.UserManagement;
import net.renretra.entities.utilities.NotificationUnReadCount;
import net.renretra.google.analytics.PageUrls;
import net.renretra.google.analytics.Tracking;
import net.renretra.login.LoginActivity;
import net.renretra.web.WebUrls;
import net.renretra.web.WebViewActivity;

/**
 * The "myprofile" tab: the signed-in user's profile, messages, friendship requests and
 * notifications, each a web page in its own tab. Without a signed-in user the login screen opens
 * first, and the tabs follow once the user is signed in.
 */
public class ProfileActivity extends TabActivity {

	private int RC_LOGIN = 7310;
	private NotificationUnReadCount mUnreadCounts;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_view);

		if (UserManagement.isLoginUserLogged(getApplicationContext())) {
			loadTabs();
		}
		else {
			// LoginActivity sets no result, so onActivityResult checks the stored user instead.
			startActivityForResult(new Intent(getApplicationContext(), LoginActivity.class), RC_LOGIN);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == RC_LOGIN && UserManagement.isLoginUserLogged(getApplicationContext())) {
			loadTabs();
		}
	}

	/**
	 * The unread counts come from the server on a worker thread; the tabs are added on the UI
	 * thread once they are known. Without counts the titles carry no numbers.
	 */
	private void loadTabs() {
		Tracking.trackPageView(PageUrls.getUrl(PageUrls.PAGE_VIEW_PROFILE, UserManagement.CurrentUser.UserId));

		new Thread(null, new Runnable() {
			public void run() {
				mUnreadCounts = null;
				try {
					mUnreadCounts = new UserManagement().getUnreadCounts();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					runOnUiThread(mAddTabs);
				}
			}
		}, "UnreadCounts").start();
	}

	private Runnable mAddTabs = new Runnable() {
		public void run() {
			TabHost tabHost = getTabHost();
			addTab(tabHost, "profile", "Profilim", WebUrls.getMyProfileUrl());
			addTab(tabHost, "messages", getTitleWithCount("Mesajlar", mUnreadCounts == null ? -1 : mUnreadCounts.getUnReadMessageCount()), WebUrls.getMyMessagesUrl());
			addTab(tabHost, "friendship_requests", getTitleWithCount("İstekler", mUnreadCounts == null ? -1 : mUnreadCounts.getFriendRequest()), WebUrls.getMyFriendShipRequestsUrl());
			addTab(tabHost, "notifications", getTitleWithCount("Bildirimler", mUnreadCounts == null ? -1 : mUnreadCounts.getNotificationCount()), WebUrls.getMyNotificationsUrl());

			tabHost.setCurrentTab(0);
		}
	};

	/**
	 * For example "Mesajlar (3)"; a negative count (none known) gives the bare title.
	 */
	private String getTitleWithCount(String title, int count) {
		return count < 0 ? title : title + " (" + count + ")";
	}

	private void addTab(TabHost tabHost, String tag, String title, String url) {
		Intent intent = new Intent().setClass(getApplicationContext(), WebViewActivity.class);
		intent.putExtra(WebViewActivity.EXTRA_WEB_URL, url);
		tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(title).setContent(intent));
	}
}
