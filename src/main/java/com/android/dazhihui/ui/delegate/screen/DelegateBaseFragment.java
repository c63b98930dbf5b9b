/*
 * Gives trade fragments the same dialog and request helpers as the trade activities, tied to the
 * host activity. A per-fragment timer resends the quote request set by setAutoRequest, from each
 * resume until the next stop. sendRequest sends on the host activity, optionally with a wait
 * dialog, and replies reach the empty handlers here once registRequestListener names this
 * fragment. Every message dialog goes through showConfirmDialog.
 */
package com.android.dazhihui.ui.delegate.screen;

import android.app.ProgressDialog;

import com.android.dazhihui.R;
import com.android.dazhihui.cache.AutoRequestTimer;
import com.android.dazhihui.cache.BaseResponse;
import com.android.dazhihui.cache.BatchRequest;
import com.android.dazhihui.cache.Request;
import com.android.dazhihui.cache.RequestListener;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.widget.ConfirmDialog;

/**
 * Base of the trade fragments: message and confirm dialogs, and requests whose replies come back
 * to the fragment on the main thread. The OK action of its message dialog is MessageOkListener.
 */
public class DelegateBaseFragment extends BaseFragment implements RequestListener {
    /**
     * Each fragment has its own timer, separate from the host activity's.
     */
    private final AutoRequestTimer autoRequest = new AutoRequestTimer();

    @Override
    public void onResume() {
        super.onResume();
        // The period restarts on every resume.
        startAutoRequestPeriod();
    }

    @Override
    public void onStop() {
        super.onStop();
        autoRequest.stop();
    }

    public void showMessage(String message) {
        // The dialog has no title and no cancel button; OK runs a MessageOkListener.
        showConfirmDialog(null, message, getString(R.string.confirm), null, new MessageOkListener(this), null);
    }

    public void showFailureMessage(String message) {
        // Failure and success messages use the same plain dialog; a subclass can override either
        // one to make them differ.
        showMessage(message);
    }

    public void showSuccessMessage(String message) {
        showMessage(message);
    }

    /** A dialog with an OK button and, when cancelText is given, a cancel button. */
    public void showConfirmDialog(String title, String message, String okText, String cancelText,
            ConfirmDialog.ConfirmListener onOk, ConfirmDialog.ConfirmListener onCancel) {
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setTitle(title);
        dialog.message = message;
        dialog.setPositiveButton(okText, onOk);
        // A null cancelText gives a one-button dialog, and onCancel is then not used.
        if (cancelText != null) {
            dialog.setNegativeButton(cancelText, onCancel);
        }
        dialog.show(getActivity());
    }

    /** Replies to this request come to this fragment's handleResponse, handleTimeout or netException. */
    public void registRequestListener(Request request) {
        request.setRequestListener(this);
    }

    /** Sends a request; with showProgress a wait dialog shows until its answer comes. */
    public void sendRequest(Request request, boolean showProgress) {
        if (showProgress) {
            // getActivity() supplies the context for both the dialog and the send, so the fragment
            // must be attached when this runs.
            request.progress = ProgressDialog.show(getActivity(), null, getString(R.string.trade_waiting));
        }
        request.send(getActivity());
    }

    /** Sends a quote request (no wait dialog). */
    public void sendRequest(BatchRequest request) {
        sendRequest(request, false);
    }

    /** The quote request sent again every auto request period while this fragment shows. */
    public void setAutoRequest(BatchRequest request) {
        autoRequest.setRequest(request);
    }

    public void setAutoRequestPeriod(long millis) {
        autoRequest.setPeriod(millis);
    }

    /** Counts the auto request period from now. */
    public void startAutoRequestPeriod() {
        // The timer runs on the host activity.
        autoRequest.start(getActivity());
    }

    @Override
    public void handleResponse(Request request, BaseResponse response) {
    }

    @Override
    public void handleTimeout(Request request) {
    }

    @Override
    public void netException(Request request, Exception e) {
    }

    /**
     * The OK action of a trade fragment's message dialog: the dialog closes and the fragment stays as
     * it is.
     */
    public static final class MessageOkListener implements ConfirmDialog.ConfirmListener {
        final DelegateBaseFragment fragment;

        public MessageOkListener(DelegateBaseFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onListener() {
        }
    }
}
