/*
 * Shows a static screen built from the activity_xianzhixieyi layout. initView only applies
 * AppUtils.fullScreenColor, and initData wires the xieyi_back_iv view to finish the activity.
 */
package com.example.administrator.xianzhiapp.ui.activity;

import android.view.View;

import com.example.administrator.xianzhiapp.R;
import com.example.administrator.xianzhiapp.base.BaseActivity;
import com.example.administrator.xianzhiapp.util.AppUtils;

public class XianZhiXieYiActivity extends BaseActivity {
    @Override
    protected int getLayout() {
        return R.layout.activity_xianzhixieyi;
    }

    @Override
    protected void initView() {
        AppUtils.fullScreenColor(XianZhiXieYiActivity.this);

    }

    @Override
    protected void initData() {
        bindView(R.id.xieyi_back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
