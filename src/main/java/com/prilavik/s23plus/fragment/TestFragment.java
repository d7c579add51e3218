/*
 * Builds its view in code rather than from a layout: a centred white TextView. The text comes from
 * getClass(), so each subclass shows its own class name without any extra code.
 */
package com.prilavik.s23plus.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prilavik.s23black.R;

/**
 * A placeholder page for the test main screen (MainActivity1): its name in the middle.
 */
public class TestFragment extends Fragment {

    /**
     * Returns a new instance on every call; unlike the map pages, no instance is shared.
     */
    public static TestFragment getInstance() {
        return new TestFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView label = new TextView(inflater.getContext());
        label.setGravity(Gravity.CENTER);
        label.setTextColor(Color.WHITE);
        // getSimpleName reads the runtime class, so a TestFragment1 shows TestFragment1 even
        // though this method belongs to the parent class.
        label.setText(getString(R.string.test_page, getClass().getSimpleName()));
        return label;
    }
}
