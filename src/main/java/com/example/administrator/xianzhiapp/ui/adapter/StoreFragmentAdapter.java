/*
 * Turns store category data into ViewPager pages, one StoreContentFragment per category, with each
 * tab titled by the category name. setStoreFenLeiBean supplies the data and triggers a refresh.
 * getItem, getCount and getPageTitle all index the same data list by position.
 */
package com.example.administrator.xianzhiapp.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.example.administrator.xianzhiapp.model.StoreFenLeiBean;
import com.example.administrator.xianzhiapp.ui.fragment.StoreContentFragment;

public class StoreFragmentAdapter extends FragmentPagerAdapter {

    private StoreFenLeiBean storeFenLeiBean;

    public void setStoreFenLeiBean(StoreFenLeiBean storeFenLeiBean) {
        this.storeFenLeiBean = storeFenLeiBean;
        notifyDataSetChanged();
    }

    public StoreFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        StoreContentFragment storeContentFragment = new StoreContentFragment();
        // The category id and sub name are set on the new fragment before it is returned, so the
        // values are in place before the pager adds it.
        storeContentFragment.setStoreId(storeFenLeiBean.getData().get(position).getId());
        storeContentFragment.setTitleContent(storeFenLeiBean.getData().get(position).getSub_name());
        return storeContentFragment;
    }

    @Override
    public int getCount() {
        // No data yet means zero pages, so the pager asks for no fragments.
        return storeFenLeiBean==null ? 0:storeFenLeiBean.getData().size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return storeFenLeiBean.getData().get(position).getName();
    }
}
