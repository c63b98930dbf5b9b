/*
 * Runs an order-entry screen where the user types a six-digit stock code, a counterparty seat and
 * account, a contract number, a quantity and a price, then confirms and sends a trade request.
 * Completing the code sends a name lookup. Its reply selects the matching account, may prefill a
 * default price and starts quote polling, whose packets fill the layer, market type, latest, high
 * and low prices and three depth levels per side. A QuotePollThread ticks every 500 ms and,
 * through flags and tick counters that the UI code resets, repeats the quote request about every
 * five seconds and queries the available count about two seconds after a price edit. Every reply
 * arrives in handleResponse, which tells replies apart by packet type or by the identity of the
 * stored request object, while requestId marks the outstanding trade request for network errors
 * and the back key.
 */
package com.android.dazhihui.ui.delegate.screen.threetrade;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.cache.BaseResponse;
import com.android.dazhihui.cache.BatchRequest;
import com.android.dazhihui.cache.Packet;
import com.android.dazhihui.cache.PacketReader;
import com.android.dazhihui.cache.PacketResponse;
import com.android.dazhihui.cache.Request;
import com.android.dazhihui.cache.ResponseMessage;
import com.android.dazhihui.cache.TradeRequest;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.DecimalUtils;
import com.android.dazhihui.util.NumberUtils;
import com.android.dazhihui.ui.delegate.model.AccountManager;
import com.android.dazhihui.ui.delegate.model.RequestBody;
import com.android.dazhihui.ui.delegate.model.ResponseUtils;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.SuitabilityManager;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.ScreenEvent;
import com.android.dazhihui.ui.screen.stock.SearchStockScreen;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.ConfirmDialog.ConfirmListener;
import com.android.dazhihui.ui.widget.DropDownEditTextView;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.base.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own suitability-check listener and its own header click listener and header
 * config provider, so the check outcome arrives in onRequestError, onNetworkError or
 * onSubmitAfterCheck, and header taps arrive in onHeaderClick.
 */
public class OrderWithEachOtherEntrustNew extends DelegateBaseActivity implements SuitabilityManager.CheckListener, DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigProvider {
    private ImageView reduceNumButton ,addNumButton,reducePriceButton,addPriceButton;
    EditText availableCountEdit;
    private TextView availableCountLabel,operateNumText;
    private Button operateButton,clearButton;
    private LinearLayout availableCountLayout,latestLayout, highLayout, lowLayout;
    private LinearLayout buy1Layout, buy2Layout, buy3Layout, sell1Layout, sell2Layout, sell3Layout;
    TextView xyText,latestPriceText, highPriceText, lowPriceText;
    /**
     * Both come from the 2939 packet. decimalScale is the number of implied decimals in every
     * integer price of the 2940 packet, and basePrice is the reference each price is colored
     * against. Both drop to 0 when the code stops being six characters.
     */
    int decimalScale,basePrice;
    /**
     * Formatted latest price from the last 2940 reply, and the source of the default price under
     * auto fill. It is null after the code is cleared.
     */
    String latestPrice;
    private TradeRequest availableCountRequest;
    TextView buy1PriceText, buy1NumText,buy2PriceText, buy2NumText,buy3PriceText, buy3NumText,
            sell1PriceText, sell1NumText,sell2PriceText, sell2NumText,sell3PriceText, sell3NumText;
    /**
     * Row of AccountManager.accounts at the selected spinner position. Element 0 is compared with
     * the exchange from the lookup reply and sent as 1021, and element 1 is sent as 1019.
     */
    String[] accountInfo;
    private String exchangeType;
    private DzhHeader header;
    private String screenTitle;
    /**
     * Created in initScreen. The watchers, requestQuotes, queryAvailableCount and the lookup reply
     * all write its flags and counters, so it has to exist before the first change to the code
     * field.
     */
    QuotePollThread refreshThread;
    /**
     * Holds 11102, 12124 or 12526 after the matching trade request is sent, and -1 once any
     * response arrives. netException picks its message from it, and onKeyDown blocks back while it
     * is 12526.
     */
    int requestId;
    BatchRequest quoteRequest;
    /**
     * Taken from the intent extras. Values 8 and 9 select the function codes, labels, button
     * background and available-count label. Only 8 runs the suitability check and the
     * poller-driven available-count refresh.
     */
    int screenId;
    DropDownEditTextView accountSpinner;
    TextView stockNameText;
    EditText stockCodeEdit,operateCountEdit;
    TextView marketTypeText, layerText;
    EditText counterpartySeatEdit, counterpartyAccountEdit,contractNumEdit;
    EditText priceEdit;
    private final int screenType=1;
    /**
     * Holds the code only while the edit has exactly six characters, otherwise "". The plus/minus
     * buttons and queries test its length before acting.
     */
    String stockCode;
    private String defaultPrice;
    private String pendingTextOne;
    private String pendingTextTwo;
    private String initialStockCode;
    private String initialAccount;
    String actionName;
    /**
     * Sets the step of the price buttons: 3 gives 0.001 and any other value 0.01. It is read from
     * field 3801 of the lookup reply or, under auto fill, copied from decimalScale.
     */
    private int priceDecimals;
    /**
     * Set once a 2939 packet is parsed, so later calls to requestQuotes ask only for 2940. Cleared
     * whenever the code becomes incomplete.
     */
    boolean stockInfoLoaded;
    /**
     * True only for broker id 8661. Then the default price is taken from the quote reply rather
     * than the lookup reply, and the price decimals from the 2939 packet rather than field 3801.
     */
    private boolean isPriceAutoFill;
    /**
     * Stays true until a default price has been written once for the current code. While it is
     * true, any non-empty price change with a known name queries the available count at once
     * instead of through the poller.
     */
    boolean priceNeedsFill;
    /**
     * The three TradeRequest fields keep the sent objects so handleResponse can match a
     * ResponseMessage to its request by reference.
     */
    private TradeRequest stockNameRequest;
    private TradeRequest submitRequest;
    /**
     * Written on the UI thread in initScreen and onDestroy and read by the poller loop on its own
     * thread. volatile makes the change visible to that loop.
     */
    private volatile boolean pollStopped;

    /**
     * pollStopped starts true so initScreen starts the poller. requestId -1 means no trade request
     * is outstanding, and priceDecimals 2 gives a 0.01 price step until a reply says otherwise.
     */
    public OrderWithEachOtherEntrustNew() {
        this.stockCode = "";
        this.defaultPrice = "";
        this.initialStockCode = null;
        this.initialAccount = null;
        this.actionName = "";
        this.requestId = -1;
        this.priceDecimals = 2;
        this.pendingTextOne = "";
        this.pendingTextTwo = "";
        this.stockInfoLoaded = false;
        this.isPriceAutoFill = false;
        this.priceNeedsFill = true;
        this.stockNameRequest = null;
        this.submitRequest = null;
        this.pollStopped = true;
    }

    @Override
    public final void init(Bundle savedInstanceState) {
        setContentView(R.layout.order_eachother_layout_new);
        header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        stockNameText = (TextView) findViewById(R.id.stock_name_text);
        accountSpinner = (DropDownEditTextView) findViewById(R.id.account_spinner1);

        availableCountEdit = (EditText) findViewById(R.id.et_ava_count);
        availableCountLabel = (TextView) findViewById(R.id.tv_ava_count_name);
        availableCountLayout = (LinearLayout) findViewById(R.id.ll_ava_count);

        stockCodeEdit = (EditText) findViewById(R.id.stock_code_et);
        marketTypeText = (TextView) findViewById(R.id.tv_zrfs);
        layerText = (TextView) findViewById(R.id.tv_cj);
        operateCountEdit = (EditText) findViewById(R.id.stock_operate_et);
        priceEdit = (EditText) findViewById(R.id.price_et);

        reduceNumButton=(ImageView)findViewById(R.id.num_reduce_btn);
        addNumButton=(ImageView)findViewById(R.id.num_add_btn);
        reducePriceButton=(ImageView)findViewById(R.id.price_reduce_btn);
        addPriceButton=(ImageView)findViewById(R.id.price_add_btn);

        contractNumEdit = (EditText) findViewById(R.id.contract_num_et);
        counterpartySeatEdit = (EditText) findViewById(R.id.other_xiwei_et);
        counterpartyAccountEdit = (EditText) findViewById(R.id.other_account_et);
        operateNumText = (TextView) findViewById(R.id.operate_num_text);

        operateButton = (Button) findViewById(R.id.operate_btn);
        clearButton = (Button) findViewById(R.id.clear_btn);
        xyText=(TextView)findViewById(R.id.tv_xy);
        latestPriceText = (TextView) findViewById(R.id.tv_zj);
        highPriceText = (TextView) findViewById(R.id.tv_zg);
        lowPriceText = (TextView) findViewById(R.id.tv_zd);

        buy1PriceText = (TextView) findViewById(R.id.tv_buy1_price);
        buy1NumText = (TextView) findViewById(R.id.tv_buy1_num);
        buy2PriceText = (TextView) findViewById(R.id.tv_buy2_price);
        buy2NumText = (TextView) findViewById(R.id.tv_buy2_num);
        buy3PriceText = (TextView) findViewById(R.id.tv_buy3_price);
        buy3NumText = (TextView) findViewById(R.id.tv_buy3_num);

        sell1PriceText = (TextView) findViewById(R.id.tv_sell1_price);
        sell1NumText = (TextView) findViewById(R.id.tv_sell1_num);
        sell2PriceText = (TextView) findViewById(R.id.tv_sell2_price);
        sell2NumText = (TextView) findViewById(R.id.tv_sell2_num);
        sell3PriceText = (TextView) findViewById(R.id.tv_sell3_price);
        sell3NumText = (TextView) findViewById(R.id.tv_sell3_num);

        latestLayout = (LinearLayout) findViewById(R.id.ll_zj);
        highLayout = (LinearLayout) findViewById(R.id.ll_zg);
        lowLayout = (LinearLayout) findViewById(R.id.ll_zd);

        buy1Layout = (LinearLayout) findViewById(R.id.ll_buy1);
        buy2Layout = (LinearLayout) findViewById(R.id.ll_buy2);
        buy3Layout = (LinearLayout) findViewById(R.id.ll_buy3);
        sell1Layout = (LinearLayout) findViewById(R.id.ll_sell1);
        sell2Layout = (LinearLayout) findViewById(R.id.ll_sell2);
        sell3Layout = (LinearLayout) findViewById(R.id.ll_sell3);


        // Clearing empties the code field. Its watcher then resets the name, price, quantity,
        // quotes and available count as well.
        clearButton.setOnClickListener(new OnClickListener() {
            public final void onClick(View v) {
                clearInputs();
            }
        });

        operateButton.setOnClickListener(new OnClickListener() {
            public final void onClick(View view) {
                // All five text fields must be non-empty before the dialog opens. Price is not
                // checked here, so an empty price reaches the confirmation text and the request.
                if (stockCodeEdit.getText().length() == 0 || contractNumEdit.getText().length() == 0
                        || operateCountEdit.getText().length() == 0 || counterpartySeatEdit.getText().length() == 0 || counterpartyAccountEdit.getText().length() == 0) {
                    showPrompt("\u3000\u3000\u80a1\u7968\u4ee3\u7801\u3001\u6210\u4ea4\u7ea6\u5b9a\u53f7\u3001\u5bf9\u65b9\u5e2d\u4f4d\u3001\u5bf9\u65b9\u80a1\u4e1c\u53f7\u3001\u6570\u91cf\u90fd\u5fc5\u987b\u586b\u5199\u3002");
                } else if (stockCodeEdit.getText().length() != 6) {
                    showPrompt("\u3000\u3000\u80a1\u7968\u4ee3\u7801\u987b\u4e3a\u5b8c\u6574 6 \u4f4d\u3002");
                } else {
                    ConfirmDialog confirmDialog = new ConfirmDialog();
                    // The confirmation text lists account, name, code, quantity and price, one per
                    // line, with the action name in the title.
                    String text2 = "\u80a1\u4e1c\u8d26\u53f7:" + accountSpinner.getCurrentItem().toString() + "\n";
                    String text3 = text2 + "\u80a1\u7968\u540d\u79f0:" + stockNameText.getText().toString() + "\n";
                    String text4 = text3 + "\u80a1\u7968\u4ee3\u7801:" + stockCodeEdit.getText().toString() + "\n";
                    String text5 = text4 + "\u59d4\u6258\u6570\u91cf:" + operateCountEdit.getText().toString() + "\n";
                    String text6 = text5 + "\u59d4\u6258\u4ef7\u683c:" + priceEdit.getText().toString() + "\n";
                    confirmDialog.setTitle(actionName + "\u786e\u8ba4");
                    confirmDialog.message = text6;
                    confirmDialog.setPositiveButton(OrderWithEachOtherEntrustNew.this.getString(R.string.confirm), new ConfirmListener() {
                        public final void onListener() {
                            // On screens other than 8, or when suitability checking is off, the
                            // order goes out at once with no 6225 field. Otherwise the check
                            // decides, and it calls back onSubmitAfterCheck, onRequestError or
                            // onNetworkError.
                            if (screenId != 8 || !AppConfig.isAppropriatenessEnabled()) {
                                submitEntrust(null);
                                return;
                            }
                            accountInfo = getAccountInfo();
                            // The manager is a shared instance. It is reset, then started with
                            // this activity as both context and listener, the code, the exchange
                            // and account of the selected row, and three fixed codes.
                            SuitabilityManager.getInstance().reset();
                            SuitabilityManager.getInstance().startCheck(OrderWithEachOtherEntrustNew.this, OrderWithEachOtherEntrustNew.this, stockCodeEdit.getText().toString(), accountInfo[0], accountInfo[1], "11", "28", "0");
                        }
                    });
                    confirmDialog.setNegativeButton(OrderWithEachOtherEntrustNew.this.getString(R.string.cancel), new ConfirmListener() {
                        public final void onListener() {
                        }
                    });
                    confirmDialog.show(OrderWithEachOtherEntrustNew.this);
                }
            }
        });

        this.priceEdit.addTextChangedListener(new TextWatcher() {
            public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public final void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public final void afterTextChanged(Editable s) {
                // While a default price is still pending, a non-empty price with a known name
                // queries the available count at once.
                if (OrderWithEachOtherEntrustNew.this.priceNeedsFill && s.length() > 0 && OrderWithEachOtherEntrustNew.this.stockNameText.getText().toString().length() > 0) {
                    OrderWithEachOtherEntrustNew.this.queryAvailableCount();
                } else if (screenId == 8 && s.length() > 0 && OrderWithEachOtherEntrustNew.this.stockNameText.getText().toString().length() > 0) {
                    OrderWithEachOtherEntrustNew.this.refreshThread.queryTicks = 0;
                    OrderWithEachOtherEntrustNew.this.refreshThread.availableCountPending = true;
                }
            }
        });

        reduceNumButton.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                // Acts only with a complete code, a loaded name and a non-empty quantity.
                if (stockCode.length() == 6 && stockNameText.getText().toString() != null
                        && !stockNameText.getText().toString().equals("")
                        && operateCountEdit.getText().toString() != null
                        && !operateCountEdit.getText().toString().equals("")) {
                    int num = NumberUtils.parseInt(operateCountEdit.getText().toString());
                    // Codes starting with 83, 43, 82 or 87 step by 1000 and all others by 100. For
                    // example, 1500 on an 83 code becomes 500, while 900 there stays 900 because
                    // it is below one step, so the quantity never goes negative.
                    if (stockCode.substring(0, 2).equals("83") || stockCode.substring(0, 2).equals("43")
                            || stockCode.substring(0, 2).equals("82") || stockCode.substring(0, 2).equals("87")) {
                        if(num >= 1000){
                            operateCountEdit.setText(num-1000 +"");
                        }
                    }else{
                        if(num >= 100){
                            operateCountEdit.setText(num-100 +"");
                        }
                    }

                }
            }
        });

        addNumButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs a complete code and a loaded name. An empty quantity starts at one step
                // (1000 or 100 by the same prefix rule), otherwise one step is added.
                if(stockCode.length() == 6 && stockNameText.getText().toString() != null&&!stockNameText.getText().toString().equals("")){
                    if(operateCountEdit.getText().toString() != null&&!operateCountEdit.getText().toString().equals("")){
                        int num = NumberUtils.parseInt(operateCountEdit.getText().toString());
                        if (stockCode.substring(0, 2).equals("83") || stockCode.substring(0, 2).equals("43")
                                || stockCode.substring(0, 2).equals("82") || stockCode.substring(0, 2).equals("87")) {
                            operateCountEdit.setText(num+1000 +"");
                        }else{
                            operateCountEdit.setText(num+100 +"");
                        }
                    }else{
                        if (stockCode.substring(0, 2).equals("83") || stockCode.substring(0, 2).equals("43")
                                || stockCode.substring(0, 2).equals("82") || stockCode.substring(0, 2).equals("87")) {
                            operateCountEdit.setText("1000");
                        }else{
                            operateCountEdit.setText("100");
                        }
                    }
                }
            }
        });

        reducePriceButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only with a complete code, a loaded name and a non-empty price, and only
                // while the parsed price is above 0.
                if (stockCode.length() == 6 && stockNameText.getText().toString() != null
                        && !stockNameText.getText().toString().equals("")&& priceEdit.getText().toString() != null
                        && !priceEdit.getText().toString().equals("")) {
                    double price = NumberUtils.parseDouble(priceEdit.getText().toString());
                    if(price>0){
                        // The step follows priceDecimals. With 2, 10.00 becomes 9.99. With 3,
                        // 1.235 becomes 1.234. Other values fall back to two decimals.
                        switch(priceDecimals){
                            case 2:
                                priceEdit.setText(NumberUtils.format(price-0.01, "0.00"));
                                break;
                            case 3:
                                priceEdit.setText(NumberUtils.format(price-0.001, "0.000"));
                                break;
                            default:
                                priceEdit.setText(NumberUtils.format(price-0.01, "0.00"));
                                break;
                        }
                    }
                }
            }
        });

        addPriceButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(stockCode.length() == 6 && stockNameText.getText().toString() != null&&!stockNameText.getText().toString().equals("")){
                    if(priceEdit.getText().toString() != null&&!priceEdit.getText().toString().equals("")){
                        double price = NumberUtils.parseDouble(priceEdit.getText().toString());
                        // Adds one step with the same decimals rule as the minus button. For
                        // example, 9.99 becomes 10.00 with priceDecimals 2.
                        switch(priceDecimals){
                            case 2:
                                priceEdit.setText(NumberUtils.format(price+0.01, "0.00"));
                                break;
                            case 3:
                                priceEdit.setText(NumberUtils.format(price+0.001, "0.000"));
                                break;
                            default:
                                priceEdit.setText(NumberUtils.format(price+0.01, "0.00"));
                                break;
                        }
                    }else{
                        // An empty price starts at 0.01 whatever priceDecimals is.
                        priceEdit.setText("0.01");
                    }
                }
            }
        });

        // With the cap at six characters, a length of six in the watcher always means the code is
        // complete.
        stockCodeEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});

        stockCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The sixth character stores the code, sends the name lookup and hides the
                // keyboard. The lookup reply does the rest.
                if (s.length() == 6) {
                    stockCode = s.toString();
                    queryStockName();
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(stockCodeEdit.getWindowToken(), 0);
                } else {
                    // Any other length undoes everything tied to the previous code. priceNeedsFill
                    // goes back to true so the next code gets a fresh default price, quotePending
                    // false stops quote polling, and every quote field shows a gray "--".
                    stockCode = "";
                    stockNameText.setText("");
                    priceEdit.setText("");
                    operateCountEdit.setText("");
                    stockInfoLoaded = false;
                    latestPrice = null;
                    decimalScale = 0;
                    basePrice = 0;
                    availableCountEdit.setText("");
                    priceNeedsFill = true;
                    OrderWithEachOtherEntrustNew.this.refreshThread.quotePending = false;
                    marketTypeText.setText("");
                    layerText.setText("");
                    latestPriceText.setText("--");
                    latestPriceText.setTextColor(Color.GRAY);
                    xyText.setText("--");
                    xyText.setTextColor(Color.GRAY);
                    highPriceText.setText("--");
                    highPriceText.setTextColor(Color.GRAY);
                    lowPriceText.setText("--");
                    lowPriceText.setTextColor(Color.GRAY);
                    buy1PriceText.setText("--");buy1NumText.setText("--");buy1PriceText.setTextColor(Color.GRAY);
                    buy2PriceText.setText("--");buy2NumText.setText("--");buy2PriceText.setTextColor(Color.GRAY);
                    buy3PriceText.setText("--");buy3NumText.setText("--");buy3PriceText.setTextColor(Color.GRAY);
                    sell1PriceText.setText("--");sell1NumText.setText("--");sell1PriceText.setTextColor(Color.GRAY);
                    sell2PriceText.setText("--");sell2NumText.setText("--");sell2PriceText.setTextColor(Color.GRAY);
                    sell3PriceText.setText("--");sell3NumText.setText("--");sell3PriceText.setTextColor(Color.GRAY);
                }
            }
        });

        latestLayout.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Tapping a quote tile copies its price into the price field unless the tile is
                // empty or shows the "--" placeholder. The copy fires the price watcher like
                // typing does.
                if (!TextUtils.isEmpty(latestPriceText.getText().toString()) && !"--".equals(latestPriceText.getText().toString())) {
                    priceEdit.setText(latestPriceText.getText().toString());
                }
            }
        });

        highLayout.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (!TextUtils.isEmpty(highPriceText.getText().toString()) && !"--".equals(highPriceText.getText().toString())) {
                    priceEdit.setText(highPriceText.getText().toString());
                }
            }
        });

        lowLayout.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (!TextUtils.isEmpty(lowPriceText.getText().toString()) && !"--".equals(lowPriceText.getText().toString())) {
                    priceEdit.setText(lowPriceText.getText().toString());
                }
            }
        });

        buy1Layout.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (!TextUtils.isEmpty(buy1PriceText.getText().toString()) && !"--".equals(buy1PriceText.getText().toString())) {
                    priceEdit.setText(buy1PriceText.getText().toString());
                }
            }
        });

        buy2Layout.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (!TextUtils.isEmpty(buy2PriceText.getText().toString()) && !"--".equals(buy2PriceText.getText().toString())) {
                    priceEdit.setText(buy2PriceText.getText().toString());
                }
            }
        });

        buy3Layout.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (!TextUtils.isEmpty(buy3PriceText.getText().toString()) && !"--".equals(buy3PriceText.getText().toString())) {
                    priceEdit.setText(buy3PriceText.getText().toString());
                }
            }
        });

        sell1Layout.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (!TextUtils.isEmpty(sell1PriceText.getText().toString()) && !"--".equals(sell1PriceText.getText().toString())) {
                    priceEdit.setText(sell1PriceText.getText().toString());
                }
            }
        });

        sell2Layout.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (!TextUtils.isEmpty(sell2PriceText.getText().toString()) && !"--".equals(sell2PriceText.getText().toString())) {
                    priceEdit.setText(sell2PriceText.getText().toString());
                }
            }
        });

        sell3Layout.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (!TextUtils.isEmpty(sell3PriceText.getText().toString()) && !"--".equals(sell3PriceText.getText().toString())) {
                    priceEdit.setText(sell3PriceText.getText().toString());
                }
            }
        });

        // initScreen must come first. clearInputs sets the code text, and that watcher writes
        // refreshThread.quotePending, which would fail if the poller had not been created yet.
        initScreen();
        clearInputs();
        // The preset code, read by initScreen, starts its lookup through the code watcher.
        if (OrderWithEachOtherEntrustNew.this.initialStockCode != null) {
            stockCodeEdit.setText(initialStockCode);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Continues a suitability check that was left pending while the activity was in the
        // background. This happens only when this screen is the manager's current listener.
        if (AppConfig.isAppropriatenessEnabled() && SuitabilityManager.getInstance().isCurrentListener(this)
                && SuitabilityManager.getInstance().resumePending) {
            SuitabilityManager.getInstance().resumeCheck();
        }
    }

    private void initScreen() {
        // Only broker id 8661 enables price auto fill.
        if (AppConfig.getBrokerId() == 8661) {
            this.isPriceAutoFill = true;
        }
        this.refreshThread = new QuotePollThread();
        // pollStopped starts true from the constructor. The poller is started only while it is
        // set, and the flag is cleared first so the loop keeps running.
        if (this.pollStopped) {
            this.pollStopped = false;
            this.refreshThread.start();
        }
        Bundle extras = getIntent().getExtras();
        // The screen id, preset code, preset account and title come from the launching intent's
        // extras.
        this.screenId = extras.getInt("screenId");
        this.initialStockCode = extras.getString("scode");
        this.initialAccount = extras.getString("saccount");
        this.screenTitle = extras.getString("name");
        // screenId 8 gets one action name and every other value gets the other one. The action
        // name labels the quantity row, the button and the confirmation title.
        this.actionName = this.screenId == 8 ? "\u4e70\u5165" : "\u5356\u51fa";
        operateNumText.setText(actionName + "\u6570\u91cf");
        this.header.setup(this, this);

        // Each entry is the market name of a row plus a space plus its account, in the order of
        // AccountManager.accounts. A spinner position therefore indexes that array directly.
        List<String> exchanges = new ArrayList();
        if (AccountManager.accounts != null) {
            for (int i = 0; i < AccountManager.accounts.length; i++) {
                exchanges.add(AccountManager.getMarketName(AccountManager.accounts[i][0]) + " " + AccountManager.accounts[i][1]);
            }
        }
        this.accountSpinner.setVisibility(View.VISIBLE);
        this.accountSpinner.setEditable(false);
        // Position 0 is selected first. The lookup reply may move the selection later.
        this.accountSpinner.setData(exchanges, 0, true);

        if (this.actionName != null) {
           operateButton.setText(actionName);
        }
        if (this.screenId == 8) {
            operateButton.setBackgroundResource(R.drawable.wt_button_buy);
        } else {
            operateButton.setBackgroundResource(R.drawable.wt_button_sell);
        }

        // The available-count row is shown only for screens 8 and 9, each with its own label.
        if (this.screenId == 8) {
            this.availableCountLayout.setVisibility(View.VISIBLE);
            this.availableCountLabel.setText("可买数量");
        } else if (this.screenId == 9) {
            this.availableCountLayout.setVisibility(View.VISIBLE);
            this.availableCountLabel.setText("可卖数量");
        }
    }

    @Override
    public final void onRequestError(String msg) {
        // The check failed with a message. The message is shown when present, and the form is
        // cleared either way.
        if (msg != null) {
            showMessage(msg);
        }
        clearInputs();
    }

    @Override
    public final void onNetworkError() {
        // The check stopped on a network or interface error. The form is kept so the user can
        // retry.
        showMessage("网络或接口异常，适当性检查中断");
    }

    @Override
    public final void onSubmitAfterCheck(String zipString) {
        // The check passed. Its string is forwarded and sent as field 6225.
        submitEntrust(zipString);
    }

    /**
     * Only four fields are set directly. Clearing the code triggers the watcher, which also
     * empties name, price, quantity and available count.
     */
    final void clearInputs() {
        stockCodeEdit.setText("");
        counterpartySeatEdit.setText("");
        counterpartyAccountEdit.setText("");
        contractNumEdit.setText("");
    }

    final String[] getAccountInfo() {
        // Returns the accounts row at the spinner position. When there are no accounts it returns
        // three empty strings so callers can still index 0 and 1.
        int accountIndex = accountSpinner.getSelectedItemPosition();
        if (AccountManager.accounts.length == 0) {
            return new String[]{"", "", ""};
        }
        return AccountManager.accounts[accountIndex];
    }

    public final void queryStockName() {
        // Sends request 11102 with 1003 set to "0" and the code under 1036. The reply is matched
        // against stockNameRequest in handleResponse.
        if (this.stockCode != null) {
            this.requestId = 11102;
            TradeResult params = AccountManager.createRequest("11102").put("1003", "0").put("1036", this.stockCode);
            RequestBody[] reqBodies = new RequestBody[]{new RequestBody(params.build())};
            this.stockNameRequest = new TradeRequest(reqBodies);
            registRequestListener(this.stockNameRequest);
            sendRequest(this.stockNameRequest, false);
        }
    }

    public final void requestQuotes() {
        // Quotes are requested only when logged in and a name is shown, which means the lookup
        // reply has already set exchangeType.
        if (AccountManager.isLoggedIn()) {
            String stockCode = this.stockCode;
            Packet[] requestArray;
            if (stockCode != null && !this.stockNameText.getText().toString().equals("")) {
                // For exchange type 9 or 10 the code is sent with an "SO" prefix.
                if (this.exchangeType.trim().equals("9") || this.exchangeType.trim().equals("10")) {
                    stockCode = "SO" + stockCode;
                }
                // The first request of a code also asks for 2939 to get the name, decimal scale
                // and base price needed to format 2940. Later requests ask for 2940 only.
                if (!this.stockInfoLoaded) {
                    requestArray = new Packet[2];
                    requestArray[0] = new Packet(2939);
                    requestArray[0].writeString(stockCode);
                    requestArray[1] = new Packet(2940);
                    requestArray[1].writeString(stockCode);
                } else {
                    requestArray = new Packet[]{new Packet(2940)};
                    requestArray[0].writeString(stockCode);
                }
                this.quoteRequest = new BatchRequest(requestArray);
                registRequestListener(this.quoteRequest);
                sendRequest(this.quoteRequest, false);
                // Zeroing the counter makes the poller repeat this request about 5 s (10 ticks)
                // later. This keeps quotes refreshing while quotePending is set.
                this.refreshThread.quoteTicks = 0;
            }
        }
    }

    public final void queryAvailableCount() {
        this.accountInfo = getAccountInfo();
        // Needs a complete code. The current price, or "" when empty, goes under 1041.
        if (this.stockCode != null && this.stockCode.length() == 6 && this.accountInfo != null) {
            this.requestId = 12124;
            String quoteType = "";
            // Clearing the flag makes each poller-scheduled query run once until the price changes
            // again.
            this.refreshThread.availableCountPending = false;
            if (this.priceEdit.getText().toString().length() > 0) {
                quoteType = this.priceEdit.getText().toString();
            }
            String func_id;
            // Screen 8 uses function 78 and screen 9 uses 79. Any other screen sends nothing.
            switch (this.screenId) {
                case 8:
                    func_id = "78";
                    break;
                case 9:
                    func_id = "79";
                    break;
                default:
                    return;
            }
            TradeResult params = AccountManager.createRequest("12124").put("1026", func_id).put("1021", this.accountInfo[0]).put("1019", this.accountInfo[1]).put("1036", this.stockCode).put("1041", quoteType);
            RequestBody[] reqBodies = new RequestBody[]{new RequestBody(params.build())};
            this.availableCountRequest = new TradeRequest(reqBodies);
            registRequestListener(this.availableCountRequest);
            sendRequest(this.availableCountRequest, false);
        }
    }

    public final void submitEntrust(String zqsz) {
        // Reads the code, price and quantity straight from the fields. Screen 8 sends function 89,
        // screen 9 sends 90, and other screens send an empty function.
        this.requestId = 12526;
        this.accountInfo = getAccountInfo();
        String stockCode = this.stockCodeEdit.getText().toString();
        String price = this.priceEdit.getText().toString();
        String quantity = this.operateCountEdit.getText().toString();
        String func_id = "";
        switch (this.screenId) {
            case 8:
                func_id = "89";
                break;
            case 9:
                func_id = "90";
                break;
        }
        TradeResult params = AccountManager.createRequest("12526")
                .put("1026", func_id)
                .put("1021", this.accountInfo[0])
                .put("1019", this.accountInfo[1])
                .put("1036", stockCode).put("1041", price)
                .put("1040", quantity)
                .put("1059", this.counterpartySeatEdit.getText().toString())
                .put("1347", this.contractNumEdit.getText().toString())
                .put("2324", counterpartyAccountEdit.getText().toString())
                .put("2325", "")
                .put("1024", "");
        // The 6225 field is added only when the suitability check supplied a value. Direct submits
        // pass null.
        if (zqsz != null) {
            params.put("6225", zqsz);
        }
        RequestBody[] reqBodies = new RequestBody[]{new RequestBody(params.build())};
        this.submitRequest = new TradeRequest(reqBodies);
        registRequestListener(this.submitRequest);
        sendRequest(this.submitRequest, true);
        // The form is cleared as soon as the request is sent, and again when its reply arrives.
        clearInputs();
    }

    @Override
    public void handleResponse(Request request, BaseResponse response) {
        int priceFlag;
        int xyFlag;
        int i;
        // Any response clears requestId, whether it is a quote packet or a trade reply.
        this.requestId = -1;
        super.handleResponse(request, response);
        if (response != null) {
            if (response instanceof PacketResponse) {
                // Packet responses are told apart by type: 2939 carries stock info and 2940
                // carries prices and depth. Each branch returns after parsing.
                PacketResponse.Payload pkt = ((PacketResponse) response).payload;
                if (pkt != null) {
                    byte[] data;
                    PacketReader reader;
                    if (pkt.type == 2939) {
                        data = pkt.data;
                        if (data != null && data.length > 0) {
                            // Fields are read in a fixed order. The skipped reads must stay so
                            // that the name, decimal scale, base price, layer flag, flag word and
                            // trailing market byte are read at their offsets.
                            reader = new PacketReader(data);
                            reader.readString();
                            String name = reader.readString();
                            reader.readByte();
                            this.decimalScale = reader.readByte();
                            reader.readShort();
                            this.basePrice = reader.readInt();
                            reader.readInt();
                            reader.readInt();
                            reader.readInt();
                            reader.readInt();
                            reader.readByte();
                            reader.readInt();
                            priceFlag = reader.readByte();
                            xyFlag = reader.readShort();
                            reader.readInt();
                            reader.readString();
                            reader.readShort();
                            i = reader.readByte();
                            reader.close();
                            // Layer flags 1 and 2 each select one label. Any other value leaves
                            // the previous label.
                            if (priceFlag == 1) {
                                this.layerText.setText("\u57fa\u7840\u5c42");
                            } else if (priceFlag == 2) {
                                this.layerText.setText("\u521b\u65b0\u5c42");
                            }
                            // The trailing byte picks one of five market-type labels. Unknown
                            // values leave the label as it was.
                            if (i == 84) {
                                this.marketTypeText.setText("\u534f\u8bae");
                            } else if (i == 77) {
                                this.marketTypeText.setText("\u505a\u5e02");
                            } else if (i == 66) {
                                this.marketTypeText.setText("\u96c6\u5408\u7ade\u4ef7+\u8fde\u7eed\u7ade\u4ef7");
                            } else if (i == 67) {
                                this.marketTypeText.setText("\u96c6\u5408\u7ade\u4ef7");
                            } else if (i == 48) {
                                this.marketTypeText.setText("\u5176\u4ed6");
                            }

                            if (priceFlag == 1 || priceFlag == 2) {
                                // Shifting by 13 and masking keeps only bit 13. For example,
                                // 0x2000 gives 1 and 0x1FFF gives 0. The flag is shown only for
                                // layer flags 1 and 2.
                                xyFlag = xyFlag >>> 13 & 1;
                                this.xyText.setText(xyFlag == 1 ? "是" : "否");
                            }

                            this.stockNameText.setText(name);
                            if (this.isPriceAutoFill) {
                                // Under auto fill, the packet's decimal scale also sets the price
                                // button step.
                                this.priceDecimals = this.decimalScale;
                            }
                            this.stockInfoLoaded = true;
                            return;
                        }
                        return;
                    } else if (pkt.type == 2940) {
                        data = pkt.data;
                        if (data != null && data.length > 0) {
                            reader = new PacketReader(data);
                            // The first byte chooses the layout. Latest, high and low prices sit
                            // at fixed positions among integers that are skipped.
                            int marketId = reader.readByte();
                            int lastPrice = reader.readInt();
                            reader.readInt();
                            int highPrice = reader.readInt();
                            int lowPrice = reader.readInt();
                            reader.readInt();
                            reader.readInt();
                            reader.readInt();
                            reader.readInt();
                            reader.readInt();
                            // Market id 1 carries three extra integers, which are skipped to keep
                            // the depth block aligned.
                            if (marketId == 1) {
                                reader.readInt();
                                reader.readInt();
                                reader.readInt();
                            }
                            reader.readShort();
                            // The depth block is depthCount pairs of price and volume. Prices are
                            // formatted with decimalScale and colored against basePrice.
                            int depthCount = reader.readShort();

                            String[] priceValues = new String[depthCount];
                            String[] volumeValues = new String[depthCount];
                            int[] colorCodes = new int[depthCount];
                            for (xyFlag = 0; xyFlag < depthCount; xyFlag++) {
                                priceFlag = reader.readInt();
                                i = reader.readInt();
                                priceValues[xyFlag] = formatPrice(priceFlag, this.decimalScale);
                                volumeValues[xyFlag] = String.valueOf(i);
                                colorCodes[xyFlag] = getPriceColor(priceFlag, this.basePrice);
                            }
                            reader.close();

                            if (this.stockCode != null) {
                                // The first half of the depth arrays is read backwards for the
                                // sell rows and the second half forwards for the buy rows. With
                                // depthCount 10, sell1 takes index 4 and buy1 index 5, sell2 takes
                                // 3 and buy2 6, and sell3 takes 2 and buy3 7. Levels beyond three
                                // hit the empty default case.
                                for (xyFlag = 0; xyFlag < depthCount / 2; xyFlag++) {
                                    switch (xyFlag) {
                                        case 0:
                                            this.sell1PriceText.setText(priceValues[(depthCount / 2) - 1 - xyFlag]);
                                            this.sell1NumText.setText(volumeValues[(depthCount / 2) - 1 - xyFlag]);
                                            this.sell1PriceText.setTextColor(colorCodes[(depthCount / 2) - 1 - xyFlag]);
                                            this.buy1PriceText.setText(priceValues[(depthCount / 2) + xyFlag]);
                                            this.buy1NumText.setText(volumeValues[(depthCount / 2) + xyFlag]);
                                            this.buy1PriceText.setTextColor(colorCodes[(depthCount / 2) + xyFlag]);
                                            continue;
                                        case 1:
                                            this.sell2PriceText.setText(priceValues[(depthCount / 2) - 1 - xyFlag]);
                                            this.sell2NumText.setText(volumeValues[(depthCount / 2) - 1 - xyFlag]);
                                            this.sell2PriceText.setTextColor(colorCodes[(depthCount / 2) - 1 - xyFlag]);
                                            this.buy2PriceText.setText(priceValues[(depthCount / 2) + xyFlag]);
                                            this.buy2NumText.setText(volumeValues[(depthCount / 2) + xyFlag]);
                                            this.buy2PriceText.setTextColor(colorCodes[(depthCount / 2) + xyFlag]);
                                            continue;
                                        case 2:
                                            this.sell3PriceText.setText(priceValues[(depthCount / 2) - 1 - xyFlag]);
                                            this.sell3NumText.setText(volumeValues[(depthCount / 2) - 1 - xyFlag]);
                                            this.sell3PriceText.setTextColor(colorCodes[(depthCount / 2) - 1 - xyFlag]);
                                            this.buy3PriceText.setText(priceValues[(depthCount / 2) + xyFlag]);
                                            this.buy3NumText.setText(volumeValues[(depthCount / 2) + xyFlag]);
                                            this.buy3PriceText.setTextColor(colorCodes[(depthCount / 2) + xyFlag]);
                                            continue;
                                        default:
                                            continue;
                                    }
                                }

                                this.latestPrice = formatPrice(lastPrice, this.decimalScale);
                                this.latestPriceText.setText(this.latestPrice);
                                this.latestPriceText.setTextColor(getPriceColor(lastPrice, this.basePrice));

                                this.highPriceText.setText(formatPrice(highPrice, this.decimalScale));
                                this.highPriceText.setTextColor(getPriceColor(highPrice, this.basePrice));

                                this.lowPriceText.setText(formatPrice(lowPrice, this.decimalScale));
                                this.lowPriceText.setTextColor(getPriceColor(lowPrice, this.basePrice));

                                // Under auto fill, the first quote reply with an empty price field
                                // writes the default price. It is built from the latest price and
                                // the formatted base price. priceNeedsFill then goes false so
                                // later quotes never overwrite the price.
                                if (this.priceNeedsFill && this.isPriceAutoFill && this.priceEdit.getText().toString().length() == 0) {
                                    this.defaultPrice = this.latestPrice;
                                    String price = AccountManager.getDefaultPriceFromQuote(this.actionName, "", "", this.defaultPrice, formatPrice(this.basePrice, this.decimalScale));
                                    this.priceEdit.setText(price);
                                    this.priceNeedsFill = false;
                                    return;
                                }
                                return;
                            }

                            return;
                        }
                        return;
                    }
                }
            }

            if (response instanceof ResponseMessage) {
                RequestBody requestBody = ((ResponseMessage) response).body;
                // Trade replies are first validated, then matched by reference to the request that
                // produced them.
                if (RequestBody.isValid(requestBody, this)) {
                    String zip;
                    if (request == this.stockNameRequest) {
                        TradeResult result = TradeResult.parse(requestBody.data);
                        zip = ResponseUtils.decodeString(requestBody.data);
                        // A failed lookup clears the name. With no rows or an empty 1036, the
                        // method returns and leaves the screen as it is.
                        if (!result.isSuccess()) {
                            stockNameText.setText("");
                        } else if (result.getRowCount() == 0 || result.getString(0, "1036").equals("")) {
                            return;
                        } else {
                            String exchange = result.getString(0, "1021");
                            // The exchange from 1021 must pass the exchange check when that check
                            // is enabled. Otherwise the alert below is shown.
                            if (!AppConfig.isExchangeCheckEnabled() || DecimalUtils.isExchangeSupported(exchange)) {
                                // Account selection prefers the first row on this exchange whose
                                // element 2 is "1". Other matching rows move the selection in
                                // passing. If no such flagged row exists, the second loop selects
                                // the first row on the exchange. For example, with rows on that
                                // exchange at 1 and 3 where only 3 is flagged, the result is 3.
                                boolean matched = false;
                                i = AccountManager.accounts.length;
                                for (int idx = 0; idx < i; idx++) {
                                    if (AccountManager.accounts[idx][0].equals(exchange)) {
                                        String special = AccountManager.accounts[idx][2];
                                        if (special != null && special.equals("1")) {
                                            matched = true;
                                            accountSpinner.setData(accountSpinner.getDataList(), idx, false);
                                            break;
                                        }
                                        accountSpinner.setData(accountSpinner.getDataList(), idx, false);
                                    }
                                }
                                if (!matched) {
                                    for (int idx = 0; idx < i; idx++) {
                                        if (AccountManager.accounts[idx][0].equals(exchange)) {
                                            accountSpinner.setData(accountSpinner.getDataList(), idx, false);
                                            break;
                                        }
                                    }
                                }

                                // A preset account from the intent overrides that choice when some
                                // row's element 1 equals it.
                                if (this.initialAccount != null && !this.initialAccount.equals("")) {
                                    for (i = 0; i < AccountManager.accounts.length; i++) {
                                        if (this.initialAccount.equals(AccountManager.accounts[i][1])) {
                                            accountSpinner.setData(accountSpinner.getDataList(), i, false);
                                            break;
                                        }
                                    }
                                }

                                this.exchangeType = result.getString(0, "1021");
                                this.stockNameText.setText(result.getString(0, "1037"));
                                if (!this.isPriceAutoFill) {
                                    // Without auto fill, price decimals come from field 3801 of
                                    // the raw reply. They default to 2 when the field is missing
                                    // or not a number.
                                    String decimal = TradeResult.extractField(zip, "3801");
                                    priceFlag = 2;
                                    if (decimal != null) {
                                        try {
                                            priceFlag = Integer.parseInt(decimal);
                                        } catch (Exception e) {
                                        }
                                    }
                                    this.priceDecimals = priceFlag;
                                    if (!this.priceNeedsFill) {
                                        return;
                                    }

                                    // The default price is written only when the field is still
                                    // empty. It is derived from fields 1181, 1178, 1156 and 1167,
                                    // each formatted to the same decimals.
                                    if (this.priceEdit.getText().toString().length() == 0) {
                                        String defaultPrice = AccountManager.formatDecimal(result.getString(0, "1181"), priceFlag);
                                        defaultPrice = AccountManager.normalizePrice(defaultPrice);
                                        String lowerLimit = AccountManager.formatDecimal(result.getString(0, "1178"), priceFlag);
                                        lowerLimit = AccountManager.normalizePrice(lowerLimit);
                                        this.defaultPrice = defaultPrice;

                                        String upperBoundary = AccountManager.formatDecimal(result.getString(0, "1156"), priceFlag);
                                        String lowerBoundary = AccountManager.formatDecimal(result.getString(0, "1167"), priceFlag);
                                        String price = AccountManager.getDefaultPrice(this.actionName, upperBoundary, lowerBoundary, defaultPrice, lowerLimit);
                                        this.priceEdit.setText(price);
                                        this.priceNeedsFill = false;
                                    }
                                }

                                // Sends the first quote request, which includes 2939, and turns on
                                // the poller's repeat of it.
                                requestQuotes();
                                this.refreshThread.quoteTicks = 0;
                                this.refreshThread.quotePending = true;
                                return;
                            }
                            // For an unsupported exchange, a dialog that cannot be dismissed any
                            // other way asks for confirmation. Confirming empties the code, and
                            // the watcher then resets the screen.
                            ConfirmDialog alert = new ConfirmDialog();
                            alert.message = "\u4ea4\u6613\u6240\u4e0d\u652f\u6301\u5f53\u524d\u8bc1\u5238\u4ea4\u6613\u4e1a\u52a1\u3002";
                            alert.setPositiveButton("\u786e\u5b9a", new ConfirmListener() {
                                public final void onListener() {
                                    stockCodeEdit.setText("");
                                }
                            });
                            alert.setCancelable(false);
                            alert.show(this);
                            return;
                        }
                    } else if (request == this.availableCountRequest) {
                        TradeResult result = TradeResult.parse(requestBody.data);
                        // The available count is taken from 1462 only on success with at least one
                        // row. Otherwise the shown count is kept.
                        if (result.isSuccess() && result.getRowCount() > 0) {
                            availableCountEdit.setText(result.getString(0, "1462", ""));
                        }
                        return;
                    } else if (request == this.submitRequest) {
                        // The form is cleared again whatever the result. On success the message
                        // quotes field 1042 of the first row; on failure it shows the text from
                        // 21009.
                        clearInputs();
                        TradeResult result = TradeResult.parse(requestBody.data);
                        if (result.isSuccess()) {
                            showMessage("\u3000\u3000" + "委托请求提交成功。合同号为：" + result.getString(0, "1042"));
                            return;
                        }
                        showMessage(result.getString("21009"));
                        return;
                    } else {
                        return;
                    }
                }
            }
        }
    }

    @Override
    public void netException(Request request, Exception e) {
        super.netException(request, e);
        // The message depends on which trade request was outstanding. Lookup and available-count
        // failures share one message, and a submit failure asks the user to check the day's
        // orders. Quote failures add nothing here.
        switch (this.requestId) {
            case 11102:
            case 12124:
                showMessageOnUiThread("\u7f51络中断\uff0c请设置网络连接");
                break;
            case 12526:
                showMessageOnUiThread("请求超时，请查询当日委托，确认是否成功提交 ");
                break;
        }
        this.requestId = -1;
    }

    @Override
    public void onDestroy() {
        // Setting the flag ends the poller's loop after its current sleep.
        super.onDestroy();
        // The poller ends after its current sleep. refreshThread stays, since the poller's last pass,
        // the watchers and late replies still use it.
        this.pollStopped = true;
    }

    private void showMessageOnUiThread(final String logMessage) {
        // The message is posted through runOnUiThread, so it shows on the UI thread whichever
        // thread reports the network error.
        runOnUiThread(new Runnable() {
            public final void run() {
                showMessage(logMessage);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            // The search key opens the stock search screen and then still falls through to the
            // checks below.
            startScreen(SearchStockScreen.class, null);
        }
        // While a submit is outstanding, back shows a notice and returns without calling super, so
        // the default back handling does not run.
        if (keyCode == KeyEvent.KEYCODE_BACK && this.requestId == 12526) {
            showMessage("\u59d4\u6258\u8bf7\u6c42已发送，请查询当日委托，确认是否成功提交", true);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    // Polls the available count (after ~2s) and the quotes (after ~5s) while the screen is alive
    final class QuotePollThread extends Thread {
        /**
         * Counters count 500 ms ticks since the code that owns each flag last zeroed it. The flags
         * arm the two requests.
         */
        public int queryTicks = 0;
        public boolean availableCountPending = false;
        public int quoteTicks = 0;
        public boolean quotePending = false;

        public final void run() {
            while (!OrderWithEachOtherEntrustNew.this.pollStopped) {
                // The exact equality fires the query only on the fourth tick after a price edit.
                // If the flag is set later, it waits for the next reset.
                if (this.availableCountPending && this.queryTicks == 4) {
                    OrderWithEachOtherEntrustNew.this.queryAvailableCount();
                }
                // requestQuotes zeroes quoteTicks, so while quotePending stays true this fires
                // every 10 ticks, about 5 s.
                if (this.quotePending && this.quoteTicks == 10) {
                    OrderWithEachOtherEntrustNew.this.requestQuotes();
                }
                try {
                    // An interrupt only cuts the sleep short. The loop goes on until pollStopped
                    // is set.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.toString();
                }
                this.queryTicks++;
                this.quoteTicks++;
            }
        }
    }

    private int getPriceColor(int price, int basePrice){
        // Prices above the base are red, equal prices gray and lower ones green. For example, with
        // base 1000, 1010 is red and 990 green.
        return price > basePrice ? Color.RED :
                (price == basePrice ? Color.GRAY : getResources().getColor(R.color.dzh_green));
    }

    @Override
    public final boolean onHeaderClick(View v) {
        // The header item tagged 0 closes the screen. Returning false leaves the click unconsumed.
        if (((Integer) v.getTag()).intValue() == 0) {
            finish();
        }
        return false;
    }

    @Override
    public final void configHeader(Context context, DzhHeader.HeaderConfig headerConfig) {
        // Style 40 with the title from the intent extras, and this activity receives header
        // clicks.
        headerConfig.style = 40;
        headerConfig.title = this.screenTitle;
        headerConfig.clickListener = this;
    }

    @Override
    public final void setHeader(DzhHeader dzhHeader) {
        // Replaces the header reference that init found, so onScreenEvent refreshes whichever
        // header was handed in.
        this.header = dzhHeader;
    }

    @Override
    protected final void onScreenEvent(ScreenEvent screenEvent) {
        super.onScreenEvent(screenEvent);
        // The header is refreshed after each screen event once the base class has handled it.
        this.header.refresh();
    }

    // Inserts the decimal point into a scaled integer price, "--" for zero
    private static String formatPrice(int priceValue, int decimalScale) {
        String priceString;
        // Zero maps to the placeholder that the quote tiles skip. Other values use their absolute
        // value.
        if (priceValue == 0) {
            priceString = "--";
        } else {
            priceString = String.valueOf(Math.abs(priceValue));
            // Leading zeros are added until there is at least one digit before the point. For
            // example, 5 with scale 2 becomes "005" and then "0.05", and 12345 with scale 2
            // becomes "123.45".
            while (priceString.length() <= decimalScale) {
                priceString = "0" + priceString;
            }
            // A scale of 0 leaves the digits without a point. For example, 42 stays "42".
            if (decimalScale != 0) {
                priceString = priceString.substring(0, priceString.length() - decimalScale) + "." + priceString.substring(priceString.length() - decimalScale);
            }
        }
        return priceString;
    }

}
