/*
 * Static about screen: initView tints the status bar and initData makes the back icon close the
 * activity, returning to whichever screen opened it.
 */
package com.example.administrator.xianzhiapp.ui.activity;

import android.view.View;

import com.example.administrator.xianzhiapp.R;
import com.example.administrator.xianzhiapp.base.BaseActivity;
import com.example.administrator.xianzhiapp.util.AppUtils;

/**
 * 关于我们
 */
public class AboutUsActivity extends BaseActivity {
    @Override
    protected int getLayout() {
        return R.layout.activity_aboutus;
    }

    @Override
    protected void initView() {
        AppUtils.fullScreenColor(this);
    }

    @Override
    protected void initData() {
        bindView(R.id.aboutus_back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Just pops this screen; nothing is saved or returned.
                finish();
            }
        });
    }
}
