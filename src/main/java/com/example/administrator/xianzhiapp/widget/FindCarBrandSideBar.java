/*
 * Draws 26 letters in equal-height slots down the view and maps each touch to a slot index. A
 * touch that enters a new slot shades the background, reports the letter to the listener and shows
 * it in the optional overlay TextView. Lifting or cancelling the touch clears the choice, the
 * background and the overlay. onTouchEvent and onDraw share the chosen index, which onDraw
 * highlights.
 */
package com.example.administrator.xianzhiapp.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 城市列表右侧的 A-Z 字母条：触摸时回调所按字母，并在 setTextView 给的 TextView 中显示该字母
 */
public class FindCarBrandSideBar extends View {

    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTouchingLetterChangedListener listener;
    private TextView textView;
    /**
     * Index of the highlighted letter, or -1 while no finger is down.
     */
    private int choose = -1;

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    public FindCarBrandSideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FindCarBrandSideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float slot = (float) getHeight() / LETTERS.length;
        // Text is 80% of a slot but capped at 14sp. A 520-pixel bar gives 20-pixel slots, so
        // letters are at most 16 pixels.
        paint.setTextSize(Math.min(slot * 0.8f, 14 * getResources().getDisplayMetrics().scaledDensity));
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == choose ? 0xFF3399FF : 0xFF666666);
            float x = (getWidth() - paint.measureText(LETTERS[i])) / 2;
            // ascent is negative, so this places each letter's baseline to centre it in its slot.
            float y = slot * i + (slot - paint.ascent() - paint.descent()) / 2;
            canvas.drawText(LETTERS[i], x, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The slot comes from the touch height: y=260 on a 520-pixel bar gives 13, the letter N. A
        // touch below the bar gives 26 or more, which the range check ignores.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            choose = -1;
            setBackgroundColor(Color.TRANSPARENT);
            if (textView != null) {
                textView.setVisibility(View.GONE);
            }
        } else if (index != choose && index >= 0 && index < LETTERS.length) {
            setBackgroundColor(0x33000000);
            if (listener != null) {
                listener.onTouchingLetterChanged(LETTERS[index]);
            }
            if (textView != null) {
                textView.setText(LETTERS[index]);
                textView.setVisibility(View.VISIBLE);
            }
            choose = index;
        }
        invalidate();
        return true;
    }
}
