/*
 * Binds each SportModeData record to a row by handing it to that row's SportDataChartView, which
 * does all of the drawing; the adapter sets no text and no listeners.
 */
package com.prilavik.s23plus.adapter;

import android.content.Context;

import com.prilavik.s23black.R;
import com.prilavik.s23plus.entity.SportModeData;
import com.prilavik.s23plus.widget.SportDataChartView;

import java.util.List;

public class SportDataAdapter extends CommonAdapter<SportModeData> {
    public SportDataAdapter(Context context, int layoutId, List<SportModeData> datas) {
        super(context, layoutId, datas);

    }

    @Override
    public void convert(final ViewHolder holder, final SportModeData sportModeData) {
        SportDataChartView sportDataChartView = holder.getView(R.id.sportDataChartView);
        sportDataChartView.setData(sportModeData);
    }
}
