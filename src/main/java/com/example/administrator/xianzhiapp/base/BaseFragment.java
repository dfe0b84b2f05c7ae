/*
 * Template for fragments: onAttach keeps the context, then onCreateView inflates initLayout
 * without attaching it to the container, and runs initView and then initData on the new view.
 */
package com.example.administrator.xianzhiapp.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment {

    protected Context context;
    /**
     * Set in onCreateView and read by bindView, so calling bindView before onCreateView throws
     * NullPointerException.
     */
    private View view;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Passing false leaves the attaching to the fragment framework, which adds the returned
        // view itself.
        view = inflater.inflate(initLayout(), container, false);
        initView(view);
        initData();
        return view;
    }

    public abstract int initLayout();

    public abstract void initView(View view);

    public abstract void initData();

    @SuppressWarnings("unchecked")
    protected <T extends View> T bindView(int id) {
        return (T) view.findViewById(id);
    }
}
