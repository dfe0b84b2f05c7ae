/*
 * Supplies one banner page. createView builds a centre-cropped ImageView and keeps it, so it must
 * run before UpdateUI. UpdateUI then loads the page's image address into that view with Glide,
 * showing a stub while loading and an error image on failure.
 */
package com.example.administrator.xianzhiapp.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bigkoo.convenientbanner.holder.Holder;
import com.bumptech.glide.Glide;
import com.example.administrator.xianzhiapp.R;

/**
 * 轮播图的一页：一张按网址加载的图片
 */
public class LocalImageHolderView implements Holder<String> {

    private ImageView imageView;

    @Override
    public View createView(Context context) {
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }

    @Override
    public void UpdateUI(Context context, int position, String data) {
        Glide.with(context).load(data).placeholder(R.mipmap.icon_stub).error(R.mipmap.image_error).into(imageView);
    }
}
