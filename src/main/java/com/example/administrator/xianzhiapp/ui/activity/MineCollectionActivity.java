/*
 * Shows the signed-in user's favorited ads and lets them open an ad or delete several favorites at
 * once. initData loads the stored UserInfo, whose token both requests put in their headers, and
 * then calls loadCollectionData. That call parses the response into collectionAdsBean and binds a
 * new CollectionAdapter. The edit label switches the adapter into a checkable mode and shows the
 * operation bar. Select-all and delete both work on the check flags stored in the beans. A
 * successful delete calls loadCollectionData again, so the list is rebuilt from the server.
 */
package com.example.administrator.xianzhiapp.ui.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.administrator.xianzhiapp.R;
import com.example.administrator.xianzhiapp.base.BaseActivity;
import com.example.administrator.xianzhiapp.model.CollectionAdsBean;
import com.example.administrator.xianzhiapp.model.UserInfo;
import com.example.administrator.xianzhiapp.ui.adapter.CollectionAdapter;
import com.example.administrator.xianzhiapp.util.AppUtils;
import com.example.administrator.xianzhiapp.util.DatabaseXUtils;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.ex.DbException;
import org.xutils.x;

public class MineCollectionActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backIv;
    private TextView bianjiTv;
    private ListView listView;
    /**
     * Latest parsed favorites response, replaced on each successful load. Item clicks, select-all
     * and delete all read it, so they rely on a load having completed.
     */
    private CollectionAdsBean collectionAdsBean;
    private CollectionAdapter adapter;
    private UserInfo userInfo;
    private CheckBox selectAllCb;
    private TextView delAllCollectionTv;
    private LinearLayout caozuoLinear;
    /**
     * Flipped on every tap of the select-all box, separately from the box's own checked state, and
     * not reset when the list reloads.
     */
    private boolean isselectAll = false;
    /**
     * Pivot ids of the checked items, collected in onClick and copied into ids, which
     * delAllColection reads when it builds its request.
     */
    private List<Integer> integers;
    private int[] ids;

    @Override
    protected int getLayout() {
        return R.layout.minecollection_activity;
    }

    @Override
    protected void initView() {
        AppUtils.fullScreenColor(this);
        backIv = bindView(R.id.minecollection_back_iv);
        bianjiTv = bindView(R.id.collection_bianji_tv);
        listView = bindView(R.id.collection_lv);
        caozuoLinear = bindView(R.id.caozuo_linear);
        selectAllCb = bindView(R.id.select_all_collection_cb);
        delAllCollectionTv = bindView(R.id.del_allcollection_tv);
        backIv.setOnClickListener(this);
        bianjiTv.setOnClickListener(this);
        selectAllCb.setOnClickListener(this);
        delAllCollectionTv.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        try {
            // Takes the first stored UserInfo row. Both requests read its token, so this must run
            // before loadCollectionData.
            userInfo = x.getDb(DatabaseXUtils.getDaoconfig()).findFirst(UserInfo.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        loadCollectionData();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MineCollectionActivity.this, GuanggaoDetailActivity.class);
                // Position indexes straight into the response data list, which holds because no
                // header views are added. The item's own id is sent as adsid, not its pivot id.
                intent.putExtra("adsid", collectionAdsBean.getData().get(position).getId());

                startActivity(intent);
            }
        });
    }

    private void loadCollectionData() {
        String url = "http://www.service.example:90/api/me/favorites/ads?include=cover";
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        // Timeout is 10000 ms. The Authorization value joins token type and access token with a
        // space; type Bearer and token abc give "Bearer abc".
        asyncHttpClient.setTimeout(10000);
        asyncHttpClient.addHeader("Accept", "application/x.xianzhi.v1+json");
        asyncHttpClient.addHeader("Authorization", userInfo.getToken_type() + " " + userInfo.getAccess_token());
        asyncHttpClient.get(url, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                Log.d("MineCollectionActivity", "estatusCode:" + statusCode);
                Log.d("MineCollectionActivity", "requestParams:" + responseString);
                // A null body means no server reply arrived, as on a timeout, so a fixed toast is
                // shown and parsing is skipped.
                if (responseString == null) {
                    Toast.makeText(MineCollectionActivity.this, "网络请求超时", Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    int status_code = jsonObject.getInt("status_code");
                    Log.d("MineCollectionActivity", "statusCode:" + statusCode);
                    // Status 422 carries an errors array, and each entry's messages string is
                    // shown as its own toast. Any other status shows the top-level message, and
                    // malformed JSON is only printed.
                    if (status_code == 422) {
                        JSONArray jsonArray = jsonObject.getJSONArray("errors");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = (JSONObject) jsonArray.get(i);
                            String messages = jsonObject1.getString("messages");
                            Toast.makeText(MineCollectionActivity.this, messages, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        String message = jsonObject.getString("message");
                        Toast.makeText(MineCollectionActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

                Log.d("MineCollectionActivity", "statusCode:" + statusCode);
                Log.d("MineCollectionActivity", responseString);
                Gson gson = new Gson();
                // A fresh adapter is built on every success, so a reload after a delete replaces
                // the whole list, check states included, with the server's copy.
                collectionAdsBean = gson.fromJson(responseString, CollectionAdsBean.class);
                adapter = new CollectionAdapter(MineCollectionActivity.this);
                adapter.setCollectionAdsBean(collectionAdsBean);
                listView.setAdapter(adapter);

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.minecollection_back_iv:
                finish();
                break;
            case R.id.collection_bianji_tv:
                // The label text holds the mode. 编辑 enters edit mode only once an adapter exists
                // and shows the operation bar; 完成 leaves it and hides the bar.
                if (adapter != null && bianjiTv.getText().equals("编辑")) {
                    adapter.setBianji(true);
                    caozuoLinear.setVisibility(View.VISIBLE);
                    bianjiTv.setText("完成");
                } else if (bianjiTv.getText().equals("完成")) {
                    bianjiTv.setText("编辑");
                    adapter.setBianji(false);
                    caozuoLinear.setVisibility(View.GONE);
                }
                break;
            case R.id.select_all_collection_cb:
                if (isselectAll) {
                    isselectAll = false;
                    // Sets every item's check to the new flag value and hands the same bean back
                    // to the adapter so the rows redraw.
                    for (CollectionAdsBean.DataBean dataBean : collectionAdsBean.getData()) {
                        dataBean.setCheck(false);
                    }
                    adapter.setCollectionAdsBean(collectionAdsBean);

                } else {
                    isselectAll = true;
                    for (CollectionAdsBean.DataBean dataBean : collectionAdsBean.getData()) {
                        dataBean.setCheck(true);
                    }
                    adapter.setCollectionAdsBean(collectionAdsBean);
                }

                break;
            case R.id.del_allcollection_tv:
                integers = new ArrayList<>();
                // Check states live on the adapter's bean, so it is read back before collecting.
                // Checked rows add their pivot id; checking rows with pivot ids 7 and 12 gives ids
                // {7, 12}.
                collectionAdsBean = adapter.getCollectionAdsBean();
                for (CollectionAdsBean.DataBean dataBean : collectionAdsBean.getData()) {
                    if (dataBean.isCheck()) {
                        integers.add(dataBean.getPivot().getId());
                    }
                }
                // With nothing checked, ids is left untouched and no request is sent.
                if (integers.size() != 0) {
                    ids = new int[integers.size()];
                    for (int i = 0; i < ids.length; i++) {
                        ids[i] = integers.get(i);
                    }
                    delAllColection();
                }
                break;
        }
    }

    private void delAllColection() {
        String url = "http://www.service.example:90/api/ads/favorites";
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.setTimeout(10000);
        asyncHttpClient.addHeader("Accept", "application/x.xianzhi.v1+json");
        asyncHttpClient.addHeader("Authorization", userInfo.getToken_type() + " " + userInfo.getAccess_token());
        Log.d("MineCollectionActivity", "ids:" + ids);
        RequestParams requestParams = new RequestParams();
        // Ids are sent as indexed form fields, so {7, 12} becomes favorite_ids[0]=7 and
        // favorite_ids[1]=12.
        for (int i = 0; i < ids.length; i++) {
            requestParams.put("favorite_ids[" + i + "]", ids[i]);
        }
        Log.d("MineCollectionActivity", "requestParams:" + requestParams);
        asyncHttpClient.delete(url, requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                // Failure handling mirrors loadCollectionData: a null body gives the timeout
                // toast, 422 toasts each error's messages, and anything else toasts message.
                Log.d("MineCollectionActivity", "estatusCode:" + statusCode);
                Log.d("MineCollectionActivity", "requestParams:" + responseString);
                Log.d("MineCollectionActivity", "throwable:" + throwable);
                if (responseString == null) {
                    Toast.makeText(MineCollectionActivity.this, "网络请求超时", Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    int status_code = jsonObject.getInt("status_code");
                    Log.d("MineCollectionActivity", "statusCode:" + statusCode);
                    if (status_code == 422) {
                        JSONArray jsonArray = jsonObject.getJSONArray("errors");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = (JSONObject) jsonArray.get(i);
                            String messages = jsonObject1.getString("messages");
                            Toast.makeText(MineCollectionActivity.this, messages, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        String message = jsonObject.getString("message");
                        Toast.makeText(MineCollectionActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

                Log.d("MineCollectionActivity", "statusCode:" + statusCode);
                Log.d("MineCollectionActivity", responseString);

                JSONObject object = null;
                try {
                    object = new JSONObject(responseString);
                    // The server's message is toasted and the list is fetched again, so deleted
                    // rows disappear only when that reload returns.
                    Toast.makeText(MineCollectionActivity.this, object.getString("message"), Toast.LENGTH_SHORT).show();
                    loadCollectionData();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }
}
