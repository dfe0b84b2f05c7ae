/*
 * Shows a two-tab rank screen for the stored user. initData reads the first UserInfo row from the
 * local xUtils database, and loadPaiHangData uses that row's id and token to GET the rank data. On
 * success, the JSON body is parsed with Gson into a PaiHangBean. Its "me" entry fills the two
 * header labels, and the whole bean is handed to two PaiHangFragment pages that back the ViewPager
 * and its TabLayout. The request reads userInfo, so initData must load it before calling
 * loadPaiHangData.
 */
package com.example.administrator.xianzhiapp.ui.activity;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.administrator.xianzhiapp.R;
import com.example.administrator.xianzhiapp.base.BaseActivity;
import com.example.administrator.xianzhiapp.model.PaiHangBean;
import com.example.administrator.xianzhiapp.model.UserInfo;
import com.example.administrator.xianzhiapp.ui.adapter.PaiHangFragmentAdapter;
import com.example.administrator.xianzhiapp.ui.fragment.PaiHangFragment;
import com.example.administrator.xianzhiapp.util.AppUtils;
import com.example.administrator.xianzhiapp.util.DatabaseXUtils;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.xutils.ex.DbException;
import org.xutils.x;

public class PaiHangActivity extends BaseActivity {
    private ImageView backIv;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Set in initData from the first stored row. The request needs its user id, token type and
     * access token.
     */
    private UserInfo userInfo;
    private TextView leiJiTv,paiHangTv;
    /**
     * Built anew on each successful response and holds the two fragment pages.
     */
    private PaiHangFragmentAdapter adapter;
    @Override
    protected int getLayout() {
        return R.layout.activity_paihang;
    }

    @Override
    protected void initView() {
        AppUtils.fullScreenColor(this);
        backIv= bindView(R.id.paihang_back_iv);
        tabLayout= bindView(R.id.paihang_tl);
        viewPager= bindView(R.id.paihang_vp);
        leiJiTv= bindView(R.id.leiji_shouyi_tv);
        paiHangTv= bindView(R.id.paihang_tv);
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initData() {
        try {
            // findFirst returns the first stored UserInfo row. A DbException is only printed, so
            // userInfo keeps its previous value.
            userInfo= x.getDb(DatabaseXUtils.getDaoconfig()).findFirst(UserInfo.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        loadPaiHangData();
    }

    private void loadPaiHangData() {
        // The user id becomes the last path segment, e.g. id 42 gives .../ranking_s/42.
        String urlpaihang=String.format("http://www.app-server.example:90/api/red_packets/ranking_s/%s",userInfo.getUserId());
        Log.d("PaiHangActivity",urlpaihang);
        AsyncHttpClient client=new AsyncHttpClient();
        // 10000 milliseconds, i.e. ten seconds, per request.
        client.setTimeout(10000);
        client.addHeader("Accept","application/x.xianzhi.v1+json");
        // The header value is the token type and the access token joined by one space.
        client.addHeader("Authorization",userInfo.getToken_type()+" "+userInfo.getAccess_token());
        client.get(urlpaihang, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A failure only logs the body, so the labels stay unset and the pager gets no
                // adapter.
                Log.d("PaiHangActivity",  "sanfang"+"failure"+responseString);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.d("PaiHangActivity",  "success"+responseString);
                Gson gson=new Gson();
                PaiHangBean paiHangBean=gson.fromJson(responseString,PaiHangBean.class);
                // Both labels read the bean's data.me entry. The count follows the first label
                // text and the rank follows the second.
                leiJiTv.setText("累计收益："+paiHangBean.getData().getMe().getCount());
                paiHangTv.setText("排名："+paiHangBean.getData().getMe().getRank());
                List<Fragment> fragmentList=new ArrayList<>();
                // Both pages get the same parsed bean; only the second argument, 1 or 2, differs
                // between them.
                PaiHangFragment fragment1=new PaiHangFragment(paiHangBean,1);
                fragmentList.add(fragment1);
                PaiHangFragment fragment2=new PaiHangFragment(paiHangBean,2);
                fragmentList.add(fragment2);
                // The support fragment manager ties the pages' lifecycle to this activity.
                adapter=new PaiHangFragmentAdapter(getSupportFragmentManager());
                adapter.setFragmentList(fragmentList);
                viewPager.setAdapter(adapter);
                // setupWithViewPager builds the tabs from the adapter's pages, so it must come
                // after setAdapter.
                tabLayout.setupWithViewPager(viewPager);
                // The first colour is for unselected tab text and the second for the selected tab,
                // which the indicator below also uses.
                tabLayout.setTabTextColors(getResources().getColor(R.color.colorTablayout),getResources().getColor(R.color.colorGuangGaozhu));
                tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.colorGuangGaozhu));
            }
        });
    }
}
