/*
 * Lists withdrawal records from a TiXianMingXiBean, each row showing channel and account, amount,
 * status text and time. setTiXianMingXiBean replaces the data and redraws. Rows are built with a
 * cached ViewHolder per recycled view, and the list stays empty until a bean is set.
 */
package com.example.administrator.xianzhiapp.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.administrator.xianzhiapp.R;
import com.example.administrator.xianzhiapp.model.TiXianMingXiBean;

/**
 * 提现明细
 */
public class MingXiAdapter extends BaseAdapter {

    private Context context;
    private TiXianMingXiBean tiXianMingXiBean;

    public MingXiAdapter(Context context) {
        this.context = context;
    }

    public void setTiXianMingXiBean(TiXianMingXiBean tiXianMingXiBean) {
        this.tiXianMingXiBean = tiXianMingXiBean;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Row count is the data list's size, 0 while no bean is set.
        return tiXianMingXiBean == null ? 0 : tiXianMingXiBean.getData().size();
    }

    @Override
    public Object getItem(int position) {
        return tiXianMingXiBean.getData().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_mingxi, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        //type 0 支付宝 1 微信
        String way = tiXianMingXiBean.getData().get(position).getType() == 1 ? "微信" : "支付宝";
        // Only type 1 shows 微信; any other value, not just 0, shows 支付宝. A type 1 record with
        // account a reads 提现到微信：a.
        viewHolder.wayTv.setText("提现到" + way + "：" + tiXianMingXiBean.getData().get(position).getAccount());
        // The amount is printed as returned with 元 appended, with no rounding or formatting.
        viewHolder.moneyTv.setText(tiXianMingXiBean.getData().get(position).getMoney() + "元");
        // Status text is shown as supplied, not mapped here.
        viewHolder.statusTv.setText(tiXianMingXiBean.getData().get(position).getStatus_trans());
        viewHolder.timeTv.setText(tiXianMingXiBean.getData().get(position).getCreated_at());
        return convertView;
    }

    /**
     * Holds the four text views of one item_mingxi row, created once per inflated view.
     */
    class ViewHolder {
        private TextView wayTv;
        private TextView moneyTv;
        private TextView statusTv;
        private TextView timeTv;

        public ViewHolder(View view) {
            wayTv = (TextView) view.findViewById(R.id.item_mingxi_way_tv);
            moneyTv = (TextView) view.findViewById(R.id.item_mingxi_money_tv);
            statusTv = (TextView) view.findViewById(R.id.item_mingxi_status_tv);
            timeTv = (TextView) view.findViewById(R.id.item_mingxi_time_tv);
        }
    }
}
