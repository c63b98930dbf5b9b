package com.android.dazhihui.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.screen.TradeMenu;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandIns;

/**
 * The start: starts the stand-in servers, then opens the app's launcher under Robolectric (the
 * Android host here) and prints what it shows. -Dopen=NAME then taps the entry with that label or
 * screen class name and prints the screen it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class Main {

    public static void main(String[] args) {
        // Must be set before JUnitCore starts the Robolectric runner, which reads it when loading
        // the Android classes.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        StandIns.startAll();
        Result result = JUnitCore.runClasses(Main.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // The exit code is 0 only when the test passed, so scripts can check the result.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws ClassNotFoundException {
        Activity home = Robolectric.buildActivity(TradeMenu.class).setup().get();
        print(home);
        String open = System.getProperty("open");
        // Without -Dopen, only the launcher is printed.
        if (open == null) {
            return;
        }
        ListView list = (ListView) home.findViewById(R.id.FundMenu_ListView);
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Each click records an intent, and getNextStartedActivity removes it. Rows are
            // therefore checked one at a time, in list order.
            list.performItemClick(row, i, i);
            Intent next = shadowOf(home).getNextStartedActivity();
            String label = ((TextView) row.findViewById(R.id.child_tv)).getText().toString();
            // The "." prefix means -Dopen=Foo matches a screen class named a.b.Foo but not
            // a.b.BarFoo.
            if (open.equals(label) || next.getComponent().getClassName().endsWith("." + open)) {
                Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                // The screen is built with the clicked row's intent, so it receives that row's
                // extras.
                print(Robolectric.buildActivity(screen, next).setup().get());
                return;
            }
        }
        System.out.println("No entry named " + open);
    }

    /** Prints the screen's title and texts, one a line, and any dialog it shows. */
    static void print(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName());
        print(screen.findViewById(android.R.id.content));
        // The latest dialog may belong to an earlier screen, so it is printed only while it is
        // showing.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("[dialog] " + shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage());
        }
    }

    static void print(View view) {
        // GONE and INVISIBLE views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // The checks run in this order because buttons and edit fields are TextViews, and
        // AdapterView is a ViewGroup. An adapter's rows are built through getView, so rows that
        // have not been laid out are printed too.
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() > 0) {
                System.out.println(text);
            }
        } else if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; i < list.getCount(); i++) {
                print(list.getAdapter().getView(i, null, list));
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
