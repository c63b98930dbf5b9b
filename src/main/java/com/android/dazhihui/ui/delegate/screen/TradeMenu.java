/*
 * Builds the trade home list from one static table, ENTRIES, which holds both the labels and the
 * launch arguments, so list row i and ENTRIES[i] must stay aligned. init turns each entry's string
 * resource into the adapter's label array. onItemClick reads the same row by position, puts its
 * label into three extras, adds the optional integer arguments and starts the target class through
 * startScreen. Adding a screen means appending one row, and the row's length decides which extras
 * are sent.
 */
package com.android.dazhihui.ui.delegate.screen;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.adapter.MenuAdapter;
import com.android.dazhihui.ui.delegate.screen.bank.BankMoreMenu;
import com.android.dazhihui.ui.delegate.screen.bondbusiness.BondBusinessMenu;
import com.android.dazhihui.ui.delegate.screen.cdr.CDRMenu;
import com.android.dazhihui.ui.delegate.screen.electroncontract.ElectronContractMenu;
import com.android.dazhihui.ui.delegate.screen.fund.LOFFundMenu;
import com.android.dazhihui.ui.delegate.screen.margin.MarginCreditChangeMain;
import com.android.dazhihui.ui.delegate.screen.threetrade.NewThreeMarketCaptialHoldActivity;
import com.android.dazhihui.ui.delegate.screen.threetrade.OrderWithEachOtherEntrustNew;
import com.android.dazhihui.ui.delegate.screen.threetrade.ThreeTradeFragmentActivity;
import com.android.dazhihui.ui.delegate.screen.trade.FundsCommitment;
import com.android.dazhihui.ui.screen.stock.MarketCDRScreen;
import com.android.dazhihui.ui.widget.DzhHeader;

/**
 * The trade home, the app's first screen: a list of the top-level trade screens.
 */
public class TradeMenu extends DelegateBaseActivity implements AdapterView.OnItemClickListener, DzhHeader.HeaderConfigProvider {

    /**
     * Each entry: its label, the screen it opens and, for a screen of several uses, the use's screenId;
     * for a fragment host, then its mark_type and the id_Mark of its table.
     */
    static final Object[][] ENTRIES = {
            {R.string.TradeMenu_BankMore, BankMoreMenu.class},
            {R.string.TradeMenu_BondBusiness, BondBusinessMenu.class},
            {R.string.TradeMenu_CDR, CDRMenu.class},
            {R.string.TradeMenu_ElectronContract, ElectronContractMenu.class},
            {R.string.TradeMenu_FundsCommitment, FundsCommitment.class},
            {R.string.TradeMenu_LOFFund, LOFFundMenu.class},
            {R.string.MarginMenuMain_SXBG, MarginCreditChangeMain.class},
            {R.string.ThreeTradeMenu_CCCX, NewThreeMarketCaptialHoldActivity.class},
            {R.string.ThreeTradeMenu_HBQRMR, OrderWithEachOtherEntrustNew.class, 8},
            {R.string.ThreeTradeMenu_HBQRMC, OrderWithEachOtherEntrustNew.class, 9},
            {R.string.ThreeTradeMenu_MR, ThreeTradeFragmentActivity.class, 0, 2, 22032},
            {R.string.ThreeTradeMenu_MC, ThreeTradeFragmentActivity.class, 1, 2, 22032},
            {R.string.TradeMenu_CDRMarket, MarketCDRScreen.class},
    };

    private DzhHeader header;

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.trade_fundmenu);
        header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        header.setup(this, this);
        // Labels are resolved once here in table order, so a row's position in the list is the
        // ENTRIES index that onItemClick reads back.
        String[] labels = new String[ENTRIES.length];
        for (int i = 0; i < ENTRIES.length; i++) {
            labels[i] = getString((Integer) ENTRIES[i][0]);
        }
        ListView listView = (ListView) findViewById(R.id.FundMenu_ListView);
        listView.setAdapter(new MenuAdapter(this, labels));
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object[] entry = ENTRIES[position];
        // The label as the screen's title, under the names the screens read it by.
        Bundle extras = new Bundle();
        extras.putString("name", getString((Integer) entry[0]));
        extras.putString("title", getString((Integer) entry[0]));
        extras.putString("name_Mark", getString((Integer) entry[0]));
        // Two-element rows send no screenId; rows of three or more send entry[2], e.g. 8 for the
        // first OrderWithEachOtherEntrustNew row and 9 for the second.
        if (entry.length > 2) {
            extras.putInt("screenId", (Integer) entry[2]);
        }
        // Any row longer than three must hold five elements, because entry[4] is read with no
        // length check; both ThreeTradeFragmentActivity rows send mark_type 2 and id_Mark 22032.
        if (entry.length > 3) {
            extras.putInt("mark_type", (Integer) entry[3]);
            extras.putInt("id_Mark", (Integer) entry[4]);
        }
        // entry[1] is the Class to open, and startScreen receives the bundle built above.
        startScreen((Class<?>) entry[1], extras);
    }

    @Override
    public void configHeader(Context context, DzhHeader.HeaderConfig config) {
        // Only the title is set here, so the header's other config fields keep whatever values
        // HeaderConfig already holds.
        config.title = getString(R.string.app_name);
    }

    @Override
    public void setHeader(DzhHeader header) {
        this.header = header;
    }
}
