/*
 * Binds a list of ad entries to list rows, reusing inflated rows through a ViewHolder kept in each
 * row's tag. Callers pass a list to setAdsBeanList, which asks the list to redraw; until then the
 * row count is zero. Each row shows the title, creator nickname, view and share counts, start time
 * and a cover image that Glide loads.
 */
package com.example.administrator.xianzhiapp.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.administrator.xianzhiapp.R;
import com.example.administrator.xianzhiapp.model.AllFenLeiAdsBean;

import java.util.List;

public class ShouYeListViewAdapter extends BaseAdapter {

    private Context context;
    private List<AllFenLeiAdsBean.DataBean.AdsBean> adsBeanList;

    /**
     * Keeps the caller's list itself, not a copy, and then triggers a rebind of the visible rows.
     */
    public void setAdsBeanList(List<AllFenLeiAdsBean.DataBean.AdsBean> adsBeanList) {
        this.adsBeanList = adsBeanList;
        notifyDataSetChanged();
    }

    public ShouYeListViewAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list, before the first set call, gives zero rows, so getView never reads a
        // missing list.
        return adsBeanList==null ? 0:adsBeanList.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        // Only a newly inflated row builds a holder; a recycled row takes its holder back from the
        // tag, so the view lookups run once per row view.
        if(view == null){
            view= LayoutInflater.from(context).inflate(R.layout.item_shouyecontent,viewGroup,false);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.contentTv.setText(adsBeanList.get(i).getTitle());
        // The creator may be absent; the else branch clears the name so a recycled row does not
        // keep the previous entry's nickname.
        if(adsBeanList.get(i).getCreator()!=null){
            viewHolder.nameTv.setText(""+adsBeanList.get(i).getCreator().getNickname());
        }else {
            viewHolder.nameTv.setText("");
        }
        // Prefixing an empty string turns each count into text before it is shown.
        viewHolder.seeTv.setText(""+adsBeanList.get(i).getView_count());
        viewHolder.renshuTv.setText(""+adsBeanList.get(i).getShare_count());
        viewHolder.timeTv.setText(adsBeanList.get(i).getBegin_at());
        // Glide loads only for a non-empty cover URI, showing the stub while loading and the error
        // image if loading fails.
        if(adsBeanList.get(i).getCover()!=null&&adsBeanList.get(i).getCover().getUri().length()>0){
            Glide.with(context).load(adsBeanList.get(i).getCover().getUri()).
                    placeholder(R.mipmap.icon_stub).
                    error(R.mipmap.image_error).
                    into(viewHolder.imageView);
        }else {
            //复用的行没有封面时,清掉上一条的图片
            Glide.clear(viewHolder.imageView);
            // The else branch sets the stub directly, so a recycled row without a cover shows the
            // stub instead of an old image.
            viewHolder.imageView.setImageResource(R.mipmap.icon_stub);
        }
        return view;
    }

    class ViewHolder {
        TextView contentTv,nameTv,seeTv,renshuTv,timeTv;
        ImageView imageView;
        public ViewHolder(View view) {
          contentTv = (TextView) view.findViewById(R.id.item_shouyecontent_tv);
          imageView = (ImageView) view.findViewById(R.id.item_shouyecontent_iv);
            nameTv = (TextView) view.findViewById(R.id.item_ads_name_tv);
            seeTv = (TextView) view.findViewById(R.id.item_ads_see_tv);
            renshuTv = (TextView) view.findViewById(R.id.item_ads_renshu_tv);
            timeTv = (TextView) view.findViewById(R.id.item_ads_time_tv);
        }
    }
}
