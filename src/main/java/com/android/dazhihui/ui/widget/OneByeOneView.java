/*
 * Draws each int-array row as one line of text: the time at the left edge, the price centred and
 * the volume at the right. setData replaces the list and requests a redraw. onDraw draws the rows
 * from the top down and does not scroll, so rows below the view's height cannot be seen.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.android.dazhihui.ui.widget.stockchart.ChartFormat;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The tick-by-tick deal list (逐笔成交), one row a deal in the order given: time, price coloured by
 * its change from the base price, volume in the deal's buy (red) or sell (green) colour.
 */
public class OneByeOneView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ArrayList<int[]> rows = new ArrayList<>();
    private int decimals;

    public OneByeOneView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The text is 14 scaled pixels, so it follows the user's font-size setting.
        paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * Rows of {time HHmmss, price scaled by 10^decimals, volume, ChartFormat.calcRatio of the price,
     * volume colour, 0, 1 for the quote library's deals}.
     */
    public void setData(ArrayList<int[]> rows, int decimals) {
        this.rows = rows;
        this.decimals = decimals;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float rowHeight = paint.getTextSize() * 1.6f;
        for (int i = 0; i < rows.size(); i++) {
            int[] row = rows.get(i);
            // y is the text baseline, and the first row sits one row height down; for example,
            // 14sp at a scaled density of 2 gives 28px text and 44.8px rows.
            float y = rowHeight * (i + 1);
            paint.setColor(0xFF999999);
            paint.setTextAlign(Paint.Align.LEFT);
            // For example, 93005 is drawn as 09:30:05.
            canvas.drawText(String.format(Locale.US, "%02d:%02d:%02d", row[0] / 10000, row[0] / 100 % 100, row[0] % 100), 0, y, paint);
            // Red when row[3] is above 0, green when below and grey at 0.
            paint.setColor(row[3] > 0 ? 0xFFEF3939 : row[3] < 0 ? 0xFF4CA92A : 0xFF999999);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(ChartFormat.formatPrice(row[1], decimals), getWidth() / 2f, y, paint);
            paint.setColor(row[4]);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(String.valueOf(row[2]), getWidth(), y, paint);
        }
    }
}
