/*
 * Shows the signed-in user's withdrawal history. initData reads the first UserInfo row from the
 * local database, attaches an empty MingXiAdapter to the list, then calls loadTiXianMingXi. That
 * method sends an authenticated GET to a record URL built from the user's id. When the JSON body's
 * status_code is 200, the body is parsed with Gson and handed to the same adapter. Failures are
 * only logged.
 */
package com.example.administrator.xianzhiapp.ui.activity;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.example.administrator.xianzhiapp.R;
import com.example.administrator.xianzhiapp.base.BaseActivity;
import com.example.administrator.xianzhiapp.model.TiXianMingXiBean;
import com.example.administrator.xianzhiapp.model.UserInfo;
import com.example.administrator.xianzhiapp.ui.adapter.MingXiAdapter;
import com.example.administrator.xianzhiapp.util.AppUtils;
import com.example.administrator.xianzhiapp.util.DatabaseXUtils;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.ex.DbException;
import org.xutils.x;

public class TiXianMingXiActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backIv;
    private ListView listView;
    private MingXiAdapter mingXiAdapter;
    private TiXianMingXiBean tiXianMingXiBean;
    private UserInfo userInfo ;
    @Override
    protected int getLayout() {
        return R.layout.activity_tixianmingxi;
    }

    @Override
    protected void initView() {
        AppUtils.fullScreenColor(this);
        backIv = bindView(R.id.tixianmingxi_back_iv);
        listView = bindView(R.id.lv_tixian_mingxi);
        backIv.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        try {
            userInfo = x.getDb(DatabaseXUtils.getDaoconfig()).findFirst(UserInfo.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        // The adapter is attached before any data exists. Records arrive later through
        // setTiXianMingXiBean on this same instance.
        mingXiAdapter = new MingXiAdapter(this);
        listView.setAdapter(mingXiAdapter);
        // Must run after userInfo is read, because both the URL and the Authorization header use
        // it.
        loadTiXianMingXi();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tixianmingxi_back_iv:
                finish();
                break;
        }
    }

    /**
     * 获取历史提现记录
     */
    private void loadTiXianMingXi(){
        // %s is replaced by the user id, e.g. id 42 gives a path ending in /api/money/record/42.
        String url =String.format("http://www.api-host.example:90/api/money/record/%s",userInfo.getUserId());
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(10000);
        client.addHeader("Accept", "application/x.xianzhi.v1+json");
        client.addHeader("Authorization", userInfo.getToken_type() + " " + userInfo.getAccess_token());
        client.get(url,new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Only logged; the list keeps whatever the adapter already holds and no message is
                // shown.
                Log.d("TiXianMingXiActivity","sanfangfailure"+responseString);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.d("TiXianMingXiActivity","success"+responseString);
                try {
                    JSONObject jsonObject= new JSONObject(responseString);
                    // getInt throws JSONException when the key is missing or not numeric; the
                    // catch below then only prints the trace.
                    int  status_code    = jsonObject.getInt("status_code");
                    if( status_code == 200){
                        Gson gson = new Gson();
                        // Parsed only after the status check, so a body with any other status_code
                        // never reaches the adapter.
                        tiXianMingXiBean = gson.fromJson(responseString,TiXianMingXiBean.class);
                        mingXiAdapter.setTiXianMingXiBean(tiXianMingXiBean);
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        });
    }

}
