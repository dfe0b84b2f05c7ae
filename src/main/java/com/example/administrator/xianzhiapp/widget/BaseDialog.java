/*
 * Wraps AlertDialog.Builder in a chain of setters that each return this. builder() must be called
 * first, because only it creates the Builder that the setters and show use. Each call to builder()
 * starts a new, empty dialog.
 */
package com.example.administrator.xianzhiapp.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 确认对话框：new BaseDialog(ctx).builder().setTitle().setMessage().setPositiveButton().setNegativeButton().show()
 * 按钮回调收到对话框本身和 BUTTON_POSITIVE / BUTTON_NEGATIVE
 */
public class BaseDialog {

    private Context context;
    private AlertDialog.Builder builder;

    public BaseDialog(Context context) {
        this.context = context;
    }

    public BaseDialog builder() {
        builder = new AlertDialog.Builder(context);
        return this;
    }

    public BaseDialog setTitle(String title) {
        builder.setTitle(title);
        return this;
    }

    public BaseDialog setMessage(String message) {
        builder.setMessage(message);
        return this;
    }

    public BaseDialog setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        builder.setPositiveButton(text, listener);
        return this;
    }

    public BaseDialog setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(text, listener);
        return this;
    }

    /**
     * Builds and shows the dialog in one step through the stored Builder.
     */
    public void show() {
        builder.show();
    }
}
