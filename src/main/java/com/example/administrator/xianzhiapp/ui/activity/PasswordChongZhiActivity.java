/*
 * Final step of a password reset. initData takes the phone number, SMS code and type flag from the
 * launching Intent, and the confirm button posts them with the two typed passwords to the reset
 * endpoint. The button is enabled only while the password is non-empty and the confirmation has
 * the same length. Any "message" in the response is shown as a toast. On success, the stored
 * UserInfo rows are deleted, the login screen opens, and this activity plus earlier screens are
 * finished through their static instance fields. type decides which earlier screens close.
 */
package com.example.administrator.xianzhiapp.ui.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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

public class PasswordChongZhiActivity extends BaseActivity implements View.OnClickListener{
    private EditText passwordEt,surePasswordEt;
    private Button sureBtn;
    /**
     * Opened in initData and used only on success, to delete the stored user.
     */
    private DbManager db;
    /**
     * Both arrive as Intent extras put by PhoneYanzhengActivity's next button.
     */
    private String code,phone;
    /**
     * Defaults to 0 when the extra is missing. 1 closes only the verification screen; any other
     * value closes four earlier screens.
     */
    private int type;
    private ImageView backIv;
    @Override
    protected int getLayout() {
        return R.layout.activity_passwordchongzhi;
    }

    @Override
    protected void initView() {
        AppUtils.fullScreenColor(this);
        passwordEt= bindView(R.id.chongzhi_password_et);
        surePasswordEt= bindView(R.id.chongzhi_sure_password_et);
        sureBtn= bindView(R.id.chongzhi_password_ok_btn);
        backIv= bindView(R.id.password_chongzhi_back_iv);
        sureBtn.setOnClickListener(this);backIv.setOnClickListener(this);
        surePasswordEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only edits to the confirmation field rerun this check. It compares lengths, not
                // contents, so "abcd" and "wxyz" enable the button.
                if(passwordEt.getText().length()==0||surePasswordEt.getText().length()!=passwordEt.getText().length()){
                    // dengluhui_shape goes with the disabled state and denglured_shape with the
                    // enabled one.
                    sureBtn.setEnabled(false);
                    sureBtn.setBackgroundResource(R.drawable.dengluhui_shape);
                }else{
                    sureBtn.setEnabled(true);
                    sureBtn.setBackgroundResource(R.drawable.denglured_shape);
                }
            }
        });
    }

    @Override
    protected void initData() {
        db=x.getDb(DatabaseXUtils.getDaoconfig());
        Intent intent=getIntent();
        // These are sent back unchanged as the phone and sms_code parameters.
        code=intent.getStringExtra("code");phone=intent.getStringExtra("phone");
        type=intent.getIntExtra("type",0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.chongzhi_password_ok_btn:
                chongZhiPassword();
                break;
            case R.id.password_chongzhi_back_iv:
                finish();
                break;
        }
    }

    private void chongZhiPassword(){
        String urlChongZhi="http://www.app-server.example:90/api/me/reset_password";
        AsyncHttpClient client=new AsyncHttpClient();
        client.setTimeout(10000);
        client.addHeader("Accept","application/x.xianzhi.v1+json");
        RequestParams params=new RequestParams();
        // The phone and code go out as received, while both passwords are trimmed, so leading or
        // trailing spaces never reach the server.
        params.put("phone",phone);params.put("sms_code",code);
        params.put("new_password",passwordEt.getText().toString().trim());params.put("new_password_confirmation",surePasswordEt.getText().toString().trim());
        client.post(urlChongZhi, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.d("ZhuCeActivity",  "ee"+"statusCode:"+statusCode);
                Log.d("ZhuCeActivity",  "ee"+"requestParams:"+responseString);
                // no body when the request never reached the server
                if(responseString==null){
                    return;
                }
                // The error body's "message" is shown when present. A body that is not JSON, or
                // lacks the field, is only printed.
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(responseString);
                    String dataMessage=jsonObject.getString("message");
                    Toast.makeText(PasswordChongZhiActivity.this, dataMessage, Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.d("ZhuCeActivity",  "statusCode:"+statusCode);
                Log.d("ZhuCeActivity",  "requestParams:"+responseString);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(responseString);
                    // getString throws when "message" is missing. Everything below sits in the
                    // same try, so the delete and the navigation are then skipped too.
                    String dataMessage=jsonObject.getString("message");
                    Toast.makeText(PasswordChongZhiActivity.this, dataMessage, Toast.LENGTH_SHORT).show();
                    try {
                        // Deleting every stored UserInfo row drops the saved token, so the next
                        // screen starts with no user on record.
                        db.delete(UserInfo.class);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    Intent intent=new Intent(PasswordChongZhiActivity.this,DengLuActivity.class);
                    startActivity(intent);
                    // Finishing after startActivity keeps this screen out of the back stack behind
                    // the login screen.
                    finish();
                    // type 1 closes only the verification screen. Any other value also closes the
                    // password change, settings and main screens through their static instance
                    // fields, leaving only the login screen.
                    if(type==1){
                        PhoneYanzhengActivity.instance.finish();
                    }else{
                        PhoneYanzhengActivity.instance.finish();
                        XiuGaiPasswordActivity.instance.finish();
                        SetActivity.instance.finish();
                        MainActivity.instance.finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
