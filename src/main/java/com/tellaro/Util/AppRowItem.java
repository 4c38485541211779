package com.tellaro.Util;

/**
 * One row of an icon list: a title, a subtitle and the drawable resource of its icon (0 for
 * none).
 */
public class AppRowItem {

    private String title;
    private String subtitle;
    private int iconRes;

    public AppRowItem(String title, String subtitle, int iconRes) {
        this.title = title;
        this.subtitle = subtitle;
        this.iconRes = iconRes;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public int getIconRes() {
        return iconRes;
    }
}
