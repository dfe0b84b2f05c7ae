/*
 * Shows the detail screen for one ad. It loads the stored user, then fires three independent
 * requests to the backend for the ad's details, its comments and its share link, each authorised
 * with that user's token. It fills the views and a WebView from the responses. Taps on the screen
 * and on a lazily built share dialog all go through one onClick, which can favorite or unfavorite
 * the ad, post a comment or share the ad. A background loop re-requests the scrolling marquee text
 * every ten seconds while isShow is true. Share-platform callbacks and WebSocket callbacks post
 * Messages to one main-thread Handler, which turns message codes into toasts or label updates.
 */
package com.example.administrator.xianzhiapp.ui.activity;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.email.Email;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.bumptech.glide.Glide;
import com.example.administrator.xianzhiapp.R;
import com.example.administrator.xianzhiapp.base.BaseActivity;
import com.example.administrator.xianzhiapp.model.AdsCommentsBean;
import com.example.administrator.xianzhiapp.model.AdsDetailBean;
import com.example.administrator.xianzhiapp.model.UserInfo;
import com.example.administrator.xianzhiapp.util.AppUtils;
import com.example.administrator.xianzhiapp.util.DatabaseXUtils;
import com.example.administrator.xianzhiapp.util.MarqueeView;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import de.hdodenhof.circleimageview.CircleImageView;

import java.net.URI;
import java.util.HashMap;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * Implements View.OnClickListener so that one onClick method handles both the screen's own buttons
 * and the buttons inside the share dialog, told apart by view id.
 */
public class GuanggaoDetailActivity extends BaseActivity implements View.OnClickListener {


    /**
     * These three message codes carry WebSocket events to the handler. They must stay distinct
     * from the share-result codes 1, 2 and 3 that the same handler's switch also reads, or the two
     * kinds of message would collide.
     */
    public static final int STATUS_CONNECT = 4;
    public static final int STATUS_MESSAGE = 5;
    public static final int STATUS_CLOSE = 6;
    private ImageView backIv, shouCangIv, zhuanFaIv;
    private Button zhuanfaBtn;
    private LinearLayout pingjiaLinear;
    private UserInfo userInfo;
    private Dialog dialog;
    private TextView moreTv;
    /**
     * Mirrors the server's favorite state for this ad. It is set from the detail's permissions and
     * flipped only inside the success callbacks of the add and delete requests; onClick reads it
     * to decide whether to send a DELETE or a POST.
     */
    private boolean isShouCang = false;
    private ImageView largeIv;
    private AdsDetailBean adsDetailBean;
    private EditText commentEt;
    private ImageView sendIv;
    private TextView titleTv;
    private TextView quyuTv;
    private TextView timeTv;
    private TextView yongjinTv;
    private TextView seeTv;
    private TextView renshuTv;
    private TextView contentTv;
    private TextView websiteTv, phoneTv, addressTv;
    private ProgressBar progressBar;
    /**
     * Read from the "adsid" intent extra with 0 as the default when the extra is absent, then
     * formatted into every ad-specific URL.
     */
    private int adsId;
    private TextView jiangTv;
    /**
     * Holds the last parsed comments response. It is null until the first comments request
     * succeeds, and the "more" tap does nothing while it is null.
     */
    private AdsCommentsBean adsCommentsBean;
    /**
     * Stays null until loadShareData succeeds. Every share case and the copy-link case read it at
     * tap time, so they use whatever value it holds at that moment.
     */
    private String shareUrl;
    /**
     * Scratch value for the share preview length, recomputed in each share case as the smaller of
     * the content length and 23. For example, 40 characters of content gives 23, while 10
     * characters gives 10.
     */
    private int endCount = 0;
    private WebView webView;
    private MarqueeView marqueeView;

    /**
     * Loop condition for MyThread, cleared in onDestroy. The loop only notices the change after
     * its current sleep, so at most one more marquee request may go out up to ten seconds after
     * the screen is destroyed.
     */
    private boolean isShow = true;

    private Thread thread;

    private Client mClient;

    @Override
    protected int getLayout() {
        return R.layout.activity_guanggaodetail;
    }

    @Override
    protected void initView() {
        AppUtils.fullScreenColor(this);

        // Must run before any ShareSDK.getPlatform call in the share cases of onClick.
        ShareSDK.initSDK(this);//分享SDK
        // ADJUST_PAN pans the window when the keyboard opens instead of resizing the layout, which
        // keeps the comment field visible while typing.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        backIv = bindView(R.id.guanggaodetail_back_iv);
        shouCangIv = bindView(R.id.shoucang_iv);
        zhuanFaIv = bindView(R.id.zhuanfa_iv);
        zhuanfaBtn = bindView(R.id.zhuanfa_btn);
        pingjiaLinear = bindView(R.id.guanggao_detail_linear);
        moreTv = bindView(R.id.more_tv);
        largeIv = bindView(R.id.large_iv);
        commentEt = bindView(R.id.ads_detail_comment_et);
        sendIv = bindView(R.id.ads_detail_comment_send_iv);
        progressBar = bindView(R.id.shouyedetail_progressbar);
        jiangTv = bindView(R.id.guanggao_detail_jiang_tv);
        webView = bindView(R.id.webview_ads_detail);

        titleTv = bindView(R.id.guanggao_detail_title_tv);
        quyuTv = bindView(R.id.guanggao_detail_quyu_tv);
        timeTv = bindView(R.id.guanggao_detail_time_tv);
        yongjinTv = bindView(R.id.guanggao_detail_yongjin_tv);
        seeTv = bindView(R.id.guanggao_detail_see_tv);
        renshuTv = bindView(R.id.guanggao_detail_renshu_tv);
        contentTv = bindView(R.id.guanggao_detail_content_tv);
        websiteTv = bindView(R.id.guanggao_detail_website_tv);
        phoneTv = bindView(R.id.guanggao_detail_phone_tv);
        addressTv = bindView(R.id.guanggao_detail_address_tv);
        marqueeView = bindView(R.id.marqueenview2);

        backIv.setOnClickListener(this);
        shouCangIv.setOnClickListener(this);
        zhuanFaIv.setOnClickListener(this);
        zhuanfaBtn.setOnClickListener(this);
        moreTv.setOnClickListener(this);
        sendIv.setOnClickListener(this);


    }

    @Override
    protected void initData() {
        try {
            // Takes the first UserInfo row from the local database. On a DbException the stack
            // trace is printed and userInfo keeps its previous value.
            userInfo = x.getDb(DatabaseXUtils.getDaoconfig()).findFirst(UserInfo.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        // Starts the marquee polling loop. It does not depend on adsId, so it can start before the
        // extra is read.
        thread = new Thread(new MyThread());
        thread.start();
        adsId = getIntent().getIntExtra("adsid", 0);
        Log.d("GuanggaoDetailActivity", "adsId:" + adsId);
        // These three asynchronous requests can answer in any order. Each one writes only its own
        // field (adsDetailBean, adsCommentsBean or shareUrl) and its own views.
        loadAdsDetailData();
        loadCommentsData();
        loadShareData();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the marquee while the screen is not visible; onStart restarts it, so the two calls
        // stay paired across visibility changes.
        marqueeView.stopScroll();
    }

    @Override
    public void onStart() {
        super.onStart();
        marqueeView.startScroll();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Signals the polling loop to end; the thread itself is not joined or interrupted.
        isShow = false;
    }

    /**
     * POSTs to the ad's share endpoint and stores data.share_uri in shareUrl. A failed request
     * only logs, and a response missing those keys hits the JSONException catch, so in both cases
     * shareUrl keeps its earlier value.
     */
    private void loadShareData() {
        String url = String.format("http://www.app-backend.example:90/api/ads/%s/share", adsId);
        AsyncHttpClient httpClient = new AsyncHttpClient();
        // 10000 ms timeout. The same value and the same two headers are repeated in every request
        // method in this class.
        httpClient.setTimeout(10000);
        // A custom Accept media type selects the API variant, and Authorization is token_type, a
        // space and access_token; for example, a type of Bearer and a token of abc give "Bearer
        // abc".
        httpClient.addHeader("Accept", "application/x.xianzhi.v1+json");
        httpClient.addHeader("Authorization", userInfo.getToken_type() + " " + userInfo.getAccess_token());
        httpClient.post(url, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.d("GuanggaoDetailActivitys", "eestatusCode:" + statusCode);
                Log.d("GuanggaoDetailActivitys", "eerequestParams:" + responseString);

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.d("GuanggaoDetailActivitys", "statusCode:" + statusCode);
                Log.d("GuanggaoDetailActivitys", "requestParams:" + responseString);
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    JSONObject jsonData = jsonObject.getJSONObject("data");
                    shareUrl = jsonData.getString("share_uri");
                    Log.d("GuanggaoDetailActivitys", shareUrl);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });


    }

    /**
     * GETs the ad's comments with include=creator, so that each comment carries its creator's
     * avatar and nickname, and renders at most three rows into pingjiaLinear. It runs at start-up
     * and again after a comment is sent successfully.
     */
    private void loadCommentsData() {
        String url = String.format("http://www.app-backend.example:90/api/ads/%s/comments", adsId);
        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.setTimeout(10000);
        httpClient.addHeader("Accept", "application/x.xianzhi.v1+json");
        httpClient.addHeader("Authorization", userInfo.getToken_type() + " " + userInfo.getAccess_token());
        RequestParams requestParams = new RequestParams();
        requestParams.put("include", "creator");
        httpClient.get(url, requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.d("GuanggaoDetailActivity", "eestatusCode:" + statusCode);
                Log.d("GuanggaoDetailActivity", "eerequestParams:" + responseString);
                // When the comments cannot be loaded, the "more" link is hidden because there is
                // nothing to open.
                moreTv.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.d("GuanggaoDetailActivityp", "statusCode:" + statusCode);
                Log.d("GuanggaoDetailActivityp", "requestParams:" + responseString);

                Gson gson = new Gson();
                adsCommentsBean = gson.fromJson(responseString, AdsCommentsBean.class);
                Log.d("GuanggaoDetailActivity", "adsCommentsBean.getData().size():" + adsCommentsBean.getData().size());
                // Clears the old rows first, so that reloading after a new comment replaces the
                // list instead of appending duplicates.
                pingjiaLinear.removeAllViews();

                int num = 0;

                // num becomes the smaller of the comment count and 3: five comments give 3 rows,
                // two comments give 2, and zero comments give 0, which also hides "more".
                if (adsCommentsBean != null) {
                    if (adsCommentsBean.getData().size() > 3) {
                        num = 3;
                    } else {
                        num = adsCommentsBean.getData().size();
                    }
                }

                if (num == 0) {
                    moreTv.setVisibility(View.GONE);
                }

                for (int i = 0; i < num; i++) {
                    // Each row is inflated without a parent and then added to pingjiaLinear.
                    View view = LayoutInflater.from(GuanggaoDetailActivity.this).inflate(R.layout.item_storepinglun, null);
                    CircleImageView circleImageView = (CircleImageView) view.findViewById(R.id.store_pinglun_icon_civ);
                    TextView nameTv = (TextView) view.findViewById(R.id.store_pinglun_name_tv);
                    TextView contentTv = (TextView) view.findViewById(R.id.store_pinglun_content_tv);
                    TextView timeTv = (TextView) view.findViewById(R.id.store_pinglun_time_tv);

                    // Picasso loads the creator's avatar asynchronously and shows a placeholder
                    // icon until it arrives.
                    Picasso.with(GuanggaoDetailActivity.this).load(adsCommentsBean.getData().get(i).getCreator().getAvatar()).placeholder(R.mipmap.icon_little).into(circleImageView);
                    Log.d("GuanggaoDetailActivity", "avatar:" + adsCommentsBean.getData().get(i).getCreator().getAvatar());
                    nameTv.setText(adsCommentsBean.getData().get(i).getCreator().getNickname());
                    contentTv.setText(adsCommentsBean.getData().get(i).getContent());
                    timeTv.setText(adsCommentsBean.getData().get(i).getCreated_at());

                    pingjiaLinear.addView(view);

                }


            }
        });


    }

    /**
     * GETs the ad detail. The URL carries the ad id, the current user id and a literal -1 in the
     * ip segment, and include=cover;address;creator makes the response carry the nested objects
     * that viewSetData reads. On failure it shows an "ad not found" toast and hides the progress
     * bar.
     */
    private void loadAdsDetailData() {
        String url = String.format("http://www.app-backend.example:90/api/ads/%s/user/%s/ip/-1", adsId, userInfo.getUserId());

        Log.d("GuanggaoDetailActivity", url);
        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.setTimeout(10000);
        httpClient.addHeader("Accept", "application/x.xianzhi.v1+json");
        httpClient.addHeader("Authorization", userInfo.getToken_type() + " " + userInfo.getAccess_token());
        RequestParams requestParams = new RequestParams();
        requestParams.put("include", "cover;address;creator");
        httpClient.get(url, requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.d("GuanggaoDetailActivity", "eestatusCode:" + statusCode);
                Log.d("GuanggaoDetailActivity", "eerequestParams:" + responseString);
                Toast.makeText(GuanggaoDetailActivity.this, "广告信息不存在", Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.d("GuanggaoDetailActivity", "detailstatusCode:" + statusCode);
                Log.d("GuanggaoDetailActivity", "detailrequestParams:" + responseString);
                progressBar.setVisibility(View.GONE);
                Gson gson = new Gson();
                // Gson maps the whole response into AdsDetailBean. adsDetailBean stays null until
                // this line runs, which is why showShareDialog checks it.
                adsDetailBean = gson.fromJson(responseString, AdsDetailBean.class);

                // The detail is shown only while the balance count is positive. A count of 0 opens
                // HongBaoActivity and finishes this screen, so the user never sees this ad's page.
                if (adsDetailBean.getData().getBalance_count() > 0) {
                    //红包够
                    viewSetData();
                } else {
                    Intent intent = new Intent(GuanggaoDetailActivity.this, HongBaoActivity.class);
                    startActivity(intent);
                    finish();
                }


            }
        });


    }

    /**
     * Copies the parsed detail into the views, sets the favorite icon and flag, and loads the
     * WebView.
     */
    private void viewSetData() {
        // Glide shows a stub image while the cover loads and an error image if the load fails.
        Glide.with(this).load(adsDetailBean.getData().getCover().getUri()).placeholder(R.mipmap.icon_stub).error(R.mipmap.image_error).into(largeIv);
        Log.d("GuanggaoDetailActivity", adsDetailBean.getData().getCover().getUri());
        titleTv.setText(adsDetailBean.getData().getTitle());
        quyuTv.setText("区域：" + adsDetailBean.getData().getAddress().getFull_location());
        timeTv.setText("时间：" + adsDetailBean.getData().getBegin_at());
        // The three counters are ints converted with String.valueOf, because setText with a bare
        // int would be read as a string resource id.
        yongjinTv.setText(String.valueOf(adsDetailBean.getData().getBalance_count()));
        seeTv.setText(String.valueOf(adsDetailBean.getData().getView_count()));
        renshuTv.setText(String.valueOf(adsDetailBean.getData().getShare_count()));
        contentTv.setText(adsDetailBean.getData().getContent());
        // Prefixing with an empty string converts the value to text; a null website or phone would
        // appear as the word null.
        websiteTv.setText("" + adsDetailBean.getData().getWebsite());
        phoneTv.setText("" + adsDetailBean.getData().getPhone());
        addressTv.setText(adsDetailBean.getData().getAddress().getFull_address());
        // Sets both the icon and isShouCang from the server's is_favorite flag, so the first
        // favorite tap sends the correct request.
        if (adsDetailBean.getData().getPermissions().isIs_favorite()) {
            shouCangIv.setImageResource(R.mipmap.shoucang_red);
            isShouCang = true;
        } else {
            shouCangIv.setImageResource(R.mipmap.shoucang);
            isShouCang = false;
        }

        //WebView
        webView.loadUrl(adsDetailBean.getData().getContent());
        // The content field is used twice: it is shown as text in contentTv and also passed to
        // loadUrl as the page address. JavaScript and DOM storage are switched on for the WebView.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);

        webView.setWebViewClient(new WebViewClient() {
            // Loading the URL in the same view and returning true keeps link navigation inside
            // this WebView rather than handing the link to another app.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 使用WebView加载显示url
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.d("ActivityFragment", "完成");

            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                Log.d("ActivityFragment", "啦啦");
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 证书无效时不继续加载
                handler.cancel();
            }
        });

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.guanggaodetail_back_iv:
                finish();
                break;
            case R.id.zhuanfa_iv:
                showShareDialog();
                break;
            case R.id.shoucang_iv:
                // The flag flips only after the server answers, so tapping twice before the
                // response arrives sends the same request twice.
                if (isShouCang) {
                    //取消收藏
                    delSelection();


                } else {
                    //添加收藏
                    addSellection();

                }
                break;
            case R.id.ads_detail_comment_send_iv:
                // Text that is blank after trimming is ignored, so whitespace alone never gets
                // posted.
                if (commentEt.getText().toString().trim().length() > 0) {
                    Toast.makeText(this, "正在发送", Toast.LENGTH_SHORT).show();
                    sendComments();
                }
                break;
            case R.id.more_tv:
                // The comments request has not succeeded yet, so there is nothing to hand to
                // MorePingJiaActivity.
                if (adsCommentsBean == null) {
                    break;
                }
                Intent intent = new Intent(this, MorePingJiaActivity.class);
                // Type 1 is passed to MorePingJiaActivity together with the full comments bean,
                // not only the three rows shown here.
                intent.putExtra("type", 1);
                intent.putExtra("data", adsCommentsBean);
                startActivity(intent);
                break;
            case R.id.zhuanfa_btn:
                showShareDialog();
                break;
            // Tapping the dialog's background layout closes it; setCanceledOnTouchOutside also
            // closes it when the user taps outside the dialog's window.
            case R.id.dialog_layout:
                dismiss();
                break;
            case R.id.share_qq:
                // Closes the dialog first, so the share flow starts without the sheet still on
                // screen.
                dismiss();
                QQ.ShareParams sp3 = new QQ.ShareParams();
                sp3.setTitleUrl(shareUrl); // 标题的超链接
                sp3.setTitle(adsDetailBean.getData().getTitle());
                // Preview rule used by every text-based share: the first 23 characters plus an
                // ellipsis. A 30-character content gives 23 characters and the ellipsis; a
                // 5-character content gives all 5 and the ellipsis, which is always appended.
                if (adsDetailBean.getData().getContent().length() > 23) {
                    endCount = 23;
                } else {
                    endCount = adsDetailBean.getData().getContent().length();
                }
                sp3.setText(adsDetailBean.getData().getContent().substring(0, endCount) + "……");
                sp3.setSite("示例站点");
                //2、获取platform，平台有唯一表示符
                Platform qq = ShareSDK.getPlatform(QQ.NAME);
                // Each listener only posts code 1, 2 or 3 to the handler, which shows the success,
                // failure or cancel toast. The same three-way mapping is repeated for every
                // platform below.
                qq.setPlatformActionListener(new PlatformActionListener() {
                    @Override
                    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                        Message message = new Message();
                        message.what = 1;
                        handler.sendMessage(message);

                    }

                    @Override
                    public void onError(Platform platform, int i, Throwable throwable) {
                        Message message = new Message();
                        message.what = 2;
                        handler.sendMessage(message);
                    }

                    @Override
                    public void onCancel(Platform platform, int i) {
                        Message message = new Message();
                        message.what = 3;
                        handler.sendMessage(message);
                    }
                });
                qq.share(sp3);
                break;
            case R.id.share_weixin:
                dismiss();
                //2、设置分享内容
                Wechat.ShareParams sp4 = new Wechat.ShareParams();
                sp4.setTitle(adsDetailBean.getData().getTitle());  //标题
                if (adsDetailBean.getData().getContent().length() > 23) {
                    endCount = 23;
                } else {
                    endCount = adsDetailBean.getData().getContent().length();
                }
                sp4.setText(adsDetailBean.getData().getContent().substring(0, endCount) + "……");   //文本
                sp4.setImageUrl(adsDetailBean.getData().getCover().getUri());//网络图片rul

                sp4.setUrl(shareUrl);
                // SHARE_WEBPAGE makes the share a link card whose target is the URL set just
                // above.
                sp4.setShareType(Platform.SHARE_WEBPAGE);

                //3、获取平台，平台有唯一标识
                Platform weixin = ShareSDK.getPlatform(Wechat.NAME);
                weixin.setPlatformActionListener(new PlatformActionListener() {
                    @Override
                    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                        Message message = new Message();
                        message.what = 1;
                        handler.sendMessage(message);
                    }

                    @Override
                    public void onError(Platform platform, int i, Throwable throwable) {
                        Message message = new Message();
                        message.what = 2;
                        handler.sendMessage(message);
                    }

                    @Override
                    public void onCancel(Platform platform, int i) {
                        Message message = new Message();
                        message.what = 3;
                        handler.sendMessage(message);
                    }
                });
                weixin.share(sp4);
                break;
            case R.id.share_weibo:
                dismiss();
                //2.分享设置
                SinaWeibo.ShareParams sp2 = new SinaWeibo.ShareParams();
                // Weibo gets a single text made of the title with shareUrl appended directly, with
                // no separator between them.
                sp2.setText(adsDetailBean.getData().getTitle() + shareUrl);  //文本

                sp2.setImageUrl(adsDetailBean.getData().getCover().getUri());//网络图片路径

                //3.获取平台，平台有唯一标识
                Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);

                //回调函数
                weibo.setPlatformActionListener(new PlatformActionListener() {
                    @Override
                    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                        Log.i("print", "分享成功---");
                        Message message = new Message();
                        message.what = 1;
                        handler.sendMessage(message);
                    }

                    @Override
                    public void onError(Platform platform, int i, Throwable throwable) {

                        Log.i("print", "分享失败---");

                        Message message = new Message();
                        message.what = 2;
                        handler.sendMessage(message);
                    }

                    @Override
                    public void onCancel(Platform platform, int i) {

                        Log.i("print", "分享取消---");

                        Message message = new Message();
                        message.what = 3;
                        handler.sendMessage(message);

                    }
                });
                //4.分享
                weibo.share(sp2);

                break;
            case R.id.share_pengyouquan:
                // This case shows an extra toast naming the target before it dismisses the dialog
                // and builds the share.
                Toast.makeText(this, "朋友圈分享", Toast.LENGTH_SHORT).show();
                dismiss();
                //2、设置分享内容
                WechatMoments.ShareParams sp1 = new WechatMoments.ShareParams();
                sp1.setTitle(adsDetailBean.getData().getTitle());  //标题
                if (adsDetailBean.getData().getContent().length() > 23) {
                    endCount = 23;
                } else {
                    endCount = adsDetailBean.getData().getContent().length();
                }
                sp1.setText(adsDetailBean.getData().getContent().substring(0, endCount) + "……");   //文本
                sp1.setImageUrl(adsDetailBean.getData().getCover().getUri());//网络图片rul
                sp1.setUrl(shareUrl);
                sp1.setShareType(Platform.SHARE_WEBPAGE);

                //3、进行授权并且分享
                //获取平台，平台有唯一标识
                Platform platform = ShareSDK.getPlatform(WechatMoments.NAME);
                platform.setPlatformActionListener(new PlatformActionListener() {
                    @Override
                    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                        Message message = new Message();
                        message.what = 1;
                        handler.sendMessage(message);
                    }

                    @Override
                    public void onError(Platform platform, int i, Throwable throwable) {
                        Message message = new Message();
                        message.what = 2;
                        handler.sendMessage(message);
                    }

                    @Override
                    public void onCancel(Platform platform, int i) {
                        Message message = new Message();
                        message.what = 3;
                        handler.sendMessage(message);
                    }
                });
                platform.share(sp1);
                break;
            case R.id.share_qqkongjian:
                dismiss();
                //2、设置分享内容
                QZone.ShareParams sp = new QZone.ShareParams();
                sp.setTitleUrl(shareUrl); // 标题的超链接
                sp.setTitle(adsDetailBean.getData().getTitle());
                if (adsDetailBean.getData().getContent().length() > 23) {
                    endCount = 23;
                } else {
                    endCount = adsDetailBean.getData().getContent().length();
                }
                sp.setText(adsDetailBean.getData().getContent().substring(0, endCount) + "……");
                sp.setImageUrl(adsDetailBean.getData().getCover().getUri());
                sp.setSite("示例站点");
                //3、进行授权并且分享
                //获取平台，平台有唯一标识
                Platform qzone = ShareSDK.getPlatform(QZone.NAME);
                qzone.setPlatformActionListener(new PlatformActionListener() {
                    @Override
                    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                        Message message = new Message();
                        message.what = 1;
                        handler.sendMessage(message);
                    }

                    @Override
                    public void onError(Platform platform, int i, Throwable throwable) {
                        Message message = new Message();
                        message.what = 2;
                        handler.sendMessage(message);
                    }

                    @Override
                    public void onCancel(Platform platform, int i) {
                        Message message = new Message();
                        message.what = 3;
                        handler.sendMessage(message);
                    }
                });
                qzone.share(sp);

                break;
            case R.id.share_youxiang:
                dismiss();

                //2、设置分享内容
                Email.ShareParams sp5 = new Email.ShareParams();
                sp5.setTitle(adsDetailBean.getData().getTitle());  //标题
                sp5.setTitleUrl(shareUrl);
                if (adsDetailBean.getData().getContent().length() > 23) {
                    endCount = 23;
                } else {
                    endCount = adsDetailBean.getData().getContent().length();
                }
                // The email body is the 23-character preview, the ellipsis and then the share
                // link, so the link is in the message text as well as in the title URL.
                sp5.setText(adsDetailBean.getData().getContent().substring(0, endCount) + "……" + shareUrl);   //文本

                sp5.setSite("示例站点");
                //3、进行授权并且分享
                //获取平台，平台有唯一标识
                Platform email = ShareSDK.getPlatform(Email.NAME);
                email.setPlatformActionListener(new PlatformActionListener() {
                    @Override
                    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                        Message message = new Message();
                        message.what = 1;
                        handler.sendMessage(message);
                    }

                    @Override
                    public void onError(Platform platform, int i, Throwable throwable) {
                        Message message = new Message();
                        message.what = 2;
                        handler.sendMessage(message);
                    }

                    @Override
                    public void onCancel(Platform platform, int i) {
                        Message message = new Message();
                        message.what = 3;
                        handler.sendMessage(message);
                    }
                });
                email.share(sp5);
                break;
            case R.id.share_lianjie:
                // Uses the android.content ClipboardManager and replaces the clipboard's current
                // text with the share link.
                ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // 将文本内容放到系统剪贴板里。
                cm.setText(shareUrl);
                Toast.makeText(this, "复制成功，可以发给朋友们了。", Toast.LENGTH_LONG).show();
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Sends DELETE to the ad's favorite endpoint. On success it switches the icon to the plain one
     * and clears isShouCang; on failure it reports the reason without changing the favorite state.
     */
    private void delSelection() {
        String url = String.format("http://www.app-backend.example:90/api/ads/%s/favorite", adsId);
        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.setTimeout(10000);
        httpClient.addHeader("Accept", "application/x.xianzhi.v1+json");
        httpClient.addHeader("Authorization", userInfo.getToken_type() + " " + userInfo.getAccess_token());
        httpClient.delete(url, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.d("GuanggaoDetailActivity", "estatusCode:" + statusCode);
                Log.d("GuanggaoDetailActivity", "erequestParams:" + responseString);
                // A null body means no response arrived, for example on a timeout, so a timeout
                // toast is shown and no JSON parsing is attempted.
                if (responseString == null) {
                    Toast.makeText(GuanggaoDetailActivity.this, "网络请求超时", Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    int status_code = jsonObject.getInt("status_code");
                    Log.d("DengLuActivity", "statusCode:" + statusCode);
                    // A 422 body carries an errors array, and each entry's messages field is
                    // toasted in turn. Any other status toasts the top-level message field
                    // instead. A body that does not match either shape is caught by the
                    // JSONException handler.
                    if (status_code == 422) {
                        JSONArray jsonArray = jsonObject.getJSONArray("errors");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = (JSONObject) jsonArray.get(i);
                            String err = jsonObject1.getString("messages");
                            Toast.makeText(GuanggaoDetailActivity.this, err, Toast.LENGTH_SHORT).show();

                        }
                    } else {
                        String message = jsonObject.getString("message");
                        Toast.makeText(GuanggaoDetailActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.d("GuanggaoDetailActivity", "statusCode:" + statusCode);
                Log.d("GuanggaoDetailActivity", responseString);
                Toast.makeText(GuanggaoDetailActivity.this, "取消收藏", Toast.LENGTH_SHORT).show();
                shouCangIv.setImageResource(R.mipmap.shoucang);
                isShouCang = false;
            }
        });
    }

    /**
     * POSTs to the same favorite URL that delSelection deletes from. It shares the same failure
     * parsing, and on success it shows the red icon and sets isShouCang.
     */
    private void addSellection() {
        String url = String.format("http://www.app-backend.example:90/api/ads/%s/favorite", adsId);
        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.setTimeout(10000);
        httpClient.addHeader("Accept", "application/x.xianzhi.v1+json");
        httpClient.addHeader("Authorization", userInfo.getToken_type() + " " + userInfo.getAccess_token());
        httpClient.post(url, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                Log.d("GuanggaoDetailActivity", "estatusCode:" + statusCode);
                Log.d("GuanggaoDetailActivity", "erequestParams:" + responseString);
                if (responseString == null) {
                    Toast.makeText(GuanggaoDetailActivity.this, "网络请求超时", Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    int status_code = jsonObject.getInt("status_code");
                    Log.d("DengLuActivity", "statusCode:" + statusCode);
                    if (status_code == 422) {
                        JSONArray jsonArray = jsonObject.getJSONArray("errors");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = (JSONObject) jsonArray.get(i);
                            String err = jsonObject1.getString("messages");
                            Toast.makeText(GuanggaoDetailActivity.this, err, Toast.LENGTH_SHORT).show();

                        }
                    } else {
                        String message = jsonObject.getString("message");
                        Toast.makeText(GuanggaoDetailActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.d("GuanggaoDetailActivity", "statusCode:" + statusCode);
                Log.d("GuanggaoDetailActivity", responseString);
                Toast.makeText(GuanggaoDetailActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
                shouCangIv.setImageResource(R.mipmap.shoucang_red);
                isShouCang = true;
            }
        });
    }

    /**
     * POSTs the trimmed comment text as the content parameter. On success it clears the field and
     * calls loadCommentsData, so the new comment appears among the three rows if it is one of the
     * first three returned.
     */
    private void sendComments() {
        String url = String.format("http://www.app-backend.example:90/api/ads/%s/comments", adsId);
        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.setTimeout(10000);
        httpClient.addHeader("Accept", "application/x.xianzhi.v1+json");
        httpClient.addHeader("Authorization", userInfo.getToken_type() + " " + userInfo.getAccess_token());
        RequestParams requestParams = new RequestParams();
        // The text is read again at send time rather than passed in from onClick, so it is the
        // field's value when the request is built.
        requestParams.put("content", commentEt.getText().toString().trim());

        httpClient.post(url, requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.d("GuanggaoDetailActivity", "estatusCode:" + statusCode);
                Log.d("GuanggaoDetailActivity", "erequestParams:" + responseString);
                if (responseString == null) {
                    Toast.makeText(GuanggaoDetailActivity.this, "网络请求超时", Toast.LENGTH_SHORT).show();
                    return;
                }

                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    int status_code = jsonObject.getInt("status_code");
                    Log.d("DengLuActivity", "statusCode:" + statusCode);
                    if (status_code == 422) {
                        JSONArray jsonArray = jsonObject.getJSONArray("errors");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = (JSONObject) jsonArray.get(i);
                            String err = jsonObject1.getString("messages");
                            Toast.makeText(GuanggaoDetailActivity.this, err, Toast.LENGTH_SHORT).show();

                        }
                    } else {
                        String message = jsonObject.getString("message");
                        Toast.makeText(GuanggaoDetailActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.d("GuanggaoDetailActivity", "statusCode:" + statusCode);
                Log.d("GuanggaoDetailActivity", responseString);
                Toast.makeText(GuanggaoDetailActivity.this, "发送成功", Toast.LENGTH_SHORT).show();
                // Clearing the field right away prevents the same text from being sent again with
                // a second tap.
                commentEt.setText("");
                loadCommentsData();

            }
        });

    }

    /**
     * Does nothing until the ad detail has loaded, because every share case reads the title,
     * content or cover from adsDetailBean. The dialog is built once and reused on later calls.
     */
    private void showShareDialog() {
        if (adsDetailBean == null) {
            return;
        }
        if (dialog == null) {
            dialog = new Dialog(this, R.style.custom_dialog);
            dialog.setCanceledOnTouchOutside(true);
            Window win = dialog.getWindow();
            // A fresh LayoutParams replaces the window's attributes: the dialog fills the width,
            // is as tall as its content, and is offset by the given x and y values.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;

            params.x = 120;
            params.y = 100;
            win.setAttributes(params);
            dialog.setContentView(R.layout.dialog_share);
            // Every dialog button routes back to this activity's onClick, where the share cases
            // are handled by view id.
            dialog.findViewById(R.id.share_qq).setOnClickListener(this);
            dialog.findViewById(R.id.share_weixin).setOnClickListener(this);
            dialog.findViewById(R.id.share_weibo).setOnClickListener(this);
            dialog.findViewById(R.id.share_pengyouquan).setOnClickListener(this);
            dialog.findViewById(R.id.share_qqkongjian).setOnClickListener(this);
            dialog.findViewById(R.id.share_youxiang).setOnClickListener(this);
            dialog.findViewById(R.id.share_lianjie).setOnClickListener(this);
            dialog.findViewById(R.id.dialog_layout).setOnClickListener(this);

        }
        dialog.show();
    }

    /**
     * Does nothing when the dialog has never been built or is already hidden.
     */
    public void dismiss() {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

    /**
     * A single response handler reused by every marquee poll. It puts the response's top-level
     * data string into the marquee. Failures, null bodies and JSON errors are all ignored, so the
     * marquee keeps its last text.
     */
    private TextHttpResponseHandler responseHandler = new TextHttpResponseHandler() {
        @Override
        public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

        }

        @Override
        public void onSuccess(int i, Header[] headers, String s) {
            if (s != null) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String data = jsonObject.getString("data");

                    marqueeView.setText(data);


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    };

    /**
     * Called from MyThread rather than from the UI thread. It sends a fresh authorised GET each
     * time, and the shared responseHandler handles the reply.
     */
    private void loadJianData() {
        String url = "http://www.app-backend.example:90/api/money/share";
        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.setTimeout(10000);
        httpClient.addHeader("Accept", "application/x.xianzhi.v1+json");
        httpClient.addHeader("Authorization", userInfo.getToken_type() + " " + userInfo.getAccess_token());
        httpClient.get(url, responseHandler);

    }

    /**
     * Keeps polling the marquee endpoint for as long as isShow is true.
     */
    public class MyThread implements Runnable {

        @Override
        public void run() {
            while (isShow) {
                try {
                    loadJianData();
                    // A sleep of ten seconds between requests gives about six marquee refreshes
                    // per minute.
                    Thread.sleep(10000);

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }


    }

    /**
     * Created on the thread that builds the activity, so handleMessage runs there. This lets the
     * share callbacks and WebSocket callbacks, which run on other threads, touch views and show
     * toasts through it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Toast.makeText(GuanggaoDetailActivity.this, "分享成功", Toast.LENGTH_LONG).show();
                    break;
                case 2:
                    Toast.makeText(GuanggaoDetailActivity.this, "分享失败", Toast.LENGTH_LONG).show();
                    break;
                case 3:
                    Toast.makeText(GuanggaoDetailActivity.this, "分享取消", Toast.LENGTH_LONG).show();
                    break;

                case STATUS_CONNECT:
                    // The connect message only logs the welcome text built in Client.onOpen.
                    Log.d("GuanggaoDetailActivity", msg.obj.toString());
                    //onOpen
                    break;
                case STATUS_MESSAGE:
                    //onMessage 返回发送的结果
                    try {
                        // The payload is expected to have user.nickname and red_packets.amount.
                        // For example, a nickname of A and an amount of 1.5 set the label to A,
                        // then " 获得", then 1.5, then "元红包". A payload without those keys is caught
                        // and only printed.
                        JSONObject obj = new JSONObject(msg.obj.toString());
                        String name = obj.getJSONObject("user").getString("nickname");
                        double count = obj.getJSONObject("red_packets").getDouble("amount");
                        jiangTv.setText(name + " 获得" + count + "元红包");


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case STATUS_CLOSE:
                    // Logs the farewell text built in Client.onClose before calling connect on
                    // mClient.
                    Log.d("GuanggaoDetailActivity", msg.obj.toString());
                    mClient.connect();
                    break;
            }


            super.handleMessage(msg);
        }
    };

    /**
     * A WebSocket client that turns its callbacks into handler Messages. The library calls these
     * methods on its own thread, so the UI work happens in the handler instead of here.
     */
    private class Client extends WebSocketClient {

        public Client(URI serverUri, Draft draft) {
            super(serverUri, draft);
        }
        public Client(URI serverURI) {
            super(serverURI);
        }

        @Override
        public void onOpen(ServerHandshake serverHandshake) {
            Message msg = new Message();
            msg.what = STATUS_CONNECT;
            // The welcome text embeds the server URI, which the connect case of the handler logs.
            msg.obj = String.format("[Welcome：%s]", getURI());
            handler.sendMessage(msg);
        }

        @Override
        public void onMessage(String message) {
            Message msg = new Message();
            msg.what = STATUS_MESSAGE;
            msg.obj = message;
            handler.sendMessage(msg);
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            Message msg = new Message();
            msg.what = STATUS_CLOSE;
            // The farewell text embeds the server URI; the close case logs it before calling
            // connect.
            msg.obj = String.format("[Bye：%s]", getURI());
            handler.sendMessage(msg);
        }

        @Override
        public void onError(Exception ex) {
            ex.printStackTrace();
        }
    }
}
