package com.prilavik.s23plus.widget.swipemenu;

/**
 * This class defines the method you should implements if you want to create a
 * menu for list item. You can see it is more like AndroidItemView, create the
 * menu for each item.
 */
public interface SwipeMenuCreator {

    /**
     * Called to fill the given menu with the items for one list item.
     */
    void create(SwipeMenu menu);

}
