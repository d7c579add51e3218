/*
 * Shows the app's about screen: it sets the toolbar title and icon, then fills the version text
 * view with the app's version name prefixed by "V". The listener and logic hooks are left empty.
 */
package com.prilavik.s23plus.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.prilavik.s23black.R;
import com.prilavik.s23plus.core.BaseActivity;
import com.prilavik.s23plus.utils.AppUtils;

public class AboutActivity extends BaseActivity {

    TextView mAppVersionTv;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_about_app;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setToolbarText(getString(R.string.title_about));
        setToolbarIcon();
        mAppVersionTv = (TextView) findViewById(R.id.app_version_tv);
        // For example, a version name of 1.2.0 is shown as "V1.2.0".
        mAppVersionTv.setText("V" + AppUtils.getVersionName(this));

    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {

    }

}
