/*
 * Lists the user's orders that are waiting for delivery. initData loads the stored user and
 * registers for the shared order-refresh broadcast. onResume and that broadcast both call
 * loadDaiFaHuoOrderData. That method sends an authenticated GET filtered to one status, parses the
 * JSON reply into a DingDanBean, and shows it through a new YiFaHuoAdapter. onDestroy unregisters
 * the receiver from the same context.
 */
package com.example.administrator.xianzhiapp.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.example.administrator.xianzhiapp.R;
import com.example.administrator.xianzhiapp.base.BaseFragment;
import com.example.administrator.xianzhiapp.model.DingDanBean;
import com.example.administrator.xianzhiapp.model.UserInfo;
import com.example.administrator.xianzhiapp.ui.adapter.YiFaHuoAdapter;
import com.example.administrator.xianzhiapp.util.DatabaseXUtils;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.ex.DbException;
import org.xutils.x;

public class DaiFaHuoFragment extends BaseFragment {

    private ListView listView;

    /**
     * Read once in initData. Its token type and access token form the Authorization header, so it
     * must be set before the first load in onResume.
     */
    private UserInfo userInfo;

    /**
     * Replaced on every successful reply, so it always holds the adapter for the latest data.
     */
    private YiFaHuoAdapter adapter;

    private MyBroadCastRecevier myBroadCastRecevier;

    @Override
    public int initLayout() {
        return R.layout.fragment_dingdan;
    }

    @Override
    public void initView(View view) {

        listView = bindView(R.id.dingdan_lv);
    }

    @Override
    public void initData() {

        try {
            userInfo = x.getDb(DatabaseXUtils.getDaoconfig())
                    .findFirst(UserInfo.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        //动态注册广播接收者
        myBroadCastRecevier = new DaiFaHuoFragment.MyBroadCastRecevier();
        IntentFilter intentFilter = new IntentFilter();
        // The same action string is registered by the all-orders and pending fragments, so one
        // broadcast reloads all three lists together.
        intentFilter.addAction("com.example.administrator.xianzhiapp.ui.adapter.AllDingDanRefresh");
        context.registerReceiver(myBroadCastRecevier, intentFilter);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume keeps the list current after the user returns from another
        // screen.
        loadDaiFaHuoOrderData();
    }

    private void loadDaiFaHuoOrderData() {
        String url = "http://www.app-server.example:90/api/me/orders";
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        // Timeout is 10000 ms, so an unanswered request fails after ten seconds.
        asyncHttpClient.setTimeout(10000);
        asyncHttpClient.addHeader("Accept","application/x.xianzhi.v1+json");
        asyncHttpClient.addHeader("Authorization", userInfo.getToken_type()+ " "+ userInfo.getAccess_token());
        RequestParams requestParams = new RequestParams();
        // Only one status is requested here, unlike the pending fragment's two joined by a
        // semicolon; the include value matches the other order fragments.
        requestParams.put("status", "wait_for_delivery");
        requestParams.put("include", "items.goods.cover;items.goods.goodSkus.goodSkuValues.skuValue");
        asyncHttpClient.get(url, requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.d("AllDingDanFragment", "eestatusCode3:" + statusCode);
                Log.d("AllDingDanFragment", "eerequestParams3:" + responseString);
                // A null body means nothing was received, as on a timeout; the early return skips
                // building a JSONObject from null.
                if (responseString == null)
                {
                    Toast.makeText(context, "请求超时", Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    // If the error body lacks a message key, getString throws, the catch only
                    // prints it, and no toast is shown.
                    String message = jsonObject.getString("message");
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // Logs are tagged with other fragments' names, so this fragment's output appears
                // in logcat under those tags.
                Log.d("AllDingDanFragment", "statusCode3:" + statusCode);
                Log.d("AllDingDanFragment", "requestParams3:" + responseString);
                Gson gson = new Gson();
                DingDanBean dingDanBean = gson.fromJson(responseString, DingDanBean.class);
                Log.d("DaiChuLiFragment", "dingDanBean.getData().size():" + dingDanBean.getData().size());
                // A new adapter per reply means a refresh shows the whole new result set in place
                // of the old one.
                adapter = new YiFaHuoAdapter(context);
                adapter.setDingDanBean(dingDanBean);
                listView.setAdapter(adapter);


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
            loadDaiFaHuoOrderData();

        }
    }
}
