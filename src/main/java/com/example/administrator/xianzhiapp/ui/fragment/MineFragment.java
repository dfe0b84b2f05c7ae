/*
 * Shows the signed-in user's profile page. It reads the first stored UserInfo row from the local
 * xUtils database, fills the avatar, nickname, score and balance views, and sends taps on each row
 * to its screen. One click listener serves both the page and a lazily built edit dialog, whose
 * buttons start a nickname editor, the camera or an image picker for a result. onActivityResult
 * turns a returned picture into a file path and uploads it. A successful upload refetches the
 * profile and writes the new avatar back to the database, where initData and onResume read it.
 */
package com.example.administrator.xianzhiapp.ui.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.administrator.xianzhiapp.R;
import com.example.administrator.xianzhiapp.base.BaseFragment;
import com.example.administrator.xianzhiapp.model.UserBean;
import com.example.administrator.xianzhiapp.model.UserInfo;
import com.example.administrator.xianzhiapp.ui.activity.DingDanActivity;
import com.example.administrator.xianzhiapp.ui.activity.ImGuangGaoZhuActivity;
import com.example.administrator.xianzhiapp.ui.activity.JiFenActivity;
import com.example.administrator.xianzhiapp.ui.activity.MineCollectionActivity;
import com.example.administrator.xianzhiapp.ui.activity.MyZhangHuActivity;
import com.example.administrator.xianzhiapp.ui.activity.PaiHangActivity;
import com.example.administrator.xianzhiapp.ui.activity.PaiHangJiFenActivity;
import com.example.administrator.xianzhiapp.ui.activity.PublishActivity;
import com.example.administrator.xianzhiapp.ui.activity.SetActivity;
import com.example.administrator.xianzhiapp.ui.activity.ShouHuoDiZhiActivity;
import com.example.administrator.xianzhiapp.ui.activity.XiuGaiNameActivity;
import com.example.administrator.xianzhiapp.ui.activity.YiFaHuoActivity;
import com.example.administrator.xianzhiapp.util.ActionSheetDialog;
import com.example.administrator.xianzhiapp.util.ActionSheetUtils;
import com.example.administrator.xianzhiapp.util.DatabaseXUtils;
import com.example.administrator.xianzhiapp.util.UriToPathUtil;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

public class MineFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Edit-profile dialog, built on first use by showGaiZiLiaoDialog and reused afterwards; it
     * stays null until the avatar is first tapped.
     */
    private Dialog dialog;
    private ImageView iconIv;
    private ImageView shezhiIv;
    private LinearLayout dingdanLinear;
    private LinearLayout yiFaHuoLinear;
    private LinearLayout mineZhangHuLinear;
    private LinearLayout mineJiFenLinear;
    private LinearLayout mineShouCangLinear;
    private LinearLayout guangGaoZhuLinear;
    private LinearLayout paiHangLinear;
    private LinearLayout shouHuoAdressLinear;
    private LinearLayout faBuLinear;
    private TextView userNameTv;

    private TextView jifenTv;
    private TextView yuETv;

    /**
     * Cached copy of the first UserInfo row, reloaded in initData and on every onResume; it stays
     * null when the table is empty or the query fails.
     */
    private UserInfo userInfo;
    /**
     * Database handle opened in initData; onResume and loadUserMessageData use it, so initData
     * must run first.
     */
    private DbManager db;
    /**
     * Request codes passed to startActivityForResult; onActivityResult switches on them to tell
     * the nickname, camera and picker results apart, so each must stay distinct.
     */
    private static final int USERNAME_SET_REQUESTCODE = 1;
    private static final int USERICON_SET_REQUESTCODE = 2;
    private static final int USERICON_XIANGCESET_REQUESTCODE = 3;

    /**
     * MIME filter for the picker intent, accepting any image subtype.
     */
    private final String IMAGE_TYPE = "image/*";

    private View lineView;
    private LinearLayout jiFenLinear;

    @Override
    public int initLayout() {
        return R.layout.fragment_mine;
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void initView(View view) {
        iconIv = bindView(R.id.mine_iv);
        shezhiIv = bindView(R.id.shezhi_iv);
        dingdanLinear = bindView(R.id.mine_dingdan_linear);
        yiFaHuoLinear = bindView(R.id.mine_yifahuo_linear);
        mineZhangHuLinear = bindView(R.id.mine_zhanghu_linear);
        mineJiFenLinear = bindView(R.id.mine_jifen_linear);
        mineShouCangLinear = bindView(R.id.mine_shoucang_linear);
        guangGaoZhuLinear = bindView(R.id.i_am_guangaozhu_linear);
        paiHangLinear = bindView(R.id.mine_paihang_linear);
        shouHuoAdressLinear = bindView(R.id.mine_shouhuoaddress_linear);
        faBuLinear = bindView(R.id.mine_fabu_linear);

        userNameTv = bindView(R.id.user_name_tv);

        jifenTv = bindView(R.id.mine_jifen_tv);
        yuETv = bindView(R.id.mine_yue_tv);

        lineView = bindView(R.id.line);
        jiFenLinear = bindView(R.id.mine_paihang_jifen_linear);

        iconIv.setOnClickListener(this);
        shezhiIv.setOnClickListener(this);
        dingdanLinear.setOnClickListener(this);
        yiFaHuoLinear.setOnClickListener(this);
        mineZhangHuLinear.setOnClickListener(this);
        mineJiFenLinear.setOnClickListener(this);
        mineShouCangLinear.setOnClickListener(this);
        guangGaoZhuLinear.setOnClickListener(this);
        paiHangLinear.setOnClickListener(this);
        shouHuoAdressLinear.setOnClickListener(this);
        faBuLinear.setOnClickListener(this);

        jiFenLinear.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Opens the database with the shared config so that later reads and writes use the same
        // store.
        db = x.getDb(DatabaseXUtils.getDaoconfig());
        try {
            // A failed query is only logged, which leaves userInfo at its previous value (null on
            // first run).
            userInfo = db.findFirst(UserInfo.class);
        } catch (DbException e) {
            e.printStackTrace();
        }

        if (userInfo != null) {
            // Picasso loads the avatar asynchronously; the error icon shows while it loads and
            // stays if the load fails.
            Picasso.with(context)
                    .load(userInfo.getAvatar())
                    .placeholder(R.mipmap.icon_error)
                    .error(R.mipmap.icon_error)
                    .into(iconIv);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rereads the row on every resume so that edits made on other screens, and the avatar
        // saved after an upload, are picked up.
        try {
            userInfo = db.findFirst(UserInfo.class);
        } catch (DbException e) {
            e.printStackTrace();
        }

        if (userInfo != null) {
            userNameTv.setText(userInfo.getNickname());
            // Concatenating with an empty string turns the count into text, so setText receives a
            // CharSequence.
            jifenTv.setText("" + userInfo.getScore_count());
            yuETv.setText("" + userInfo.getBalance_count());
        }
    }

    @Override
    public void onClick(View view) {
        // The same listener handles the page rows and the three dialog buttons registered in
        // showGaiZiLiaoDialog, so both sets of view ids share this switch.
        switch (view.getId()) {
            case R.id.mine_iv:
                showGaiZiLiaoDialog();
                break;
            case R.id.shezhi_iv:
                Intent shezhiIntent = new Intent(context, SetActivity.class);
                startActivity(shezhiIntent);
                break;
            case R.id.mine_dingdan_linear:
                Intent dingdanIntent = new Intent(context, DingDanActivity.class);
                startActivity(dingdanIntent);
                break;
            case R.id.mine_yifahuo_linear:
                Intent yiFaHuoIntent = new Intent(context, YiFaHuoActivity.class);
                startActivity(yiFaHuoIntent);
                break;
            case R.id.mine_zhanghu_linear:
                Intent zhangHuIntent = new Intent(context, MyZhangHuActivity.class);
                startActivity(zhangHuIntent);
                break;
            case R.id.mine_jifen_linear:
                Intent jifenIntent = new Intent(context, JiFenActivity.class);
                startActivity(jifenIntent);
                break;
            case R.id.mine_shoucang_linear:
                Intent shoucangIntent = new Intent(context, MineCollectionActivity.class);
                startActivity(shoucangIntent);
                break;
            case R.id.i_am_guangaozhu_linear:
                // Only the role name advertisers opens this screen; any other role gets a toast
                // instead.
                if (userInfo.getRole_name().equals("advertisers")) {
                    Intent guangaozhuIntent = new Intent(context, ImGuangGaoZhuActivity.class);
                    startActivity(guangaozhuIntent);
                } else {
                    Toast.makeText(context, "你不是广告主不能浏览此项", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.mine_paihang_linear:
                Intent paihangIntent = new Intent(context, PaiHangActivity.class);
                startActivity(paihangIntent);
                break;
            case R.id.mine_paihang_jifen_linear:
                Intent jifenPaihangIntent = new Intent(context, PaiHangJiFenActivity.class);
                startActivity(jifenPaihangIntent);
                break;
            case R.id.mine_shouhuoaddress_linear:
                Intent adressIntent = new Intent(context, ShouHuoDiZhiActivity.class);
                startActivity(adressIntent);
                break;
            case R.id.mine_fabu_linear:
                Intent faBuIntent = new Intent(context, PublishActivity.class);
                startActivity(faBuIntent);
                break;
            case R.id.touxiang_xiugai_tv:
                String[] strings = {"相机", "相册"};
                // The action sheet reports the chosen item as which: 1 starts camera capture, 2
                // opens an image picker, and any other value does nothing.
                ActionSheetUtils.showActionSheet(context, strings, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        if (which == 1) {
                            // With no output extra set, the camera returns a small bitmap in the
                            // data extra, which is read back under USERICON_SET_REQUESTCODE.
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            startActivityForResult(intent, USERICON_SET_REQUESTCODE);
                        } else if (which == 2) {
                            Intent getAlbum = new Intent(Intent.ACTION_GET_CONTENT);
                            getAlbum.setType(IMAGE_TYPE);
                            startActivityForResult(getAlbum, USERICON_XIANGCESET_REQUESTCODE);
                        }
                    }
                });
                // Closes the edit dialog right after showing the sheet, so only the sheet stays on
                // screen.
                dismiss();
                break;
            case R.id.nicheng_xiugai_tv:
                Intent intent = new Intent(context, XiuGaiNameActivity.class);
                // Passes the current nickname so the editor can start from it.
                intent.putExtra("username", userInfo.getNickname());
                startActivityForResult(intent, USERNAME_SET_REQUESTCODE);
                dismiss();
                break;
            case R.id.cencel_tv:
                dismiss();
                break;

            default:
                break;
        }
    }


    private void showGaiZiLiaoDialog() {
        // Builds the dialog once; later taps reshow the same instance, whose buttons keep this
        // fragment as their listener.
        if (dialog == null) {
            dialog = new Dialog(context);
            // Touching outside does not close it; the cancel button or a chosen action calls
            // dismiss.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContentView(R.layout.dialog_gaiziliao);
            dialog.findViewById(R.id.touxiang_xiugai_tv).setOnClickListener(this);
            dialog.findViewById(R.id.nicheng_xiugai_tv).setOnClickListener(this);
            dialog.findViewById(R.id.cencel_tv).setOnClickListener(this);
        }

        dialog.show();
    }


    public void dismiss() {
        // Guards against a dialog that was never built or is already hidden, so any dialog button
        // can call this.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case USERNAME_SET_REQUESTCODE:
                // Only result code 12 from the nickname editor is acted on; an empty new name
                // leaves the label unchanged.
                if (resultCode == 12) {
                    String newusername = data.getStringExtra("newusername");
                    if (newusername.length() != 0) {
                        userNameTv.setText(newusername);
                    }
                }
                break;

            case USERICON_SET_REQUESTCODE://相机
                // The camera returns its bitmap in the data extra. It is shown at once, then saved
                // to a file because the upload needs a path.
                if (resultCode == Activity.RESULT_OK) {
                    //获取相机返回的数据，并转换为Bitmap图片格式
                    Bitmap bitmap = data.getParcelableExtra("data");
                    iconIv.setImageBitmap(bitmap);

                    // Without mounted external storage, the photo is displayed but neither saved
                    // nor uploaded.
                    String sdStatus = Environment.getExternalStorageState();
                    if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
                        Log.d("MainActivity", "SD card 不存在");
                    } else {
                        // The file name is the current time in the yyyyMMdd_hhmmss pattern plus
                        // .jpg, so captures taken in different seconds get different files.
                        String s = DateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";

                        //指定我们想要存储文件的地址
                        String pathName = "/sdcard/MyImage/";
                        File path = new File(pathName);
                        // Creates the target directory if it is absent. The result is not checked,
                        // so a failure surfaces as FileNotFoundException below.
                        path.mkdirs();
                        String fileName = "/sdcard/MyImage/" + s;
                        //将bitmap保存为图片文件
                        try {
                            FileOutputStream fos = new FileOutputStream(fileName);
                            // Writes JPEG at quality 100; compress returns false if the bitmap
                            // could not be written.
                            boolean isSeccess = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                            Log.d("MineFragment", "isSeccess:" + isSeccess);
                            // The stream is flushed and closed before the upload so the file is
                            // complete on disk when it is read.
                            fos.flush();
                            fos.close();
                            if (isSeccess) {
                                Log.d("MineFragment", fileName);
                                // Uploads only when compression succeeded.
                                upImageData(fileName);
                            }

                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;

            case USERICON_XIANGCESET_REQUESTCODE://相册
                if (resultCode == Activity.RESULT_OK) {
                    ContentResolver resolver = context.getContentResolver();
                    //获取图片的URI地址
                    Uri originalUri = data.getData();
                    Bitmap bm = null;

                    // If decoding fails, the IOException is logged and bm stays null, so the image
                    // view is cleared while the upload still runs from the resolved path.
                    try {
                        //获取Bitmap图片
                        bm = MediaStore.Images.Media.getBitmap(resolver, originalUri);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    //将得到的图片显示
                    iconIv.setImageBitmap(bm);
                    // UriToPathUtil turns the content Uri into a file path, because upImageData
                    // posts a File.
                    String ImagePath = UriToPathUtil.getPath(context, originalUri);
                    Log.d("MineFragment", ImagePath);
                    upImageData(ImagePath);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Posts the image at path as the multipart field avatar, authorised with the cached token. On
     * success it shows the server's message and then refetches the profile through
     * loadUserMessageData.
     */
    private void upImageData(String path) {

        String url = "http://www.api-host.example:90/api/me/avatar";
        AsyncHttpClient aChttp = new AsyncHttpClient();
        // The timeout is in milliseconds, so 10000 is ten seconds.
        aChttp.setTimeout(10000);

        aChttp.addHeader("Accept", "application/x.xianzhi.v1+json");
        // Authorization is the token type, a space, then the access token; for type Bearer and
        // token abc the header reads Bearer abc. This needs a non-null userInfo.
        aChttp.addHeader("Authorization", userInfo.getToken_type() + " " + userInfo.getAccess_token());
        RequestParams params = new RequestParams();
        File file = new File(path);
        try {
            // A missing file is only logged, and the POST is still sent without the field.
            params.put("avatar", file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        aChttp.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Failures are only logged; no toast is shown.
                Log.d("MineFragment", "eestatusCode:" + statusCode);
                Log.d("MineFragment", "eerequestParams:" + responseString);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.d("MineFragment", "statusCode:" + statusCode);
                Log.d("MineFragment", "requestParams:" + responseString);
                try {
                    JSONObject object = new JSONObject(responseString);
                    String message = object.getString("message");
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs even when the body had no message, so the stored avatar is refreshed after
                // any successful response.
                loadUserMessageData();
            }
        });


    }

    /**
     * Fetches the current profile with the same headers. On success only the avatar from the
     * response is copied into userInfo and saved; other cached fields stay as they were.
     */
    private void loadUserMessageData() {
        String url = "http://www.api-host.example:90/api/me";
        AsyncHttpClient aChttp = new AsyncHttpClient();
        aChttp.setTimeout(10000);

        aChttp.addHeader("Accept", "application/x.xianzhi.v1+json");
        aChttp.addHeader("Authorization", userInfo.getToken_type() + " " + userInfo.getAccess_token());
        aChttp.get(url, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.d("DengLuActivity", "requestParams:" + responseString);
                // A null body means no response arrived, so the user is told the request timed
                // out; otherwise the server's message is shown.
                if (responseString == null) {
                    Toast.makeText(context, "网络请求超时", Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    JSONObject object = new JSONObject(responseString);
                    String message = object.getString("message");
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.d("DengLuActivity", "user---------->" + responseString);
                Gson gson = new Gson();
                // Gson maps the JSON body onto UserBean, whose getData() carries the profile
                // fields.
                UserBean userBean = gson.fromJson(responseString, UserBean.class);

                userInfo.setAvatar(userBean.getData().getAvatar());

                try {
                    // saveOrUpdate updates the stored row or inserts it, so the next initData
                    // shows the new avatar through Picasso.
                    db.saveOrUpdate(userInfo);
                } catch (DbException e) {
                    e.printStackTrace();
                }


            }
        });
    }
}
