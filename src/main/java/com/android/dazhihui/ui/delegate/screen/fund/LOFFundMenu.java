/*
 * Shows a numbered menu of LOF fund actions loaded from a string-array resource, and opens the
 * matching screen when an item is tapped. The tap handler reads the label back from the row,
 * strips its number prefix, and compares the rest with resource strings. That comparison picks the
 * target screen and the bundle keys it receives. Nothing opens without a shareholder account. The
 * activity is both config provider and click listener for its own header, which closes the screen
 * on tag 0 and refreshes on each screen event.
 */
package com.android.dazhihui.ui.delegate.screen.fund;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.ui.delegate.adapter.MenuAdapter;
import com.android.dazhihui.ui.delegate.model.AccountManager;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.structuredfund.StructuredFundQuery;
import com.android.dazhihui.ui.screen.ScreenEvent;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.dazhihui.res.R;

public class LOFFundMenu extends DelegateBaseActivity implements DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigProvider {
    /**
     * Holds the menu labels; after init each entry carries a "n." prefix that the click handler
     * strips again.
     */
    private String[] menuItems;

    private DzhHeader mHeader;

    @Override
    public final void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.trade_fundmenu);// 设置布局
        mHeader = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        mHeader.setup(this, this);
        ListView listView = (ListView) findViewById(R.id.FundMenu_ListView);
        // The array is read from resources only when the field is still null.
        if (menuItems == null) {
            menuItems = this.getResources().getStringArray(R.array.LOFFundMenu);
        }
        for (int i = 0; i < menuItems.length; i++) {
            // Numbers the entries in place, 1-based: index 0 "X" becomes "1.X", which is what the
            // list rows display.
            menuItems[i] = (i + 1) + "." + menuItems[i];
        }
        // 将菜单项装进ListAdapter，并绑定到ListView
        MenuAdapter listAdapter = new MenuAdapter(this, menuItems);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new MenuItemClickListener());
    }

    /**
     * Routes a tapped row by its visible text rather than by position, so labels must match the
     * resource strings exactly once the prefix is removed.
     */
    final class MenuItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // 第2步：分别取得被按下的菜单对应的菜单项名称
            TextView textView = (TextView) view.findViewById(R.id.child_tv);
            String menuItem = textView.getText().toString();
            // Drops everything up to and including the first dot: "3.X" gives "X". A label with no
            // dot gives indexOf -1, so substring(0) keeps the whole text.
            String action = menuItem.substring(menuItem.indexOf(".") + 1);// 菜单项的字符串截取
            //判断有无股东代码
            if (!AccountManager.hasShareholderAccount()) {
                // The dialog's only button just dismisses it, so no screen is started in this
                // branch.
                final ConfirmDialog dialog = new ConfirmDialog();
                dialog.setTitle(getString(R.string.warn));
                dialog.message = "没有股东账号不能交易或查询。";
                dialog.setPositiveButton(getString(R.string.confirm), new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onListener() {
                        dialog.dismiss();
                    }
                });
                dialog.show(LOFFundMenu.this);
            } else {
                Bundle bundle = new Bundle();
                Resources res = LOFFundMenu.this.getResources();
                // 第3步：判断菜单项命令，以及其它操作
                bundle.putString("name_Mark", action);
                // Conditions are tried in order and the first equal string wins. An action
                // matching none of them builds the bundle but starts nothing.
                if (action.equals(res.getString(R.string.LOFFundMenu_SingleMarketBuy))) {
                    // Buy, call and sell all open LOFFundEntrust and differ only in id_Mark (0, 2,
                    // 1).
                    bundle.putInt("id_Mark", 0);
                    startScreen(LOFFundEntrust.class, bundle);
                } else if (action.equals(res.getString(R.string.LOFFundMenu_SingleMarketCall))) {
                    bundle.putInt("id_Mark", 2);
                    startScreen(LOFFundEntrust.class, bundle);
                } else if (action.equals(res.getString(R.string.LOFFundMenu_SingleMarketSell))) {
                    bundle.putInt("id_Mark", 1);
                    startScreen(LOFFundEntrust.class, bundle);
                } else if (action.equals(res.getString(R.string.HZ_JJFC)) || action.equals(res.getString(R.string.LOFFundMenu_JJFC))) {
                    bundle.putInt("mark", 70);
                    startScreen(FundMS.class, bundle);
                } else if (action.equals(res.getString(R.string.HZ_JJHB)) || action.equals(res.getString(R.string.LOFFundMenu_JJHB))) {
                    bundle.putInt("mark", 71);
                    startScreen(FundMS.class, bundle);
                } else if (action.equals(res.getString(R.string.LOFFundMenu_WTCX))) {
                    // The three query items share StructuredFundQuery and are told apart only by
                    // the category value.
                    bundle.putInt("category", 12912);
                    startScreen(StructuredFundQuery.class, bundle);
                } else if (action.equals(res.getString(R.string.LOFFundMenu_CJCX))) {
                    bundle.putInt("category", 12914);
                    startScreen(StructuredFundQuery.class, bundle);
                } else if (action.equals(res.getString(R.string.LOFFundMenu_LSCJCX))) {
                    bundle.putInt("category", 12920);
                    startScreen(StructuredFundQuery.class, bundle);
                }
            }

        }

    }

    @Override
    public final boolean onHeaderClick(View v) {
        // Unboxing needs every clicked header view to carry an Integer tag. A null tag would throw
        // here.
        int id = (Integer) v.getTag();
        if (id == 0) {
            this.finish();
        }
        // Returns false whether or not the screen was finished.
        return false;
    }

    @Override
    public final void configHeader(Context context, DzhHeader.HeaderConfig config) {
        config.title = getResources().getString(R.string.TradeMenu_LOFFund);
        config.style = 40;
        config.clickListener = this;
    }

    @Override
    public final void setHeader(DzhHeader header) {
        // Replaces the stored header, so later refresh calls act on the one passed here.
        mHeader = header;
    }

    @Override
    protected final void onScreenEvent(ScreenEvent event) {
        super.onScreenEvent(event);
        // The header is refreshed on every screen event the base class delivers.
        mHeader.refresh();
    }

}
