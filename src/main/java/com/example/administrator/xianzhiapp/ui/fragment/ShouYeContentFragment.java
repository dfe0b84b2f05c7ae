/*
 * Shows the ads of one category, chosen by the pos index, as a list. initData reads the stored
 * user from the local database. It then fetches the categories and their ads from the server,
 * filtered by the current city id, sorts the categories by id from high to low and binds the ads
 * of the entry at pos to the list. A broadcast with a new city id replaces cityId and repeats the
 * fetch. Clicking a row opens the detail screen for that ad.
 */
package com.example.administrator.xianzhiapp.ui.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.example.administrator.xianzhiapp.R;
import com.example.administrator.xianzhiapp.base.BaseFragment;
import com.example.administrator.xianzhiapp.model.AllFenLeiAdsBean;
import com.example.administrator.xianzhiapp.model.UserInfo;
import com.example.administrator.xianzhiapp.ui.activity.GuanggaoDetailActivity;
import com.example.administrator.xianzhiapp.ui.adapter.ShouYeListViewAdapter;
import com.example.administrator.xianzhiapp.util.DatabaseXUtils;
import com.example.administrator.xianzhiapp.widget.LinearLayoutForListView;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.Collections;
import java.util.Comparator;

import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * Description：首页Fragment
 */
@SuppressLint("ValidFragment")
public class ShouYeContentFragment extends BaseFragment {
    /**
     * This is an index into the sorted category list, not a category id. Binding and click
     * handling both use it, so both must see the same ordering.
     */
    private int pos;
    private LinearLayoutForListView listView;
    private AllFenLeiAdsBean allFenLeiAdsBean;
    private ShouYeListViewAdapter adapter;
    private UserInfo userInfo;
    /**
     * Empty means no city has been chosen; the request then sends location_id 0.
     */
    private String cityId = "";

    /**
     * Registered in initData and unregistered in onDestroy, so the two calls must stay paired.
     */
    private MyBroadCastRecevier myBroadCastRecevier;

    public ShouYeContentFragment() {
    }

    public ShouYeContentFragment(int pos) {
        this(pos, "");
    }

    public ShouYeContentFragment(int pos, String cityId) {
        //放进参数,系统重建页面时也能取回
        Bundle bundle = new Bundle();
        bundle.putInt("pos", pos);
        bundle.putString("cityId", cityId);
        setArguments(bundle);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fields are filled from the arguments here rather than in the constructor, so a
        // fragment the system rebuilds gets the same pos and cityId.
        pos = getArguments().getInt("pos");
        cityId = getArguments().getString("cityId");
    }

    @Override
    public int initLayout() {
        return R.layout.fragment_shouyecontent;
    }

    @Override
    public void initView(View view) {
        listView = bindView(R.id.shouye_content_lv);
    }

    @Override
    public void initData() {
        try {
            // This must run before loadFenLeiAdsData, because the Authorization header reads the
            // token from userInfo. If the query throws, userInfo stays null.
            userInfo = x.getDb(DatabaseXUtils.getDaoconfig()).findFirst(UserInfo.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        loadFenLeiAdsData();
        myBroadCastRecevier = new MyBroadCastRecevier();
        context.registerReceiver(myBroadCastRecevier, new IntentFilter("com.example.administrator.xianzhiapp.ui.activity.city_id"));

        listView.setOnItemClickListener(new LinearLayoutForListView.OnItemClickListener() {
            @Override
            public void onItemClicked(View view, Object o, int i) {
                Intent intent = new Intent(context, GuanggaoDetailActivity.class);
                // Reads from the last successful response at the same pos used for binding, so row
                // i maps to the ad that row shows.
                intent.putExtra("adsid", allFenLeiAdsBean.getData().get(pos).getAds().get(i).getId());
                startActivity(intent);
            }
        });
    }

    private void loadFenLeiAdsData() {
        String url = "http://app.example:90/api/indices/categories";
        AsyncHttpClient client = new AsyncHttpClient();
        // 设置超时
        client.setTimeout(10000);
        // 设置消息头
        client.addHeader("Accept", "application/x.xianzhi.v1+json");
        client.addHeader("Authorization", userInfo.getToken_type() + " " + userInfo.getAccess_token());
        // 设置参数
        RequestParams requestParams = new RequestParams();
        // For example, an empty cityId sends location_id=0, while "12" sends "12".
        if (cityId.length() == 0) {
            requestParams.put("location_id", 0);
        } else {
            requestParams.put("location_id", cityId);
        }

        Log.d("ShouYeContentFragment", "cityId:" + cityId);
        client.get(url, requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A failed request is only logged; the list keeps whatever it showed before.
                Log.d("ShouYeContentFragment", "ebannerstatusCode:" + statusCode);
                Log.d("ShouYeContentFragment", "ebannerrequestParams:" + responseString);

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.d("ShouYeContentFragment", "bannerstatusCode:" + statusCode);
                Log.d("ShouYeContentFragment", "bannerrequestParams:" + responseString);

                Gson gson = new Gson();
                // Each response replaces the whole bean, and the click handler reads whichever
                // bean is current.
                allFenLeiAdsBean = gson.fromJson(responseString, AllFenLeiAdsBean.class);
                //对数据集进行排序:降序
                Collections.sort(allFenLeiAdsBean.getData(), new Comparator<AllFenLeiAdsBean.DataBean>() {
                    @Override
                    public int compare(AllFenLeiAdsBean.DataBean o1, AllFenLeiAdsBean.DataBean o2) {
                        // Sorts in descending order: ids 3, 7, 5 become 7, 5, 3, so pos 0 always
                        // selects the category with the highest id.
                        if (o1.getId() < o2.getId()) {
                            return 1;
                        } else if (o1.getId() == o2.getId()) {
                            return 0;
                        } else {
                            return -1;
                        }
                    }
                });

                //布局加载数据
                adapter = new ShouYeListViewAdapter(context);
                adapter.setAdsBeanList(allFenLeiAdsBean.getData().get(pos).getAds());
                listView.setAdapter(adapter);
                listView.bindLinearLayout();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        context.unregisterReceiver(myBroadCastRecevier);
    }

    class MyBroadCastRecevier extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // cityId is replaced before reloading, so the new request carries the new location.
            cityId = intent.getStringExtra("city_id");
            Log.d("MyBroadCastRecevier1", "cityId:" + cityId);
            loadFenLeiAdsData();
        }
    }
}
