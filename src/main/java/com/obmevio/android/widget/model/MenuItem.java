package com.obmevio.android.widget.model;

/**
 * One page of the home menu: its icon, its title and the type reported on confirm.
 */
public class MenuItem {
    private int iconRes;
    private int titleRes;
    private int type;

    public MenuItem(int iconRes, int titleRes, int type) {
        this.iconRes = iconRes;
        this.titleRes = titleRes;
        this.type = type;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public int getType() {
        return type;
    }
}
