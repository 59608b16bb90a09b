package com.amap.api.services.a;

import java.util.List;

/**
 * One item of the floating assistant menu, with its own sub items.
 */
public class xd {
    // item id
    public int a;
    // text, background resource and text colour when not selected
    public String b;
    public int c;
    public int d;
    // text, background resource and text colour when selected
    public String e;
    public int f;
    public int g;
    // selected (for an item with children: its ring is open)
    public boolean h;
    // sub items, may be null
    public List<xd> i;
}
