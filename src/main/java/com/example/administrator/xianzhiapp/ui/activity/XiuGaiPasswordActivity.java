/*
 * Changes the account password. The confirm button checks the three fields locally, then sends the
 * old password, the new one and its confirmation in a PUT request, authorized with the token of
 * the first stored UserInfo row. On success every UserInfo row is deleted and the login screen
 * opens. This screen, the settings screen and the main screen are then finished, the last two
 * through their static instance fields. On failure a body with status_code 422 shows each entry's
 * "messages" from its "errors" array, and any other body shows its "message". A "forgot password"
 * link opens phone verification with type 2.
 */
package com.example.administrator.xianzhiapp.ui.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

public class XiuGaiPasswordActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backIv;
    private EditText oldPasswordEt;
    private EditText newPasswordEt;
    private EditText sureNewPasswordEt;
    private Button sureBtn;
    /**
     * The static reference is set in initView so other code can reach this screen. This class uses
     * the same pattern on SetActivity and MainActivity. Nothing here clears it.
     */
    public static XiuGaiPasswordActivity instance;
    private UserInfo userInfo;
    private DbManager db;
    private TextView forgetPasswordTv;

    @Override
    protected int getLayout() {
        return R.layout.activity_xiugaipassword;
    }

    @Override
    protected void initView() {
        AppUtils.fullScreenColor(this);
        instance = this;

        backIv = bindView(R.id.xiugaipassword_back_iv);
        oldPasswordEt = bindView(R.id.yuanshi_password_et);
        newPasswordEt = bindView(R.id.new_password_et);
        sureNewPasswordEt = bindView(R.id.sure_password_et);
        sureBtn = bindView(R.id.xiugai_password_btn);
        forgetPasswordTv = bindView(R.id.xiugai_password_forget_tv);

        backIv.setOnClickListener(this);
        sureBtn.setOnClickListener(this);
        forgetPasswordTv.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        db = x.getDb(DatabaseXUtils.getDaoconfig());
        try {
            // If the query throws, the exception is only printed and userInfo stays null.
            userInfo = db.findFirst(UserInfo.class);
        } catch (DbException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.xiugaipassword_back_iv: // 返回
                finish();
                break;
            case R.id.xiugai_password_btn: // 确认
                // All three trimmed fields must be non-empty, and the trimmed new password must
                // equal the trimmed confirmation. For example, "abc " and "abc" count as equal.
                // When either rule fails, one toast covers both cases.
                if (oldPasswordEt.getText().toString().trim().length()>0 && newPasswordEt.getText().toString().trim().length()>0 && sureNewPasswordEt.getText().toString().trim().length()>0 && newPasswordEt.getText().toString().trim().equals(sureNewPasswordEt.getText().toString().trim())){
                    xiuGaiPassword();
                }else {
                    Toast.makeText(this, "密码不能为空或者两次新密码输入不一致", Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.xiugai_password_forget_tv: //  忘记密码
                // This screen stays open underneath the verification screen.
                Intent intent = new Intent(this, PhoneYanzhengActivity.class);
                // The "type" extra is set to 2 for the verification screen.
                intent.putExtra("type", 2);
                startActivity(intent);
                break;
        }
    }

    private void xiuGaiPassword() {

        String url = "http://www.market.example:90/api/me/password";

        AsyncHttpClient asyncHttpClient =new AsyncHttpClient();
        asyncHttpClient.setTimeout(10000);
        asyncHttpClient.addHeader("Accept", "application/x.xianzhi.v1+json");

        // The header is the token type, a space and the access token of the stored user.
        asyncHttpClient.addHeader("Authorization", userInfo.getToken_type() + " " + userInfo.getAccess_token());
        RequestParams requestParams = new RequestParams();
        requestParams.put("password", oldPasswordEt.getText().toString().trim());
        requestParams.put("new_password", newPasswordEt.getText().toString().trim());
        // The confirmation is sent to the server as well, even though it was already compared
        // locally.
        requestParams.put("new_password_confirmation", sureNewPasswordEt.getText().toString().trim());

        asyncHttpClient.put(url, requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.d("MineCollectionActivity", "estatusCode:" + statusCode);
                Log.d("MineCollectionActivity", "requestParams:" + responseString);
                // A null body means no response arrived, so it is reported as a timeout.
                if (responseString == null) {
                    Toast.makeText(XiuGaiPasswordActivity.this, "网络请求超时", Toast.LENGTH_SHORT).show();
                    return;
                }

                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    // status_code is read from the JSON body and is separate from the HTTP
                    // statusCode parameter. If the key is missing, getInt throws, the exception is
                    // printed and nothing is shown.
                    int status_code = jsonObject.getInt("status_code");
                    Log.d("MineCollectionActivity", "statusCode:" + statusCode);
                    // With 422 the body carries an "errors" array. Each element's "messages" is
                    // toasted in turn, so two errors give two queued toasts.
                    if (status_code==422){
                        JSONArray jsonArray = jsonObject.getJSONArray("errors");
                        for (int i = 0; i<jsonArray.length(); i++){
                            JSONObject obj = (JSONObject) jsonArray.get(i);
                            String messages = obj.getString("messages");
                            Toast.makeText(XiuGaiPasswordActivity.this, messages, Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        // Any other status uses the top-level "message".
                        String message = jsonObject.getString("message");
                        Toast.makeText(XiuGaiPasswordActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.d("MineCollectionActivity", "statusCode:" + statusCode);
                Log.d("MineCollectionActivity", responseString);

                try {
                    // If parsing fails or "message" is missing, nothing below runs: the stored
                    // user stays and the screen stays open.
                    JSONObject object = new JSONObject(responseString);

                    String message = object.getString("message");
                    Toast.makeText(XiuGaiPasswordActivity.this, message, Toast.LENGTH_SHORT).show();

                    // 清除数据库
                    try {
                        // delete(UserInfo.class) removes every UserInfo row, so the old token is
                        // gone. If the delete fails, the exception is printed and the flow
                        // continues to the login screen anyway.
                        db.delete(UserInfo.class);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }

                    // 重新登录
                    Intent intent = new Intent(XiuGaiPasswordActivity.this, DengLuActivity.class);
                    startActivity(intent);
                    finish();
                    // The settings and main screens are finished through their static instance
                    // fields, so they close together with this one after the password change.
                    SetActivity.instance.finish();
                    MainActivity.instance.finish();

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

    }
}
