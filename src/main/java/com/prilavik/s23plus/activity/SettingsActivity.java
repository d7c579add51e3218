/*
 * Shows the settings menu and keeps the map choice. The radio group starts from the stored map
 * type, and each change stores the new type and then broadcasts ACTION_CHANGE_MAP_TYPE. The other
 * rows only open further screens or the feedback email.
 */
package com.prilavik.s23plus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import com.prilavik.s23black.R;
import com.prilavik.s23plus.core.AppSP;
import com.prilavik.s23plus.core.BaseActivity;
import com.prilavik.s23plus.utils.EmailUtils;

/**
 * Settings: units, notifications, feedback, about, and the map shown on the main screen.
 */
public class SettingsActivity extends BaseActivity {
    /**
     * Receivers must register this exact string. The intent carries no extras; the new type is
     * already in AppSP by the time it is sent.
     */
    public static final String ACTION_CHANGE_MAP_TYPE = "_CHANGE_MAP_TYEP";
    private RadioGroup mMapTypeRg;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_settings;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setToolbarText(R.string.title_settings);
        setToolbarIcon();
        mMapTypeRg = getViewById(R.id.rg_map_type);
        // A stored type of 2 selects Google and any other value selects Baidu, the same test that
        // syncWeatherData uses.
        mMapTypeRg.check(AppSP.getMapsType() == 2 ? R.id.rb_map_google : R.id.rb_map_baidu);
    }

    @Override
    protected void setListener() {
        registerClickListener(findViewById(R.id.item_unit), findViewById(R.id.item_notification),
                findViewById(R.id.item_feedback), findViewById(R.id.item_about));
        mMapTypeRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The type is stored before the broadcast, so a receiver that reads AppSP sees the
                // new value.
                AppSP.setMapsType(checkedId == R.id.rb_map_google ? 2 : 1);
                sendBroadcast(new Intent(ACTION_CHANGE_MAP_TYPE));
            }
        });
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_unit:
                forward(SettingsUnitActivity.class);
                break;
            case R.id.item_notification:
                forward(SettingsNotificationActivity.class);
                break;
            case R.id.item_feedback:
                EmailUtils.launchEmailToIntent(this);
                break;
            case R.id.item_about:
                forward(AboutActivity.class);
                break;
            default:
                break;
        }
    }
}
