package com.prilavik.s23plus.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilavik.s23black.R;

/**
 * One row of a settings list: its title on the left and its current value on the right. Views
 * given inside the row in a layout (the portrait's picture) follow the value.
 */
public class ItemView extends LinearLayout {
    private final TextView mValueTv;

    public ItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ItemView);
        TextView titleTv = new TextView(context);
        titleTv.setText(a.getString(R.styleable.ItemView_item_title));
        titleTv.setTextColor(getResources().getColor(R.color.white));
        titleTv.setTextSize(16);
        // Width 0 with weight 1 gives the title all the space left over, which pushes the value
        // and anything after it to the right edge.
        addView(titleTv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mValueTv = new TextView(context);
        mValueTv.setText(a.getString(R.styleable.ItemView_item_value));
        mValueTv.setTextColor(getResources().getColor(R.color.text_gray));
        mValueTv.setTextSize(16);
        // Added in the constructor, before the layout inflates any children of this row, so those
        // children come after the value.
        addView(mValueTv);
        a.recycle();
    }

    public void setValue(String value) {
        mValueTv.setText(value);
    }

    public String getValue() {
        return mValueTv.getText().toString();
    }
}
