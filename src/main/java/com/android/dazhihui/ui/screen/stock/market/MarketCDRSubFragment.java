/*
 * Shows three groups of stocks in an expandable list, each filled from its own market-data packet
 * of type 2990. On resume the fragment sends a one-shot batch of three packets and registers a
 * periodic batch built the same way. handleResponse decodes each reply, formats the per-stock
 * fields and posts the finished list through handler, which puts it into groupStocks at the
 * matching index and refreshes the adapter. groupTitles, marketTypes and groupStocks are parallel
 * by index, so their orders must stay aligned. Tapping a row turns its group into StockVo objects
 * and opens the stock detail screen at that position.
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
import android.widget.TextView;

import com.android.dazhihui.cache.BaseResponse;
import com.android.dazhihui.cache.BatchRequest;
import com.android.dazhihui.cache.Packet;
import com.android.dazhihui.cache.PacketReader;
import com.android.dazhihui.cache.PacketResponse;
import com.android.dazhihui.cache.Request;
import com.android.dazhihui.util.DecimalUtils;
import com.android.dazhihui.util.StockFormatter;
import com.android.dazhihui.util.StockNavigator;
import com.android.dazhihui.ui.settings.AppSettings;
import com.android.dazhihui.ui.model.stock.Stock2955Vo;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.model.stock.market.MarketStockVo;
import com.android.dazhihui.ui.screen.AdvertBaseFragment;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.ui.screen.stock.MarketCDRScreen;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.ToastMaker;
import com.app.main.R;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Fragment whose adapter reads the same groupStocks object the network code writes into, so any
 * change shows only after notifyDataSetChanged.
 */
public class MarketCDRSubFragment extends AdvertBaseFragment implements DzhHeader.HeaderConfigProvider {
    // Delivers a decoded group list (message.what = group index) to the UI thread
    protected Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message message) {
            super.handleMessage(message);
            int msgPosition = message.what;
            // set needs groupStocks to already hold an entry at this index, which the fill loops
            // in onCreateView and onResume provide (three lists, indices 0 to 2).
            MarketCDRSubFragment.this.groupStocks.set(msgPosition, (ArrayList) message.obj);
            // adapter is created in onCreateView, so this refresh relies on the view having been
            // built before the first message arrives.
            MarketCDRSubFragment.this.adapter.notifyDataSetChanged();
        }
    };
    private CdrListAdapter adapter;
    /**
     * Periodic batch, built once on the first onResume and reused on every later resume.
     */
    private BatchRequest autoRequest;
    /**
     * Index i names group i; the same order is used for the packet tags in buildRequest and for
     * the adapter's group headers.
     */
    protected String[] groupTitles = {"沪深CDR", "沪CDR", "深CDR"};
    /**
     * One list per group in groupTitles order; passed by reference to the adapter, so replacing an
     * element here changes what the list shows.
     */
    ArrayList<ArrayList<MarketStockVo>> groupStocks = new ArrayList<>();
    public ArrayList<String> groupNames;
    /**
     * Sent at the same index in buildRequest; handleResponse maps the market type in each reply
     * back to a group index through this array.
     */
    protected int[] marketTypes = {64, 60, 62};
    public boolean visible = true;
    private ExpandableListView listView;
    protected View rootView;
    /**
     * Rebuilt on every onResume, so handleResponse only accepts replies to the latest one-shot
     * batch.
     */
    private BatchRequest singleRequest;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.market_cdr_sub_fragment, null);
        this.listView = this.rootView.findViewById(R.id.expandable_list);
        this.rootView.findViewById(R.id.ll_show_tip).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Bundle bundle = new Bundle();
                Intent intent = new Intent();
                bundle.putString("nexturl", "http://info.example/wap/data/news/xmt/2018/06/266557.html");
                intent.putExtras(bundle);
                intent.setClass(MarketCDRSubFragment.this.getActivity(), BrowserActivity.class);
                MarketCDRSubFragment.this.startActivity(intent);
            }
        });
        // groupNames copies the titles so the adapter gets its own list of headers.
        this.groupNames = new ArrayList<>();
        for (String str : this.groupTitles) {
            this.groupNames.add(str);
        }
        // Filled only when empty, so lists that survive from an earlier view are kept rather than
        // doubled.
        if (this.groupStocks.size() == 0) {
            for (int i = 0; i < this.groupTitles.length; i++) {
                this.groupStocks.add(new ArrayList());
            }
        }
        this.adapter = new CdrListAdapter(this.groupNames, this.groupStocks, getContext());
        this.listView.setAdapter(this.adapter);
        // Groups start collapsed, so getCount here equals the group count; with three titles this
        // expands groups 0, 1 and 2.
        int count = this.listView.getCount();
        for (int i = 0; i < count; i++) {
            this.listView.expandGroup(i);
        }
        this.listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public final boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes the click, so a group header tap never collapses its
                // group.
                return true;
            }
        });
        this.listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public final boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Guards the index before reading, so a stray group position does nothing.
                if (groupPosition >= 0 && groupPosition < MarketCDRSubFragment.this.groupStocks.size()) {
                    ArrayList<MarketStockVo> list = MarketCDRSubFragment.this.groupStocks.get(groupPosition);
                    if (list != null) {
                        Vector<StockVo> vector = new Vector<>();
                        // The loop stops at the first null entry, so the vector holds only the
                        // leading non-null stocks of the group.
                        for (int i = 0; i < list.size() && list.get(i) != null; i++) {
                            vector.add(new StockVo(list.get(i).getStockName(), list.get(i).getStockCode(),
                                    list.get(i).getType(), list.get(i).isLoanable(), list.get(i).getZx(),
                                    list.get(i).getZf(), list.get(i).getZd()));
                        }
                        Bundle bundle = new Bundle();
                        // The tapped stock goes into the bundle, and the whole vector is passed
                        // with its index so the detail screen gets the rest of the group as well.
                        bundle.putParcelable("stock_vo", vector.get(childPosition));
                        StockNavigator.openStockDetail(MarketCDRSubFragment.this.getActivity(), vector, childPosition, bundle);
                    }
                }
                return true;
            }
        });
        bindAdvert(this.advert);
        return this.rootView;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // onVisible runs before the flag is updated; it sets visible to true itself and also calls
        // onResume, so becoming visible triggers a fresh request.
        if (isVisibleToUser) {
            onVisible();
        }
        this.visible = isVisibleToUser;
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
        // Cleared before super.onPause so the flag is already false while the base class pauses.
        this.visible = false;
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Same fill as in onCreateView, so the handler's set calls always find three slots.
        if (this.groupStocks.size() == 0) {
            for (int i = 0; i < this.groupTitles.length; i++) {
                this.groupStocks.add(new ArrayList());
            }
        }
        this.singleRequest = buildRequest();
        // pending stays TRUE until a reply, error or timeout arrives; netException shows a toast
        // only while it is still TRUE.
        this.singleRequest.pending = Boolean.TRUE;
        this.singleRequest.requestName = "CDR----单次包 NioRequest";
        registRequestListener(this.singleRequest);
        sendRequest(this.singleRequest);
        // The setting is in seconds and 0 falls back to 5; for example, 3 gives a period of 3000
        // ms, and 0 gives 5000 ms.
        int timeSetting = AppSettings.getInstance().refreshInterval;
        if (timeSetting == 0) {
            timeSetting = 5;
        }
        setAutoRequestPeriod(timeSetting * 1000);
        // Built only once; later resumes reuse it and just restart the period below.
        if (this.autoRequest == null) {
            this.autoRequest = buildRequest();
            this.autoRequest.requestName = "CDR----自动包  NioRequest";
            this.autoRequest.pending = Boolean.TRUE;
            registRequestListener(this.autoRequest);
            setAutoRequest(this.autoRequest);
        }
        startAutoRequestPeriod();
    }

    @Override
    public final void onVisible() {
        super.onVisible();
        this.visible = true;
        // Calls onResume directly, so each time the fragment becomes visible a new one-shot batch
        // is sent and the periodic batch is restarted.
        onResume();
    }

    @Override
    public final void setHeader(DzhHeader header) {
    }

    @Override
    public final void configHeader(Context context, DzhHeader.HeaderConfig actionCode) {
    }

    private BatchRequest buildRequest() {
        // One packet per group in marketTypes order, each tagged with "CDR-" plus its group title.
        Packet[] packetGroup = new Packet[3];
        packetGroup[0] = buildPacket(this.marketTypes[0]);
        packetGroup[0].tag = "CDR-" + this.groupTitles[0];
        packetGroup[1] = buildPacket(this.marketTypes[1]);
        packetGroup[1].tag = "CDR-" + this.groupTitles[1];
        packetGroup[2] = buildPacket(this.marketTypes[2]);
        packetGroup[2].tag = "CDR-" + this.groupTitles[2];
        return new BatchRequest(packetGroup);
    }

    private static Packet buildPacket(int marketType) {
        // Writes the body fields in a fixed order; handleResponse reads the market type and field
        // mask back from the reply in the same leading positions.
        Packet packet = new Packet(2990);
        packet.writeShort(marketType);
        packet.writeInt(33272);
        packet.writeByte(1);
        packet.writeByte(0);
        packet.writeShort(0);
        packet.writeShort(50);
        return packet;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public final void onScreenShown() {
        super.onScreenShown();
        prepareScreen();
        // The refresh runs only when the hosting activity is a MarketCDRScreen; otherwise the
        // screen is only prepared.
        if (getActivity() != null && getActivity() instanceof MarketCDRScreen) {
            onResume();
        }
    }

    @Override
    public void handleResponse(Request baseRequest, BaseResponse baseResponse) {
        try {
            // Compared by identity, so replies to an older singleRequest replaced by a later
            // onResume are ignored.
            if (baseRequest == this.autoRequest || baseRequest == this.singleRequest) {
                // Clearing pending first means a later error on this request no longer shows a
                // toast.
                baseRequest.setPending(Boolean.FALSE);
                PacketResponse response = (PacketResponse) baseResponse;
                if (response != null) {
                    PacketResponse.Payload payload = response.payload;
                    if (payload != null && payload.type == 2990) {
                        PacketReader dataReader = new PacketReader(payload.data);
                        // Reply header: market type, field mask, one skipped short, then the
                        // number of stock records that follow.
                        int marketType = dataReader.readShort();
                        int fieldMask = dataReader.readInt();
                        dataReader.readShort();
                        int stockCount = dataReader.readShort();
                        ArrayList<MarketStockVo> marketStocks = new ArrayList<>();
                        // A reply whose market type is not in marketTypes is dropped after its
                        // reader is closed, and no group is updated.
                        if (marketType == this.marketTypes[0] || marketType == this.marketTypes[1] || marketType == this.marketTypes[2]) {
                            // One decoder object serves the whole loop; decode overwrites it on
                            // each pass, and its fields are read into a new MarketStockVo right
                            // away.
                            Stock2955Vo stock = new Stock2955Vo();
                            for (int i = 0; i < stockCount; i++) {
                                MarketStockVo marketStock = new MarketStockVo();
                                stock.decode(dataReader, marketType, fieldMask);
                                marketStock.setStockCode(stock.code);
                                marketStock.setStockName(stock.name);
                                marketStock.setDecl(stock.decLen);
                                marketStock.setZs(stock.zshou);
                                marketStock.setZxData(stock.zx);
                                marketStock.setCje(stock.cje);
                                marketStock.setType(stock.type);
                                marketStock.ggss = stock.ggsm;
                                String zf = StockFormatter.formatChangeRate(stock.zsu, StockFormatter.formatPrice(stock.zx, stock.decLen));
                                // "--" is kept as is; a value with a minus gets only "%", and any
                                // other value gets "+" and "%", so "1.23" becomes "+1.23%",
                                // "-0.50" becomes "-0.50%" and "0.00" becomes "+0.00%".
                                if (zf.trim().equals("--")) {
                                    marketStock.setFiveZf(zf);
                                } else {
                                    if (zf.contains("-")) {
                                        marketStock.setFiveZf(zf + "%");
                                    } else {
                                        marketStock.setFiveZf("+" + zf + "%");
                                    }
                                }
                                marketStock.setLoanable(stock.isLoanable);
                                marketStock.setFiveColor(StockFormatter.getChangeColor(stock.zsu + 10000));
                                // Net amount is inflow minus outflow, cast to long before
                                // formatting; for example, 2000 minus 1500 gives 500, shown as
                                // "+500", while 1500 minus 2000 keeps its own minus sign.
                                String je = DecimalUtils.formatAmount((long) (stock.drzjlr - stock.drzjlc));
                                if (!je.contains("-")) {
                                    je = "+" + je;
                                }
                                marketStock.setJe(je);
                                marketStock.setJeColor(StockFormatter.getSignColor(stock.drzjlr - stock.drzjlc));
                                String hsl = StockFormatter.formatRate(stock.hs);
                                // Turnover follows the same rule as the change rate: "--"
                                // unchanged, anything else gets "%" appended.
                                if (hsl.trim().equals("--")) {
                                    marketStock.setHsl(hsl);
                                } else {
                                    marketStock.setHsl(hsl + "%");
                                }
                                marketStock.setHslColor(0xFFF2EA52);
                                marketStocks.add(marketStock);
                            }
                            // Closed only after every record is read, since the loop keeps pulling
                            // from the same reader.
                            dataReader.close();
                            // Each reply carries one market type, so exactly one of these matches
                            // and only that group's list is replaced.
                            if (marketType == this.marketTypes[0]) {
                                setGroupData(0, marketStocks);
                            }
                            if (marketType == this.marketTypes[1]) {
                                setGroupData(1, marketStocks);
                            }
                            if (marketType == this.marketTypes[2]) {
                                setGroupData(2, marketStocks);
                            }
                        } else {
                            dataReader.close();
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any decoding failure is only printed; the partly built list is dropped and nothing
            // is posted.
            e.printStackTrace();
        }
    }

    private void setGroupData(int groupPosition, ArrayList<MarketStockVo> arrayList) {
        // The group index travels as message.what and the list as message.obj, which handleMessage
        // reads back.
        this.handler.sendMessage(this.handler.obtainMessage(groupPosition, arrayList));
    }

    @Override
    public void netException(Request baseRequest, Exception exception) {
        if (baseRequest == this.autoRequest || baseRequest == this.singleRequest) {
            // A toast appears only if the request was still pending; the flag is then cleared
            // either way.
            if (baseRequest.getPending() == Boolean.TRUE) {
                showShortToast(R.string.request_data_exception);
            }
            baseRequest.setPending(Boolean.FALSE);
        }
    }

    @Override
    public void handleTimeout(Request baseRequest) {
        if (baseRequest == this.autoRequest || baseRequest == this.singleRequest) {
            // A timeout clears pending without any message to the user.
            baseRequest.setPending(Boolean.FALSE);
        }
    }

    /**
     * Reads groupList and childStocks by reference, so it shows the fragment's lists as they are
     * when it is asked to redraw.
     */
    public final class CdrListAdapter extends BaseExpandableListAdapter {
        public ArrayList<ArrayList<MarketStockVo>> childStocks;
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                int groupPosition = (Integer) v.getTag();
                ToastMaker.show(MarketCDRSubFragment.this.getActivity(), "groupPosition = " + groupPosition);
            }
        };
        private Context context;
        public ArrayList<String> groupList;

        public CdrListAdapter(ArrayList<String> groups, ArrayList<ArrayList<MarketStockVo>> stocks, Context context) {
            this.groupList = groups;
            this.childStocks = stocks;
            this.context = context;
        }

        @Override
        public final int getGroupCount() {
            // A null group list gives zero groups.
            return this.groupList == null ? 0 : this.groupList.size();
        }

        @Override
        public final int getChildrenCount(int groupPosition) {
            // An empty outer list or a null group gives zero children for that group.
            return (this.childStocks.size() == 0 || this.childStocks.get(groupPosition) == null) ? 0 : this.childStocks.get(groupPosition).size();
        }

        @Override
        public final Object getGroup(int groupPosition) {
            // Returns null rather than reading when there are no group titles.
            return this.groupList.size() == 0 ? null : this.groupList.get(groupPosition);
        }

        @Override
        public final Object getChild(int groupPosition, int childPosition) {
            // Same guard as getChildrenCount, so an empty outer list or a null group yields null.
            if (this.childStocks.size() == 0 || this.childStocks.get(groupPosition) == null) {
                return null;
            }
            return this.childStocks.get(groupPosition).get(childPosition);
        }

        @Override
        public final long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public final long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public final boolean hasStableIds() {
            return true;
        }

        @Override
        public final View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupViewHolder groupViewHolder;
            // Reuses the inflated row and its holder when Android passes back a recycled view, so
            // findViewById runs only once per row.
            if (convertView == null) {
                groupViewHolder = new GroupViewHolder();
                convertView = LayoutInflater.from(this.context).inflate(R.layout.cdr_sub_list_group_item, null);
                groupViewHolder.titleView = convertView.findViewById(R.id.text);
                groupViewHolder.labelView = convertView.findViewById(R.id.label);
                convertView.setTag(groupViewHolder);
            } else {
                groupViewHolder = (GroupViewHolder) convertView.getTag();
            }
            groupViewHolder.titleView.setText(this.groupList.get(groupPosition));
            // The label is always hidden.
            groupViewHolder.labelView.setVisibility(View.GONE);
            return convertView;
        }

        @Override
        public final View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ChildViewHolder childViewHolder;
            // The holder is stored in the view's tag, and a recycled row gets its holder back from
            // there.
            if (convertView == null) {
                childViewHolder = new ChildViewHolder();
                convertView = LayoutInflater.from(this.context).inflate(R.layout.cdr_sub_list_child_item, null);
                childViewHolder.nameView = convertView.findViewById(R.id.stock_name);
                childViewHolder.zxView = convertView.findViewById(R.id.stock_zx);
                childViewHolder.zfView = convertView.findViewById(R.id.stock_zf);
                convertView.setTag(childViewHolder);
            } else {
                childViewHolder = (ChildViewHolder) convertView.getTag();
            }
            // With an empty outer list the row is returned without setting text, keeping whatever
            // the recycled view showed.
            if (this.childStocks != null && this.childStocks.size() > 0) {
                childViewHolder.nameView.setText(this.childStocks.get(groupPosition).get(childPosition).getStockName());
                childViewHolder.zxView.setText(this.childStocks.get(groupPosition).get(childPosition).getZx());
                childViewHolder.zfView.setText(this.childStocks.get(groupPosition).get(childPosition).getZf());
                // Price and change share the stock's single color.
                childViewHolder.zxView.setTextColor(this.childStocks.get(groupPosition).get(childPosition).getColor());
                childViewHolder.zfView.setTextColor(this.childStocks.get(groupPosition).get(childPosition).getColor());
                // The self-stock flag is refreshed before it is read, so the name color follows
                // the current state each time the row is drawn.
                this.childStocks.get(groupPosition).get(childPosition).checkIsSelfStock();
                if (this.childStocks.get(groupPosition).get(childPosition).isSelfStock()) {
                    childViewHolder.nameView.setTextColor(0xFFF58500);
                } else {
                    childViewHolder.nameView.setTextColor(0xFF222222);
                }
            }
            return convertView;
        }

        @Override
        public final boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        /**
         * Holds a child row's three text views so recycled rows skip the lookups.
         */
        final class ChildViewHolder {
            TextView nameView;
            TextView zfView;
            TextView zxView;
        }

        /**
         * Holds a group row's title and label views for the same reuse.
         */
        final class GroupViewHolder {
            TextView labelView;
            TextView titleView;
        }
    }
}
