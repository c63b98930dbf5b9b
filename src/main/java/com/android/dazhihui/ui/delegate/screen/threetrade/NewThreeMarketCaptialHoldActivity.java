/*
 * Shows a trading account's capital summary as three swipeable currency pages above a holdings
 * table, with a popup on each holding row for buy, sell or quote. init builds the table columns
 * and wires the views, then calls requestCapital. handleResponse receives the 11104 capital reply:
 * on the first load it chains the 22032 holdings request, and it fills the three CapitalInfo pages
 * from rows grouped by field 1028. The holdings reply becomes TableRow2 rows sorted by the 1065
 * column. The header refresh button, or returning from the transfer screen, resets firstLoad and
 * clears the table so both requests run again.
 */
package com.android.dazhihui.ui.delegate.screen.threetrade;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.cache.BaseResponse;
import com.android.dazhihui.cache.Request;
import com.android.dazhihui.cache.ResponseMessage;
import com.android.dazhihui.cache.TradeRequest;
import com.android.dazhihui.util.DecimalUtils;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.NumberUtils;
import com.android.dazhihui.util.StockNavigator;
import com.android.dazhihui.ui.delegate.config.TableColumnConfig;
import com.android.dazhihui.ui.delegate.model.AccountManager;
import com.android.dazhihui.ui.delegate.model.CapitalInfo;
import com.android.dazhihui.ui.delegate.model.RequestBody;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.bank.TransferMenuNew;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.ui.widget.TableLayoutGroup.TableRow2;
import com.android.dazhihui.ui.widget.flip.CircleFlowIndicator;
import com.android.dazhihui.ui.widget.flip.ViewFlow;
import com.app.resources.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 持仓
 */
public class NewThreeMarketCaptialHoldActivity extends DelegateBaseActivity implements DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigProvider {
	TableLayoutGroup tableLayout;
	private TradeRequest accountRequest;
	PopupWindow quickMenu;
	 /**
	  * Distance the table was scrolled to make room for the row popup; the popup's dismiss
	  * listener scrolls back by this amount and resets it to 0.
	  */
	 public int scrollOffset;
	private TextView moneyText;
	private DzhHeader header;
	private ImageView moneyPicture;
	
	/**
	 * Backing data for ViewFlow pages 0, 1 and 2, filled from capital rows whose 1028 value is
	 * "0", "1" or "2". They stay null until a successful reply with rows, and the adapter shows
	 * "--" while they are null.
	 */
	private CapitalInfo capitalInfo0;
	private CapitalInfo capitalInfo1;
	private CapitalInfo capitalInfo2;
	
	private ViewFlow viewFlow;
	private CircleFlowIndicator flowIndicator;
	
	private CapitalAdapter adapter;
	
	/**
	 * While true, the next valid capital reply also sends the holdings request; handleResponse
	 * clears it and refresh sets it again.
	 */
	private boolean firstLoad = true;
	/**
	 * Set by the transfer button so that onResume reloads the data when the user comes back from
	 * the transfer screen.
	 */
	private boolean needRefresh = false;
	private TradeRequest holdRequest = null;
	/**
	 * Row count of the last capital reply; the holdings branch uses its own local of the same name
	 * instead.
	 */
	private int holdCount;
	private int rowCount;
	private String[] columnCodes;
	private String[] headerNames;
	private int extraCount;



	@Override
	protected final void init(Bundle savedInstanceState) {
		setContentView(R.layout.three_market_chicang);
		header = (DzhHeader) findViewById(R.id.addTitle);
		header.setup(this, this);

		viewFlow = (ViewFlow) findViewById(R.id.xc_viewpage);
		flowIndicator = (CircleFlowIndicator) findViewById(R.id.xc_indic_viewpage);
		moneyPicture = (ImageView) findViewById(R.id.moneyPicture);
		moneyText = (TextView) findViewById(R.id.moneyText);

		//默认显示人民币
		moneyPicture.setBackgroundResource(R.drawable.c_china);
		moneyText.setText("");
		tableLayout = (TableLayoutGroup) findViewById(R.id.ll_old_table);
		// 页面数据初始化
		String[][] columns = TableColumnConfig.getColumns("");
		headerNames = columns[0];
		columnCodes = columns[1];
		// Falls back to a single empty column so the table setup and the per-row column loops
		// always have at least one column.
		if (headerNames == null || columnCodes == null) {
			headerNames = new String[] { "" };
			columnCodes = new String[] { "" };
		} else {
			// 调整'1036'与'1037'的顺序
			if (headerNames != null && columnCodes != null) {
				// Records the positions of the 1036 and 1037 columns; the reordering runs only
				// when both are present.
				int index1 = -1;
				int index2 = -1;
				for (int i = 0; i < columnCodes.length; i++) {
					if (columnCodes[i].equals("1036")) {
						index1 = i;
					}
					if (columnCodes[i].equals("1037")) {
						index2 = i;
					}
				}
				if (index2 != -1 && index1 != -1) {
					List<String> headers = new ArrayList<String>();
					for (String str : headerNames) {
						headers.add(str);
					}
					List<String> codes = new ArrayList<String>();
					for (String str : columnCodes) {
						codes.add(str);
					}
					// Removes the higher index first so the lower index still points at the right
					// element; for example, with 1036 at 2 and 1037 at 5, removing 2 first would
					// shift 1037 to 4.
					if (index2 > index1) {
						headers.remove(index2);
						codes.remove(index2);
						headers.remove(index1);
						codes.remove(index1);
					} else {
						headers.remove(index1);
						codes.remove(index1);
						headers.remove(index2);
						codes.remove(index2);
					}
					// 加入标记一列空列
					headers.add(0, "");
					// 首列显示1037
					codes.add(0, "1037");
					String[] headerNamesArray = new String[headers.size()];
					headers.toArray(headerNamesArray);
					headerNames = headerNamesArray;
					String[] codeNamesArray = new String[codes.size()];
					codes.toArray(codeNamesArray);
					columnCodes = codeNamesArray;
				}
			}
		}
		// 表格添加列
		tableLayout.setHeaderColumn(headerNames);
		tableLayout.setPullDownLoading(false);
		tableLayout.setLoadingDown(false);
		tableLayout.setColumnClickable(null);
		tableLayout.setContinuousLoading(true);
		// 表头背景色
		tableLayout.setHeaderBackgroundColor(getResources().getColor(R.color.white));
		tableLayout.setDrawHeaderSeparateLine(false);
		// 表头文字颜色
		tableLayout.setHeaderTextColor(getResources().getColor(
				R.color.gray));
		// 表头字体大小
		tableLayout.setHeaderFontSize(getResources().getDimension(R.dimen.font_smaller));
		// 表头高度
		tableLayout.setHeaderHeight((int)getResources().getDimension(R.dimen.dip30));
		// 左边距
		tableLayout.setLeftPadding(25);
		// 设置分割线
		tableLayout.setHeaderDivideDrawable(getResources().getDrawable(
				R.drawable.list_trade_division));
		tableLayout.setListDivideDrawable(getResources().getDrawable(
				R.drawable.list_trade_division));
		// 被选画的背景
		tableLayout.setRowHighLightBackgroudDrawable(getResources()
				.getDrawable(R.drawable.highlight_pressed_trade));
		// 设置股票文字颜色
		tableLayout.setStockNameColor(getResources().getColor(
				R.color.list_header_text_color));
		// 第一列颜色不同
		tableLayout.setFirstColumnColorDifferent(true);

		tableLayout
				.setOnTableLayoutClickListener(new TableLayoutGroup.OnTableLayoutClickListener() {

					@Override
					public void onLoadMore(int index){}

					@Override
					public void onRowLongClick(TableRow2 select) {

					}

					@Override
					public void onRowClick(TableRow2 select, int index) {
						// Ignores clicks whose index lies outside the current data model.
						if (index >= 0
								&& index < tableLayout.getDataModel().size()) {
							final String code = select.code;
							final String saccount = select.account;
							final String name = select.name;
							final String market = select.market;
							LinearLayout menu = null;
							final NewThreeMarketCaptialHoldActivity activity = NewThreeMarketCaptialHoldActivity.this;
							// The popup and its inflated layout are built once and then reused;
							// only the click listener below is rebuilt on each row click.
							if (quickMenu == null) {
								quickMenu = new PopupWindow(activity);
								menu = (LinearLayout) LayoutInflater.from(activity)
										.inflate(R.layout.trade_quick_entrust_layout,
												null);
								quickMenu.setContentView(menu);
								quickMenu.setBackgroundDrawable(new BitmapDrawable());
								quickMenu.setWidth(tableLayout.getWidth());
								quickMenu.setHeight(tableLayout.getContentHeight() + 30);
								quickMenu.setOutsideTouchable(true);
								quickMenu.setFocusable(true);
								quickMenu
										.setOnDismissListener(new PopupWindow.OnDismissListener() {

											@Override
											public void onDismiss() {
												// Undoes the scroll applied for the last row when
												// the popup opened.
												if (activity.scrollOffset != 0) {
													tableLayout
															.scrollContent(-activity.scrollOffset);
													activity.scrollOffset = 0;
												}
												tableLayout.invalidate();
											}
										});
							} else {
								menu = (LinearLayout) quickMenu.getContentView();
							}
							LinearLayout buyLayout = (LinearLayout) menu
									.findViewById(R.id.tv_festbuy);
							LinearLayout sellLayout = (LinearLayout) menu
									.findViewById(R.id.tv_festsell);
							LinearLayout stkInfoLayout = (LinearLayout) menu
									.findViewById(R.id.tv_hq);
							// The listener captures this row's code, account, name and market.
							// Setting it again on each click replaces the previous row's listener.
							View.OnClickListener clickListener = new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									int id = v.getId();
									if (quickMenu != null) {
										quickMenu.dismiss();
									}
									Bundle b = new Bundle();
									Resources res = activity.getResources();
									if (id == R.id.tv_festbuy) {
										// Buy passes screenId 0 and sell passes 1;
										// ThreeTradeFragmentActivity reads screenId, scode and
										// saccount back in readBundle.
										b.putInt("screenId", 0);
										b.putInt("id_Mark", 22032);
										b.putInt("mark_type", 9);
										b.putString("name_Mark", res
												.getString(R.string.ThreeTradeMenu_XJMR));
										b.putString("scode", code);
										b.putString("saccount", saccount);
										activity.startScreen(ThreeTradeFragmentActivity.class, b);
									} else if (id == R.id.tv_festsell) {
										b.putInt("screenId", 1);
										b.putInt("id_Mark", 22032);
										b.putInt("mark_type", 9);
										b.putString("name_Mark", res
												.getString(R.string.ThreeTradeMenu_XJMC));
										b.putString("scode", code);
										b.putString("saccount", saccount);
										activity.startScreen(ThreeTradeFragmentActivity.class, b);
									} else if (id == R.id.tv_hq) {
										// Builds the quote code from the row's code and market,
										// opens the stock detail screen and closes this activity.
										Bundle stkInfoData = new Bundle();
										String allCode = DecimalUtils.toQuoteCode(
												code, market);
										StockVo stkInfoVo = new StockVo(name, allCode, 1, false);
										stkInfoData.putParcelable("stock_vo", stkInfoVo);
										StockNavigator.openStockDetail(activity, stkInfoVo, stkInfoData);
										activity.finish();
									}
								}
							};
							buyLayout.setOnClickListener(clickListener);
							sellLayout.setOnClickListener(clickListener);
							stkInfoLayout.setOnClickListener(clickListener);
							// Space left below the clicked row: table height minus header height
							// minus the row's bottom edge, which is row height × (index + 1) +
							// scrollY. For example, 800 − 60 − (100 × 7 + 0) = 40.
							int offset = tableLayout.getHeight()
									- tableLayout.getHeaderHeight()
									- (tableLayout.getContentHeight() * (index + 1) + tableLayout
											.getScrllY());
							// When less than one row height remains, the content is scrolled by
							// offset − row height (40 − 100 = −60 in the example) and offset
							// becomes one row height. Only a last-row scroll is stored for the
							// dismiss listener to undo.
							if (offset < tableLayout.getContentHeight()) {
								if (index == (tableLayout.getDataModel().size() - 1)) {
									activity.scrollOffset = offset
											- tableLayout.getContentHeight();
								}
								tableLayout
										.scrollContent(offset - tableLayout.getContentHeight());
								tableLayout.invalidate();
								offset = tableLayout.getContentHeight();
							}
							// Anchors the popup below the table and lifts it by offset plus 30
							// pixels, which matches the extra 30 added to its height.
							quickMenu.showAsDropDown(tableLayout, 0, -offset - 30);
						}
					}

				});
		
		adapter = new CapitalAdapter(this);
		
		viewFlow.setAdapter(adapter);
		viewFlow.setFlowIndicator(flowIndicator);
		viewFlow.setOnViewSwitchListener(new ViewFlow.ViewSwitchListener() {
			
			@Override
			public void onSwitched(int position) {
				
				// Page positions match capitalInfo0, 1 and 2 in the adapter, so each page gets its
				// own currency icon.
				if (position==0) {
					moneyPicture.setBackgroundResource(R.drawable.c_china);
					moneyText.setText("");
				} else if (position==1) {
					moneyPicture.setBackgroundResource(R.drawable.us);
					moneyText.setText("");
				}else if (position==2) {
					moneyPicture.setBackgroundResource(R.drawable.c_hk);
					moneyText.setText("");
				}
				
			}
		});
		requestCapital();
		
	}
   

	/**
	 * Sends nothing when the user is not logged in. The listener is registered before sending so
	 * that the reply reaches handleResponse.
	 */
	private void requestCapital(){
		if (AccountManager.isLoggedIn()) {
			TradeResult input = AccountManager.createRequest("11104");
			input = input.put("1028", "");
			input = input.put("1234", "1");
			RequestBody reaquestBody = new RequestBody(input.build());
			accountRequest = new TradeRequest(
					new RequestBody[] { reaquestBody });
			registRequestListener(accountRequest);
			sendRequest(accountRequest, true);
		}
	}
	
	/**
	 * 查询持股信息请求返回的数据后的操作*/

	@Override
	public void handleResponse(Request request,BaseResponse response) {
		super.handleResponse(request,response);
		
		if (request == accountRequest) {
			RequestBody requestBody = ((ResponseMessage)response).body;
			if (RequestBody.isValid(requestBody, this)) {
				// The holdings request is chained here, so on each load it is sent only after a
				// valid capital reply has arrived.
				if (firstLoad && AccountManager.isLoggedIn()) {
					TradeResult input = AccountManager.createRequest("22032");
					input = input.put("1026", "1");
					input = input.put("1019", "");
					input = input.put("1036", "");
					input = input.put("1972", "");
					input = input.put("1206", "");
					input = input.put("1277", "");
					RequestBody reaquestBody = new RequestBody(input.build());
					holdRequest = new TradeRequest(
							new RequestBody[] { reaquestBody });
	
					registRequestListener(holdRequest);
					sendRequest(holdRequest, true);
				}
				// Cleared even when the reply reports failure, so a failed capital reply on the
				// first load means no holdings request until refresh.
				firstLoad = false;
				TradeResult result = TradeResult.parse(requestBody.data);
				// On failure the server message in field 21009 is shown as a centred toast.
				if (!result.isSuccess()) {
					Toast toast = Toast.makeText(NewThreeMarketCaptialHoldActivity.this, result.getString("21009"),
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} else {
					holdCount = result.getRowCount();
					
					if (holdCount>0) {
						
						// New objects are created only when rows exist. With zero rows the
						// previous page values, or null on the first load, are left as they were.
						capitalInfo0 = new CapitalInfo();
						capitalInfo1 = new CapitalInfo();
						capitalInfo2 = new CapitalInfo();
						
						boolean canShow0 = false;
						boolean canShow1 = false;
						boolean canShow2 = false;
						
						// Scans from the last row to the first. Each row of a currency overwrites
						// that page until a row whose 1415 value is "1" locks it. For example,
						// type-0 rows at 4, 2 and 0 with "1" only at 2: row 4 is written, row 2 is
						// written and locks, and row 0 is skipped. With no "1", row 0 of that type
						// ends up shown. Rows with other 1028 values are ignored.
						for (int i = holdCount-1; i>=0; i--) {
							String moneyType = result.getString(i, "1028");
							String canMoney = result.getString(i, "1087");
							String totalMoney = result.getString(i, "1065");
							String yingkuiMoney = result.getString(i, "1064");
							String canUse = result.getString(i, "1078");
							String canTake = result.getString(i, "1079");
							String isGood;
							
							if (moneyType.equals("0") && !canShow0) {
								isGood = result.getString(i, "1415");
								
								capitalInfo0.capital = canMoney;
								capitalInfo0.marketValue = totalMoney;
								capitalInfo0.profit = yingkuiMoney;
								capitalInfo0.available = canUse;
								capitalInfo0.withdrawable = canTake;
								
								if (isGood!=null && isGood.equals("1")) {
									canShow0 = true;
								}
								
							}else if (moneyType.equals("1") && !canShow1) {
								isGood = result.getString(i, "1415");
								
								capitalInfo1.capital = canMoney;
								capitalInfo1.marketValue = totalMoney;
								capitalInfo1.profit = yingkuiMoney;
								capitalInfo1.available = canUse;
								capitalInfo1.withdrawable = canTake;
								
								if (isGood!=null && isGood.equals("1")) {
									canShow1 = true;
								}
								
							}else if (moneyType.equals("2") && !canShow2) {
								isGood = result.getString(i, "1415");
								
								capitalInfo2.capital = canMoney;
								capitalInfo2.marketValue = totalMoney;
								capitalInfo2.profit = yingkuiMoney;
								capitalInfo2.available = canUse;
								capitalInfo2.withdrawable = canTake;
								
								if (isGood!=null && isGood.equals("1")) {
									canShow2 = true;
								}
								
							}
						}
						
					}

					// Redraws all three pages, including pages whose currency had no rows.
					adapter.notifyDataSetChanged();
				}
			}
		}
		if (request == holdRequest) {
			RequestBody requestBody = ((ResponseMessage)response).body;
			if (RequestBody.isValid(requestBody, this)) {
				TradeResult result = TradeResult.parse(requestBody.data);
				if (!result.isSuccess()) {
					Toast toast = Toast.makeText(NewThreeMarketCaptialHoldActivity.this, result.getString("21009"),
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} else {
					rowCount = result.getRowCount();
					extraCount = result.getInt("1289");
					int holdCount = result.getRowCount();
					// The no-record background is shown only when the reply is empty and the table
					// is already empty; refresh clears the table so this check can succeed.
					if (holdCount == 0
							&& tableLayout.getDataModel().size() == 0) {
						tableLayout.setBackgroundResource(R.drawable.norecord);
					} else {
						tableLayout.setBackgroundColor(Color.WHITE);
						if (holdCount > 0) {
							// Reset before the rows are built and set to the index of the 1065
							// column if one exists; rows are sorted only when it is found.
							sortColumnIndex = -1;
							List<TableRow2> rows = new ArrayList<TableRow2>();
							for (int i = 0; i < holdCount; i++) {
								TableRow2 row = new TableRow2();
								String[] rowData = new String[headerNames.length];
								int[] textColors = new int[headerNames.length];
								for (int j = 0; j < headerNames.length; j++) {
									try {
										// A field the row does not have ends up as "--", because
										// any exception from the lookup or trim is caught.
										rowData[j] = result.getString(i, columnCodes[j])
												.trim();
										if (rowData[j] == null) {
											rowData[j] = "--";
										}
									} catch (Exception e) {
										rowData[j] = "--";
									}
									if (columnCodes[j].equals("1065")) {
										sortColumnIndex = j;
									}
									// The colour is chosen from the sign of the row's 1064 value
									// and applied to every cell: red for positive, the blue
									// resource for negative, black for zero or missing.
									int textColor = Color.BLACK;
									// 设置红绿
									String netProfitStr = result.getString(i, "1064");
									if (netProfitStr != null
											&& NumberUtils
													.parseDouble(netProfitStr) > 0) {
										textColor = Color.RED;
									} else if (netProfitStr != null
											&& NumberUtils
													.parseDouble(netProfitStr) < 0) {
										textColor = getResources().getColor(R.color.bule_color);
									}
									// Formatting runs after the missing-value substitution, so
									// "--" is also passed to formatValue.
									rowData[j] = AccountManager.formatValue(
											columnCodes[j], rowData[j]);
									textColors[j] = textColor;
								}
								String stockCodeStr = result.getString(i, "1036");
								String marketStr = result.getString(i, "1021");
								String stockNameStr = result.getString(i, "1037");
								String saccount = result.getString(i, "1019");
								row.values = rowData;
								row.colors = textColors;
								// Null fields become empty strings so that the row popup always
								// has non-null code, name, market and account values.
								row.code = stockCodeStr == null ? ""
										: stockCodeStr;// 股票代码
								row.name = stockNameStr == null ? ""
										: stockNameStr;// 股票名称
								row.market = marketStr == null ? "" : marketStr;
								row.account = saccount == null ? "" : saccount;
								rows.add(row);
							}
							// Sorts rows by the 1065 column in descending numeric order before
							// handing them to the table.
							if (sortColumnIndex != -1) {
								Collections.sort(rows, rowComparator);
							}
							tableLayout.setData(rows,0);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Supplies the three currency pages of the ViewFlow, one per CapitalInfo field.
	 */
	final class CapitalAdapter extends BaseAdapter{

		private LayoutInflater inflater;

		public CapitalAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// The page count is fixed at 3, whatever the data, so pages without data show "--".
			return 3;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Inflates the page layout once per recycled view and caches its widgets in a
			// ViewHolder stored as the view's tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.xc_layout_capital, null);
				viewHolder.capitalText = (TextView) convertView
						.findViewById(R.id.capital_text);
				viewHolder.transferButton = (Button) convertView
						.findViewById(R.id.transfer_button);
				viewHolder.valueText = (TextView) convertView
						.findViewById(R.id.value_text);
				viewHolder.profitText = (TextView) convertView
						.findViewById(R.id.profit_text);
				viewHolder.availableText = (TextView) convertView
						.findViewById(R.id.avaliable_text);
				viewHolder.takeText = (TextView) convertView
						.findViewById(R.id.take_text);
				
				
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			// Picks the page's data by position; a position outside 0 to 2 leaves it null and
			// shows "--".
			CapitalInfo capitalInfo = null;
			if (position==0) {
				capitalInfo = capitalInfo0;
			} else if (position==1) {
				capitalInfo = capitalInfo1;
			}else if (position==2) {
				capitalInfo = capitalInfo2;
			}
			
			viewHolder.transferButton.setText("");
			
			if (capitalInfo !=null) {
				viewHolder.capitalText.setText(Functions.formatNumber(capitalInfo.capital));
				viewHolder.valueText.setText(Functions.formatNumber(capitalInfo.marketValue));
				viewHolder.profitText.setText(Functions.formatNumber(capitalInfo.profit));
				viewHolder.availableText.setText(Functions.formatNumber(capitalInfo.available));
				viewHolder.takeText.setText(Functions.formatNumber(capitalInfo.withdrawable));
			}else {
				viewHolder.capitalText.setText("--");
				viewHolder.valueText.setText("--");
				viewHolder.profitText.setText("--");
				viewHolder.availableText.setText("--");
				viewHolder.takeText.setText("--");
			}
			
			viewHolder.transferButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Marks the screen for a reload so that onResume refreshes the capital and
					// holdings once the transfer screen returns.
					needRefresh = true;
					startScreen(TransferMenuNew.class, null);
					Functions.countEvent("", 1353); // 银证转账
				}
			});
			
			return convertView;
		}
		
		final class ViewHolder{
			
			TextView capitalText;
			Button transferButton;
			TextView valueText;
			TextView profitText;
			TextView availableText;
			TextView takeText;
			
		}
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		// Refreshes at most once per transfer visit, because the flag is cleared immediately
		// after.
		if (needRefresh) {
			refresh();
			needRefresh = false;
		}
	}
	/**
	 * Clears the table and sets firstLoad, so the capital request also re-sends the holdings
	 * request and the empty-table check works again.
	 */
	private void refresh() {
		firstLoad = true;
		tableLayout.clearData();
		requestCapital();
	}
	
		
	@Override
	public final void setHeader(DzhHeader header) {
		this.header = header;
	}


	/**
	 * Shared between the holdings branch, which sets it before sorting, and rowComparator, which
	 * reads it during the sort.
	 */
	private int sortColumnIndex;
	/**
	 * Orders rows by the numeric value in the sortColumnIndex column, largest first. A row whose
	 * values are null or shorter than the index sorts ahead of the other row.
	 */
	public Comparator<TableRow2> rowComparator = new Comparator() {

		public int compare(Object arg0, Object arg1) {
			TableRow2 row1 = (TableRow2) arg0;
			TableRow2 row2 = (TableRow2) arg1;
			if (row1.values == null
					|| row1.values.length < sortColumnIndex) {
				return -1;
			} else if (row2.values == null
					|| row2.values.length < sortColumnIndex) {
				return 1;
			}
			double price1 = NumberUtils.parseDouble(row1.values[sortColumnIndex]);
			double price2 = NumberUtils.parseDouble(row2.values[sortColumnIndex]);
			return Double.compare(price2, price1);
		}
	};
	
	/**
	 * Orders string arrays by their second element parsed as a double, largest first. Null or
	 * shorter arrays go first, and a non-numeric entry makes Double.valueOf throw
	 * NumberFormatException.
	 */
	public static final Comparator<String[]> valueComparator = new Comparator<String[]>() {
		@Override
		public final int compare(String[] arg0, String[] arg1) {
			if (arg0 == null || arg0.length < 2) {
				return -1;
			} else if (arg1 == null || arg1.length < 2) {
				return 1;
			}
			double value0 = Double.valueOf(arg0[1]).doubleValue();
			double value1 = Double.valueOf(arg1[1]).doubleValue();
			return Double.compare(value1, value0);
		}
	};
  
	@Override
	public final void configHeader(Context context, DzhHeader.HeaderConfig config) {
		
		String title = this.getResources().getString(R.string.ThreeTradeMenu_CCCX);
		// Sets the screen title, a refresh icon on the right and this activity as the header click
		// handler.
		config.style = 8232;
		config.rightIcon = getResources().getDrawable(R.drawable.icon_refresh);
		config.title = title;
		config.clickListener = this;

	}
	

	@Override
	public final boolean onHeaderClick(View clickView) {
		boolean handled = true;

		// Tag 0 closes the screen and tag 3 reloads the data; every tag is reported as handled.
		switch ((Integer) clickView.getTag()) {
		case 0:
			finish();
			break;
		case 3:
			refresh();
			break;

		default:
			break;
		}
		return handled;
	}
}
