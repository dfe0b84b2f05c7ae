/*
 * Shows an ad owner's view or share statistics together with a list of red-packet reward records.
 * The two-argument constructor stores a report type and the statistics bean, serialized with Gson,
 * in the fragment arguments. onCreate reads them back. initData fills the day, week and month
 * counters and the time-slot fields from that bean right away. In parallel, an authenticated GET
 * fetches the reward records, and each record is inflated into a row of the linear layout.
 */
package com.example.administrator.xianzhiapp.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.administrator.xianzhiapp.R;
import com.example.administrator.xianzhiapp.base.BaseFragment;
import com.example.administrator.xianzhiapp.model.GuangGaoZhuBean;
import com.example.administrator.xianzhiapp.model.GuangGaoZhuHongBaoBean;
import com.example.administrator.xianzhiapp.model.UserInfo;
import com.example.administrator.xianzhiapp.util.DatabaseXUtils;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.xutils.ex.DbException;
import org.xutils.x;

@SuppressLint("ValidFragment")
public class GuangGaoZhuFragment extends BaseFragment {
    private String data;
    private UserInfo userInfo;
    private LinearLayout jiangLinear;
    /**
     * 1 selects viewed counts and 2 selects shared counts for the day, week and month fields. Any
     * other value leaves those three fields with whatever the layout shows.
     */
    private int type;
    private TextView dayTv,weekTv,monthTv,beginTimeTv,endTimeTv,yueDuTv,zhuanFaTv;
    private GuangGaoZhuBean guangGaoZhuBean;

    public void setData(String data) {
        this.data = data;
    }
    public GuangGaoZhuFragment() {
    }

    @SuppressLint("ValidFragment")
    public GuangGaoZhuFragment(int type, GuangGaoZhuBean guangGaoZhuBean) {
        //放进参数,系统重建页面时也能取回
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        // The bean travels as a JSON string because the Bundle holds only simple values. onCreate
        // turns it back into an object.
        bundle.putString("guangGaoZhuBean", new Gson().toJson(guangGaoZhuBean));
        setArguments(bundle);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This reads the arguments set by the two-argument constructor, so the fragment relies on
        // being created through it or given equivalent arguments.
        type = getArguments().getInt("type");
        guangGaoZhuBean = new Gson().fromJson(getArguments().getString("guangGaoZhuBean"), GuangGaoZhuBean.class);
    }

    @Override
    public int initLayout() {
        return R.layout.fragment_guanggaozhu;
    }

    @Override
    public void initView(View view) {
        jiangLinear = bindView(R.id.im_guanggaozhu_linear);
        dayTv = bindView(R.id.day_count_tv);
        weekTv = bindView(R.id.week_count_tv);
        monthTv = bindView(R.id.month_count_tv);
        beginTimeTv = bindView(R.id.begin_time_tv);
        endTimeTv = bindView(R.id.end_time_tv);
        yueDuTv = bindView(R.id.yuedu_tv);
        zhuanFaTv = bindView(R.id.zhuanfa_tv);
    }

    @Override
    public void initData() {


        try {
            userInfo = x.getDb(DatabaseXUtils.getDaoconfig())
                    .findFirst(UserInfo.class);
        } catch (DbException e) {
            e.printStackTrace();
        }

        // The request is asynchronous, so the counters below are filled before the reward rows
        // arrive; the rows appear later when onSuccess runs.
        loadHongBaoJiLuData();
        if (type == 1)
        {
            // Prefixing "" turns the number into text, because setText with an int would look it
            // up as a string resource id. For example, a day count of 3 shows "3".
            dayTv.setText(""+guangGaoZhuBean.getData().getViewed_count_reports().getDay());
            weekTv.setText(""+guangGaoZhuBean.getData().getViewed_count_reports().getWeek());
            monthTv.setText(""+guangGaoZhuBean.getData().getViewed_count_reports().getMonth());

        }else if (type == 2)
        {
            dayTv.setText(""+guangGaoZhuBean.getData().getShared_count_reports().getDay());
            weekTv.setText(""+guangGaoZhuBean.getData().getShared_count_reports().getWeek());
            monthTv.setText(""+guangGaoZhuBean.getData().getShared_count_reports().getMonth());

        }

        // The time-slot fields are filled for every type, including types other than 1 and 2.
        beginTimeTv.setText(guangGaoZhuBean.getData().getReports_time_slots().getTime_begin());
        endTimeTv.setText(guangGaoZhuBean.getData().getReports_time_slots().getTime_end());
        yueDuTv.setText(""+guangGaoZhuBean.getData().getReports_time_slots().getViewed_count());
        zhuanFaTv.setText(""+guangGaoZhuBean.getData().getReports_time_slots().getShared_count());
    }

    private void loadHongBaoJiLuData() {
        String url = "http://www.app-server.example:90/api/me/ads_red_packets_records";
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.setTimeout(10000);
        asyncHttpClient.addHeader("Accept","application/x.xianzhi.v1+json");
        // The header is the token type, a space and the access token, taken from the user row read
        // just above.
        asyncHttpClient.addHeader("Authorization", userInfo.getToken_type()+ " "+ userInfo.getAccess_token());

        // Only logging happens on failure, so the reward list stays as it was and the user sees no
        // message.
        asyncHttpClient.get(url, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.d("GuangGaoZhuFragment", "eestatusCode:" + statusCode);
                Log.d("GuangGaoZhuFragment", "eerequestParams:" + responseString);

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.d("GuangGaoZhuFragment", "statusCode:" + statusCode);
                Log.d("GuangGaoZhuFragment", "requestParams:" + responseString);
                Gson gson = new Gson();
                // Each DataBean in the parsed list becomes one inflated row showing creation time,
                // user nickname and red-packet count.
                GuangGaoZhuHongBaoBean guangGaoZhuHongBaoBean = gson.fromJson(responseString, GuangGaoZhuHongBaoBean.class);
                //清空LinerLayout里面的所子布局，准备重新添加子布局
                jiangLinear.removeAllViews();
                for (GuangGaoZhuHongBaoBean.DataBean dataBean : guangGaoZhuHongBaoBean.getData())
                {
                    View view = LayoutInflater.from(context).inflate(R.layout.item_guanggaozhu, null);
                    TextView jiangLiTimeTv = (TextView) view.findViewById(R.id.item_guanggaozhu_time_tv);
                    TextView jiangLiNameTv = (TextView) view.findViewById(R.id.item_guanggaozhu_name_tv);
                    TextView jiangLiTv = (TextView) view.findViewById(R.id.item_guanggaozhu_content_tv);
                    jiangLiTimeTv.setText(dataBean.getCreated_at());
                    jiangLiNameTv.setText(dataBean.getUser().getNickname());
                    // String.valueOf is used for the same reason as the "" prefix above: an int
                    // passed to setText would be treated as a resource id.
                    jiangLiTv.setText(String.valueOf(dataBean.getRed_packets_count()));
                    // Rows are added in the order the server returned the records.
                    jiangLinear.addView(view);
                }

            }
        });
    }
}
