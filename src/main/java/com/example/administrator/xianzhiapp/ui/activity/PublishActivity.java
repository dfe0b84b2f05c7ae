/*
 * Collects a company name, contact name and contact phone, and posts them to the backend's
 * companies endpoint using the stored login token. initView wires the back and submit clicks. It
 * also attaches one TextWatcher to all three fields, which keeps the submit button enabled only
 * while every field has text. initData loads the first UserInfo row from the xUtils database, and
 * publish builds its Authorization header from that row. On success the server's message is shown
 * and the screen closes; on failure the message, or a timeout notice, is shown and the screen
 * stays open.
 */
package com.example.administrator.xianzhiapp.ui.activity;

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
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * 发布
 */

public class PublishActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backIv;
    /**
     * The three inputs whose trimmed text becomes the name, contact_name and contact_number
     * request parameters.
     */
    private EditText companyEt,peopleNameEt,peoplePhoneEt;
    private Button commitBtn;
    /**
     * Filled by initData; publish reads its token type and access token for every request.
     */
    private UserInfo userInfo;

    @Override
    protected int getLayout() {
        return R.layout.activity_publish;
    }

    @Override
    protected void initView() {
        AppUtils.fullScreenColor(this);
        backIv = bindView(R.id.fabu_back_iv);
        companyEt = bindView(R.id.company_name_et);
        peopleNameEt = bindView(R.id.person_name_et);
        peoplePhoneEt = bindView(R.id.person_phone_et);
        commitBtn = bindView(R.id.fabu_tijiao_btn);

        backIv.setOnClickListener(this);
        commitBtn.setOnClickListener(this);

        // One watcher instance is shared by all three fields, so an edit in any field re-checks
        // all of them. For example, with company "A", name "B" and an empty phone, the button is
        // disabled.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (companyEt.getText().length()>0&&peopleNameEt.getText().length()>0&&peoplePhoneEt.getText().length()>0){
                    commitBtn.setEnabled(true);
                    commitBtn.setBackgroundResource(R.drawable.denglured_shape);
                }else if (companyEt.getText().length()==0||peopleNameEt.getText().length()==0||peoplePhoneEt.getText().length()==0) {
                    commitBtn.setEnabled(false);
                    commitBtn.setBackgroundResource(R.drawable.denglured_shape);
                }
            }
        };
        companyEt.addTextChangedListener(textWatcher);
        peopleNameEt.addTextChangedListener(textWatcher);
        peoplePhoneEt.addTextChangedListener(textWatcher);
    }

    @Override
    protected void initData() {
        try {
            // findFirst takes the first stored user row. If it throws, the stack trace is printed
            // and userInfo keeps its previous value, which is null on a fresh screen.
            userInfo = x.getDb(DatabaseXUtils.getDaoconfig()).findFirst(UserInfo.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.fabu_back_iv:
                finish();
                break;
            case R.id.fabu_tijiao_btn:
                publish();
                break;
        }
    }

    private void publish(){
        String url = "http://www.backend.example:90/api/companies";
        AsyncHttpClient client = new AsyncHttpClient();
        // Connection and response timeout of 10000 ms, i.e. 10 seconds.
        client.setTimeout(10000);
        // Requests the backend's v1 vendor media type rather than plain JSON.
        client.addHeader("Accept","application/x.xianzhi.v1+json");
        // Sends the token type, a space, then the token, e.g. "Bearer abc123".
        client.addHeader("Authorization",userInfo.getToken_type()+" "+userInfo.getAccess_token());

        RequestParams params = new RequestParams();
        params.put("name",companyEt.getText().toString().trim());
        params.put("contact_name",peopleNameEt.getText().toString().trim());
        params.put("contact_number",peoplePhoneEt.getText().toString().trim());
        // The handler is created on the UI thread, so its callbacks can show Toasts and call
        // finish directly.
        client.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.d("AllDingDanFragment","eestatusCode:"+statusCode);
                Log.d("AllDingDanFragment","eerequestParams:"+responseString);
                // Without a response body there is no message to show, so the generic timeout
                // notice is used.
                if (responseString == null) {
                    Toast.makeText(PublishActivity.this, "网络请求超时", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The error body is expected to be a JSON object with a "message" key. If it is
                // not, the JSONException is only printed and the user sees nothing.
                try {
                    JSONObject object = new JSONObject(responseString);
                    String message = object.getString("message");
                    Toast.makeText(PublishActivity.this, message,Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.d("AllDingDanFragment","statusCode:"+statusCode);
                Log.d("AllDingDanFragment","requestParams:"+responseString);
                try {
                    JSONObject object = new JSONObject(responseString);
                    String message = object.getString("message");
                    Toast.makeText(PublishActivity.this, message,Toast.LENGTH_SHORT).show();
                    // The screen closes only after the message was read. A success body without
                    // "message" leaves the screen open.
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }
}
