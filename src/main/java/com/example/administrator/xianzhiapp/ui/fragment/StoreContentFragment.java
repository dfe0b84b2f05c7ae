/*
 * Shows one goods category as a two-column grid, loaded page by page from a paginated HTTP
 * endpoint, with pull-to-refresh and load-more. The host passes the category id and header title
 * through the setters. initData then reads the stored user's token, requests page one and wires
 * the refresh layout: a pull reloads page one, and load-more follows the next-page link saved from
 * the last response. Each response is parsed with Gson into StoreBean rows. A first page builds a
 * new adapter with a title header, and later pages are handed to that adapter; nextUrl is the
 * state the response handler and the load-more listener share.
 */
package com.example.administrator.xianzhiapp.ui.fragment;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.example.administrator.xianzhiapp.R;
import com.example.administrator.xianzhiapp.base.BaseFragment;
import com.example.administrator.xianzhiapp.model.StoreBean;
import com.example.administrator.xianzhiapp.model.StoreFenLeiDataBean;
import com.example.administrator.xianzhiapp.model.UserInfo;
import com.example.administrator.xianzhiapp.ui.adapter.QuiklyRecyclerViewAdapter;
import com.example.administrator.xianzhiapp.util.DatabaseXUtils;
import com.example.administrator.xianzhiapp.widget.WrapRecyclerView;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.xutils.ex.DbException;
import org.xutils.x;

@SuppressLint("ValidFragment")
public class StoreContentFragment extends BaseFragment {

    private TextView textView;
    private WrapRecyclerView recyclerView;
    private MaterialRefreshLayout materialRefreshLayout;

    private UserInfo userInfo;
    /**
     * Category id put into the first-page URL; it must be set before initData runs, because
     * initData sends the first request at once.
     */
    private int storeId = 0;
    private List<StoreBean> storeBeanArrayList;
    private QuiklyRecyclerViewAdapter recyclerViewAdapter;
    private StoreFenLeiDataBean storeFenLeiDataBean;
    /**
     * Text placed in the grid header each time a first page is shown; it defaults to empty, so the
     * header is blank if it is never set.
     */
    private String titleContent = "";
    /**
     * Next-page link from the last successful response's pagination links; null or empty means
     * there is no further page.
     */
    private String nextUrl = "";

    public void setStoreId(int storeId) {
        this.storeId = storeId;
    }

    public void setTitleContent(String titleContent) {
        this.titleContent = titleContent;
    }

    @Override
    public int initLayout() {
        return R.layout.fragment_storecontent;
    }

    @Override
    public void initView(View view) {
        textView = bindView(R.id.storecontent_tv);
        recyclerView = bindView(R.id.store_rv);
        materialRefreshLayout = bindView(R.id.store_refresh);
    }

    @Override
    public void initData() {
        // The first stored UserInfo row supplies the token for every request here; on a
        // DbException the error is only printed and userInfo keeps its previous value.
        try {
            userInfo = x.getDb(DatabaseXUtils.getDaoconfig()).findFirst(UserInfo.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        // The first page is requested before the listener is attached, so the grid fills without
        // any user gesture.
        loadStoreData(0);
        materialRefreshLayout.setLoadMore(true);
        materialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                loadStoreData(0);
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                super.onRefreshLoadMore(materialRefreshLayout);
                // Load-more only sends a request when the previous response gave a next link.
                if (nextUrl != null && nextUrl.length() > 0) {
                    loadStoreData(1);
                } else {
                    // No request is sent here, so the load-more indicator is finished directly;
                    // nothing else would stop it.
                    Toast.makeText(context, "无更多数据", Toast.LENGTH_SHORT).show();
                    materialRefreshLayout.finishRefreshLoadMore();
                }

            }


        });
    }

    // type 0 loads the first page, type 1 loads the next page
    private void loadStoreData(final int type) {

        // type 0 builds the URL from storeId, and type 1 reuses nextUrl exactly as the server
        // returned it.
        Log.d("StoreContentFragment", "storeId:" + storeId);
        String url = "";
        if (type == 0) {
            // %s turns the int storeId into its decimal text, so storeId 5 yields the path
            // categories/5/goods with include=cover, which asks for each item's cover.
            url = String.format("http://www.mall.example:90/api/categories/%s/goods?include=cover",
                    storeId);
        } else {
            url = this.nextUrl;
        }

        // A new client is created on every call, with a 10-second timeout.
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.setTimeout(10000);
        asyncHttpClient.addHeader("Accept", "application/x.xianzhi.v1+json");
        // The header value joins token type and access token with one space, so type Bearer and
        // token abc give "Bearer abc".
        asyncHttpClient.addHeader("Authorization", userInfo.getToken_type() + " " + userInfo.getAccess_token());
        asyncHttpClient.get(url, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.d("StoreContentFragment", "ebannerstatusCode:" + statusCode);
                Log.d("StoreContentFragment", "ebannerrequestParams:" + responseString);
                // Both callbacks finish the load-more indicator only for type 1 and always finish
                // the pull-refresh indicator, so neither spinner is left running.
                if (type == 1) {
                    materialRefreshLayout.finishRefreshLoadMore();
                }
                materialRefreshLayout.finishRefresh();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

                Log.d("StoreContentFragment", "statusCode:" + statusCode);
                Log.d("StoreContentFragment", "requestParams:" + responseString);
                if (type == 1) {
                    materialRefreshLayout.finishRefreshLoadMore();
                }
                ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setText(responseString);
                materialRefreshLayout.finishRefresh();
                Gson gson = new Gson();
                storeFenLeiDataBean = gson.fromJson(responseString, StoreFenLeiDataBean.class);
                // nextUrl is overwritten by every successful response, so a pull-refresh also
                // resets paging to follow page one's next link.
                nextUrl = storeFenLeiDataBean.getMeta().getPagination().getLinks().getNext();
                // The list holds only this response's rows, not the rows shown so far.
                storeBeanArrayList = new ArrayList<>();
                // Each item maps id and name directly, exchange_value becomes the price and the
                // cover's uri becomes the image url.
                for (int i = 0; i < storeFenLeiDataBean.getData().size(); i++) {
                    StoreBean storeBean = new StoreBean();
                    storeBean.setId(storeFenLeiDataBean.getData().get(i).getId());
                    storeBean.setName(storeFenLeiDataBean.getData().get(i).getName());
                    storeBean.setPrice(storeFenLeiDataBean.getData().get(i).getExchange_value());
                    storeBean.setUrl(storeFenLeiDataBean.getData().get(i).getCover().getUri());
                    storeBeanArrayList.add(storeBean);
                }
                // A first page replaces the adapter, layout manager and header, so a refresh
                // rebuilds the grid instead of adding to it.
                if (type == 0) {

                    recyclerViewAdapter = new QuiklyRecyclerViewAdapter
                            (R.layout.item_storecontent, storeBeanArrayList, context);
                    recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
                    View view = LayoutInflater.from(context).inflate(R.layout.head_storecontent, null);
                    TextView nameTv = (TextView) view.findViewById(R.id.storecontent_tv);
                    nameTv.setText("" + titleContent);
                    recyclerViewAdapter.addHeaderView(view);
                    recyclerView.setAdapter(recyclerViewAdapter);
                } else {
                    // Later pages pass only the new rows to the adapter made by the last
                    // successful first-page load, so such a load must have succeeded before
                    // load-more runs.
                    recyclerViewAdapter.notifyDataChangedAfterLoadMore(storeBeanArrayList, true);
                }


            }
        });
    }
}
