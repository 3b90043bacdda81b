/*
 * Data holder for a navigation-menu entry: title and icon resource ids, a header flag and a
 * counter; the shorter constructors set counter to 0 and isHeader to false.
 */
package com.eldefen.app;

public class NsMenuItemModel {
    public int title, iconRes, counter;
    public boolean isHeader;

    public NsMenuItemModel(int title, int iconRes, boolean isHeader, int counter) {
        this.title = title;
        this.iconRes = iconRes;
        this.isHeader = isHeader;
        this.counter = counter;
    }

    public NsMenuItemModel(int title, int iconRes, boolean isHeader) {
        this(title, iconRes, isHeader, 0);
    }

    public NsMenuItemModel(int title, int iconRes) {
        this(title, iconRes, false);
    }
}
