/*
 * Shows one stock's trade-by-trade deal list and its price header, choosing one of three data
 * paths each time the screen resumes. On the quote path, requestLatestQuote fills prevClose,
 * latestPrice and timeCursor, then fetches the deal list and re-arms message 1. On the packet
 * paths, the 2939 reply sets decimalDigits and prevClose before it starts either the 2971 loop
 * (message 2) or a 2941 page fetch, plus the 2940 loop (message 0). Packet replies are matched in
 * handleResponse against the latest request fields, and pageStack records page cursors for up and
 * down paging.
 */
package com.android.dazhihui.ui.screen.stock;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.cache.BaseResponse;
import com.android.dazhihui.cache.BatchRequest;
import com.android.dazhihui.cache.Packet;
import com.android.dazhihui.cache.PacketReader;
import com.android.dazhihui.cache.PacketResponse;
import com.android.dazhihui.cache.Request;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.AdvertBaseActivity;
import com.android.dazhihui.ui.screen.ScreenEvent;
import com.android.dazhihui.ui.widget.OneByeOneView;
import com.android.dazhihui.ui.widget.stockchart.ChartFormat;
import com.android.dazhihui.ui.widget.stockchart.StockChartHeaderTitleView;
import com.android.dazhihui.util.DecimalUtils;
import com.drateto.quote2.QuoteDetailRequest;
import com.drateto.model.Callback;
import com.drateto.model.TableData;
import com.drateto.model.MarketData;
import com.drateto.model.BaseModel;
import com.drateto.sdk.Quote;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Tick-by-tick deal list for one stock. Shenzhen stocks with isSupportSzy use the drateto quote
 * calls, polled each second. Other Shenzhen stocks poll packet 2971 each second. All other stocks
 * page through packet 2941 with up and down buttons.
 */
public class DealDeatilActivity extends AdvertBaseActivity implements View.OnClickListener {
    BatchRequest autoRefreshRequest;
    BatchRequest stockInfoRequest;
    private StockChartHeaderTitleView headerView;
    /**
     * Set only by the up button; parseDealList reads it to pop pageStack instead of pushing, then
     * clears it.
     */
    private boolean backNavigating;
    /**
     * The paged path sends requestCursor as the page cursor; the polling path sends 0. requestCount
     * carries the 44-record page size: negative for paged requests, positive for polling.
     */
    private int requestCursor = -1;
    private int requestCount = -44;
    private StockVo stock;
    /**
     * Integer price in the same scale as trade prices; feeds calcRatio and the header. Zero stands
     * for unknown and stops refreshPriceInfo from updating the header.
     */
    private int prevClose;
    OneByeOneView oneByOneView;
    /**
     * Comes from the 2939 reply, or is fixed at 2 on the quote path. Passed with every list given
     * to oneByOneView.
     */
    int decimalDigits;
    private BatchRequest tradesRequest;
    private BatchRequest tradesPageRequest;
    /**
     * Each entry is a one-element array holding a cursor. Example: the first page leaves [-1, c1];
     * down gives [-1, c1, c2]; up then sends index 0 (-1), refetching page one, and its reply pops
     * back to [-1, c1].
     */
    private ArrayList<int[]> pageStack = new ArrayList<>();
    private ImageView refreshButton;
    private ImageView backButton;
    private TextView tvUp;
    private TextView tvDown;
    private LinearLayout bottomLayout;
    private View titleLayout;
    /**
     * Cursor returned by the last 2971 or 2941 reply; down sends it, and -1 keeps down from
     * requesting.
     */
    private int pageCursor;
    private int latestPrice;
    /**
     * Set from each quote's timestamp; until the first quote reply arrives it is null, and the
     * refresh button passes it as is.
     */
    private String timeCursor;
    /** Set from onStop until onResume: a loop's message that a late reply re-armed then does nothing. */
    private boolean stopped;

    @Override
    protected final void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.deal_deatil_activity);
        headerView = findViewById(R.id.stockchart_info);
        headerView.setShowPrice(true);
        titleLayout = findViewById(R.id.titleLayout);
        oneByOneView = findViewById(R.id.onebyone);
        refreshButton = findViewById(R.id.stockchart_search_btn);
        refreshButton.setImageResource(R.drawable.icon_refresh);
        backButton = findViewById(R.id.stockchart_back_img);
        tvUp = findViewById(R.id.tv_up);
        tvDown = findViewById(R.id.tv_down);
        bottomLayout = findViewById(R.id.linear_bottom);
        refreshButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        tvUp.setOnClickListener(this);
        tvDown.setOnClickListener(this);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.stock = extras.getParcelable("stock_vo");
        }

        // Throws if the extras lacked a "stock_vo" StockVo, because stock is dereferenced with no null
        // check.
        headerView.setNameAndCode(this.stock.getName(), this.stock.getCode());
        headerView.setHasRong(this.stock.getLoanable());
        // Shenzhen paths poll instead of paging, so the up/down bar is hidden for them.
        if (DecimalUtils.isSzStock(this.stock)) {
            bottomLayout.setVisibility(View.GONE);
        } else {
            bottomLayout.setVisibility(View.VISIBLE);
        }


    }


    /**
     * Sends packet 2971 and schedules message 2, whose handler calls back here, so it repeats
     * every second until onStop or stopped.
     */
    private void requestTrades() {
        this.tradesRequest = new BatchRequest();
        Packet jyPacket = new Packet(2971);
        jyPacket.writeString(stock.getCode());
        jyPacket.writeInt(requestCursor);
        jyPacket.writeShort(requestCount);

        this.tradesRequest.add(jyPacket);
        registRequestListener(this.tradesRequest);
        sendRequest(this.tradesRequest);
        // Removing first keeps a refresh click from leaving two pending messages and so two loops.
        messageHandler.removeMessages(2);
        messageHandler.sendEmptyMessageDelayed(2, 1000);
    }

    /**
     * One-shot request with no timer; its reply goes to parseDealList, which updates pageStack.
     */
    private void requestTradesPage() {
        this.tradesPageRequest = new BatchRequest();
        Packet packet = new Packet(2941);
        packet.writeString(stock.getCode());
        packet.writeInt(requestCursor);
        packet.writeShort(requestCount);
        tradesPageRequest.add(packet);
        registRequestListener(this.tradesPageRequest);
        sendRequest(this.tradesPageRequest);
    }

    /**
     * The reply to 2939 starts every other packet request; handleTimeout and netException resend
     * it with no retry limit.
     */
    private void requestStockInfo() {
        stockInfoRequest = new BatchRequest();
        Packet infoPacket = new Packet(2939);
        infoPacket.writeString(stock.getCode());
        stockInfoRequest.add(infoPacket);
        registRequestListener(stockInfoRequest);
        sendRequest(stockInfoRequest);
    }

    /**
     * Re-armed on message 0, so packet 2940 is sent again each second to refresh latestPrice.
     */
    private void requestAutoRefresh() {
        autoRefreshRequest = new BatchRequest();
        Packet quotePacket = new Packet(2940);
        quotePacket.writeString(stock.getCode());
        autoRefreshRequest.add(quotePacket);
        registRequestListener(autoRefreshRequest);
        setAutoRequest(autoRefreshRequest);
        sendRequest(autoRefreshRequest);
        messageHandler.removeMessages(0);
        messageHandler.sendEmptyMessageDelayed(0, 1000);
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopped = true;
        messageHandler.removeMessages(0);
        messageHandler.removeMessages(1);
        messageHandler.removeMessages(2);
    }

    private void requestLatestQuote() {
        QuoteDetailRequest request = new QuoteDetailRequest();
        // View updates from these callbacks are posted with runOnUiThread.
        request.requestQuote(DecimalUtils.toMarketCode(this.stock.getCode()), "500", new Callback() {
            @Override
            public final void onMessage(int i, String msg) {
                runOnUiThread(() -> Toast.makeText(DealDeatilActivity.this, i + msg, Toast.LENGTH_LONG).show());
            }

            @Override
            public final void onData(BaseModel baseModel) {
                MarketData marketData = (MarketData) baseModel;
                ArrayList<Quote> quotes = marketData.records;
                // With no records nothing is re-armed, so the one-second quote loop ends here
                // until the next onResume.
                if (quotes != null && quotes.size() != 0) {
                    Quote quote = quotes.get(0);
                    decimalDigits = 2;
                    if (!TextUtils.isEmpty(quote.prevClose) && DecimalUtils.parseFloat(quote.prevClose) > 0.0f) {
                        // Turns the decimal string into an integer in hundredths, matching
                        // decimalDigits = 2; for example "12.34" gives 1234. Missing or
                        // non-positive values become 0.
                        prevClose = DecimalUtils.scale(quote.prevClose, "100").intValue();
                    } else {
                        prevClose = 0;
                    }
                    if (!TextUtils.isEmpty(quote.last) && DecimalUtils.parseFloat(quote.last) > 0.0f) {
                        latestPrice = DecimalUtils.scale(quote.last, "100").intValue();
                    } else {
                        latestPrice = 0;
                    }

                    runOnUiThread(() -> refreshPriceInfo());

                    timeCursor = quote.timestamp;
                    // The list is fetched with the fresh timestamp; the message 1 handler also
                    // fetches it with the stored one before this reply comes back.
                    requestDealList(timeCursor);
                    messageHandler.removeMessages(1);
                    messageHandler.sendEmptyMessageDelayed(1, 1000);
                }

            }
        });

    }

    private void requestDealList(String timeCursor) {

        new com.drateto.quote2.DealListRequest().requestDealList(DecimalUtils.toMarketCode(this.stock.getCode()), "0,44,-1", timeCursor, new Callback() {
            @Override
            public final void onMessage(int i, String msg) {

            }

            @Override
            public final void onData(BaseModel baseModel) {
                TableData dealListData = (TableData) baseModel;
                String[][] datas = dealListData.rows;
                // Empty or missing rows leave the shown list unchanged.
                if (datas == null || datas.length == 0) {
                    return;
                }
                final ArrayList<int[]> dealList = new ArrayList<>();
                // Rows are read last to first, so the shown order is the reverse of the reply. Row
                // columns are 0 side, 1 time, 2 volume, 3 price; each item holds time, price,
                // volume, ratio, color and two more fields.
                for (int i = datas.length - 1; i >= 0; i--) {
                    int[] item = new int[7];
                    // BigDecimal throws NumberFormatException on a non-numeric cell, and intValue
                    // drops any fraction.
                    item[0] = new BigDecimal(datas[i][1]).intValue();
                    item[1] = DecimalUtils.scale(datas[i][3], "100").intValue();
                    item[2] = new BigDecimal(datas[i][2]).intValue();
                    item[3] = ChartFormat.calcRatio(item[1], prevClose);
                    // Rows marked "S" take 0xFF4CA92A and all others 0xFFEF3939, the same pair the
                    // packet paths pick by the price's top bit.
                    if (datas[i][0].equals("S")) {
                        item[4] = 0xFF4CA92A;
                    } else {
                        item[4] = 0xFFEF3939;
                    }
                    // Only this path sets item[5] and item[6]; the packet paths leave both at 0.
                    item[5] = 0;
                    item[6] = 1;
                    dealList.add(item);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        oneByOneView.setData(dealList, decimalDigits);
                    }
                });

            }
        });
    }

    private void refreshPriceInfo() {
        // Both must be known (non-zero), or the header keeps its previous values.
        if (this.prevClose != 0 && this.latestPrice != 0) {
            String price = ChartFormat.formatPrice(this.latestPrice, this.decimalDigits);
            String change = this.latestPrice == this.prevClose ? "0.00" : ChartFormat.formatChange(this.latestPrice, this.prevClose, this.decimalDigits);
            String percent = ChartFormat.formatPercent(this.latestPrice, this.prevClose);
            // Examples: "1.25" becomes "+1.25%", "-0.50" becomes "-0.50%", and "0.00" becomes
            // "0.00%"; "--" and a bare "-" are left unchanged.
            if (!percent.equals("--")) {
                if (percent.contains("-") || percent.equals("0.00")) {
                    percent = percent + "%";
                } else if (!percent.equals("-")) {
                    percent = "+" + percent + "%";
                }
            }

            headerView.setPriceInfo(price, percent, change);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        stopped = false;
        // The isSupportSzy resource picks the quote path for Shenzhen stocks; every other case
        // waits for the 2939 reply before loading trades.
        if (DecimalUtils.isSzStock(stock) && getResources().getBoolean(R.bool.isSupportSzy)) {
            requestLatestQuote();
        } else {
            requestStockInfo();
        }
    }

    /**
     * Created on the main thread with the no-argument constructor, so messages run on the main
     * looper. Messages 0, 1 and 2 drive the 2940, quote and 2971 loops, and each request method
     * schedules its own next message.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (stopped) {
                return;
            }
            switch (msg.what) {
                case 0:
                    requestAutoRefresh();
                    break;
                case 1:
                    requestLatestQuote();
                    requestDealList(timeCursor);
                    break;
                case 2:
                    requestTrades();
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.stockchart_back_img) {
            finish();
        } else if (id == R.id.stockchart_search_btn) {
            // The refresh button resets its path to the first data: a new deal list fetch, a
            // restarted 2971 loop from cursor 0, or a page stack reset to [-1] with the newest
            // page.
            if (DecimalUtils.isSzStock(stock) && getResources().getBoolean(R.bool.isSupportSzy)) {
                requestDealList(timeCursor);
            } else if (DecimalUtils.isSzStock(stock)) {
                requestCursor = 0;
                requestCount = 44;
                requestTrades();
            } else {
                pageStack.clear();
                requestCursor = -1;
                pageStack.add(new int[]{-1});
                requestCount = 0 - 44;
                requestTradesPage();
            }
        } else if (id == R.id.tv_up) {
            // Needs more than two entries. The request uses the cursor that fetched the page before
            // the one shown (third from the top), and the response pops instead of pushes.
            if (pageStack.size() > 2) {
                backNavigating = true;
                requestCursor = pageStack.get(pageStack.size() - 3)[0];
                requestCount = -44;
                requestTradesPage();
            }
        } else if (id == R.id.tv_down) {
            // The grey color set on a short page does not disable the button; only a pageCursor of
            // -1 blocks the request.
            if (pageCursor != -1) {
                requestCursor = pageCursor;
                requestCount = -44;
                requestTradesPage();
            }
        }
    }

    @Override
    public void handleResponse(Request request, BaseResponse response) {
        super.handleResponse(request, response);
        PacketResponse.Payload packet = ((PacketResponse) response).payload;
        if (packet == null || packet.data == null) {
            return;
        }

        byte[] body = packet.data;
        // Replies are matched by identity against the newest request object, so a late reply to a
        // replaced request falls through every branch.
        if (request == tradesRequest) {
            if (body == null || body.length == 0) {
                return;
            }
            PacketReader reader = new PacketReader(body);
            // Reply layout: int cursor, short count, then three ints per record: time, flagged
            // price and volume.
            pageCursor = reader.readInt();
            int count = reader.readShort();
            ArrayList<int[]> records = new ArrayList<>();

            for (int i = 0; i < count; i++) {
                int[] item = new int[7];
                int time = reader.readInt();
                int priceAndFlag = reader.readInt();
                // The top bit is a side flag, not part of the price. For an int, priceAndFlag >>
                // 31 is 0 or -1, so bit 0 selects 0xFF4CA92A and bit 1 selects 0xFFEF3939.
                int price = priceAndFlag & Integer.MAX_VALUE;
                int volume = reader.readInt();
                item[0] = time;
                item[1] = price;
                // Integer division: for example, 12345 becomes 123. The 2941 path keeps the raw
                // volume.
                item[2] = volume / 100;
                // This loop only starts after the 2939 reply, so prevClose and decimalDigits are
                // already set here.
                item[3] = ChartFormat.calcRatio(price, prevClose);
                if (priceAndFlag >> 31 == 0) {
                    item[4] = 0xFF4CA92A;
                } else {
                    item[4] = 0xFFEF3939;
                }
                records.add(item);
            }
            oneByOneView.setData(records, decimalDigits);
            reader.close();
        } else if (request == tradesPageRequest) {
            parseDealList(body);
        } else if (request == stockInfoRequest) {
            PacketReader reader = new PacketReader(body);
            // Java evaluates array initializers left to right, so miscInfo follows the read order:
            // type, decimal digits, a short, then five ints with the previous close at index 3.
            reader.skip();
            reader.skip();
            int[] miscInfo = {reader.readByte(), reader.readByte(), reader.readShort(), reader.readInt(), reader.readInt(), reader.readInt(), reader.readInt(), reader.readInt()};
            decimalDigits = miscInfo[1];
            // These reads only consume the trailing fields; their values are not kept.
            reader.readByte();
            reader.readInt();
            reader.readByte();
            reader.readShort();
            prevClose = miscInfo[3];
            int type = miscInfo[0];
            // For types 5, 7, 8 and 17, a non-zero last int replaces the previous close.
            if ((type == 7 || type == 8 || type == 17 || type == 5) && miscInfo[7] != 0) {
                prevClose = miscInfo[7];
            }
            reader.close();

            // prevClose is set before the trade requests, so their ratios use it.
            if (DecimalUtils.isSzStock(stock)) {
                requestCursor = 0;
                requestCount = 44;
                requestTrades();
            } else {
                requestCursor = -1;
                pageStack.clear();
                pageStack.add(new int[]{-1});
                requestCount = -44;
                requestTradesPage();
            }
            // Starts the one-second 2940 loop for every packet path.
            requestAutoRefresh();
        } else if (request == autoRefreshRequest) {

            PacketReader reader = new PacketReader(body);
            int type = reader.readByte();

            latestPrice = reader.readInt();//最新成交价
            reader.readInt();//开盘价
            reader.readInt();//最高价
            reader.readInt();//最低价
            reader.readInt();//成交笔数
            reader.readInt();//成交量
            reader.readInt();//现手
            reader.readInt();//委卖价
            reader.readInt();//委买价
            // Type 1 replies carry three extra ints before the trailing fields, and these must be
            // read so the later offsets line up.
            if (type == 1) {//基金
                reader.readInt();//IOPV净值估值
                reader.readInt();//前收盘
                reader.readInt();//基金参考净值

            }
            reader.readShort();//特别标记
            int bidQueueLength = reader.readShort();//申买价格队列数
            int[] bidQueue = new int[bidQueueLength * 2];
            for (int i = 0; i < bidQueueLength; i++) {
                bidQueue[i * 2] = reader.readInt();//委买价格
                bidQueue[i * 2 + 1] = reader.readInt();//委买量
            }
            reader.close();
            // Uses the prevClose from the 2939 reply and the latestPrice just read.
            refreshPriceInfo();
        }
    }

    @Override
    public void handleTimeout(Request request) {
        super.handleTimeout(request);
        // Only the info request is retried; the looping requests already have their next message
        // scheduled, and a failed page request is not resent.
        if (stockInfoRequest == request) {
            requestStockInfo();
        }
    }

    @Override
    public void netException(Request request, Exception exception) {
        super.netException(request, exception);
        if (stockInfoRequest == request) {
            requestStockInfo();
        }
    }

    /**
     * Reply layout: one flag byte, int cursor, short count, then three ints per record, as in the
     * 2971 reply but with volume kept raw.
     */
    private void parseDealList(byte[] bytes) {
        if (bytes != null && bytes.length != 0) {

            PacketReader reader = new PacketReader(bytes);
            reader.readByte();//网络数据标志
            pageCursor = reader.readInt();//翻页游标
            if (backNavigating) {
                // The pop removes the cursor pushed for the page that was shown, leaving the
                // fetched page's own cursor on top.
                pageStack.remove(pageStack.size() - 1);
                backNavigating = false;
            } else {
                pageStack.add(new int[]{pageCursor});
            }
            // Up is drawn darker only when there is a page before the current one, that is, more
            // than two entries.
            if (pageStack.size() <= 2) {
                tvUp.setTextColor(0xff999999);
            } else {
                tvUp.setTextColor(0xff333333);
            }
            int length = reader.readShort();//记录数量
            // A page shorter than 44 records is treated as the last, and down is drawn in the
            // lighter color.
            if (length < 44) {
                tvDown.setTextColor(0xff999999);
            } else {
                if (length == 0) {
                    showMessage("没有更多数据");
                    return;
                } else {
                    tvDown.setTextColor(0xff333333);
                }

            }
            ArrayList<int[]> records = new ArrayList<>();

            for (int i = 0; i < length; i++) {
                int[] item = new int[7];
                int time = reader.readInt();
                item[0] = (time);
                int priceAndFlag = reader.readInt();
                int price = priceAndFlag & Integer.MAX_VALUE;
                item[1] = (price);
                int volume = reader.readInt();
                item[2] = (volume);
                item[3] = ChartFormat.calcRatio(item[1], prevClose);
                if (priceAndFlag >> 31 == 0) {
                    item[4] = 0xFF4CA92A;
                } else {
                    item[4] = 0xFFEF3939;
                }
                records.add(item);
            }
            oneByOneView.setData(records, decimalDigits);
            reader.close();


        }
    }


    @Override
    protected final void onScreenEvent(ScreenEvent themeEvent) {
        super.onScreenEvent(themeEvent);
        if (themeEvent != null) {
            if (themeEvent == ScreenEvent.WHITE) {
                titleLayout.setBackgroundColor(0xFF294683);
            } else {
                titleLayout.setBackgroundColor(0xFF2E3137);
            }

        }
    }
}
