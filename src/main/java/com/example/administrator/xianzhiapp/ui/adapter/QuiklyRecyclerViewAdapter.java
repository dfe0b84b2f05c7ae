/*
 * Binds StoreBean items into rows of a BaseQuickAdapter list, setting the store name, price and
 * image for each row. Tapping a row opens StoreDetailActivity with the store's id as the "storeid"
 * extra, looked up in the list this adapter keeps.
 */
package com.example.administrator.xianzhiapp.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.example.administrator.xianzhiapp.MyApplication;
import com.example.administrator.xianzhiapp.R;
import com.example.administrator.xianzhiapp.model.StoreBean;
import com.example.administrator.xianzhiapp.ui.activity.StoreDetailActivity;

import java.util.List;

public class QuiklyRecyclerViewAdapter extends BaseQuickAdapter<StoreBean> {
    private List<StoreBean> storeBeen;
    private Context context;

    public QuiklyRecyclerViewAdapter(int layoutResId, List<StoreBean> data, Context context) {
        super(layoutResId, data);
        storeBeen = data;
        this.context = context;
    }

    @Override
    protected void convert(final BaseViewHolder baseViewHolder, StoreBean storeBean) {
        baseViewHolder.setText(R.id.item_store_name_tv, storeBean.getName())
                .setText(R.id.item_store_price_tv, storeBean.getPrice() + "");
        ImageView imageView = baseViewHolder.getView(R.id.store_item_iv);
        // Loads through the application context and shows R.mipmap.icon until the image arrives.
        Glide.with(MyApplication.getContext()).load(storeBean.getUrl()).placeholder(R.mipmap.icon).into(imageView);
        baseViewHolder.convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(context,StoreDetailActivity.class);
                // The position is read when the row is tapped, and one is subtracted before
                // indexing storeBeen: holder position 1 reads index 0, and position 3 reads index
                // 2.
                intent.putExtra("storeid",storeBeen.get(baseViewHolder.getPosition()-1).getId());
                context.startActivity(intent);
            }
        });

    }


}
