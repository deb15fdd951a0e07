/*
 * Holds one navigation entry: an id, a site name, its URL and an icon URL, each set and read
 * through plain accessors with no checks or equality rules.
 */
package com.veltafen.sklr.model;

public final class NavItem {
	private int itemId;// 导航项id
	private String name;// 导航网站名称
	private String url;// 导航网址
	private String iconUrl;// 导航图标网址

	public final int getItemId() {
		return itemId;
	}

	public final void setItemId(int value) {
		itemId = value;
	}

	public final void setName(String value) {
		name = value;
	}

	public final String getName() {
		return name;
	}

	public final void setUrl(String value) {
		url = value;
	}

	public final String getUrl() {
		return url;
	}

	public final void setIconUrl(String value) {
		iconUrl = value;
	}

	public final String getIconUrl() {
		return iconUrl;
	}
}
