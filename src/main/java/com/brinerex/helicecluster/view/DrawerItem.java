package com.brinerex.helicecluster.view;

/**
 * One row of the navigation drawer: its title and its icon.
 */
public class DrawerItem {

    private final String title;
    private final int iconResId;

    public DrawerItem(String title, int iconResId) {
        this.title = title;
        this.iconResId = iconResId;
    }

    public String getTitle() {
        return title;
    }

    public int getIconResId() {
        return iconResId;
    }
}
