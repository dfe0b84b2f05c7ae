/*
 * Declares an activity whose behaviour comes entirely from AlipayHandlerActivity; it adds no
 * members.
 */
package com.example.administrator.xianzhiapp.apshare;

import cn.sharesdk.alipay.utils.AlipayHandlerActivity;

public class ShareEntryActivity extends AlipayHandlerActivity {
}
