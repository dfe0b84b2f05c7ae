/*
 * Hosts three tabs, swapping one fragment at a time into the main_replace container when a radio
 * button is tapped or changeFragment is called, and tracks the shown tab in pos so a tap on the
 * current tab does nothing. On every resume, and whenever a broadcast with the update-user action
 * arrives, it fetches the user profile using the token of the first locally stored UserInfo row
 * and writes the returned fields back into that row. A failed request with an empty body shows a
 * dialog that sends the user to DengLuActivity and clears the stored UserInfo, while a null body
 * only shows a toast. Back must be pressed twice within two seconds to end the process.
 */
package com.example.administrator.xianzhiapp.ui.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import com.example.administrator.xianzhiapp.R;
import com.example.administrator.xianzhiapp.base.BaseActivity;
import com.example.administrator.xianzhiapp.model.UserBean;
import com.example.administrator.xianzhiapp.model.UserInfo;
import com.example.administrator.xianzhiapp.ui.fragment.MineFragment;
import com.example.administrator.xianzhiapp.ui.fragment.ShouYeFragment;
import com.example.administrator.xianzhiapp.ui.fragment.StoreFragment;
import com.example.administrator.xianzhiapp.util.AppUtils;
import com.example.administrator.xianzhiapp.util.DatabaseXUtils;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * 程序主页
 */

public class MainActivity extends BaseActivity implements View.OnClickListener {

    private FrameLayout replaceFl;
    private RadioButton shouyeBtn, storeBtn, mineBtn;
    /**
     * Index of the tab on screen: 0 for ShouYeFragment, 1 for StoreFragment, 2 for MineFragment;
     * it starts at 0 because initData shows a ShouYeFragment first.
     */
    private int pos = 0;
    private FragmentManager manager;
    /**
     * Holds one instance per tab, indexed like pos, and is read only by changeFragment; onClick
     * builds fresh fragments instead.
     */
    private List<Fragment> fragmentList;
    private MyBroadCastRecevier myBroadCastRecevier;
    private DbManager db;
    /**
     * First UserInfo row read in initData; loadUserData takes its token for the request and
     * overwrites its profile fields on success.
     */
    private UserInfo userInfo;
    /**
     * Static reference to the latest MainActivity, set in initView, so it can be reached without a
     * Context.
     */
    public static MainActivity instance;

    @Override

    protected int getLayout() {
        return R.layout.activity_main;
    }

    /**
     * Request code sent with the permission request in requestCameraPermission, which asks for six
     * permissions and not only the camera.
     */
    private static final int REQUEST_PERMISSION_CAMERA_CODE = 1;

    /**
     * Asks for location, phone-call, camera and storage permissions in one request;
     * requestPermissions exists only from API 23, hence the TargetApi mark.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void requestCameraPermission() {

        requestPermissions(new String[]{
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CALL_PHONE,
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE},
                REQUEST_PERMISSION_CAMERA_CODE);

    }

    /**
     * The two-argument variant is overridden with an empty body, so nothing is written to outState
     * or the persistable bundle through this call.
     */
    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    protected void initView() {
        AppUtils.fullScreenColor(this);


        instance = this;


        replaceFl = bindView(R.id.main_replace);

        shouyeBtn = bindView(R.id.shouye_btn);
        storeBtn = bindView(R.id.store_btn);
        mineBtn = bindView(R.id.mine_btn);

        shouyeBtn.setOnClickListener(this);
        storeBtn.setOnClickListener(this);
        mineBtn.setOnClickListener(this);

        // Registered here and unregistered in onDestroy, so every broadcast with this action
        // during the activity's life triggers loadUserData.
        myBroadCastRecevier = new MyBroadCastRecevier();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.example.administrator.xianzhiapp.ui.adapter.updateUser");
        registerReceiver(myBroadCastRecevier, intentFilter);

    }

    @Override
    protected void initData() {
        // If findFirst throws, userInfo keeps its null value and the later token lookups in
        // loadUserData depend on that.
        db = x.getDb(DatabaseXUtils.getDaoconfig());
        try {
            userInfo = db.findFirst(UserInfo.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        fragmentList = new ArrayList<>();
        fragmentList.add(new ShouYeFragment());
        fragmentList.add(new StoreFragment());
        fragmentList.add(new MineFragment());

        manager = getSupportFragmentManager();
        // The first screen is a new ShouYeFragment, matching the initial pos of 0.
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.main_replace, new ShouYeFragment());
        transaction.commit();

        Log.d("MainActivity", "onCreat");

    }

    /**
     * Sends a GET for the current user's profile with the stored token and either refreshes the
     * stored UserInfo or reacts to the failure.
     */
    private void loadUserData() {
        String url = "http://api.example:90/api/me";
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        // Ten-second timeout, given in milliseconds.
        asyncHttpClient.setTimeout(10000);
        asyncHttpClient.addHeader("Accept", "application/x.xianzhi.v1+json");
        // The header is the token type, a space, then the access token, for example type Bearer
        // and token abc123 give "Bearer abc123".
        asyncHttpClient.addHeader("Authorization", userInfo.getToken_type() + " " + userInfo.getAccess_token());
        // The handler is created on the calling thread, so its callbacks come back on that
        // thread's looper, and the UI calls in them run from there.
        asyncHttpClient.get(this, url, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A non-null empty body is taken as an expired login and a null body as a timeout;
                // a non-null body with text falls through and nothing happens.
                if (responseString != null) {
                    if (responseString.length() == 0) {
                        AlertDialog.Builder bulider = new AlertDialog.Builder(MainActivity.this);
                        // Not cancelable, so the only way out of the dialog is the re-login
                        // button.
                        bulider.setCancelable(false);
                        bulider.setMessage("您的登录已过期,请退出重新登录");
                        bulider.setPositiveButton("重新登录", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Opens the login screen, deletes every UserInfo row so the old
                                // token is gone, then finishes this activity.
                                Intent i = new Intent(MainActivity.this, DengLuActivity.class);
                                startActivity(i);
                                try {
                                    db.delete(UserInfo.class);
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                                MainActivity.this.finish();
                            }
                        }).create().show();
                    }
                } else {
                    Toast.makeText(MainActivity.this, "请求超时", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

                Log.d("MainActivity", "user---------->" + responseString);
                Gson gson = new Gson();

                // Every profile field is copied from getData(); email, last login and deleted time
                // pass through String.valueOf, so a null value becomes the text "null".
                UserBean userBean = gson.fromJson(responseString, UserBean.class);
                userInfo.setUserId(userBean.getData().getId());
                userInfo.setNickname(userBean.getData().getNickname());
                userInfo.setPhone(userBean.getData().getPhone());
                userInfo.setAvatar(userBean.getData().getAvatar());
                userInfo.setStatus(userBean.getData().getStatus());
                userInfo.setEmail(String.valueOf(userBean.getData().getEmail()));
                userInfo.setScore_count(userBean.getData().getScore_count());
                userInfo.setBalance_count(userBean.getData().getBalance_count());
                userInfo.setRed_packets_count(userBean.getData().getRed_packets_count());
                userInfo.setCreated_at(userBean.getData().getCreated_at());
                userInfo.setUpdated_at(userBean.getData().getUpdated_at());
                userInfo.setLast_login_at(String.valueOf(userBean.getData().getLast_login_at()));
                userInfo.setDeleted_at(String.valueOf(userBean.getData().getDeleted_at()));
                try {
                    // Writes the changed object back to the same row, so later findFirst calls in
                    // other screens see the refreshed profile.
                    db.saveOrUpdate(userInfo);
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("MainActivity", "onResume");
        // Runs on each resume, including the first start, so returning from another screen
        // refreshes the profile.
        loadUserData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("MainActivity", "onPause");

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in initView; without it the receiver would stay
        // registered after the activity is gone.
        unregisterReceiver(myBroadCastRecevier);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.shouye_btn:
                // Skips the transaction when this tab is already shown; each switch creates a new
                // fragment, so a tab's fragment state is not kept between switches.
                if (pos != 0) {
                    FragmentTransaction transaction = manager.beginTransaction();
                    transaction.replace(R.id.main_replace, new ShouYeFragment());
                    transaction.commit();
                    pos = 0;

                }
                break;
            case R.id.store_btn:
                if (pos != 1) {
                    FragmentTransaction transaction1 = manager.beginTransaction();
                    transaction1.replace(R.id.main_replace, new StoreFragment());
                    transaction1.commit();
                    pos = 1;

                }
                break;
            case R.id.mine_btn:
                if (pos != 2) {
                    FragmentTransaction transaction2 = manager.beginTransaction();
                    transaction2.replace(R.id.main_replace, new MineFragment());
                    transaction2.commit();
                    pos = 2;

                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows the cached fragment at the given index from fragmentList and stores the index in pos,
     * so a later tap on that tab's button is skipped; indexes outside 0 to 2 throw
     * IndexOutOfBoundsException.
     */
    public void changeFragment(int pos) {
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.main_replace, fragmentList.get(pos)).commit();
        this.pos = pos;
    }

    /**
     * Static flag, true for two seconds after the first back press.
     */
    private static Boolean isExit = false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitBy2Click();
        }
        return false;
    }

    /**
     * Trace: a back press at 0 ms sets isExit and shows a toast, the timer clears it at 2000 ms,
     * and a second press before then finishes the activity and calls System.exit(0), ending the
     * process.
     */
    private void exitBy2Click() {
        if (!isExit) {
            isExit = true;
            Toast.makeText(this, "双击退出", Toast.LENGTH_SHORT).show();
            Timer tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer's own thread, not the main thread.
                    isExit = false; // 取消退出
                }
            }, 2000);
        } else {
            finish();
            System.exit(0);
        }
    }

    /**
     * 广播更新用户数据
     */
    class MyBroadCastRecevier extends BroadcastReceiver {

        /**
         * Reloads the user profile on each broadcast that matches the filter registered in
         * initView.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            loadUserData();
        }
    }
}
