/*
 * Lists orders from a DingDanBean and lets the user pay for them or cancel them. The constructor
 * loads the first stored UserInfo through xUtils, and its token fields form the Authorization
 * header of every request. getView picks the buttons from each order's status string, and setData
 * fills the shared fields from the order's first item. The click handlers call payOrder or
 * cancelOrder, which POST to the order's endpoint and toast the server's message. After success
 * both send a refresh broadcast so the owner of the list can reload it, and payment also
 * broadcasts an action for updating the user.
 */
package com.example.administrator.xianzhiapp.ui.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.example.administrator.xianzhiapp.R;
import com.example.administrator.xianzhiapp.model.DingDanBean;
import com.example.administrator.xianzhiapp.model.UserInfo;
import com.example.administrator.xianzhiapp.util.DatabaseXUtils;
import com.example.administrator.xianzhiapp.widget.BaseDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.ex.DbException;
import org.xutils.x;

public class DaiChuLiAdapter extends BaseAdapter {


    private Context context;
    private DingDanBean dingDanBean;
    private EditText passwordEt;
    private Dialog dialog;
    /**
     * Read once in the constructor; payOrder and cancelOrder build their Authorization header from
     * it.
     */
    private UserInfo userInfo;

    public DaiChuLiAdapter(Context context) {
        this.context = context;
        try {
            // A DbException is only printed, which leaves userInfo null for the requests that
            // follow.
            userInfo = x.getDb(DatabaseXUtils.getDaoconfig()).findFirst(UserInfo.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void setDingDanBean(DingDanBean dingDanBean) {
        this.dingDanBean = dingDanBean;
        // Rebinds the visible rows; getCount returns zero until a bean has been set.
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return dingDanBean == null ? 0 : dingDanBean.getData().size();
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
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_daichuli, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Only the two status strings below bind the row; any other status returns the view
        // unbound, so a recycled view keeps what the previous row put there.
        switch (dingDanBean.getData().get(position).getStatus()) {
            case "wait_for_payment":
                setData(viewHolder, position);
                viewHolder.nowZhufuTv.setText("立即支付");
                viewHolder.cancelTv.setVisibility(View.VISIBLE);
                // Listeners are reattached on every bind because a recycled view would otherwise
                // keep the handler built for an earlier position; payment is posted directly on
                // click, with no confirmation step.
                viewHolder.nowZhufuTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        payOrder(position);
                    }
                });
                viewHolder.cancelTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancelling needs the dialog's positive button, which dismisses the
                        // dialog first and then calls cancelOrder, so the dialog closes before the
                        // request starts.
                        new BaseDialog(context).builder()
                                .setTitle("提示")
                                .setMessage("确认取消此订单吗?")
                                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        cancelOrder(position);
                                    }
                                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
                    }
                });
                break;
            case "apply_for_return":
                setData(viewHolder, position);
                // Orders awaiting return show a label in the pay button's place and hide the
                // cancel button. They get an empty listener, which replaces any pay handler left
                // on a recycled view.
                viewHolder.nowZhufuTv.setText("处理中");
                viewHolder.cancelTv.setVisibility(View.GONE);
                viewHolder.nowZhufuTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });

                break;
        }
        return convertView;

    }

    private void showPayDialog(final int pos){
        if (dialog == null) {
            dialog = new Dialog(context);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContentView(R.layout.dialog_pay);

            TextView cancelTv = (TextView) dialog.findViewById(R.id.pay_cancel_tv);
            TextView sureTv = (TextView) dialog.findViewById(R.id.pay_sure_tv);
            passwordEt=(EditText)dialog.findViewById(R.id.pay_password_et);
            sureTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (passwordEt.getText().length()>0){
                        payOrder(pos);
                        dialog.dismiss();
                    }else {
                        Toast.makeText(context,"请输入支付密码",Toast.LENGTH_SHORT).show();
                    }
                }
            });
            cancelTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

        }
        dialog.show();
    }

    private void payOrder(int pos) {
        // The order's id fills the %s, so id 42 yields a path ending in /api/orders/42/payment.
        String url = String.format("http://www.api.example:90/api/orders/%s/payment",
                dingDanBean.getData().get(pos).getId());
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        // Timeout of 10000 ms, that is 10 seconds.
        asyncHttpClient.setTimeout(10000);
        asyncHttpClient.addHeader("Accept", "application/x.xianzhi.v1+json");
        // The header joins the token type and the access token with one space; for example, type T
        // and token abc give "T abc".
        asyncHttpClient.addHeader("Authorization", userInfo.getToken_type() + " " + userInfo.getAccess_token());
        asyncHttpClient.post(url, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.d("AllDingDanAdapter", "eestatusCode:" + statusCode);
                Log.d("AllDingDanAdapter", "eerequestParams:" + responseString);
                // A missing body is reported as a timeout; any other body is expected to be JSON
                // with a message field.
                if (responseString == null) {
                    Toast.makeText(context, "请求超时", Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    JSONObject object = new JSONObject(responseString);
                    String errMes = object.getString("message");
                    Toast.makeText(context, errMes, Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    // A body that is not JSON, or that lacks message, is only printed, so no toast
                    // appears.
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // Logs use the tag AllDingDanAdapter rather than this class's name, so filter
                // logcat by that tag.
                Log.d("AllDingDanAdapter", "paystatusCode:" + statusCode);
                Log.d("AllDingDanAdapter", "payrequestParams:" + responseString);
                try {
                    JSONObject obj = new JSONObject(responseString);
                    // getString throws when message is missing, which skips both broadcasts below,
                    // so the list is not refreshed.
                    Toast.makeText(context, obj.getString("message"), Toast.LENGTH_SHORT).show();
                    // The first broadcast asks for the user's data to be updated, and the second
                    // asks the order list to reload.
                    Intent intent=new Intent("com.example.administrator.xianzhiapp.ui.adapter.updateUser");
                    context.sendBroadcast(intent);//更新用户积分等信息
                    sendRefreshBroadRecevier();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void cancelOrder(int pos) {
        // Sends the same kind of request as payOrder, with the same headers and timeout, to the
        // order's cancel path.
        String url = String.format("http://www.api.example:90/api/orders/%s/cancel",
                dingDanBean.getData().get(pos).getId());
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.setTimeout(10000);
        asyncHttpClient.addHeader("Accept", "application/x.xianzhi.v1+json");
        asyncHttpClient.addHeader("Authorization", userInfo.getToken_type() + " " + userInfo.getAccess_token());
        asyncHttpClient.post(url, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.d("AllDingDanAdapter", "eestatusCode:" + statusCode);
                Log.d("AllDingDanAdapter", "eerequestParams:" + responseString);
                if (responseString == null) {
                    Toast.makeText(context, "请求超时", Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    JSONObject object = new JSONObject(responseString);
                    String errMes = object.getString("message");
                    Toast.makeText(context, errMes, Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.d("AllDingDanAdapter", "cancelstatusCode:" + statusCode);
                Log.d("AllDingDanAdapter", "cancelrequestParams:" + responseString);
                try {
                    JSONObject obj = new JSONObject(responseString);
                    Toast.makeText(context, obj.getString("message"), Toast.LENGTH_SHORT).show();
                    // Cancelling only triggers the list refresh, not the user update that payment
                    // sends.
                    sendRefreshBroadRecevier();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void sendRefreshBroadRecevier(){
        // Delivered only to receivers registered for this exact action string.
        Intent intent=new Intent("com.example.administrator.xianzhiapp.ui.adapter.AllDingDanRefresh");
        context.sendBroadcast(intent);//发送更新dingdanAdapter的广播
    }


    /**
     * Shows only the first item of the order. An order with no items skips this block, leaving
     * those views as the recycled row had them, while the state text and the total are always set.
     */
    private void setData(ViewHolder viewHolder, final int position) {
        if (dingDanBean.getData().get(position).getItems().size() > 0) {
            viewHolder.dingdanNameTv.setText(dingDanBean.getData().get(position).getItems().get(0).getGoods_name());
            Glide.with(context).load(dingDanBean.getData().get(position).getItems().get(0).getGoods().getCover().getUri()).placeholder(R.mipmap.icon)
                    .into(viewHolder.storeIv);
            // Both lists are checked before get(0), so an order without SKUs or SKU values shows
            // empty text instead of throwing.
            if (dingDanBean.getData().get(position).getItems().get(0).getGoods().getGoodSkus().size() > 0
                    && dingDanBean.getData().get(position).getItems().get(0).getGoods().getGoodSkus().get(0).getGoodSkuValues().size() > 0) {
                // Name and description are joined with no separator; for example, Red and XL give
                // RedXL.
                viewHolder.dingdanContentTv.setText(dingDanBean.getData().get(position).getItems().get(0).getGoods().getGoodSkus().get(0)
                        .getGoodSkuValues().get(0).getSkuValue().getName() + dingDanBean.getData().get(position).getItems().get(0).
                        getGoods().getGoodSkus().get(0).getGoodSkuValues().get(0).getSkuValue().getDescription());
            } else {
                viewHolder.dingdanContentTv.setText("");
            }
            viewHolder.singleJiFenTv.setText("积分：" + dingDanBean.getData().get(position).getItems().get(0).getUnit_price());
            viewHolder.numTv.setText("×" + dingDanBean.getData().get(position).getItems().get(0).getGoods_count());
            // Shows the first item's count; with goods_count 3 it reads 共3件商品.
            viewHolder.bigNumTv.setText("共" + dingDanBean.getData().get(position).getItems().get(0).getGoods_count() + "件商品");
        }

        viewHolder.dingdanStateTv.setText(dingDanBean.getData().get(position).getStatus_trans());
        // The total comes from amount_count on the order itself, not from its items.
        viewHolder.allJiFenTv.setText(dingDanBean.getData().get(position).getAmount_count() + "");
    }

    /**
     * Caches one row's views; getView stores the holder in the row's tag.
     */
    class ViewHolder {
        ImageView storeIv;
        TextView dingdanStateTv;
        TextView nowZhufuTv;
        TextView dingdanNameTv;
        TextView dingdanContentTv;
        TextView numTv;
        TextView bigNumTv;
        TextView singleJiFenTv;
        TextView allJiFenTv;
        TextView cancelTv;

        public ViewHolder(View view) {
            storeIv = (ImageView) view.findViewById(R.id.image_iv);
            dingdanStateTv = (TextView) view.findViewById(R.id.dingdan_state_tv);
            // The pay and status button is the view with id del_dingdan_tv.
            nowZhufuTv = (TextView) view.findViewById(R.id.del_dingdan_tv);
            dingdanNameTv = (TextView) view.findViewById(R.id.dingdan_name_tv);
            dingdanContentTv = (TextView) view.findViewById(R.id.dingdan_content_tv);
            numTv = (TextView) view.findViewById(R.id.srore_dingdan_num_tv);
            bigNumTv = (TextView) view.findViewById(R.id.big_xie_num_tv);
            singleJiFenTv = (TextView) view.findViewById(R.id.dingdan_item_jifen_tv);
            allJiFenTv = (TextView) view.findViewById(R.id.jifen_num_tv);
            cancelTv = (TextView) view.findViewById(R.id.cancel_order_tv);
        }
    }
}
