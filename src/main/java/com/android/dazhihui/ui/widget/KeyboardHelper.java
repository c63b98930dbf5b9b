/*
 * Builds a 4x4 grid of buttons in code and appends it to the given root, hidden until show is
 * called. Every key press goes through onClick, which reads the button's label, computes the new
 * field text and writes it back with the cursor at the end. The owner sets maxQuantity and
 * sellMode before the share keys are used, and they keep whatever value was last assigned.
 */
package com.android.dazhihui.ui.widget;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * The quantity field's own keyboard, shown at the bottom of the screen (root, under contentBase)
 * instead of the system one: digits, clear, delete, hide, and shares of the most that may be
 * traded (maxQuantity): all, 1/2, 1/3 in lots of 100. Only selling all (sellMode) may leave an odd
 * lot.
 */
public class KeyboardHelper implements View.OnClickListener {
    /**
     * Rows of key labels; onClick acts on the label text, so renaming a key changes what it does.
     */
    private static final String[][] KEYS = {
        {"1", "2", "3", "全部"}, {"4", "5", "6", "1/2"}, {"7", "8", "9", "1/3"}, {"清空", "0", "删除", "隐藏"}};

    public int maxQuantity;
    public boolean sellMode;
    private final EditText target;
    private final LinearLayout keyboard;

    public KeyboardHelper(View root, Activity activity, EditText target, View contentBase) {
        this.target = target;
        // Stops the system keyboard from opening when the field gets focus.
        target.setShowSoftInputOnFocus(false);
        keyboard = new LinearLayout(activity);
        keyboard.setOrientation(LinearLayout.VERTICAL);
        keyboard.setBackgroundColor(0xFFDDDDDD);
        keyboard.setVisibility(View.GONE);
        for (String[] keys : KEYS) {
            LinearLayout line = new LinearLayout(activity);
            for (String key : keys) {
                Button button = new Button(activity);
                button.setText(key);
                button.setOnClickListener(this);
                line.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            }
            keyboard.addView(line);
        }
        // Height 0 with weight 1 makes the content shrink, so the keyboard added below it stays on
        // screen; this is done only when the content sits in a LinearLayout.
        if (contentBase != null && contentBase.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            contentBase.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        }
        if (root instanceof ViewGroup) {
            ((ViewGroup) root).addView(keyboard);
        }
    }

    public boolean isShowing() {
        return keyboard.getVisibility() == View.VISIBLE;
    }

    public void show() {
        keyboard.setVisibility(View.VISIBLE);
    }

    public void hide() {
        keyboard.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        String key = ((Button) view).getText().toString();
        String text = target.getText().toString();
        if (key.equals("隐藏")) {
            hide();
            return;
        } else if (key.equals("清空")) {
            text = "";
        } else if (key.equals("删除")) {
            // Delete on an empty field leaves it empty.
            text = text.isEmpty() ? text : text.substring(0, text.length() - 1);
        } else if (Character.isDigit(key.charAt(0)) && key.length() == 1) {
            text = text + key;
        } else {
            // 全部 divides by 1, and the other share keys take the digit after "1/". For example,
            // with maxQuantity 1250, 1/2 gives 625, rounded down to 600, and 全部 gives 1200, or
            // 1250 in sellMode.
            int parts = key.equals("全部") ? 1 : key.charAt(2) - '0';
            int quantity = maxQuantity / parts;
            text = String.valueOf(sellMode && parts == 1 ? quantity : quantity / 100 * 100);
        }
        target.setText(text);
        // Puts the cursor after the last character.
        target.setSelection(text.length());
    }
}
