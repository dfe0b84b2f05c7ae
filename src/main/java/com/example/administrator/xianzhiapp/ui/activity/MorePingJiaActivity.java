/*
 * Shows a full list of comments passed in by the starting screen, without fetching them itself.
 * initData reads a type extra to learn which serialized bean the data extra holds, gives it to a
 * MoreCommentAdapter and hides the empty-state text only when the list has entries. The back icon
 * closes the screen. The refresh layout ends its pull and load-more indicators as soon as they
 * start, so the list stays as it was passed in.
 */
package com.example.administrator.xianzhiapp.ui.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.example.administrator.xianzhiapp.R;
import com.example.administrator.xianzhiapp.base.BaseActivity;
import com.example.administrator.xianzhiapp.model.AdsCommentsBean;
import com.example.administrator.xianzhiapp.model.StoreCommentsBean;
import com.example.administrator.xianzhiapp.model.UserInfo;
import com.example.administrator.xianzhiapp.ui.adapter.MoreCommentAdapter;
import com.example.administrator.xianzhiapp.util.AppUtils;
import com.example.administrator.xianzhiapp.util.DatabaseXUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * 查看更多评价
 */

public class MorePingJiaActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backIv;
    private ListView moreCommentLv;
    private AdsCommentsBean adsCommentsBean;
    private UserInfo userInfo;
    private TextView noConmmentTv;
    private MoreCommentAdapter adapter;
    private MaterialRefreshLayout materialRefreshLayout;

    @Override
    protected int getLayout() {
        return R.layout.activity_morepingjia;
    }

    @Override
    protected void initView() {
        AppUtils.fullScreenColor(this);
        backIv = bindView(R.id.more_pingjia_back_iv);
        moreCommentLv = bindView(R.id.more_comment_lv);
        noConmmentTv = bindView(R.id.no_content_tv);
        materialRefreshLayout = bindView(R.id.more_pingjia_mrl);
        backIv.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        try {
            // The stored UserInfo supplies the token that loadMorePingJiaData puts in its
            // Authorization header.
            userInfo = x.getDb(DatabaseXUtils.getDaoconfig()).findFirst(UserInfo.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        Intent intent = getIntent();
        // Type 1 means the data extra is an AdsCommentsBean and type 2 means a StoreCommentsBean.
        // A missing extra yields 0, which matches neither, so no adapter is set and the
        // empty-state text stays visible.
        int type = intent.getIntExtra("type", 0);
        if (type == 1) {
            adsCommentsBean = (AdsCommentsBean) intent.getSerializableExtra("data");
            // An empty list also leaves the adapter unset and the empty-state text visible; the
            // same applies to the store branch below.
            if (adsCommentsBean.getData().size() > 0) {
                adapter = new MoreCommentAdapter(this);
                adapter.setAdsCommentsBean(adsCommentsBean);
                moreCommentLv.setAdapter(adapter);
                noConmmentTv.setVisibility(View.GONE);
            }
        } else if (type == 2) {
            StoreCommentsBean storeCommentsBean = (StoreCommentsBean) intent.getSerializableExtra("data");
            Log.d("MorePingJiaActivity", "storeCommentsBean.getData().size():" + storeCommentsBean.getData().size());
            if (storeCommentsBean.getData().size() > 0) {
                adapter = new MoreCommentAdapter(this);
                adapter.setStoreCommentsBean(storeCommentsBean);
                moreCommentLv.setAdapter(adapter);
                noConmmentTv.setVisibility(View.GONE);
            }
        }

        // Load-more is switched on, but both callbacks call their finish method at once, so
        // neither gesture changes the list contents.
        materialRefreshLayout.setLoadMore(true);
        materialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(final MaterialRefreshLayout materialRefreshLayout) {
                materialRefreshLayout.finishRefresh();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                super.onRefreshLoadMore(materialRefreshLayout);
                materialRefreshLayout.finishRefreshLoadMore();
            }
        });

    }

    private void loadMorePingJiaData() {
        // Builds the comments URL from a %s template and sends a GET with the same Accept and
        // Authorization headers used elsewhere. Both handlers only write the status and body to
        // the log.
        String url = String.format("http://www.service.example:90/api/ads/%s/comments");
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.setTimeout(10000);
        asyncHttpClient.addHeader("Accept", "application/x.xianzhi.v1+json");
        asyncHttpClient.addHeader("Authorization", userInfo.getToken_type() + " " + userInfo.getAccess_token());
        asyncHttpClient.get(url, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                Log.d("GuanggaoDetailActivity", "eestatusCode:" + statusCode);
                Log.d("GuanggaoDetailActivity", "eerequestParams:" + responseString);

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.d("GuanggaoDetailActivityp", "statusCode:" + statusCode);
                Log.d("GuanggaoDetailActivityp", "requestParams:" + responseString);


            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.more_pingjia_back_iv:
                finish();
                break;
        }
    }
}
