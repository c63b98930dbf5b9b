/*
 * Starts the app's services once, as the process starts. It points the quote library's context at
 * the app and loads the settings. It then starts the trade sign-in and, unless the quote library
 * already reports ready, starts that library's session with the app id and key from the resources.
 * The sign-in runs on a worker thread, so onCreate returns before AccountManager is filled, and
 * screens opened early see no accounts.
 */
package com.android.dazhihui;

import android.app.Application;

import com.android.dazhihui.ui.delegate.model.AccountManager;
import com.android.dazhihui.util.AppConfig;
import com.drateto.model.BaseModel;
import com.drateto.model.Callback;
import com.drateto.ping.AppStarter;
import com.drateto.quote2.SessionInitializer;

/**
 * The app: sets the context fields and reads the settings before the first screen opens, starts
 * the login to the trade server, whose reply fills AccountManager, and starts the quote library.
 */
public class TradeApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        com.drateto.sdk.AppConfig.appContext = this;
        AppConfig.load(this);
        // Returns at once; the reply comes later on the main thread and only then fills
        // AccountManager.accounts.
        AccountManager.login(this);
        // The quote library's start (its servers: setting quote_library_servers), unless it runs
        // already; requests sent before it ends wait for it.
        if (!AppStarter.isReady()) {
            // Both callback methods are empty, so nothing here reacts to how the session start
            // turns out.
            new SessionInitializer().init(getString(R.string.quote_library_app_id),
                    getString(R.string.quote_library_app_key), this, new Callback() {
                        @Override
                        public void onMessage(int code, String message) {
                        }

                        @Override
                        public void onData(BaseModel data) {
                        }
                    });
        }
    }
}
