/*
 * Stand-in for com.github.dalmerel.roundedletterview.RoundedLetterView, which no registry serves: a
 * view drawn as a filled circle in the colour setBackgroundColor gives (its given R class,
 * src/main/java/com/github/dalmerel/roundedletterview/R.java, stays as it is).
 */
package com.github.dalmerel.roundedletterview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class RoundedLetterView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RoundedLetterView(Context context) {
        this(context, null);
    }

    public RoundedLetterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(0xFFBDBDBD);
    }

    /** Recolours the circle; the rest of the view stays transparent. */
    @Override
    public void setBackgroundColor(int color) {
        mPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, mPaint);
    }
}
