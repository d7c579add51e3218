/*
 * Builds a settings row like ItemView's, with an icon read from the same ItemView attributes
 * placed first and padded 12dp on its right.
 */
package com.prilavik.s23plus.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.prilavik.s23black.R;
import com.prilavik.s23plus.utils.DisplayUtils;

/**
 * A settings row (ItemView) led by an icon.
 */
public class ItemIconView extends ItemView {

    public ItemIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ItemView);
        ImageView icon = new ImageView(context);
        icon.setImageDrawable(a.getDrawable(R.styleable.ItemView_item_icon));
        icon.setPadding(0, 0, DisplayUtils.dp2Px(context, 12), 0);
        // Index 0 puts the icon ahead of the title and value that the ItemView constructor has
        // already added.
        addView(icon, 0);
        a.recycle();
    }
}
