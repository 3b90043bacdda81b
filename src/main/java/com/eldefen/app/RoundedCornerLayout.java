/*
 * A FrameLayout that clips its own drawing, children included, to a rectangle with rounded corners
 * of 40 dp. Each draw renders everything into an off-screen bitmap, erases the corner areas with a
 * cached mask and then copies the result onto the real canvas.
 */
package com.eldefen.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;

public class RoundedCornerLayout extends FrameLayout {
    /**
     * The radius is in dp, and init converts it to pixels: 40 dp at a density of 2.0 gives 80 px.
     */
    private static final float CORNER_RADIUS = 40.0f;
    private Paint paint;
    private float cornerRadius;
    private Bitmap maskBitmap;
    private Paint maskPaint;

    public RoundedCornerLayout(Context context) {
        super(context);
        init(context, null, 0);
    }

    public RoundedCornerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public RoundedCornerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, CORNER_RADIUS, context.getResources().getDisplayMetrics());
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // With DST_OUT mode, drawing the mask erases the destination wherever the mask is opaque.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        // ViewGroups skip draw by default when they have no background; clearing this flag makes
        // the overridden draw run.
        setWillNotDraw(false);
    }

    @Override
    public void draw(Canvas canvas) {
        // A full ARGB_8888 bitmap the size of the canvas is allocated on every draw; at 1000×500
        // px that is 2,000,000 bytes.
        Bitmap bitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas bitmapCanvas = new Canvas(bitmap);
        super.draw(bitmapCanvas);

        // The mask is built from the canvas size at the first draw, and again when that size
        // changes; otherwise it is reused.
        if (maskBitmap == null || maskBitmap.getWidth() != canvas.getWidth() || maskBitmap.getHeight() != canvas.getHeight()) {
            maskBitmap = createMask(canvas.getWidth(), canvas.getHeight());
        }

        bitmapCanvas.drawBitmap(maskBitmap, 0, 0, maskPaint);

        canvas.drawBitmap(bitmap, 0, 0, paint);
    }

    private Bitmap createMask(int width, int height) {
        // The ALPHA_8 mask starts fully opaque, and then the rounded rectangle is cleared out of
        // it, so opacity remains only in the four corners outside the curve.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);

        canvas.drawRect(0, 0, width, height, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawRoundRect(new RectF(0, 0, width, height), cornerRadius, cornerRadius, paint);

        return bitmap;
    }
}
