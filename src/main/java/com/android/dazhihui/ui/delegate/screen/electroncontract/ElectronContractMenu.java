/*
 * Shows the electronic-contract entries from a string-array resource as a numbered list and opens
 * a query screen for the tapped entry. The click handler strips the number prefix added in
 * onCreate and matches the remaining text against string resources, so the two must stay in step.
 * Each match passes a request id and the entry name to the target screen in a Bundle. The header
 * reads its style, title and listener from configHeader, closes the screen on the tag-0 button and
 * is refreshed on every screen event.
 */
package com.android.dazhihui.ui.delegate.screen.electroncontract;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.ui.delegate.adapter.MenuAdapter;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.cashbao.CashBaoQuirys;
import com.android.dazhihui.ui.delegate.screen.trade.FundsCommitment;
import com.android.dazhihui.ui.screen.ScreenEvent;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.app.resource.R;

/**
 * 功能：电子合同菜单界面
 */

public class ElectronContractMenu extends DelegateBaseActivity implements DzhHeader.HeaderClickListener,
        DzhHeader.HeaderConfigProvider
{
    private DzhHeader header;//头部标题
    private String[] menuItems;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.trade_fundmenu);
        this.header = ((DzhHeader) findViewById(R.id.mainmenu_upbar));
        this.header.setup(this, this);//头部标题
        ListView listView = (ListView) findViewById(R.id.FundMenu_ListView);
        // The array is only loaded when still unset, so the numbering loop below runs on freshly
        // loaded items.
        if (this.menuItems == null) {
            this.menuItems = getResources().getStringArray(R.array.ElectronContractMenu);
        }
        // Prefixes each item with its 1-based position in place, e.g. the second item becomes "2."
        // followed by its text.
        for (int i = 0; i < this.menuItems.length; i++) {
            this.menuItems[i] = ( i + 1) + "." + this.menuItems[i];//menu数设置
        }
        listView.setAdapter(new MenuAdapter(this, this.menuItems));
        listView.setOnItemClickListener(new ItemClickListener());
    }

    /**
     * 头部标题设置
     */
    @Override
    public final void configHeader(Context context, DzhHeader.HeaderConfig headerConfig) {
        String str = getString(R.string.TradeMenu_ElectronContract);//获取文件中的标题
        headerConfig.style = 40;
        headerConfig.title = str;//显示文本
        headerConfig.clickListener = this;//设置该类为点击响应类
    }

    /**
     * 响应点击事件
     */
    @Override
    public final boolean onHeaderClick(View view) {
        boolean bool = false;
        // Only the button tagged 0 closes the screen; the method returns false for every tag.
        if ((Integer) view.getTag() == 0)
            finish();//结束本页
        return bool;
    }

    @Override
    public final void setHeader(DzhHeader paramDzhHeader){
        this.header=paramDzhHeader;
    }

    @Override
    protected final void onScreenEvent(ScreenEvent paramScreenEvent){
        super.onScreenEvent(paramScreenEvent);
        this.header.refresh();//刷新头部标题
    }

    /**
     * menu点击响应类
     */
    final class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Drops everything up to the first dot, e.g. "3.name" gives "name"; later dots in the
            // name are kept.
            String text = ((TextView) view.findViewById(R.id.child_tv)).getText().toString(),
                    itemName = text.substring(text.indexOf(".") + 1);
            Bundle bundle = new Bundle();
            if (itemName.equals(getString(R.string.ElectronContractMenu_GNDZQYCX))) {
                // For broker 8646 this entry opens FundsCommitment with only a title; every other
                // broker gets the generic query screen with request id 12382.
                if (AppConfig.getBrokerId() == 8646) {
                    bundle.putString("title", getString(R.string.ElectronContractMenu_GNDZQYCX));
                    startScreen(FundsCommitment.class, bundle);
                } else {
                    bundle.putInt("id_Mark", 12382);
                    bundle.putString("name_Mark", itemName);
                    if (AppConfig.getBrokerId() == 8646)
                        bundle.putBoolean("Code_query_Mark", true);
                    startScreen(CashBaoQuirys.class, bundle);
                }
            } else if (itemName.equals(getString(R.string.ElectronContractMenu_DZHTZTCX))) {
                bundle.putInt("id_Mark", 12436);
                bundle.putString("name_Mark", itemName);
                startScreen(ElectronContractQuiry.class, bundle);
            } else if (itemName.equals(getString(R.string.ElectronContractMenu_DZHTLSCX))) {
                bundle.putInt("id_Mark", 12438);
                bundle.putString("name_Mark", itemName);//传递查询的名称到查询界面
                startScreen(ElectronContractQuiry.class, bundle);
            } else if (itemName.equals(getString(R.string.ElectronContractMenu_DZHTKCDCX))) {
                // Unlike the two queries above, this one also sets cancel_Mark to true for the
                // query screen.
                bundle.putInt("id_Mark", 12440);
                bundle.putString("name_Mark", itemName);//传递查询的名称到查询界面
                bundle.putBoolean("cancel_Mark", true);
                // Text that matches none of the four names starts no screen.
                startScreen(ElectronContractQuiry.class, bundle);
            }
        }
    }
}
