/*
 * A settings screen that opens the password change, feedback and about screens, and handles logout
 * behind a confirmation dialog. initView wires all six click targets and stores this object in the
 * static instance field. initData opens the xUtils DbManager and keeps it in db for the logout
 * handler. Logout starts DengLuActivity, deletes every stored UserInfo row, and then finishes both
 * this screen and MainActivity through its static instance.
 */
package com.example.administrator.xianzhiapp.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.administrator.xianzhiapp.R;
import com.example.administrator.xianzhiapp.base.BaseActivity;
import com.example.administrator.xianzhiapp.model.UserInfo;
import com.example.administrator.xianzhiapp.util.AppUtils;
import com.example.administrator.xianzhiapp.util.DatabaseXUtils;
import com.example.administrator.xianzhiapp.widget.BaseDialog;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * 设置
 */

public class SetActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backIv;
    private LinearLayout gaiPasswordLinear,qingHuanCunLinear,
            problemLinear,aboutWeLinear;
    private TextView exitTv;
    /**
     * A static handle to the most recent SetActivity, assigned in initView; each new instance
     * replaces it.
     */
    public static SetActivity instance;
    private UserInfo userInfo;
    /**
     * Kept after initData so the logout handler can delete the user rows through the same manager.
     */
    private DbManager db;
    @Override
    protected int getLayout() {
        return R.layout.activity_set;
    }

    @Override
    protected void initView() {
        AppUtils.fullScreenColor(this);
        instance = this;

        backIv = bindView(R.id.set_back_iv);
        gaiPasswordLinear = bindView(R.id.xiugai_password_linear);
        qingHuanCunLinear = bindView(R.id.qinghuancun_linear);
        problemLinear = bindView(R.id.problem_fankui_linear);
        aboutWeLinear = bindView(R.id.about_we_linear);
        exitTv = bindView(R.id.exit_denglu_tv);

        backIv.setOnClickListener(this);
        gaiPasswordLinear.setOnClickListener(this);
        qingHuanCunLinear.setOnClickListener(this);
        problemLinear.setOnClickListener(this);
        aboutWeLinear.setOnClickListener(this);
        exitTv.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Uses the shared DaoConfig, so this is the same database the other screens read the login
        // token from.
        db = x.getDb(DatabaseXUtils.getDaoconfig());
        try {
            userInfo = db.findFirst(UserInfo.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.set_back_iv:
                finish();
                break;
            case R.id.xiugai_password_linear:
                Intent intent = new Intent(SetActivity.this,XiuGaiPasswordActivity.class);
                startActivity(intent);
                break;
            case R.id.qinghuancun_linear:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("是否清空缓存");
                // Confirming only shows a toast and closes the dialog.
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Toast.makeText(SetActivity.this,"缓存清理成功",Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
                break;
            case R.id.problem_fankui_linear:
                Intent intent1 = new Intent(SetActivity.this,ProblemActivity.class);
                startActivity(intent1);
                break;
            case R.id.about_we_linear:
                Intent intent2 = new Intent(SetActivity.this,AboutUsActivity.class);
                startActivity(intent2);
                break;
            case R.id.exit_denglu_tv:
                // Nothing is logged out unless the positive button is pressed; the negative button
                // just dismisses the dialog.
                new BaseDialog(this)
                        .builder()
                        .setTitle("提示")
                        .setMessage("退出当前登录账号")
                        .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // The login screen is started first, so it is in place once this
                                // screen and the main screen are finished below.
                                Intent intent = new Intent(SetActivity.this,DengLuActivity.class);
                                startActivity(intent);
                                try {
                                    // Deleting by class removes every UserInfo row, so no stored
                                    // token remains for screens that read it with findFirst. A
                                    // DbException is only printed, and the logout still continues.
                                    db.delete(UserInfo.class);
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                                // Closes this screen and then MainActivity through its static
                                // instance, so neither remains beneath the login screen.
                                finish();
                               MainActivity.instance.finish();   //关闭主页面
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
                break;
        }
    }
}
