/*
 * Adds, edits or deletes a shipping address through a REST API, picking the mode from the
 * launching intent's "type" extra. initData reads that extra, fills the form in edit mode, and
 * loads the first stored UserInfo row. Each request method builds an Authorization header from
 * that row. The save button sends a POST in add mode and a PUT in edit mode, and the delete link
 * sends a DELETE after the user confirms. Every request reads the form fields and the isMoRen
 * flag, toasts the server's message, and closes the screen on success.
 */
package com.example.administrator.xianzhiapp.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.administrator.xianzhiapp.R;
import com.example.administrator.xianzhiapp.base.BaseActivity;
import com.example.administrator.xianzhiapp.model.ShouHuoAddressBean;
import com.example.administrator.xianzhiapp.model.UserInfo;
import com.example.administrator.xianzhiapp.util.AppUtils;
import com.example.administrator.xianzhiapp.util.DatabaseXUtils;
import com.example.administrator.xianzhiapp.widget.BaseDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.ex.DbException;
import org.xutils.x;

public class AddNewAddressActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backIv;
    private ImageView selectIv;
    private EditText peopleEt;
    private EditText phoneEt;
    private EditText addressEt;
    private EditText jiedaoEt;
    private EditText xiangQingEt;
    private TextView baocunTv;
    /**
     * Default-address flag sent as is_default (1 or 0). In add mode only the select icon toggles
     * it. In edit mode it is copied from the loaded record, and the icon is hidden.
     */
    private boolean isMoRen = false;
    private TextView titleTv;
    /**
     * 0 means add and 1 means edit. With any other value the save button does nothing.
     */
    private int type;
    private TextView morenTv;
    private TextView delAddressTv;
    /**
     * Set only in edit mode. Its id forms the URL for both the PUT and the DELETE.
     */
    private ShouHuoAddressBean.DataBean dataBean;
    private String title = "";
    private UserInfo userInfo;
    /**
     * Written only by refreshAddressData, just before it is sent.
     */
    private int is_default;

    @Override
    protected int getLayout() {
        return R.layout.activity_addnewaddress;
    }

    @Override
    protected void initView() {
        AppUtils.fullScreenColor(this);
        backIv = bindView(R.id.add_address_back_iv);
        selectIv = bindView(R.id.moren_select_iv);
        peopleEt = bindView(R.id.add_people_name_et);
        phoneEt = bindView(R.id.add_phone_et);
        addressEt = bindView(R.id.add_address_et);
        jiedaoEt = bindView(R.id.add_jiedao_et);
        xiangQingEt = bindView(R.id.xiangxi_et);
        baocunTv = bindView(R.id.baocun_tv);
        titleTv = bindView(R.id.add_address_title_tv);
        morenTv = bindView(R.id.add_moren_tv);
        delAddressTv = bindView(R.id.add_del_address_tv);

        backIv.setOnClickListener(this);
        baocunTv.setOnClickListener(this);
        selectIv.setOnClickListener(this);
        delAddressTv.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // A missing extra yields 0, so the screen opens in add mode by default.
        type = intent.getIntExtra("type", 0);
        // Edit mode hides the default toggle, shows the delete link and fills the form from the
        // record. The caller must pass the record as the "content" extra, because the calls below
        // dereference dataBean.
        if (type == 1) {
            selectIv.setVisibility(View.GONE);
            morenTv.setVisibility(View.GONE);
            delAddressTv.setVisibility(View.VISIBLE);
            titleTv.setText("修改收货地址");
            dataBean = (ShouHuoAddressBean.DataBean) intent.getSerializableExtra("content");
            peopleEt.setText(dataBean.getName());
            phoneEt.setText(dataBean.getPhone());
            addressEt.setText(dataBean.getFull_location());
            jiedaoEt.setText(dataBean.getStreet());
            xiangQingEt.setText(dataBean.getExtra_address());
            // Carries the record's current default state, so the PUT resends it unchanged.
            isMoRen = dataBean.isIs_default();
        }else {
            titleTv.setText("添加收货地址");
        }

        // All three request methods read the token from this row. If the lookup throws, the
        // exception is only printed and userInfo stays null.
        try {
            userInfo = x.getDb(DatabaseXUtils.getDaoconfig()).findFirst(UserInfo.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_address_back_iv:
                finish();
                break;
            case R.id.baocun_tv:
                // Only add mode validates the form. The non-short-circuit | evaluates all five
                // lengths, and any empty field opens the prompt instead of posting. Lengths are
                // checked before trimming, so a field holding only spaces passes and is then sent
                // as an empty string.
                if (type == 0) {
                    if (peopleEt.getText().length() == 0 | phoneEt.getText().length() == 0 | addressEt.getText().length() == 0 | jiedaoEt.getText().length() == 0 | xiangQingEt.getText().length() == 0) {
                        // Both buttons only dismiss the prompt, and nothing is sent.
                        new BaseDialog(this).builder().setTitle("提示").setMessage("请完善信息").setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
                    } else {
                        addAddressData();
                    }
                } else if (type == 1) {
                    refreshAddressData();
                }
                break;
            case R.id.add_del_address_tv:
                // The DELETE is sent only from the confirm button, after the dialog closes.
                new BaseDialog(this).builder().setTitle("提示").setMessage("确定删除当前收货地址").setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        delAddress();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
                break;
            case R.id.moren_select_iv:
                // Flips the flag and swaps the icon image so the two stay in step.
                if (isMoRen) {
                    selectIv.setImageResource(R.mipmap.tongyi);
                    isMoRen = false;
                } else {
                    selectIv.setImageResource(R.mipmap.tongyi_ok);
                    isMoRen = true;
                }
                break;
        }
    }

    /**
     * PUT /me/shopping_addresses/{address_id}
     */
    private void refreshAddressData() {
        // The record id is substituted into the path with %s, so an id of 12 gives
        // ".../shopping_addresses/12".
        String url = String.format("http://api.example:90/api/me/shopping_addresses/%s", dataBean.getId());
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        // The timeout is 10000 milliseconds.
        asyncHttpClient.setTimeout(10000);
        asyncHttpClient.addHeader("Accept", "application/x.xianzhi.v1+json");
        // The header is the token type, a space and the access token. For example, type "T" and
        // token "K" give "T K".
        asyncHttpClient.addHeader("Authorization", userInfo.getToken_type() + " " + userInfo.getAccess_token());
        RequestParams requestParams = new RequestParams();
        // Maps the boolean to the integer the API expects: true becomes 1 and false becomes 0.
        if (isMoRen) {
            is_default = 1;
        } else {
            is_default = 0;
        }
        requestParams.put("is_default", is_default);
        // Every text field is trimmed before it is sent as a form parameter.
        requestParams.put("name", peopleEt.getText().toString().trim());
        requestParams.put("phone", phoneEt.getText().toString().trim());
        requestParams.put("full_location", addressEt.getText().toString().trim());
        requestParams.put("street", jiedaoEt.getText().toString().trim());
        requestParams.put("extra_address", xiangQingEt.getText().toString().trim());
        asyncHttpClient.put(url, requestParams, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.d("ShouHuoAddressAdapter", "statusCode:" + statusCode);
                Log.d("ShouHuoAddressAdapter", "eerequestParams:" + responseString);
                // A null body means no response arrived, so it is reported as a network timeout
                // rather than parsed.
                if (responseString == null) {
                    Toast.makeText(AddNewAddressActivity.this, "网络请求超时", Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    JSONObject jsonObject1 = new JSONObject(responseString);
                    // The body's own status_code decides the branch, not the HTTP statusCode. With
                    // 422, each entry of "errors" has its "messages" string toasted in turn. Any
                    // other code toasts the top-level "message". If a key is missing, a
                    // JSONException is printed and no toast appears.
                    int status_code = jsonObject1.getInt("status_code");
                    Log.d("DengLuActivity", "statusCode:" + statusCode);
                    if (status_code == 422) {
                        JSONArray errors = jsonObject1.getJSONArray("errors");
                        for (int i = 0; i < errors.length(); i++) {
                            JSONObject jsonField = (JSONObject) errors.get(i);
                            String field = jsonField.getString("messages");
                            Toast.makeText(AddNewAddressActivity.this, field, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        String message = jsonObject1.getString("message");
                        Toast.makeText(AddNewAddressActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.d("ShouHuoAddressAdapter", "statusCode:" + statusCode);
                Log.d("ShouHuoAddressAdapter", responseString);
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    String message = jsonObject.getString("message");
                    Toast.makeText(AddNewAddressActivity.this, message, Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Placed after the catch, so the screen closes on success even if the body has no
                // "message".
                finish();
            }
        });
    }

    /**
     * POST /me/shopping_addresses
     */
    private void addAddressData() {
        // Creating an address posts to the collection path, which has no id.
        String url = "http://api.example:90/api/me/shopping_addresses";
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.setTimeout(10000);
        asyncHttpClient.addHeader("Accept", "application/x.xianzhi.v1+json");
        asyncHttpClient.addHeader("Authorization", userInfo.getToken_type() + " " + userInfo.getAccess_token());
        RequestParams requestParams = new RequestParams();
        requestParams.put("name", peopleEt.getText().toString().trim());
        requestParams.put("phone", phoneEt.getText().toString().trim());
        requestParams.put("full_location", addressEt.getText().toString().trim());
        requestParams.put("street", jiedaoEt.getText().toString().trim());
        requestParams.put("extra_address", xiangQingEt.getText().toString().trim());
        // This uses the same 1/0 mapping as the PUT, written inline.
        requestParams.put("is_default", isMoRen ? 1 : 0);
        asyncHttpClient.post(url, requestParams, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.d("AddNewAddressActivity", "eestatusCode:" + statusCode);
                Log.d("AddNewAddressActivity", "eerequestParams:" + responseString);
                if (responseString == null) {
                    Toast.makeText(AddNewAddressActivity.this, "网络请求超时", Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    JSONObject jsonObject1 = new JSONObject(responseString);
                    int status_code = jsonObject1.getInt("status_code");
                    Log.d("DengLuActivity", "statusCode:" + statusCode);
                    if (status_code == 422) {
                        JSONArray errors = jsonObject1.getJSONArray("errors");
                        for (int i = 0; i < errors.length(); i++) {
                            JSONObject jsonField = (JSONObject) errors.get(i);
                            String field = jsonField.getString("messages");
                            Toast.makeText(AddNewAddressActivity.this, field, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        String message = jsonObject1.getString("message");
                        Toast.makeText(AddNewAddressActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.d("AddNewAddressActivity", "statusCode:" + statusCode);
                Log.d("AddNewAddressActivity", "requestParams:" + responseString);
                Toast.makeText(AddNewAddressActivity.this, "收货地址添加成功", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }


    /**
     * DELETE /me/shopping_addresses/{address_id}
     */
    private void delAddress() {
        // DELETE carries no form parameters. The address is identified only by the id in the path.
        String url = String.format("http://api.example:90/api/me/shopping_addresses/%s", dataBean.getId());
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.setTimeout(10000);
        asyncHttpClient.addHeader("Accept", "application/x.xianzhi.v1+json");
        asyncHttpClient.addHeader("Authorization", userInfo.getToken_type() + " " + userInfo.getAccess_token());
        asyncHttpClient.delete(url, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.d("ShouHuoAddressAdapter", "statusCode:" + statusCode);
                Log.d("ShouHuoAddressAdapter", "eerequestParams:" + responseString);
                if (responseString == null) {
                    Toast.makeText(AddNewAddressActivity.this, "网络请求超时", Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    // Unlike the PUT and POST handlers, a failed delete has no 422 branch. It
                    // toasts only the body's "message".
                    JSONObject jsonObject = new JSONObject(responseString);
                    String message = jsonObject.getString("message");
                    Toast.makeText(AddNewAddressActivity.this, message, Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.d("ShouHuoAddressAdapter", "statusCode:" + statusCode);
                Log.d("ShouHuoAddressAdapter", responseString);
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    String message = jsonObject.getString("message");
                    Toast.makeText(AddNewAddressActivity.this, message, Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The screen closes on success whether or not the message could be parsed.
                finish();
            }
        });
    }
}
