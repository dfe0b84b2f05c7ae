/*
 * Same web page screen as MessageDetailActivity, titled 物流信息.
 */
package com.example.administrator.xianzhiapp.ui.activity;

/**
 * 查看物流:用WebView打开快递查询页("url")
 */
public class WuLiuActivity extends MessageDetailActivity {
    @Override
    protected String getTitleText() {
        return "物流信息";
    }
}
