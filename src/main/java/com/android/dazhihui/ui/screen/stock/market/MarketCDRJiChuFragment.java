/*
 * Shows a market list of stocks in one expandable group and keeps it refreshed from a 3215 packet
 * request. Each resume, visibility change or screen show sends a fresh one-shot batch and restarts
 * a periodic batch; both are built by buildRequest with the same packet. handleResponse decodes
 * matching replies into Stock3215Vo lists and posts them through the Handler. The Handler swaps
 * the list into stockGroups, the same list object the adapter reads, and refreshes the view.
 * Tapping a stock opens its detail page with the whole group as a pageable list.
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
import com.android.dazhihui.ui.model.stock.Stock3215Vo;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.AdvertBaseFragment;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.ui.screen.stock.MarketCDRScreen;
import com.android.dazhihui.ui.settings.AppSettings;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.StockNavigator;
import com.gen.res.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class MarketCDRJiChuFragment extends AdvertBaseFragment implements DzhHeader.HeaderConfigProvider {
  /* 分组标题 */
  protected String[] groupTitles = new String[] { "港股" };
  /* 请求类型 */
  protected int[] requestTypes = new int[] { 1, };
  /* 加载界面 */
  protected View rootView;
  /**
   * Set true by onVisible, false by onPause, and overwritten by setUserVisibleHint; no code here
   * reads it.
   */
  public boolean visible = true;
  /* 组界面 */
  public List<String> groupNames;
  /* 详细列表 */
  public ArrayList<ArrayList<Stock3215Vo>> stockGroups;
  // 适配器对象
  private CdrListAdapter adapter;
  private ExpandableListView listView;

  /**
   * 自动请求包
   */
  private BatchRequest autoRequest;

  /**
   * 单次包
   */
  private BatchRequest singleRequest;

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.market_cdr_sub_fragment, null);
    listView = rootView.findViewById(R.id.expandable_list);
    rootView.findViewById(R.id.ll_show_tip).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Bundle bundle = new Bundle();
        Intent i = new Intent();
        String url = "http://news.example/wap/data/news/xmt/2018/06/266557.html";
        bundle.putString("nexturl", url);
        i.putExtras(bundle);
        i.setClass(getActivity(), BrowserActivity.class);
        startActivity(i);
      }
    });
    // Empty child lists are created up front, one per title, so the adapter has a group row to
    // show before any data arrives.
    groupNames = new ArrayList<String>();
    for (String title : groupTitles) {
      groupNames.add(title);
    }
    stockGroups = new ArrayList<ArrayList<Stock3215Vo>>();
    for (int i = 0; i < groupTitles.length; i++) {
      stockGroups.add(new ArrayList<Stock3215Vo>());
    }
    adapter = new CdrListAdapter(groupNames, stockGroups, getContext());
    listView.setAdapter(adapter);
    // Right after setAdapter every group is collapsed, so the flat item count equals the group
    // count and each group gets expanded.
    int groupCount = listView.getCount();
    for (int i = 0; i < groupCount; i++) {
      listView.expandGroup(i);
    }
    // Returning true consumes the click, so groups stay expanded.
    listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
      @Override
      public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        return true;
      }
    });
    listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
      @Override
      public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
          int childPosition, long id) {
        // Converts the group into StockVo entries, stopping at the first null, and passes the
        // whole list with the tapped index so the detail screen can page through the group.
        if (groupPosition >= 0 && groupPosition < stockGroups.size()) {
          ArrayList<Stock3215Vo> group = stockGroups.get(groupPosition);
          if (group != null) {
            Vector<StockVo> stockList = new Vector<StockVo>();
            for (int i = 0; i < group.size(); i++) {
              if (group.get(i) != null) {
                StockVo stockVo =
                    new StockVo(group.get(i).getName(), group.get(i).getCode(), 1, false);
                stockList.add(stockVo);
              } else
                break;
            }
            Bundle bundle = new Bundle();
            bundle.putParcelable("stock_vo", stockList.get(childPosition));
            StockNavigator.openStockDetail(getActivity(), stockList, childPosition, bundle);
          }
        }
        return true;
      }
    });

    bindAdvert(advert);
    return rootView;
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public final void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    // onVisible sets visible itself before the flag is overwritten below.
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
    // Cleared before the base pause runs.
    this.visible = false;
    super.onPause();
  }

  @Override
  public final void onResume() {
    super.onResume();
    singleRequest = buildRequest();
    // Pending marks a request as still unanswered; netException shows a toast only while it is
    // set.
    singleRequest.pending = true;
    singleRequest.requestName = "CDR-基础券---单次包 NioRequest";
    registRequestListener(singleRequest);
    sendRequest(singleRequest);
    // A setting of 0 falls back to 5, and the value is multiplied by 1000 before being passed as
    // the period, so 0 gives 5000.
    int interval = AppSettings.getInstance().refreshInterval;
    if (interval == 0) {
      interval = 5;
    }
    setAutoRequestPeriod(interval * 1000);
    // Only registered once, so repeated resumes do not add duplicate listeners for the periodic
    // request.
    if (autoRequest == null) {
      autoRequest = buildRequest();
      autoRequest.requestName = "CDR-基础券---自动包  NioRequest";
      autoRequest.pending = true;
      registRequestListener(autoRequest);
      setAutoRequest(autoRequest);
    }
    startAutoRequestPeriod();
  }

  @Override
  public final void onVisible() {
    super.onVisible();
    this.visible = true;
    onResume();
  }

  /**
   * 拼凑请求包
   * 
   * @return 请求包
   */
  private BatchRequest buildRequest() {
    // Builds a single 3215 packet: the group type short, then the fixed fields 0, 50, 0 and 1. The
    // tag is "CDR-" plus the first title, for example "CDR-港股".
    Packet[] requestList = new Packet[1];
    int type = requestTypes[0];
    Packet packet = new Packet(3215);
    packet.writeShort(type);
    packet.writeShort(0);
    packet.writeShort(50);
    packet.writeByte(0);
    packet.writeByte(1);
    requestList[0] = packet;
    requestList[0].tag = "CDR-" + groupTitles[0];
    return new BatchRequest(requestList);
  }

  @Override
  public final void onDestroyView() {
    super.onDestroyView();
  }

  @Override
  public final void onScreenShown() {
    super.onScreenShown();
    prepareScreen();
    // The refresh is only started when the host activity is a MarketCDRScreen; other hosts get
    // only prepareScreen.
    if (getActivity() != null && getActivity() instanceof MarketCDRScreen) {
      onResume();
    }
  }

  // 适配器类
  public final class CdrListAdapter extends BaseExpandableListAdapter {
    public List<String> groupNames;
    private Context context;
    public ArrayList<ArrayList<Stock3215Vo>> stockGroups;

    public CdrListAdapter(List<String> names, ArrayList<ArrayList<Stock3215Vo>> stocks, Context context) {
      this.groupNames = names;
      this.stockGroups = stocks;
      this.context = context;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
      // Returns null when there are no groups or the group list is null; otherwise an out-of-range
      // child index throws from the list.
      if (stockGroups.size() == 0 || stockGroups.get(groupPosition) == null) {
        return null;
      } else {
        return stockGroups.get(groupPosition).get(childPosition);
      }
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
      // Positions double as ids, which hasStableIds reports as stable.
      return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
        View view, ViewGroup parent) {
      ChildHolder holder;
      // Holder pattern: a new row is inflated only when no recycled view is given, and its text
      // views are cached in the tag.
      if (view == null) {
        holder = new ChildHolder();
        view = LayoutInflater.from(context).inflate(R.layout.cdr_sub_list_child_item, null);
        holder.nameView = view.findViewById(R.id.stock_name);
        holder.zxView = view.findViewById(R.id.stock_zx);
        holder.zfView = view.findViewById(R.id.stock_zf);
        view.setTag(holder);
      } else {
        holder = (ChildHolder) view.getTag();
      }

      holder.nameView.setText(stockGroups.get(groupPosition).get(childPosition).getName());
      holder.zxView.setText(stockGroups.get(groupPosition).get(childPosition).getZx());
      // The change value is shown with a "%" appended, and the price and change share the stock's
      // color.
      holder.zfView.setText(stockGroups.get(groupPosition).get(childPosition).getZdf() + "%");
      holder.zxView.setTextColor(stockGroups.get(groupPosition).get(childPosition).getColor());
      holder.zfView.setTextColor(stockGroups.get(groupPosition).get(childPosition).getColor());
      // The self-stock flag is refreshed before it is read, so the name color follows the current
      // watch-list state each time the row is drawn.
      stockGroups.get(groupPosition).get(childPosition).checkIsSelfStock();
      if (stockGroups.get(groupPosition).get(childPosition).isSelfStock()) {
        holder.nameView.setTextColor(0xFFF58500);
      } else {
        holder.nameView.setTextColor(0xFF222222);
      }
      return view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
      // An empty outer list or a null group both give zero children, so the row stays empty until
      // the Handler fills it.
      if (stockGroups.size() == 0) {
        return 0;
      } else if (stockGroups.get(groupPosition) == null) {
        return 0;
      } else {
        return stockGroups.get(groupPosition).size();
      }
    }

    @Override
    public Object getGroup(int groupPosition) {
      if (groupNames.size() == 0) {
        return null;
      } else {
        return groupNames.get(groupPosition);
      }
    }

    @Override
    public int getGroupCount() {
      return groupNames == null ? 0 : groupNames.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
      return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
      GroupHolder holder;
      if (view == null) {
        holder = new GroupHolder();
        view = LayoutInflater.from(context).inflate(R.layout.cdr_sub_list_group_item, null);
        holder.textView = view.findViewById(R.id.text);
        holder.labelView = view.findViewById(R.id.label);
        view.setTag(holder);
      } else {
        holder = (GroupHolder) view.getTag();
      }
      holder.textView.setText(groupNames.get(groupPosition));
      // The label is hidden, but it is still tagged with its group position and wired to
      // tipClickListener.
      holder.labelView.setVisibility(View.GONE);
      holder.labelView.setTag(groupPosition);
      holder.labelView.setOnClickListener(tipClickListener);
      return view;
    }

    @Override
    public boolean hasStableIds() {
      return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
      return true;
    }

    final class ChildHolder {
      TextView nameView;
      TextView zxView;
      TextView zfView;
    }

    final class GroupHolder {
      TextView textView;
      TextView labelView;
    }

    View.OnClickListener tipClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ((Integer) v.getTag()).intValue();
        // Opens a fixed promotion page through StockNavigator.
        String url = "http://promo.example/qudaotb.php?type=393&DZHSPECIAL=61";
        StockNavigator.openUrl(getActivity(), null, url, null);
      }
    };
  }

  /**
   * 接收请求到的行情数据
   */
  protected Handler handler = new Handler() {
    // A Handler made with the no-argument constructor runs on the looper of the thread that
    // constructs the fragment. msg.what is the group index, and the whole group list is replaced
    // rather than merged.
    @Override
    public final void handleMessage(Message msg) {
      super.handleMessage(msg);
      int what = msg.what;
      ArrayList<Stock3215Vo> stocks = (ArrayList<Stock3215Vo>) msg.obj;
      stockGroups.set(what, stocks);
      adapter.notifyDataSetChanged();
    }
  };

  @Override
  public void handleResponse(Request request, BaseResponse response) {
    try {
      // Only this fragment's two batches are handled; clearing pending stops a later network error
      // from showing a toast for a request that was already answered.
      if (request == autoRequest || request == singleRequest) {
        request.setPending(false);
        PacketResponse packetResponse = (PacketResponse) response;
        if (packetResponse != null) {
          PacketResponse.Payload packet = packetResponse.payload;
          if (packet != null && packet.type == 3215) {
            PacketReader reader = new PacketReader(packet.data); // 创建封包阅读器类
            // The reply header is four shorts: type, two skipped values, then the record count.
            int type = reader.readShort(); // 数据返回类型
            reader.readShort();
            reader.readShort();
            int size = reader.readShort(); // 数量
            // The length check keeps requestTypes[1] from being read when only one type is
            // defined. For example, type 1 with a count of 3 decodes three records in order and
            // posts them to group 0.
            if (type == requestTypes[0] || requestTypes.length > 1 && type == requestTypes[1]) {
              ArrayList<Stock3215Vo> stocks = new ArrayList<Stock3215Vo>();
              for (int i = 0; i < size; i++) {
                Stock3215Vo stock = new Stock3215Vo();
                stock.decode(reader);
                stocks.add(stock);
              }
              reader.close();
              if (type == requestTypes[0]) {
                postStocks(0, stocks);
              }
              if (requestTypes.length > 1 && type == requestTypes[1]) {
                postStocks(1, stocks);
              }
            } else {
              // A reply of another type is closed unread.
              reader.close();
            }
          }
        }
      }
    } catch (Exception e) {
      // Any failure while casting or decoding, such as a response that is not a PacketResponse, is
      // printed and that reply is dropped, so the list keeps its old data.
      e.printStackTrace();
    }

  }

  /**
   * 传递数据
   */
  private void postStocks(int index, ArrayList<Stock3215Vo> stocks) {
    // The group index is carried as msg.what and the list as msg.obj, which is the form the
    // Handler expects.
    Message msg = handler.obtainMessage(index, stocks);
    handler.sendMessage(msg);
  }

  @Override
  public void netException(Request request, Exception e) {
    if (request == autoRequest || request == singleRequest) {
      // The toast appears only if no reply cleared pending first; pending is then cleared, so a
      // repeat error is silent.
      if (request.getPending() == Boolean.TRUE) {
        showShortToast(R.string.request_data_exception);
      }
      request.setPending(false);
    }
  }

  @Override
  public void handleTimeout(Request request) {
    if (request == autoRequest || request == singleRequest) {
      // A timeout only clears pending and shows no message.
      request.setPending(false);
    }
  }

  @Override
  public final void setHeader(DzhHeader header) {

  }

  @Override
  public final void configHeader(Context context, DzhHeader.HeaderConfig headerConfig) {

  }
}
