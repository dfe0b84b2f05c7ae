/*
 * A static screen with two controls that both close it; it loads no data and sends no request.
 */
package com.example.administrator.xianzhiapp.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.example.administrator.xianzhiapp.R;
import com.example.administrator.xianzhiapp.base.BaseActivity;
import com.example.administrator.xianzhiapp.util.AppUtils;

public class HongBaoActivity extends BaseActivity implements View.OnClickListener{
    private ImageView backIv;
    private Button goOtherBtn;
    @Override
    protected int getLayout() {
        return R.layout.activity_hongbao;
    }

    @Override
    protected void initView() {
        AppUtils.fullScreenColor(this);
        backIv = bindView(R.id.yongjin_back_iv);
        goOtherBtn = bindView(R.id.goother_btn);
        backIv.setOnClickListener(this);
        goOtherBtn.setOnClickListener(this);
    }

    /**
     * Nothing is loaded because the layout alone supplies this screen's content.
     */
    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.yongjin_back_iv:
                finish();
                break;
            // This button behaves exactly like the back icon and returns to the previous screen.
            case R.id.goother_btn:
                finish();
                break;
        }
    }
}
