/*
 * Pages the home screen's ad categories: one ShouYeContentFragment per title, built from its
 * position and the city given at construction. The count follows the title list, and item ids
 * combine the city with the position.
 */
package com.example.administrator.xianzhiapp.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.example.administrator.xianzhiapp.ui.fragment.ShouYeContentFragment;

import java.util.List;

/**
 * 首页广告分类的Tab
 */
public class ShouYeFragmentAdapter extends FragmentPagerAdapter {

    private String city;
    private List<String> titleList;

    public ShouYeFragmentAdapter(FragmentManager fm, String city) {
        super(fm);
        // Null becomes an empty string so the hashCode in getItemId is always available.
        this.city = city == null ? "" : city;
    }

    public void setTitleList(List<String> titleList) {
        this.titleList = titleList;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return new ShouYeContentFragment(position, city);
    }

    /**
     * The city hash fills the high 32 bits and the position the low ones; with city "" (hash 0),
     * page 2 gets id 2.
     */
    @Override
    public long getItemId(int position) {
        //城市不同则用不同的id,避免沿用缓存里旧城市的页面
        return ((long) city.hashCode() << 32) | position;
    }

    @Override
    public int getCount() {
        return titleList == null ? 0 : titleList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titleList.get(position);
    }
}
