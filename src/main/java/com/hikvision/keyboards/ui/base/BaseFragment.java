/*
 * Base fragment that inflates the layout a subclass chooses and, once the host activity is
 * created, runs its setup hooks in the order data, views, listeners. The host activity is cached
 * in onAttach and cleared in onDestroy, so it is null outside that span.
 */
package com.hikvision.keyboards.ui.base;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment {

    protected Activity activity;


    public <T extends View> T findView(int id) {
        // getView is null before onCreateView returns or after the view is destroyed, and
        // findViewIn would then throw.
        return findViewIn(getView(), id);
    }

    public <T extends View> T findViewIn(View parent, int id) {
        return (T) parent.findViewById(id);
    }

    public abstract int getLayoutId();

    public abstract void initData();

    protected abstract void initViews();

    public abstract void initListeners();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
        initViews();
        initListeners();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        activity = null;
    }
}
