/*
 * Builds the two 广告主 tabs from one bean: position 0 becomes GuangGaoZhuFragment type 1 and
 * position 1 becomes type 2, each given the same bean.
 */
package com.example.administrator.xianzhiapp.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.example.administrator.xianzhiapp.model.GuangGaoZhuBean;
import com.example.administrator.xianzhiapp.ui.fragment.GuangGaoZhuFragment;

/**
 * 广告主页的Tab:浏览(type 1)、转发(type 2)
 */
public class GuangGaoZhuAdapter extends FragmentPagerAdapter {

    private static final String[] TITLES = {"浏览", "转发"};
    private GuangGaoZhuBean guangGaoZhuBean;

    public GuangGaoZhuAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setGuangGaoZhuBean(GuangGaoZhuBean guangGaoZhuBean) {
        this.guangGaoZhuBean = guangGaoZhuBean;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        // position + 1 turns the 0-based page into the 1-based type, e.g. page 1 becomes type 2.
        return new GuangGaoZhuFragment(position + 1, guangGaoZhuBean);
    }

    @Override
    public int getCount() {
        // No tabs until a bean arrives, then always two, one per title.
        return guangGaoZhuBean == null ? 0 : TITLES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TITLES[position];
    }
}
