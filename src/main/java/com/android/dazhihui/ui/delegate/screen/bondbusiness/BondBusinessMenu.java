/*
 * Lists the bond-business entries, numbered by position, and on a tap starts
 * BondBusinessFragmentActivity with a Bundle that describes the chosen entry. init loads the
 * string array into menuItems, adds the "n." prefixes and attaches the adapter and listener. The
 * listener strips the prefix from the tapped row's text and matches the rest against resource
 * strings. The header's tag-0 button finishes the activity, and screen events refresh the header.
 */
package com.android.dazhihui.ui.delegate.screen.bondbusiness;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.ui.delegate.adapter.MenuAdapter;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.ScreenEvent;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.app.res.R;

public class BondBusinessMenu extends DelegateBaseActivity implements DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigProvider {

    final class BondMenuItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String text = ((TextView)view.findViewById(R.id.child_tv)).getText().toString();
            // Drops the text up to and including the first dot added in init, so "2.x" becomes
            // "x"; text with no dot is kept whole.
            String itemName = text.substring(text.indexOf(".") + 1);
            Resources resources = BondBusinessMenu.this.getResources();
            Bundle bundle = new Bundle();
            // This is only a default title; each matched branch overwrites it with its own
            // literal, and a label matching no branch builds the Bundle but starts nothing.
            bundle.putString("name_Mark", itemName);
            if(itemName.equals(resources.getString(R.string.BondBusinessMenu_ZQHG))) {
                bundle.putString("name_Mark", "债券回购");
                // The four trade entries all pass mark_type 2 and differ only by type, 0 through
                // 3.
                bundle.putInt("type", 0);
                bundle.putInt("mark_type", 2);
                startScreen(BondBusinessFragmentActivity.class, bundle);
            } else if(itemName.equals(resources.getString(R.string.BondBusinessMenu_ZYRK))) {
                bundle.putString("name_Mark", "质押入库");
                bundle.putInt("type", 1);
                bundle.putInt("mark_type", 2);
                startScreen(BondBusinessFragmentActivity.class, bundle);
            } else if(itemName.equals(resources.getString(R.string.BondBusinessMenu_ZYCK))) {
                bundle.putString("name_Mark", "质押出库");
                bundle.putInt("type", 2);
                bundle.putInt("mark_type", 2);
                startScreen(BondBusinessFragmentActivity.class, bundle);
            } else if(itemName.equals(resources.getString(R.string.BondBusinessMenu_ZYNHG))) {
                bundle.putString("name_Mark", "债券逆回购");
                bundle.putInt("type", 3);
                bundle.putInt("mark_type", 2);
                startScreen(BondBusinessFragmentActivity.class, bundle);
            } else if(itemName.equals(resources.getString(R.string.BondBusinessMenu_ZYKCX))) {
                bundle.putString("name_Mark", "质押库查询");
                // The last entry passes mark_type 1 and a category value in place of a type.
                bundle.putInt("mark_type", 1);
                bundle.putInt("category", 12458);
                startScreen(BondBusinessFragmentActivity.class, bundle);
            }

        }
    }
    /**
     * Loaded lazily in init and prefixed in place, so it holds the numbered labels that the
     * adapter displays.
     */
    private String[] menuItems;

    private DzhHeader header;

    @Override
    public final void configHeader(Context context, DzhHeader.HeaderConfig headerConfig) {
        // The title comes from a string resource, and registering this activity as clickListener
        // sends header taps to onHeaderClick.
        headerConfig.title = this.getResources().getString(R.string.TradeMenu_BondBusiness);
        headerConfig.style = 40;
        headerConfig.clickListener = this;
    }

    @Override
    public final boolean onHeaderClick(View view) {
        // The tag must be an Integer for this cast; only tag 0 finishes the activity, and every
        // tag returns false.
        int tag = ((Integer)view.getTag()).intValue();
        if(tag == 0) {
            this.finish();
        }

        return false;
    }

    @Override
    public final void init(Bundle bundle) {
        super.init(bundle);
        this.setContentView(R.layout.trade_fundmenu);
        this.header = (DzhHeader)this.findViewById(R.id.mainmenu_upbar);
        this.header.setup(this, this);
        ListView listView = (ListView)this.findViewById(R.id.FundMenu_ListView);
        Resources resources = this.getResources();
        // The resource array is read only while menuItems is still null.
        if(this.menuItems == null) {
            this.menuItems = resources.getStringArray(R.array.BondBusinessMenu);
        }

        String[] items = this.menuItems;

        // Number the menu entries
        for(int i = 0; i < items.length; ++i) {
            // Evaluation runs left to right, so i + 1 is added as numbers before the string is
            // joined; for i = 0 this gives "1." followed by the label.
            items[i] = i + 1 + "." + items[i];
        }

        listView.setAdapter(new MenuAdapter(this, items));
        listView.setOnItemClickListener(new BondMenuItemClickListener());
    }

    @Override
    protected final void onScreenEvent(ScreenEvent screenEvent) {
        super.onScreenEvent(screenEvent);
        // Refreshes the header after the base class has handled the event.
        this.header.refresh();
    }

    @Override
    public final void setHeader(DzhHeader header) {
        // Replaces the header reference that onScreenEvent refreshes.
        this.header = header;
    }
}
