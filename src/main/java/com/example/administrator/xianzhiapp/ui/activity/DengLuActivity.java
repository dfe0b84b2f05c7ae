/*
 * Launch screen that skips straight to MainActivity when a UserInfo row already exists, and
 * otherwise logs the user in. Both the phone/password form and the QQ, WeChat and Weibo buttons
 * end in dengLu, which posts to the authorizations endpoint; a third-party button first runs a
 * ShareSDK authorization and passes the platform's open id and token along. On success the
 * response replaces the stored UserInfo row and MainActivity opens; a 404 for a third-party login
 * opens ZhuCeActivity to bind the account instead. The db field set in initData is shared by the
 * startup check and by the save after login.
 */
package com.example.administrator.xianzhiapp.ui.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import com.example.administrator.xianzhiapp.R;
import com.example.administrator.xianzhiapp.base.BaseActivity;
import com.example.administrator.xianzhiapp.model.UserInfo;
import com.example.administrator.xianzhiapp.util.AppUtils;
import com.example.administrator.xianzhiapp.util.DatabaseXUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * 登录(程序入口)
 */
public class DengLuActivity extends BaseActivity implements View.OnClickListener {

    private EditText phoneEt, passwordEt;
    /**
     * Set in initData and used later by the success handler in dengLu to replace the stored user.
     */
    private DbManager db;

    @Override
    protected int getLayout() {
        return R.layout.activity_denglu;
    }

    @Override
    protected void initView() {
        AppUtils.fullScreenColor(this);
        phoneEt = bindView(R.id.denglu_phone_et);
        passwordEt = bindView(R.id.denglu_password_et);
        bindView(R.id.denglu_btn).setOnClickListener(this);
        bindView(R.id.denglu_zhuce_tv).setOnClickListener(this);
        bindView(R.id.denglu_wangji_tv).setOnClickListener(this);
        bindView(R.id.denglu_qq_btn).setOnClickListener(this);
        bindView(R.id.denglu_weixin_btn).setOnClickListener(this);
        bindView(R.id.denglu_weibo_btn).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // The stored row is the only login state checked here; a DbException is just logged and
        // the screen falls through to the login form.
        db = x.getDb(DatabaseXUtils.getDaoconfig());
        try {
            //已登录则直接进入主页
            if (db.findFirst(UserInfo.class) != null) {
                startActivity(new Intent(this, MainActivity.class));
                finish();
                return;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        // Reached only when no user is stored, so ShareSDK is initialized before any third-party
        // button can be pressed but skipped on the auto-redirect path.
        ShareSDK.initSDK(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.denglu_btn:
                // Inputs are trimmed, so a field of only spaces counts as empty and gets the
                // matching prompt.
                String phone = phoneEt.getText().toString().trim();
                String password = passwordEt.getText().toString().trim();
                if (phone.length() == 0) {
                    Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
                } else if (password.length() == 0) {
                    Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
                } else {
                    RequestParams params = new RequestParams();
                    params.put("phone", phone);
                    params.put("password", password);
                    // Null driver, openId and token mark a password login, so a 404 from the
                    // server is handled as an ordinary error rather than opening the bind screen.
                    dengLu(params, null, null, null);
                }
                break;
            case R.id.denglu_zhuce_tv:
                Intent intent = new Intent(this, ZhuCeActivity.class);
                // type 1 opens plain registration; the bind flow in dengLu opens the same screen
                // with type 2.
                intent.putExtra("type", 1);
                startActivity(intent);
                break;
            case R.id.denglu_wangji_tv:
                Intent intent1 = new Intent(this, PhoneYanzhengActivity.class);
                intent1.putExtra("type", 1);
                startActivity(intent1);
                break;
            case R.id.denglu_qq_btn:
                sanFangDengLu(QQ.NAME, "qq");
                break;
            case R.id.denglu_weixin_btn:
                sanFangDengLu(Wechat.NAME, "wechat");
                break;
            case R.id.denglu_weibo_btn:
                sanFangDengLu(SinaWeibo.NAME, "weibo");
                break;
        }
    }

    /**
     * 三方授权,成功后用三方账号登录
     */
    private void sanFangDengLu(String name, final String driver) {
        Platform platform = ShareSDK.getPlatform(name);
        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                // Open id and token are read from the platform's own store after authorization and
                // captured as finals for the Runnable.
                final String openId = platform.getDb().getUserId();
                final String token = platform.getDb().getToken();
                // dengLu is called through runOnUiThread, so the request and its response handler
                // are set up on the main thread, just like the password path.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        RequestParams params = new RequestParams();
                        params.put("social_driver", driver);
                        params.put("social_open_id", openId);
                        params.put("social_access_token", token);
                        dengLu(params, driver, openId, token);
                    }
                });
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                showToast("授权失败");
            }

            @Override
            public void onCancel(Platform platform, int i) {
                showToast("取消授权");
            }
        });
        platform.authorize();
    }

    /**
     * Wraps Toast in runOnUiThread so the ShareSDK error and cancel callbacks can call it from
     * whatever thread they run on.
     */
    private void showToast(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(DengLuActivity.this, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 登录;driver不为空时是三方登录,未绑定(404)则去注册绑定
     */
    private void dengLu(RequestParams params, final String driver, final String openId, final String token) {
        String url = "http://www.app-server.example:90/api/authorizations";
        AsyncHttpClient client = new AsyncHttpClient();
        // 10000 ms, so a server that does not answer within 10 seconds ends in onFailure.
        client.setTimeout(10000);
        // The Accept header carries a vendor media type naming API version v1.
        client.addHeader("Accept", "application/x.xianzhi.v1+json");
        client.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.d("DengLuActivity", "eestatusCode:" + statusCode);
                Log.d("DengLuActivity", "eerequestParams:" + responseString);
                // A failure with no body, such as a timeout or no connection, is reported as a
                // timeout and nothing else runs.
                if (responseString == null) {
                    Toast.makeText(DengLuActivity.this, "请求超时", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Only a third-party login turns 404 into the bind flow: the platform name, open
                // id and token go to ZhuCeActivity with type 2, and this screen stays open.
                if (statusCode == 404 && driver != null) {
                    Intent intent = new Intent(DengLuActivity.this, ZhuCeActivity.class);
                    intent.putExtra("type", 2);
                    intent.putExtra("platformName", driver);
                    intent.putExtra("open_id", openId);
                    intent.putExtra("access_token", token);
                    startActivity(intent);
                    return;
                }
                try {
                    // Error bodies come in two shapes: an errors array whose entries each carry
                    // messages, toasted one by one, or a single top-level message; a body that is
                    // not JSON is only logged.
                    JSONObject jsonObject = new JSONObject(responseString);
                    JSONArray jsonArray = jsonObject.optJSONArray("errors");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String messages = jsonArray.getJSONObject(i).getString("messages");
                            Toast.makeText(DengLuActivity.this, messages, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(DengLuActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.d("DengLuActivity", "statusCode:" + statusCode);
                Log.d("DengLuActivity", "requestParams:" + responseString);
                try {
                    // token_type and access_token sit at the top level, the profile under data;
                    // data.id is read with getInt, so a missing id throws and the login stops with
                    // no message, while the opt reads fall back to empty string, 0 or 0.0.
                    JSONObject jsonObject = new JSONObject(responseString);
                    JSONObject data = jsonObject.getJSONObject("data");
                    UserInfo userInfo = new UserInfo();
                    userInfo.setToken_type(jsonObject.getString("token_type"));
                    userInfo.setAccess_token(jsonObject.getString("access_token"));
                    userInfo.setUserId(data.getInt("id"));
                    userInfo.setRole_name(data.optString("role_name"));
                    userInfo.setNickname(data.optString("nickname"));
                    userInfo.setPhone(data.optString("phone"));
                    userInfo.setAvatar(data.optString("avatar"));
                    userInfo.setEmail(data.optString("email"));
                    userInfo.setStatus(data.optInt("status"));
                    userInfo.setScore_count(data.optInt("score_count"));
                    userInfo.setBalance_count(data.optDouble("balance_count", 0));
                    userInfo.setRed_packets_count(data.optInt("red_packets_count"));
                    userInfo.setCreated_at(data.optString("created_at"));
                    userInfo.setUpdated_at(data.optString("updated_at"));
                    userInfo.setLast_login_at(data.optString("last_login_at"));
                    userInfo.setDeleted_at(data.optString("deleted_at"));
                    try {
                        // Deleting first keeps a single row and frees the fixed key 1 for the
                        // insert; if either step fails the user stays on this screen without a
                        // success toast.
                        db.delete(UserInfo.class);
                        db.save(userInfo);
                    } catch (DbException e) {
                        e.printStackTrace();
                        return;
                    }
                    Toast.makeText(DengLuActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                    // finish removes the login screen, so going back from MainActivity does not
                    // return here.
                    startActivity(new Intent(DengLuActivity.this, MainActivity.class));
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
