/*
 * Reuses DingDanFragmentAdapter's fragment handling but fixes the titles to 周排行 and 总排行, ignoring
 * any title list set; it expects two fragments.
 */
package com.example.administrator.xianzhiapp.ui.adapter;

import android.support.v4.app.FragmentManager;

/**
 * 排行页的Tab:周排行、总排行
 */
public class PaiHangFragmentAdapter extends DingDanFragmentAdapter {

    private static final String[] TITLES = {"周排行", "总排行"};

    public PaiHangFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TITLES[position];
    }
}
