/*
 * Lets screen tests wait for replies that are handled on the main looper, then read results as a
 * user sees them: the latest alert dialog's message, its OK button, and the rows of the first
 * TableLayoutGroup in a screen. waitFor is the shared polling loop used by signIn and by the
 * tests' own conditions. The dialog and table readers show only what has been handled, so callers
 * run waitFor first.
 */
package com.android.dazhihui.ui.delegate.screen;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.android.dazhihui.ui.delegate.model.AccountManager;
import com.android.dazhihui.ui.widget.TableLayoutGroup;

import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.BooleanSupplier;

/** Test helper: waits for the trade stand-in's replies, reads dialogs and tables as a user would. */
public final class TradeScreens {

    /** Waits for the start's sign-in to the trade stand-in (started in @BeforeClass) to fill the accounts. */
    public static void signIn() {
        waitFor(AccountManager::isLoggedIn);
    }

    /** Runs the main looper until the condition holds (replies come from a socket thread). */
    public static void waitFor(BooleanSupplier condition) {
        // The condition is tested before each pass, so a condition that already holds returns
        // without idling. Otherwise the loop runs up to 500 passes of idle plus 10 ms sleep, about
        // 5 s.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure instead of a checked exception, so waitFor
                // needs no throws clause.
                throw new AssertionError(e);
            }
        }
        // The condition is checked once more after the loop, so a timeout fails here instead of
        // letting the caller go on with stale screens.
        assertTrue(condition.getAsBoolean());
    }

    /** The text of the dialog shown last, or "". */
    public static String dialogText() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Both "no dialog" and "a dialog without a message" give "", so callers can use equals or
        // startsWith without null checks.
        CharSequence text = dialog == null ? null : shadowOf(dialog).getMessage();
        return text == null ? "" : text.toString();
    }

    /** Taps the OK button of the dialog shown last. */
    public static void confirm() {
        // Throws NullPointerException if no alert dialog has been shown yet.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling after the click runs any work the click posted to the main looper before the
        // caller looks at the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The table that the screen shows, or null. */
    public static TableLayoutGroup table(Activity screen) {
        return find(screen.getWindow().getDecorView());
    }

    private static TableLayoutGroup find(View view) {
        if (view instanceof TableLayoutGroup) {
            return (TableLayoutGroup) view;
        }
        // The search is depth first with children in index order, and the first table found wins.
        // The instanceof test in the loop condition stops at plain Views, which have no children.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TableLayoutGroup table = find(((ViewGroup) view).getChildAt(i));
            if (table != null) {
                return table;
            }
        }
        return null;
    }

    /** The cells of the table's rows, each row's texts joined by " ". */
    public static String rows(Activity screen) {
        StringBuilder text = new StringBuilder();
        for (TableLayoutGroup.TableRow2 row : table(screen).getDataModel()) {
            // Each row's values are joined with spaces, so a row with values A and B becomes "A
            // B\n". A screen with no table throws NullPointerException here.
            text.append(String.join(" ", row.values)).append('\n');
        }
        return text.toString();
    }
}
