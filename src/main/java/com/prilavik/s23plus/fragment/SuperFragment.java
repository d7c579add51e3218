package com.prilavik.s23plus.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the map pages: inflates the layout getLayoutId names, then, once the view is in the
 * activity's hierarchy (the map view is found through the activity), runs initView, initData and
 * initEvent in that order.
 */
public abstract class SuperFragment extends Fragment {

    private View mRootView;

    protected abstract int getLayoutId();

    protected abstract void initView(View view, Bundle savedInstanceState);

    protected abstract void initData();

    protected abstract void initEvent();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached here; the fragment manager adds the returned view to the container.
        mRootView = inflater.inflate(getLayoutId(), container, false);
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The activity exists by now, which the map pages need to find their map view.
        initView(mRootView, savedInstanceState);
        initData();
        initEvent();
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T getViewById(int id) {
        // mRootView is set in onCreateView, so calling this earlier fails on null; a wrong T fails
        // with ClassCastException in the caller.
        return (T) mRootView.findViewById(id);
    }
}
