/*
 * Feeds a ListView with comment rows taken from one of two comment lists, an AdsCommentsBean or a
 * StoreCommentsBean. Each setter stores its bean, switches the shared type flag and asks the list
 * to redraw. getCount and getView then read only the bean that the flag selects. Rows reuse an
 * inflated layout through a ViewHolder kept in the view tag, and each row shows the creator's
 * avatar and nickname, the comment text and its creation time.
 */
package com.example.administrator.xianzhiapp.ui.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.administrator.xianzhiapp.R;
import com.example.administrator.xianzhiapp.model.AdsCommentsBean;
import com.example.administrator.xianzhiapp.model.StoreCommentsBean;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

public class MoreCommentAdapter extends BaseAdapter {
    private Context context;
    private AdsCommentsBean adsCommentsBean;
    private StoreCommentsBean storeCommentsBean;
    /**
     * Selects which bean is shown: 0 until a setter runs, 1 after setAdsCommentsBean, 2 after
     * setStoreCommentsBean. Only the latest setter counts; the other bean is kept but ignored.
     */
    private int type = 0;


    public MoreCommentAdapter(Context context) {
        this.context = context;
    }

    public void setAdsCommentsBean(AdsCommentsBean adsCommentsBean) {
        this.adsCommentsBean = adsCommentsBean;
        type = 1;
        notifyDataSetChanged();
        Log.d("MoreCommentAdapter", "adstype:" + type);
    }

    public void setStoreCommentsBean(StoreCommentsBean storeCommentsBean) {
        this.storeCommentsBean = storeCommentsBean;
        type = 2;
        notifyDataSetChanged();
        Log.d("MoreCommentAdapter", "storetype:" + type);
    }

    @Override
    public int getCount() {
        // With type 0, or with the selected bean null, the count stays 0, so the list asks getView
        // for no rows.
        int count = 0;
        if (type == 1) {
            if (adsCommentsBean == null) {
                count = 0;
            } else {
                count = adsCommentsBean.getData().size();
            }
        } else if (type == 2) {
            if (storeCommentsBean == null) {
                count = 0;
            } else {
                count = storeCommentsBean.getData().size();
            }

        }
        Log.d("MoreCommentAdapter", "count:" + count);
        return count;
    }

    @Override
    public Object getItem(int position) {
        // Rows are not looked up by item or id; getView reads the selected bean directly by
        // position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A recycled row already carries its ViewHolder in its tag, so findViewById runs only once
        // per inflated row.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_storepinglun, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // position lies between 0 and getCount()-1, so get(position) reads an entry of the same
        // list that getCount measured. Ad avatars load with Picasso and store avatars with Glide,
        // and both show icon_little until the image arrives.
        if (type == 1) {
            Picasso.with(context).load(adsCommentsBean.getData().get(position).getCreator().getAvatar()).placeholder(R.mipmap.icon_little).into(viewHolder.circleImageView);
            Log.d("GuanggaoDetailActivity", "avatar:" + adsCommentsBean.getData().get(position).getCreator().getAvatar());
            viewHolder.nameTv.setText(adsCommentsBean.getData().get(position).getCreator().getNickname());

            viewHolder.contentTv.setText(adsCommentsBean.getData().get(position).getContent());
            viewHolder.timeTv.setText(adsCommentsBean.getData().get(position).getCreated_at());

        } else if (type == 2) {
            Glide.with(context).load(storeCommentsBean.getData().get(position).getCreator().getAvatar()).placeholder(R.mipmap.icon_little).into(viewHolder.circleImageView);
            Log.d("GuanggaoDetailActivity", "avatar:" + storeCommentsBean.getData().get(position).getCreator().getAvatar());
            viewHolder.nameTv.setText(storeCommentsBean.getData().get(position).getCreator().getNickname());

            viewHolder.contentTv.setText(storeCommentsBean.getData().get(position).getContent());
            viewHolder.timeTv.setText(storeCommentsBean.getData().get(position).getCreated_at());

        }
        return convertView;
    }

    /**
     * Holds the four child views of item_storepinglun so getView can fill them without searching
     * the layout again.
     */
    class ViewHolder {
        private CircleImageView circleImageView;
        private TextView nameTv;
        private TextView contentTv;
        private TextView timeTv;

        public ViewHolder(View view) {
            circleImageView = (CircleImageView) view.findViewById(R.id.store_pinglun_icon_civ);
            nameTv = (TextView) view.findViewById(R.id.store_pinglun_name_tv);
            contentTv = (TextView) view.findViewById(R.id.store_pinglun_content_tv);
            timeTv = (TextView) view.findViewById(R.id.store_pinglun_time_tv);
        }
    }
}
