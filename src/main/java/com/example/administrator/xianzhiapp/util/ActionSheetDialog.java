/*
 * Bottom-anchored menu dialog built entirely in code: a vertical list of white rows on a grey
 * background, the caller's items first and a 取消 row last. Picking an item dismisses the dialog and
 * then reports its 1-based index to the listener, while 取消 only dismisses.
 */
package com.example.administrator.xianzhiapp.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 底部弹出的操作菜单：每个条目一行，最下面是"取消"
 */
public class ActionSheetDialog extends Dialog {

    public interface OnSheetItemClickListener {
        void onClick(int which);
    }

    public ActionSheetDialog(Context context, String[] items, final OnSheetItemClickListener listener) {
        super(context);
        // Must precede setContentView, or Android refuses the feature request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // This grey shows through the gaps between rows, acting as divider lines.
        root.setBackgroundColor(0xFFDDDDDD);
        for (int i = 0; i < items.length; i++) {
            final int which = i + 1; //条目从 1 开始编号
            addItem(root, items[i], 1, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    listener.onClick(which);
                }
            });
        }
        // An 8 dp gap, against 1 dp between items, sets 取消 apart.
        addItem(root, "取消", 8, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(root);
        Window window = getWindow();
        // Transparent window background and bottom gravity with full width make the rows span the
        // screen's bottom edge.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void addItem(LinearLayout root, String text, int gapDp, View.OnClickListener l) {
        float density = getContext().getResources().getDisplayMetrics().density;
        TextView item = new TextView(getContext());
        item.setText(text);
        item.setTextSize(17);
        item.setTextColor(0xFF037BFF);
        item.setGravity(Gravity.CENTER);
        item.setBackgroundColor(Color.WHITE);
        item.setOnClickListener(l);
        // Each row is 48 dp tall converted with the screen density, e.g. 144 px at density 3; the
        // first row gets no top margin and later ones get gapDp.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, (int) (48 * density));
        params.topMargin = root.getChildCount() == 0 ? 0 : (int) (gapDp * density);
        root.addView(item, params);
    }
}
