package com.amap.api.services.a;

import java.util.List;

/**
 * One item of the floating assistant menu, with its own sub items.
 */
public class AssistantMenuItem {
    // item id
    public int id;
    // text, background resource and text colour when not selected
    public String text;
    public int backgroundRes;
    public int textColor;
    // text, background resource and text colour when selected
    public String selectedText;
    public int selectedBackgroundRes;
    public int selectedTextColor;
    // selected (for an item with children: its ring is open)
    public boolean selected;
    // sub items, may be null
    public List<AssistantMenuItem> children;
}
