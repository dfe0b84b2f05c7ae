/*
 * Binds a list of orders, held in one DingDanBean, to rows of item_yifahuo and turns each order's
 * status into the row's two action buttons. setDingDanBean replaces the data and refreshes the
 * list. getView recycles rows through ViewHolder, fills the shared fields with setData, then wires
 * the buttons for the current status. Button clicks lead to network calls to pay, cancel, confirm
 * receipt, delete or comment, and all of them authenticate with the token of the UserInfo loaded
 * in the constructor. A successful call does not edit the list itself; it only sends a refresh
 * broadcast and leaves any reload to the receiver of that action.
 */
package com.example.administrator.xianzhiapp.ui.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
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
import com.example.administrator.xianzhiapp.widget.BaseDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.ex.DbException;
import org.xutils.x;

public class AllDingDanAdapter extends BaseAdapter {
    private Context context;
    /**
     * Holds the whole server response. Every method indexes getData() by list position, so the
     * data list must stay the one the rows were built from while a click on a row can still fire.
     */
    private DingDanBean dingDanBean;
    /**
     * Read once in the constructor. getToken_type and getAccess_token build the Authorization
     * header of every request; for example, token type Bearer and token abc give Bearer abc.
     */
    private UserInfo userInfo;
    private Dialog dialog;
    private EditText passwordEt;


    public AllDingDanAdapter(Context context) {
        this.context = context;
        try {
            // Takes the first UserInfo row from the xUtils database configured by DatabaseXUtils.
            // On DbException the trace is printed and userInfo keeps its default null.
            userInfo = x.getDb(DatabaseXUtils.getDaoconfig()).findFirst(UserInfo.class);
        } catch (DbException e) {
            e.printStackTrace();
        }

    }

    public void setDingDanBean(DingDanBean dingDanBean) {
        this.dingDanBean = dingDanBean;
        // notifyDataSetChanged makes the list call getCount and getView again, so a new bean
        // replaces all rows at once.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // There are no rows until a bean is set. After that, the count is the size of its data
        // list, and getView, setData and each request index that same list by position.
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
        // Standard view-holder recycling: a new row is inflated and its child views are looked up
        // once. Later rows reuse the holder stored in the tag instead of calling findViewById
        // again.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_yifahuo, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Each listed status branch calls setData first, then sets the text, visibility and click
        // listener of both buttons. queRenTv gets a fresh listener in every branch, and seeWuLiuTv
        // is either hidden or given its own listener, so a recycled row never keeps an action from
        // the order it showed before.
        switch (dingDanBean.getData().get(position).getStatus()) {
            // Unpaid: the left button cancels after a confirmation dialog, and the right button
            // calls payOrder directly with the row position.
            case "wait_for_payment":
                setData(viewHolder, position);
                viewHolder.seeWuLiuTv.setVisibility(View.VISIBLE);//显示两个action
                viewHolder.stateRl.setVisibility(View.VISIBLE);
                viewHolder.seeWuLiuTv.setText("取消订单");
                viewHolder.queRenTv.setText("立即支付");
                viewHolder.queRenTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        payOrder(position);
                    }
                });
                viewHolder.seeWuLiuTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The cancel request is sent only from the positive button, after the
                        // dialog is dismissed; the negative button just closes it.
                        new BaseDialog(context).builder().setTitle("提示")
                                .setMessage("确认取消此订单吗?")
                                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        cancelOrder(position);
                                    }
                                })
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    }
                });
                break;
            // Return requested: only the right button shows. Its listener does nothing, which
            // still replaces the click action of whatever order the recycled row showed before.
            case "apply_for_return":
                setData(viewHolder, position);
                viewHolder.stateRl.setVisibility(View.VISIBLE);
                viewHolder.seeWuLiuTv.setVisibility(View.GONE);
                viewHolder.queRenTv.setText("处理中");
                viewHolder.queRenTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                break;
            // The last visibility call wins: stateRl ends GONE, so no button bar shows for this
            // status, as the existing comment states. queRenTv still gets its text and a
            // toast-only listener.
            case "wait_for_delivery":
                setData(viewHolder, position);
                viewHolder.stateRl.setVisibility(View.VISIBLE);
                viewHolder.seeWuLiuTv.setVisibility(View.GONE);
                viewHolder.stateRl.setVisibility(View.GONE);  //已支付状态底部不显示任何按钮
                viewHolder.queRenTv.setText("提醒发货");
                viewHolder.queRenTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(context, "已经提醒卖家发货", Toast.LENGTH_SHORT).show();
                    }
                });
                break;
            // Shipped: the left button opens WuLiuActivity with a tracking page, and the right
            // button confirms receipt through queRenShouHuo.
            case "delivery":
                setData(viewHolder, position);
                viewHolder.stateRl.setVisibility(View.VISIBLE);
                viewHolder.seeWuLiuTv.setVisibility(View.VISIBLE);
                viewHolder.seeWuLiuTv.setText("查看物流");
                viewHolder.queRenTv.setText("确认收货");

                viewHolder.seeWuLiuTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, WuLiuActivity.class);
                        // This order's express company and tracking number fill the two %s slots
                        // of the query string. The resulting address is passed to WuLiuActivity
                        // under the extra key url.
                        String url = String.format("https://m.kuaidi100.com/index_all.html?type=%s&postid=%s", dingDanBean.getData().get(position).getExpress_company(), dingDanBean.getData().get(position).getTracking_number());
                        intent.putExtra("url", url);
                        context.startActivity(intent);
                    }
                });
                viewHolder.queRenTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        queRenShouHuo(position);
                    }
                });
                break;
            // Completed: the right button deletes the order through delOrder, and the left one
            // opens the comment dialog.
            case "complete":
                setData(viewHolder, position);
                viewHolder.stateRl.setVisibility(View.VISIBLE);
                // The evaluate button needs an item, because pingJiaDingDan reads the goods id
                // from items.get(0). With zero items the button is hidden, so no comment can be
                // started.
                viewHolder.seeWuLiuTv.setVisibility(dingDanBean.getData().get(position).getItems().size() > 0 ? View.VISIBLE : View.GONE);
                viewHolder.seeWuLiuTv.setText("评价订单");
                viewHolder.queRenTv.setText("删除订单");
                viewHolder.queRenTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        delOrder(position);
                    }
                });
                viewHolder.seeWuLiuTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //go to add pingjia
                        showPingJiaDialog(position);

                    }
                });
                break;
            // Cancelled orders, like completed returns below, offer only deletion; the left button
            // is hidden.
            case "cancel":
                setData(viewHolder, position);
                viewHolder.stateRl.setVisibility(View.VISIBLE);
                viewHolder.seeWuLiuTv.setVisibility(View.GONE);
                viewHolder.queRenTv.setText("删除订单");
                viewHolder.queRenTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        delOrder(position);
                    }
                });
                break;
            case "complete_return":
                setData(viewHolder, position);
                viewHolder.stateRl.setVisibility(View.VISIBLE);
                viewHolder.seeWuLiuTv.setVisibility(View.GONE);
                viewHolder.queRenTv.setText("删除订单");
                viewHolder.queRenTv.setOnClickListener(new View.OnClickListener() {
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
     * Builds a new, non-cancelable AlertDialog on each call, reusing the dialog_xiugai_name layout
     * for a single text field. Only its own cancel and confirm views close it. Confirm sends the
     * trimmed text, so '  good  ' is posted as 'good'.
     */
    private void showPingJiaDialog(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_xiugai_name, null);
        final EditText pingJiaEt = (EditText) v.findViewById(R.id.et_name_xiugai);
        TextView cancelTv = (TextView) v.findViewById(R.id.tv_cancel_name_xiugai);
        TextView sureTv = (TextView) v.findViewById(R.id.tv_sure_name_xiugai);
        builder.setView(v);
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
                // The submission starts before dismiss. The request runs asynchronously and
                // reports through toasts, not through this dialog.
                pingJiaDingDan(position, pingJiaEt.getText().toString().trim());
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Posts the comment as form field content to the comments endpoint of the goods of the order's
     * first item. The caller hides the trigger when the order has no items.
     */
    private void pingJiaDingDan(final int pos, String content) {   //评价
        String url = String.format("http://shop.example:90/api/goods/%s/comments", dingDanBean.getData().get(pos).getItems().get(0).getGoods_id());
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        // 10 * 1000 ms gives a 10-second timeout, the same value used in every request here.
        asyncHttpClient.setTimeout(10 * 1000);
        asyncHttpClient.addHeader("Accept", "application/x.xianzhi.v1+json");
        asyncHttpClient.addHeader("Authorization", userInfo.getToken_type() + " " + userInfo.getAccess_token());
        RequestParams params = new RequestParams();
        params.put("content", content);
        // The handler is created on the UI thread inside a click, so its callbacks come back on
        // that thread, which the Toast calls need.
        asyncHttpClient.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.d("AllDingDanAdapter", "eestatusCode:" + statusCode);
                Log.d("AllDingDanAdapter", "eerequestParams:" + responseString);
                // A null body is treated as a timeout. Any other body is parsed for a message
                // field; a body that is not JSON or lacks message only prints a stack trace and
                // shows no toast.
                if (responseString == null) {
                    Toast.makeText(context, "请求超时", Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        JSONObject json = new JSONObject(responseString);
                        String message = json.getString("message");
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
                    // The parsed object is never read, but parsing still decides the outcome: a
                    // non-JSON body throws before the fixed success toast and the refresh
                    // broadcast.
                    JSONObject json = new JSONObject(responseString);
                    Toast.makeText(context, "评价成功", Toast.LENGTH_SHORT).show();
                    sendRefreshBroadRecevier();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Confirms receipt with a PUT that has no body, sent to the complete endpoint of the order
     * addressed by getId of the row's order.
     */
    private void queRenShouHuo(final int pos) {
        String url = String.format("http://shop.example:90/api/orders/%s/complete", dingDanBean.getData().get(pos).getId());
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.setTimeout(10 * 1000);
        asyncHttpClient.addHeader("Accept", "application/x.xianzhi.v1+json");
        asyncHttpClient.addHeader("Authorization", userInfo.getToken_type() + " " + userInfo.getAccess_token());
        asyncHttpClient.put(url, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.d("AllDingDanAdapter", "eestatusCode:" + statusCode);
                Log.d("AllDingDanAdapter", "eerequestParams:" + responseString);
                // Same failure rule as in pingJiaDingDan: no body means a timeout toast and an
                // early return.
                if (responseString == null) {
                    Toast.makeText(context, "请求超时", Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    JSONObject json = new JSONObject(responseString);
                    String message = json.getString("message");
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.d("AllDingDanAdapter", "cancelstatusCode:" + statusCode);
                Log.d("AllDingDanAdapter", "cancelrequestParams:" + responseString);
                try {
                    // Success shows the server's message field. If the body lacks it, getString
                    // throws JSONException and the refresh broadcast is skipped as well.
                    JSONObject json = new JSONObject(responseString);
                    Toast.makeText(context, json.getString("message"), Toast.LENGTH_SHORT).show();
                    sendRefreshBroadRecevier();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Cancels the order with a POST that has no parameters, sent to its cancel endpoint. It is
     * reached from the confirmation dialog of an unpaid row.
     */
    private void cancelOrder(final int pos) {
        String url = String.format("http://shop.example:90/api/orders/%s/cancel", dingDanBean.getData().get(pos).getId());
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.setTimeout(10 * 1000);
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
                    JSONObject json = new JSONObject(responseString);
                    String message = json.getString("message");
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.d("AllDingDanAdapter", "cancelstatusCode:" + statusCode);
                Log.d("AllDingDanAdapter", "cancelrequestParams:" + responseString);
                try {
                    JSONObject json = new JSONObject(responseString);
                    Toast.makeText(context, json.getString("message"), Toast.LENGTH_SHORT).show();
                    sendRefreshBroadRecevier();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void showPayDialog(final int pos) {
        if (dialog == null) {
            dialog = new Dialog(context);

            dialog.setCanceledOnTouchOutside(false);
            dialog.setContentView(R.layout.dialog_pay);

            TextView cancelTv = (TextView) dialog.findViewById(R.id.pay_cancel_tv);
            TextView sureTv = (TextView) dialog.findViewById(R.id.pay_sure_tv);
            passwordEt = (EditText) dialog.findViewById(R.id.pay_password_et);
            sureTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (passwordEt.getText().length() > 0) {
                        payOrder(pos);
                        dialog.dismiss();
                    } else {
                        Toast.makeText(context, "请输入支付密码", Toast.LENGTH_SHORT).show();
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

    /**
     * Pays with a POST that has no parameters, sent to the order's payment endpoint. In getView it
     * is called straight from the unpaid row's right button.
     */
    private void payOrder(final int pos) {
        String url = String.format("http://shop.example:90/api/orders/%s/payment", dingDanBean.getData().get(pos).getId());
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.setTimeout(10 * 1000);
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
                    JSONObject json = new JSONObject(responseString);
                    String message = json.getString("message");
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.d("AllDingDanAdapter", "paystatusCode:" + statusCode);
                Log.d("AllDingDanAdapter", "payrequestParams:" + responseString);
                try {
                    JSONObject json = new JSONObject(responseString);
                    Toast.makeText(context, json.getString("message"), Toast.LENGTH_SHORT).show();
                    //更新列表
                    sendRefreshBroadRecevier();
                    // Besides the list refresh, a second broadcast with the updateUser action goes
                    // out after payment, and reacting to it is left to its receiver. Both
                    // broadcasts are sent only after the message field was read.
                    Intent intent = new Intent("com.example.administrator.xianzhiapp.ui.adapter.updateUser");
                    context.sendBroadcast(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends the broadcast with the AllDingDanRefresh action through the context. The adapter never
     * reloads or edits its own data after a request, so any list change after an action depends on
     * a receiver of this action.
     */
    private void sendRefreshBroadRecevier() {
        Intent intent = new Intent("com.example.administrator.xianzhiapp.ui.adapter.AllDingDanRefresh");
        context.sendBroadcast(intent);
    }

    /**
     * Deletes the order with an HTTP DELETE on its resource path, built from getId; getOrder_id is
     * only logged. It is reached from complete, cancel and complete_return rows.
     */
    private void delOrder(final int pos) {
        String url = String.format("http://shop.example:90/api/orders/%s", dingDanBean.getData().get(pos).getId());
        Log.d("YiWanChengAdapter", "pos:" + pos);
        Log.d("YiWanChengAdapter", dingDanBean.getData().get(pos).getOrder_id());
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.setTimeout(10 * 1000);
        asyncHttpClient.addHeader("Accept", "application/x.xianzhi.v1+json");
        asyncHttpClient.addHeader("Authorization", userInfo.getToken_type() + " " + userInfo.getAccess_token());
        asyncHttpClient.delete(url, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.d("YiWanChengAdapter", "eestatusCode:" + statusCode);
                Log.d("YiWanChengAdapter", "eerequestParams:" + responseString);
                if (responseString == null) {
                    Toast.makeText(context, "请求超时", Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    JSONObject json = new JSONObject(responseString);
                    String message = json.getString("message");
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
                    JSONObject json = new JSONObject(responseString);
                    Toast.makeText(context, json.getString("message"), Toast.LENGTH_SHORT).show();
                    //刷新整个列表
                    sendRefreshBroadRecevier();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fills the fields shared by every status. Goods fields come only from the first item and are
     * left untouched when the order has no items, while the status text and amount are always
     * written.
     */
    private void setData(ViewHolder viewHolder, int position) {
        if (dingDanBean.getData().get(position).getItems().size() > 0) {
            viewHolder.dingdanNameTv.setText(dingDanBean.getData().get(position).getItems().get(0).getGoods_name());
            Glide.with(context).load(dingDanBean.getData().get(position).getItems().get(0).getGoods().getCover().getUri()).
                    placeholder(R.mipmap.icon).
                    into(viewHolder.storeIv);
            // Both lists are checked before the nested get(0) calls. The shown text is the first
            // sku value's name followed directly by its description; otherwise an empty string is
            // set, so a recycled row loses its old text.
            if (dingDanBean.getData().get(position).getItems().get(0).getGoods().getGoodSkus().size() > 0
                    && dingDanBean.getData().get(position).getItems().get(0).getGoods().getGoodSkus().get(0).getGoodSkuValues().size() > 0) {
                viewHolder.dingdanContentTv.setText(
                        dingDanBean.getData().get(position).getItems().get(0).getGoods().getGoodSkus().get(0).getGoodSkuValues().get(0).getSkuValue().getName()
                                + dingDanBean.getData().get(position).getItems().get(0).getGoods().getGoodSkus().get(0).getGoodSkuValues().get(0).getSkuValue().getDescription());
            } else {
                viewHolder.dingdanContentTv.setText("");
            }
            // Example: a unit price of 50 and a goods count of 3 show 积分：50, ×3 and 共3件商品. The
            // count is the first item's own count, not a sum over all items.
            viewHolder.singleJiFenTv.setText("积分：" +
                    dingDanBean.getData().get(position).getItems().get(0).getUnit_price());
            viewHolder.numTv.setText("×"
                    + dingDanBean.getData().get(position).getItems().get(0).getGoods_count());
            viewHolder.bigNumTv.setText("共"
                    + dingDanBean.getData().get(position).getItems().get(0).getGoods_count() + "件商品");
        }
        viewHolder.dingdanStateTv.setText(dingDanBean.getData().get(position).getStatus_trans());//订单状态
        // Appending an empty string turns the amount into text for setText.
        viewHolder.allJiFenTv.setText(dingDanBean.getData().get(position).getAmount_count() + "");//金额

    }

    /**
     * Caches the child views of one item_yifahuo row, so getView looks them up once per inflated
     * view.
     */
    class ViewHolder {
        ImageView storeIv;
        TextView dingdanStateTv;
        TextView seeWuLiuTv;
        TextView queRenTv;
        TextView dingdanNameTv;
        TextView dingdanContentTv;
        TextView numTv;
        TextView bigNumTv;
        TextView singleJiFenTv;
        TextView allJiFenTv;
        RelativeLayout stateRl;


        public ViewHolder(View view) {
            storeIv = (ImageView) view.findViewById(R.id.image_iv);
            dingdanStateTv = (TextView) view.findViewById(R.id.dingdan_state_tv);
            seeWuLiuTv = (TextView) view.findViewById(R.id.see_wuliu_tv);
            queRenTv = (TextView) view.findViewById(R.id.queren_shouhuo_tv);
            dingdanNameTv = (TextView) view.findViewById(R.id.dingdan_name_tv);
            dingdanContentTv = (TextView) view.findViewById(R.id.dingdan_content_tv);
            numTv = (TextView) view.findViewById(R.id.srore_dingdan_num_tv);
            bigNumTv = (TextView) view.findViewById(R.id.big_xie_num_tv);
            singleJiFenTv = (TextView) view.findViewById(R.id.dingdan_item_jifen_tv);
            allJiFenTv = (TextView) view.findViewById(R.id.jifen_num_tv);
            // stateRl is the container that getView shows or hides as a whole, depending on the
            // status.
            stateRl = (RelativeLayout) view.findViewById(R.id.state_rl);
        }
    }
}
