/*
 * Colours the status bar for the activity passed in, by resource id or with colorPrimary by
 * default; the result depends on the platform version.
 */
package com.example.administrator.xianzhiapp.util;

import android.app.Activity;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.Window;
import android.view.WindowManager;

import com.example.administrator.xianzhiapp.R;

public class AppUtils {

    /** Tints the status bar with the app's main colour. */
    public static void fullScreenColor(Activity activity) {
        fullScreenColor(activity, R.color.colorPrimary);
    }

    /** Tints the status bar with the given colour resource. */
    public static void fullScreenColor(Activity activity, int colorResId) {
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later the translucent flag is cleared and system bar drawing is
            // enabled, which setStatusBarColor needs to take effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(activity, colorResId));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // KitKat has no status bar colour call, so only translucency is set and colorResId
            // goes unused; older versions are left unchanged.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }
}
