/*
 * Collects and posts a withdrawal request made of an amount, an account, an SMS verification code
 * and a payout method. The submit button is enabled only while all three text fields are
 * non-empty, and that check runs when the code field changes. The verify button requires an
 * 11-character account, calls sendYanZhengMa and locks itself behind a 60-second countdown. Submit
 * shows a progress dialog and calls commit, whose callbacks dismiss it. The method dialog's
 * checkboxes set wayType, which commit sends as "type". The token and userId come from the first
 * UserInfo row loaded in initData.
 */
package com.example.administrator.xianzhiapp.ui.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.administrator.xianzhiapp.R;
import com.example.administrator.xianzhiapp.base.BaseActivity;
import com.example.administrator.xianzhiapp.model.UserInfo;
import com.example.administrator.xianzhiapp.util.AppUtils;
import com.example.administrator.xianzhiapp.util.DatabaseXUtils;
import com.example.administrator.xianzhiapp.widget.BaseDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.ex.DbException;
import org.xutils.x;

public class TiXianActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backIv;//返回
    private Button tijiaoBtn, yanZhengBtn;//提交、验证
    private EditText jinEEt, zhangHuEt, yanZhengEt;//金额、账户、验证码
    private TextView tixianTv,tixianWayTv;
    /**
     * Payout-method dialog. showTiXianWayDialog creates it on first use and reuses it afterwards,
     * and dismiss closes it.
     */
    private Dialog dialog;
    private CheckBox zhifubaoCb, weixinCb;
    private LinearLayout tixianWayLinear;
    /**
     * Countdown for the verify button. Each successful tap starts a new timer and stores it here.
     */
    private CountDownTimer timer;
    private int wayType = 0;//提现方式,0代表支付宝，1代表微信
    private UserInfo userInfo;
    /**
     * Shown when submit is tapped and dismissed at the start of both commit callbacks.
     */
    ProgressDialog progressDialog;

    @Override
    protected int getLayout() {
        return R.layout.activity_tixian;
    }

    @Override
    protected void initView() {
        AppUtils.fullScreenColor(this);

        backIv = bindView(R.id.tixian_back_iv);
        tijiaoBtn = bindView(R.id.tixian_tijiao_btn);
        yanZhengBtn = bindView(R.id.tixian_yanzheng_btn);
        jinEEt = bindView(R.id.tixian_jine_et);
        zhangHuEt = bindView(R.id.tixian_zhanghu_et);
        yanZhengEt = bindView(R.id.tixian_yanzhengma_et);
        tixianTv = bindView(R.id.tixian_shuoming_tv);
        tixianWayLinear = bindView(R.id.tixian_way_linear);
        tixianWayTv = bindView(R.id.tixian_way_tv);
        backIv.setOnClickListener(this);
        tijiaoBtn.setOnClickListener(this);
        yanZhengBtn.setOnClickListener(this);
        tixianTv.setOnClickListener(this);
        tixianWayLinear.setOnClickListener(this);

        // Only the code field is watched, so editing the amount or account alone leaves the button
        // state as it was until the code text changes again.
        yanZhengEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // All three trimmed fields must be non-empty. For example, amount "10", an account
                // and code "  " keep the button disabled with the grey shape, because the code
                // trims to length 0.
                if (jinEEt.getText().toString().trim().length() > 0 && zhangHuEt.getText().toString().trim().length() > 0 && yanZhengEt.getText().toString().trim().length() > 0) {
                    tijiaoBtn.setEnabled(true);
                    tijiaoBtn.setBackgroundResource(R.drawable.denglured_shape);
                } else {
                    tijiaoBtn.setEnabled(false);
                    tijiaoBtn.setBackgroundResource(R.drawable.dengluhui_shape);
                }
            }
        });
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tixian_back_iv:
                finish();
                break;
            case R.id.tixian_yanzheng_btn:
                // Only the untrimmed length is checked: any 11 characters pass, whether digits or
                // not.
                if (zhangHuEt.getText().length() != 11) {
                    Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
                } else {
                    sendYanZhengMa();
                    // Disabled before the timer starts so the code cannot be requested again until
                    // onFinish re-enables the button.
                    yanZhengBtn.setEnabled(false);
                    // Runs for 60000 ms with 1000 ms ticks. Integer division shows whole seconds
                    // left, e.g. 59500 ms remaining displays "59秒".
                    timer = new CountDownTimer(60000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            yanZhengBtn.setText(millisUntilFinished / 1000 + "秒");
                            yanZhengBtn.setBackgroundResource(R.drawable.denglured_shape);
                        }

                        @Override
                        public void onFinish() {
                            yanZhengBtn.setText("重发");
                            yanZhengBtn.setEnabled(true);
                        }
                    }.start();
                }
                break;

            case R.id.tixian_tijiao_btn:
                // The final false makes the dialog non-cancelable, so it stays until a commit
                // callback dismisses it.
                progressDialog = ProgressDialog.show(TiXianActivity.this,"","正在提交申请请稍后...",false);
                commit();
                break;
            case R.id.tixian_way_linear:
                showTiXianWayDialog();
                break;
            // This id belongs to the dialog's outer layout, whose listener is this activity, so
            // tapping it arrives here and closes the dialog.
            case R.id.tixian_way_all_layout:
                dismiss();
                break;
        }
    }

    private void commit() {
        String url = "http://www.api-host.example:90/api/money";
        Log.d("TiXianActivity", url );
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(10000);
        client.addHeader("Accept", "application/x.xianzhi.v1+json");
        client.addHeader("Authorization", userInfo.getToken_type() + " " + userInfo.getAccess_token());
        RequestParams params = new RequestParams();
        // All fields are sent as form parameters. type carries wayType, 0 or 1, and the three text
        // values are trimmed.
        params.put("userId", userInfo.getUserId());
        params.put("type", wayType);
        params.put("account", zhangHuEt.getText().toString().trim());
        params.put("code", yanZhengEt.getText().toString().trim());
        params.put("money", jinEEt.getText().toString().trim());

        client.post(url, params, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Dismissed before parsing, so the progress dialog closes even when the error body
                // is null or not valid JSON.
                progressDialog.dismiss();
                // A null body is shown as a request timeout. Otherwise the server's "message"
                // field is shown if present.
                if (responseString == null) {
                    Toast.makeText(TiXianActivity.this, "网络请求超时", Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(responseString);
                        String message = jsonObject.getString("message");
                        Toast.makeText(TiXianActivity.this, message, Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

                Log.d("TiXianActivity", "statusCode:" + statusCode);
                Log.d("TiXianActivity", "requestParams:" + responseString);
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    // This is the status_code field inside the JSON body, not the HTTP status.
                    // Only 200 shows the confirmation dialog; any other value closes the progress
                    // dialog and shows nothing.
                    int status_code = jsonObject.getInt("status_code");
                    if (status_code == 200) {
                        // Both buttons close the dialog and finish the screen, so the result is
                        // the same whichever one is pressed.
                        new BaseDialog(TiXianActivity.this)
                                .builder()
                                .setMessage("提现申请提交成功")
                                .setTitle("提示")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        finish();
                                    }
                                })
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        finish();
                                    }
                                }).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 发送短信验证码
     */
    private void sendYanZhengMa() {
        String url = "http://www.api-host.example:90/api/sms_codes/send";
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(10000);
        client.addHeader("Accept", "application/x.xianzhi.v1+json");
        // Unlike commit, this request sends no Authorization header, only the Accept header.
        RequestParams params = new RequestParams();
        // The usage value is sent as given, with the trimmed account field as the phone number.
        params.put("usage", "bind_social");
        params.put("phone", zhangHuEt.getText().toString().trim());

        client.post(url, params, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (responseString == null) {
                    Toast.makeText(TiXianActivity.this, "网络请求超时", Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(responseString);
                        String message = jsonObject.getString("message");
                        Toast.makeText(TiXianActivity.this, message, Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

                Log.d("ZhuCeActivity", "statusCode:" + statusCode);
                Log.d("ZhuCeActivity", "requestParams:" + responseString);
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    // The server's "message" is shown on success as well; a body without it only
                    // prints the exception.
                    String message = jsonObject.getString("message");
                    Toast.makeText(TiXianActivity.this, message, Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //提现方式布局
    private void showTiXianWayDialog() {
        // The view lookups and listeners run only on first creation. Later calls just show the
        // same dialog, so checkbox state carries over between openings.
        if (dialog == null) {
            dialog = new Dialog(this);
            dialog.setContentView(R.layout.dialog_way_layout);
            RelativeLayout allLayout = (RelativeLayout) dialog.findViewById(R.id.tixian_way_all_layout);
            zhifubaoCb = (CheckBox) dialog.findViewById(R.id.zhifubao_cb);
            weixinCb = (CheckBox) dialog.findViewById(R.id.weixin_cb);

            zhifubaoCb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only a check changes state. Unchecking the box leaves the other box, the
                    // label and wayType unchanged, so wayType keeps its last value.
                    if(zhifubaoCb.isChecked()){
                        weixinCb.setChecked(false);
                        tixianWayTv.setText("支付宝提现");
                        // Setting 0 here and 1 in the other box keeps wayType matching the ticked
                        // box, the value commit sends as "type".
                        wayType=0;
                    }
                }
            });

            weixinCb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(weixinCb.isChecked()){
                        zhifubaoCb.setChecked(false);
                        tixianWayTv.setText("微信提现");
                        wayType=1;
                    }
                }
            });
            // Passes this activity as the listener, so taps on the outer layout go to onClick's
            // tixian_way_all_layout case.
            allLayout.setOnClickListener(this);
        }
        dialog.show();
    }

    /**
     * Does nothing if the dialog was never created or is not currently showing.
     */
    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();

        }
    }
}
