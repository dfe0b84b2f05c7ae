/*
 * First step of a password reset: the user enters a phone number, asks for an SMS code, then types
 * that code in. The code button checks the number's length, posts a send request with usage
 * "reset_password", and runs a 60-second countdown that keeps it disabled. The next button turns
 * on once the code has more than three characters; it then passes code, phone and type to
 * PasswordChongZhiActivity. The static instance field lets that screen finish this one after a
 * successful reset. Server messages from the send request appear as toasts.
 */
package com.example.administrator.xianzhiapp.ui.activity;

import android.content.Intent;
import android.os.CountDownTimer;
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
import com.example.administrator.xianzhiapp.util.AppUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneYanzhengActivity extends BaseActivity implements View.OnClickListener {
    private EditText zhanghaoEt, yanzhengEt;
    private Button yanzhengBtn, nextBtn;
    /**
     * Replaced on each accepted tap of the code button; nothing cancels it.
     */
    private CountDownTimer timer;
    /**
     * Set to the current activity in initView and read by PasswordChongZhiActivity to close this
     * screen.
     */
    public static PhoneYanzhengActivity instance;
    /**
     * Defaults to 2 when the Intent has no "type" extra, and is forwarded unchanged to the next
     * screen.
     */
    private int type;
    private ImageView backIv;

    @Override
    protected int getLayout() {
        return R.layout.activity_yanzheng;
    }

    @Override
    protected void initView() {
        AppUtils.fullScreenColor(this);
        instance = this;
        yanzhengBtn = bindView(R.id.phone_yanzheng_btn);
        nextBtn = bindView(R.id.next_btn);
        zhanghaoEt = bindView(R.id.phone_yanzheng_zhanghao_et);
        yanzhengEt = bindView(R.id.phone_yanzheng_yanzhengma_et);
        backIv = bindView(R.id.phone_yanzheng_back_iv);
        yanzhengBtn.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
        backIv.setOnClickListener(this);
        yanzhengEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // More than three characters are needed, so a four-character code is the first to
                // enable next; deleting back to three disables it again.
                if (yanzhengEt.getText().length() > 3) {
                    nextBtn.setBackgroundResource(R.drawable.denglured_shape);
                    nextBtn.setEnabled(true);
                } else {
                    nextBtn.setBackgroundResource(R.drawable.dengluhui_shape);
                    nextBtn.setEnabled(false);
                }
            }
        });
    }

    @Override
    protected void initData() {
        type = getIntent().getIntExtra("type", 2);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.phone_yanzheng_btn:
                // Only the length is checked: exactly 11 characters, with no check on what they
                // are.
                if (zhanghaoEt.getText().length() != 11) {
                    Toast.makeText(PhoneYanzhengActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
                    return;
                }
                sendYanZhengMa();
                // Disabled right after the request starts and re-enabled only by onFinish, so at
                // most one send is possible per minute.
                yanzhengBtn.setEnabled(false);
                // 60000 ms in total, with a tick every 1000 ms. Each tick shows whole seconds
                // left, e.g. 45500 / 1000 = 45.
                timer = new CountDownTimer(60000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        yanzhengBtn.setText(millisUntilFinished / 1000 + "秒");
                        yanzhengBtn.setBackgroundResource(R.drawable.denglured_shape);
                    }

                    @Override
                    public void onFinish() {
                        // After the minute, the button shows the resend text and accepts taps
                        // again; its background stays as onTick last set it.
                        yanzhengBtn.setText("重发");
                        yanzhengBtn.setEnabled(true);
                    }
                }.start();
                break;
            case R.id.next_btn:
                // The code is not checked here. It travels as an extra along with the trimmed
                // phone and the type.
                Intent intent = new Intent(PhoneYanzhengActivity.this, PasswordChongZhiActivity.class);
                intent.putExtra("code", yanzhengEt.getText().toString().trim());
                intent.putExtra("phone", zhanghaoEt.getText().toString().trim());
                intent.putExtra("type", type);
                startActivity(intent);
                // This activity stays open underneath, so PasswordChongZhiActivity can finish it
                // later.
                break;
            case R.id.phone_yanzheng_back_iv:
                finish();
                break;
        }
    }

    private void sendYanZhengMa() {
        String urlYanzheng = "http://www.app-server.example:90/api/sms_codes/send";
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(10000);
        client.addHeader("Accept", "application/x.xianzhi.v1+json");
        RequestParams params = new RequestParams();
        params.put("usage", "reset_password");
        // Trimmed the same way as the phone that next_btn passes on, so both requests use the same
        // number.
        params.put("phone", zhanghaoEt.getText().toString().trim());
        client.post(urlYanzheng, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.d("ZhuCeActivity", "ee" + "statusCode:" + statusCode);
                Log.d("ZhuCeActivity", "ee" + "requestParams:" + responseString);
                // no body when the request never reached the server
                if (responseString == null) {
                    return;
                }
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(responseString);
                    String dataMessage = jsonObject.getString("message");
                    // Only a JSON body with a "message" field produces a toast; anything else is
                    // printed.
                    Toast.makeText(PhoneYanzhengActivity.this, dataMessage, Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.d("ZhuCeActivity", "statusCode:" + statusCode);
                Log.d("ZhuCeActivity", "requestParams:" + responseString);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(responseString);
                    // Success only shows the server's message; the countdown has already started,
                    // whatever the outcome.
                    String dataMessage = jsonObject.getString("message");
                    Toast.makeText(PhoneYanzhengActivity.this, dataMessage, Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }
}
