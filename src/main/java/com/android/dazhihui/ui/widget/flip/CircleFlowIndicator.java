/*
 * ViewFlow passes the current page and the page count through setPosition, which stores them and
 * requests a redraw. onDraw then lays the circles out centred across the view.
 */
package com.android.dazhihui.ui.widget.flip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** A row of circles, one per page of a ViewFlow, the page shown filled. */
public class CircleFlowIndicator extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int position;
    private int count;

    public CircleFlowIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(2);
    }

    /** The flow shows page position of count. */
    void setPosition(int position, int count) {
        this.position = position;
        this.count = count;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius is a third of the shorter side, and centres sit four radii apart, which
        // leaves two radii of gap. For example, with height 30, width 300 and 5 pages: radius 10,
        // step 40, and the first centre at (300 - 160) / 2 = 70.
        float radius = Math.min(getHeight(), getWidth()) / 3f;
        float step = radius * 4;
        float x = (getWidth() - step * (count - 1)) / 2;
        for (int i = 0; i < count; i++) {
            paint.setStyle(i == position ? Paint.Style.FILL : Paint.Style.STROKE);
            paint.setColor(i == position ? Color.DKGRAY : Color.LTGRAY);
            canvas.drawCircle(x + i * step, getHeight() / 2f, radius, paint);
        }
    }
}
