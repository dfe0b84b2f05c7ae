/*
 * Binds each entry of a CollectionAdsBean's data list to a row inflated from item_collection. Each
 * row shows a cover image, the title, the view count, the share count and the date part of the
 * pivot's updated_at. The caller passes data in through setCollectionAdsBean and toggles checkbox
 * visibility with setBianji, and each of these rebinds the visible rows. Checkbox clicks write
 * straight into the matching item's check flag, so reading getCollectionAdsBean afterwards shows
 * which items are ticked.
 */
package com.example.administrator.xianzhiapp.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.administrator.xianzhiapp.R;
import com.example.administrator.xianzhiapp.model.CollectionAdsBean;

public class CollectionAdapter extends BaseAdapter {
    private Context context;
    private CollectionAdsBean collectionAdsBean;
    /**
     * While true, getView shows every row's checkbox; false hides it with GONE, so the row lays
     * out as if it had none.
     */
    private boolean isBianji=false;

    public void setBianji(boolean bianji) {
        isBianji = bianji;
        notifyDataSetChanged();
    }

    public CollectionAdapter(Context context) {
        this.context = context;
    }

    public void setCollectionAdsBean(CollectionAdsBean collectionAdsBean) {
        this.collectionAdsBean = collectionAdsBean;
        notifyDataSetChanged();
    }

    public CollectionAdsBean getCollectionAdsBean() {
        return collectionAdsBean;
    }

    @Override
    public int getCount() {
        // A null bean gives zero rows, so getView, which reads the bean without a guard, is not
        // called before data arrives.
        return collectionAdsBean == null ? 0 : collectionAdsBean.getData().size();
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_collection, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            // A recycled row reuses the holder stored in its tag, which avoids repeating the
            // findViewById lookups.
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if (isBianji){
            viewHolder.checkBox.setVisibility(View.VISIBLE);
        }else {
            viewHolder.checkBox.setVisibility(View.GONE);
        }
        // The checked state is reset from the item on each bind, because a recycled checkbox still
        // shows the previous row's state.
        viewHolder.checkBox.setChecked(collectionAdsBean.getData().get(position).isCheck());
        // A new listener replaces the old one on each bind so that it writes to this position;
        // isChecked inside onClick already reflects the toggled state.
        viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox checkBox= (CheckBox) v;
               collectionAdsBean.getData().get(position).setCheck(checkBox.isChecked());
            }
        });
        Glide.with(context).load(collectionAdsBean.getData().get(position).getCover().getUri()).placeholder(R.mipmap.icon_stub).error(R.mipmap.image_error)
                .into(viewHolder.collectionIv);
        viewHolder.collectionContentTv.setText(collectionAdsBean.getData().get(position).getTitle());
        viewHolder.collectionSeeTv.setText(collectionAdsBean.getData().get(position).getView_count() + "");
        viewHolder.collectionRenShuTv.setText("" + collectionAdsBean.getData().get(position).getShare_count());
        // Keeps characters 0 to 9 of updated_at, so the string must hold at least 10 characters or
        // substring throws.
        viewHolder.collectionTimeTv.setText(collectionAdsBean.getData().get(position).getPivot().getUpdated_at().substring(0, 10));
        return convertView;
    }

    class ViewHolder {
        CheckBox checkBox;
        TextView collectionContentTv;
        TextView collectionSeeTv;
        TextView collectionRenShuTv;
        TextView collectionTimeTv;
        ImageView collectionIv;

        public ViewHolder(View view) {
            checkBox = (CheckBox) view.findViewById(R.id.item_collection_cb);
            collectionContentTv = (TextView) view.findViewById(R.id.collection_content_tv);
            collectionSeeTv = (TextView) view.findViewById(R.id.collection_see_tv);
            collectionRenShuTv = (TextView) view.findViewById(R.id.collection_renshu_tv);
            collectionTimeTv = (TextView) view.findViewById(R.id.collection_time_tv);
            collectionIv = (ImageView) view.findViewById(R.id.collection_iv);
        }
    }
}
