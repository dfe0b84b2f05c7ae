/*
 * Fetches the list of goods categories once and turns it into tabs backed by a ViewPager. initData
 * reads the stored user's token and sends one request. On success the parsed StoreFenLeiBean goes
 * to a StoreFragmentAdapter built on the child fragment manager, and the TabLayout is linked to
 * the pager. A failure is only logged, so the tabs stay empty until the fragment is created again.
 */
package com.example.administrator.xianzhiapp.ui.fragment;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;

import com.example.administrator.xianzhiapp.R;
import com.example.administrator.xianzhiapp.base.BaseFragment;
import com.example.administrator.xianzhiapp.model.StoreFenLeiBean;
import com.example.administrator.xianzhiapp.model.UserInfo;
import com.example.administrator.xianzhiapp.ui.adapter.StoreFragmentAdapter;
import com.example.administrator.xianzhiapp.util.DatabaseXUtils;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.xutils.ex.DbException;
import org.xutils.x;

public class StoreFragment extends BaseFragment {
    private TabLayout tabLayout;
    private ViewPager viewPager;

    private UserInfo userInfo;
    private StoreFragmentAdapter adapter;

    @Override
    public int initLayout() {
        return R.layout.fragment_store;
    }

    @Override
    public void initView(View view) {
        tabLayout = bindView(R.id.store_tl);
        viewPager = bindView(R.id.store_vp);
    }

    @Override
    public void initData() {

        try {
            // The first stored UserInfo row supplies the token; on a DbException the error is only
            // printed.
            userInfo = x.getDb(DatabaseXUtils.getDaoconfig()).findFirst(UserInfo.class);
        } catch (DbException e) {
            e.printStackTrace();
        }

        // Only one request is made; this fragment has no refresh path.
        loadShopFenLeiData();
    }

    private void loadShopFenLeiData() {

        String url = "http://www.mall.example:90/api/goods/categories";
        Log.d("StoreFragment", url);

        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.setTimeout(10000);
        asyncHttpClient.addHeader("Accept", "application/x.xianzhi.v1+json");
        // The Authorization value is the token type, a space, then the access token.
        asyncHttpClient.addHeader("Authorization", userInfo.getToken_type() + " " + userInfo.getAccess_token());
        asyncHttpClient.get(url, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.d("StoreFragment", "eestatusCode:" + statusCode);
                Log.d("StoreFragment", "eerequestParams:" + responseString);

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // The response can arrive after the fragment is detached; getChildFragmentManager
                // and getResources below need it to be attached, so the result is dropped then.
                if (!isAdded()) {
                    return;
                }

                Log.d("StoreFragment", "statusCode:" + statusCode);
                Log.d("StoreFragment", "requestParams:" + responseString);

                Gson gson = new Gson();
                StoreFenLeiBean storeFenLeiBean = gson.fromJson(responseString, StoreFenLeiBean.class);

                // The child fragment manager is used because the pages are nested inside this
                // fragment; each success makes a new adapter.
                adapter = new StoreFragmentAdapter(getChildFragmentManager());
                adapter.setStoreFenLeiBean(storeFenLeiBean);
                viewPager.setAdapter(adapter);
                // The pager gets its adapter before it is linked, so the tabs are built from that
                // adapter's pages.
                tabLayout.setupWithViewPager(viewPager);
                // Normal and selected tab text share one color, so only the indicator color marks
                // the selected tab.
                tabLayout.setTabTextColors(getResources().getColor(R.color.colorTablayout), getResources().getColor(R.color.colorTablayout));
                tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.colorTablayoutLine));
            }
        });
    }
}
