/*
 * Checks that starting the application signs in and fills AccountManager.accounts from the reply
 * of the servers that StandIns.startAll starts. The test empties the accounts, calls the
 * application's onCreate, then runs the main looper until isLoggedIn holds or about five seconds
 * pass.
 */
package com.android.dazhihui.ui.delegate.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class AccountManagerTest {
    @BeforeClass
    public static void startServers() {
        StandIns.startAll();
    }

    @Test
    public void loginAtStartFillsTheAccountsFromTheReply() throws InterruptedException {
        // Starts from no accounts, so the rows checked below can only come from this start's
        // reply.
        AccountManager.accounts = new String[0][];
        RuntimeEnvironment.getApplication().onCreate();
        // Each pass idles the main looper, where the reply is handled, and sleeps 10 ms, so 500
        // passes cap the wait near 5 s. On timeout the loop just ends and the asserts below fail.
        for (int i = 0; i < 500 && !AccountManager.isLoggedIn(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(5, AccountManager.accounts.length);
        // Each account row holds three strings, and rows 1 and 3 are compared field by field.
        assertArrayEquals(new String[]{"1", "A100000002", "0"}, AccountManager.accounts[1]);
        assertArrayEquals(new String[]{"9", "0900000001", "1"}, AccountManager.accounts[3]);
    }
}
