/*
 * Order confirmation screen: it shows the product handed over in the launching Intent, settles on
 * a delivery address, and posts the order. initData reads the product extras and displays the unit
 * price and the total, which is price × count. onResume fetches the server's default address
 * unless the user has already picked one through ShouHuoDiZhiActivity. The fetch and the picker
 * result both fill the same address views and set addressId. loadOrder sends addressId, good_id,
 * count and typeId with the stored token. On success it opens DingDanActivity and closes this
 * screen.
 */
package com.example.administrator.xianzhiapp.ui.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.example.administrator.xianzhiapp.R;
import com.example.administrator.xianzhiapp.base.BaseActivity;
import com.example.administrator.xianzhiapp.model.DefalutAddressBean;
import com.example.administrator.xianzhiapp.model.ShouHuoAddressBean;
import com.example.administrator.xianzhiapp.model.UserInfo;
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

public class QueRenDingDanActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backIv;
    private ImageView storeIv;
    private TextView peopleNameTv, phoneTv, addressTv, homeNumTv,storeNameTv,numColorTv,storeJiFenTv,jineJiFenTv;
    private Button xiadanBtn;
    private RelativeLayout querenRl,addAddressRl;
    private DefalutAddressBean defalutAddressBean;
    private UserInfo userInfo;
    /**
     * Stays -1 until the default-address call or the picker result assigns a real id. loadOrder
     * sends whatever value it holds at that moment.
     */
    private int addressId = -1;
    /**
     * 0 means no address was chosen by hand. onActivityResult sets it to 1 so that later onResume
     * calls do not overwrite the picked address with the default one.
     */
    private int isSelectAddress = 0;
    private String name = "";
    private String imageUrl = "";
    private int count = 0;
    /**
     * Unit price in points, read from the "price" extra; the displayed total is this times count.
     */
    private int price = 0;
    private String typeName = "";
    /**
     * Sent to the server as sku_value_id. The "typeid" extra fills it, and it defaults to 0 when
     * that extra is missing.
     */
    private int typeId = 0;
    private String type = "";
    private int good_id = 0;

    @Override
    protected int getLayout() {
        return R.layout.activity_querendingdan;
    }

    @Override
    protected void initView() {
        AppUtils.fullScreenColor(this);

        querenRl = bindView(R.id.select_adress_rl);
        addAddressRl = bindView(R.id.add_adress_rl);
        xiadanBtn = bindView(R.id.xiadan_btn);
        backIv = bindView(R.id.querendingdan_back_iv);
        storeIv = bindView(R.id.queren_store_iv);
        peopleNameTv = bindView(R.id.querendingdan_name_tv);
        phoneTv = bindView(R.id.querendingdan_phone_tv);
        addressTv = bindView(R.id.querendingdan_address_tv);
        homeNumTv = bindView(R.id.queren_home_number_tv);
        storeNameTv = bindView(R.id.store_name_tv);
        numColorTv = bindView(R.id.color_num_tv);
        storeJiFenTv = bindView(R.id.store_jine_tv);
        jineJiFenTv = bindView(R.id.jifen_jine_tv);

        querenRl.setOnClickListener(this);
        addAddressRl.setOnClickListener(this);
        xiadanBtn.setOnClickListener(this);
        backIv.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        try {
            userInfo = x.getDb(DatabaseXUtils.getDaoconfig()).findFirst(UserInfo.class);
        } catch (DbException e) {
            e.printStackTrace();
        }

        Intent intent = getIntent();
        // String extras replace the "" defaults and become null when the launching Intent lacks
        // them. The int extras below fall back to 0.
        name = intent.getStringExtra("name");
        imageUrl = intent.getStringExtra("imageurl");
        count = intent.getIntExtra("num", 0);
        price = intent.getIntExtra("price", 0);
        good_id = intent.getIntExtra("good_id",0);
        typeId = intent.getIntExtra("typeid",0);
        typeName = intent.getStringExtra("typename");
        type = intent.getStringExtra("type");
        Log.d("QueRenDingDanActivity",name);
        Log.d("QueRenDingDanActivity",imageUrl);
        Log.d("QueRenDingDanActivity","count:"+count);
        Log.d("QueRenDingDanActivity","price:"+price);
        Log.d("QueRenDingDanActivity","typeId:"+typeId);
        Log.d("QueRenDingDanActivity",typeName);
        // Glide shows the placeholder icon until imageUrl loads.
        Glide.with(this).load(imageUrl).placeholder(R.mipmap.icon).into(storeIv);
        storeNameTv.setText(name);
        // Builds a label such as "数量：2 size：L" from count, the type label and the chosen type
        // name.
        numColorTv.setText("数量："+count+" "+type+"："+ typeName);
        storeJiFenTv.setText("积分：" + price);
        // Plain int multiplication, e.g. price 50 and count 3 show "积分：150".
        jineJiFenTv.setText("积分：" + price * count);
    }

    /**
     * Android delivers onActivityResult before onResume on return. So after a pick,
     * isSelectAddress is already 1 here and the default lookup is skipped. Returning from
     * AddNewAddressActivity still refreshes the default.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (isSelectAddress == 0) {
            loadDefalutAddress();
        }
    }

    //请查询默认收货地址
    private void loadDefalutAddress() {
        // GET request for the user's default shopping address, with fill=1 as a query parameter.
        String url = "http://www.backend.example:90/api/me/shopping_addresses/default";
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(10000);
        client.addHeader("Accept", "application/x.xianzhi.v1+json");
        client.addHeader("Authorization", userInfo.getToken_type() + " " + userInfo.getAccess_token());

        RequestParams params = new RequestParams();
        params.put("fill", 1);
        client.get(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.d("QueRenDingDanActivity", "eestatusCode:" + statusCode);
                Log.d("QueRenDingDanActivity", "eerequestParams:" + responseString);
                // No body means a timeout or connection failure; the address views keep whatever
                // they showed before.
                if (responseString == null) {
                    Toast.makeText(QueRenDingDanActivity.this, "网络请求超时", Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    JSONObject object = new JSONObject(responseString);
                    String message = object.getString("message");
                    Toast.makeText(QueRenDingDanActivity.this, message, Toast.LENGTH_SHORT).show();
                    // A failure that carries a message swaps in the add-address row, so the user
                    // can create an address from here.
                    addAddressRl.setVisibility(View.VISIBLE);
                    querenRl.setVisibility(View.GONE);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.d("QueRenDingDanActivity", "statusCode:" + statusCode);
                Log.d("QueRenDingDanActivity", "requestParams:" + responseString);
                // Gson maps the whole response onto DefalutAddressBean; every value used below
                // comes from its data object.
                Gson gson = new Gson();
                defalutAddressBean = gson.fromJson(responseString, DefalutAddressBean.class);

                addressId = defalutAddressBean.getData().getId();

                addAddressRl.setVisibility(View.GONE);
                querenRl.setVisibility(View.VISIBLE);
                peopleNameTv.setText(defalutAddressBean.getData().getName());
                phoneTv.setText(defalutAddressBean.getData().getPhone());
                // Full location and street are joined with no separator.
                addressTv.setText(defalutAddressBean.getData().getFull_location() + defalutAddressBean.getData().getStreet());
                homeNumTv.setText(defalutAddressBean.getData().getExtra_address());

            }
        });


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.querendingdan_back_iv:
                finish();
                break;
            case R.id.add_adress_rl:
                Intent intent2 = new Intent(this, AddNewAddressActivity.class);
                // Passes type 0 and requests no result. A newly added address reaches this screen
                // only through the default lookup in onResume.
                intent2.putExtra("type", 0);
                startActivity(intent2);
                break;
            case R.id.select_adress_rl:
                Intent intent = new Intent(this, ShouHuoDiZhiActivity.class);
                // Request code 1 is the one onActivityResult checks for.
                startActivityForResult(intent, 1);
                break;
            case R.id.xiadan_btn:
                loadOrder();
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("QueRenDingDanActivity","requestCode:"+requestCode);
        Log.d("QueRenDingDanActivity","resultCode:"+resultCode);
        // Only request 1 answered with result code 10 counts as a selection. Any other result,
        // such as backing out of the picker, leaves the current address in place.
        if (requestCode == 1&&resultCode == 10) {
            isSelectAddress = 1;
            // The picker returns the chosen address as a Serializable extra under "addressData".
            ShouHuoAddressBean.DataBean addressData = (ShouHuoAddressBean.DataBean) data.getSerializableExtra("addressData");
            addressId = addressData.getId();

            addAddressRl.setVisibility(View.GONE);
            querenRl.setVisibility(View.VISIBLE);
            peopleNameTv.setText(addressData.getName());
            phoneTv.setText(addressData.getPhone());
            addressTv.setText(addressData.getFull_location() + addressData.getStreet());
            homeNumTv.setText(addressData.getExtra_address());
        }
    }

    /**
     * Places the order. There is no local check of addressId or count, so the server's reply
     * decides, and its message is shown either way.
     */
    private void loadOrder() {
        String url = "http://www.backend.example:90/api/orders";
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(10000);
        client.addHeader("Accept", "application/x.xianzhi.v1+json");
        client.addHeader("Authorization", userInfo.getToken_type() + " " + userInfo.getAccess_token());

        RequestParams params = new RequestParams();
        params.put("address_id", addressId);
        params.put("good_id", good_id);
        params.put("goods_count", count);
        params.put("sku_value_id", typeId);
        Log.d("QueRenDingDanActivity", "requestParams:" + params);
        client.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.d("QueRenDingDanActivity", "eestatusCode:" + statusCode);
                Log.d("QueRenDingDanActivity", "eerequestParams:" + responseString);
                // Same handling as in loadDefalutAddress: no body shows the timeout notice and
                // nothing else changes.
                if (responseString == null) {
                    Toast.makeText(QueRenDingDanActivity.this, "网络请求超时", Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    JSONObject object = new JSONObject(responseString);
                    String message = object.getString("message");

                    Toast.makeText(QueRenDingDanActivity.this, message, Toast.LENGTH_SHORT).show();

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.d("QueRenDingDanActivity", "statusCode:" + statusCode);
                Log.d("QueRenDingDanActivity", "requestParams:" + responseString);
                try {
                    JSONObject object = new JSONObject(responseString);
                    String message = object.getString("message");

                    Toast.makeText(QueRenDingDanActivity.this, message, Toast.LENGTH_SHORT).show();
                    // Success moves to DingDanActivity and finishes this screen, so pressing back
                    // there does not return to the confirmation.
                    Intent intent = new Intent(QueRenDingDanActivity.this, DingDanActivity.class);
                    startActivity(intent);
                    finish();

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

    }
}
