/*
 * Shows a screen of five fragments in a ViewPager under a TabLayout, plus a back icon that closes
 * the activity. initView binds the views. initData then builds the title and fragment lists, hands
 * both to DingDanFragmentAdapter and links the tab strip to the pager.
 */
package com.example.administrator.xianzhiapp.ui.activity;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.example.administrator.xianzhiapp.R;
import com.example.administrator.xianzhiapp.base.BaseActivity;
import com.example.administrator.xianzhiapp.ui.adapter.DingDanFragmentAdapter;
import com.example.administrator.xianzhiapp.ui.fragment.AllDingDanFragment;
import com.example.administrator.xianzhiapp.ui.fragment.DaiChuLiFragment;
import com.example.administrator.xianzhiapp.ui.fragment.DaiFaHuoFragment;
import com.example.administrator.xianzhiapp.ui.fragment.YiFaHuoFragment;
import com.example.administrator.xianzhiapp.ui.fragment.YiWanChengFragment;
import com.example.administrator.xianzhiapp.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class DingDanActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backIv;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private List<String> titleList;
    private List<Fragment> fragmentList;
    private DingDanFragmentAdapter adapter;
    @Override
    protected int getLayout() {
        return R.layout.activity_dingdan;
    }

    @Override
    protected void initView() {
        AppUtils.fullScreenColor(this);

        tabLayout = bindView(R.id.dingdan_tablayout);
        viewPager = bindView(R.id.dingdan_vp);
        backIv = bindView(R.id.dingdan_back_iv);
        backIv.setOnClickListener(this);

    }

    @Override
    protected void initData() {
        // The two lists must exist before they are passed to the adapter below. This step relies
        // on tabLayout and viewPager already being bound by initView.
        initDataFragment();
        adapter = new DingDanFragmentAdapter(getSupportFragmentManager());
        adapter.setTitleList(titleList);
        adapter.setFragmentList(fragmentList);
        //TabLayout关联ViewPager
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setAdapter(adapter);
        // The same color is passed for normal and selected text, so every tab label looks alike;
        // only the indicator color below marks the current tab.
        tabLayout.setTabTextColors(getResources().getColor(R.color.colorTablayout), getResources().getColor(R.color.colorTablayout));
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.colorTablayoutLine));
        tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);
    }
    /**
     * Builds two parallel lists in which the title at index i labels the fragment at index i. Both
     * lists must keep the same length and order. Each call creates new fragment instances.
     */
    private void initDataFragment() {
        titleList = new ArrayList<>();
        titleList.add("全部");
        titleList.add("待处理");
        titleList.add("待发货");
        titleList.add("已发货");
        titleList.add("已完成");

        fragmentList = new ArrayList<>();
        fragmentList.add(new AllDingDanFragment());
        fragmentList.add(new DaiChuLiFragment());
        fragmentList.add(new DaiFaHuoFragment());
        fragmentList.add(new YiFaHuoFragment());
        fragmentList.add(new YiWanChengFragment());

    }

    @Override
    public void onClick(View v) {
        // Only the back icon is registered with this listener, so this is the single case handled.
        switch (v.getId()){
            case R.id.dingdan_back_iv:
                finish();
                break;
        }
    }
}
