/*
 * Lists weekday names, each with a check mark whose visibility follows checkMarkStatus at the same
 * index. Tapping the day text flips both the mark and that list entry. The caller's list is
 * changed in place, so it must have at least as many entries as datas.
 */
package com.prilavik.s23plus.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilavik.s23black.R;

import java.util.List;

public class WeekCheckAdapter extends CommonAdapter<String> {

    public List<Boolean> checkMarkStatus;


    public WeekCheckAdapter(Context context, int layoutId, List<String> datas, List<Boolean> checkMarkStatus) {
        super(context, layoutId, datas);
        this.checkMarkStatus = checkMarkStatus;
    }

    @Override
    public void convert(final ViewHolder holder, final String day) {
        TextView tvWeekday = holder.getView(R.id.tv_weekday);
        final ImageView ivCheckMark = holder.getView(R.id.iv_check_mark);

        tvWeekday.setText(day);
        // A hidden mark uses INVISIBLE rather than GONE, so it keeps its space and the row layout
        // does not shift.
        ivCheckMark.setVisibility(checkMarkStatus.get(holder.position) ? View.VISIBLE : View.INVISIBLE);
        tvWeekday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The image is updated from the old value before the list entry is flipped, so
                // both end up in agreement; for example, false shows the mark and then stores
                // true.
                ivCheckMark.setVisibility(!checkMarkStatus.get(holder.position) ? View.VISIBLE : View.INVISIBLE);
                checkMarkStatus.set(holder.position, !checkMarkStatus.get(holder.position));
            }
        });


    }


}
