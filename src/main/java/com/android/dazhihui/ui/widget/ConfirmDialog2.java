/*
 * Replaces the base dialog's plain message with a vertical layout: contentView if it is set,
 * otherwise a TextView with contentUrl as literal text, then the HTML line if setMessage was
 * called. The base's message and spannedMessage are never shown by this class.
 */
package com.android.dazhihui.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A confirm dialog whose content is a view (contentView) or a text (contentUrl), with a line of
 * HTML (setMessage) under it.
 */
public class ConfirmDialog2 extends ConfirmDialog {
    public View contentView;
    /** The text shown when there is no contentView. */
    public String contentUrl;
    private String htmlMessage;

    public void setMessage(String html) {
        this.htmlMessage = html;
    }

    @Override
    protected void setContent(AlertDialog.Builder builder, Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        if (contentView != null) {
            // A view can have only one parent, so the same contentView cannot go into a second
            // dialog while it is still inside the first layout.
            layout.addView(contentView);
        } else {
            TextView text = new TextView(context);
            text.setText(contentUrl);
            layout.addView(text);
        }
        if (htmlMessage != null) {
            TextView line = new TextView(context);
            line.setText(Html.fromHtml(htmlMessage));
            layout.addView(line);
        }
        builder.setView(layout);
    }
}
