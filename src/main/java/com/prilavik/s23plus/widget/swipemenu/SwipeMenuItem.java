/*
 * Holds how one swipe-menu item looks: a background drawable, an icon loaded from a resource
 * through the constructor's context, and a width in px that SwipeMenuListView uses to size the
 * item's view and to sum the menu's width.
 */
package com.prilavik.s23plus.widget.swipemenu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;

/**
 * One item of a row's swipe menu: its background, its width in px and its icon.
 */
public class SwipeMenuItem {
    private final Context mContext;
    private Drawable mBackground;
    private Drawable mIcon;
    /**
     * Stays 0 until set; such an item gets a zero-width view and adds nothing to the menu width.
     */
    private int mWidth;

    public SwipeMenuItem(Context context) {
        mContext = context;
    }

    public void setBackground(Drawable background) {
        mBackground = background;
    }

    public Drawable getBackground() {
        return mBackground;
    }

    public void setIcon(@DrawableRes int iconResId) {
        mIcon = mContext.getResources().getDrawable(iconResId);
    }

    public Drawable getIcon() {
        return mIcon;
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    public int getWidth() {
        return mWidth;
    }
}
