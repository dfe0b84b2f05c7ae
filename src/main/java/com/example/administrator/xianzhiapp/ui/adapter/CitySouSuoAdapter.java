/*
 * Lists city search results by name, reusing the item_brand row layout. The list is empty until
 * setSouSuoCityBean supplies a bean, which also triggers a redraw. getItem and getView read the
 * bean directly, relying on the list view to ask only for positions below getCount.
 */
package com.example.administrator.xianzhiapp.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.administrator.xianzhiapp.R;
import com.example.administrator.xianzhiapp.model.SouSuoCityBean;

/**
 * 城市搜索结果
 */
public class CitySouSuoAdapter extends BaseAdapter {

    private Context context;
    private SouSuoCityBean souSuoCityBean;

    public CitySouSuoAdapter(Context context) {
        this.context = context;
    }

    public void setSouSuoCityBean(SouSuoCityBean souSuoCityBean) {
        this.souSuoCityBean = souSuoCityBean;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null bean yields 0 rows; a set bean must have non-null data.
        return souSuoCityBean == null ? 0 : souSuoCityBean.getData().size();
    }

    @Override
    public Object getItem(int position) {
        return souSuoCityBean.getData().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Rows are inflated once and reused; only the name text is rewritten.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_brand, parent, false);
        }
        TextView nameTv = (TextView) convertView.findViewById(R.id.item_brand_tv);
        nameTv.setText(souSuoCityBean.getData().get(position).getName());
        return convertView;
    }
}
