// Stand-in for the unserved ShareSDK (cn.sharesdk) Alipay share entry: a plain Activity.
package cn.sharesdk.alipay.utils;

import android.app.Activity;

public class AlipayHandlerActivity extends Activity {
}
