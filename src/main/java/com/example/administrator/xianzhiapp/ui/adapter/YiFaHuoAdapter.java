/*
 * Shows orders as list rows and picks each row's buttons from the order status. The constructor
 * reads the logged-in user's token once from the local xUtils database, and that token later signs
 * the receipt request. getView calls setData for the fields every row shares. A waiting order only
 * gets a reminder toast. A delivered order can open a courier tracking page or confirm receipt
 * with a PUT request. A successful confirmation sends a broadcast. setDingDanBean has to be called
 * before any rows appear.
 */
package com.example.administrator.xianzhiapp.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.example.administrator.xianzhiapp.R;
import com.example.administrator.xianzhiapp.model.DingDanBean;
import com.example.administrator.xianzhiapp.model.UserInfo;
import com.example.administrator.xianzhiapp.ui.activity.WuLiuActivity;
import com.example.administrator.xianzhiapp.util.DatabaseXUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 *xiangqingzhuangtai  yifahuo
 */
public class YiFaHuoAdapter extends BaseAdapter {

    private Context context;
    private DingDanBean dingDanBean;
    /**
     * Read in the constructor and stays null if the database query throws.
     */
    private UserInfo userInfo;

    public YiFaHuoAdapter(Context context) {
        this.context = context;
        try {
            // Takes the first stored UserInfo row; the Authorization header in queRenShouHuo is
            // built from it.
            userInfo = x.getDb(DatabaseXUtils.getDaoconfig()).findFirst(UserInfo.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void setDingDanBean(DingDanBean dingDanBean) {
        this.dingDanBean = dingDanBean;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Zero rows until setDingDanBean supplies data.
        return dingDanBean==null ? 0:dingDanBean.getData().size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        // Only new rows inflate and build a holder; recycled rows reuse the one in their tag.
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.item_yifahuo,viewGroup,false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Only these two status strings change the row. For any other status no field, visibility
        // or listener is set here.
        switch (dingDanBean.getData().get(position).getStatus()){
            case "wait_for_delivery":
                setData(viewHolder, position);
                // Both views are hidden in this branch and shown again in the next, because a
                // recycled row may come from an order with the other status.
                viewHolder.seeWuLiuTv.setVisibility(View.GONE);
                viewHolder.stateRl.setVisibility(View.GONE);
                viewHolder.queRenTv.setText("提醒发货");
                // The reminder only shows a toast; no request is sent.
                viewHolder.queRenTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(context,"已经提醒卖家发货",Toast.LENGTH_SHORT).show();
                    }
                });
                break;
            case "delivery"://确认收货
                setData(viewHolder, position);
                // Made visible again in case this recycled row last showed a waiting order, which
                // hid them.
                viewHolder.seeWuLiuTv.setVisibility(View.VISIBLE);
                viewHolder.stateRl.setVisibility(View.VISIBLE);
                viewHolder.queRenTv.setText("确认收货");
                viewHolder.seeWuLiuTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                      Intent intent = new Intent(context,WuLiuActivity.class);
                        // The order's express company and tracking number fill the two query
                        // values of the tracking page address. The address is passed to
                        // WuLiuActivity under the "url" extra. position is final, so the listener
                        // reads the order for this row.
                        String url =String.format("https://m.kuaidi100.com/index_all.html?type=%s&postid=%s", dingDanBean.getData().get(position).getExpress_company(),dingDanBean.getData().get(position).getTracking_number());
                        intent.putExtra("url",url);
                      context.startActivity(intent);
                    }
                });
                // A new listener is set on each bind, so a click always confirms the order
                // currently shown in this row.
                viewHolder.queRenTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        queRenShouHuo(position);
                    }
                });
                break;
        }
        return convertView;
    }
    //确认收货
    private void queRenShouHuo(int pos){
        // The order id fills the path segment, so the request targets that single order.
        String url = String.format("http://www.shop-api.example:90/api/orders/%s/complete", dingDanBean.getData().get(pos).getId());
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        // Requests give up after 10000 ms, which is 10 seconds.
        asyncHttpClient.setTimeout(10000);
        asyncHttpClient.addHeader("Accept", "application/x.xianzhi.v1+json");
        // Token type and access token are joined with one space, so a type of Bearer and a token
        // abc send "Bearer abc".
        asyncHttpClient.addHeader("Authorization", userInfo.getToken_type()+" "+userInfo.getAccess_token());
        asyncHttpClient.put(url, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.d("AllDingDanAdapter","eestatusCode:"+statusCode);
                Log.d("AllDingDanAdapter","eerequestParams:"+responseString);
                // no body when the request failed before a response came back
                if (responseString == null) {
                    return;
                }
                // An error body is read as JSON and its "message" field is shown. A body that is
                // not JSON, or has no message, only prints a stack trace.
                JSONObject jsonObject1= null;
                try {
                    jsonObject1 = new JSONObject(responseString);
                    String message = jsonObject1.getString("message");
                    Toast.makeText(context,message,Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.d("AllDingDanAdapter","cancelstatusCode:"+statusCode);
                Log.d("AllDingDanAdapter","cancelrequestParams:"+responseString);
                JSONObject jsonObject1 = null;
                try {
                    // The refresh broadcast comes after the message is read. A success body
                    // without a "message" field throws first and skips the broadcast.
                    jsonObject1 = new JSONObject(responseString);
                    Toast.makeText(context,jsonObject1.getString("message"),Toast.LENGTH_SHORT).show();
                    sendRefreshBroadRecevier();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }
    //确认收货成功后发广播刷新订单列表
    private void sendRefreshBroadRecevier() {
        // Receivers match on this action string alone, so any receiver registered for it gets the
        // broadcast.
        Intent intent = new Intent("com.example.administrator.xianzhiapp.ui.adapter.AllDingDanRefresh");
        context.sendBroadcast(intent);
    }
    private void setData(ViewHolder viewHolder, int position) {
        // Only the first item of the order is shown. With an empty item list, name, image, spec,
        // price and counts are not set here.
        if(dingDanBean.getData().get(position).getItems().size()>0){
            viewHolder.dingdanNameTv.setText(dingDanBean.getData().get(position).getItems().get(0).getGoods_name());
            Glide.with(context).load(dingDanBean.getData().get(position).getItems().get(0).getGoods().getCover().getUri())
                    .placeholder(R.mipmap.icon)
                    .into(viewHolder.storeIv);
            //规格名 + 规格描述
            if (dingDanBean.getData().get(position).getItems().get(0).getGoods().getGoodSkus().size() > 0
                    && dingDanBean.getData().get(position).getItems().get(0).getGoods().getGoodSkus().get(0).getGoodSkuValues().size() > 0) {
                viewHolder.dingdanContentTv.setText(dingDanBean.getData().get(position).getItems().get(0).getGoods().getGoodSkus().get(0).getGoodSkuValues().get(0).getSkuValue().getName()
                        + dingDanBean.getData().get(position).getItems().get(0).getGoods().getGoodSkus().get(0).getGoodSkuValues().get(0).getSkuValue().getDescription());
            } else {
                viewHolder.dingdanContentTv.setText("");
            }
            viewHolder.singleJiFenTv.setText("积分："+dingDanBean.getData().get(position).getItems().get(0).getUnit_price());
            // The goods count fills both labels, so a count of 2 shows "×2" and "共2件商品".
            viewHolder.numTv.setText("×"+dingDanBean.getData().get(position).getItems().get(0).getGoods_count());
            viewHolder.bigNumTv.setText("共"+ dingDanBean.getData().get(position).getItems().get(0).getGoods_count()+"件商品");
        }
        // Status text and total points are set whether or not the order has items.
        viewHolder.dingdanStateTv.setText(dingDanBean.getData().get(position).getStatus_trans());
        viewHolder.allJiFenTv.setText(""+dingDanBean.getData().get(position).getAmount_count());
    }

    /**
     * Looks up every row view once by id, so getView can reuse them on recycled rows.
     */
    class ViewHolder {
        TextView dingdanStateTv, seeWuLiuTv, queRenTv, dingdanNameTv, dingdanContentTv,numTv,bigNumTv,singleJiFenTv,allJiFenTv;
        ImageView storeIv;
        RelativeLayout stateRl;

        public ViewHolder(View view) {
            storeIv = (ImageView) view.findViewById(R.id.image_iv);
            dingdanStateTv = (TextView)view.findViewById(R.id.dingdan_state_tv);
            seeWuLiuTv = (TextView)view.findViewById(R.id.see_wuliu_tv);
            queRenTv = (TextView)view.findViewById(R.id.queren_shouhuo_tv);
            dingdanNameTv = (TextView)view.findViewById(R.id.dingdan_name_tv);
            dingdanContentTv = (TextView)view.findViewById(R.id.dingdan_content_tv);
            numTv = (TextView)view.findViewById(R.id.srore_dingdan_num_tv);
            bigNumTv = (TextView)view.findViewById(R.id.big_xie_num_tv);
            singleJiFenTv = (TextView)view.findViewById(R.id.dingdan_item_jifen_tv);
            allJiFenTv = (TextView)view.findViewById(R.id.jifen_num_tv);
            stateRl = (RelativeLayout)view.findViewById(R.id.state_rl);
        }
    }
}
