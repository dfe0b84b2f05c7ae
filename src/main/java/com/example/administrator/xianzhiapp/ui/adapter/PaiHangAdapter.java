/*
 * Shows a ranking list from a PaiHangBean in a ListView. The type passed with the bean chooses the
 * weekly rankings (type 1) or the total rankings (type 2). Each row gets its rank number, the
 * user's nickname and a red packet count, and rows reuse views through a ViewHolder kept in the
 * view tag.
 */
package com.example.administrator.xianzhiapp.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.administrator.xianzhiapp.R;
import com.example.administrator.xianzhiapp.model.PaiHangBean;

public class PaiHangAdapter extends BaseAdapter {

    private Context context;
    private PaiHangBean paiHangBean;
    /**
     * Stays 0 until setPaiHangBean runs. Any value other than 1 or 2 makes getCount return 0 and
     * leaves row texts unset.
     */
    private int type;

    public PaiHangAdapter(Context context) {
        this.context = context;
    }

    public void setPaiHangBean(PaiHangBean paiHangBean, int type) {
        this.paiHangBean = paiHangBean;
        this.type = type;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int count = 0;
        if (type == 1) {
            // The bean is read without a null check here, so a type of 1 or 2 must come with a
            // non-null bean holding data.
            count = paiHangBean.getData().getWeek_rankings().size();
        } else if (type == 2) {
            count = paiHangBean.getData().getTotal_rankings().size();
        }
        return count;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_paihang, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if (type == 1) {
            viewHolder.phoneTv.setText(paiHangBean.getData().getWeek_rankings().get(position).getUser().getNickname());
            // The count is appended to an empty string because TextView.setText(int) would treat a
            // bare int as a string resource id.
            viewHolder.jiangjinTv.setText(paiHangBean.getData().getWeek_rankings().get(position).getRed_packets_count() + "");
        } else if (type == 2) {
            viewHolder.phoneTv.setText(paiHangBean.getData().getTotal_rankings().get(position).getUser().getNickname());
            viewHolder.jiangjinTv.setText(paiHangBean.getData().getTotal_rankings().get(position).getRed_packets_count() + "");
        }
        // The rank comes from the row position, not from the data: position 0 shows "1" and
        // position 9 shows "10".
        viewHolder.paimingTv.setText((position + 1) + "");
        return convertView;
    }


    class ViewHolder {
        private TextView paimingTv;
        private TextView phoneTv;
        private TextView jiangjinTv;

        public ViewHolder(View view) {
            paimingTv = (TextView) view.findViewById(R.id.item_paihang_paiming_tv);
            phoneTv = (TextView) view.findViewById(R.id.item_paihang_phone_tv);
            jiangjinTv = (TextView) view.findViewById(R.id.item_paihang_jiangjin_tv);
        }
    }
}
