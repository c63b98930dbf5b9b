/*
 * Runs an order-entry screen that places buy orders when screenId is 0 and sell orders otherwise,
 * next to a table of rows loaded by the base fragment. Typing a six-digit code sends
 * requestStockInfo. Its reply picks the account, the limit prices and a default price, then starts
 * quote polling, whose 2939 and 2940 packets fill in the name, the trading mode and three depth
 * levels per side. Price changes query the maximum volume, either at once or later through
 * RefreshTimer, which shares tick counters and flags with the UI code. Submitting validates the
 * form, shows a confirm dialog, may run a suitability check on the buy screen, and then calls
 * submitEntrust; handleResponse matches each reply to the stored request objects by identity.
 */
package com.android.dazhihui.ui.delegate.screen.threetrade;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.cache.BatchRequest;
import com.android.dazhihui.cache.BaseResponse;
import com.android.dazhihui.cache.PacketReader;
import com.android.dazhihui.cache.PacketResponse;
import com.android.dazhihui.cache.Packet;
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
import com.android.dazhihui.ui.delegate.model.screen.TradeTableBaseFragment;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.SuitabilityManager;
import com.android.dazhihui.ui.screen.ScreenEvent;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.DropDownEditTextView;
import com.android.dazhihui.ui.widget.KeyboardHelper;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.base.app.R;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Also serves as the SuitabilityManager.CheckListener: onSubmitAfterCheck, onRequestError and
 * onNetworkError receive the outcome of the check that the confirm dialog starts on the buy
 * screen.
 */
public class ThreeTradeEntrustNew extends TradeTableBaseFragment implements SuitabilityManager.CheckListener {
    /**
     * Latest quote batch; each requestQuotes call replaces it.
     */
    BatchRequest quoteRequest;
    TextView buy2Label;
    TextView buy3Label;
    TextView sell1Label;
    TextView sell2Label;
    TextView sell3Label;
    TextView buy1Price;
    TextView sell1Price;
    TextView buy2Price;
    TextView sell2Price;
    TextView buy3Price;
    TextView sell3Price;
    TextView buy1Volume;
    TextView buy2Volume;
    TextView buy3Volume;
    TextView availableVolumeText;
    private Button submitButton;
    int screenId;
    KeyboardHelper keyboardHelper;
    /**
     * The selected row of AccountManager.accounts. Index 0 is compared with market codes and sent
     * as 1021, index 1 is sent as 1019, and an index 2 of "1" marks the preferred account when
     * several share a market. With no accounts it is three empty strings, which the submit check
     * rejects.
     */
    String[] accountRow;
    TextView buy1Label;
    /**
     * Created in loadArguments. The text watchers and reply handlers write its public flags and
     * counters directly, while its own thread reads them.
     */
    RefreshTimer refreshTimer;
    private String marketCode;
    private String stockName;
    /**
     * Decimal count for the integer prices in the quote packets, read from the 2939 packet. It is
     * 0 until then and is reset to 0 when the code is cleared.
     */
    int priceScale;
    /**
     * Previous close as a raw integer from 2939; compareColor checks depth and latest prices
     * against it, so both must share priceScale.
     */
    int preClosePrice;
    /**
     * Latest price string built from each 2940 packet; on the special broker it also becomes
     * defaultPrice.
     */
    String latestDealPrice;
    TextView sell1Volume;
    TextView sell2Volume;
    TextView sell3Volume;
    TextView latestDealPriceText;
    TextView lastDealPriceText;
    private LinearLayout buy1Row;
    private LinearLayout buy2Row;
    private LinearLayout buy3Row;
    private LinearLayout sell1Row;
    private LinearLayout sell2Row;
    private LinearLayout sell3Row;
    private LinearLayout lastDealRow;
    private LinearLayout latestDealRow;
    private LinearLayout dealModeRow;
    TextView dealModeText;
    TextView dealTypeText;
    private LinearLayout contentRow;
    private LinearLayout fiveLevelLayout;
    private LinearLayout codeRow;
    private LinearLayout priceRow;
    private LinearLayout countRow;
    private TextView availableLabel;
    private ImageView volumeMinusBtn;
    private ImageView volumeAddBtn;
    private ImageView priceMinusBtn;
    private ImageView priceAddBtn;
    DropDownEditTextView accountSpinner;
    TextView stockNameText;
    EditText stockCodeEdit;
    EditText stockPriceEdit;
    EditText stockVolumeEdit;
    TextView limitUpText;
    TextView limitDownText;
    /**
     * The code the requests use: either a full six-character code or "", kept up to date by the
     * code watcher.
     */
    String stockCode = "";
    /**
     * Price that requestMaxVolume sends when the price field is empty. It comes from buy1 in the
     * stock-info reply, or from the latest price on the special broker.
     */
    private String defaultPrice = "";
    /**
     * Both values come from the fragment arguments: a code to enter at start-up, and an account
     * number that overrides the automatic account choice when it matches the stock's market.
     */
    private String initialStockCode = null;
    private String initialAccount = null;
    /**
     * True until a default price has been written into the price field for the current stock.
     * While it is true, every price change queries the maximum volume at once. Clearing the code
     * sets it back to true.
     */
    boolean priceAutoFill = true;
    /**
     * Cash figure used to recompute affordable lots after price changes; those recomputations run
     * only while it is above zero.
     */
    double availableFunds = 0.0d;
    String actionLabel = "";
    String maxLabel = "";
    /**
     * Set to 1 while an order submit is outstanding and to -1 otherwise; netException and
     * handleTimeout show the check-your-orders hint only when it is 1.
     */
    private int pendingRequestType = -1;
    /**
     * Chooses the step of the price plus and minus buttons. A value of 2 steps by 0.01 and 3 steps
     * by 0.001. Any other value, including -1 from an unreadable reply, steps by 0.01 and formats
     * with priceFormat.
     */
    int priceDecimalPlaces = 2;
    String lastInputPrice = "";
    private String placeholderText = "";
    /**
     * Decimal pattern for the default price step, rebuilt from the number of digits after the dot
     * in each auto-filled price.
     */
    String priceFormat = "0.00";
    /**
     * False until a 2939 packet has been handled for the current code; while it is false,
     * requestQuotes asks for 2939 as well as 2940.
     */
    boolean quoteReceived = false;
    /**
     * Set when the 2939 packet has flag 67 and type 1 or 2. In that mode each 2940 packet also
     * writes its first buy level into lastDealPriceText.
     */
    boolean matchedMode = false;
    /**
     * Set for one broker id in loadArguments. It makes decimals, limit prices and the default
     * price come from the quote packets instead of the stock-info reply.
     */
    private boolean isSpecialBroker = false;
    /**
     * Read by RefreshTimer's thread, hence volatile. It is false while the poller runs, and true
     * before the first start and after onDestroy.
     */
    private volatile boolean firstStart = true;
    /**
     * The last request of each kind. handleResponse compares each reply's request with these, so a
     * reply to a superseded request matches none and gets only the base-class handling.
     */
    private TradeRequest stockInfoRequest = null;
    private TradeRequest maxVolumeRequest = null;
    private TradeRequest submitRequest = null;

    // Background poller: every 500 ms it counts ticks and re-queries the max volume and the quotes.
    class RefreshTimer extends Thread {
        /**
         * Half-second ticks since the price watcher last asked for a delayed volume query.
         */
        public int volumeTicks = 0;
        /**
         * Set by the price watcher on the buy screen once the autofill is done; requestMaxVolume
         * clears it.
         */
        public boolean volumeQueryPending = false;
        /**
         * Ticks since the last quote request; requestQuotes and the stock-info reply set it back
         * to 0.
         */
        public int quoteTicks = 0;
        /**
         * Turned on after a successful stock-info reply and turned off when the code is cleared.
         */
        public boolean quotePollEnabled = false;

        RefreshTimer() {
        }

        @Override
        public final void run() {
            // The loop runs only while firstStart is false. onDestroy() sets firstStart back to true, so
            // the thread ends after its current sleep. One pass takes about 500 ms.
            while (!ThreeTradeEntrustNew.this.firstStart) {
                // Fires about 2 s after the price watcher reset volumeTicks. The test is for
                // exactly 4, so each reset gives at most one query, and another price change
                // restarts the wait.
                if (this.volumeQueryPending && this.volumeTicks == 4) {
                    ThreeTradeEntrustNew.this.requestMaxVolume();
                }
                // Ten ticks is about 5 s. requestQuotes resets quoteTicks, which gives one poll
                // every 5 s while polling is enabled. If it sends nothing because the user is not
                // logged in, the count runs past 10 and polling stays idle until the counter is
                // reset somewhere else.
                if (this.quotePollEnabled && this.quoteTicks == 10) {
                    ThreeTradeEntrustNew.this.requestQuotes();
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    // An interruption only cuts the current sleep short; the loop then checks
                    // firstStart again and keeps going.
                    e.toString();
                }
                // Both counters keep growing between resets; the equality tests above match once
                // per reset.
                this.volumeTicks++;
                this.quoteTicks++;
            }
        }
    }

    @Override
    public final void initViews() {
        View v = layoutInflater.inflate(R.layout.three_trade_entrust_new, null);
        setContentView(v);
        this.availableLabel = v.findViewById(R.id.can_num_text);
        this.stockNameText = v.findViewById(R.id.stock_name_text);
        this.accountSpinner = v.findViewById(R.id.account_spinner1);
        this.submitButton = v.findViewById(R.id.operate_btn);
        this.stockCodeEdit = v.findViewById(R.id.stock_code_et);
        this.dealModeRow = v.findViewById(R.id.ll_zrfs_cj);
        this.dealModeText = v.findViewById(R.id.tv_zrfs);
        this.dealTypeText = v.findViewById(R.id.tv_cj);
        this.stockPriceEdit = v.findViewById(R.id.stock_price_et);
        this.limitDownText = v.findViewById(R.id.tv_dt);
        this.stockVolumeEdit = v.findViewById(R.id.stock_operate_et);
        this.availableVolumeText = v.findViewById(R.id.can_num_value_text);
        this.limitUpText = v.findViewById(R.id.tv_zt);
        this.buy1Label = v.findViewById(R.id.tv_buy1_name);
        this.buy2Label = v.findViewById(R.id.tv_buy2_name);
        this.buy3Label = v.findViewById(R.id.tv_buy3_name);
        this.sell1Label = v.findViewById(R.id.tv_sell1_name);
        this.sell2Label = v.findViewById(R.id.tv_sell2_name);
        this.sell3Label = v.findViewById(R.id.tv_sell3_name);
        this.buy1Price = v.findViewById(R.id.buy01_price_text);
        this.sell1Price = v.findViewById(R.id.sell01_price_text);
        this.buy2Price = v.findViewById(R.id.buy02_price_text);
        this.sell2Price = v.findViewById(R.id.sell02_price_text);
        this.buy3Price = v.findViewById(R.id.buy03_price_text);
        this.sell3Price = v.findViewById(R.id.sell03_price_text);
        this.buy1Volume = v.findViewById(R.id.buy01_num_text);
        this.buy2Volume = v.findViewById(R.id.buy02_num_text);
        this.buy3Volume = v.findViewById(R.id.buy03_num_text);
        this.sell1Volume = v.findViewById(R.id.sell01_num_text);
        this.sell2Volume = v.findViewById(R.id.sell02_num_text);
        this.sell3Volume = v.findViewById(R.id.sell03_num_text);
        this.latestDealPriceText = v.findViewById(R.id.tv_zxcjj);
        this.lastDealPriceText = v.findViewById(R.id.tv_ckcjj);
        this.volumeMinusBtn = v.findViewById(R.id.num_plus_btn);
        this.volumeAddBtn = v.findViewById(R.id.num_add_btn);
        this.priceMinusBtn = v.findViewById(R.id.price_plus_btn);
        this.priceAddBtn = v.findViewById(R.id.price_add_btn);
        this.buy1Row = v.findViewById(R.id.buy_1);
        this.buy2Row = v.findViewById(R.id.buy_2);
        this.buy3Row = v.findViewById(R.id.buy_3);
        this.sell1Row = v.findViewById(R.id.sall_1);
        this.sell2Row = v.findViewById(R.id.sall_2);
        this.sell3Row = v.findViewById(R.id.sall_3);
        this.lastDealRow = v.findViewById(R.id.ll_ckcjc);
        this.latestDealRow = v.findViewById(R.id.ll_zxcjj);
        this.fiveLevelLayout = v.findViewById(R.id.five_buyorsell);
        this.codeRow = v.findViewById(R.id.ll_code);
        this.priceRow = v.findViewById(R.id.ll_price);
        this.countRow = v.findViewById(R.id.ll_count);
        this.contentRow = v.findViewById(R.id.ll_content3);
        // The number keyboard is bound to the volume field and to the host activity's root view.
        // The cast means this fragment works only inside ThreeTradeFragmentActivity.
        View baseView = ((ThreeTradeFragmentActivity) getActivity()).rootView;
        this.keyboardHelper = new KeyboardHelper(baseView, getActivity(), this.stockVolumeEdit, baseView.findViewById(R.id.trade_content_base));
        // Keeps accountRow in step with the spinner. The index matches AccountManager.accounts
        // because loadArguments fills the spinner from that array in the same order.
        this.accountSpinner.setOnItemChangeListener(new DropDownEditTextView.OnItemChangeListener() {
            @Override
            public final void onItemChange(String str, int index) {
                // A null item leaves accountRow unchanged.
                if (str != null) {
                    if (AccountManager.accounts.length == 0) {
                        ThreeTradeEntrustNew.this.accountRow = new String[]{"", "", ""};
                    } else {
                        ThreeTradeEntrustNew.this.accountRow = AccountManager.accounts[index];
                    }
                }
            }
        });
        this.submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (ThreeTradeEntrustNew.this.keyboardHelper.isShowing()) {
                    ThreeTradeEntrustNew.this.keyboardHelper.hide();
                }
                // The checks run in order: an account row with a non-empty market and number, then
                // a non-empty code, price and volume, then a full six-digit code. The first check
                // that fails shows its prompt, and nothing is sent.
                if (ThreeTradeEntrustNew.this.accountRow == null || ThreeTradeEntrustNew.this.accountRow[0] == null || ThreeTradeEntrustNew.this.accountRow[1] == null || ThreeTradeEntrustNew.this.accountRow[0].equals("") || ThreeTradeEntrustNew.this.accountRow[1].equals("")) {
                    ThreeTradeEntrustNew.this.showPrompt("　　没有股东帐号，无法完成交易。");
                } else if (ThreeTradeEntrustNew.this.stockCodeEdit.getText().length() == 0 || ThreeTradeEntrustNew.this.stockPriceEdit.getText().length() == 0 || ThreeTradeEntrustNew.this.stockVolumeEdit.getText().length() == 0) {
                    ThreeTradeEntrustNew.this.showPrompt("　　股票代码、价格、数量都必须填写。");
                } else if (ThreeTradeEntrustNew.this.stockCodeEdit.getText().length() != 6) {
                    ThreeTradeEntrustNew.this.showPrompt("　　股票代码须为完整 6 位。");
                } else {
                    // The confirmation text lists the account, name, code, volume and price.
                    String showContent = "股东账号:" + ThreeTradeEntrustNew.this.accountSpinner.getCurrentItem() + "\n";
                    showContent = showContent + "股票名称:" + ThreeTradeEntrustNew.this.stockNameText.getText().toString() + "\n";
                    showContent = (showContent + "股票代码:" + ThreeTradeEntrustNew.this.stockCodeEdit.getText().toString() + "\n") + "委托数量:" + ThreeTradeEntrustNew.this.stockVolumeEdit.getText().toString() + "\n";
                    double m = 0.0d;
                    double n = 0.0d;
                    // Compares the entered volume with the maximum shown. For example, 500 against
                    // a maximum of 300 appends a note that the trade may fail, but the user can
                    // still confirm. An empty field counts as 0.
                    String t1 = ThreeTradeEntrustNew.this.stockVolumeEdit.getText().toString();
                    String t2 = ThreeTradeEntrustNew.this.availableVolumeText.getText().toString();
                    if (!t1.equals("")) {
                        m = NumberUtils.parseDouble(t1);
                    }
                    if (!t2.equals("")) {
                        n = NumberUtils.parseDouble(t2);
                    }
                    showContent = showContent + "委托价格:" + ThreeTradeEntrustNew.this.stockPriceEdit.getText().toString() + "\n";
                    StringBuffer s1 = new StringBuffer();
                    if (m > n) {
                        s1.append(ThreeTradeEntrustNew.this.actionLabel + "的数量大于" + ThreeTradeEntrustNew.this.maxLabel + "，\n");
                    }
                    String s2 = s1.toString();
                    if (s2.length() != 0) {
                        s2 = s2 + "交易可能不会成功。";
                    }
                    showContent = showContent + s2;
                    ConfirmDialog dialog = new ConfirmDialog();
                    dialog.setTitle(ThreeTradeEntrustNew.this.actionLabel + "确认");
                    dialog.message = showContent;
                    dialog.setPositiveButton(ThreeTradeEntrustNew.this.getString(R.string.confirm), new ConfirmDialog.ConfirmListener() {
                        @Override
                        public final void onListener() {
                            // Only the buy screen runs the suitability check, and only when it is
                            // enabled in the config. Its outcome comes back through
                            // onSubmitAfterCheck, onRequestError or onNetworkError. Every other case
                            // submits directly with no extra string.
                            if (ThreeTradeEntrustNew.this.screenId == 0 && AppConfig.isAppropriatenessEnabled()) {
                                SuitabilityManager.getInstance().reset();
                                SuitabilityManager.getInstance().startCheck(ThreeTradeEntrustNew.this.getActivity(), ThreeTradeEntrustNew.this, ThreeTradeEntrustNew.this.stockCodeEdit.getText().toString(), ThreeTradeEntrustNew.this.accountRow[0], ThreeTradeEntrustNew.this.accountRow[1], "11", "21", "0");
                            } else {
                                ThreeTradeEntrustNew.this.submitEntrust(null);
                            }
                        }
                    });
                    // Cancel does nothing, so the form keeps its values.
                    dialog.setNegativeButton(ThreeTradeEntrustNew.this.getString(R.string.cancel), new ConfirmDialog.ConfirmListener() {
                        @Override
                        public final void onListener() {
                        }
                    });
                    dialog.show(ThreeTradeEntrustNew.this.getActivity());
                }
            }
        });
        // Returning true consumes the touch, so the field's own touch handling does not run; the
        // helper keyboard is shown and the cursor moves to the end instead.
        this.stockVolumeEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View v, MotionEvent event) {
                ThreeTradeEntrustNew.this.keyboardHelper.show();
                ThreeTradeEntrustNew.this.stockVolumeEdit.requestFocus();
                ThreeTradeEntrustNew.this.stockVolumeEdit.setSelection(ThreeTradeEntrustNew.this.stockVolumeEdit.getText().length());
                return true;
            }
        });
        // Every focus change, including the requestFocus calls from the touch handler and the
        // volume buttons, shows or hides the helper keyboard.
        this.stockVolumeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public final void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    ThreeTradeEntrustNew.this.keyboardHelper.show();
                } else {
                    ThreeTradeEntrustNew.this.keyboardHelper.hide();
                }
            }
        });
        this.volumeMinusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Acts only for a full code with a known name and a non-empty volume. On screens 0
                // and 1, codes that start with 83, 43, 82 or 87 step by 1000 and all others by
                // 100; other screens step by 100. The step is taken only if the result stays at
                // zero or above: 1500 on an 83 code becomes 500, while 800 stays 800.
                if (ThreeTradeEntrustNew.this.stockCode.length() == 6 && ThreeTradeEntrustNew.this.stockNameText.getText().toString() != null && !ThreeTradeEntrustNew.this.stockNameText.getText().toString().equals("") && ThreeTradeEntrustNew.this.stockVolumeEdit.getText().toString() != null && !ThreeTradeEntrustNew.this.stockVolumeEdit.getText().toString().equals("")) {
                    int num = NumberUtils.parseInt(ThreeTradeEntrustNew.this.stockVolumeEdit.getText().toString());
                    if (ThreeTradeEntrustNew.this.screenId == 0 || ThreeTradeEntrustNew.this.screenId == 1) {
                        String type = ThreeTradeEntrustNew.this.stockCode.substring(0, 2);
                        if (type.equals("83") || type.equals("43") || type.equals("82") || type.equals("87")) {
                            if (num >= 1000) {
                                ThreeTradeEntrustNew.this.stockVolumeEdit.setText(num - 1000 + "");
                            }
                        } else if (num >= 100) {
                            ThreeTradeEntrustNew.this.stockVolumeEdit.setText(num - 100 + "");
                        }
                    } else if (num >= 100) {
                        ThreeTradeEntrustNew.this.stockVolumeEdit.setText(num - 100 + "");
                    }
                    ThreeTradeEntrustNew.this.stockVolumeEdit.setSelection(ThreeTradeEntrustNew.this.stockVolumeEdit.getText().length());
                    ThreeTradeEntrustNew.this.stockVolumeEdit.requestFocus();
                }
            }
        });
        this.volumeAddBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Needs the same code and name conditions. An empty volume starts at one step,
                // 1000 or 100 by the same prefix rule, and any other volume grows by one step, so
                // 200 on a 100-step code becomes 300.
                if (ThreeTradeEntrustNew.this.stockCode.length() == 6 && ThreeTradeEntrustNew.this.stockNameText.getText().toString() != null && !ThreeTradeEntrustNew.this.stockNameText.getText().toString().equals("")) {
                    if (ThreeTradeEntrustNew.this.stockVolumeEdit.getText().toString() == null || ThreeTradeEntrustNew.this.stockVolumeEdit.getText().toString().equals("")) {
                        if (ThreeTradeEntrustNew.this.screenId == 0 || ThreeTradeEntrustNew.this.screenId == 1) {
                            String type = ThreeTradeEntrustNew.this.stockCode.substring(0, 2);
                            if (type.equals("83") || type.equals("43") || type.equals("82") || type.equals("87")) {
                                ThreeTradeEntrustNew.this.stockVolumeEdit.setText("1000");
                            } else {
                                ThreeTradeEntrustNew.this.stockVolumeEdit.setText("100");
                            }
                        } else {
                            ThreeTradeEntrustNew.this.stockVolumeEdit.setText("100");
                        }
                    } else {
                        int num = NumberUtils.parseInt(ThreeTradeEntrustNew.this.stockVolumeEdit.getText().toString());
                        if (ThreeTradeEntrustNew.this.screenId == 0 || ThreeTradeEntrustNew.this.screenId == 1) {
                            String type = ThreeTradeEntrustNew.this.stockCode.substring(0, 2);
                            if (type.equals("83") || type.equals("43") || type.equals("82") || type.equals("87")) {
                                ThreeTradeEntrustNew.this.stockVolumeEdit.setText(num + 1000 + "");
                            } else {
                                ThreeTradeEntrustNew.this.stockVolumeEdit.setText(num + 100 + "");
                            }
                        } else {
                            ThreeTradeEntrustNew.this.stockVolumeEdit.setText(num + 100 + "");
                        }
                    }
                    ThreeTradeEntrustNew.this.stockVolumeEdit.setSelection(ThreeTradeEntrustNew.this.stockVolumeEdit.getText().length());
                    ThreeTradeEntrustNew.this.stockVolumeEdit.requestFocus();
                }
            }
        });
        this.priceMinusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Needs a full code, a name and a price. A positive price drops by one step: 10.00
                // with two decimals gives 9.99, and 1.250 with three gives 1.249. A zero price is
                // left as it is.
                if (ThreeTradeEntrustNew.this.stockCode.length() == 6 && ThreeTradeEntrustNew.this.stockNameText.getText().toString() != null && !ThreeTradeEntrustNew.this.stockNameText.getText().toString().equals("") && ThreeTradeEntrustNew.this.stockPriceEdit.getText().toString() != null && !ThreeTradeEntrustNew.this.stockPriceEdit.getText().toString().equals("")) {
                    double priceVo = NumberUtils.parseDouble(ThreeTradeEntrustNew.this.stockPriceEdit.getText().toString());
                    if (priceVo > 0.0d) {
                        switch (ThreeTradeEntrustNew.this.priceDecimalPlaces) {
                            case 2:
                                ThreeTradeEntrustNew.this.stockPriceEdit.setText(NumberUtils.format(priceVo - 0.01d, "0.00"));
                                break;
                            case 3:
                                ThreeTradeEntrustNew.this.stockPriceEdit.setText(NumberUtils.format(priceVo - 0.001d, "0.000"));
                                break;
                            default:
                                ThreeTradeEntrustNew.this.stockPriceEdit.setText(NumberUtils.format(priceVo - 0.01d, ThreeTradeEntrustNew.this.priceFormat));
                                break;
                        }
                    }
                    // Affordable volume in whole lots of 100. Funds of 10000 at a price of 9.99
                    // give 1001.0; divided by 100 that is 10.01, truncated to 10, then multiplied
                    // by 100 gives 1000.
                    if (ThreeTradeEntrustNew.this.availableFunds > 0.0d && NumberUtils.parseDouble(ThreeTradeEntrustNew.this.stockPriceEdit.getText().toString()) > 0.0d) {
                        ThreeTradeEntrustNew.this.availableVolumeText.setText((((int) ((ThreeTradeEntrustNew.this.availableFunds / NumberUtils.parseDouble(ThreeTradeEntrustNew.this.stockPriceEdit.getText().toString())) / 100.0d)) * 100) + "");
                    }
                }
            }
        });
        this.priceAddBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // An empty price starts at 0.01 whatever the decimal setting; any other price
                // rises by the same step the minus button uses.
                if (ThreeTradeEntrustNew.this.stockCode.length() == 6 && ThreeTradeEntrustNew.this.stockNameText.getText().toString() != null && !ThreeTradeEntrustNew.this.stockNameText.getText().toString().equals("")) {
                    if (ThreeTradeEntrustNew.this.stockPriceEdit.getText().toString() == null || ThreeTradeEntrustNew.this.stockPriceEdit.getText().toString().equals("")) {
                        ThreeTradeEntrustNew.this.stockPriceEdit.setText("0.01");
                    } else {
                        double priceVo = NumberUtils.parseDouble(ThreeTradeEntrustNew.this.stockPriceEdit.getText().toString());
                        switch (ThreeTradeEntrustNew.this.priceDecimalPlaces) {
                            case 2:
                                ThreeTradeEntrustNew.this.stockPriceEdit.setText(NumberUtils.format(priceVo + 0.01d, "0.00"));
                                break;
                            case 3:
                                ThreeTradeEntrustNew.this.stockPriceEdit.setText(NumberUtils.format(priceVo + 0.001d, "0.000"));
                                break;
                            default:
                                ThreeTradeEntrustNew.this.stockPriceEdit.setText(NumberUtils.format(priceVo + 0.01d, ThreeTradeEntrustNew.this.priceFormat));
                                break;
                        }
                    }
                    if (ThreeTradeEntrustNew.this.availableFunds > 0.0d && NumberUtils.parseDouble(ThreeTradeEntrustNew.this.stockPriceEdit.getText().toString()) > 0.0d) {
                        ThreeTradeEntrustNew.this.availableVolumeText.setText((((int) ((ThreeTradeEntrustNew.this.availableFunds / NumberUtils.parseDouble(ThreeTradeEntrustNew.this.stockPriceEdit.getText().toString())) / 100.0d)) * 100) + "");
                    }
                }
            }
        });
        // Tapping a limit price copies it into the price field unless it shows "--". The price
        // watcher then reacts as it does to typing.
        this.limitUpText.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (!ThreeTradeEntrustNew.this.limitUpText.getText().toString().equals("--")) {
                    ThreeTradeEntrustNew.this.stockPriceEdit.setText(ThreeTradeEntrustNew.this.limitUpText.getText().toString());
                }
            }
        });
        // Works the same way for the lower limit.
        this.limitDownText.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (!ThreeTradeEntrustNew.this.limitDownText.getText().toString().equals("--")) {
                    ThreeTradeEntrustNew.this.stockPriceEdit.setText(ThreeTradeEntrustNew.this.limitDownText.getText().toString());
                }
            }
        });
        this.stockPriceEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public final boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2) {
                // On Done, the affordable lots are recomputed as above. Returning false lets the
                // default Done handling go on.
                if (arg1 == EditorInfo.IME_ACTION_DONE && ThreeTradeEntrustNew.this.stockNameText.getText().toString() != null && !ThreeTradeEntrustNew.this.stockNameText.getText().toString().equals("") && ThreeTradeEntrustNew.this.availableFunds > 0.0d && NumberUtils.parseDouble(ThreeTradeEntrustNew.this.stockPriceEdit.getText().toString()) > 0.0d) {
                    ThreeTradeEntrustNew.this.availableVolumeText.setText((((long) ((ThreeTradeEntrustNew.this.availableFunds / NumberUtils.parseDouble(ThreeTradeEntrustNew.this.stockPriceEdit.getText().toString())) / 100.0d)) * 100) + "");
                }
                return false;
            }
        });
        // Caps the field at six characters, so the watcher's six-character branch is the
        // complete-code case.
        this.stockCodeEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        this.stockCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public final void afterTextChanged(Editable arg0) {
            }

            @Override
            public final void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public final void onTextChanged(CharSequence s, int start, int before, int count) {
                // A complete code is stored and looked up with requestStockInfo, and the soft
                // keyboard is hidden. setText calls from code also reach this watcher, which is
                // how clearStockCode resets the form.
                if (s.length() == 6) {
                    ThreeTradeEntrustNew.this.stockCode = s.toString();
                    ThreeTradeEntrustNew.this.requestStockInfo();
                    ((InputMethodManager) ThreeTradeEntrustNew.this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(ThreeTradeEntrustNew.this.stockCodeEdit.getWindowToken(), 0);
                    return;
                }
                // Incomplete code: reset every field shown for the previous stock
                if (ThreeTradeEntrustNew.this.keyboardHelper != null) {
                    // A maxQuantity of 0 removes the previous stock's limit from the helper
                    // keyboard.
                    ThreeTradeEntrustNew.this.keyboardHelper.maxQuantity = 0;
                }
                // stockCode is cleared before the price field. Any requestMaxVolume call caused by
                // the price setText below, whether direct or from the timer, then fails its
                // six-character check and sends nothing.
                ThreeTradeEntrustNew.this.stockCode = "";
                ThreeTradeEntrustNew.this.stockNameText.setText("");
                ThreeTradeEntrustNew.this.stockPriceEdit.setText("");
                ThreeTradeEntrustNew.this.stockVolumeEdit.setText("");
                // "--" is the text that the tap handlers and the limit handlers skip.
                ThreeTradeEntrustNew.this.availableVolumeText.setText("--");
                ThreeTradeEntrustNew.this.limitDownText.setText("--");
                ThreeTradeEntrustNew.this.limitUpText.setText("--");
                ThreeTradeEntrustNew.this.buy1Price.setText("--");
                ThreeTradeEntrustNew.this.buy1Price.setTextColor(Color.BLACK);
                ThreeTradeEntrustNew.this.sell1Price.setText("--");
                ThreeTradeEntrustNew.this.sell1Price.setTextColor(Color.BLACK);
                ThreeTradeEntrustNew.this.buy2Price.setText("--");
                ThreeTradeEntrustNew.this.buy2Price.setTextColor(Color.BLACK);
                ThreeTradeEntrustNew.this.sell2Price.setText("--");
                ThreeTradeEntrustNew.this.sell2Price.setTextColor(Color.BLACK);
                ThreeTradeEntrustNew.this.buy3Price.setText("--");
                ThreeTradeEntrustNew.this.buy3Price.setTextColor(Color.BLACK);
                ThreeTradeEntrustNew.this.sell3Price.setText("--");
                ThreeTradeEntrustNew.this.sell3Price.setTextColor(Color.BLACK);
                ThreeTradeEntrustNew.this.latestDealPriceText.setText("--");
                ThreeTradeEntrustNew.this.latestDealPriceText.setTextColor(Color.BLACK);
                ThreeTradeEntrustNew.this.lastDealPriceText.setText("--");
                ThreeTradeEntrustNew.this.lastDealPriceText.setTextColor(Color.BLACK);
                ThreeTradeEntrustNew.this.buy1Volume.setText("--");
                ThreeTradeEntrustNew.this.buy1Volume.setTextColor(Color.BLACK);
                ThreeTradeEntrustNew.this.buy2Volume.setText("--");
                ThreeTradeEntrustNew.this.buy2Volume.setTextColor(Color.BLACK);
                ThreeTradeEntrustNew.this.buy3Volume.setText("--");
                ThreeTradeEntrustNew.this.buy3Volume.setTextColor(Color.BLACK);
                ThreeTradeEntrustNew.this.sell1Volume.setText("--");
                ThreeTradeEntrustNew.this.sell1Volume.setTextColor(Color.BLACK);
                ThreeTradeEntrustNew.this.sell2Volume.setText("--");
                ThreeTradeEntrustNew.this.sell2Volume.setTextColor(Color.BLACK);
                ThreeTradeEntrustNew.this.sell3Volume.setText("--");
                ThreeTradeEntrustNew.this.sell3Volume.setTextColor(Color.BLACK);
                // With quoteReceived false, the next requestQuotes asks for 2939 again. Turning
                // off quotePollEnabled stops the polling, and setting priceAutoFill to true lets
                // the next stock's reply fill in a default price. refreshTimer must already exist
                // here, which loadArguments makes sure of before the first clearStockCode.
                ThreeTradeEntrustNew.this.quoteReceived = false;
                ThreeTradeEntrustNew.this.latestDealPrice = null;
                ThreeTradeEntrustNew.this.priceScale = 0;
                ThreeTradeEntrustNew.this.preClosePrice = 0;
                ThreeTradeEntrustNew.this.refreshTimer.quotePollEnabled = false;
                ThreeTradeEntrustNew.this.priceAutoFill = true;
                // Restores the default level names that the matched mode replaces.
                ThreeTradeEntrustNew.this.buy1Label.setText("买一");
                ThreeTradeEntrustNew.this.sell1Label.setText("卖一");
                ThreeTradeEntrustNew.this.buy2Label.setText("买二");
                ThreeTradeEntrustNew.this.sell2Label.setText("卖二");
                ThreeTradeEntrustNew.this.buy3Label.setText("买三");
                ThreeTradeEntrustNew.this.sell3Label.setText("卖三");
                ThreeTradeEntrustNew.this.dealModeText.setText("");
                ThreeTradeEntrustNew.this.dealTypeText.setText("");
                ThreeTradeEntrustNew.this.matchedMode = false;
            }
        });
        this.stockPriceEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public final void afterTextChanged(Editable arg0) {
            }

            @Override
            public final void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public final void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                ThreeTradeEntrustNew.this.lastInputPrice = ThreeTradeEntrustNew.this.stockPriceEdit.getText().toString();
                // While the default price is still due, each change queries the maximum volume at
                // once. That includes the setText that writes the default price, because
                // priceAutoFill turns false only after it. After that, only the buy screen queries
                // again, through the timer about 2 s after the last change; the sell screen does
                // not query on later edits.
                if (ThreeTradeEntrustNew.this.priceAutoFill) {
                    ThreeTradeEntrustNew.this.requestMaxVolume();
                } else if (ThreeTradeEntrustNew.this.screenId == 0) {
                    ThreeTradeEntrustNew.this.refreshTimer.volumeTicks = 0;
                    ThreeTradeEntrustNew.this.refreshTimer.volumeQueryPending = true;
                }
            }
        });
        // Tapping a depth row copies its price into the price field, skipping empty text and "--";
        // the five rows below do the same with their own prices.
        this.buy1Row.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (!TextUtils.isEmpty(ThreeTradeEntrustNew.this.buy1Price.getText().toString()) && !"--".equals(ThreeTradeEntrustNew.this.buy1Price.getText().toString())) {
                    ThreeTradeEntrustNew.this.stockPriceEdit.setText(ThreeTradeEntrustNew.this.buy1Price.getText().toString());
                }
            }
        });
        this.buy2Row.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (!TextUtils.isEmpty(ThreeTradeEntrustNew.this.buy2Price.getText().toString()) && !"--".equals(ThreeTradeEntrustNew.this.buy2Price.getText().toString())) {
                    ThreeTradeEntrustNew.this.stockPriceEdit.setText(ThreeTradeEntrustNew.this.buy2Price.getText().toString());
                }
            }
        });
        this.buy3Row.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (!TextUtils.isEmpty(ThreeTradeEntrustNew.this.buy3Price.getText().toString()) && !"--".equals(ThreeTradeEntrustNew.this.buy3Price.getText().toString())) {
                    ThreeTradeEntrustNew.this.stockPriceEdit.setText(ThreeTradeEntrustNew.this.buy3Price.getText().toString());
                }
            }
        });
        this.sell1Row.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (!TextUtils.isEmpty(ThreeTradeEntrustNew.this.sell1Price.getText().toString()) && !"--".equals(ThreeTradeEntrustNew.this.sell1Price.getText().toString())) {
                    ThreeTradeEntrustNew.this.stockPriceEdit.setText(ThreeTradeEntrustNew.this.sell1Price.getText().toString());
                }
            }
        });
        this.sell2Row.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (!TextUtils.isEmpty(ThreeTradeEntrustNew.this.sell2Price.getText().toString()) && !"--".equals(ThreeTradeEntrustNew.this.sell2Price.getText().toString())) {
                    ThreeTradeEntrustNew.this.stockPriceEdit.setText(ThreeTradeEntrustNew.this.sell2Price.getText().toString());
                }
            }
        });
        this.sell3Row.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (!TextUtils.isEmpty(ThreeTradeEntrustNew.this.sell3Price.getText().toString()) && !"--".equals(ThreeTradeEntrustNew.this.sell3Price.getText().toString())) {
                    ThreeTradeEntrustNew.this.stockPriceEdit.setText(ThreeTradeEntrustNew.this.sell3Price.getText().toString());
                }
            }
        });
        // The two deal-price rows work the same way.
        this.lastDealRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (!TextUtils.isEmpty(ThreeTradeEntrustNew.this.lastDealPriceText.getText().toString()) && !"--".equals(ThreeTradeEntrustNew.this.lastDealPriceText.getText().toString())) {
                    ThreeTradeEntrustNew.this.stockPriceEdit.setText(ThreeTradeEntrustNew.this.lastDealPriceText.getText().toString());
                }
            }
        });
        this.latestDealRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (!TextUtils.isEmpty(ThreeTradeEntrustNew.this.latestDealPriceText.getText().toString()) && !"--".equals(ThreeTradeEntrustNew.this.latestDealPriceText.getText().toString())) {
                    ThreeTradeEntrustNew.this.stockPriceEdit.setText(ThreeTradeEntrustNew.this.latestDealPriceText.getText().toString());
                }
            }
        });
        // loadArguments must run before clearStockCode. It creates refreshTimer, and clearing the
        // code runs the reset branch of the code watcher, which writes to refreshTimer.
        loadArguments();
        clearStockCode();
        // Setting the field runs the code watcher, which clears stockCode unless the code has six
        // characters. stockCode is then set directly, so requestStockInfo sends this code in
        // either case.
        if (this.initialStockCode != null) {
            this.stockCodeEdit.setText(this.initialStockCode);
            this.stockCode = this.initialStockCode;
            requestStockInfo();
        }
    }

    /**
     * A pending suitability check is resumed only when the check is enabled and this fragment is
     * still the manager's current listener.
     */
    @Override
    public final void onResume() {
        super.onResume();
        if (AppConfig.isAppropriatenessEnabled() && SuitabilityManager.getInstance().isCurrentListener(this) && SuitabilityManager.getInstance().resumePending) {
            SuitabilityManager.getInstance().resumeCheck();
        }
    }

    /**
     * Only sets the base-class flag; no load starts here.
     */
    @Override
    public final void enableAutoLoad() {
        this.autoLoadEnabled = true;
    }

    private void loadArguments() {
        Bundle args = getArguments();
        ArrayList<String> acconutList;
        if (args != null) {
            // Bundle.getInt returns 0 for a missing key, and the field is 0 when there are no
            // arguments, so both cases open the buy screen.
            this.screenId = args.getInt("screenId");
            this.initialStockCode = args.getString("scode");
            this.initialAccount = args.getString("saccount");
        }
        // This one broker id turns on the quote-packet path described at isSpecialBroker.
        if (AppConfig.getBrokerId() == 8661) {
            this.isSpecialBroker = true;
        }
        // A new timer object is created on every call, but it is started only while firstStart is
        // true. Setting firstStart to false, before the start, is what keeps the run loop going.
        this.refreshTimer = new RefreshTimer();
        if (this.firstStart) {
            this.firstStart = false;
            this.refreshTimer.start();
        }
        // These labels are used by the button, the maximum caption, the confirm dialog title and
        // getDefaultPrice.
        if (this.screenId == 0) {
            this.actionLabel = "买入";
        } else {
            this.actionLabel = "卖出";
        }
        if (this.screenId == 0) {
            this.maxLabel = "最多可买";
        } else {
            this.maxLabel = "最多可卖";
        }
        this.submitButton.setText(this.actionLabel);
        this.availableLabel.setText(this.maxLabel);
        // Each entry shows the market name of column 0 and the account in column 1, in array
        // order, so spinner positions equal array indices.
        acconutList = new ArrayList<>();
        if (AccountManager.accounts != null) {
            for (int i = 0; i < AccountManager.accounts.length; i++) {
                acconutList.add(AccountManager.getMarketName(AccountManager.accounts[i][0]) + " " + AccountManager.accounts[i][1]);
            }
        }
        this.accountSpinner.setVisibility(View.VISIBLE);
        this.accountSpinner.setEditable(false);
        // Selects the first entry, so accountRow starts as accounts[0] until a stock-info reply or
        // a row click picks an account for the market.
        this.accountSpinner.setData(acconutList, 0, true);
        int index = this.accountSpinner.getSelectedItemPosition();
        if (AccountManager.accounts.length == 0) {
            this.accountRow = new String[]{"", "", ""};
        } else {
            this.accountRow = AccountManager.accounts[index];
        }
        // The buy screen uses the red drawables and returns early; every other screen falls
        // through to the blue ones.
        if (this.screenId == 0) {
            this.accountSpinner.setBackgroundResource(R.drawable.wt_frame_red);
            this.fiveLevelLayout.setBackgroundResource(R.drawable.trade_et_red_frame);
            this.contentRow.setBackgroundResource(R.drawable.trade_et_red_frame);
            this.codeRow.setBackgroundResource(R.drawable.trade_et_red_frame);
            this.priceRow.setBackgroundResource(R.drawable.trade_et_red_frame);
            this.countRow.setBackgroundResource(R.drawable.trade_et_red_frame);
            this.priceMinusBtn.setBackgroundResource(R.drawable.trade_three_ban_minus_red_selector);
            this.priceAddBtn.setBackgroundResource(R.drawable.trade_three_ban_add_red_selector);
            this.volumeMinusBtn.setBackgroundResource(R.drawable.trade_three_ban_minus_red_selector);
            this.volumeAddBtn.setBackgroundResource(R.drawable.trade_three_ban_add_red_selector);
            this.submitButton.setBackgroundResource(R.drawable.wt_button_buy);
            this.submitButton.setTextColor(getResources().getColorStateList(R.color.wt_button_buy_text_color));
            this.buy1Row.setBackgroundResource(R.drawable.xc_buy);
            this.buy2Row.setBackgroundResource(R.drawable.xc_buy);
            this.buy3Row.setBackgroundResource(R.drawable.xc_buy);
            this.sell1Row.setBackgroundResource(R.drawable.xc_buy);
            this.sell2Row.setBackgroundResource(R.drawable.xc_buy);
            this.sell3Row.setBackgroundResource(R.drawable.xc_buy);
            this.lastDealRow.setBackgroundResource(R.drawable.xc_buy);
            this.latestDealRow.setBackgroundResource(R.drawable.xc_buy);
            return;
        }
        this.accountSpinner.setBackgroundResource(R.drawable.wt_frame_blue);
        this.fiveLevelLayout.setBackgroundResource(R.drawable.trade_et_blue_frame);
        this.contentRow.setBackgroundResource(R.drawable.trade_et_blue_frame);
        this.codeRow.setBackgroundResource(R.drawable.trade_et_blue_frame);
        this.priceRow.setBackgroundResource(R.drawable.trade_et_blue_frame);
        this.countRow.setBackgroundResource(R.drawable.trade_et_blue_frame);
        this.priceMinusBtn.setBackgroundResource(R.drawable.trade_three_ban_minus_blue_selector);
        this.priceAddBtn.setBackgroundResource(R.drawable.trade_three_ban_add_blue_selector);
        this.volumeMinusBtn.setBackgroundResource(R.drawable.trade_three_ban_minus_blue_selector);
        this.volumeAddBtn.setBackgroundResource(R.drawable.trade_three_ban_add_blue_selector);
        this.submitButton.setBackgroundResource(R.drawable.wt_button_sell);
        this.submitButton.setTextColor(getResources().getColorStateList(R.color.wt_button_sell_text_color));
        this.buy1Row.setBackgroundResource(R.drawable.xc_sell);
        this.buy2Row.setBackgroundResource(R.drawable.xc_sell);
        this.buy3Row.setBackgroundResource(R.drawable.xc_sell);
        this.sell1Row.setBackgroundResource(R.drawable.xc_sell);
        this.sell2Row.setBackgroundResource(R.drawable.xc_sell);
        this.sell3Row.setBackgroundResource(R.drawable.xc_sell);
        this.lastDealRow.setBackgroundResource(R.drawable.xc_sell);
        this.latestDealRow.setBackgroundResource(R.drawable.xc_sell);
    }

    @Override
    public final void refreshTable() {
        loadTableData(true);
    }

    /**
     * Adds four fixed fields to the table query, with 1026 set to "1" and the other three empty,
     * and returns the same object.
     */
    @Override
    public final TradeResult buildTableRequest(TradeResult accountQueryResult) {
        accountQueryResult.put("1026", "1").put("1036", "").put("1206", "").put("1277", "");
        return accountQueryResult;
    }

    @Override
    public final void onTableRowClick(TableLayoutGroup.TableRow2 row, int activeCompanyType, String[] values, String[] types) {
        // Clearing the code first runs the reset branch, so the previous stock's fields are
        // cleared even when the row has no code; a non-empty code then triggers a new lookup.
        this.stockCodeEdit.setText("");
        Hashtable<String, String> item = getRowData(activeCompanyType);
        String stockCode = item.get("1036");
        if (!TextUtils.isEmpty(stockCode)) {
            this.stockCodeEdit.setText(stockCode);
        }
        String account = item.get("1021");
        // Each account whose market column equals the row's 1021 value is selected in turn. The
        // loop stops at the first one whose column 2 is "1", so that account wins; otherwise the
        // last match stays selected. The stock-info reply may change the choice again later.
        int im = AccountManager.accounts.length;
        for (int i = 0; i < im; i++) {
            if (AccountManager.accounts[i][0].equals(account)) {
                String shgdlx = AccountManager.accounts[i][2];
                if (shgdlx == null || !shgdlx.equals("1")) {
                    this.accountSpinner.setData(this.accountSpinner.getDataList(), i, true);
                } else {
                    this.accountSpinner.setData(this.accountSpinner.getDataList(), i, true);
                    return;
                }
            }
        }
    }

    @Override
    public final void onRequestError(String resultMsg) {
        // This suitability callback shows the message when there is one and clears the code, which
        // resets the whole form, so the order is not sent.
        if (resultMsg != null) {
            showMessage(resultMsg);
        }
        clearStockCode();
    }

    @Override
    public final void onNetworkError() {
        // Only reports the error; the form keeps its values, so the user can confirm again.
        showMessage("网络或接口异常，适当性检查中断");
    }

    @Override
    public final void onSubmitAfterCheck(String sendStr) {
        // The check passed, and its result string goes into the order as field 6225.
        submitEntrust(sendStr);
    }

    private void clearStockCode() {
        // The reset itself happens in the code watcher's short-code branch, which this empty text
        // triggers.
        this.stockCodeEdit.setText("");
    }

    public final void requestStockInfo() {
        // Does nothing for an empty code. handleResponse handles the reply only while
        // stockInfoRequest still refers to this request.
        if (this.stockCode != null && !this.stockCode.equals("")) {
            RequestBody[] bodyArr = new RequestBody[]{new RequestBody(AccountManager.createRequest("11102").put("1003", "0").put("1036", this.stockCode).build())};
            this.stockInfoRequest = new TradeRequest(bodyArr);
            registRequestListener(this.stockInfoRequest);
            sendRequest(this.stockInfoRequest, false);
        }
    }

    public final void requestQuotes() {
        // Needs a login. marketCode comes from the last stock-info reply and is combined with the
        // code to build the quote code.
        if (AccountManager.isLoggedIn() && this.stockCode != null) {
            Packet[] requestPackets;
            String tradeStockCode = DecimalUtils.toQuoteCode(this.stockCode, this.marketCode);
            // 2939 carries the static stock info and is only needed until it has arrived once; 2940 carries the quotes
            if (!this.quoteReceived) {
                // The first request after a code change carries both packets, so the name and mode
                // arrive together with the first quotes.
                requestPackets = new Packet[2];
                requestPackets[0] = new Packet(2939);
                requestPackets[0].writeString(tradeStockCode);
                requestPackets[1] = new Packet(2940);
                requestPackets[1].writeString(tradeStockCode);
            } else {
                requestPackets = new Packet[]{new Packet(2940)};
                requestPackets[0].writeString(tradeStockCode);
            }
            this.quoteRequest = new BatchRequest(requestPackets);
            registRequestListener(this.quoteRequest);
            sendRequest(this.quoteRequest, false);
            // Restarts the 5 s count only when a request was actually sent.
            this.refreshTimer.quoteTicks = 0;
        }
    }

    public final void requestMaxVolume() {
        // Needs a six-character code and an account row. Clearing volumeQueryPending first stops
        // the timer from sending again a query this call already makes.
        if (this.stockCode != null && this.stockCode.length() == 6 && this.accountRow != null) {
            this.refreshTimer.volumeQueryPending = false;
            String funcNo = null;
            String price;
            // An empty price field falls back to defaultPrice, so a maximum can be shown before
            // any price is entered.
            if (this.stockPriceEdit.getText().toString().length() > 0) {
                price = this.stockPriceEdit.getText().toString();
            } else {
                price = this.defaultPrice;
            }
            // 44 on the buy screen and 45 on the sell screen; any other screenId leaves funcNo
            // null.
            switch (this.screenId) {
                case 0:
                    funcNo = "44";
                    break;
                case 1:
                    funcNo = "45";
                    break;
            }
            RequestBody[] bodyArr = new RequestBody[]{new RequestBody(AccountManager.createRequest("12124").put("1026", funcNo).put("1021", this.accountRow[0]).put("1019", this.accountRow[1]).put("1036", this.stockCode).put("1041", price).build())};
            this.maxVolumeRequest = new TradeRequest(bodyArr);
            registRequestListener(this.maxVolumeRequest);
            sendRequest(this.maxVolumeRequest, false);
        }
    }

    public final void submitEntrust(String sendStr) {
        // Nothing is sent without an account row.
        if (this.accountRow != null) {
            // Marks an order in flight for the timeout and network-error hints; the submit reply
            // sets it back to -1.
            this.pendingRequestType = 1;
            String price = this.stockPriceEdit.getText().toString();
            String funcNo = null;
            switch (this.screenId) {
                case 0:
                    funcNo = "81";
                    break;
                case 1:
                    funcNo = "82";
                    break;
            }
            // The code and volume come straight from the fields and were checked only by the
            // submit button's validation.
            TradeResult data = AccountManager.createRequest("12526").put("1026", funcNo).put("1021", this.accountRow[0]).put("1019", this.accountRow[1]).put("1036", this.stockCodeEdit.getText().toString()).put("1041", price).put("1040", this.stockVolumeEdit.getText().toString()).put("1059", "").put("1347", "").put("2324", "").put("2325", "").put("1024", "");
            if (sendStr != null) {
                data.put("6225", sendStr);
            }
            RequestBody[] bodyArr = new RequestBody[]{new RequestBody(data.build())};
            this.submitRequest = new TradeRequest(bodyArr);
            registRequestListener(this.submitRequest);
            sendRequest(this.submitRequest, true);
            // The form is cleared right after sending, before any reply arrives, so a rejected
            // order must be entered again.
            clearStockCode();
        }
    }

    @Override
    public void handleResponse(Request request, BaseResponse baseResponse) {
        // Quote packets arrive as PacketResponse and are handled by type, 2939 first and then
        // 2940, each returning early. Trade replies arrive as ResponseMessage, go through the base
        // class, and are then matched to stockInfoRequest, maxVolumeRequest or submitRequest.
        if (baseResponse != null) {
            if (baseResponse instanceof PacketResponse) {
                PacketResponse.Payload packet = ((PacketResponse) baseResponse).payload;
                if (packet != null) {
                    if (packet.type == 2939) {
                        // A packet that arrives after the code was cleared is ignored, so it
                        // cannot fill in an empty form.
                        if (!TextUtils.isEmpty(this.stockCodeEdit.getText())) {
                            byte[] b = packet.data;
                            if (b != null) {
                                if (b.length > 0) {
                                    // The fields are read in a fixed order, and the unused reads
                                    // only skip values. Removing or reordering any read shifts
                                    // every field after it.
                                    PacketReader reader = new PacketReader(b);
                                    reader.readString();
                                    this.stockName = reader.readString();
                                    reader.readByte();
                                    // priceScale is the decimal count for formatPrice; for
                                    // example, 2 turns 1234 into 12.34.
                                    this.priceScale = reader.readByte();
                                    reader.readShort();
                                    this.preClosePrice = reader.readInt();
                                    int limitUpPrice = reader.readInt();
                                    int limitDownPrice = reader.readInt();
                                    reader.readInt();
                                    reader.readInt();
                                    reader.readByte();
                                    reader.readInt();
                                    int type = reader.readByte();
                                    reader.readShort();
                                    reader.readInt();
                                    reader.readString();
                                    reader.readShort();
                                    int flag = reader.readByte();
                                    reader.close();
                                    this.stockNameText.setText(this.stockName);
                                    // Types 1 and 2 choose the layer text; any other value leaves
                                    // the previous text in place.
                                    if (type == 1) {
                                        this.dealTypeText.setText("基础层");
                                    } else if (type == 2) {
                                        this.dealTypeText.setText("创新层");
                                    }
                                    // Only the five listed flag values set a mode text.
                                    if (flag == 84) {
                                        this.dealModeText.setText("协议");
                                    } else if (flag == 77) {
                                        this.dealModeText.setText("做市");
                                    } else if (flag == 66) {
                                        this.dealModeText.setText("集合竞价+连续竞价");
                                    } else if (flag == 67) {
                                        this.dealModeText.setText("集合竞价");
                                    } else if (flag == 48) {
                                        this.dealModeText.setText("其他");
                                    }
                                    // Flag 67 with type 1 or 2 renames the three levels as
                                    // matched, unmatched and best, and sets matchedMode for the
                                    // 2940 handler.
                                    if (flag == 67 && (type == 1 || type == 2)) {
                                        this.buy1Label.setText("匹配");
                                        this.sell1Label.setText("匹配");
                                        this.buy2Label.setText("未匹配");
                                        this.sell2Label.setText("未匹配");
                                        this.buy3Label.setText("最优");
                                        this.sell3Label.setText("最优");
                                        this.matchedMode = true;
                                    }
                                    // Only the special broker takes decimals and limit prices from
                                    // this packet; other brokers get them from the stock-info
                                    // reply.
                                    if (this.isSpecialBroker) {
                                        this.priceDecimalPlaces = this.priceScale;
                                        this.limitUpText.setText(formatPrice(limitUpPrice, this.priceScale));
                                        this.limitDownText.setText(formatPrice(limitDownPrice, this.priceScale));
                                    }
                                    // From here on, requestQuotes asks for 2940 alone.
                                    this.quoteReceived = true;
                                }
                            }
                        }
                        return;
                    }
                    if (packet.type == 2940) {
                        byte[] data = packet.data;
                        if (data != null) {
                            if (data.length > 0) {
                                int i;
                                PacketReader reader2 = new PacketReader(data);
                                // A flag of 1 adds three more integers before the depth header, so
                                // this byte decides the layout that follows.
                                int flag = reader2.readByte();
                                int latestPrice = reader2.readInt();
                                reader2.readInt();
                                reader2.readInt();
                                reader2.readInt();
                                reader2.readInt();
                                reader2.readInt();
                                reader2.readInt();
                                reader2.readInt();
                                reader2.readInt();
                                if (flag == 1) {
                                    reader2.readInt();
                                    reader2.readInt();
                                    reader2.readInt();
                                }
                                reader2.readShort();
                                // depthLevels counts price-volume pairs. Each pair is formatted
                                // with priceScale and coloured against preClosePrice.
                                int depthLevels = reader2.readShort();
                                int[] depthPrices = new int[depthLevels];
                                int[] depthVolumes = new int[depthLevels];
                                String[] depthPriceStrings = new String[depthLevels];
                                String[] depthVolumeStrings = new String[depthLevels];
                                int[] depthPriceColors = new int[depthLevels];
                                for (i = 0; i < depthLevels; i++) {
                                    depthPrices[i] = reader2.readInt();
                                    depthVolumes[i] = reader2.readInt();
                                    depthPriceStrings[i] = formatPrice(depthPrices[i], this.priceScale);
                                    depthVolumeStrings[i] = String.valueOf(depthVolumes[i]);
                                    depthPriceColors[i] = compareColor(depthPrices[i], this.preClosePrice);
                                }
                                reader2.close();
                                if (this.stockCode != null && !TextUtils.isEmpty(this.stockCodeEdit.getText().toString())) {
                                    // The first half of the depth holds the sell levels (best last), the second half the buy levels (best first)
                                    for (i = 0; i < depthLevels / 2; i++) {
                                        // With six levels, sell1 to sell3 are indices 2, 1 and 0,
                                        // and buy1 to buy3 are indices 3, 4 and 5. At most three
                                        // levels per side are shown. With fewer than six levels,
                                        // the rows without data keep their old text.
                                        switch (i) {
                                            case 0:
                                                this.sell1Price.setText(depthPriceStrings[(depthLevels / 2) - 1 - i]);
                                                this.sell1Volume.setText(depthVolumeStrings[(depthLevels / 2) - 1 - i]);
                                                this.sell1Price.setTextColor(depthPriceColors[(depthLevels / 2) - 1 - i]);
                                                this.buy1Price.setText(depthPriceStrings[(depthLevels / 2) + i]);
                                                this.buy1Volume.setText(depthVolumeStrings[(depthLevels / 2) + i]);
                                                this.buy1Price.setTextColor(depthPriceColors[(depthLevels / 2) + i]);
                                                // In matched mode the first buy level also fills
                                                // lastDealPriceText.
                                                if (this.matchedMode) {
                                                    this.lastDealPriceText.setText(depthPriceStrings[(depthLevels / 2) + i]);
                                                    this.lastDealPriceText.setTextColor(depthPriceColors[(depthLevels / 2) + i]);
                                                    break;
                                                }
                                                break;
                                            case 1:
                                                this.sell2Price.setText(depthPriceStrings[(depthLevels / 2) - 1 - i]);
                                                this.sell2Volume.setText(depthVolumeStrings[(depthLevels / 2) - 1 - i]);
                                                this.sell2Price.setTextColor(depthPriceColors[(depthLevels / 2) - 1 - i]);
                                                this.buy2Price.setText(depthPriceStrings[(depthLevels / 2) + i]);
                                                this.buy2Volume.setText(depthVolumeStrings[(depthLevels / 2) + i]);
                                                this.buy2Price.setTextColor(depthPriceColors[(depthLevels / 2) + i]);
                                                break;
                                            case 2:
                                                this.sell3Price.setText(depthPriceStrings[(depthLevels / 2) - 1 - i]);
                                                this.sell3Volume.setText(depthVolumeStrings[(depthLevels / 2) - 1 - i]);
                                                this.sell3Price.setTextColor(depthPriceColors[(depthLevels / 2) - 1 - i]);
                                                this.buy3Price.setText(depthPriceStrings[(depthLevels / 2) + i]);
                                                this.buy3Volume.setText(depthVolumeStrings[(depthLevels / 2) + i]);
                                                this.buy3Price.setTextColor(depthPriceColors[(depthLevels / 2) + i]);
                                                break;
                                        }
                                    }
                                    // A latest price of zero shows as "--".
                                    this.latestDealPrice = formatPrice(latestPrice, this.priceScale);
                                    this.latestDealPriceText.setText(this.latestDealPrice);
                                    this.latestDealPriceText.setTextColor(compareColor(latestPrice, this.preClosePrice));
                                    // On the special broker the latest price becomes defaultPrice.
                                    // A price the user has entered ends the autofill without being
                                    // changed. An empty field is filled from
                                    // getDefaultPriceFromQuote, using the buy1 and sell1 text
                                    // written just above, the latest price and the previous close,
                                    // so the depth must be displayed before this runs.
                                    if (this.isSpecialBroker) {
                                        this.defaultPrice = this.latestDealPrice;
                                        if (!this.priceAutoFill) {
                                            reader2.close();
                                        } else if (this.stockPriceEdit.isEnabled() && this.stockPriceEdit.getText().toString().length() > 0 && !this.stockPriceEdit.getText().toString().equals(".")) {
                                            this.priceAutoFill = false;
                                            reader2.close();
                                        } else if (this.stockPriceEdit.getText().toString().length() == 0) {
                                            String buy1priceVo = AccountManager.formatDecimal(this.buy1Price.getText().toString(), this.priceScale);
                                            String sell1priceVo = AccountManager.formatDecimal(this.sell1Price.getText().toString(), this.priceScale);
                                            String lastPriceVo = this.latestDealPrice;
                                            String closePriceVo = formatPrice(this.preClosePrice, this.priceScale);
                                            lastPriceVo = AccountManager.getDefaultPriceFromQuote(this.actionLabel, buy1priceVo, sell1priceVo, lastPriceVo, closePriceVo);
                                            // The filled price's digits after the dot set
                                            // priceFormat. In "12.345" the dot is at index 2 of
                                            // six characters, which gives 3 digits and "0.000".
                                            // "12" and "12." both fall back to "0.00". The flag
                                            // variable is reused here as that digit count.
                                            i = lastPriceVo.indexOf(".");
                                            if (i > 0) {
                                                flag = (lastPriceVo.length() - i) - 1;
                                                if (flag > 0) {
                                                    this.priceFormat = "0.";
                                                    for (i = 0; i < flag; i++) {
                                                        this.priceFormat += "0";
                                                    }
                                                } else {
                                                    this.priceFormat = "0.00";
                                                }
                                            } else {
                                                this.priceFormat = "0.00";
                                            }
                                            // This setText runs the price watcher while
                                            // priceAutoFill is still true, so the maximum volume
                                            // for this price is queried at once.
                                            this.stockPriceEdit.setText(lastPriceVo);
                                            this.priceAutoFill = false;
                                        }
                                    }
                                }
                            }
                        }
                        return;
                    }
                }
            }
            // The base class handles the message first. Replies that fail isValid go no
            // further.
            if (baseResponse instanceof ResponseMessage) {
                super.handleResponse(request, baseResponse);
                RequestBody requestBody = ((ResponseMessage) baseResponse).body;
                if (RequestBody.isValid(requestBody, getActivity())) {
                    if (request == this.stockInfoRequest) {
                        TradeResult r = TradeResult.parse(requestBody.data);
                        String header = ResponseUtils.decodeString(requestBody.data);
                        // A failed lookup blanks the name, which keeps the step buttons inactive.
                        if (!r.isSuccess()) {
                            this.stockNameText.setText("");
                        } else if (r.getRowCount() != 0 && !r.getString(0, "1036").equals("")) {
                            String market = DecimalUtils.safeString(r.getString(0, "1021")).trim();
                            // With the exchange check on, an unsupported market shows a blocking
                            // dialog instead.
                            if (!AppConfig.isExchangeCheckEnabled() || DecimalUtils.isExchangeSupported(market)) {
                                boolean set;
                                int findex;
                                int k;
                                // Stored for requestQuotes.
                                this.marketCode = market;
                                // Chooses among accounts in this market. The first loop selects
                                // each match in turn and stops at the first whose column 2 is "1".
                                // If none has it, the second loop selects the first match again.
                                // For example, with matches at 1 and 3 and only 3 marked, 3 is
                                // chosen; with neither marked, 1 is chosen.
                                int count = AccountManager.accounts.length;
                                set = false;
                                for (findex = 0; findex < count; findex++) {
                                    if (AccountManager.accounts[findex][0].equals(market)) {
                                        String shgdlx = AccountManager.accounts[findex][2];
                                        if (shgdlx == null || !shgdlx.equals("1")) {
                                            this.accountSpinner.setData(this.accountSpinner.getDataList(), findex, true);
                                        } else {
                                            this.accountSpinner.setData(this.accountSpinner.getDataList(), findex, true);
                                            set = true;
                                            break;
                                        }
                                    }
                                }
                                if (!set) {
                                    for (k = 0; k < count; k++) {
                                        if (AccountManager.accounts[k][0].equals(market)) {
                                            this.accountSpinner.setData(this.accountSpinner.getDataList(), k, true);
                                            break;
                                        }
                                    }
                                }
                                // An initial account argument that matches both the account number
                                // and the market overrides the choice above.
                                if (!(this.initialAccount == null || this.initialAccount.equals(""))) {
                                    for (k = 0; k < AccountManager.accounts.length; k++) {
                                        if (this.initialAccount.equals(AccountManager.accounts[k][1]) && AccountManager.accounts[k][0].equals(market)) {
                                            this.accountSpinner.setData(this.accountSpinner.getDataList(), k, true);
                                            break;
                                        }
                                    }
                                }
                                this.stockNameText.setText(r.getString(0, "1037"));
                                if (!this.isSpecialBroker) {
                                    // For other brokers, the decimal count comes from field 3801
                                    // of the reply header. A missing or non-numeric value becomes
                                    // -1; formatDecimal receives that value, and the step buttons
                                    // then use their priceFormat branch.
                                    String decimals = TradeResult.extractField(header, "3801");
                                    int decimalPlaces;
                                    if (decimals != null) {
                                        try {
                                            decimalPlaces = Integer.parseInt(decimals);
                                        } catch (Exception e) {
                                            decimalPlaces = -1;
                                        }
                                    } else {
                                        decimalPlaces = -1;
                                    }
                                    this.priceDecimalPlaces = decimalPlaces;
                                    String buy1priceVo = AccountManager.formatDecimal(r.getString(0, "1181"), decimalPlaces);
                                    String sell1priceVo = AccountManager.formatDecimal(r.getString(0, "1178"), decimalPlaces);
                                    String buy1price = AccountManager.normalizePrice(buy1priceVo);
                                    String sell1price = AccountManager.normalizePrice(sell1priceVo);
                                    // The normalized buy1 price becomes defaultPrice for
                                    // requestMaxVolume.
                                    this.defaultPrice = buy1price;
                                    // The limit prices are formatted with the raw header string,
                                    // not with the parsed count.
                                    String ztPrice = AccountManager.formatWithScale(r.getString(0, "1172"), decimals);
                                    String dtPrice = AccountManager.formatWithScale(r.getString(0, "1173"), decimals);
                                    this.limitUpText.setText(ztPrice);
                                    this.limitDownText.setText(dtPrice);
                                    AccountManager.formatDecimal(r.getString(0, "1172"), decimalPlaces);
                                    AccountManager.formatDecimal(r.getString(0, "1173"), decimalPlaces);
                                    // A default price is filled in only while priceAutoFill is set
                                    // and the field is disabled, empty or just ".".
                                    // getDefaultPrice chooses among the four prices according to
                                    // actionLabel, and priceFormat is then derived as in the quote
                                    // handler.
                                    if (this.priceAutoFill && (!this.stockPriceEdit.isEnabled() || this.stockPriceEdit.getText().toString().length() <= 0 || this.stockPriceEdit.getText().toString().equals("."))) {
                                        String b1PriceVo = AccountManager.formatDecimal(r.getString(0, "1156"), decimalPlaces);
                                        String s1PriceVo = AccountManager.formatDecimal(r.getString(0, "1167"), decimalPlaces);
                                        buy1priceVo = AccountManager.getDefaultPrice(this.actionLabel, b1PriceVo, s1PriceVo, buy1price, sell1price);
                                        findex = buy1priceVo.indexOf(".");
                                        if (findex > 0) {
                                            int fractionDigits = (buy1priceVo.length() - findex) - 1;
                                            if (fractionDigits > 0) {
                                                this.priceFormat = "0.";
                                                for (findex = 0; findex < fractionDigits; findex++) {
                                                    this.priceFormat += "0";
                                                }
                                            } else {
                                                this.priceFormat = "0.00";
                                            }
                                        } else {
                                            this.priceFormat = "0.00";
                                        }
                                        // As in the quote handler, this setText queries the
                                        // maximum volume at once, before priceAutoFill turns
                                        // false.
                                        this.stockPriceEdit.setText(buy1priceVo);
                                        this.priceAutoFill = false;
                                    }
                                }
                                // Quotes are fetched at once and then polled about every 5 s,
                                // counted from this reset.
                                requestQuotes();
                                this.refreshTimer.quoteTicks = 0;
                                this.refreshTimer.quotePollEnabled = true;
                            } else {
                                // The dialog cannot be cancelled, so the user must press OK, whose
                                // listener clears the code and resets the form.
                                ConfirmDialog dialog = new ConfirmDialog();
                                dialog.message = "交易所不支持当前证券交易业务。";
                                dialog.setPositiveButton("确定", new ConfirmDialog.ConfirmListener() {
                                    @Override
                                    public final void onListener() {
                                        ThreeTradeEntrustNew.this.stockCodeEdit.setText("");
                                    }
                                });
                                dialog.setCancelable(false);
                                dialog.show(getActivity());
                            }
                        }
                    } else if (request == this.maxVolumeRequest) {
                        TradeResult r = TradeResult.parse(requestBody.data);
                        // A failed or empty reply shows "--" and leaves the keyboard limit as it
                        // was.
                        if (!r.isSuccess()) {
                            this.availableVolumeText.setText("--");
                        } else if (r.getRowCount() == 0) {
                            this.availableVolumeText.setText("--");
                        } else {
                            // A non-empty 1462 value becomes the helper keyboard's limit, with
                            // sellMode off on the buy screen and on otherwise; the text is shown
                            // even when it is empty.
                            String maxVolume = DecimalUtils.safeString(r.getString(0, "1462"));
                            if (!TextUtils.isEmpty(maxVolume)) {
                                this.keyboardHelper.maxQuantity = Integer.valueOf(maxVolume);
                                if (this.screenId == 0) {
                                    this.keyboardHelper.sellMode = false;
                                } else {
                                    this.keyboardHelper.sellMode = true;
                                }
                            }
                            this.availableVolumeText.setText(maxVolume);
                        }
                    } else if (request == this.submitRequest) {
                        // The in-flight mark is cleared first, so a later timeout does not report
                        // this order, and the form is cleared again. Success shows the contract
                        // number from 1042; any other result shows the message from 21009.
                        this.pendingRequestType = -1;
                        TradeResult result = TradeResult.parse(requestBody.data);
                        clearStockCode();
                        if (result.isSuccess()) {
                            showMessage("　　委托请求提交成功。合同号为：" + result.getString(0, "1042"));
                            return;
                        }
                        String message = result.getString("21009");
                        showMessage(message);
                    }
                }
            }
        }
    }

    // Red above the reference price, grey when equal, green below.
    private int compareColor(int currentValue, int referenceValue) {
        if (currentValue > referenceValue) {
            return Color.RED;
        }
        if (currentValue == referenceValue) {
            return Color.GRAY;
        }
        return getResources().getColor(R.color.dzh_green);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Setting this back to true ends the poller loop after its current sleep and lets the next
        // loadArguments start a fresh timer. refreshTimer stays, since the watchers and late replies
        // still use it.
        this.firstStart = true;
    }

    @Override
    public void netException(Request request, Exception e) {
        super.netException(request, e);
        // The hint depends only on pendingRequestType, not on which request failed, and the mark
        // is cleared in every case.
        switch (this.pendingRequestType) {
            case 1:
                showMessageOnUi("请求超时，请查询当日委托，确认是否成功提交 ");
                break;
        }
        this.pendingRequestType = -1;
    }

    @Override
    public void handleTimeout(Request request) {
        // Unlike netException, this does not call the base class; it dismisses the loading dialog
        // itself before giving the same hint.
        getLoadingDialog().dismiss();
        switch (this.pendingRequestType) {
            case 1:
                showMessageOnUi("请求超时，请查看委托查询，确认是否成功提交 。");
                break;
        }
        this.pendingRequestType = -1;
    }

    private void showMessageOnUi(final String msg) {
        // Posts to the UI thread so showMessage runs there, whichever thread reports the failure.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                ThreeTradeEntrustNew.this.showMessage(msg);
            }
        });
    }

    @Override
    public final void onScreenEvent(ScreenEvent screenEvent) {
        super.onScreenEvent(screenEvent);
    }

    // Turns an integer price into a decimal string with the given number of decimals; zero shows as "--".
    private static String formatPrice(int priceVo, int decimals) {
        // Examples: 12345 with 2 decimals gives 123.45, and 5 with 2 decimals is padded to 005 and
        // gives 0.05. -150 with 2 gives 1.50, because the sign is dropped. Padding until the
        // length exceeds the decimal count keeps one digit before the point.
        if (priceVo == 0) {
            return "--";
        }
        int absPrice = Math.abs(priceVo);
        String formatted2 = String.valueOf(absPrice);
        while (formatted2.length() <= decimals) {
            formatted2 = "0" + formatted2;
        }
        if (decimals == 0) {
            return formatted2;
        }
        return formatted2.substring(0, formatted2.length() - decimals) + "." + formatted2.substring(formatted2.length() - decimals);
    }

    @Override
    public final int getRowTextColor(TradeResult r, int row) {
        // Colours table rows by the sign of the 1064 value: red when positive, the bule_color
        // resource when negative, and black when zero or missing.
        String renfu = r.getString(row, "1064");
        if (renfu == null || Double.parseDouble(renfu) <= 0.0d) {
            return (renfu == null || Double.parseDouble(renfu) >= 0.0d) ? Color.BLACK : getResources().getColor(R.color.bule_color);
        }
        return Color.RED;
    }
}
