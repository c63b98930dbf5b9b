/*
 * Builds a title bar in code and fills it from whichever screen registers as its provider. setup
 * stores the context and provider, then calls refresh. refresh makes a new HeaderConfig, lets the
 * provider fill it, hands this header back to the provider, and applies the title and the back and
 * right-icon visibility from the style bits. Both buttons send taps through onClick to the
 * listener in the latest config, so taps do nothing until setup has run.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A screen's title bar: back button (tag 0), title and right icon (tag 3). The screen that owns it
 * fills a HeaderConfig (setup, refresh); a tap on a button goes to the config's clickListener.
 */
public class DzhHeader extends LinearLayout implements View.OnClickListener {

    /** Style bit: show the back button. */
    public static final int STYLE_BACK = 0x08;
    /** Style bit: show the right icon. */
    public static final int STYLE_RIGHT_ICON = 0x2000;

    public interface HeaderClickListener {
        boolean onHeaderClick(View view);
    }

    /**
     * The owning screen implements this: configHeader fills a fresh config on every refresh, and
     * setHeader receives this header again each time.
     */
    public interface HeaderConfigProvider {
        void configHeader(Context context, HeaderConfig config);

        void setHeader(DzhHeader header);
    }

    /**
     * A plain holder that is made anew on each refresh, so any field left unset is 0 or null: no
     * style bits, no title, no listener and no icon.
     */
    public static class HeaderConfig {
        public int style;
        public String title;
        public HeaderClickListener clickListener;
        public Drawable rightIcon;
    }

    private final Button backButton;
    private final TextView titleView;
    private final ImageView rightButton;
    private Context context;
    private HeaderConfigProvider provider;
    private HeaderConfig config;

    public DzhHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(0xFF294683);
        backButton = new Button(context);
        backButton.setText("返回");
        backButton.setTag(0);
        backButton.setOnClickListener(this);
        addView(backButton);
        titleView = new TextView(context);
        titleView.setTextColor(0xFFFFFFFF);
        titleView.setTextSize(18);
        titleView.setGravity(Gravity.CENTER);
        // Width 0 with weight 1 lets the title take all the width the two buttons leave, so it
        // stays centred between them.
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        rightButton = new ImageView(context);
        rightButton.setTag(3);
        rightButton.setOnClickListener(this);
        addView(rightButton);
    }

    /** Binds the header to the screen that configures it, and shows that configuration. */
    public void setup(Context context, HeaderConfigProvider provider) {
        this.context = context;
        this.provider = provider;
        refresh();
    }

    /** Asks the provider for its configuration again and shows it. */
    public void refresh() {
        // A new config on every refresh means nothing from the last one carries over; for example,
        // a listener the provider does not set again is dropped.
        config = new HeaderConfig();
        provider.configHeader(context, config);
        provider.setHeader(this);
        titleView.setText(config.title);
        backButton.setVisibility((config.style & STYLE_BACK) != 0 ? VISIBLE : GONE);
        // The icon shows only when its style bit is set and a drawable is given; for example,
        // style STYLE_RIGHT_ICON with a null rightIcon keeps it GONE.
        boolean icon = (config.style & STYLE_RIGHT_ICON) != 0 && config.rightIcon != null;
        rightButton.setImageDrawable(config.rightIcon);
        rightButton.setVisibility(icon ? VISIBLE : GONE);
    }

    @Override
    public void onClick(View view) {
        if (config != null && config.clickListener != null) {
            // The boolean that the listener returns is ignored.
            config.clickListener.onHeaderClick(view);
        }
    }
}
