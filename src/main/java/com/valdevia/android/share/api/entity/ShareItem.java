/*
 * One share-panel entry; the constructor sets every public field: label, icon value, shown flag,
 * enabled flag and share type.
 */
package com.valdevia.android.share.api.entity;

/**
 * One entry of the share panel.
 */
public class ShareItem {
    public String name;
    public int icon;
    public boolean isVisible;
    public boolean isEnable;
    public int type;

    public ShareItem(String name, int icon, boolean isVisible, boolean isEnable, int type) {
        this.name = name;
        this.icon = icon;
        this.isVisible = isVisible;
        this.isEnable = isEnable;
        this.type = type;
    }
}
