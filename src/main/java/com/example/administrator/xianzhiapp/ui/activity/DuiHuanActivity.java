/*
 * Lets the user submit an amount for the logged-in account. onClick checks that the text field is
 * not empty, opens a progress dialog and calls commit, which POSTs the user id and the trimmed
 * amount as URL query parameters. The user id and token come from the first UserInfo row that
 * initData reads from the local xUtils database, so userInfo must be filled before submit is
 * pressed. Both response callbacks dismiss the dialog and toast the server's "message" field, but
 * only the success path closes the screen.
 */
package com.example.administrator.xianzhiapp.ui.activity;

import android.app.ProgressDialog;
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
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.ex.DbException;
import org.xutils.x;

public class DuiHuanActivity extends BaseActivity implements View.OnClickListener{
    ImageView imageView;
    Button button;
    EditText editText;
    private UserInfo userInfo;
    /**
     * Created in onClick just before commit and dismissed in whichever response callback runs, so
     * the dialog stays up for the whole request.
     */
    ProgressDialog progressDialog;
    @Override
    protected int getLayout() {
        return R.layout.activity_duihuan;

    }

    @Override
    protected void initView() {
        AppUtils.fullScreenColor(this);
        button = bindView(R.id.duihuan_tijiao_btn);
        editText = bindView(R.id.duihuan_jine_et);
        imageView = bindView(R.id.tixian_back_iv);
        imageView.setOnClickListener(this);
        button.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        try {
            // Takes the first stored row; on DbException only the stack trace is printed and
            // userInfo keeps its previous value, which is null on a fresh activity.
            userInfo = x.getDb(DatabaseXUtils.getDaoconfig()).findFirst(UserInfo.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tixian_back_iv:
                finish();
                break;
            case R.id.duihuan_tijiao_btn:
                // An empty field shows a short toast and sends no request.
                if(editText.getText().length()==0){
                    Toast.makeText(DuiHuanActivity.this,"请输入兑换金额",Toast.LENGTH_SHORT).show();
                }else {
                    // The last argument makes the dialog indeterminate, a spinner with no progress
                    // value.
                    progressDialog = ProgressDialog.show(this, "", "信息提交中,请稍后", true);
                    commit();
                }
                break;
        }
    }

    private void commit() {
        // The amount is inserted into the query as typed after trimming; for example, userId 7 and
        // input " 50 " give userId=7&money=50.
        String url = String.format("http://www.shop.example:90/api/money/exchange?userId=%s&money=%s",
                userInfo.getUserId(),
                editText.getText().toString().trim());
        Log.d("DuiHuanActivity",url);
        AsyncHttpClient client = new AsyncHttpClient();
        // Timeout in milliseconds, so ten seconds.
        client.setTimeout(10*1000);
        client.addHeader("Accept","application/x.xianzhi.v1+json");
        // The header value is the token type, one space, then the access token.
        client.addHeader("Authorization",
                userInfo.getToken_type() + " " + userInfo.getAccess_token());

        // The POST carries no body; both parameters travel in the URL.
        client.post(url, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.d("AllDingDanFragment","eestatusCode:"+statusCode);
                Log.d("AllDingDanFragment","eerequestParams:"+responseString);
                // Dismissing before any parsing closes the dialog even when the body is missing or
                // is not JSON.
                progressDialog.dismiss();
                // no body when the request itself failed (e.g. timeout)
                if (responseString == null) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    String s = jsonObject.getString("message");
                    Toast.makeText(DuiHuanActivity.this,s,Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.d("AllDingDanFragment","statusCode:"+statusCode);
                Log.d("AllDingDanFragment","requestParams:"+responseString);
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    String s = jsonObject.getString("message");
                    Toast.makeText(DuiHuanActivity.this,s,Toast.LENGTH_SHORT).show();
                    // finish comes after the parse inside the try, so a body without a readable
                    // "message" leaves the screen open.
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }




}
