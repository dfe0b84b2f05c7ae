/*
 * Shows the stored user's points and their history list. initData loads the first UserInfo row
 * from the local database, then loadMineJiFenData GETs the score endpoint with the user's token. A
 * successful response is mapped to a JiFenBean that sets the total, a "today" label and a list
 * adapter. A failure toasts the server's "message" when the body is JSON. onClick closes the
 * screen from the back icon and opens DingDanActivity from the order row.
 */
package com.example.administrator.xianzhiapp.ui.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.administrator.xianzhiapp.R;
import com.example.administrator.xianzhiapp.base.BaseActivity;
import com.example.administrator.xianzhiapp.model.JiFenBean;
import com.example.administrator.xianzhiapp.model.UserInfo;
import com.example.administrator.xianzhiapp.ui.adapter.JiFenAdapter;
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

public class JiFenActivity extends BaseActivity implements View.OnClickListener{
    private RelativeLayout shopRl;
    private RelativeLayout shopDingDanRl;
    private ListView listView;
    /**
     * Filled by initData from the local database; the score request takes its Authorization value
     * from this object.
     */
    private UserInfo userInfo;
    private TextView allJiFenTv;
    private TextView todayJiFenTv;
    private ImageView backIv;
    /**
     * Replaced on each successful load and bound to the ListView only after it has the bean.
     */
    private JiFenAdapter adapter;
    @Override
    protected int getLayout() {
        return R.layout.activity_jifen;
    }

    @Override
    protected void initView() {
        AppUtils.fullScreenColor(this,R.color.colorJiFen);
        backIv = bindView(R.id.jifen_back_iv);
        listView = bindView(R.id.jifen_lv);
        shopRl = bindView(R.id.jifen_shop_rl);
        shopDingDanRl = bindView(R.id.jifen_shopdingdan_rl);
        allJiFenTv = bindView(R.id.jifen_all_tv);
        todayJiFenTv = bindView(R.id.today_jifen_tv);
        backIv.setOnClickListener(this);
        shopRl.setOnClickListener(this);
        shopDingDanRl.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        try {
            userInfo = x.getDb(DatabaseXUtils.getDaoconfig()).findFirst(UserInfo.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        // The request runs only after the user row is read, since it needs the stored token.
        loadMineJiFenData();
    }

    private void loadMineJiFenData() {
        String url = "http://www.shop.example:90/api/me/score";
        AsyncHttpClient client = new AsyncHttpClient();
        // Timeout in milliseconds, ten seconds.
        client.setTimeout(10*1000);
        client.addHeader("Accept","application/x.xianzhi.v1+json");
        // The header value is the token type, one space, then the access token, the same form the
        // other activities send.
        client.addHeader("Authorization",
                userInfo.getToken_type() + " " + userInfo.getAccess_token());
        client.get(url, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.d("JiFenActivity","eestatusCode:"+statusCode);
                Log.d("JiFenActivity","eerequestParams:"+responseString);

                // no body when the request itself failed (e.g. timeout)
                if (responseString == null) {
                    return;
                }
                // An error body is parsed for "message" and shown as a toast; a non-JSON body or a
                // missing key only prints a stack trace.
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    String message = jsonObject.getString("message");
                    Toast.makeText(JiFenActivity.this,message, Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.d("JiFenActivity","statusCode:"+statusCode);
                Log.d("JiFenActivity","requestParams:"+responseString);

                Gson gson = new Gson();
                JiFenBean jiFenBean = gson.fromJson(responseString,JiFenBean.class);
                // Concatenating with an empty string converts the count to text, so setText does
                // not treat the number as a resource id.
                allJiFenTv.setText(""+jiFenBean.getData().getPoint_count());
                // The label text is followed directly by today's point count.
                todayJiFenTv.setText("今日获得积分："+jiFenBean.getData().getToday_obtain_point_count());
                adapter = new JiFenAdapter(JiFenActivity.this);
                adapter.setJiFenBean(jiFenBean);
                listView.setAdapter(adapter);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.jifen_back_iv:
                finish();
                break;
            case R.id.jifen_shopdingdan_rl:
                // The order list opens on top of this screen, which stays in the back stack
                // because finish is not called.
                Intent intent =  new Intent(this,DingDanActivity.class);
                startActivity(intent);
                break;
        }
    }
}
