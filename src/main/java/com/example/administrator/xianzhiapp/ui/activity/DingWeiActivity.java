/*
 * Lets the user pick a city and announces the choice to the rest of the app. initData loads the
 * stored user and fetches a pinyin-grouped city list with that user's token. The list is shown in
 * an expandable list where group 0 holds hot cities and each later group is one letter from A to
 * Z. initData also starts a single AMap location fix whose result fills the header row. Pressing
 * search in the text box swaps the list for a keyword result list. Each path that picks a city
 * stores its name in MyApplication.city, broadcasts its id under the city_id action, then finishes
 * the activity.
 */
package com.example.administrator.xianzhiapp.ui.activity;

import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.baidu.location.LocationClient;
import com.example.administrator.xianzhiapp.MyApplication;
import com.example.administrator.xianzhiapp.R;
import com.example.administrator.xianzhiapp.base.BaseActivity;
import com.example.administrator.xianzhiapp.model.CityBean2;
import com.example.administrator.xianzhiapp.model.SouSuoCityBean;
import com.example.administrator.xianzhiapp.model.UserInfo;
import com.example.administrator.xianzhiapp.ui.adapter.CitySouSuoAdapter;
import com.example.administrator.xianzhiapp.ui.adapter.DingWeiExpandableListViewAdapter;
import com.example.administrator.xianzhiapp.util.AppUtils;
import com.example.administrator.xianzhiapp.util.DatabaseXUtils;
import com.example.administrator.xianzhiapp.widget.FindCarBrandSideBar;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.ex.DbException;
import org.xutils.x;

public class DingWeiActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backIv,delCityIv;
    private ExpandableListView expandableListView;
    private FindCarBrandSideBar findCarBrandSideBar;
    private TextView charTv;
    private EditText findCityEt;
    private DingWeiExpandableListViewAdapter adapter;
    private CitySouSuoAdapter cityAdapter;
    private View view;
    private TextView newCityTv;
    private CityBean2 cityBean2;
    private ListView sousuoLv;
    private RelativeLayout elvRl;
    private Button quxiaoBtn;
    private UserInfo userInfo;
    private LocationClient locationClient;
    private Field[] fields;
    /**
     * cityId and city hold the last entry chosen from the expandable list. The search path sets
     * cityId but writes MyApplication.city directly, and the header path sets neither field.
     */
    private int cityId;
    /**
     * Name of the located city. It changes only when a location fix succeeds and is the keyword
     * sent when the header row is tapped.
     */
    private String nowCity="";
    private String city;
    @Override
    protected int getLayout() {
        return R.layout.activity_dingwei;
    }

    @Override
    protected void initView() {
        AppUtils.fullScreenColor(this);
        // Pans the window instead of resizing it, so the keyboard opened by the search box does
        // not squeeze the city list layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        expandableListView = bindView(R.id.dingwei_el);
        findCarBrandSideBar = bindView(R.id.dingwei_sidebar);
        charTv = bindView(R.id.dingwei_dialog_tv);
        backIv = bindView(R.id.dingwei_back_iv);
        findCityEt = bindView(R.id.find_city_et);
        sousuoLv = bindView(R.id.dingwei_lv);
        elvRl = bindView(R.id.elv_rl);
        delCityIv = bindView(R.id.del_city_iv);
        quxiaoBtn = bindView(R.id.quxiao_btn);
        backIv.setOnClickListener(this);
        delCityIv.setOnClickListener(this);
        quxiaoBtn.setOnClickListener(this);

        // Header row shown above the city list. It is attached in City() once data arrives, and
        // its text is set later by the location callback.
        view = LayoutInflater.from(this).inflate(R.layout.dingwei_head,null);

        newCityTv = (TextView) view.findViewById(R.id.dangqian_city_tv);
        // Removes the default expand arrow. Groups stay open anyway, because City() expands them
        // all and group clicks are consumed.
        expandableListView.setGroupIndicator(null);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadNowCityData(nowCity);
            }
        });
    }/**
     * 获取当前城市解析数据
     */
    private void loadNowCityData(final String cityContent) {
        // Looks up the located city by name and uses only the first match. That match's name goes
        // to MyApplication.city and its id goes out in the broadcast, then the activity closes.
        String url = "http://api.cityservice.example:90/api/cities/search";
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        // Ten-second timeout. The same Accept header is sent on all three requests in this class.
        asyncHttpClient.setTimeout(10000);
        asyncHttpClient.addHeader("Accept","application/x.xianzhi.v1+json");
        RequestParams requestParams = new RequestParams();
        requestParams.put("keyword",cityContent);
        asyncHttpClient.get(url, requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A failed request is only logged, so the picker stays open with no message to the
                // user.
                Log.d("DingWeiActivity","ecitystatusCode:"+statusCode);
                Log.d("DingWeiActivity","ecityrequestParams:"+responseString);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.d("DingWeiActivity","sousuostatusCode:"+statusCode);
                Log.d("DingWeiActivity","sousuorequestParams:"+responseString);
                Gson gson = new Gson();
                SouSuoCityBean souSuoCityBean = gson.fromJson(responseString, SouSuoCityBean.class);
                // With an empty result list nothing happens and the activity stays open.
                if (souSuoCityBean.getData().size()>0){
                    MyApplication.city = souSuoCityBean.getData().get(0).getName();
                    // Receivers must register for this exact action and read "city_id" as a String
                    // extra, since the numeric id is converted with String.valueOf.
                    Intent intent = new Intent("com.example.administrator.xianzhiapp.ui.activity.city_id");
                    intent.putExtra("city_id",String.valueOf(souSuoCityBean.getData().get(0).getId()));
                    sendBroadcast(intent);
                    finish();
                }


            }
        });
    }

    /**
     * Letter keys read in order from the "cities" object. Their index k here becomes group k+1 in
     * the list, after the hot-city group at 0.
     */
    private String [] chrArray = new String[]{"A","B","C","D","E","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U","V","W","X","Y","Z"};
    @Override
    protected void initData(){

        try {
            // Must run before City(), which builds its Authorization header from userInfo.
            userInfo = x.getDb(DatabaseXUtils.getDaoconfig()).findFirst(UserInfo.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        // Starts an asynchronous request that fills the list in its callback. The listeners below
        // are therefore attached before any data exists.
        City();
        //初始化定位
        mLocationClient = new AMapLocationClient(getApplicationContext());
        //设置定位回调监听
        mLocationClient.setLocationListener(mLocationListener);
        //初始化AMapLocationClientOption对象
        mLocationOption = new AMapLocationClientOption();
        // 设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //只定位一次
        mLocationOption.setOnceLocation(true);
        //设置定位间隔,单位毫秒
        mLocationOption.setInterval(1000);
        //设置是否返回地址信息
        mLocationOption.setNeedAddress(true);
        //设置是否强制刷新WIFI
        mLocationOption.setWifiActiveScan(false);
        //设置是否允许模拟位置
        mLocationOption.setMockEnable(true);
        //设置联网超时时间,单位是毫秒
        mLocationOption.setHttpTimeOut(20000);
        //关闭缓存机制
        mLocationOption.setLocationCacheEnable(false);
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        //启动定位
        mLocationClient.startLocation();
        mLocationOption.setOnceLocationLatest(true);


        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

                // Returning true marks the click as handled, so the list never collapses or
                // expands a group on tap.
                return true;
            }
        });
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Group 0 is the hot-city list. Any other group g maps to letter entry g-1; for
                // example, groupPosition 3 reads letter index 2, "C", and childPosition picks the
                // city within it.
                if (groupPosition==0){
                    cityId =cityBean2.getHotCityBeanList().get(childPosition).getId();
                    city = cityBean2.getHotCityBeanList().get(childPosition).getName();
                }else {
                   cityId = cityBean2.getCharCityBeanList().get(groupPosition - 1).getCityBeanList().get(childPosition).getId();
                    city = cityBean2.getCharCityBeanList().get(groupPosition - 1).getCityBeanList().get(childPosition).getName();
                }
                MyApplication.city = city;
                Intent intent = new Intent("com.example.administrator.xianzhiapp.ui.activity.city_id");
                intent.putExtra("city_id",String.valueOf(cityId));
                Log.d("DingWeiActivity","cityId:"+cityId);
                sendBroadcast(intent);
                finish();
                return false;
            }
        });
        findCarBrandSideBar.setOnTouchingLetterChangedListener(new FindCarBrandSideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // Hands the overlay TextView to the sidebar on each touch, so it can show the
                // touched letter.
                findCarBrandSideBar.setTextView(charTv);
                int position = adapter.getPosition(s.charAt(0));
                // A position of -1 means the adapter found no group for that letter, so the list
                // does not move. Otherwise one is added to skip past the hot-city group at 0.
                if (position!=-1){
                    expandableListView.setSelectedGroup(position+1);
                }
            }
        });
        findCityEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Only the search action is handled. Other editor actions return false and keep
                // their default behavior.
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    // Hides the grouped list and shows the result list and cancel button before
                    // the request returns. The reset in onClick restores this state.
                    elvRl.setVisibility(View.GONE);
                    sousuoLv.setVisibility(View.VISIBLE);
                    quxiaoBtn.setVisibility(View.VISIBLE);
                    String cityContent = findCityEt.getText().toString().trim();
                    searchCityData(cityContent);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * 按关键字搜索城市数据
     */
    private void searchCityData(String cityContent) {
        // Each successful search builds a fresh adapter from the response. It also replaces the
        // item listener, so clicks always index the newest results.
        String url = "http://api.cityservice.example:90/api/cities/search";
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.setTimeout(10000);
        asyncHttpClient.addHeader("Accept","application/x.xianzhi.v1+json");
        RequestParams requestParams = new RequestParams();
        requestParams.put("keyword",cityContent);
        asyncHttpClient.get(url, requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.d("DingWeiActivity","ecitystatusCode:"+statusCode);
                Log.d("DingWeiActivity","ecityrequestParams:"+responseString);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.d("DingWeiActivity","sousuostatusCode:"+statusCode);
                Log.d("DingWeiActivity","sousuorequestParams:"+responseString);
                Gson gson = new Gson();
                final SouSuoCityBean souSuoCityBean = gson.fromJson(responseString, SouSuoCityBean.class);
                cityAdapter = new CitySouSuoAdapter(DingWeiActivity.this);
                cityAdapter.setSouSuoCityBean(souSuoCityBean);
                sousuoLv.setAdapter(cityAdapter);
                sousuoLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // This list has no header row, so item position i indexes getData()
                        // directly.
                        cityId = souSuoCityBean.getData().get(i).getId();
                        MyApplication.city = souSuoCityBean.getData().get(i).getName();
                        Intent intent = new Intent("com.example.administrator.xianzhiapp.ui.activity.city_id");
                        intent.putExtra("city_id",String.valueOf(cityId));
                        sendBroadcast(intent);
                        finish();
                    }
                });

            }
        });
    }

    @Override
    public void onClick(View v) {
        // The delete icon and the cancel button share the same reset: clear the keyword, hide the
        // result list and cancel button, and show the grouped city list again.
        switch (v.getId()){
            case R.id.dingwei_back_iv:
                finish();
                break;
            case R.id.del_city_iv:
                findCityEt.setText("");
                sousuoLv.setVisibility(View.GONE);
                elvRl.setVisibility(View.VISIBLE);
                quxiaoBtn.setVisibility(View.GONE);
                break;
            case R.id.quxiao_btn:
                findCityEt.setText("");
                sousuoLv.setVisibility(View.GONE);
                elvRl.setVisibility(View.VISIBLE);
                quxiaoBtn.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Requests city-level entries grouped by pinyin, sending the stored token type and access
     * token. The response is parsed into cityBean2, which both the adapter and the child-click
     * handler read.
     */
    private void City() {
        String url = "http://api.cityservice.example:90/api/cities";
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.setTimeout(10000);
        asyncHttpClient.addHeader("Accept", "application/x.xianzhi.v1+json");
        asyncHttpClient.addHeader("Authorization",userInfo.getToken_type()+ " " + userInfo.getAccess_token());
        RequestParams requestParams = new RequestParams();
        requestParams.put("level","city");
        requestParams.put("group_by_pinyin",1);
        asyncHttpClient.get(url, requestParams, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.d("DingWeiActivity","ecitystatusCode:"+statusCode);
                Log.d("DingWeiActivity","ecityrequestParams:"+responseString);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.d("DingWeiActivity","scitystatusCode:"+statusCode);
                Log.d("DingWeiActivity","scityrequestParams:"+responseString);
                // A new cityBean2 is created on each success, replacing any earlier data.
                cityBean2 = new CityBean2();
                List<CityBean2.CityBean> hotCityBeanList = new ArrayList<>();
                List<CityBean2.CharCityBean> charAndCityBeanList = new ArrayList<>();
                try {
                    JSONObject object = new JSONObject(responseString);
                    JSONObject obj = object.getJSONObject("data");
                    // Each entry of "hot_cities" is converted by Gson into a CityBean, keeping
                    // server order.
                    JSONArray jar = obj.getJSONArray("hot_cities");
                    for (int i = 0;i<jar.length();i++){
                        JSONObject obj1 = (JSONObject) jar.get(i);
                        Gson gson = new Gson();
                        Log.d("@@@","i:"+i);
                        CityBean2.CityBean cityBean = gson.fromJson(obj1.toString(), CityBean2.CityBean.class);
                        hotCityBeanList.add(cityBean);
                        Log.d("@@@","i:-----"+i);

                    }
                    // All 26 letters must appear as keys under "cities". getJSONArray throws
                    // JSONException for a missing key, and the catch then skips all remaining
                    // parsing.
                    JSONObject obj2 = obj.getJSONObject("cities");
                    for (String s : chrArray) {
                        Log.d("@@@","s:"+s);
                        JSONArray jar1 = obj2.getJSONArray(s);
                        CityBean2.CharCityBean charCityBean = new CityBean2.CharCityBean();
                        charCityBean.setChr(s);
                        List<CityBean2.CityBean> charBeanList = new ArrayList<>();
                        for (int j = 0;j<jar1.length();j++){
                            JSONObject obj3 = (JSONObject) jar1.get(j);
                            Gson gson = new Gson();
                            CityBean2.CityBean cityBean = gson.fromJson(obj3.toString(), CityBean2.CityBean.class);
                            charBeanList.add(cityBean);
                        }
                        charCityBean.setCityBeanList(charBeanList);
                        // Entries are appended in chrArray order, so list index k always belongs
                        // to chrArray[k].
                        charAndCityBeanList.add(charCityBean);
                    }


                    //把一组的城市item传给JavaBean
                    cityBean2.setHotCityBeanList(hotCityBeanList);
                    // Both lists are attached only after every letter has parsed, because an
                    // exception before this point skips both setters.
                    cityBean2.setCharCityBeanList(charAndCityBeanList);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                adapter = new DingWeiExpandableListViewAdapter(DingWeiActivity.this);
                elvRl.setVisibility(View.VISIBLE);
                adapter.setCityBean2(cityBean2);
                // The header is added before setAdapter, which older ListView versions require.
                expandableListView.addHeaderView(view);

                expandableListView.setAdapter(adapter);
                // Group count is one hot-city group plus one per letter. With 26 letters that
                // gives 27 groups, and the loop expands groups 0 through 26.
                int i = 1;
                i+=cityBean2.getCharCityBeanList().size();
                if (i>0){
                    for (int j=0;j<i;j++){
                        expandableListView.expandGroup(j);
                    }
                }
            }
        });
    }

    public AMapLocationClient mLocationClient = null;
    /**
     * Only a non-null, successful fix updates nowCity, the header text and a toast. An error
     * result is only logged, so the header keeps its previous text.
     */
    public AMapLocationListener mLocationListener = new AMapLocationListener(){
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            if (aMapLocation != null) {
                if (aMapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {

                    Log.d("DingWeiActivity","gaode-------->"+aMapLocation.getAddress());
                    Log.d("DingWeiActivity",aMapLocation.getCity());
                    nowCity = aMapLocation.getCity();
                    newCityTv.setText("当前城市:"+aMapLocation.getCity());
                    Toast.makeText(DingWeiActivity.this, "当前定位城市："+aMapLocation.getCity(), Toast.LENGTH_SHORT).show();

                } else {

                    Log.e("AmapError","location Error, ErrCode:"
                            + aMapLocation.getErrorCode() + ", errInfo:"
                            + aMapLocation.getErrorInfo());
                }
            }
        }
    };
    public AMapLocationClientOption mLocationOption = null;

    @Override
    protected void onStop() {
        super.onStop();
        // Stops location updates while the screen is hidden. onDestroy then releases the client
        // itself.
        mLocationClient.stopLocation();//停止定位
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mLocationClient.onDestroy();
    }
}
