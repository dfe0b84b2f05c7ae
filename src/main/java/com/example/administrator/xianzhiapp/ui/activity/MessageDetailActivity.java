/*
 * Shows the page named by the intent extra url in a WebView, with a title bar whose text comes
 * from getTitleText and a back icon that finishes the screen. Subclasses change only that title
 * and reuse the loading logic.
 */
package com.example.administrator.xianzhiapp.ui.activity;

import android.net.http.SslError;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.example.administrator.xianzhiapp.R;
import com.example.administrator.xianzhiapp.base.BaseActivity;
import com.example.administrator.xianzhiapp.util.AppUtils;

/**
 * 消息详情:用WebView打开传入的"url"
 */
public class MessageDetailActivity extends BaseActivity {

    private WebView webView;

    @Override
    protected int getLayout() {
        return R.layout.activity_webview;
    }

    @Override
    protected void initView() {
        AppUtils.fullScreenColor(this);
        webView = bindView(R.id.webview_wv);
        TextView titleTv = bindView(R.id.webview_title_tv);
        titleTv.setText(getTitleText());
        bindView(R.id.webview_back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Hook read once in initView; override it to relabel the screen.
     */
    protected String getTitleText() {
        return "消息详情";
    }

    @Override
    protected void initData() {
        String url = getIntent().getStringExtra("url");
        Log.d("MessageDetailActivity", "url:" + url);
        // JavaScript and DOM storage are turned on before the first load so scripted pages work.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            // Returning true after loadUrl keeps followed links inside this WebView instead of
            // handing them to another app.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                //证书错误时停止加载
                handler.cancel();
            }
        });
        webView.loadUrl(url);
    }
}
