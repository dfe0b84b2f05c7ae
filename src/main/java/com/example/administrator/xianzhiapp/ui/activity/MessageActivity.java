/*
 * Shows the user's notifications in a list and opens a screen chosen by each item's jump target.
 * initData reads the first stored UserInfo, requests notifications for its user id with its token,
 * and on success parses the reply into messageBean, which both the adapter and the item click
 * handler read. A non-empty result hides the no-message text and fills the list, while an empty
 * one hides the list. The back icon finishes the activity.
 */
package com.example.administrator.xianzhiapp.ui.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.administrator.xianzhiapp.R;
import com.example.administrator.xianzhiapp.base.BaseActivity;
import com.example.administrator.xianzhiapp.model.MessageBean;
import com.example.administrator.xianzhiapp.model.UserInfo;
import com.example.administrator.xianzhiapp.ui.adapter.MessageAdapter;
import com.example.administrator.xianzhiapp.util.AppUtils;
import com.example.administrator.xianzhiapp.util.DatabaseXUtils;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * 消息界面
 */
public class MessageActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backIv;
    private TextView noMessageTv;
    private ListView listView;
    /**
     * Stays null until a request succeeds; the click handler indexes it by list position, which
     * lines up because the adapter is built from this same object.
     */
    private MessageBean messageBean;
    private MessageAdapter adapter;
    private UserInfo userInfo;

    @Override
    protected int getLayout() {
        return R.layout.activity_message;
    }

    @Override
    protected void initView() {
        AppUtils.fullScreenColor(this);


        backIv = bindView(R.id.message_back_iv);
        noMessageTv = bindView(R.id.no_message_tv);
        listView = bindView(R.id.message_lv);

        backIv.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // A local handle is enough because the database is used only to read the user once here.
        DbManager db = x.getDb(DatabaseXUtils.getDaoconfig());
        try {
            userInfo = db.findFirst(UserInfo.class);
        } catch (DbException e) {
            e.printStackTrace();
        }


        loadMessageData();
        // Attached before any data arrives; items exist to click only after onSuccess sets the
        // adapter.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only items whose jump type is "model" open a screen; the model string chooses
                // which, and any model other than the four listed does nothing.
                if (messageBean.getData().get(position).getJump().getType().equals("model")) {

                    switch (messageBean.getData().get(position).getJump().getModel()) {
                        case "orders":
                            Intent i = new Intent(MessageActivity.this, DingDanActivity.class);
                            startActivity(i);
                            break;
                        case "goods":
                            Intent i1 = new Intent(MessageActivity.this, StoreDetailActivity.class);
                            // The jump id is converted with Integer.valueOf and sent as the
                            // storeid extra.
                            i1.putExtra("storeid", Integer.valueOf( messageBean.getData().get(position).getJump().getId()));
                            startActivity(i1);
                            break;
                        case "ads":
                            Intent i2 = new Intent(MessageActivity.this, GuanggaoDetailActivity.class);
                            i2.putExtra("adsid", Integer.valueOf( messageBean.getData().get(position).getJump().getId()));
                            startActivity(i2);
                            break;
                        case "website":
                            Intent i3 = new Intent(MessageActivity.this, MessageDetailActivity.class);
                            // The jump url is passed as is to MessageDetailActivity.
                            i3.putExtra("url", messageBean.getData().get(position).getJump().getUrl());
                            startActivity(i3);
                            break;
                    }
                }
            }
        });

    }

    private void loadMessageData() {
        String url = "http://api.example:90/api/me/notifications/%s";
        // The user id fills the %s segment, so a user id of 42 gives a path ending in
        // /notifications/42.
        url = String.format(url, userInfo.getUserId());
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.setTimeout(10000);
        asyncHttpClient.addHeader("Accept", "application/x.xianzhi.v1+json");
        asyncHttpClient.addHeader("Authorization", userInfo.getToken_type() + " " + userInfo.getAccess_token());
        asyncHttpClient.get(url, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.d("MessageActivity", "eestatusCode:" + statusCode);
                Log.d("MessageActivity", "eerequestParams:" + responseString);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.d("MessageActivity", "statusCode:" + statusCode);
                Log.d("MessageActivity", "requestParams:" + responseString);
                Gson gson = new Gson();
                messageBean = gson.fromJson(responseString, MessageBean.class);
                // With at least one message the placeholder text is hidden and the list is filled;
                // with none the list is hidden so the placeholder shows.
                if (messageBean.getData().size() > 0) {
                    noMessageTv.setVisibility(View.GONE);
                    // A new adapter is built on each successful load, always from the latest
                    // messageBean.
                    adapter = new MessageAdapter(MessageActivity.this);
                    adapter.setMessageBean(messageBean);
                    listView.setAdapter(adapter);
                } else {
                    listView.setVisibility(View.GONE);


                }


            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // The back icon closes this screen and returns to the previous activity.
            case R.id.message_back_iv:
                finish();
                break;
        }
    }
}
