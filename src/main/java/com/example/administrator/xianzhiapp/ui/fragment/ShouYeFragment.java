/*
 * Home screen fragment that settles on a city, then fills a category tab strip, an ad banner and a
 * scrolling prize notice from an HTTP service. The city comes either from MyApplication.city or
 * from a one-shot AMap location fix started once location permission is held. Either route sets
 * the local city, reloads categories and banners, and broadcasts the city name. Every request
 * builds its Authorization header from the UserInfo row read in initData, so that read must come
 * before any load. A background Runnable polls the notice endpoint every 15 seconds while
 * isWorking is true, and WebSocket and socket results reach a Handler as Message codes.
 */
package com.example.administrator.xianzhiapp.ui.fragment;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.example.administrator.xianzhiapp.MyApplication;
import com.example.administrator.xianzhiapp.R;
import com.example.administrator.xianzhiapp.base.BaseFragment;
import com.example.administrator.xianzhiapp.model.AdsBannerBean;
import com.example.administrator.xianzhiapp.model.AdsFenLeiBean;
import com.example.administrator.xianzhiapp.model.UserInfo;
import com.example.administrator.xianzhiapp.ui.activity.DingWeiActivity;
import com.example.administrator.xianzhiapp.ui.activity.GuanggaoDetailActivity;
import com.example.administrator.xianzhiapp.ui.activity.MessageActivity;
import com.example.administrator.xianzhiapp.ui.adapter.ShouYeFragmentAdapter;
import com.example.administrator.xianzhiapp.util.DatabaseXUtils;
import com.example.administrator.xianzhiapp.util.MarqueeView;
import com.example.administrator.xianzhiapp.widget.LocalImageHolderView;
import com.example.administrator.xianzhiapp.widget.ObservableScrollView;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.Socket;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

/*首页*/
public class ShouYeFragment extends BaseFragment implements View.OnClickListener{
    //轮播图
    private ConvenientBanner convenientBanner;
    //图片链接
    private String url = "http://img1.bdstatic.com/static/common/widget/shitu/images/camera_b659d28.png";
    //tablayout
    private TabLayout tabLayout;
    //viewpager
    private ViewPager viewPager;
    //fenlei 数据
    private List<String> titleList;
    //定位,信息
    private ImageView dingweiIv,messageIv;
    //滚动视图
    private ObservableScrollView scrollView;
    //循环图片字符串
    private List<String> stringList = new ArrayList<>();
    //图片数据
    private AdsBannerBean adsBannerBean;
    //跑马灯
    private TextView jiangTv;
    //获取jiangtv的高度
    private int jiangTvHigh;

    //屏幕的宽度
    private WindowManager windowManager;
    /**
     * Pull-to-refresh container. A pull reloads only the category tabs, and both callbacks of that
     * request call finishRefresh before doing anything else.
     */
    private MaterialRefreshLayout materialRefreshLayout;
    //adapter
    private ShouYeFragmentAdapter adapter;
    //title rl
    private RelativeLayout titleRl;
    private TextView titleTv;
    //progressabr
    private ProgressBar progressBar;

    //userinfo
    private UserInfo userInfo;

    //屏幕宽度
    private int screenWidth;
    //city tv
    private TextView cityTv;
    //自动获取的城市id
    private int cityId = 0;
    //开始获取定位
    public AMapLocationClient mLocationClient = null;
    /**
     * Callback for the one-shot request started in startGetLocation. Only a fix with
     * LOCATION_SUCCESS is used. Any other error code is logged, and the city stays as it was, so
     * tabs and banners are not loaded by this route.
     */
    public AMapLocationListener mLocationListener = new AMapLocationListener() {

        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            if (aMapLocation != null) {
                if (aMapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                    //定位成功回调信息，设置相关消息
                    //gps获取的定位信息
                    Log.d("DingWeiActivity","gaode-------->"+aMapLocation.getAddress());
                    Log.d("DingWeiActivity",aMapLocation.getCity());
                    cityTv.setText(aMapLocation.getCity());
                    // The city is stored both locally and in MyApplication.city. Because the two
                    // now match, onResume does not load again, and a later initData takes the
                    // known-city branch instead of locating.
                    city = aMapLocation.getCity();
                    MyApplication.city = city;
                    // Both loads read city, so it must be assigned first; the banner request sends
                    // it as location_id.
                    loadAdsFenLeiData();
                    loadLunBoAdsData();

                    //发送广播,设置city_id
                    Intent intent = new Intent("com.example.administrator.xianzhiapp.ui.activity.city_id");
                    // The extra named city_id carries the city name, the same text shown in
                    // cityTv, not a numeric id.
                    intent.putExtra("city_id",aMapLocation.getCity());
                    context.sendBroadcast(intent);
                } else {
                    //显示错误信息ErrCode是错误码，errInfo是错误信息
                    Log.e("AmapError", "location Error, ErrCode:"
                            + aMapLocation.getErrorCode() + ", errInfo:"
                            + aMapLocation.getErrorInfo());
                }
            }
        }
    };
    //声明mLocationOption对象
    public AMapLocationClientOption mLocationOption = null;


    @Override
    public int initLayout() {
        return R.layout.fragment_shouye;
    }

    @Override
    public void initView(View view) {
        convenientBanner = bindView(R.id.shouye_banner);
        tabLayout = bindView(R.id.shouye_tl);
        viewPager = bindView(R.id.shouye_vp);
        dingweiIv = bindView(R.id.dingwei_iv);
        messageIv = bindView(R.id.shouye_message_iv);
        scrollView = bindView(R.id.shouye_scrollView);
        jiangTv = bindView(R.id.shouye_jiang_tv);
        materialRefreshLayout = bindView(R.id.shouye_refresh);
        titleRl = bindView(R.id.shouye_title_rl);
        titleTv = bindView(R.id.shouye_title_tv);
        progressBar = bindView(R.id.shouyefragment_progressbar);
        cityTv = bindView(R.id.tv_city_shouye);
        marqueeView = bindView(R.id.marqueenview1);
        dingweiIv.setOnClickListener(this);
        messageIv.setOnClickListener(this);



        // Reads the display width in pixels once, when the view is built.
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        //获取屏幕宽
        screenWidth = windowManager.getDefaultDisplay().getWidth();

    }


    /**
     * Poller thread running MyThread, kept so onResume can tell whether it is still alive before
     * starting another.
     */
    private  Thread thread;
    /**
     * Runs after initView. It checks permission, which may start locating, loads the saved user
     * and starts the notice poller. It then sets up banner clicks, the notice height probe and
     * pull-to-refresh. If MyApplication.city already holds a city, that city is used at once
     * instead of waiting for a fix.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void initData() {
        //开启定位,获取权限
        getPermission();
        //从数据库中查询
        try {
            // findFirst returns the first stored UserInfo row. A DbException is only printed and
            // leaves userInfo unset, while every request method reads its token type and access
            // token.
            DbManager db = x.getDb(DatabaseXUtils.getDaoconfig());
            userInfo = db.findFirst(UserInfo.class);
        } catch (DbException e) {
            e.printStackTrace();
        }



        //启动线程
        thread = new Thread(new MyThread());
        // isWorking starts as true, so the loop requests the notice at once and then every 15
        // seconds.
        thread.start();



        //设置点击监听
        convenientBanner.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(context, GuanggaoDetailActivity.class);
                // The position indexes adsBannerBean's data list, which loadLunBoAdsData used in
                // the same order for the cover URLs given to setPages. The ad id string is parsed
                // into an int extra named adsid, e.g. "12" becomes 12.
                intent.putExtra("adsid",Integer.valueOf(adsBannerBean.getData().get(position).getId()));
                startActivity(intent);
            }
        });
        ViewTreeObserver observer =  jiangTv.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on its first call, so jiangTvHigh holds the height
                // from the first layout pass only.
                jiangTv.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                jiangTvHigh = jiangTv.getHeight();
            }
        });




        // Pull-up is enabled, but onRefreshLoadMore closes it straight away, so nothing extra is
        // loaded.
        materialRefreshLayout.setLoadMore(true);
        materialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(final MaterialRefreshLayout materialRefreshLayout) {
                progressBar.setVisibility(View.VISIBLE);
                loadAdsFenLeiData();
            }

            @Override
            public void onRefreshLoadMore(final MaterialRefreshLayout materialRefreshLayout) {
                super.onRefreshLoadMore(materialRefreshLayout);
                    materialRefreshLayout.finishRefreshLoadMore();
            }
        });
        //如果城市更新了,就更新数据
        if (MyApplication.city.length()>0){
            // A city already stored in MyApplication.city is reused here. Tabs and banners load
            // for it and its name is broadcast, just as the location callback does.
            city = MyApplication.city;
            cityTv.setText(city);
            loadAdsFenLeiData();
            loadLunBoAdsData();

            //发送广播,设置city_id
            Intent intent = new Intent("com.example.administrator.xianzhiapp.ui.activity.city_id");
            intent.putExtra("city_id",city);
            context.sendBroadcast(intent);
        }
    }

    /**
     * Requests coarse and fine location together when either is missing. When both are held,
     * locating starts only if MyApplication.city is empty, so a stored city is kept rather than
     * located again.
     */
    private void getPermission() {
        if (ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            // Request code 1 is the value onRequestPermissionsResult checks for.
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                    1);
        }else{
            //有权限,开始定位

            if (MyApplication.city.length() == 0) {
                startGetLocation();
            }
        }
    }

    /**
     * 开始定位
     */
    private void startGetLocation() {
        // 初始化定位
        mLocationClient = new AMapLocationClient(context);
        // 设置定位回调监听
        mLocationClient.setLocationListener(mLocationListener);


        // Options ask for a single high-accuracy fix with address data, which the callback needs
        // for getCity. They also turn off the location cache and set a 20000 ms network timeout.
        mLocationOption = new AMapLocationClientOption();
        //高精度定位模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置是否只定位一次
        mLocationOption.setOnceLocation(true);
        //设置发送定位请求的时间间隔
        mLocationOption.setInterval(1000);
        //设置是否返回地址信息
        mLocationOption.setNeedAddress(true);
        //设置是否强制刷新WIFI
        mLocationOption.setWifiActiveScan(false);
        mLocationOption.setMockEnable(true);
        //设置定位请求超时时间，单位是毫秒
        mLocationOption.setHttpTimeOut(20000);
        //设置是否使用缓存策略
        mLocationOption.setLocationCacheEnable(false);
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        //启动定位
        mLocationClient.startLocation();
        mLocationOption.setOnceLocationLatest(true);
    }

    /**
     * Fetches ad categories and rebuilds the tabs. Each call makes a new client with a 10000 ms
     * timeout and a versioned Accept header. The Authorization header joins the stored type and
     * token with a space, e.g. type T and token K give "T K".
     */
    private void loadAdsFenLeiData(){
        String url = "http://www.service-host.example:90/api/ads/categories";
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.setTimeout(10000);
        asyncHttpClient.addHeader("Accept", "application/x.xianzhi.v1+json");
        asyncHttpClient.addHeader("Authorization",userInfo.getToken_type()+" "+userInfo.getAccess_token());
        asyncHttpClient.get(url, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.d("ShouYeFragment", "11eestatusCode:" + statusCode);
                Log.d("ShouYeFragment", "11eerequestParams:" + responseString);
                materialRefreshLayout.finishRefresh();
                progressBar.setVisibility(View.GONE);
                // A null body is treated as a timeout. Otherwise the body is parsed as JSON and
                // its message field is shown in a toast; a body without that JSON is only printed.
                if (responseString == null) {
                    //网络请求超时
                    Toast.makeText(context, "网络请求超时", Toast.LENGTH_SHORT).show();
                } else {

                    try {
                        JSONObject obj = new JSONObject(responseString);
                        Toast.makeText(context, obj.getString("message"), Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.d("ShouYeFragment", "fenstatusCode:" + statusCode);
                Log.d("ShouYeFragment", "requestParams:" + responseString);
                materialRefreshLayout.finishRefresh();
                progressBar.setVisibility(View.GONE);
                //加载中已切到别的Tab,本页已移除
                if (!isAdded()) {
                    return;
                }
                Gson gson= new Gson();
                AdsFenLeiBean adsFenLeiBean =  gson.fromJson(responseString, AdsFenLeiBean.class);
                Collections.sort(adsFenLeiBean.getData(), new Comparator<AdsFenLeiBean.DataBean>() {
                    @Override
                    public int compare(AdsFenLeiBean.DataBean o1, AdsFenLeiBean.DataBean o2) {
                        // Sorts ids in descending order: the result is 1 when o1's id is smaller,
                        // so larger ids come first. Ids 3, 1, 2 become 3, 2, 1, and the tab order
                        // follows.
                        return o1.getId() < o2.getId() ? 1 : o1.getId() == o2.getId() ? 0 : -1;
                    }
                });
                titleList= new ArrayList<String>();
                for (AdsFenLeiBean.DataBean dataBean: adsFenLeiBean.getData()){
                    titleList.add(dataBean.getName());
                }
                // Each load builds a new adapter for the current city and fresh titles.
                // setupWithViewPager then recreates the tabs, so a refresh replaces them rather
                // than adding to them.
                adapter = new ShouYeFragmentAdapter(getChildFragmentManager(),city);
                adapter.setTitleList(titleList);
                viewPager.setAdapter(adapter);
                // Selected and unselected text use the same colour.
                tabLayout.setTabTextColors(getResources().getColor(R.color.colorTablayout),getResources().getColor(R.color.colorTablayout));
                tabLayout.setupWithViewPager(viewPager);
            }
        });
    }

    /*加载轮播图*/
    private void loadLunBoAdsData(){
        // Fetches banner ads for the current city, using the same timeout and headers as the
        // category request, and feeds their covers to the banner.
        String url = "http://www.service-host.example:90/api/indices/banners";
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.setTimeout(10000);
        asyncHttpClient.addHeader("Accept", "application/x.xianzhi.v1+json");
        asyncHttpClient.addHeader("Authorization",userInfo.getToken_type()+" "+userInfo.getAccess_token());
        RequestParams requestParams = new RequestParams();
        //判断城市是否获取到
        if (city.equals("")) {
            requestParams.put("location_id", cityId);
        }else{
            requestParams.put("location_id", city);
        }


        asyncHttpClient.get(url,requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Failure only logs, so the banner keeps whatever pages it had.
                Log.d("ShouYeFragment", "ebannerstatusCode:" + statusCode);
                Log.d("ShouYeFragment", "ebannerrequestParams:" + responseString);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.d("ShouYeFragment", "bannerstatusCode:" + statusCode);
                Log.d("ShouYeFragment", "bannerrequestParams:" + responseString);
                Gson gson= new Gson();
                // adsBannerBean is kept for the click listener, which looks items up by position.
                adsBannerBean =  gson.fromJson(responseString, AdsBannerBean.class);
                // Clearing first keeps repeated loads from stacking old covers. Covers are added
                // in data order, so page i matches data item i.
                stringList.clear();
                for (AdsBannerBean.DataBean bean:adsBannerBean.getData()){
                    stringList.add(bean.getCover());
                    Log.d("ShouYeFragment",  bean.getCover());
                }
                // LocalImageHolderView builds each page from a cover string. The indicator uses
                // the two mipmap images for the unselected and selected states.
                convenientBanner.setPages(
                        new CBViewHolderCreator<LocalImageHolderView>() {
                            @Override
                            public LocalImageHolderView createHolder() {
                                return new LocalImageHolderView();
                            }
                        }, stringList)
                        //设置指示器的方向
                        .setPageIndicator(new int[]{R.mipmap.weixuan, R.mipmap.xuanzhong})
                        .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        convenientBanner.startTurning(3000);
        //定位页选了别的城市,就按新城市更新数据
        if (!city.equals(MyApplication.city)) {
            city = MyApplication.city;
            cityTv.setText(city);
            loadAdsFenLeiData();
            loadLunBoAdsData();
        }
        //确保线程不为空,并且还活着
        if (thread != null && thread.isAlive()) {
            // A live thread only needs the flag set back, because it may still be in its sleep
            // from before the pause.
            isWorking = true;
        } else {
            //暂停时线程已结束,重新开启
            isWorking = true;
            // A thread that has left its loop cannot be started again, so a new one is created.
            thread = new Thread(new MyThread());
            thread.start();
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        convenientBanner.stopTurning();
        Log.d("ShouYeFragment", "pause");
        if (thread != null && thread.isAlive()) {
            isWorking = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mLocationClient is created only by startGetLocation, so it is null if locating never
        // started.
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
        }

        //停止循环
        marqueeView.stopScroll();
    }

    @Override
    public void onStart() {
        super.onStart();
        //开启循环
        marqueeView.startScroll();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.dingwei_iv: {
                //跳转到定位
                Intent intent = new Intent(context, DingWeiActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.shouye_message_iv:
                //跳转到信息与反馈
                Intent intent = new Intent(context, MessageActivity.class);
                startActivity(intent);

                break;
        }
    }

    /**
     * 权限请求的回调函数
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d("ShouYeFragment", "requestCode:" + requestCode);
        // Code 1 matches getPermission. Only grantResults[0], the coarse location result, decides
        // the outcome. On denial a toast is shown and getPermission asks again, so each denial
        // leads to a new request.
        if (requestCode == 1) { // 定位权限请求的 requestCode

            Log.d("ShouYeFragment", "grantResults[0]:" + grantResults[0]);
            // 判断是否授予了权限
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.d("ShouYeFragment","权限赋予,开始定位");
                startGetLocation();
            } else {
                // 没有获取到权限，提示并重新请求
                Toast.makeText(context, "你禁止了定位权限,将不能通过您所在位置获取数据,请赋予此项权限", Toast.LENGTH_SHORT).show();
                getPermission();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
    /************************************************推送***************************************************/
    public static int STATUS_CONNECT = 0x001;
    /**
     * Codes that Client puts in Message.what for handler: connected, text received and closed.
     */
    public static int STATUS_MESSAGE = 0x002;
    public static int STATUS_CLOSE = 0x003;

    /**
     * WebSocket client; its close event makes handler call connect on it again.
     */
    private Client mClient;
    /**
     * Handler(Callback) uses the looper of the thread that creates the fragment. Client posts its
     * events here, so jiangTv is updated on that thread rather than the socket's thread. Returning
     * false lets the Handler's own handleMessage run too.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == STATUS_CONNECT) {
                Log.d("ShouYeFragment","111"+msg.obj.toString());

            } else if (msg.what == STATUS_MESSAGE) {
                Log.d("ShouYeFragment","222"+msg.obj.toString());
                try {
                    // A pushed message must hold user.nickname and red_packets.amount. The amount
                    // is read as a double, so nickname N with amount 5 shows "N 获得5.0元红包". Missing
                    // keys throw JSONException, which is only printed.
                    JSONObject obj = new JSONObject(msg.obj.toString());
                    String name = obj.getJSONObject("user").getString("nickname");
                    double count = obj.getJSONObject("red_packets").getDouble("amount");
                    jiangTv.setText(name+" 获得"+count+"元红包");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (msg.what == STATUS_CLOSE) {
                Log.d("ShouYeFragment","333"+msg.obj.toString());
                mClient.connect();
            }
            return false;
        }
    });

    //请求跑马灯数据
    private void loadJianData(){
        // Requests the notice text with the same headers as the other calls. It is started from
        // the poller thread, and every reply goes to the shared responseHandler.
        String url = "http://www.service-host.example:90/api/money/share";
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.setTimeout(10000);
        asyncHttpClient.addHeader("Accept", "application/x.xianzhi.v1+json");
        asyncHttpClient.addHeader("Authorization",userInfo.getToken_type()+" "+userInfo.getAccess_token());
        asyncHttpClient.get(url,responseHandler);

    }
    /**
     * Shared by every notice poll. A reply's data string is written to both jiangTv and the
     * marquee, replacing any pushed red-packet text. A failure logs the body, or an empty string
     * when none arrived.
     */
    private TextHttpResponseHandler responseHandler = new TextHttpResponseHandler() {
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            Log.d("ShouYeFragmentooo11", responseString==null?"":responseString);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            Log.d("ShouYeFragmentooo11", responseString);
            try {
                JSONObject jsonObject = new JSONObject(responseString);
                jiangTv.setText(jsonObject.getString("data"));
                marqueeView.setText(jsonObject.getString("data"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Opens a plain TCP socket and reads until the server closes the stream. It then posts the
     * collected text to handler with what set to 1, in a Bundle under message. The call blocks for
     * the whole exchange, so it cannot run on the main thread, and an IOException is only printed.
     */
    protected void connectServerWithTCPSocket() {

        String host = "203.0.113.10";
        int port = 3000;
        Log.d("ShouYeFragment","开始连接");
        try {
            Socket client = new Socket(host, port);
            Log.d("ShouYeFragment","连接成功");
            Reader reader = new InputStreamReader(client.getInputStream());

            /* 读取会阻塞,直到服务器关闭连接*/
            char buf[] = new char[64]; //缓冲区
            int len;//每次读取的字符数
            StringBuffer stringBuffer = new StringBuffer();
            // read returns -1 only at end of stream, so text is gathered in chunks of up to 64
            // chars; 150 chars could arrive as 64, 64 and 22.
            while ((len = reader.read(buf)) != -1) {
                stringBuffer.append(new String(buf,0,len));
            }
            Log.d("ShouYeFragment","sb:"+stringBuffer);
            Message message = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("message",stringBuffer.toString());
            message.setData(bundle);
            message.what = 1;
            handler.sendMessage(message);
            reader.close();
            client.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    //开启线程
    private boolean isWorking = true;
    /**
     * While isWorking is true, each pass starts a notice request and sleeps 15 s. An interrupt
     * only cuts the sleep short, and the loop goes on if the flag is still set.
     */
    public class MyThread implements Runnable{
        @Override
        public void run() {
            while (isWorking){
                try {


                    loadJianData();
                    //每15秒请求一次
                    Thread.sleep(15 * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    //MarqueeView
    private MarqueeView marqueeView;
    /**
     * Current city name, empty until a fix or MyApplication.city supplies one. onResume compares
     * it with MyApplication.city to decide whether to reload.
     */
    private String city="";

    /**
     * Turns open, message and close events into Messages for handler, tagged with the STATUS
     * codes. They carry a welcome string, the raw text or a bye string; errors are only printed.
     */
    private class Client extends WebSocketClient {
        public Client(URI serverURI) {
            super(serverURI);
        }

        public Client(URI serverUri, Draft draft) {
            super(serverUri, draft);
        }

        @Override
        public void onOpen(ServerHandshake handshakedata) {
            Message msg = new Message();
            msg.what = STATUS_CONNECT;
            msg.obj = String.format("[Welcome：%s]", getURI());
            handler.sendMessage(msg);
        }

        @Override
        public void onMessage(String message) {
            Message msg = new Message();
            msg.what = STATUS_MESSAGE;
            msg.obj =  message;
            handler.sendMessage(msg);
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            Message msg = new Message();
            msg.what = STATUS_CLOSE;
            msg.obj = String.format("[Bye：%s]", getURI());
            handler.sendMessage(msg);

        }

        @Override
        public void onError(Exception ex) {
            ex.printStackTrace();
        }
    }
}
