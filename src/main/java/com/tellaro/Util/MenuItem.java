package com.tellaro.Util;

/**
 * One row of a settings list: a title, a subtitle, a right-hand (section) text, whether the row
 * can be clicked and whether a divider is drawn below it.
 */
public class MenuItem {

    private String title = "";
    private String subtitle = "";
    private String rightText = "";
    private boolean clickable = true;
    private boolean bottomDivider = false;

    /**
     * An empty row, replaced later by a filled one.
     */
    public MenuItem() {
    }

    public MenuItem(String title, String subtitle, String rightText, boolean clickable,
            boolean bottomDivider) {
        this.title = title;
        this.subtitle = subtitle;
        this.rightText = rightText;
        this.clickable = clickable;
        this.bottomDivider = bottomDivider;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getRightText() {
        return rightText;
    }

    public boolean isClickable() {
        return clickable;
    }

    public boolean hasBottomDivider() {
        return bottomDivider;
    }
}
