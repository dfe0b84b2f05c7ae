/*
 * Shows advertiser statistics for the stored user. initData reads the first UserInfo row from the
 * local database and then calls loadGuangGaoZhuData, which GETs the statistics with the vendor
 * Accept header and a token-based Authorization header. On success the JSON is mapped to a
 * GuangGaoZhuBean; three counters are written into text views, and the bean is handed to a
 * fragment pager adapter whose pages feed the tab strip. On failure the status and body are only
 * logged, so the counters and pager keep their layout state.
 */
package com.example.administrator.xianzhiapp.ui.activity;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.administrator.xianzhiapp.R;
import com.example.administrator.xianzhiapp.base.BaseActivity;
import com.example.administrator.xianzhiapp.model.GuangGaoZhuBean;
import com.example.administrator.xianzhiapp.model.UserInfo;
import com.example.administrator.xianzhiapp.ui.adapter.GuangGaoZhuAdapter;
import com.example.administrator.xianzhiapp.util.AppUtils;
import com.example.administrator.xianzhiapp.util.DatabaseXUtils;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.xutils.ex.DbException;
import org.xutils.x;

public class ImGuangGaoZhuActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backIv;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private GuangGaoZhuAdapter guangGaoZhuAdapter;
    /**
     * Read once in initData; loadGuangGaoZhuData uses its token type and access token for the
     * Authorization header.
     */
    private UserInfo userInfo;
    private TextView yueTv;
    private TextView liulanTv;
    private TextView zhuanfaTv;
    @Override
    protected int getLayout() {
        return R.layout.activity_imguanggaozhu;
    }

    @Override
    protected void initView() {
        // Uses the same status color as JiFenActivity.
        AppUtils.fullScreenColor(this,R.color.colorJiFen);
        backIv = bindView(R.id.guanggaozhu_back_iv);
        tabLayout = bindView(R.id.guanggaozhu_tl);
        viewPager = bindView(R.id.guanggaozhu_vp);
        yueTv = bindView(R.id.guanggaozhu_yue_tv);
        liulanTv = bindView(R.id.guanggaozhu_liulan_tv);
        zhuanfaTv = bindView(R.id.guanggaozhu_zhuanfa_tv);
        // Only the back icon gets a listener; tab switching is handled by the TabLayout and
        // ViewPager pairing set up after the data arrives.
        backIv.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        try {
            userInfo = x.getDb(DatabaseXUtils.getDaoconfig()).findFirst(UserInfo.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        // Called right after the database read because the request needs userInfo's token.
        loadGuangGaoZhuData();
    }

    private void loadGuangGaoZhuData() {
        String url = "http://www.shop.example:90/api/me/advertisers";
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(10*1000);
        client.addHeader("Accept","application/x.xianzhi.v1+json");
        client.addHeader("Authorization",
                userInfo.getToken_type() + " " + userInfo.getAccess_token());
        client.get(url, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.d("ImGuangGaoZhuActivity","eestatusCode:"+statusCode);
                Log.d("ImGuangGaoZhuActivity","eerequestParams:"+responseString);


            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

                Log.d("ImGuangGaoZhuActivity","statusCode:"+statusCode);
                Log.d("ImGuangGaoZhuActivity","requestParams:"+responseString);
                Gson gson = new Gson();
                GuangGaoZhuBean guangGaoZhuBean = gson.fromJson(responseString,GuangGaoZhuBean.class);
                // Prefixing an empty string turns each count into text, so setText takes it as
                // characters rather than as a resource id.
                yueTv.setText(""+guangGaoZhuBean.getData().getBalance_count());
                liulanTv.setText(""+guangGaoZhuBean.getData().getViewed_count());
                zhuanfaTv.setText(""+guangGaoZhuBean.getData().getShared_count());
                // A fresh adapter is built for each successful response; it is given the bean
                // before being attached to the pager.
                guangGaoZhuAdapter = new GuangGaoZhuAdapter(getSupportFragmentManager());
                guangGaoZhuAdapter.setGuangGaoZhuBean(guangGaoZhuBean);
                viewPager.setAdapter(guangGaoZhuAdapter);
                // Must follow setAdapter, because the tabs are built from the pager's current
                // adapter and its page titles.
                tabLayout.setupWithViewPager(viewPager);
                // The first color is for unselected tabs and the second for the selected tab; the
                // indicator below matches the selected color.
                tabLayout.setTabTextColors(getResources().getColor(R.color.colorTablayout),
                        getResources().getColor(R.color.colorGuangGaozhu));
                tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.colorGuangGaozhu));
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.guanggaozhu_back_iv:
                finish();
                break;
        }
    }
}
