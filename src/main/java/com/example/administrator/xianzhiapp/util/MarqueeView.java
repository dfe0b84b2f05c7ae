/*
 * Draws its single line of text at a horizontal offset that a self-reposting Runnable moves left
 * every frame. Once the text has fully left the view, the offset wraps back to the right edge.
 * setText resets the offset to the view width, startScroll starts the loop and stopScroll ends it.
 * onDraw bypasses normal TextView drawing and paints the text itself.
 */
package com.example.administrator.xianzhiapp.util;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 跑马灯：文字从右向左循环滚动（字号、颜色取自布局里的 TextView 属性）
 */
public class MarqueeView extends TextView {

    private static final int STEP = 2;   //每帧移动的像素
    private static final int FRAME = 20; //帧间隔 ms
    private float offsetX;
    private boolean scrolling;

    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            // A tick may already be queued when stopScroll runs; this check ends the loop instead
            // of re-posting.
            if (!scrolling) {
                return;
            }
            offsetX -= STEP;
            // Text 120 pixels wide is fully off the left once the offset drops below -120, so it
            // restarts at the right edge.
            if (offsetX < -getPaint().measureText(getText().toString())) {
                offsetX = getWidth();
            }
            invalidate();
            postDelayed(this, FRAME);
        }
    };

    public MarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine();
    }

    public void setText(String text) {
        super.setText(text);
        offsetX = getWidth();
        invalidate();
    }

    public void startScroll() {
        if (!scrolling) {
            scrolling = true;
            post(ticker);
        }
    }

    public void stopScroll() {
        scrolling = false;
        removeCallbacks(ticker);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        TextPaint paint = getPaint();
        paint.setColor(getCurrentTextColor());
        float baseline = (getHeight() - paint.ascent() - paint.descent()) / 2;
        canvas.drawText(getText().toString(), offsetX, baseline, paint);
    }
}
