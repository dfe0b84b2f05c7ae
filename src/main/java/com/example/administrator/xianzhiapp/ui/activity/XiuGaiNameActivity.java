/*
 * Lets the user change their nickname. The current name arrives as the "username" extra and fills
 * the text field. Tapping save sends the trimmed text as "nickname" in a PUT request, authorized
 * with the token of the first UserInfo row in the local xUtils database. On success it shows the
 * server's message, returns the new name to the caller with result code 12, saves the nickname
 * into the stored UserInfo and closes. On failure it shows a timeout notice when no body arrived,
 * or else the body's "message".
 */
package com.example.administrator.xianzhiapp.ui.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.administrator.xianzhiapp.R;
import com.example.administrator.xianzhiapp.base.BaseActivity;
import com.example.administrator.xianzhiapp.model.UserInfo;
import com.example.administrator.xianzhiapp.util.AppUtils;
import com.example.administrator.xianzhiapp.util.DatabaseXUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

public class XiuGaiNameActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backIv;
    private EditText nameEt;
    private TextView baoCunTv;

    /**
     * Kept from initData so that onSuccess can put the new name into the same Intent that it hands
     * to setResult.
     */
    private Intent intent;

    private UserInfo userInfo;
    private DbManager db;

    @Override
    protected int getLayout() {
        return R.layout.activity_xiugainame;
    }

    @Override
    protected void initView() {
        AppUtils.fullScreenColor(this);
        backIv = bindView(R.id.xiugainame_back_iv);
        nameEt = bindView(R.id.name_et);
        baoCunTv = bindView(R.id.xiugainame_baocun_tv);

        backIv.setOnClickListener(this);
        baoCunTv.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // The same DbManager is reused in onSuccess to write the changed nickname back.
        db = x.getDb(DatabaseXUtils.getDaoconfig());
        try {
            // The first stored UserInfo row is taken as the logged-in user, and its token
            // authorizes the request. If the query throws, the exception is only printed and
            // userInfo stays null.
            userInfo = db.findFirst(UserInfo.class);
        } catch (DbException e) {
            e.printStackTrace();
        }

        intent = getIntent();
        // getStringExtra returns null when the caller passed no "username" extra.
        String userName = intent.getStringExtra("username");
        nameEt.setText(userName);
    }


    @Override
    public void onClick(View v) {
        // Only the back icon and the save text have this activity as their click listener, so any
        // other id does nothing.
        switch (v.getId()){
            case R.id.xiugainame_back_iv:
                finish();
                break;
            case R.id.xiugainame_baocun_tv: // 保存
                xiuGaiName();
                break;
        }
    }

    private void xiuGaiName() {

        String url = "http://www.market.example:90/api/me";
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        // The timeout is 10000 ms, which is 10 seconds.
        asyncHttpClient.setTimeout(10000);
        asyncHttpClient.addHeader("Accept", "application/x.xianzhi.v1+json");
        // The header value is the token type, a space and the access token. For example, type "T"
        // and token "abc" give "T abc".
        asyncHttpClient.addHeader("Authorization", userInfo.getToken_type() + " " + userInfo.getAccess_token());

        RequestParams requestParams = new RequestParams();
        // Surrounding spaces are trimmed. An empty field is sent as an empty nickname, because
        // nothing is checked before the request.
        requestParams.put("nickname", nameEt.getText().toString().trim());

        asyncHttpClient.put(url, requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.d("XiuGaiNameActivity", "estatusCode:" + statusCode);
                Log.d("XiuGaiNameActivity", "requestParams:" + responseString);
                // A null body means no response arrived, for example after the 10-second timeout,
                // so it is reported as a timeout.
                if (responseString == null) {
                    Toast.makeText(XiuGaiNameActivity.this, "网络请求超时", Toast.LENGTH_SHORT).show();
                    return;
                }

                // If the body is not JSON or has no "message", the exception is only printed and
                // no toast appears.
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    String message = jsonObject.getString("message");
                    Toast.makeText(XiuGaiNameActivity.this, message, Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    // If parsing fails or "message" is missing, the JSONException skips everything
                    // below it: no result is set, the database is not updated and the screen stays
                    // open.
                    JSONObject jsonObject = new JSONObject((responseString));
                    String message = jsonObject.getString("message");
                    Toast.makeText(XiuGaiNameActivity.this, message, Toast.LENGTH_SHORT).show();

                    //数据传回
                    intent.putExtra("newusername", nameEt.getText().toString().trim());
                    // The caller receives the trimmed name under "newusername" with result code
                    // 12. This must happen before finish so the result goes out with the closing
                    // activity.
                    setResult(12, intent);

                    // 更新数据库中的昵称
                    userInfo.setNickname(nameEt.getText().toString().trim());
                    try {
                        // If the save fails, the error is only printed. The screen still closes
                        // and still returns the new name.
                        db.saveOrUpdate(userInfo);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }

                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }
}
