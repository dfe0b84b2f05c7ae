/*
 * Turns every adapter row into a child of this vertical layout, so a list can sit inside a
 * ScrollView. setAdapter only stores the adapter. Nothing appears until bindLinearLayout runs, and
 * it must run again after the data changes.
 */
package com.example.administrator.xianzhiapp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * 放在 ScrollView 里的"列表"：把 adapter 的每一行都加进这个竖直的 LinearLayout
 */
public class LinearLayoutForListView extends LinearLayout {

    private BaseAdapter adapter;
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClicked(View view, Object o, int i);
    }

    public LinearLayoutForListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void bindLinearLayout() {
        // Clears the earlier rows so rebinding does not duplicate them. The adapter must already
        // be set.
        removeAllViews();
        final BaseAdapter rows = adapter;
        for (int i = 0; i < rows.getCount(); i++) {
            final int position = i;
            // Rows are never recycled: convertView is null, so the adapter builds a fresh view for
            // every position.
            View row = rows.getView(i, null, this);
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClicked(v, rows.getItem(position), position);
                    }
                }
            });
            addView(row);
        }
    }
}
