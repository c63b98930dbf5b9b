/*
 * Shows CDR stocks as an expandable list in which each group row is a stock decoded from a 2990
 * reply and its children are linked stocks decoded from a 3214 reply for that stock's code.
 * onResume sends a one-shot list request and registers a periodic auto request, both built by
 * buildRequest. handleResponse decodes a 2990 reply and posts it to handler with what -1. The
 * handler replaces stockList, pads groupStocks and sends one batch of 3214 packets. Each 3214
 * reply is matched to a group index by code and posted with that index, which fills groupStocks.
 * The adapter reads the same two lists by reference, and tapping a row opens stock detail with its
 * sibling rows.
 */
package com.android.dazhihui.ui.screen.stock.market;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.dazhihui.cache.BaseResponse;
import com.android.dazhihui.cache.BatchRequest;
import com.android.dazhihui.cache.Packet;
import com.android.dazhihui.cache.PacketReader;
import com.android.dazhihui.cache.PacketResponse;
import com.android.dazhihui.cache.Request;
import com.android.dazhihui.util.StockFormatter;
import com.android.dazhihui.util.DecimalUtils;
import com.android.dazhihui.util.StockNavigator;
import com.android.dazhihui.ui.settings.AppSettings;
import com.android.dazhihui.ui.model.stock.Stock2955Vo;
import com.android.dazhihui.ui.model.stock.Stock3214Vo;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.model.stock.market.MarketStockVo;
import com.android.dazhihui.ui.screen.AdvertBaseFragment;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.ui.screen.stock.MarketCDRScreen;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.dzh.res.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class MarketCDRLinkFragment extends AdvertBaseFragment implements DzhHeader.HeaderConfigProvider {
	protected View rootView;
	private ExpandableListView expandableList;

	private StockGroupAdapter adapter;

	/**
	 * autoRequest is built once and reused across resumes, listRequest is rebuilt on every
	 * onResume, and linkRequest is rebuilt on every list reply; handleResponse accepts replies
	 * only for the current instances.
	 */
	private BatchRequest autoRequest;
	public boolean visible = true;
	private BatchRequest listRequest;
	private BatchRequest linkRequest;

	public ArrayList<MarketStockVo> stockList;
	/**
	 * groupStocks is index-aligned with stockList, and a null entry means no link reply has
	 * arrived yet for that group.
	 */
	public ArrayList<ArrayList<Stock3214Vo>> groupStocks;

	@Override
	public final void configHeader(Context context, DzhHeader.HeaderConfig headerConfig) {
	}

	@Override
	public final void setHeader(DzhHeader dzhHeader) {
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.market_cdr_link_fragment, null);
		expandableList = this.rootView.findViewById(R.id.expandable_list);
		rootView.findViewById(R.id.ll_show_tip).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Bundle bundle = new Bundle();
				Intent intent = new Intent();
				bundle.putString("nexturl","http://mobile.example/wap/data/news/xmt/2018/06/266557.html");
				intent.putExtras(bundle);
				intent.setClass(getActivity(), BrowserActivity.class);
				startActivity(intent);
			}
		});

		// These two instances are handed to the adapter by reference, so handler must mutate them
		// in place rather than replace them.
		stockList = new ArrayList<MarketStockVo>();
		groupStocks = new ArrayList<ArrayList<Stock3214Vo>>();
		adapter = new StockGroupAdapter(stockList, groupStocks, getContext());
		expandableList.setAdapter(adapter);
		// stockList is still empty here, so this loop finds no groups to expand.
		int count = expandableList.getCount();
		for (int i = 0; i < count; i++) {
			expandableList.expandGroup(i);
		}
		//点击分组打开详情页面
		expandableList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
										int groupPosition, long id) {
				onStockClick(groupPosition, -1);
				return true;
			}
		});
		//点击子分组打开详情页面
		expandableList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
										int groupPosition, int childPosition, long id) {
				onStockClick(groupPosition, childPosition);
				return true;
			}
		});

		bindAdvert(advert);
		return this.rootView;
	}

	/**
	 * 处理点击事件
	 *
	 * @param groupPosition 主分组位置
	 * @param childPosition 子分组位置
	 */
	public final void onStockClick(int groupPosition, int childPosition) {
		if (groupPosition >= 0 && groupPosition < stockList.size()) {
			if (childPosition == -1) {
				ArrayList<MarketStockVo> stockLists = stockList;
				if (stockLists != null) {
					Vector<StockVo> stocks = new Vector<StockVo>();
					// The vector is cut at the first null entry, so positions after a null are not
					// included.
					for (int j = 0; j < stockLists.size(); j++) {
						StockVo viewStock = null;
						if (stockLists.get(j) != null) {
							viewStock = new StockVo(stockLists.get(j).getStockName(), stockLists.get(j).getStockCode(),
									stockLists.get(j).getType(), stockLists.get(j).isLoanable(),
									stockLists.get(j).getZx(), stockLists.get(j).getZf(), stockLists.get(j).getZd());
							stocks.add(viewStock);
						} else {
							break;
						}
					}
					Bundle bundle = new Bundle();
					bundle.putParcelable("stock_vo", stocks.get(groupPosition));
					StockNavigator.openStockDetail(getActivity(), stocks, groupPosition, bundle);
				}

			} else {
				ArrayList<Stock3214Vo> stock3214Vos = groupStocks.get(groupPosition);
				if (stock3214Vos != null) {
					Vector<StockVo> stocks = new Vector<StockVo>();
					for (int j = 0; j < stock3214Vos.size(); j++) {
						StockVo viewStock = null;
						if (stock3214Vos.get(j) != null) {
							// Child stocks carry only name and code, with type fixed at 1 and
							// loanable false.
							viewStock = new StockVo(stock3214Vos.get(j).getName(), stock3214Vos.get(j).getCode(), 1, false);
							stocks.add(viewStock);
						} else {
							break;
						}
					}
					Bundle bundle = new Bundle();
					// Tapping the third child of a group passes index 2 and that child's StockVo
					// from the same vector.
					bundle.putParcelable("stock_vo", stocks.get(childPosition));
					StockNavigator.openStockDetail(getActivity(), stocks, childPosition, bundle);
				}
			}

		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Holders cache the looked-up row views in the view tag so recycled rows skip findViewById.
	 */
	final class GroupViewHolder {
		TextView name;
		TextView zx;
		TextView zf;
		ImageView icon;
	}

	final class ChildViewHolder {
		TextView name;
		TextView zx;
		TextView zf;
		TextView linkValue;
	}

	@Override
	public final void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// onVisible runs first and triggers onResume, so becoming visible sends fresh requests;
		// visible is then set to the hint value.
		if (isVisibleToUser) {
			onVisible();
		}
		visible = isVisibleToUser;
	}

	@Override
	public final void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

	@Override
	public final void onStart() {
		super.onStart();
	}

	@Override
	public final void onPause() {
		// Marked not visible before super.onPause() runs.
		visible = false;
		super.onPause();
	}

	@Override
	public final void onResume() {
		super.onResume();
		// A new list request each time means a reply to an older list request no longer matches
		// listRequest and is ignored.
		listRequest = buildRequest();
		listRequest.pending = Boolean.TRUE;
		listRequest.requestName = "CDR----单次包 NioRequest";
		registRequestListener(listRequest);
		sendRequest(listRequest);
		//设置AutoRequest
		int timer = AppSettings.getInstance().refreshInterval;
		if (timer == 0) {
			timer = 5;
		}
		setAutoRequestPeriod(timer * 1000);

		// Built only once, so repeated resumes restart the same periodic request instead of
		// registering another listener.
		if (autoRequest == null) {
			autoRequest = buildRequest();
			autoRequest.requestName = "CDR----自动包  NioRequest";
			autoRequest.pending = Boolean.TRUE;
			registRequestListener(autoRequest);
			setAutoRequest(autoRequest);
		}

		startAutoRequestPeriod();
	}

	@Override
	public final void onVisible() {
		// Calling onResume directly makes a visibility change send the same requests as a
		// lifecycle resume.
		super.onVisible();
		visible = true;
		onResume();
	}

	/**
	 * Builds a single 2990 packet; handleResponse reads the reply's leading short as the market
	 * type and the following int as the field mask for Stock2955Vo.decode.
	 */
	private static BatchRequest buildRequest() {
		Packet[] ps = new Packet[1];
		ps[0] = new Packet(2990);
		ps[0].writeShort(64);
		ps[0].writeInt(33272);
		ps[0].writeByte(1);
		ps[0].writeByte(0);
		ps[0].writeShort(0);
		ps[0].writeShort(50);
		ps[0].tag = "CDR-联动一级2955_64";
		return new BatchRequest(ps);
	}

	@Override
	public final void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public final void onScreenShown() {
		super.onScreenShown();
		// Reloads only when getActivity() is a MarketCDRScreen.
		prepareScreen();
		if (getActivity() != null) {
			if (getActivity() instanceof MarketCDRScreen) {
				// onResume is called directly here, so each showing of the screen sends a new list
				// request.
				onResume();
			}
		}
	}

	/**
	 * Reads group rows from stocks and child rows from childStocks at the same index; both are the
	 * fragment's lists, not copies.
	 */
	public final class StockGroupAdapter extends BaseExpandableListAdapter {

		public List<MarketStockVo> stocks;
		public ArrayList<ArrayList<Stock3214Vo>> childStocks;

		private Context context;

		public StockGroupAdapter(List<MarketStockVo> stocks, ArrayList<ArrayList<Stock3214Vo>> childStocks, Context context) {
			this.stocks = stocks;
			this.childStocks = childStocks;
			this.context = context;
		}

		@Override
		public final Object getChild(int groupPosition, int childPosition) {
			// Returns null while no child lists exist or while this group's link reply is still
			// pending.
			if (childStocks.size() == 0 || childStocks.get(groupPosition) == null) {
				return null;
			}
			return childStocks.get(groupPosition).get(childPosition);
		}

		@Override
		public final long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public final View getChildView(int groupPosition, int childPosition,
								 boolean isLastChild, View convertView, ViewGroup parent) {
			ChildViewHolder holder;
			View view;
			if (convertView == null) {
				holder = new ChildViewHolder();
				view = LayoutInflater.from(context).inflate(R.layout.cdr_link_list_child_item, null);

				holder.name = view.findViewById(R.id.stock_name);
				holder.zx = view.findViewById(R.id.stock_zx);
				holder.zf = view.findViewById(R.id.stock_zf);
				holder.linkValue = view.findViewById(R.id.stock_link_value);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ChildViewHolder) view.getTag();
			}
			// Only positions counted by getChildrenCount reach here, so the child list for this
			// group is non-null.
			holder.name.setText(childStocks.get(groupPosition).get(childPosition).getName());
			holder.zx.setText(childStocks.get(groupPosition).get(childPosition).getZx());
			holder.zf.setText(childStocks.get(groupPosition).get(childPosition).getZdf() + "%");
			// The link value is turned into text by string concatenation.
			holder.linkValue.setText(childStocks.get(groupPosition).get(childPosition).getLdxs() + "");

			return view;
		}

		@Override
		public final int getChildrenCount(int groupPosition) {
			// A group with no link data reports zero children, so it shows no rows until its 3214
			// reply arrives.
			if (childStocks.size() == 0 || childStocks.get(groupPosition) == null) {
				return 0;
			}
			return childStocks.get(groupPosition).size();
		}

		@Override
		public final Object getGroup(int groupPosition) {
			if (stocks.size() == 0) {
				return null;
			}
			return stocks.get(groupPosition);
		}

		@Override
		public final int getGroupCount() {
			if (stocks == null) {
				return 0;
			}
			return stocks.size();
		}

		@Override
		public final long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public final View getGroupView(int groupPosition, boolean isExpanded,
								 View convertView, ViewGroup parent) {
			GroupViewHolder holder;
			View view;
			if (convertView == null) {
				holder = new GroupViewHolder();
				view = LayoutInflater.from(context).inflate(R.layout.cdr_link_list_group_item, null);

				holder.name = view.findViewById(R.id.stock_name);
				holder.zx = view.findViewById(R.id.stock_zx);
				holder.zf = view.findViewById(R.id.stock_zf);
				holder.icon = view.findViewById(R.id.stock_iv);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (GroupViewHolder) view.getTag();
			}

			holder.name.setText(stocks.get(groupPosition).getStockName());
			holder.zx.setText(stocks.get(groupPosition).getZx());
			holder.zf.setText(stocks.get(groupPosition).getZf());
			// Price and change share the stock's color.
			holder.zx.setTextColor(stocks.get(groupPosition).getColor());
			holder.zf.setTextColor(stocks.get(groupPosition).getColor());
			//判断是否是自选，自选股名称换色
			stocks.get(groupPosition).checkIsSelfStock();
			if (stocks.get(groupPosition).isSelfStock()) {
				holder.name.setTextColor(0xfff58500);
			} else {
				holder.name.setTextColor(0xff222222);
			}
			//设置分组图标 注册点击事件
			holder.icon.setTag(groupPosition);
			holder.icon.setOnClickListener(expandToggleListener);
			if (isExpanded) {
				holder.icon.setImageResource(R.drawable.hotvideo_up_white);
			} else {
				holder.icon.setImageResource(R.drawable.hotvideo_down_white);
			}
			return view;
		}

		/**
		 * One listener serves every icon and reads the group position from the view tag.
		 */
		View.OnClickListener expandToggleListener = new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				Integer groupPosition = (Integer) v.getTag();
				if (expandableList.isGroupExpanded(groupPosition)) {
					expandableList.collapseGroup(groupPosition);
				} else {
					expandableList.expandGroup(groupPosition);
				}
			}
		};

		@Override
		public final boolean hasStableIds() {
			return true;
		}

		@Override
		public final boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}

	@Override
	public void handleResponse(Request request, BaseResponse response) {
		try {
			// Only answers to the list, auto and link requests are parsed. Clearing pending means a
			// later failure of the same request is not shown.
			if (request == autoRequest || request == this.listRequest || request == linkRequest) {
				request.setPending(Boolean.FALSE);
				PacketResponse packetResponse = (PacketResponse) response;
				if (packetResponse != null) {
					PacketResponse.Payload payload = packetResponse.payload;
					if (payload != null) {
						if (payload.type == 2990) {
							// The reply holds the market type, the field mask, one skipped short
							// and then the row count.
							PacketReader reader = new PacketReader(payload.data);
							int marketType = reader.readShort();
							int fieldMask = reader.readInt();
							reader.readShort();
							int count = reader.readShort();
							ArrayList<MarketStockVo> stocks = new ArrayList<MarketStockVo>();

							// marketType echoes the first short written in buildRequest. Only 64 is
							// decoded; any other value just finishes the reader and changes
							// nothing.
							switch (marketType) {
								case 64: {
									// sv is reused and overwritten by each decode, while every row
									// gets its own MarketStockVo.
									Stock2955Vo sv = new Stock2955Vo();
									for (int i = 0; i < count; i++) {
										MarketStockVo stock = new MarketStockVo();
										sv.decode(reader, marketType, fieldMask);
										stock.setStockCode(sv.code);
										stock.setStockName(sv.name);
										stock.setDecl(sv.decLen);
										stock.setZs(sv.zshou);
										stock.setZxData(sv.zx);
										stock.setCje(sv.cje);
										stock.setType(sv.type);
										stock.ggss = sv.ggsm;
										// "--" is kept as is; negative rates get "%", others get
										// "+" and "%", so "1.25" becomes "+1.25%" and "-0.80"
										// becomes "-0.80%".
										String zf = StockFormatter.formatChangeRate(sv.zsu, StockFormatter.formatPrice(sv.zx, sv.decLen));
										if (zf.trim().equals("--")) {
											stock.setFiveZf(zf);
										} else {
											if (zf.contains("-")) {
												stock.setFiveZf(zf + "%");
											} else {
												stock.setFiveZf("+" + zf + "%");
											}
										}
										stock.setLoanable(sv.isLoanable);
										stock.setFiveColor(StockFormatter.getChangeColor(sv.zsu + 10000));
										// Net amount is inflow minus outflow cast to long; for
										// 1500 - 2000 the formatted value keeps its minus sign,
										// while a zero or positive value gets a leading "+".
										String je = DecimalUtils.formatAmount((long) (sv.drzjlr - sv.drzjlc));
										if (!je.contains("-")) {
											je = "+" + je;
										}
										stock.setJe(je);
										stock.setJeColor(StockFormatter.getSignColor(sv.drzjlr - sv.drzjlc));

										// Turnover gets "%" unless it is "--".
										String hs = StockFormatter.formatRate(sv.hs);
										if (hs.trim().equals("--")) {
											stock.setHsl(hs);
										} else {
											stock.setHsl(hs + "%");
										}
										stock.setHslColor(0xfff2ea52);
										stocks.add(stock);
									}
									reader.close();
									// what -1 marks a full group list; group indexes are never
									// negative, so it cannot clash with a link update.
									Message message = handler.obtainMessage(-1, stocks);
									handler.sendMessage(message);
									break;
								}
								default:
									reader.close();
									break;
							}

						} else if (payload.type == 3214) {
							// A link reply starts with the stock code it belongs to, then two
							// skipped shorts and the row count.
							PacketReader reader = new PacketReader(payload.data);
							String code = reader.readString();
							reader.readShort();
							reader.readShort();
							int count = reader.readShort();
							ArrayList<Stock3214Vo> stocks = new ArrayList<Stock3214Vo>();
							for (int i = 0; i < count; i++) {
								Stock3214Vo stock = new Stock3214Vo();
								stock.decode(reader);
								stocks.add(stock);
							}
							reader.close();
							// The reply is posted with the first group index whose code matches; a
							// code no longer in stockList is dropped.
							for (int i = 0; i < stockList.size(); i++) {
								if (stockList.get(i).getStockCode().equals(code)) {
									Message message = handler.obtainMessage(i, stocks);
									handler.sendMessage(message);
									break;
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected Handler handler = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			if (what == -1) {
				ArrayList<MarketStockVo> stocks = (ArrayList<MarketStockVo>) msg.obj;
				// clear plus addAll keeps the instance shared with the adapter.
				MarketCDRLinkFragment.this.stockList.clear();
				MarketCDRLinkFragment.this.stockList.addAll(stocks);
				// Pads with nulls so set(what, …) has a slot; entries from an earlier list stay
				// until the new link reply for that index replaces them.
				while (groupStocks.size() < stockList.size()) {
					groupStocks.add(null);
				}
				adapter.notifyDataSetChanged();

				ArrayList<String> codes = new ArrayList<String>();
				for (MarketStockVo stockVo : MarketCDRLinkFragment.this.stockList) {
					codes.add(stockVo.getStockCode());
				}

				// One 3214 packet per group code in a single batch, so 3 groups send 3 packets and
				// each reply is handled on its own.
				Packet[] ps = new Packet[codes.size()];
				for (int i = 0; i < codes.size(); i++) {
					String code = codes.get(i);
					ps[i] = new Packet(3214);
					ps[i].writeString(code);
					ps[i].writeShort(0);
					ps[i].writeShort(50);
					ps[i].writeByte(0);
					ps[i].writeByte(1);
					ps[i].tag = "CDR-联动-" + codes.get(i);
				}
				// Replacing linkRequest makes replies from an older link batch fail the identity
				// check in handleResponse.
				linkRequest = new BatchRequest(ps);
				linkRequest.pending = Boolean.TRUE;
				linkRequest.requestName = "CDR-联动---单次包 NioRequest";
				registRequestListener(linkRequest);
				sendRequest(linkRequest);
			} else {
				ArrayList<Stock3214Vo> stocks = (ArrayList<Stock3214Vo>) msg.obj;
				//更新数据
				groupStocks.set(what, stocks);
				adapter.notifyDataSetChanged();
			}

		}
	};

	@Override
	public void netException(Request request, Exception e) {
		// Failures of the link request are not reported.
		if (request == this.autoRequest || request == this.listRequest) {
			// The tip is shown only while pending is still TRUE, i.e. when this request has
			// not yet had a reply, error or timeout.
			if (request.getPending() == Boolean.TRUE) {
				showShortToast(R.string.request_data_exception);
			}

			request.setPending(Boolean.FALSE);
		}
	}

	@Override
	public void handleTimeout(Request request) {
		// Clearing pending means a later error on the same request shows no tip; link request
		// timeouts are not handled.
		if (request == this.autoRequest || request == this.listRequest) {
			request.setPending(Boolean.FALSE);
		}
	}
}
