/*
 * Drives a screen's menu list (R.id.FundMenu_ListView) the way a tap does, and turns the Intent
 * each tap starts into a string that tests can compare. click builds the row view from the adapter
 * and performs the item click. tap, tapEach and open then read the started Intent from the same
 * activity's Robolectric shadow. getNextStartedActivity removes the intent it returns, so each
 * tap's start must be read before the next tap.
 */
package com.android.dazhihui.ui.delegate.screen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.android.dazhihui.R;

import org.robolectric.Robolectric;

import java.util.TreeSet;

/** Test helper: taps a menu's rows and header buttons as a user would. */
public final class MenuRows {

    /** Taps row i of the screen's menu list; returns what it started, described, or null. */
    public static String tap(Activity screen, int row) {
        click(screen, row);
        return started(screen);
    }

    /** Taps row i of the screen's menu list and sets up the screen of the given class with what it started. */
    public static <T extends Activity> T open(Activity screen, int row, Class<T> type) {
        click(screen, row);
        // The intent is consumed here, so a later started(screen) no longer sees it. setup takes
        // the new activity through create, start and resume.
        return Robolectric.buildActivity(type, shadowOf(screen).getNextStartedActivity()).setup().get();
    }

    private static void click(Activity screen, int row) {
        ListView list = (ListView) screen.findViewById(R.id.FundMenu_ListView);
        // The row view is built from the adapter rather than taken from the list's children, so
        // any row index can be clicked.
        View view = list.getAdapter().getView(row, null, list);
        // The row is passed as both position and id, so a listener that reads either one gets the
        // row index.
        list.performItemClick(view, row, row);
    }

    /** Taps each row of the screen's menu list in turn; what each started, as tap gives it. */
    public static String[] tapEach(Activity screen) {
        // The array is sized by getCount, so rows added to the menu are tapped with no change
        // here. A row that starts nothing yields null in its slot.
        String[] started = new String[((ListView) screen.findViewById(R.id.FundMenu_ListView)).getCount()];
        for (int i = 0; i < started.length; i++) {
            started[i] = tap(screen, i);
        }
        return started;
    }

    /** The screen started last, as "Class key=value ..." with the extras sorted; null if none. */
    public static String started(Activity screen) {
        Intent intent = shadowOf(screen).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        // The greedy regex keeps only the text after the last dot, e.g.
        // ".screen.bank.BankQueryActivity" becomes "BankQueryActivity".
        StringBuilder text = new StringBuilder(intent.getComponent().getShortClassName().replaceAll(".*\\.", ""));
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // A TreeSet sorts the keys so the text does not depend on Bundle order: id_Mark comes
            // before mark_type, which comes before name_Mark. Values are appended as strings, so
            // an int 12092 prints as 12092.
            for (String key : new TreeSet<>(extras.keySet())) {
                text.append(' ').append(key).append('=').append(extras.get(key));
            }
        }
        return text.toString();
    }

    /** Taps the header's back button (tag 0). */
    public static void back(Activity screen) {
        // findViewWithTag compares with equals, so the tag must be the Integer 0 and not the
        // string "0". If no view has that tag, this line throws NullPointerException.
        screen.getWindow().getDecorView().findViewWithTag(0).performClick();
    }
}
