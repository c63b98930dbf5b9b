/*
 * Lays six white TextViews in one centred row, built in code in this order: name, code, badge,
 * price, percent and change. The constructor hides the badge and the price group, so callers show
 * them with setHasRong and setShowPrice. The setters only change text or visibility and never
 * reformat values.
 */
package com.android.dazhihui.ui.widget.stockchart;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The stock screens' title: name and code, the 融 badge of a margin stock and, when shown, the
 * latest price with its change in percent and in price.
 */
public class StockChartHeaderTitleView extends LinearLayout {
    private final TextView nameView;
    private final TextView codeView;
    private final TextView rongView;
    private final TextView priceView;
    private final TextView percentView;
    private final TextView changeView;

    public StockChartHeaderTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        // The sizes are scaled pixels; the name is the largest and the price next.
        nameView = addText(18);
        codeView = addText(12);
        rongView = addText(12);
        rongView.setText("融");
        rongView.setBackgroundColor(0xFFF58500);
        priceView = addText(16);
        percentView = addText(12);
        changeView = addText(12);
        setHasRong(false);
        setShowPrice(false);
    }

    private TextView addText(float sizeSp) {
        TextView view = new TextView(getContext());
        view.setTextColor(Color.WHITE);
        view.setTextSize(sizeSp);
        // The 12 of right padding spaces the texts apart; it is in raw pixels, not dp.
        view.setPadding(0, 0, 12, 0);
        addView(view);
        return view;
    }

    /** Whether the price, percent and change show. */
    public void setShowPrice(boolean show) {
        // One flag controls all three price texts together.
        int visibility = show ? VISIBLE : GONE;
        priceView.setVisibility(visibility);
        percentView.setVisibility(visibility);
        changeView.setVisibility(visibility);
    }

    public void setNameAndCode(String name, String code) {
        nameView.setText(name);
        codeView.setText(code);
    }

    /** Shows the 融 badge of a stock that can be bought on margin. */
    public void setHasRong(boolean hasRong) {
        rongView.setVisibility(hasRong ? VISIBLE : GONE);
    }

    public void setPriceInfo(String price, String percent, String change) {
        priceView.setText(price);
        percentView.setText(percent);
        changeView.setText(change);
    }
}
