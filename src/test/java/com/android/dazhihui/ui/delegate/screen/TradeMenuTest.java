/*
 * Checks that the trade home menu shows one row per TradeMenu.ENTRIES entry. Each row must be
 * labelled with the entry's string and must start the entry's activity class.
 */
package com.android.dazhihui.ui.delegate.screen;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.android.dazhihui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TradeMenuTest {

    @Test
    public void homeListsItsScreensAndOpensTheTappedOne() {
        TradeMenu home = Robolectric.buildActivity(TradeMenu.class).setup().get();
        ListView list = (ListView) home.findViewById(R.id.FundMenu_ListView);
        assertEquals(TradeMenu.ENTRIES.length, list.getAdapter().getCount());
        for (int i = 0; i < TradeMenu.ENTRIES.length; i++) {
            // Each entry is read as {string resource id, activity class}. Only the class name at
            // the front of MenuRows.tap's text is compared, so extras are ignored.
            assertEquals(home.getString((Integer) TradeMenu.ENTRIES[i][0]), list.getAdapter().getItem(i));
            assertEquals(((Class<?>) TradeMenu.ENTRIES[i][1]).getSimpleName(), MenuRows.tap(home, i).split(" ")[0]);
        }
    }
}
