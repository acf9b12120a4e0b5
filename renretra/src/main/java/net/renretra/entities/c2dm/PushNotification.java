package net.renretra.entities.c2dm;

/**
 * A received push message; data is the url WebViewActivity opens for it.
 */
public class PushNotification {
	private String data;

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
