/*
 * Shows the user's earnings and opens the withdrawal, withdrawal history and exchange screens.
 * initData loads the stored UserInfo. Every onResume then starts two independent requests: one
 * writes today's and total earnings into two text views, the other copies score and balance from
 * the profile endpoint and saves them locally. Both requests read userInfo, so they depend on
 * initData having found a stored row.
 */
package com.example.administrator.xianzhiapp.ui.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.administrator.xianzhiapp.R;
import com.example.administrator.xianzhiapp.base.BaseActivity;
import com.example.administrator.xianzhiapp.model.UserBean;
import com.example.administrator.xianzhiapp.model.UserInfo;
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

public class MyZhangHuActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backIv;
    private RelativeLayout tixianRl;
    private ImageView tiXianHistoryIv;
    private RelativeLayout duiHuanRl;
    private TextView todayTv;
    private TextView jineTv;
    /**
     * The first stored user row. Both requests change it in memory, but only loadUserMessageData
     * saves it back.
     */
    private UserInfo userInfo;


    @Override
    protected int getLayout() {
        return R.layout.activity_myzhanghu;
    }

    @Override
    protected void initView() {
        AppUtils.fullScreenColor(this, R.color.colorJiFen);
        backIv = bindView(R.id.yue_back_iv);
        tixianRl = bindView(R.id.tixian_rl);
        jineTv = bindView(R.id.tv_count_all_jine);
        todayTv = bindView(R.id.tv_today_yue);
        tiXianHistoryIv = bindView(R.id.tixian_history_iv);
        duiHuanRl = bindView(R.id.duihuan_rl);
        backIv.setOnClickListener(this);
        tixianRl.setOnClickListener(this);
        tiXianHistoryIv.setOnClickListener(this);
        duiHuanRl.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        try {
            userInfo = x.getDb(DatabaseXUtils.getDaoconfig()).findFirst(UserInfo.class);
        } catch (DbException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Running these in onResume means the figures are fetched again each time the user
        // returns, for example after a withdrawal.
        loadTodayJinE();
        loadUserMessageData();
    }

    private void loadTodayJinE() {
        // The user id fills the path, and this request sends only the Accept header, with no
        // Authorization.
        String url = String.format("http://www.service.example:90/api/money/money/%s", userInfo.getUserId());

        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.setTimeout(10000);
        asyncHttpClient.addHeader("Accept", "application/x.xianzhi.v1+json");
        asyncHttpClient.get(url, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A null body means no reply arrived, so a fixed toast is shown. Otherwise the
                // server's message is toasted, and bad JSON is only printed.
                if (responseString == null) {
                    Toast.makeText(MyZhangHuActivity.this, "网络请求超时", Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    JSONObject objectJson = new JSONObject(responseString);
                    String message = objectJson.getString("message");
                    Toast.makeText(MyZhangHuActivity.this, message, Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

                Log.d("ZhuCeActivity", "statusCode:" + statusCode);
                Log.d("ZhuCeActivity", "requestParams:" + responseString);
                try {
                    JSONObject obj = new JSONObject(responseString);
                    //status_code
                    int status_code = obj.getInt("status_code");
                    // The status_code inside the body decides, not the HTTP code, and only 200
                    // updates the views. Doubles are printed through string concatenation, so a
                    // total of 10 shows as 10.0.
                    if (status_code == 200) {
                        JSONObject j = obj.getJSONObject("data");

                        todayTv.setText("今日获得佣金：" + j.getDouble("today") + "元");
                        jineTv.setText("" + j.getDouble("total"));
                        // This balance stays in memory only. loadUserMessageData sets balance from
                        // the profile just before saving, so the stored value is the profile's
                        // whichever response lands first.
                        userInfo.setBalance_count(j.getDouble("total"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void loadUserMessageData() {
        String url = "http://www.service.example:90/api/me";
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.setTimeout(10000);
        asyncHttpClient.addHeader("Accept", "application/x.xianzhi.v1+json");
        asyncHttpClient.addHeader("Authorization", userInfo.getToken_type() + " " + userInfo.getAccess_token());
        asyncHttpClient.get(url, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.d("DengLuActivity", "requestParams:" + responseString);
                // This path shows no toast, so a failed profile refresh leaves the screen and
                // stored user unchanged.
                if (responseString == null) {
                    return;
                }
                try {
                    JSONObject objectJson = new JSONObject(responseString);
                    String message = objectJson.getString("message");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

                Log.d("DengLuActivity", "user---------->" + responseString);
                Gson gson = new Gson();
                UserBean userBean = gson.fromJson(responseString, UserBean.class);
                // Profile score and balance are copied onto the cached user, and saveOrUpdate
                // writes them so later reads of the first UserInfo row see them. Database errors
                // are only printed.
                userInfo.setScore_count(userBean.getData().getScore_count());
                userInfo.setBalance_count(userBean.getData().getBalance_count());
                try {
                    x.getDb(DatabaseXUtils.getDaoconfig()).saveOrUpdate(userInfo);
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Each row opens its own screen on top of this one. Coming back triggers onResume, which
        // loads the figures again.
        switch (v.getId()) {
            case R.id.yue_back_iv:
                finish();
                break;
            case R.id.tixian_rl:
                intent = new Intent(this, TiXianActivity.class);
                startActivity(intent);
                break;
            case R.id.tixian_history_iv:
                Intent intent1 = new Intent(this,TiXianMingXiActivity.class);
                startActivity(intent1);
                break;
            case R.id.duihuan_rl:
                Intent intent2 = new Intent(this, DuiHuanActivity.class);
                startActivity(intent2);
                break;
        }
    }
}
