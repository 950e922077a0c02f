package com.goka.blurredgridmenu;

/** Stand-in for BlurredGridMenu (not served here): one menu entry, a title and an icon. */
public class GridMenu {

    private final String title;
    private final int icon;

    public GridMenu(String title, int icon) {
        this.title = title;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }
}
