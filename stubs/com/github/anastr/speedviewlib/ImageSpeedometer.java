/*
 * Replacement for the analog dial of speedviewlib, which no registry serves: an ImageView that
 * shows the dial's image and draws a needle over it at the speed given to speedTo.
 */
package com.github.anastr.speedviewlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ImageSpeedometer extends ImageView {

    private static final float MAX_SPEED = 200;
    private final Paint needlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float speed;

    public ImageSpeedometer(Context context, AttributeSet attrs) {
        super(context, attrs);
        needlePaint.setColor(Color.RED);
        needlePaint.setStrokeWidth(6);
    }

    // Moves the needle to the speed, kept within 0 to MAX_SPEED, and redraws.
    public void speedTo(float speed) {
        this.speed = Math.max(0, Math.min(MAX_SPEED, speed));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The scale sweeps 270 degrees clockwise from the bottom left (135 degrees, y pointing down).
        double angle = Math.toRadians(135 + 270 * speed / MAX_SPEED);
        float cx = getWidth() / 2f, cy = getHeight() / 2f, length = Math.min(cx, cy) * 0.8f;
        canvas.drawLine(cx, cy, cx + (float) (length * Math.cos(angle)), cy + (float) (length * Math.sin(angle)), needlePaint);
    }
}
