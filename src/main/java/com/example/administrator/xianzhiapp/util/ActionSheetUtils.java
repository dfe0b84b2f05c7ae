/*
 * Shortcut that builds an ActionSheetDialog with the given items and listener and shows it at
 * once.
 */
package com.example.administrator.xianzhiapp.util;

import android.content.Context;

public class ActionSheetUtils {

    /**
     * 弹出底部菜单，点击第 i 个条目回调 onClick(i)，i 从 1 开始
     */
    public static void showActionSheet(Context context, String[] items, ActionSheetDialog.OnSheetItemClickListener l) {
        new ActionSheetDialog(context, items, l).show();
    }
}
