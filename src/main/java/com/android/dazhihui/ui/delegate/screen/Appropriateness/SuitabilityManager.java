/*
 * Runs one suitability request at a time for the whole app and routes its outcome to the screen
 * that asked, sometimes after a confirm dialog. startCheck records the screen and listener, starts
 * watching activity pauses and resumes, and sends the request with a wait dialog. handleResponse
 * and the error callbacks turn the outcome into a Runnable and pass it to answer, which runs it at
 * once or keeps it while the checking activity is paused. A kept Runnable stays until resumeCheck
 * runs it or reset drops it. A newer startCheck replaces the request, so replies to older ones are
 * ignored.
 */
package com.android.dazhihui.ui.delegate.screen.Appropriateness;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.os.Bundle;

import com.android.dazhihui.R;
import com.android.dazhihui.cache.BaseResponse;
import com.android.dazhihui.cache.Request;
import com.android.dazhihui.cache.RequestListener;
import com.android.dazhihui.cache.ResponseMessage;
import com.android.dazhihui.cache.TradeRequest;
import com.android.dazhihui.ui.delegate.model.AccountManager;
import com.android.dazhihui.ui.delegate.model.RequestBody;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.widget.ConfirmDialog;

/**
 * The investor-suitability (appropriateness) check an order goes through first: the trade server
 * weighs the product (code) against the investor (market, account). A match passes at once; a
 * product above the investor's risk level passes once the investor confirms the server's warning;
 * a refusal comes back with its text. A pass hands the screen the server's match record, which it
 * sends with the order (field 6225). An answer that comes while the screen is away waits
 * ({@link #resumePending}) until the screen, back again, calls {@link #resumeCheck()}.
 * <p>
 * Server function {@link #CHECK}: request 1036 code, 1021 market, 1019 account and the caller's three
 * check parameters as 1800, 1026, 1396; reply row 0: 6225 the match record, 1208 a warning the
 * investor must confirm (empty: none); a refusal fails with its text in 21009.
 */
public class SuitabilityManager implements RequestListener {

    /** How the check ends, told to the screen that started it. */
    public interface CheckListener {
        /** Refused: the server's text, or null when the investor declined; the order is dropped. */
        void onRequestError(String message);

        /** The check could not be made (no answer from the server). */
        void onNetworkError();

        /** Passed: the match record to send with the order. */
        void onSubmitAfterCheck(String record);
    }

    /** The check's function id (the server's is not known; the trade stand-in answers this one). */
    public static final String CHECK = "12960";

    /**
     * The single shared instance; all the state below is shared by every screen that runs a check.
     */
    private static final SuitabilityManager INSTANCE = new SuitabilityManager();

    /** True while an answer waits for its screen to come back. */
    public boolean resumePending;
    private Activity activity;
    private CheckListener listener;
    private TradeRequest request;
    private Runnable answer;
    /**
     * True while the checking activity is paused; the lifecycle callbacks registered in watch keep
     * it up to date.
     */
    private boolean away;
    /**
     * The application that already holds the callbacks, so they are registered only once per
     * application.
     */
    private Application watched;

    public static SuitabilityManager getInstance() {
        return INSTANCE;
    }

    /** Forgets the check before, and any answer of it still waiting. */
    public void reset() {
        // Every field except watched is cleared, so the lifecycle callbacks stay registered.
        activity = null;
        listener = null;
        request = null;
        answer = null;
        resumePending = false;
        away = false;
    }

    /** Asks the server; the answer goes to listener, shown over activity. */
    public void startCheck(Activity activity, CheckListener listener, String code, String market, String account,
                           String kind, String business, String step) {
        this.activity = activity;
        this.listener = listener;
        // A new check starts on the assumption that its screen is in front.
        away = false;
        // This registers the pause and resume callbacks only the first time.
        watch(activity.getApplication());
        TradeResult query = AccountManager.createRequest(CHECK).put("1036", code).put("1021", market)
                .put("1019", account).put("1800", kind).put("1026", business).put("1396", step);
        request = new TradeRequest(new RequestBody[] {new RequestBody(query.build())});
        // Replies come to this manager, not to the screen.
        request.setRequestListener(this);
        request.progress = ProgressDialog.show(activity, null, activity.getString(R.string.trade_waiting));
        request.send(activity);
    }

    public boolean isCurrentListener(Object screen) {
        // This is an identity comparison: it is true only for the exact object passed as listener
        // to the last startCheck, and false after reset.
        return listener != null && listener == screen;
    }

    /** Hands the waiting answer to the screen. */
    public void resumeCheck() {
        // The field is cleared before the answer runs, so an answer runs at most once even if
        // resumeCheck is called again.
        Runnable waiting = answer;
        answer = null;
        resumePending = false;
        if (waiting != null) {
            waiting.run();
        }
    }

    /** The answer now, or when the screen comes back. */
    private void answer(Runnable result) {
        // While the screen is paused, the answer is kept and replaces any earlier one;
        // resumePending tells the screen to call resumeCheck.
        if (away) {
            answer = result;
            resumePending = true;
        } else {
            result.run();
        }
    }

    @Override
    public void handleResponse(Request request, BaseResponse response) {
        // Only the reply to the latest startCheck counts.
        if (request != this.request) {
            return;
        }
        // The listener is captured now, so a kept answer still goes to the screen that asked even
        // if a later startCheck changes listener.
        final CheckListener to = listener;
        RequestBody body = ((ResponseMessage) response).body;
        // An invalid body is reported as a network error.
        if (!RequestBody.isValid(body, activity)) {
            answer(to::onNetworkError);
            return;
        }
        final TradeResult result = TradeResult.parse(body.data);
        if (!result.isSuccess()) {
            // A refusal passes on the text of field 21009.
            answer(() -> to.onRequestError(result.getString("21009")));
            return;
        }
        // Row 0 supplies the record and the warning; each is "" when absent.
        final String record = result.getString(0, "6225", "");
        final String warning = result.getString(0, "1208", "");
        // An empty warning passes at once, with for example onSubmitAfterCheck(record); a
        // non-empty warning opens the confirm dialog first.
        answer(warning.isEmpty() ? () -> to.onSubmitAfterCheck(record) : () -> confirm(to, warning, record));
    }

    /** The investor reads the warning: going on passes the check, anything else declines. */
    private void confirm(final CheckListener to, String warning, final String record) {
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setTitle(activity.getString(R.string.warn));
        dialog.message = warning;
        // The same decline action serves both the cancel button and dismissal of the dialog.
        ConfirmDialog.ConfirmListener decline = () -> to.onRequestError(null);
        dialog.setPositiveButton(activity.getString(R.string.confirm), () -> to.onSubmitAfterCheck(record));
        dialog.setNegativeButton(activity.getString(R.string.cancel), decline);
        dialog.dismissListener = decline;
        dialog.show(activity);
    }

    @Override
    public void handleTimeout(Request request) {
        // A timeout is handled as a network exception with no exception object.
        netException(request, null);
    }

    @Override
    public void netException(Request request, Exception e) {
        if (request == this.request) {
            // The method reference binds the listener in place at this moment, so a kept answer
            // still reaches that screen.
            answer(listener::onNetworkError);
        }
    }

    /** Follows whether the checking screen is in front. */
    private void watch(Application application) {
        // For the same application, the callbacks are already in place.
        if (watched == application) {
            return;
        }
        watched = application;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity a) {
                // Resuming the checking activity clears away, and resumes of other activities
                // leave it as it is; for example, with away true, the checking activity resuming
                // gives true & false = false.
                away &= a != activity;
            }

            @Override
            public void onActivityPaused(Activity a) {
                // Pausing the checking activity sets away; pauses of other activities leave it
                // unchanged.
                away |= a == activity;
            }

            @Override
            public void onActivityCreated(Activity a, Bundle state) {
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityStopped(Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle state) {
            }

            @Override
            public void onActivityDestroyed(Activity a) {
            }
        });
    }
}
