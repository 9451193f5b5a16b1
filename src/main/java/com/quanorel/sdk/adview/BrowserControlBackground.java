/*
 * Draws a white filled shape, then paints a grey strip across the full canvas width from the top
 * down to overlayHeight pixels.
 */
package com.quanorel.sdk.adview;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;

public class BrowserControlBackground extends ShapeDrawable {
    public final Paint overlayPaint;
    /**
     * Starts at 0, so no strip shows until it is set; draw reads it again on every pass.
     */
    public int overlayHeight;

    public BrowserControlBackground() {
        super();
        overlayPaint = new Paint();
        overlayPaint.setColor(0xFFAAAAAA);
        overlayPaint.setStyle(Paint.Style.FILL);

        getPaint().setColor(Color.WHITE);
        getPaint().setStyle(Paint.Style.FILL);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        canvas.drawRect(0, 0, canvas.getWidth(), overlayHeight, overlayPaint);
    }
}
