/*
 * Gives trade activities a shared lifecycle and request plumbing. onCreate hands off to init; each
 * resume fires the white screen event and starts the auto request timer, and each stop halts it,
 * so a periodic request runs only from a resume to the next stop. sendRequest can attach a wait
 * dialog to a request before sending it. Replies reach the empty handleResponse, handleTimeout and
 * netException here only after registRequestListener, and subclasses override those handlers to
 * act on them.
 */
package com.android.dazhihui.ui.delegate.screen;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.android.dazhihui.R;
import com.android.dazhihui.cache.AutoRequestTimer;
import com.android.dazhihui.cache.BaseResponse;
import com.android.dazhihui.cache.BatchRequest;
import com.android.dazhihui.cache.Request;
import com.android.dazhihui.cache.RequestListener;
import com.android.dazhihui.ui.screen.ScreenEvent;
import com.android.dazhihui.ui.widget.ConfirmDialog;

/**
 * Base of the trade screens: runs the screen's init hook on create, delivers the screen event that
 * re-applies its look each time it shows, opens other screens, shows message dialogs and sends
 * requests whose replies come back to it on the main thread.
 */
public class DelegateBaseActivity extends FragmentActivity implements RequestListener {
    /**
     * Holds the periodic request set by setAutoRequest, along with its period.
     */
    private final AutoRequestTimer autoRequest = new AutoRequestTimer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init runs after the framework's onCreate, so subclasses can set their layout there.
        init(savedInstanceState);
    }

    /** Create hook: the screen sets its layout and finds its views here. */
    protected void init(Bundle savedInstanceState) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        onScreenEvent(ScreenEvent.WHITE);
        // The timer starts on every resume, paired with the stop in onStop.
        autoRequest.start(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        autoRequest.stop();
    }

    /** The look to show the screen in; screens refresh their header here. */
    protected void onScreenEvent(ScreenEvent event) {
    }

    /** Opens another screen with these extras (none when null). */
    public void startScreen(Class<?> screen, Bundle extras) {
        Intent intent = new Intent(this, screen);
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(intent);
    }

    public void showMessage(String message) {
        showMessage(message, false);
    }

    /** Shows a message; with close, OK also closes this screen. */
    public void showMessage(String message, boolean close) {
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.message = message;
        // Without close, the OK button gets no action (a null listener).
        dialog.setPositiveButton(getString(R.string.confirm), close ? new ConfirmDialog.ConfirmListener() {
            @Override
            public void onListener() {
                finish();
            }
        } : null);
        dialog.show(this);
    }

    /** Tells the user what is missing before anything is sent. */
    public void showPrompt(String message) {
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setTitle(getString(R.string.warn));
        dialog.message = message;
        dialog.setPositiveButton(getString(R.string.confirm), null);
        dialog.show(this);
    }

    /** Replies to this request come to this screen's handleResponse, handleTimeout or netException. */
    public void registRequestListener(Request request) {
        request.setRequestListener(this);
    }

    /** Sends a request; with showProgress a wait dialog shows until its answer comes. */
    public void sendRequest(Request request, boolean showProgress) {
        if (showProgress) {
            // The dialog is stored on the request, so the code that handles the reply can reach
            // it.
            request.progress = ProgressDialog.show(this, null, getString(R.string.trade_waiting));
        }
        request.send(this);
    }

    /** Sends a quote request (no wait dialog). */
    public void sendRequest(BatchRequest request) {
        // Delegates to the general sendRequest with false.
        sendRequest(request, false);
    }

    /** The quote request sent again every auto request period while this screen shows. */
    public void setAutoRequest(BatchRequest request) {
        // Replaces any request set earlier.
        autoRequest.setRequest(request);
    }

    public void setAutoRequestPeriod(long millis) {
        autoRequest.setPeriod(millis);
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
}
