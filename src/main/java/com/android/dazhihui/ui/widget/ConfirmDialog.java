/*
 * Collects the title, message, buttons and listeners through setters and public fields, then
 * builds an AlertDialog only in show, so changes made after show do not reach a dialog already on
 * screen. Content goes through the overridable setContent, which ConfirmDialog2 replaces with a
 * view. Each button and the cancel path wrap their listener in Run, which skips null listeners.
 * dismiss closes the last dialog shown, and does nothing before show or once that dialog has
 * closed.
 */
package com.android.dazhihui.ui.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A message dialog with up to two buttons. Each button runs its listener (which may be null) and
 * closes the dialog; closing it otherwise (back key) runs dismissListener.
 */
public class ConfirmDialog {

    public interface ConfirmListener {
        void onListener();
    }

    public String message;
    /** Shown instead of message when set. */
    public CharSequence spannedMessage;
    public ConfirmListener dismissListener;

    private String title;
    private String positiveText;
    private ConfirmListener positiveListener;
    private String negativeText;
    private ConfirmListener negativeListener;
    /**
     * Defaults to true, so the back key cancels the dialog and runs dismissListener unless
     * setCancelable(false) is called before show.
     */
    private boolean cancelable = true;
    private AlertDialog dialog;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPositiveButton(String text, ConfirmListener listener) {
        this.positiveText = text;
        this.positiveListener = listener;
    }

    public void setNegativeButton(String text, ConfirmListener listener) {
        this.negativeText = text;
        this.negativeListener = listener;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void show(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title).setCancelable(cancelable);
        setContent(builder, activity);
        // A button is added only when its text was set, so a listener set with null text is never
        // run.
        if (positiveText != null) {
            builder.setPositiveButton(positiveText, new Run(positiveListener));
        }
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, new Run(negativeListener));
        }
        builder.setOnCancelListener(new Run(dismissListener));
        // Keeps the shown dialog so that dismiss can close it later.
        dialog = builder.show();
    }

    /** Puts the dialog's content into the builder. */
    protected void setContent(AlertDialog.Builder builder, Context context) {
        builder.setMessage(spannedMessage != null ? spannedMessage : message);
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /** Runs a listener when its button is pressed or the dialog is cancelled. */
    static final class Run implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
        private final ConfirmListener listener;

        Run(ConfirmListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // A button press goes through onCancel so both paths share the null check; AlertDialog
            // closes itself after a button click, and that close is not a cancel, so
            // dismissListener does not run then.
            onCancel(dialog);
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            if (listener != null) {
                listener.onListener();
            }
        }
    }
}
