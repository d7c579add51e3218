package com.prilavik.s23plus.widget.swipemenu;

import java.util.ArrayList;
import java.util.List;

/**
 * The menu behind one list row: the items a sideways swipe of the row reveals, left to right.
 */
public class SwipeMenu {
    private final List<SwipeMenuItem> mItems = new ArrayList<SwipeMenuItem>();

    public void addMenuItem(SwipeMenuItem item) {
        mItems.add(item);
    }

    /**
     * This returns the live list. Rows read it when they are built and every time they measure
     * their menu width.
     */
    public List<SwipeMenuItem> getMenuItems() {
        return mItems;
    }
}
