/*
 * Feeds a ViewPager with caller-supplied fragments and matching tab titles. The page count follows
 * the fragment list alone, so titles must be set with at least as many entries before the tabs ask
 * for them.
 */
package com.example.administrator.xianzhiapp.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 订单页的Tab
 */
public class DingDanFragmentAdapter extends FragmentPagerAdapter {

    private List<String> titleList;
    private List<Fragment> fragmentList;

    public DingDanFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setTitleList(List<String> titleList) {
        this.titleList = titleList;
        notifyDataSetChanged();
    }

    public void setFragmentList(List<Fragment> fragmentList) {
        this.fragmentList = fragmentList;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the caller's own instance, so each list entry becomes one page.
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        // Zero pages until setFragmentList runs.
        return fragmentList == null ? 0 : fragmentList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titleList.get(position);
    }
}
