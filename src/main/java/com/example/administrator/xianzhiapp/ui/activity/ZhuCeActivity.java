/*
 * Runs a phone-number sign-up screen: the user requests an SMS code, ticks the agreement, and
 * submits phone, password, confirmation and code to a register endpoint. The type extra read in
 * initData decides whether submission is a plain registration or one that also carries
 * social-login values passed in by the caller. onClick dispatches every tap. Each network call
 * builds its own AsyncHttpClient with a 10-second timeout and a versioned Accept header, and
 * reports results through toasts. A successful registration closes the screen.
 */
package com.example.administrator.xianzhiapp.ui.activity;

import android.content.Intent;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.administrator.xianzhiapp.R;
import com.example.administrator.xianzhiapp.base.BaseActivity;
import com.example.administrator.xianzhiapp.util.AppUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZhuCeActivity extends BaseActivity implements View.OnClickListener{
    private Button yanzhengBtn;
    private EditText zhanghaoEt;
    private EditText yanzhengEt;
    private EditText passwordEt;
    private EditText surePasswordEt;
    private TextView xieyiTv;
    private CountDownTimer timer;
    /**
     * Agreement checkbox state. It starts unticked, is flipped only by taps on tongyiLinear, and
     * decides whether zhuceBtn may be enabled.
     */
    private boolean isTongYi = false;
    private LinearLayout tongyiLinear;
    private Button zhuceBtn;
    private ImageView back;
    private ImageView tongyiIv;
    /**
     * 1 means plain registration and 2 means registration linked to a social account. It is set in
     * initData and defaults to 1 when the extra is absent; any other value makes the register
     * button do nothing.
     */
    private int type;
    /**
     * These three social values stay empty strings unless type is 2, in which case they take the
     * caller's extras.
     */
    private String platformName="";
    private String open_id="";
    private String access_token="";

    @Override
    protected int getLayout() {
        return R.layout.activity_zhuce;
    }

    @Override
    protected void initView() {
        AppUtils.fullScreenColor(this);
        yanzhengBtn = bindView(R.id.yanzheng_btn);
        zhuceBtn = bindView(R.id.zhuce_btn);
        zhanghaoEt = bindView(R.id.zhuce_zhanghao_et);
        yanzhengEt = bindView(R.id.zhuce_yanzhengma_et);
        passwordEt = bindView(R.id.zhuce_password_et);
        surePasswordEt = bindView(R.id.zhuce_surepassword_et);
        xieyiTv = bindView(R.id.zhuce_xieyi_tv);
        tongyiLinear = bindView(R.id.tongyi_linear);
        back = bindView(R.id.zhuce_back_iv);
        tongyiIv = bindView(R.id.tongyi_iv);
        // Only these five views get this listener, and onClick tells them apart by their ids.
        yanzhengBtn.setOnClickListener(this);
        zhuceBtn.setOnClickListener(this);
        xieyiTv.setOnClickListener(this);
        tongyiLinear.setOnClickListener(this);
        back.setOnClickListener(this);

    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // A missing "type" extra yields 1, so a plain launch without extras does a normal
        // registration.
        type = intent.getIntExtra("type", 1);
        if(type==2){
            platformName = intent.getStringExtra("platformName");
            open_id = intent.getStringExtra("open_id");
            access_token = intent.getStringExtra("access_token");
        }
        Log.d("ZhuCeActivity","platformName:"+platformName);
        Log.d("ZhuCeActivity","open_id:"+open_id);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.zhuce_back_iv:
                finish();
                break;
            case R.id.yanzheng_btn:
                // Only the text length is checked, and it must be exactly 11 characters; with any
                // other length no request is sent and no countdown starts.
                if(zhanghaoEt.getText().length()!=11){
                    Toast.makeText(this,"请输入手机号",Toast.LENGTH_SHORT).show();
                }else{
                    // The request is fired first and the button is disabled at once, so repeated
                    // taps cannot start a second countdown while one is running.
                    sendYanZhengMa();
                    yanzhengBtn.setEnabled(false);
                    // Counts down 60 seconds in 1-second ticks. The label shows whole seconds left
                    // by integer division, so 45300 ms left shows 45秒. onFinish sets a resend
                    // label and re-enables the button.
                    timer = new CountDownTimer(60000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {  //更新倒计时
                            yanzhengBtn.setText(millisUntilFinished / 1000 + "秒");
                            yanzhengBtn.setBackgroundResource(R.drawable.denglured_shape);
                        }

                        @Override
                        public void onFinish() {  //结束后显示的内容
                            yanzhengBtn.setText("重发");
                            yanzhengBtn.setEnabled(true);
                        }
                    }.start();
                }
                break;
            case R.id.tongyi_linear:
                // Unticking always greys out and disables the register button, whatever the fields
                // contain.
                if (isTongYi) {
                    tongyiIv.setImageResource(R.mipmap.tongyi);
                    isTongYi = false;
                    zhuceBtn.setBackgroundResource(R.drawable.dengluhui_shape);
                    zhuceBtn.setEnabled(false);
                }else{
                    tongyiIv.setImageResource(R.mipmap.tongyi_ok);
                    isTongYi = true;
                    // On ticking, the button is enabled only if phone, code and password are
                    // non-empty and the confirmation has the same length as the password;
                    // otherwise the button keeps its current state.
                    if(!(zhanghaoEt.getText().length()>0&&yanzhengEt.getText().length()>0&&passwordEt.getText().length()>0&&surePasswordEt.getText().length()==passwordEt.getText().length())){

                    }else{
                        zhuceBtn.setBackgroundResource(R.drawable.denglured_shape);
                        zhuceBtn.setEnabled(true);
                    }
                }
                break;
            case R.id.zhuce_xieyi_tv:
                Intent intent = new Intent(this,XianZhiXieYiActivity.class);
                startActivity(intent);
                break;
            case R.id.zhuce_btn:
                // Submission branches on the type read in initData; both branches post to the same
                // register endpoint.
                if(type==1){
                    registerUser();
                }else if(type==2){
                    sanFangRegisterUser();
                }


                break;
        }
    }

    /**
     * Requests an SMS code for the phone in zhanghaoEt. Its callbacks only show toasts and never
     * touch the countdown started by the caller.
     */
    private void sendYanZhengMa() {
        String url = "http://api.shop.example:90/api/sms_codes/send";
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        // The timeout is in milliseconds: 10 * 1000 gives 10 seconds.
        asyncHttpClient.setTimeout(10*1000);
        asyncHttpClient.addHeader("Accept", "application/x.xianzhi.v1+json");
        RequestParams requestParams = new RequestParams();
        // The "usage" field tells the server the code is meant for registration; the phone is sent
        // trimmed.
        requestParams.put("usage", "register");
        requestParams.put("phone", zhanghaoEt.getText().toString().trim());

        asyncHttpClient.post(url, requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.d("ZhuCeActivity","eestatusCode:"+statusCode);
                Log.d("ZhuCeActivity","eerequestParams:"+responseString);
                // A null body means no server response arrived, so it is reported as a timeout and
                // no parsing is attempted.
                if (responseString == null) {
                    Toast.makeText(ZhuCeActivity.this, "网络请求超时", Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    JSONObject obj = new JSONObject(responseString);
                    // getString throws JSONException when "message" is absent, which skips the
                    // error toast. When errors are present, only the first entry's "messages" is
                    // shown.
                    String message = obj.getString("message");
                    JSONArray jsonArray = obj.getJSONArray("errors");
                    if(jsonArray.length()>0){
                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                        Toast.makeText(ZhuCeActivity.this,jsonObject.getString("messages"),Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.d("ZhuCeActivity","statusCode:"+statusCode);
                Log.d("ZhuCeActivity","requestParams:"+responseString);
                try {
                    JSONObject obj = new JSONObject(responseString);
                    String message = obj.getString("message");
                    // Shows the server's own message on success, for example a confirmation that
                    // the code was sent.
                    Toast.makeText(ZhuCeActivity.this,message,Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Registers with phone, password, confirmation and SMS code, and closes the screen on success.
     */
    private void registerUser() {
        String url = "http://api.shop.example:90/api/register";
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.setTimeout(10 * 1000);
        asyncHttpClient.addHeader("Accept", "application/x.xianzhi.v1+json");
        RequestParams params = new RequestParams();
        // All four inputs are trimmed before sending, so leading or trailing spaces in a password
        // are dropped.
        params.put("phone", zhanghaoEt.getText().toString().trim());
        params.put("password", passwordEt.getText().toString().trim());
        params.put("password_confirmation", surePasswordEt.getText().toString().trim());
        params.put("sms_code", yanzhengEt.getText().toString().trim());
        asyncHttpClient.post(url, params, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.d("MainActivity", "failure" + responseString);
                if (responseString == null) {
                    Toast.makeText(ZhuCeActivity.this, "网络请求超时", Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    // A 422 status lists validation errors, and each one raises its own toast, so
                    // two errors queue two toasts. Any other status shows the top-level "message".
                    if (jsonObject.getInt("status_code") == 422) {
                        JSONArray jsonArray = jsonObject.getJSONArray("errors");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = (JSONObject) jsonArray.get(i);
                            String messages = object.getString("messages");
                            Toast.makeText(ZhuCeActivity.this, messages, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        String message = jsonObject.getString("message");
                        Toast.makeText(ZhuCeActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.d("MainActivity", "success" + responseString);
                try {
                    // finish() is reached only if the body parses and contains "message";
                    // otherwise the exception is printed and the screen stays open.
                    JSONObject object = new JSONObject(responseString);
                    String msg = object.getString("message");
                    Log.d("MainActivity", msg);
                    Toast.makeText(ZhuCeActivity.this, "注册成功,请用现有的账号登录吧!", Toast.LENGTH_SHORT).show();
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * Sends the same four fields as registerUser plus the social values captured in initData, to
     * the same endpoint.
     */
    private void sanFangRegisterUser() {
        String url = "http://api.shop.example:90/api/register";
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.setTimeout(10 * 1000);
        asyncHttpClient.addHeader("Accept", "application/x.xianzhi.v1+json");
        RequestParams params = new RequestParams();
        params.put("phone", zhanghaoEt.getText().toString().trim());
        params.put("password", passwordEt.getText().toString().trim());
        params.put("password_confirmation", surePasswordEt.getText().toString().trim());
        params.put("sms_code", yanzhengEt.getText().toString().trim());
        // Driver, access token and open id come from the launching intent; they are empty strings
        // if not supplied.
        params.put("social_driver", platformName);
        params.put("social_access_token", access_token);
        params.put("social_open_id", open_id);
        // social_type is added only when the platform name equals "qq"; other platforms send no
        // social_type.
        if(platformName.equals("qq")){
            params.put("social_type", "qq_android");
        }
        asyncHttpClient.post(url, params, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.d("MainActivity", "failure" + responseString);
                if (responseString == null) {
                    Toast.makeText(ZhuCeActivity.this, "网络请求超时", Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    // Error handling matches registerUser: one toast per validation error on 422,
                    // otherwise the top-level message.
                    if (jsonObject.getInt("status_code") == 422) {
                        JSONArray jsonArray = jsonObject.getJSONArray("errors");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = (JSONObject) jsonArray.get(i);
                            String messages = object.getString("messages");
                            Toast.makeText(ZhuCeActivity.this, messages, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        String message = jsonObject.getString("message");
                        Toast.makeText(ZhuCeActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.d("MainActivity", "success" + responseString);
                // Unlike registerUser, this path does not parse the body, so the screen closes on
                // every success callback.
                Toast.makeText(ZhuCeActivity.this, "注册成功,请用现有的账号或绑定三方账号登录吧!", Toast.LENGTH_SHORT).show();
                finish();

            }

        });
    }
}
