/*
 * Shows a numbered list of bank-transfer menu entries and opens the matching screen when one is
 * tapped. init loads the string array once into menuItems, prefixes each entry with its position
 * and hands the array to a MenuAdapter. The inner listener later reads the tapped row's text,
 * drops that prefix and compares the rest with resource strings to pick a target screen and fill
 * its Bundle. The header's tag-0 button closes the activity, and screen events repaint the header.
 */
package com.android.dazhihui.ui.delegate.screen.bank;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.ui.delegate.adapter.MenuAdapter;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.cashbao.CashBaoAppointment;
import com.android.dazhihui.ui.delegate.screen.cashbao.CashBaoHandler;
import com.android.dazhihui.ui.delegate.screen.cashbao.CashBaoHandlerReservation;
import com.android.dazhihui.ui.delegate.screen.cashbao.CashBaoQuirys;
import com.android.dazhihui.ui.screen.ScreenEvent;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.app.res.R;

public class BankMoreMenu extends DelegateBaseActivity implements DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigProvider {

    /**
     * Routes a tap by its label rather than its position, so reordering the string array does not
     * change where an entry leads; a label that matches no branch does nothing.
     */
    final class BankMenuItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public final void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
            // Reads the label from the row's child_tv view, which still carries the number prefix
            // added in init.
            String charSequence = ((TextView) view.findViewById(R.id.child_tv)).getText().toString();
            // Cuts everything up to and including the first dot, so "3.abc" gives "abc"; with no
            // dot, indexOf returns -1 and the whole text is kept.
            String substring = charSequence.substring(charSequence.indexOf(".") + 1);
            Resources resources = getResources();
            // A fresh Bundle is made for each tap; branches that pass null to startScreen leave it
            // unused.
            Bundle bundle = new Bundle();
            // The three bank query entries share BankQueryActivity with mark_type 1 and differ
            // only in the id_Mark value and the name_Mark title they pass.
            if (substring.equals(resources.getString(R.string.HZ_ZJZHMX))) {
                bundle.putInt("id_Mark", 12092);
                bundle.putInt("mark_type", 1);
                bundle.putString("name_Mark", resources.getString(R.string.HZ_ZJZHMX));
                startScreen(BankQueryActivity.class, bundle);
            } else if (substring.equals(resources.getString(R.string.HZ_ZJGJ))) {
                startScreen(BankCapitalMerge.class, null);
            } else if (substring.equals(resources.getString(R.string.HZ_ZJDB))) {
                startScreen(BankCapitalTransfer.class, null);
            } else if (substring.equals(resources.getString(R.string.HZ_DRDBLS))) {
                bundle.putInt("id_Mark", 12098);
                bundle.putInt("mark_type", 1);
                bundle.putString("name_Mark", resources.getString(R.string.HZ_DRDBLS));
                startScreen(BankQueryActivity.class, bundle);
            } else if (substring.equals(resources.getString(R.string.HZ_LSDBLS))) {
                bundle.putInt("id_Mark", 12096);
                bundle.putInt("mark_type", 1);
                bundle.putString("name_Mark", resources.getString(R.string.HZ_LSDBLS));
                startScreen(BankQueryActivity.class, bundle);
            } else if (substring.equals(resources.getString(R.string.CashBaoMenu_YYQK))) {
                // The reservation screen depends on the broker code
                if (AppConfig.getBrokerId() == 8601 || AppConfig.getBrokerId() == 8662) {
                    // Brokers 8601 and 8662 open CashBaoHandler with query_Mark 12318; 8624 passes
                    // the same two marks but opens CashBaoHandlerReservation instead.
                    bundle.putInt("id_Mark", 12312);
                    bundle.putInt("query_Mark", 12318);
                    bundle.putString("name_Mark", substring);
                    startScreen(CashBaoHandler.class, bundle);
                } else if (AppConfig.getBrokerId() == 8624) {
                    bundle.putInt("id_Mark", 12312);
                    bundle.putInt("query_Mark", 12318);
                    bundle.putString("name_Mark", substring);
                    startScreen(CashBaoHandlerReservation.class, bundle);
                } else if (AppConfig.getBrokerId() == 8659 || AppConfig.getBrokerId() == 8660 || AppConfig.getBrokerId() == 8665 || AppConfig.getBrokerId() == 8675 || AppConfig.getBrokerId() == 8626) {
                    bundle.putInt("id_Mark", 12312);
                    // This broker group differs from the first only in query_Mark, which is 12300
                    // instead of 12318.
                    bundle.putInt("query_Mark", 12300);
                    bundle.putString("name_Mark", substring);
                    startScreen(CashBaoHandler.class, bundle);
                } else {
                    // Any other broker gets the appointment screen with no extras.
                    startScreen(CashBaoAppointment.class, null);
                }
            } else if (substring.equals(resources.getString(R.string.CashBaoMenu_YYQKCX))) {
                // This query entry goes to CashBaoQuirys with mark_type 0, unlike the bank query
                // entries above, which pass 1.
                bundle.putInt("id_Mark", 12314);
                bundle.putString("name_Mark", substring);
                bundle.putInt("mark_type", 0);
                startScreen(CashBaoQuirys.class, bundle);
            }
        }
    }

    public static boolean enabled = false;
    public static Integer menuIndex = 1;
    /**
     * Filled in init and then rewritten in place with number prefixes, so the adapter shows this
     * same array.
     */
    private String[] menuItems;

    private DzhHeader header;

    @Override
    public final void configHeader(Context context, DzhHeader.HeaderConfig headerConfig) {
        // Reached through header.setup in init; registering this activity as clickListener is what
        // routes header taps to onHeaderClick.
        headerConfig.style = 40;
        headerConfig.title = "银证转账-更多";
        headerConfig.clickListener = this;
    }

    @Override
    public final boolean onHeaderClick(View view) {
        // The tapped view's tag must be an Integer for this cast; tag 0 closes the screen and any
        // other tag is ignored.
        int intValue = ((Integer) view.getTag()).intValue();
        if (intValue == 0) {
            finish();
        }
        return false;
    }

    @Override
    public final void init(Bundle bundle) {
        super.init(bundle);
        setContentView(R.layout.trade_fundmenu);
        this.header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        // Must follow setContentView and the view lookup; this activity serves as both the config
        // provider and the click listener.
        this.header.setup(this, this);
        ListView listView = (ListView) findViewById(R.id.FundMenu_ListView);
        Resources resources = getResources();
        // The array is loaded from resources only while menuItems is still null.
        if (this.menuItems == null) {
            this.menuItems = resources.getStringArray(R.array.TradeYZZZ);
        }
        String[] strArr = this.menuItems;
        // Number the menu entries
        for (int i = 0; i < strArr.length; i++) {
            // Position 0 becomes "1." and so on, so the listener's substring after the first dot
            // gets back the raw label.
            strArr[i] = (i + 1) + "." + strArr[i];
        }
        listView.setAdapter(new MenuAdapter(this, strArr));
        listView.setOnItemClickListener(new BankMenuItemClickListener());
    }

    @Override
    protected final void onScreenEvent(ScreenEvent screenEvent) {
        super.onScreenEvent(screenEvent);
        // Repaints the header after the base class has handled the event.
        this.header.refresh();
    }

    @Override
    public final void setHeader(DzhHeader header) {
        // Replaces the header reference that onScreenEvent refreshes.
        this.header = header;
    }
}
