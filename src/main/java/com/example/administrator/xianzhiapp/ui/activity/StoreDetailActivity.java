/*
 * Shows one redeemable goods item and lets the user pick a quantity and option before moving on to
 * order confirmation. initData reads the stored user, takes the item id from the launching intent
 * and starts two authorized GET requests that run side by side: one for the item (images, name,
 * point price, option groups, detail page) and one for its comments. The details response fills
 * the banner, texts and web view and enables the controls; the comments response builds one row
 * per comment. Every tap, including taps inside the exchange dialog, goes through the single
 * onClick switch. The dialog is built once and then reused, and the chosen quantity (storeNum) and
 * option index (selectPos) are kept in fields across showings.
 */
package com.example.administrator.xianzhiapp.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bumptech.glide.Glide;
import com.example.administrator.xianzhiapp.R;
import com.example.administrator.xianzhiapp.base.BaseActivity;
import com.example.administrator.xianzhiapp.model.StoreCommentsBean;
import com.example.administrator.xianzhiapp.model.StoreDetailBean;
import com.example.administrator.xianzhiapp.model.UserInfo;
import com.example.administrator.xianzhiapp.util.AppUtils;
import com.example.administrator.xianzhiapp.util.DatabaseXUtils;
import com.example.administrator.xianzhiapp.widget.LocalImageHolderView;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.ex.DbException;
import org.xutils.x;

/***
 *商品详情
 */

public class StoreDetailActivity extends BaseActivity implements View.OnClickListener{

    private ConvenientBanner convenientBanner;
    /**
     * Image URIs of the item, rebuilt from the details response and given to the banner as its
     * page data.
     */
    private List<String> stringList;
    private Button duihuanBtn;
    /**
     * Exchange dialog, created on the first showDuiHuanDialog call and reused afterwards, so its
     * views and listeners are built only once.
     */
    private Dialog dialog;
    /**
     * Quantity label inside the dialog; it is assigned only when the dialog is built, and only
     * dialog buttons update it.
     */
    private TextView numTv;
    /**
     * Quantity chosen in the dialog. It starts at 0, the minus button never takes it below 0, and
     * the plus button caps it at a stock count.
     */
    private int storeNum=0;
    /**
     * Number of values in the first option group, set when the dialog is built (0 when the item
     * has no option groups). It holds 1 only until then, and the plus handler reads it to choose
     * which stock limits the quantity.
     */
    private int num=1;
    private LinearLayout kefuLinear,pingjiaLinear;
    private ImageView backIv;
    private StoreDetailBean storeDetailBean;
    private TextView titleTv, priceTv, storeContentTv;
    private RelativeLayout selectColorRl;
    private TextView morePingJiaTv;
    /**
     * Item id taken from the "storeid" intent extra, 0 when absent, and substituted into both
     * request URLs.
     */
    private int storeId=0;
    private ProgressBar progressBar;
    private UserInfo userInfo;
    /**
     * Parsed comments response, kept so the whole list can be handed to the more-comments screen.
     */
    private StoreCommentsBean storeCommentsBean;
    private TextView noPingJiaTv;
    private WebView webView;
    /**
     * Index of the chosen value in the first option group, or -1 when nothing is chosen. It is set
     * only when a value with stock above zero is tapped.
     */
    private int selectPos=-1;

    @Override
    protected int getLayout() {
        return R.layout.activity_storedetail;
    }

    @Override
    protected void initView() {
        // Views are bound first and listeners attached after, so each listener has a non-null
        // target.
        AppUtils.fullScreenColor(this);
        convenientBanner = bindView(R.id.store_banner);
        kefuLinear= bindView(R.id.store_detail_kefu_linear);
        pingjiaLinear= bindView(R.id.store_detail_linear);
        duihuanBtn= bindView(R.id.duihuan_btn);
        selectColorRl= bindView(R.id.select_color_rl);
        morePingJiaTv= bindView(R.id.more_pingjia_tv);
        backIv= bindView(R.id.store_detail_back_iv);
        titleTv= bindView(R.id.store_detail_title_tv);
        priceTv= bindView(R.id.store_detail_price_tv);
        storeContentTv= bindView(R.id.store_detail_content_tv);
        progressBar= bindView(R.id.storedetail_progressbar);
        noPingJiaTv= bindView(R.id.tv_no_pingjia);
        webView= bindView(R.id.webview_store_detail);

        kefuLinear.setOnClickListener(this);
        duihuanBtn.setOnClickListener(this);
        selectColorRl.setOnClickListener(this);
        morePingJiaTv.setOnClickListener(this);
        backIv.setOnClickListener(this);
        // The option row and service row stay disabled until the details response is parsed,
        // because their click handlers read storeDetailBean.
        selectColorRl.setEnabled(false);
        kefuLinear.setEnabled(false);

    }

    @Override
    protected void initData() {
        try {
            // Only the first stored UserInfo row is read; its token type and access token form the
            // Authorization header of both requests.
            userInfo = x.getDb(DatabaseXUtils.getDaoconfig()).findFirst(UserInfo.class);
        } catch (DbException e) {
            e.printStackTrace();
        }

        // Falls back to 0 when the intent carries no "storeid" extra.
        storeId=getIntent().getIntExtra("storeid",0);

        // Both requests are asynchronous and their responses can arrive in either order; each
        // callback touches only its own views and fields.
        loadStoreDetailData();
        loadCommentsData();



    }

    /**
     * Fetches the item with its option groups, option values, images and cover in one call, then
     * fills the page on the main-thread callback.
     */
    private void loadStoreDetailData() {
        // The int id replaces %s as a decimal number; the include list asks the server to embed
        // the related option, image and cover records.
        String url= String.format("http://www.shop-backend.example:90/api/goods/%s?handle_sku=1&include=goodSkus.sku;goodSkus.goodSkuValues.skuValue;images;cover",storeId);

        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        // Requests that get no response within 10000 ms go to onFailure.
        asyncHttpClient.setTimeout(10000);
        asyncHttpClient.addHeader("Accept","application/x.xianzhi.v1+json");
        // Header value is the token type and the token joined by one space, for example "Bearer
        // abc".
        asyncHttpClient.addHeader("Authorization",userInfo.getToken_type()+" "+userInfo.getAccess_token());
        asyncHttpClient.get(url, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A failure is only logged, so the progress bar stays visible and the controls
                // stay as initView left them.
                Log.d("StoreDetailActivity", "eestatusCode:" + statusCode);
                Log.d("StoreDetailActivity", "eerequestParams:" + responseString);

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.d("StoreDetailActivity", "statusCode:" + statusCode);
                Log.d("StoreDetailActivity", "requestParams:" + responseString);
                // Hides the loading indicator as soon as a response body arrives, before parsing.
                progressBar.setVisibility(View.GONE);

                Gson gson = new Gson();

                // The whole body is parsed into StoreDetailBean; every later reader of
                // storeDetailBean depends on this assignment.
                storeDetailBean=gson.fromJson(responseString,StoreDetailBean.class);
                // Builds the banner pages from the parsed images before the text fields are
                // filled.
                initConvenientBanner();

                titleTv.setText(storeDetailBean.getData().getName());
                // The point cost is shown with a label prefix, e.g. an exchange value of 200 is
                // shown after the prefix as 200.
                priceTv.setText("积分："+storeDetailBean.getData().getExchange_value());
                storeContentTv.setText(storeDetailBean.getData().getDetail());
                // The controls are enabled here because their handlers need storeDetailBean, which
                // now exists.
                duihuanBtn.setEnabled(true);
                selectColorRl.setEnabled(true);
                kefuLinear.setEnabled(true);


                // The detail field is used twice: shown as plain text above and loaded here as the
                // web view's URL.
                webView.loadUrl(storeDetailBean.getData().getDetail());
                //支持javascript
                webView.getSettings().setJavaScriptEnabled(true);
                //支持DOM存储
                webView.getSettings().setDomStorageEnabled(true);
                // The client handles navigation, page-finish logging and errors for the detail
                // page.
                webView.setWebViewClient(new WebViewClient() {

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Loading the link in this same view and returning true keeps navigation
                        // inside the WebView instead of handing it to another app.
                        view.loadUrl(url);
                        return true;
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {

                        // Page completion is only logged.
                        Log.d("ActivityFragment","完成");

                    }

                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                        // Keeps the default error handling and adds a log line.
                        super.onReceivedError(view, errorCode, description, failingUrl);
                        Log.d("ActivityFragment","啦啦");
                    }

                    @Override
                    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                        //证书错误时停止加载
                        handler.cancel();
                    }


                });

            }
        });



    }

    /**
     * Fetches the item's comments with each creator's avatar, nickname and id embedded, and
     * rebuilds the comment list from them.
     */
    private void loadCommentsData() {

        // The include parameter makes the server embed the listed creator fields in each comment.
        String url= String.format("http://www.shop-backend.example:90/api/goods/%s/comments?include=creator:avatar,nickname,id",storeId);

        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.setTimeout(10000);
        asyncHttpClient.addHeader("Accept","application/x.xianzhi.v1+json");
        // Uses the same Accept and Authorization headers as the details request.
        asyncHttpClient.addHeader("Authorization",userInfo.getToken_type()+" "+userInfo.getAccess_token());

        RequestParams requestParams = new RequestParams();
        // Sent as the query parameter result_type=all alongside the URL's own query.
        requestParams.put("result_type","all");

        asyncHttpClient.get(url, requestParams,new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.d("StoreDetailActivity", "eestatusCode:" + statusCode);
                Log.d("StoreDetailActivity", "eerequestParams:" + responseString);

                // On failure the link to more comments is hidden, so the comments bean is not
                // passed on while unset.
                morePingJiaTv.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

                Log.d("StoreDetailActivity", "commentsstatusCode:" + statusCode);
                Log.d("StoreDetailActivity", "commentsrequestParams:" + responseString);

                Gson gson = new Gson();

                // The parsed bean is kept in a field for the more-comments screen.
                storeCommentsBean=gson.fromJson(responseString,StoreCommentsBean.class);

                // An empty list hides the more link and shows the no-comments label; one or more
                // comments do the reverse.
                if(storeCommentsBean.getData().size()>0){
                    morePingJiaTv.setVisibility(View.VISIBLE);
                    noPingJiaTv.setVisibility(View.GONE);

                }else {
                    morePingJiaTv.setVisibility(View.GONE);
                    noPingJiaTv.setVisibility(View.VISIBLE);
                }

                // Clearing first means a repeated response replaces the rows instead of adding
                // duplicates.
                pingjiaLinear.removeAllViews();

                for (StoreCommentsBean.DataBean dataBean:storeCommentsBean.getData()){

                    // Each comment gets its own row inflated with no parent; addView then attaches
                    // it to the comment container.
                    View view = LayoutInflater.from(StoreDetailActivity.this).inflate(R.layout.item_storepinglun,null);
                    CircleImageView circleImageView=(CircleImageView)view. findViewById(R.id.store_pinglun_icon_civ);
                    TextView nameTv=(TextView)view. findViewById(R.id.store_pinglun_name_tv);
                    TextView contentTv=(TextView)view. findViewById(R.id.store_pinglun_content_tv);
                    TextView timeTv=(TextView)view. findViewById(R.id.store_pinglun_time_tv);

                    nameTv.setText(dataBean.getCreator().getNickname());
                    contentTv.setText(dataBean.getContent());
                    timeTv.setText(dataBean.getCreated_at());
                    // The avatar loads asynchronously, with a placeholder image shown until it
                    // arrives.
                    Picasso.with(StoreDetailActivity.this).load(dataBean.getCreator().getAvatar()).placeholder(R.mipmap.icon_little).into(circleImageView);
                    // Rows are added in the order the server returned the comments.
                    pingjiaLinear.addView(view);

                }

            }
        });


    }

    /**
     * Turns the item's images into a URI list and gives it to the banner with a centered page
     * indicator.
     */
    private void initConvenientBanner() {
        // A new list is created on every call, so the banner never shows images from an earlier
        // response.
        stringList=new ArrayList<String>();

        for (StoreDetailBean.DataBean.ImagesBean imagesBean:storeDetailBean.getData().getImages()){
            stringList.add(imagesBean.getUri());
        }
        //自定义你的Holder，实现更多复杂的界面，不一定是图片翻页，其他任何控件翻页亦可。
        convenientBanner.setPages(
                new CBViewHolderCreator<LocalImageHolderView>() {
                    @Override
                    public LocalImageHolderView createHolder() {
                        // The banner calls this for each page holder it needs; each gets its own
                        // LocalImageHolderView.
                        return new LocalImageHolderView();
                    }
                }, stringList)
                .setPageIndicator(new int[]{R.mipmap.weixuan, R.mipmap.xuanzhong})
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);
    }

    @Override
    public void onResume() {
        // Auto-turning every 3000 ms starts whenever the screen becomes visible and is stopped in
        // onPause, so the banner does not page while the screen is hidden.
        super.onResume();
        //开始自动翻页
        convenientBanner.startTurning(3000);
    }

    @Override
    public void onPause() {
        super.onPause();
        //停止翻页
        convenientBanner.stopTurning();
    }



    /**
     * Handles both the activity's own views and the dialog views that showDuiHuanDialog registers
     * with this same listener, dispatching on the view id.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.store_detail_back_iv:
                this.finish();
                break;

            //打电话
            case R.id.store_detail_kefu_linear:
                // Shows the service hotline from the details response and dials it if the user
                // confirms.
                AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
                builder.setTitle("拨打客服电话");
                builder.setMessage(storeDetailBean.getData().getConsumer_hotline());
                builder.setPositiveButton("呼叫", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Intent intent=new Intent();
                        // ACTION_CALL places the call directly rather than opening the dialer;
                        // Android requires the CALL_PHONE permission for it.
                        intent.setAction("android.intent.action.CALL");
                        intent.setData(Uri.parse("tel://"+storeDetailBean.getData().getConsumer_hotline()));//url为你要拨打的电话号码。
                        startActivity(intent);
                    }
                });
                // The negative button does nothing itself; the alert closes on its own.
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });

                builder.create().show();

                break;
            //兑换
            case R.id.duihuan_btn:
                // The exchange button and the option row both open the same dialog.
                showDuiHuanDialog();


                break;
            case R.id.select_color_rl:
                showDuiHuanDialog();
                break;
            //更多评价
            case R.id.more_pingjia_tv:

                // Type 2 and the whole comments bean go to the more-comments screen; the bean must
                // be Serializable or Parcelable for putExtra to accept it.
                Intent commentIntent=new Intent(this,MorePingJiaActivity.class);
                commentIntent.putExtra("type",2);
                commentIntent.putExtra("data",storeCommentsBean);
                startActivity(commentIntent);
                break;

            case R.id.dialog_all_layout:
                // Tapping the dialog background or the close icon only hides the dialog; the
                // quantity and selection are kept for the next showing.
                dismiss();
                break;
            case R.id.close_iv:
                dismiss();
                break;
            //加减
            case R.id.jian_iv:
                // The minus button stops at 0 instead of going negative.
                if(storeNum!=0){
                    storeNum--;
                    numTv.setText(""+storeNum);
                }
                break;
            case R.id.add_iv:
                // With a chosen value, that value's stock is the cap; e.g. with stock 3 taps take
                // storeNum 0→1→2→3 and a fourth tap shows the out-of-stock toast.
                if(selectPos!=-1){//如果用户选择了商品
                    if(storeNum<storeDetailBean.getData().getGoodSkus().get(0).getSku_values().get(selectPos).getStock_count()){
                        storeNum++;
                        numTv.setText(""+storeNum);
                    }
                    else {
                        Toast.makeText(this,"选购商品超出库存数量",Toast.LENGTH_SHORT).show();
                    }

                }else {
                    // With no choice, num selects the cap: 0 (no option values) uses the item's
                    // own stock, otherwise the first value's stock. This button exists only in the
                    // dialog, so num has been set by the time it runs.
                    if(storeNum<(num==0 ? storeDetailBean.getData().getStock_count() : storeDetailBean.getData().getGoodSkus().get(0).getSku_values().get(0).getStock_count())){
                        storeNum++;
                        numTv.setText(""+storeNum);
                    }
                    else {
                        Toast.makeText(this,"选购商品超出库存数量",Toast.LENGTH_SHORT).show();
                    }

                }


                break;
            case R.id.store_sure_btn:
                // A quantity of 0 is rejected with a toast before any option check.
                if(storeNum==0){
                    Toast.makeText(this,"兑换商品数量不能为0",Toast.LENGTH_SHORT).show();
                }else {
                    // When the item has no option group or the first group has no values, the
                    // order screen gets the item's own point price and empty type strings.
                    if(storeDetailBean.getData().getGoodSkus().size()==0
                            ||storeDetailBean.getData().getGoodSkus().get(0).getSku_values().size()==0){
                        //sku商品类型数量为0
                        Intent intent=new Intent(StoreDetailActivity.this,QueRenDingDanActivity.class);
                        intent.putExtra("num",storeNum);

                        intent.putExtra("imageurl",storeDetailBean.getData().getCover().getUri());
                        intent.putExtra("name",storeDetailBean.getData().getName());
                        intent.putExtra("price",storeDetailBean.getData().getExchange_value());
                        intent.putExtra("good_id",storeDetailBean.getData().getId());
                        intent.putExtra("type","");
                        intent.putExtra("typename","");

                        startActivity(intent);
                        // The dialog is closed after starting the order screen; storeNum and
                        // selectPos are kept if the user comes back.
                        dialog.dismiss();
                    }else {
                        // Items with option values need a selection first; otherwise a toast asks
                        // for one.
                        if(selectPos!=-1){//如果用户选择了商品

                            // The order screen opens only when the chosen value has stock above
                            // zero.
                            if(storeDetailBean.getData().getGoodSkus().get(0).getSku_values().get(selectPos).getStock_count()>0){


                                Intent intent=new Intent(StoreDetailActivity.this,QueRenDingDanActivity.class);
                                intent.putExtra("num",storeNum);

                                intent.putExtra("imageurl",storeDetailBean.getData().getCover().getUri());
                                intent.putExtra("name",storeDetailBean.getData().getName());
                                // For option items, the value's name, price and id replace the
                                // item-level price, and the group's display name is sent as
                                // "type".
                                intent.putExtra("typename",storeDetailBean.getData().getGoodSkus().get(0).getSku_values().get(selectPos).getName());
                                intent.putExtra("price",storeDetailBean.getData().getGoodSkus().get(0).getSku_values().get(selectPos).getPrice());
                                intent.putExtra("typeid",storeDetailBean.getData().getGoodSkus().get(0).getSku_values().get(selectPos).getId());
                                //自定义名称
                                intent.putExtra("type",storeDetailBean.getData().getGoodSkus().get(0).getFrontend_name());
                                intent.putExtra("good_id",storeDetailBean.getData().getId());

                                startActivity(intent);
                                dialog.dismiss();
                            }


                        }else {
                            Toast.makeText(this,"请选择商品类型",Toast.LENGTH_SHORT).show();
                        }

                    }




                }



                break;
        }


    }


    /**
     * 显示兑换选择Dialog
     */
    private void showDuiHuanDialog() {
        // The dialog and all its views are built only on the first call; later calls just show it
        // again.
        if (dialog == null) {
            dialog = new Dialog(this, R.style.custom_dialog);
            // A touch outside the dialog closes it.
            dialog.setCanceledOnTouchOutside(true);
            Window win = dialog.getWindow();
            LayoutParams params = new LayoutParams();
            // The dialog spans the full width and wraps its content in height.
            params.width = LayoutParams.MATCH_PARENT;
            params.height = LayoutParams.WRAP_CONTENT;
            params.x = 120;
            params.y = 100;
            win.setAttributes(params);

            View view = LayoutInflater.from(this).inflate(R.layout.dialog_duihuan, null);
            numTv=(TextView) view.findViewById(R.id.num_tv);
            ImageView storeIv=(ImageView)view.findViewById(R.id.store_iv);
            TextView storePriceTv=(TextView)view.findViewById(R.id.store_dialog_price_tv);
            TextView kucunTv=(TextView)view.findViewById(R.id.store_dialog_kucun_tv);
            TextView storeNameTv=(TextView)view.findViewById(R.id.store_name_tv);


            // Shows the current quantity, 0 on the first showing.
            numTv.setText(""+storeNum);


            // Cover image is loaded with a placeholder while it downloads.
            Glide.with(this).load(storeDetailBean.getData().getCover().getUri()).placeholder(R.mipmap.icon).into(storeIv);
            storePriceTv.setText("积分："+storeDetailBean.getData().getExchange_value());
            // num counts the first group's values, or is 0 with no groups; e.g. a group with 6
            // values gives num 6.
            num = storeDetailBean.getData().getGoodSkus().size() == 0 ? 0 : storeDetailBean.getData().getGoodSkus().get(0).getSku_values().size();
            // The stock label is set only for option items and first shows the first value's
            // stock.
            if (num > 0) {
                kucunTv.setText("库存"+storeDetailBean.getData().getGoodSkus().get(0).getSku_values().get(0).getStock_count()+"件");
            }
            storeNameTv.setText(storeDetailBean.getData().getName());

            final LinearLayout colorLinear1 = (LinearLayout) view.findViewById(R.id.color_linear);
            final LinearLayout colorLinear2 = (LinearLayout) view.findViewById(R.id.color_linear2);

            dialog.setContentView(view);
            // Dialog controls use this activity's onClick, which switches on their ids.
            dialog.findViewById(R.id.close_iv).setOnClickListener(this);
            dialog.findViewById(R.id.jian_iv).setOnClickListener(this);
            dialog.findViewById(R.id.add_iv).setOnClickListener(this);
            dialog.findViewById(R.id.dialog_all_layout).setOnClickListener(this);
            dialog.findViewById(R.id.store_sure_btn).setOnClickListener(this);



            WindowManager manager = getWindowManager();
            // Each option chip is one fifth of the screen width, e.g. 216 px on a 1080 px screen,
            // and 25 dp tall converted to pixels.
            int width = manager.getDefaultDisplay().getWidth();
            manager.getDefaultDisplay().getHeight();
            int itemWidth = width / 5;
            int itemHeight = DensityUtil.dip2px(25);



            // Clearing both rows before filling them keeps chips from being added twice.
            colorLinear1.removeAllViews();
           colorLinear2.removeAllViews();

            //不超过4个
            if (num <= 4) {
                // With four values or fewer, all chips go in the first row; e.g. num 3 makes chips
                // for indexes 0, 1 and 2.
                for (int i = 0; i < num; i++) {
                    // The loop index is copied into a final variable so each click listener keeps
                    // its own index.
                    final int skuIndex=i;
                    LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(itemWidth, itemHeight);
                    textParams.setMargins(30, 20, 20, 15);
                    final TextView textView = new TextView(this);
                    textView.setLayoutParams(textParams);
                    // In this branch chips start grey with black text, the unselected style.
                    textView.setBackgroundResource(R.drawable.color_btn_hui_shape);
                    textView.setText(storeDetailBean.getData().getGoodSkus().get(0).getSku_values().get(i).getName());
                    textView.setTextSize(15);
                    textView.setTextColor(Color.BLACK);
                    textView.setGravity(Gravity.CENTER);
                    colorLinear1.addView(textView);
                    textView.setClickable(true);

                    // Tapping a chip resets every chip in the row to grey, then highlights this
                    // one only if its value has stock.
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            //全部恢复为未选中样式
                            for (int j = 0; j <storeDetailBean.getData().getGoodSkus().get(0).getSku_values().size(); j++) {
                                // The first row holds one chip per value in this branch, so j
                                // stays within its children.
                                final TextView textView= (TextView) colorLinear1.getChildAt(j);
                                textView.setBackgroundResource(R.drawable.color_btn_hui_shape);
                                textView.setTextColor(Color.BLACK);

                            }

                            // An out-of-stock value shows zero stock and leaves selectPos at its
                            // previous value, with no chip highlighted.
                            if(storeDetailBean.getData().getGoodSkus().get(0).getSku_values().get(skuIndex).getStock_count()<=0){
                                kucunTv.setText("库存0件");
                            }else {

                                textView.setBackgroundResource(R.drawable.color_btn_shape);
                                textView.setTextColor(Color.WHITE);

                                // Records the choice that the plus and confirm handlers read.
                                selectPos=skuIndex;

                                kucunTv.setText("库存"+storeDetailBean.getData().getGoodSkus().get(0).getSku_values().get(skuIndex).getStock_count()+"件");
                                // The price label switches to the chosen value's own price.
                                storePriceTv.setText("积分："+storeDetailBean.getData().getGoodSkus().get(0).getSku_values().get(skuIndex).getPrice());

                            }



                        }
                    });


                }

                //超过4个的时候
            } else {

                // With more than four values, the first four go in the first row; e.g. num 6 puts
                // indexes 0 to 3 here and 4 and 5 in the second row.
                for (int i = 0; i < 4; i++) {
                    final int skuIndex=i;
                    LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(itemWidth, itemHeight);
                    textParams.setMargins(30, 20, 20, 15);
                    final TextView textView = new TextView(this);
                    textView.setLayoutParams(textParams);
                    // In this branch chips start in the highlighted style with white text until
                    // the first tap resets them.
                    textView.setBackgroundResource(R.drawable.color_btn_shape);
                    textView.setText(storeDetailBean.getData().getGoodSkus().get(0).getSku_values().get(i).getName());
                    textView.setTextSize(15);
                    textView.setTextColor(Color.WHITE);
                    textView.setGravity(Gravity.CENTER);

                    // Resets both rows, four chips in the first and the remaining count in the
                    // second, then highlights this chip if it has stock.
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //第一行恢复为未选中样式
                            for (int j = 0; j <4; j++) {
                                final TextView textView= (TextView) colorLinear1.getChildAt(j);
                                textView.setBackgroundResource(R.drawable.color_btn_hui_shape);
                                textView.setTextColor(Color.BLACK);

                            }

                            //第二行恢复为未选中样式
                            for (int j = 0; j <storeDetailBean.getData().getGoodSkus().get(0).getSku_values().size()-4; j++) {
                                final TextView textView= (TextView) colorLinear2.getChildAt(j);

                                textView.setBackgroundResource(R.drawable.color_btn_hui_shape);
                                textView.setTextColor(Color.BLACK);

                            }



                            // An empty value only updates the stock label; selectPos and the price
                            // label stay unchanged.
                            if(storeDetailBean.getData().getGoodSkus().get(0).getSku_values().get(skuIndex).getStock_count()<=0){
                                kucunTv.setText("库存0件");
                            }else {
                                textView.setBackgroundResource(R.drawable.color_btn_shape);
                                textView.setTextColor(Color.WHITE);

                                selectPos=skuIndex;

                                kucunTv.setText("库存"+storeDetailBean.getData().getGoodSkus().get(0).getSku_values().get(skuIndex).getStock_count()+"件");
                                storePriceTv.setText("积分："+storeDetailBean.getData().getGoodSkus().get(0).getSku_values().get(skuIndex).getPrice());
                            }


                        }
                    });

                    // The chip is added to the first row after its listener is set.
                    colorLinear1.addView(textView);
                    textView.setClickable(true);
                }

                // Fills the second row with values from index 4 onwards.
                for (int i = 0; i < num-4; i++) {
                    // Maps the row position to the value index, e.g. i 0 gives value 4.
                    final int skuIndex=i+4;
                    LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(itemWidth, itemHeight);
                    textParams.setMargins(30, 20, 20, 15);
                    final TextView textView = new TextView(this);
                    textView.setLayoutParams(textParams);
                    textView.setBackgroundResource(R.drawable.color_btn_shape);
                    // The chip's text comes from value i+4, matching skuIndex.
                    textView.setText(storeDetailBean.getData().getGoodSkus().get(0).getSku_values().get(i+4).getName());
                    textView.setTextSize(15);
                    textView.setTextColor(Color.WHITE);
                    textView.setGravity(Gravity.CENTER);

                    // Same reset-then-select logic as the first-row chips, so a chip in either row
                    // clears both rows.
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //第一行恢复为未选中样式
                            for (int j = 0; j <4; j++) {
                                final TextView textView= (TextView) colorLinear1.getChildAt(j);
                                textView.setBackgroundResource(R.drawable.color_btn_hui_shape);
                                textView.setTextColor(Color.BLACK);
                            }

                            //第二行恢复为未选中样式
                            for (int j = 0; j <storeDetailBean.getData().getGoodSkus().get(0).getSku_values().size()-4; j++) {
                                final TextView textView= (TextView) colorLinear2.getChildAt(j);
                                textView.setBackgroundResource(R.drawable.color_btn_hui_shape);
                                textView.setTextColor(Color.BLACK);
                            }

                            if(storeDetailBean.getData().getGoodSkus().get(0).getSku_values().get(skuIndex).getStock_count()<=0){
                                kucunTv.setText("库存0件");
                            }else {
                                textView.setBackgroundResource(R.drawable.color_btn_shape);
                                textView.setTextColor(Color.WHITE);

                                selectPos=skuIndex;

                                kucunTv.setText("库存"+storeDetailBean.getData().getGoodSkus().get(0).getSku_values().get(skuIndex).getStock_count()+"件");
                                storePriceTv.setText("积分："+storeDetailBean.getData().getGoodSkus().get(0).getSku_values().get(skuIndex).getPrice());
                            }
                        }
                    });

                    // Second-row chips go into colorLinear2, whose child count equals num-4, the
                    // bound used by the reset loops.
                    colorLinear2.addView(textView);

                    textView.setClickable(true);
                }

            }

        }

        // Runs on every call, for the first showing and for reuse.
        dialog.show();
    }


    /**
     * 兑换Dialog消失
     */
    public void dismiss() {
        // Does nothing when the dialog was never built or is already hidden.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

}
