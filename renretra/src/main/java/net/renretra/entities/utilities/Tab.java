package net.renretra.entities.utilities;

import java.util.List;

/**
 * The tab structure MainViewTabActivity builds its tabs from (res/raw/tabs.json, read by Gson):
 * the tabs in the order they are shown.
 */
public class Tab {

	private List<TabItem> Items;

	public List<TabItem> getItems() {
		return Items;
	}
}
