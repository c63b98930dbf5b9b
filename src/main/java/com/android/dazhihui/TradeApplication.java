package com.android.dazhihui;

import android.app.Application;

import com.android.dazhihui.ui.delegate.model.AccountManager;
import com.android.dazhihui.util.AppConfig;

/**
 * The app: sets the context fields and reads the settings before the first screen opens, and starts
 * the login to the trade server, whose reply fills AccountManager.
 */
public class TradeApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        com.drateto.sdk.AppConfig.appContext = this;
        AppConfig.load(this);
        AccountManager.login(this);
        // The quote library's start follows here.
    }
}
