/*
 * Binds a ListView of finished orders (statuses "complete", "cancel" and "complete_return") from a
 * DingDanBean and lets the user delete an order or comment on its first item. The constructor
 * loads the stored UserInfo, whose token signs every HTTP request, and setDingDanBean supplies the
 * rows and triggers a redraw. getView fills each row through setData and attaches click handlers.
 * Those handlers call delOrder (HTTP DELETE) or showPingJiaDialog then pingJiaDingDan (HTTP POST).
 * On a parsed success response, both requests send a refresh broadcast rather than editing the
 * adapter's own data.
 */
package com.example.administrator.xianzhiapp.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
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
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

public class YiWanChengAdapter extends BaseAdapter {

    /**
     * Null until setDingDanBean is called; getCount reports zero rows in that state, so getView is
     * not asked for rows.
     */
    private DingDanBean dingDanBean;
    private Context context;
    /**
     * First UserInfo row from the local xUtils database; its token type and access token form the
     * Authorization header of both requests.
     */
    private UserInfo userInfo;

    public YiWanChengAdapter(Context context) {
        this.context = context;
        // Read once per adapter instance, so a token stored later is not seen until a new adapter
        // is built.
        DbManager db = x.getDb(DatabaseXUtils.getDaoconfig());
        try {
            userInfo = db.findFirst(UserInfo.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void setDingDanBean(DingDanBean dingDanBean) {
        this.dingDanBean = dingDanBean;
        // Makes the ListView query getCount and getView again with the new list.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dingDanBean == null ? 0 : dingDanBean.getData().size();
    }

    @Override
    public Object getItem(int position) {
        // Rows are addressed by position into dingDanBean inside getView and the click handlers,
        // so no item object or id is exposed here.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // ViewHolder pattern: the holder is created once per inflated row and kept in the view's
        // tag, so recycled rows skip the findViewById lookups.
        ViewHolder viewHolder = null;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_wanchengclose, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Any status other than the three cases leaves a recycled row showing its previous content
        // and keeping its previous click listeners.
        switch (dingDanBean.getData().get(position).getStatus()) {

            case "complete": // 交易完成
                setData(viewHolder, position);
                viewHolder.delDingDanTv.setText("删除订单");
                // Shown only when the order has items, because pingJiaDingDan reads the first
                // item's goods id.
                viewHolder.pingjiaTv.setVisibility(dingDanBean.getData().get(position).getItems().size() > 0 ? View.VISIBLE : View.GONE);
                // Listeners are reattached on every bind so they capture this row's position; a
                // recycled row would otherwise act on the order it showed before.
                viewHolder.pingjiaTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPingJiaDialog(position);
                    }
                });
                viewHolder.delDingDanTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        delOrder(position);
                    }
                });
                break;
            case "cancel": //订单取消了
                setData(viewHolder, position);
                viewHolder.delDingDanTv.setText("删除订单");
                // Must be hidden explicitly: a recycled row last bound to a "complete" order would
                // otherwise keep the comment button visible.
                viewHolder.pingjiaTv.setVisibility(View.GONE);
                viewHolder.delDingDanTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        delOrder(position);
                    }
                });
                break;
            case "complete_return":
                setData(viewHolder, position);
                viewHolder.delDingDanTv.setText("删除订单");
                // Same explicit hiding as the cancel case, for the same recycling reason.
                viewHolder.pingjiaTv.setVisibility(View.GONE);
                viewHolder.delDingDanTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        delOrder(position);
                    }
                });
                break;
        }

        return convertView;
    }

    /**
     * Reuses the name-editing dialog layout as a comment box; with cancelable off, only the two
     * buttons close it.
     */
    private void showPingJiaDialog(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        View inflate = LayoutInflater.from(context).inflate(R.layout.dialog_xiugai_name, null);
        final EditText pingJiaEt = (EditText) inflate.findViewById(R.id.et_name_xiugai);
        TextView cancelTv = (TextView) inflate.findViewById(R.id.tv_cancel_name_xiugai);
        TextView sureTv = (TextView) inflate.findViewById(R.id.tv_sure_name_xiugai);
        builder.setView(inflate);
        final AlertDialog alertDialog = builder.create();

        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        sureTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed text is sent even when empty; the dialog closes right after the
                // request starts, without waiting for the response.
                pingJiaDingDan(position, pingJiaEt.getText().toString().trim());
                alertDialog.dismiss();
            }
        });

        alertDialog.show();

    }

    /**
     * Posts the comment as form field "content" to the first item's goods. For example, goods_id
     * 42 gives ".../api/goods/42/comments".
     */
    private void pingJiaDingDan(int pos, String content) {
        String urlPath = "http://www.shop-api.example:90/api/goods/%s/comments";
        String url = String.format(urlPath, dingDanBean.getData().get(pos).getItems().get(0).getGoods_id());
        Log.d("YiWanChengAdapter", url + "");
        AsyncHttpClient client = new AsyncHttpClient();
        // 10000 ms timeout. A timed-out call reaches onFailure with a null body, which is reported
        // as a timeout toast.
        client.setTimeout(10000);
        client.addHeader("Accept", "application/x.xianzhi.v1+json");
        StringBuilder authorization = new StringBuilder();
        // Header value is token type, a space, then the token; for example "Bearer abc".
        authorization.append(userInfo.getToken_type() + " " + userInfo.getAccess_token());
        client.addHeader("Authorization", authorization.toString());
        RequestParams params = new RequestParams();
        params.put("content", content);
        client.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.d("AllDingDanAdapter", "eestatusCode:" + statusCode);
                Log.d("AllDingDanAdapter", "eerequestParams:" + responseString);
                // A null body is treated as a timeout. Otherwise the server's JSON "message" is
                // shown, and a body without it only logs the JSONException.
                if (responseString == null) {
                    Toast.makeText(context, "请求超时", Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        JSONObject obj = new JSONObject(responseString);
                        String message = obj.getString("message");
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.d("AllDingDanAdapter", "cancelstatusCode:" + statusCode);
                Log.d("AllDingDanAdapter", "cancelrequestParams:" + responseString);

                try {
                    // Parsing serves only as a check. A non-JSON success body shows no toast and
                    // sends no refresh, while a JSON body shows the fixed success text.
                    JSONObject jsonObject = new JSONObject(responseString);
                    Toast.makeText(context, "评价成功", Toast.LENGTH_SHORT).show();
                    sendRefreshBroadRecevier();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Deletes by the order record's id; the order_id value is only logged.
     */
    private void delOrder(int pos) {
        String urlPath = "http://www.shop-api.example:90/api/orders/%s";
        String url = String.format(urlPath, dingDanBean.getData().get(pos).getId());
        Log.d("YiWanChengAdapter", "pos:" + pos);
        // Log.d with a null message would throw, so this line depends on order_id being present.
        Log.d("YiWanChengAdapter", dingDanBean.getData().get(pos).getOrder_id());
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(10000);
        client.addHeader("Accept", "application/x.xianzhi.v1+json");
        StringBuilder authorization = new StringBuilder();
        authorization.append(userInfo.getToken_type() + " " + userInfo.getAccess_token());
        client.addHeader("Authorization", authorization.toString());
        client.delete(url, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.d("YiWanChengAdapter", "eestatusCode:" + statusCode);
                Log.d("YiWanChengAdapter", "eerequestParams:" + responseString);
                if (responseString == null) {
                    Toast.makeText(context, "请求超时", Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    JSONObject obj = new JSONObject(responseString);
                    String message = obj.getString("message");
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.d("YiWanChengAdapter", "statusCode:" + statusCode);
                Log.d("YiWanChengAdapter", "requestParams:" + responseString);

                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    // Shows the server's message. A missing "message" key throws JSONException
                    // before the refresh broadcast, so the list is not reloaded.
                    Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    sendRefreshBroadRecevier();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Receivers registered for this action are expected to reload the order lists; this adapter's
     * dingDanBean is left unchanged until setDingDanBean is called again.
     */
    private void sendRefreshBroadRecevier() {
        Intent refreshAllDingDanIntent = new Intent("com.example.administrator.xianzhiapp.ui.adapter.AllDingDanRefresh");
        context.sendBroadcast(refreshAllDingDanIntent);
    }

    /**
     * Item fields come only from the first item. When the order has no items, name, image, spec,
     * price and counts keep whatever a recycled row showed, while state and total are always
     * rewritten.
     */
    private void setData(ViewHolder viewHolder, int position) {
        if (dingDanBean.getData().get(position).getItems().size() > 0) {
            viewHolder.dingdanNameTv.setText(dingDanBean.getData().get(position).getItems().get(0).getGoods_name());
            Glide.with(context).load(dingDanBean.getData().get(position).getItems().get(0).getGoods().getCover().getUri()).placeholder(R.mipmap.icon).into(viewHolder.storeIv);
            // Spec text needs both a first SKU and a first SKU value, otherwise it is cleared.
            // Name and description are joined with no separator; for example, "Red" and "XL" give
            // "RedXL".
            if (dingDanBean.getData().get(position).getItems().get(0).getGoods().getGoodSkus().size() > 0
                    && dingDanBean.getData().get(position).getItems().get(0).getGoods().getGoodSkus().get(0).getGoodSkuValues().size() > 0) {
                viewHolder.dingdanContentTv.setText(dingDanBean.getData().get(position).getItems().get(0).getGoods().getGoodSkus().get(0).getGoodSkuValues().get(0).getSkuValue().getName() + dingDanBean.getData().get(position).getItems().get(0).getGoods().getGoodSkus().get(0).getGoodSkuValues().get(0).getSkuValue().getDescription());
            } else {
                viewHolder.dingdanContentTv.setText("");
            }
            viewHolder.singleJiFenTv.setText("积分：" + dingDanBean.getData().get(position).getItems().get(0).getUnit_price());
            viewHolder.numTv.setText("×" + dingDanBean.getData().get(position).getItems().get(0).getGoods_count());
            // Uses the first item's goods_count only. For example, a count of 3 gives "共3件商品",
            // even if the order holds more items.
            viewHolder.bigNumTv.setText("共" + dingDanBean.getData().get(position).getItems().get(0).getGoods_count() + "件商品");
        }
        viewHolder.dingdanStateTv.setText(dingDanBean.getData().get(position).getStatus_trans());
        // Appending "" makes it a string; passing a bare int to setText would be taken as a string
        // resource id.
        viewHolder.allJiFenTv.setText(dingDanBean.getData().get(position).getAmount_count() + "");
    }

    /**
     * Holds the ten row views looked up once from item_wanchengclose, so later binds only set
     * text, images, visibility and listeners.
     */
    class ViewHolder {
        ImageView storeIv;
        TextView dingdanStateTv;
        TextView dingdanNameTv;
        TextView dingdanContentTv;
        TextView numTv;
        TextView bigNumTv;
        TextView singleJiFenTv;
        TextView allJiFenTv;
        TextView delDingDanTv;
        TextView pingjiaTv;

        public ViewHolder(View view) {
            delDingDanTv = (TextView) view.findViewById(R.id.del_dingdan_tv);
            storeIv = (ImageView) view.findViewById(R.id.image_iv);
            dingdanStateTv = (TextView) view.findViewById(R.id.dingdan_state_tv);
            dingdanNameTv = (TextView) view.findViewById(R.id.dingdan_name_tv);
            dingdanContentTv = (TextView) view.findViewById(R.id.dingdan_content_tv);
            numTv = (TextView) view.findViewById(R.id.srore_dingdan_num_tv);
            bigNumTv = (TextView) view.findViewById(R.id.big_xie_num_tv);
            singleJiFenTv = (TextView) view.findViewById(R.id.dingdan_item_jifen_tv);
            allJiFenTv = (TextView) view.findViewById(R.id.jifen_num_tv);
            pingjiaTv = (TextView) view.findViewById(R.id.pingjia_dingdan_tv);
        }
    }
}
