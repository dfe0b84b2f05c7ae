/*
 * Shows the records of a 积分 history bean, one row per record with its description, time and signed
 * amount. setJiFenBean swaps the whole bean and redraws. Until then the list is empty, and a set
 * bean must carry data with a records list.
 */
package com.example.administrator.xianzhiapp.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.administrator.xianzhiapp.R;
import com.example.administrator.xianzhiapp.model.JiFenBean;

/**
 * 积分明细
 */
public class JiFenAdapter extends BaseAdapter {

    private Context context;
    private JiFenBean jiFenBean;

    public JiFenAdapter(Context context) {
        this.context = context;
    }

    public void setJiFenBean(JiFenBean jiFenBean) {
        this.jiFenBean = jiFenBean;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return jiFenBean == null ? 0 : jiFenBean.getData().getRecords().size();
    }

    @Override
    public Object getItem(int position) {
        return jiFenBean.getData().getRecords().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The ViewHolder is created with a freshly inflated row and stored in its tag, so recycled
        // rows skip the findViewById lookups.
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_jifen, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        int amount = jiFenBean.getData().getRecords().get(position).getAmount();
        viewHolder.descriptionTv.setText(jiFenBean.getData().getRecords().get(position).getDescription());
        viewHolder.timeTv.setText(jiFenBean.getData().getRecords().get(position).getCreated_at());
        // Positive amounts get an explicit plus, negatives keep their own minus and zero has no
        // sign: 5 shows +5, -3 shows -3, 0 shows 0.
        viewHolder.amountTv.setText(amount > 0 ? "+" + amount : "" + amount);
        return convertView;
    }

    /**
     * Holds the three text views of one item_jifen row.
     */
    class ViewHolder {
        private TextView descriptionTv;
        private TextView timeTv;
        private TextView amountTv;

        public ViewHolder(View view) {
            descriptionTv = (TextView) view.findViewById(R.id.item_jifen_description_tv);
            timeTv = (TextView) view.findViewById(R.id.item_jifen_time_tv);
            amountTv = (TextView) view.findViewById(R.id.item_jifen_amount_tv);
        }
    }
}
