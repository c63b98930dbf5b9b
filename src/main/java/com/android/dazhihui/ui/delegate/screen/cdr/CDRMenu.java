/*
 * Shows two image entries for depositary-receipt permissions. Tapping one opens
 * CDRFragmentActivity with a bundle holding a display name, a "type" of 4097 or 4098 and a
 * "mark_type" of 2. The header's tag-0 button finishes the screen.
 */
package com.android.dazhihui.ui.delegate.screen.cdr;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.ScreenEvent;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.app.resource.R;

/**
 * 存托凭证权限申请菜单列表页面
 */
public class CDRMenu extends DelegateBaseActivity implements View.OnClickListener, DzhHeader.HeaderClickListener,
		DzhHeader.HeaderConfigProvider {

	private DzhHeader header;
	private ImageView depositoryVoucherView;
	private ImageView innovateStockView;
	
	@Override
	public final void init(Bundle savedInstanceState) {
		// The base init runs before the layout is set and the header is wired to this activity.
		super.init(savedInstanceState);
		
		setContentView(R.layout.trade_cdr_menu_layout);
		header = (DzhHeader) findViewById(R.id.addTitle);
		header.setup(this, this);
		depositoryVoucherView = (ImageView) findViewById(R.id.iv_depository_voucher);
		innovateStockView = (ImageView) findViewById(R.id.iv_innovate_stock);
		
		depositoryVoucherView.setOnClickListener(this);
		innovateStockView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The bundle stays empty for any view other than the two images, and the screen is still
		// started.
		Bundle bundle = new Bundle();
		if(id == R.id.iv_depository_voucher){
			bundle.putString("name_Mark", "存托凭证交易权限");
			bundle.putInt("type", 4097);
			bundle.putInt("mark_type", 2);
		}
		else if(id == R.id.iv_innovate_stock){
			bundle.putString("name_Mark", "创新股票权限");
			bundle.putInt("type", 4098);
			bundle.putInt("mark_type", 2);
		}		
		startScreen(CDRFragmentActivity.class, bundle);
	}

	@Override
	public final boolean onHeaderClick(View button) {
		// The tag must be an Integer. Tag 0 finishes the screen, and false is returned for every
		// tag.
		int id = (Integer) button.getTag();
		if(id == 0){
			finish();
		}
		return false;
	}

	@Override
	public final void configHeader(Context context, DzhHeader.HeaderConfig config) {
		String title = getResources().getString(R.string.TradeMenu_CDR);
		config.style = 40;
		config.title = title;
		config.clickListener = this;
	}

	@Override
	public final void setHeader(DzhHeader header) {
		this.header = header;
	}
	
	@Override
	protected final void onScreenEvent(ScreenEvent event) {
		super.onScreenEvent(event);
		// Refreshes whichever header setHeader stored last.
		header.refresh();
	}
}
