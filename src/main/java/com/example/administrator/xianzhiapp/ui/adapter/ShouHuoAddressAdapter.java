/*
 * Lists the user's shipping addresses from a ShouHuoAddressBean and lets each row be made the
 * default, edited or deleted. The constructor loads the stored UserInfo from the xUtils database.
 * Its token is sent as the Authorization header both on the PUT that sets a default and on the
 * DELETE that removes an address. The network callbacks change the shared bean in place, by
 * clearing and setting is_default flags or by removing the entry, and then call
 * notifyDataSetChanged so the list redraws from it. Editing hands the address to
 * AddNewAddressActivity instead of sending a request.
 */
package com.example.administrator.xianzhiapp.ui.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.administrator.xianzhiapp.R;
import com.example.administrator.xianzhiapp.model.ShouHuoAddressBean;
import com.example.administrator.xianzhiapp.model.UserInfo;
import com.example.administrator.xianzhiapp.ui.activity.AddNewAddressActivity;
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

public class ShouHuoAddressAdapter extends BaseAdapter {

    private ShouHuoAddressBean shouHuoAddressBean;
    private Context context;
    /**
     * Holds the first UserInfo row in the database. It stays null if the query throws DbException,
     * and both requests read it without a check, so a stored user is needed before a row is
     * tapped.
     */
    private UserInfo userInfo;

    public ShouHuoAddressAdapter(Context context) {
        this.context = context;
        try {
            userInfo = x.getDb(DatabaseXUtils.getDaoconfig()).findFirst(UserInfo.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void setShouHuoAddressBean(ShouHuoAddressBean shouHuoAddressBean) {
        this.shouHuoAddressBean = shouHuoAddressBean;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null bean gives an empty list, so getView is not asked for rows before
        // setShouHuoAddressBean runs.
        return shouHuoAddressBean == null ? 0 : shouHuoAddressBean.getData().size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_shouhuodizhi, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The check-mark image reflects the local is_default flag, which refreshDefaultAddress
        // updates only after the server accepts the change.
        if (shouHuoAddressBean.getData().get(position).isIs_default() == true) {
            viewHolder.selectIv.setImageResource(R.mipmap.tongyi_ok);
        } else {
            viewHolder.selectIv.setImageResource(R.mipmap.tongyi);
        }

        viewHolder.nameTv.setText(shouHuoAddressBean.getData().get(position).getName());
        viewHolder.phoneTv.setText(shouHuoAddressBean.getData().get(position).getPhone());
        // The full location and the street are joined with no separator between them.
        viewHolder.addressTv.setText(shouHuoAddressBean.getData().get(position).getFull_location() + shouHuoAddressBean.getData().get(position).getStreet());
        viewHolder.homeTv.setText(shouHuoAddressBean.getData().get(position).getExtra_address());

        //刷新默认地址
        viewHolder.morenLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Listeners are set again on every getView, so a recycled row acts on its current
                // position rather than the position it was first bound to.
                refreshDefaultAddress(position);
            }
        });

        //编辑地址
        viewHolder.bianjiLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AddNewAddressActivity.class);
                // Type 1, with the address under "content", opens AddNewAddressActivity on an
                // existing address. The item goes in as an extra, so its class must be
                // Serializable or Parcelable for this putExtra call to compile.
                intent.putExtra("type", 1);
                intent.putExtra("content", shouHuoAddressBean.getData().get(position));
                context.startActivity(intent);
            }
        });

        //删除地址
        viewHolder.delLinear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Nothing is sent until the positive button is pressed; that button closes the
                // dialog and then calls delAddress, while the negative button only closes the
                // dialog.
                new BaseDialog(context).builder()
                        .setTitle("提示")
                        .setMessage("确认删除此收货地址吗?")
                        .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                delAddress(position);
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
            }
        });


        return convertView;
    }


    /**
     * 刷新默认地址
     *
     * @param pos
     */
    private void refreshDefaultAddress(final int pos) {
        //修改地址的接口
        String url = String.format("http://www.shop-api.example:90/api/me/shopping_addresses/%s", shouHuoAddressBean.getData().get(pos).getId());

        // Each call builds a new client with a 10000 ms (10 second) timeout, the vendor Accept
        // type and an Authorization value made of the token type, a space and the access token.
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.setTimeout(10000);
        asyncHttpClient.addHeader("Accept", "application/x.xianzhi.v1+json");
        asyncHttpClient.addHeader("Authorization", userInfo.getToken_type() + " " + userInfo.getAccess_token());

        RequestParams requestParams = new RequestParams();
        // The body carries only is_default=1; the address id in the URL selects which address
        // changes.
        requestParams.put("is_default", 1);

        asyncHttpClient.put(url, requestParams, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.d("ShouHuoAddressAdapter", "statusCode:" + statusCode);
                Log.d("ShouHuoAddressAdapter", "eerequestParams:" + responseString);
                // A null body is treated as a timeout and shown as a fixed message. Any other body
                // is parsed as JSON.
                if (responseString == null) {
                    Toast.makeText(context, "网络请求超时", Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    int status_code = jsonObject.getInt("status_code");
                    Log.d("DengLuActivity", "statusCode:" + statusCode);
                    // For status_code 422 each entry of errors is shown with its messages field,
                    // so three errors give three toasts. Other codes show the single message
                    // field. Malformed JSON is only printed.
                    if (status_code == 422) {
                        //错误
                        JSONArray jsonArray = jsonObject.getJSONArray("errors");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = (JSONObject) jsonArray.get(i);
                            String messages = jsonObject1.getString("messages");
                            Toast.makeText(context, messages, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        String message = jsonObject.getString("message");
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.d("ShouHuoAddressAdapter", "statusCode:" + statusCode);
                Log.d("ShouHuoAddressAdapter", responseString);
                //遍历取消相同的默认地址
                for (int i = 0; i < shouHuoAddressBean.getData().size(); i++) {
                    if (shouHuoAddressBean.getData().get(i).isIs_default() == true) {
                        shouHuoAddressBean.getData().get(i).setIs_default(false);
                    }
                }
                //选中默认地址
                shouHuoAddressBean.getData().get(pos).setIs_default(true);
                notifyDataSetChanged();
            }
        });
    }


    /**
     * 删除收货地址
     *
     * @param pos
     */
    private void delAddress(final int pos) {
        //删除地址的接口
        String url = String.format("http://www.shop-api.example:90/api/me/shopping_addresses/%s", shouHuoAddressBean.getData().get(pos).getId());

        // The client is set up the same way as in refreshDefaultAddress; the DELETE sends no body.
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
                    Toast.makeText(context, "网络请求超时", Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    // On failure only the server's message is shown, and the list is left
                    // unchanged.
                    JSONObject jsonObject = new JSONObject(responseString);
                    String message = jsonObject.getString("message");
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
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
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The entry is removed after the try block, so it leaves the list even when the
                // reply has no parsable message. pos is the index captured when the row was bound.
                shouHuoAddressBean.getData().remove(pos);
                notifyDataSetChanged();
            }
        });

    }


    /**
     * Holds the three action areas, the four text fields and the default-marker image of
     * item_shouhuodizhi, so getView can fill and wire them without searching the layout again.
     */
    class ViewHolder {
        private LinearLayout delLinear;
        private LinearLayout bianjiLinear;
        private LinearLayout morenLinear;
        private TextView nameTv;
        private TextView phoneTv;
        private TextView addressTv;
        private TextView homeTv;
        private ImageView selectIv;

        public ViewHolder(View view) {
            delLinear = (LinearLayout) view.findViewById(R.id.del_linear);
            bianjiLinear = (LinearLayout) view.findViewById(R.id.bianji_linear);
            morenLinear = (LinearLayout) view.findViewById(R.id.moren_linear);
            nameTv = (TextView) view.findViewById(R.id.name_tv);
            phoneTv = (TextView) view.findViewById(R.id.phone_number_tv);
            addressTv = (TextView) view.findViewById(R.id.adress_tv);
            homeTv = (TextView) view.findViewById(R.id.home_number_tv);
            selectIv = (ImageView) view.findViewById(R.id.moren_address_iv);
        }
    }

}
