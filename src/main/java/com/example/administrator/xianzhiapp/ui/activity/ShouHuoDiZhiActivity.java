/*
 * Shows the signed-in user's delivery addresses in a list and hands the tapped one back to the
 * screen that opened it. initData reads the first UserInfo row from the local xUtils database.
 * onResume then calls loadAllAddress, which uses that user's token for an authenticated GET. On
 * success it parses the JSON with Gson into shouHuoAddressBean and installs a new adapter. A row
 * tap puts that element of the bean's data list into the launching Intent as "addressData" and
 * finishes with result code 10. The add button opens AddNewAddressActivity in add mode.
 */
package com.example.administrator.xianzhiapp.ui.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.administrator.xianzhiapp.R;
import com.example.administrator.xianzhiapp.base.BaseActivity;
import com.example.administrator.xianzhiapp.model.ShouHuoAddressBean;
import com.example.administrator.xianzhiapp.model.UserInfo;
import com.example.administrator.xianzhiapp.ui.adapter.ShouHuoAddressAdapter;
import com.example.administrator.xianzhiapp.util.AppUtils;
import com.example.administrator.xianzhiapp.util.DatabaseXUtils;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.ex.DbException;
import org.xutils.x;

public class ShouHuoDiZhiActivity extends BaseActivity implements View.OnClickListener {
    private ListView listView;
    private ImageView backIv;
    private ShouHuoAddressAdapter adapter;
    private TextView addNewAddressTv;
    /**
     * Last parsed response. The row click listener indexes its data list by list position, so it
     * must be the same bean the current adapter was built from.
     */
    private ShouHuoAddressBean shouHuoAddressBean;
    private UserInfo userInfo;

    @Override
    protected int getLayout() {
        return R.layout.activity_shouhuodizhi;
    }

    @Override
    protected void initView() {
        AppUtils.fullScreenColor(ShouHuoDiZhiActivity.this);
        listView = bindView(R.id.shouhuo_lv);
        backIv = bindView(R.id.shouhuo_back_iv);
        addNewAddressTv = bindView(R.id.add_address_tv);
        backIv.setOnClickListener(this);
        addNewAddressTv.setOnClickListener(this);
    }

    @Override
    protected void initData() {

        try {
            // findFirst returns the first stored UserInfo row. On DbException the field keeps its
            // previous value, and loadAllAddress needs it for the Authorization header.
            userInfo = x.getDb(DatabaseXUtils.getDaoconfig()).findFirst(UserInfo.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        // The launching intent is reused as the result intent, so any extras it arrived with are
        // returned to the caller together with the chosen address.
        final Intent intent =getIntent();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Depends on row positions matching indices of getData(). Both come from
                // shouHuoAddressBean, which onSuccess replaces together with the adapter.
                intent.putExtra("addressData",shouHuoAddressBean.getData().get(position));
                setResult(10,intent);
                finish();
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in initData repeats the request each time the screen comes to
        // the foreground, so addresses added in AddNewAddressActivity appear after returning.
        loadAllAddress();
    }

    private void loadAllAddress() {
        String url = "http://www.api-host.example:90/api/me/shopping_addresses";
        AsyncHttpClient client = new AsyncHttpClient();
        // Timeout is 10000 ms. A timed-out request reaches onFailure with a null body, which the
        // early return below handles.
        client.setTimeout(10000);
        client.addHeader("Accept", "application/x.xianzhi.v1+json");
        // The header value is the token type, one space, then the access token, e.g. type "Bearer"
        // and token "abc" give "Bearer abc".
        client.addHeader("Authorization",userInfo.getToken_type() + " " + userInfo.getAccess_token());
        RequestParams params = new RequestParams();
        // Sent as the query parameter result_type=all on the GET.
        params.put("result_type","all");
        client.get(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.d("ShouHuoDiZhiActivity","eestatusCode:"+statusCode);
                Log.d("ShouHuoDiZhiActivity","eerequestParams:"+responseString);
                // no body when the request timed out
                if (responseString == null) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    // getString throws JSONException when the body has no "message" key, so in
                    // that case nothing is shown and the trace is only printed.
                    String message = jsonObject.getString("message");
                    Toast.makeText(ShouHuoDiZhiActivity.this, message, Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.d("ShouHuoDiZhiActivity","statusCode:"+statusCode);
                Log.d("ShouHuoDiZhiActivity","requestParams:"+responseString);
                Gson gson = new Gson();
                shouHuoAddressBean = gson.fromJson(responseString, ShouHuoAddressBean.class);
                // Each successful load builds a fresh adapter and replaces the old one rather than
                // updating it.
                adapter = new ShouHuoAddressAdapter(ShouHuoDiZhiActivity.this);
                adapter.setShouHuoAddressBean(shouHuoAddressBean);
                listView.setAdapter(adapter);

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.shouhuo_back_iv:
                finish();
                break;
            case R.id.add_address_tv:
                Intent intent = new Intent(ShouHuoDiZhiActivity.this, AddNewAddressActivity.class);
                intent.putExtra("type",0);//添加
                startActivity(intent);
                break;
        }
    }
}
