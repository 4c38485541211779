package com.tellaro.chart2;

/**
 * One row of a list-mode page: a title, a value text, an icon resource (0 shows no icon) and
 * whether the row reacts to taps.
 */
public class ListItem {

	private String title;
	private String value;
	private int iconRes;
	private boolean clickable;

	public ListItem(String title, String value, int iconRes, boolean clickable) {
		this.title = title;
		this.value = value;
		this.iconRes = iconRes;
		this.clickable = clickable;
	}

	public String getTitle() {
		return title;
	}

	public String getValue() {
		return value;
	}

	public int getIconRes() {
		return iconRes;
	}

	public boolean isClickable() {
		return clickable;
	}
}
