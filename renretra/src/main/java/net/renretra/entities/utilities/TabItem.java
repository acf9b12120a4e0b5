package net.renretra.entities.utilities;

import java.util.List;

/**
 * One tab of the main screen, read by Gson from res/raw/tabs.json. Activity is the class name
 * started in the tab; IconFilename names a bundled drawable, IconUrl an icon to download
 * instead; a tab with a DeviceModel is only shown on that device (Build.DEVICE). Each activity
 * param is "key###value" and becomes an intent extra.
 */
public class TabItem {

	private String Key;
	private String Title;
	private String Activity;
	private String IconFilename;
	private String IconUrl;
	private String DeviceModel;
	private List<String> ActivityParams;

	public String getKey() {
		return Key;
	}

	public String getTitle() {
		return Title;
	}

	public String getActivity() {
		return Activity;
	}

	public String getIconFilename() {
		return IconFilename;
	}

	public String getIconUrl() {
		return IconUrl;
	}

	public String getDeviceModel() {
		return DeviceModel;
	}

	public List<String> getActivityParams() {
		return ActivityParams;
	}
}
