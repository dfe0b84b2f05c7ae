/*
 * Lists messages from a MessageBean, each row showing title, content and creation time. Setting a
 * bean replaces the list and redraws, and before that the count is 0. The row methods read the
 * bean's data list by position without checks, relying on getCount to bound them.
 */
package com.example.administrator.xianzhiapp.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.administrator.xianzhiapp.R;
import com.example.administrator.xianzhiapp.model.MessageBean;

/**
 * 消息列表
 */
public class MessageAdapter extends BaseAdapter {

    private Context context;
    private MessageBean messageBean;

    public MessageAdapter(Context context) {
        this.context = context;
    }

    public void setMessageBean(MessageBean messageBean) {
        this.messageBean = messageBean;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null bean gives an empty list; a set bean needs non-null data.
        return messageBean == null ? 0 : messageBean.getData().size();
    }

    @Override
    public Object getItem(int position) {
        return messageBean.getData().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each new row is inflated with a ViewHolder stored in its tag; recycled rows fetch it
        // back instead of finding their views again.
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_message, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.titleTv.setText(messageBean.getData().get(position).getTitle());
        viewHolder.contentTv.setText(messageBean.getData().get(position).getContent());
        viewHolder.timeTv.setText(messageBean.getData().get(position).getCreated_at());
        return convertView;
    }

    /**
     * Caches the title, content and time views of one item_message row.
     */
    class ViewHolder {
        private TextView titleTv;
        private TextView contentTv;
        private TextView timeTv;

        public ViewHolder(View view) {
            titleTv = (TextView) view.findViewById(R.id.item_message_title_tv);
            contentTv = (TextView) view.findViewById(R.id.item_message_content_tv);
            timeTv = (TextView) view.findViewById(R.id.item_message_time_tv);
        }
    }
}
