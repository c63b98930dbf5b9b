/*
 * Tests the CDR permission screen reached from either image of the CDR menu. open builds the
 * screen from the intent the image started and waits until llContent becomes visible, which marks
 * the account list reply as handled. rows describes each account row by market, account and a
 * state word taken from its icon and checkbox together. The first test opens a permission and
 * reopens the screen to see it kept; the second checks that unticking every account blocks the
 * request.
 */
package com.android.dazhihui.ui.delegate.screen.cdr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.screen.TradeScreens;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class CDRPermissionTest {

    @BeforeClass
    public static void startServers() {
        StandIns.startAll();
    }

    /** Opens the permission screen from the CDR menu's image and waits for its account list. */
    private static Activity open(int image) {
        CDRMenu menu = Robolectric.buildActivity(CDRMenu.class).setup().get();
        menu.findViewById(image).performClick();
        Activity screen = Robolectric.buildActivity(CDRFragmentActivity.class,
                shadowOf(menu).peekNextStartedActivity()).setup().get();
        TradeScreens.waitFor(() -> screen.findViewById(R.id.llContent).getVisibility() == View.VISIBLE);
        return screen;
    }

    /** Each account row as "market account" and "open" (not checkable) or "ticked"/"unticked". */
    private static String[] rows(Activity screen) {
        ViewGroup list = (ViewGroup) screen.findViewById(R.id.llAccount);
        String[] rows = new String[list.getChildCount()];
        for (int i = 0; i < rows.length; i++) {
            View row = list.getChildAt(i);
            CheckBox box = (CheckBox) row.findViewById(R.id.cb);
            // getCreatedFromResId gives the resource the drawable was loaded from, so the icon can
            // be compared with R.drawable ids.
            int icon = shadowOf(((ImageView) row.findViewById(R.id.ivOpen)).getDrawable()).getCreatedFromResId();
            // "open" needs the open icon and a disabled box. "ticked" or "unticked" needs the
            // unopen icon and an enabled box. Any other mix gives "?", which fails the array
            // compare.
            rows[i] = ((TextView) row.findViewById(R.id.tvMarket)).getText() + " " + ((TextView) row.findViewById(R.id.tvAccount)).getText()
                    + (icon == R.drawable.trade_cdr_open && !box.isEnabled() ? " open"
                    : icon == R.drawable.trade_cdr_unopen && box.isEnabled() ? box.isChecked() ? " ticked" : " unticked" : " ?");
        }
        return rows;
    }

    @Test
    public void openingTheCdrPermissionAfterItsAgreementLeavesTheAccountOpen() {
        Activity screen = open(R.id.iv_depository_voucher);
        // 沪A starts ticked and checkable, while 深A is already open and cannot be ticked.
        assertArrayEquals(new String[] {"沪A A100000001 ticked", "深A 0100000001 open"}, rows(screen));
        screen.findViewById(R.id.btn_confirm).performClick();
        // Confirm first shows an agreement dialog, recognised by its title. The success message
        // only follows the OK in that dialog.
        TradeScreens.waitFor(() -> "存托凭证投资风险揭示书".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        ViewGroup agreement = (ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        // The agreement's text is in the first child of the dialog's custom view.
        assertEquals("存托凭证的价格可能大幅波动，投资者应充分了解其风险。", ((TextView) agreement.getChildAt(0)).getText().toString());
        TradeScreens.confirm();
        TradeScreens.waitFor(() -> TradeScreens.dialogText().equals("权限开通成功"));

        // A freshly opened screen lists 沪A as open, so the new permission shows up in a new query
        // and not only in the old screen.
        assertArrayEquals(new String[] {"沪A A100000001 open", "深A 0100000001 open"}, rows(open(R.id.iv_depository_voucher)));
    }

    @Test
    public void confirmWithNothingTickedAsksForAnAccountAndSendsNothing() {
        Activity screen = open(R.id.iv_innovate_stock);
        assertArrayEquals(new String[] {"沪A A100000001 ticked", "深A 0100000001 ticked"}, rows(screen));
        ViewGroup list = (ViewGroup) screen.findViewById(R.id.llAccount);
        // Clicking each checkbox toggles it from ticked to unticked.
        list.getChildAt(0).findViewById(R.id.cb).performClick();
        list.getChildAt(1).findViewById(R.id.cb).performClick();
        screen.findViewById(R.id.btn_confirm).performClick();
        // The warning is shown at once, with no reply to wait for.
        assertEquals("请勾选需要开通的账号！", TradeScreens.dialogText());
        // The only wait dialog is the account list's: nothing else was sent.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog).count());
    }
}
