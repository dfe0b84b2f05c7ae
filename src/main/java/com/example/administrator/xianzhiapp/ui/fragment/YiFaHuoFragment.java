/*
 * Lists the signed-in user's orders in the "delivery" status in a ListView, fetching them again
 * each time the fragment resumes. initData reads the stored user, whose token every request sends.
 * A successful response is parsed with Gson into a DingDanBean and shown through a new
 * YiFaHuoAdapter. A failure shows a toast: a fixed text when there is no body, or the server's
 * "message" field when the body is JSON.
 */
package com.example.administrator.xianzhiapp.ui.fragment;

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

public class YiFaHuoFragment extends BaseFragment {

    private ListView listView;

    private UserInfo userInfo;
    private YiFaHuoAdapter adapter;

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
            // On a DbException the error is only printed and userInfo keeps its previous value.
            userInfo = x.getDb(DatabaseXUtils.getDaoconfig()).findFirst(UserInfo.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is fetched on every resume, so coming back to this screen shows the orders as
        // they are now.
        loadYiFaHuoOrderData();
    }

    private void loadYiFaHuoOrderData() {
        String url = "http://www.mall.example:90/api/me/orders";
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.setTimeout(10000);
        asyncHttpClient.addHeader("Accept", "application/x.xianzhi.v1+json");
        asyncHttpClient.addHeader("Authorization", userInfo.getToken_type() + " " + userInfo.getAccess_token());
        RequestParams requestParams = new RequestParams();
        // The status filter selects delivery orders; include asks for nested goods covers and SKU
        // values, with paths separated by semicolons.
        requestParams.put("status", "delivery");
        requestParams.put("include", "items.goods.cover;items.goods.goodSkus.goodSkuValues.skuValue");

        asyncHttpClient.get(url, requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.d("AllDingDanFragment", "eestatusCode:" + statusCode);
                Log.d("AllDingDanFragment", "eerequestParams:" + responseString);
                // A null body means the server gave no response text, as on a timeout, so only the
                // fixed notice is shown.
                if (responseString == null) {
                    Toast.makeText(context, "请求超时", Toast.LENGTH_SHORT).show();
                    return;
                }
                // If the body is not JSON or has no "message" key, the JSONException is printed
                // and no toast appears.
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    String message = jsonObject.getString("message");
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.d("AllDingDanFragment", "statusCode:" + statusCode);
                Log.d("AllDingDanFragment", "requestParams:" + responseString);
                Gson gson = new Gson();
                DingDanBean dingDanBean = gson.fromJson(responseString, DingDanBean.class);
                Log.d("DaiChuLiFragment", "dingDanBean.getData().size():" + dingDanBean.getData().size());
                // Each load builds a new adapter and replaces the list's adapter, instead of
                // updating the old one.
                adapter = new YiFaHuoAdapter(context);
                adapter.setDingDanBean(dingDanBean);
                listView.setAdapter(adapter);


            }
        });
    }
}
