package com.android.dazhihui.ui.delegate.model;

/**
 * The trade session: the user's shareholder accounts, filled by the login.
 */
public class AccountManager {
    /** One row per shareholder account: [0] market, [1] account id, [2] "1" for the preferred one. */
    public static String[][] accounts;

    public static boolean hasShareholderAccount() {
        return accounts != null && accounts.length > 0;
    }
}
