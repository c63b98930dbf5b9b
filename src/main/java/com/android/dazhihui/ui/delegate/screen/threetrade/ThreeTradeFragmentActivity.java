/*
 * Hosts the trading screen opened from the holdings popup. readBundle stores the screenId, stock
 * code and account passed in, and createFragment picks a fragment by its argument. For 1 it builds
 * a table fragment that gets only the category; for 2 and 9 it builds entrust fragments that also
 * get the stored values. Any other argument, 3 to 8 included, returns null.
 */
package com.android.dazhihui.ui.delegate.screen.threetrade;

import android.os.Bundle;

import com.android.dazhihui.ui.delegate.model.screen.TradeBaseFragmentActivity;
import com.android.dazhihui.ui.screen.BaseFragment;

//点击持仓列表一行时跳转到的页面，可以直接买卖
public class ThreeTradeFragmentActivity extends TradeBaseFragmentActivity {
  private int screenId = 0;
  private String stockCode;
  private String accountCode;
  
  @Override
  public final void readBundle(Bundle bundle) {
    this.screenId = bundle.getInt("screenId");
    this.stockCode = bundle.getString("scode");
    this.accountCode = bundle.getString("saccount");
  }
  
  @Override
  public final BaseFragment createFragment(int screenId) {
    Bundle bd = new Bundle();
    BaseFragment frag = null;
    switch (screenId) {
      case 0x1:
        frag = new ThreeTradeTableFragment();
	bd.putInt("category", category);
	frag.setBundle(bd);
	break;
      case 0x3:
      case 0x4:
      case 0x5:
      case 0x6:
      case 0x7:
      case 0x8:
      default:
        break;
      case 0x9:
	frag = new ThreeTradeEntrustNew();
	bd.putInt("category", category);
	bd.putInt("screenId", this.screenId);
	bd.putString("scode", this.stockCode);
	bd.putString("saccount", this.accountCode);
	frag.setBundle(bd);
	break;
      case 0x2:
	frag = new ThreeTradeEntrust();
	bd.putInt("category", category);
	bd.putInt("screenId", this.screenId);
	bd.putString("scode", this.stockCode);
	bd.putString("saccount", this.accountCode);
	frag.setBundle(bd);
	break;
    }
    return frag;
  }
}
