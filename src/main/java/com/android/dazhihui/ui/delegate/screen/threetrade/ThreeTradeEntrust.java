/*
 * Drives an order-entry screen that buys in modes 0 and 2 and sells in modes 1 and 3, with the
 * mode taken from the screenId argument. Typing a six-digit code sends a stock-info trade request.
 * Its reply picks the matching account, fills the limit prices and a default price, and then
 * starts quote packet requests whose replies fill a five-level book. Two background threads share
 * plain fields with the UI: RefreshThread counts 500 ms ticks and raises priceStable or
 * refreshDue, and QueryThread polls those flags every 100 ms to send quantity queries or quote
 * refreshes. The confirm button opens a summary dialog, may run a suitability check, and then
 * sends the order; every reply comes back through handleResponse and is matched to its request by
 * object identity.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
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
import com.android.dazhihui.util.StockFormatter;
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
import com.base.res.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

/**
 * Also acts as the SuitabilityManager callback target. A started check reports back through
 * onSubmitAfterCheck, onRequestError or onNetworkError, and only onSubmitAfterCheck leads to an
 * order being sent.
 */
public class ThreeTradeEntrust
  extends TradeTableBaseFragment
  implements SuitabilityManager.CheckListener
{
  /**
   * Six-character code field. Its watcher is the trigger for the whole lookup chain: stock info,
   * then quotes, then quantity queries.
   */
  EditText stockCodeEdit;
  /**
   * Shows maxActionLabel followed by the maximum quantity and the 股 suffix, or "--" while that
   * quantity is unknown.
   */
  TextView canNumText;
  /**
   * The buyPriceN/sellPriceN views hold level N of the book, and buyNumN/sellNumN hold the volumes
   * at those levels. A tap on a row copies the price shown in it into priceEdit.
   */
  TextView buyPrice1;
  TextView sellPrice1;
  TextView buyPrice2;
  TextView sellPrice2;
  TextView buyPrice3;
  TextView sellPrice3;
  TextView buyPrice4;
  TextView sellPrice4;
  TextView buyPrice5;
  TextView sellPrice5;
  TextView buyNum1;
  TextView buyNum2;
  TextView buyNum3;
  /**
   * Limit-up and limit-down prices. They show "--" until a reply fills them, and a tap copies the
   * shown value into the price field unless it is "--".
   */
  TextView limitUpText;
  TextView limitDownText;
  private Button operateBtn;
  /**
   * Custom keyboard used for quantityEdit. Its maxQuantity and sellMode fields are set from the
   * quantity-query reply, and maxQuantity is reset to 0 when the code is cleared.
   */
  KeyboardHelper stockKeyboard;
  private LinearLayout fundLayout;
  /**
   * Latest-price view inside fundLayout, filled only from the quote packet reply.
   */
  TextView latestPriceText;
  /**
   * The selected entry of AccountManager.accounts. Index 0 is compared with market codes and sent
   * under "1021", index 1 is sent under "1019", and index 2 is a flag checked for "1". When no
   * accounts exist it holds three empty strings, which the confirm checks reject.
   */
  String[] accountInfo;
  private QueryThread queryThread;
  private String marketCode;
  private String stockName;
  /**
   * Number of implied decimals in the integer prices of quote packets, read from the 2939 reply
   * and used by formatPrice. The code watcher resets it to 0.
   */
  int priceDecimals;
  /**
   * Previous close as a scaled integer. priceColor compares every book price and the latest price
   * against it.
   */
  int prevClosePrice;
  TextView buyNum4;
  TextView buyNum5;
  TextView sellNum1;
  TextView sellNum2;
  TextView sellNum3;
  TextView sellNum4;
  TextView sellNum5;
  private LinearLayout buyRow1;
  private LinearLayout buyRow2;
  private LinearLayout buyRow3;
  private LinearLayout buyRow4;
  private LinearLayout buyRow5;
  private LinearLayout sellRow1;
  private LinearLayout sellRow2;
  private LinearLayout sellRow3;
  private LinearLayout sellRow4;
  private LinearLayout sellRow5;
  private LinearLayout latestRow;
  private LinearLayout fiveLevelLayout;
  private LinearLayout codeLayout;
  private LinearLayout priceLayout;
  private LinearLayout countLayout;
  private ImageView numMinusBtn;
  private ImageView numAddBtn;
  private ImageView priceMinusBtn;
  private ImageView priceAddBtn;
  RefreshThread refreshThread;
  String latestPrice;
  /**
   * Maximum quantity as text. An empty string means unknown, and the confirm check then treats the
   * limit as 0.
   */
  String availableCount;
  BatchRequest quoteRequest;
  /**
   * Mode from the fragment arguments. 0 and 2 use buy labels, red styling and the suitability
   * check; 1 and 3 use sell labels and blue styling. Each mode also picks the trade-type codes
   * used in the quantity query and the order.
   */
  int screenId;
  DropDownEditTextView accountSpinner;
  TextView stockNameText;
  EditText priceEdit;
  EditText quantityEdit;
  /**
   * Code currently being looked up. It is set only when the field reaches six characters and is
   * emptied on any other length, so the step buttons act only on a complete code.
   */
  String stockCode = "";
  private int priceCompareResult = -1;
  /**
   * Fallback price for the quantity query while priceEdit is empty. It is taken from the "1181"
   * value of the stock-info reply, or from the latest quote price in the special market.
   */
  private String defaultPrice = "";
  private String initialStockCode = null;
  private String initialAccount = null;
  boolean priceEdited = false;
  /**
   * Set by the price watcher before the first auto-fill. QueryThread sends one quantity query and
   * then clears it.
   */
  boolean canTradeDue = false;
  /**
   * The step buttons and the Done action recompute the maximum quantity from this only while it is
   * above zero.
   */
  double availableFunds = 0.0d;
  String actionName = "";
  String maxActionLabel = "";
  private String initialName = null;
  /**
   * Type of the last request started. netException reads it to choose its message and then resets
   * it to -1.
   */
  private int pendingRequestId = -1;
  /**
   * Decimal places for the price step buttons. 2 steps by 0.01, 3 steps by 0.001, and any other
   * value, including -1 from a missing scale, steps by 0.01 formatted with priceFormat.
   */
  int priceScale = 2;
  /**
   * lastPriceInput is rewritten on each price edit. RefreshThread copies it into lastPriceSent
   * when it raises priceStable, so a price that is unchanged since the last query does not trigger
   * another one.
   */
  String lastPriceInput = "";
  private String lastPriceSent = "";
  /**
   * Format used by the default price step. It is rebuilt from the number of decimals in the
   * auto-filled price.
   */
  String priceFormat = "0.00";
  /**
   * False until a 2939 reply is parsed. While false, each quote request also includes a 2939
   * packet.
   */
  boolean quoteReceived = false;
  /**
   * Set for one broker id. It moves the limit prices, the price scale and the default price from
   * the stock-info reply to the quote packets.
   */
  private boolean isSpecialMarket = false;
  /**
   * Volatile because RefreshThread reads it in its loop condition while onDestroy sets it on
   * another thread.
   */
  private volatile boolean destroyed = false;
  /**
   * Request handles kept so handleResponse can tell replies apart by identity. Each new send
   * replaces the handle, so a reply to an older request of the same kind matches none of the
   * branches.
   */
  private TradeRequest stockInfoRequest = null;
  private TradeRequest canTradeRequest = null;
  private TradeRequest entrustRequest = null;
  /**
   * Counts automatic fills of the price field. Only a value of 0 allows an auto-fill and the
   * immediate quantity query, and the code watcher resets it.
   */
  int autoFillCount = 0;
  
  @Override
  public final void initViews()
  {
    // Inflates the layout and binds each view by id. The minus buttons come from the ids ending in
    // plus_btn and the add buttons from those ending in add_btn.
    View view = layoutInflater.inflate(R.layout.three_trade_entrust, null);
    setContentView(view);
    this.stockNameText = view.findViewById(R.id.stock_name_text);
    this.accountSpinner = view.findViewById(R.id.account_spinner1);
    this.operateBtn = view.findViewById(R.id.operate_btn);
    this.stockCodeEdit = view.findViewById(R.id.stock_code_et);
    this.priceEdit = view.findViewById(R.id.stock_price_et);
    this.limitDownText = view.findViewById(R.id.tv_dt);
    this.quantityEdit = view.findViewById(R.id.stock_operate_et);
    this.canNumText = view.findViewById(R.id.can_num_value_text);
    this.limitUpText = view.findViewById(R.id.tv_zt);
    this.fundLayout = view.findViewById(R.id.ll_zj);
    this.latestPriceText = view.findViewById(R.id.tv_zj);
    this.buyPrice1 = view.findViewById(R.id.buy01_price_text);
    this.sellPrice1 = view.findViewById(R.id.sell01_price_text);
    this.buyPrice2 = view.findViewById(R.id.buy02_price_text);
    this.sellPrice2 = view.findViewById(R.id.sell02_price_text);
    this.buyPrice3 = view.findViewById(R.id.buy03_price_text);
    this.sellPrice3 = view.findViewById(R.id.sell03_price_text);
    this.buyPrice4 = view.findViewById(R.id.buy04_price_text);
    this.sellPrice4 = view.findViewById(R.id.sell04_price_text);
    this.buyPrice5 = view.findViewById(R.id.buy05_price_text);
    this.sellPrice5 = view.findViewById(R.id.sell05_price_text);
    this.buyNum1 = view.findViewById(R.id.buy01_num_text);
    this.buyNum2 = view.findViewById(R.id.buy02_num_text);
    this.buyNum3 = view.findViewById(R.id.buy03_num_text);
    this.buyNum4 = view.findViewById(R.id.buy04_num_text);
    this.buyNum5 = view.findViewById(R.id.buy05_num_text);
    this.sellNum1 = view.findViewById(R.id.sell01_num_text);
    this.sellNum2 = view.findViewById(R.id.sell02_num_text);
    this.sellNum3 = view.findViewById(R.id.sell03_num_text);
    this.sellNum4 = view.findViewById(R.id.sell04_num_text);
    this.sellNum5 = view.findViewById(R.id.sell05_num_text);
    this.numMinusBtn = view.findViewById(R.id.num_plus_btn);
    this.numAddBtn = view.findViewById(R.id.num_add_btn);
    this.priceMinusBtn = view.findViewById(R.id.price_plus_btn);
    this.priceAddBtn = view.findViewById(R.id.price_add_btn);
    this.buyRow1 = view.findViewById(R.id.buy_1);
    this.buyRow2 = view.findViewById(R.id.buy_2);
    this.buyRow3 = view.findViewById(R.id.buy_3);
    this.buyRow4 = view.findViewById(R.id.buy_4);
    this.buyRow5 = view.findViewById(R.id.buy_5);
    this.sellRow1 = view.findViewById(R.id.sall_1);
    this.sellRow2 = view.findViewById(R.id.sall_2);
    this.sellRow3 = view.findViewById(R.id.sall_3);
    this.sellRow4 = view.findViewById(R.id.sall_4);
    this.sellRow5 = view.findViewById(R.id.sall_5);
    this.latestRow = view.findViewById(R.id.zuixin_1);
    this.fiveLevelLayout = view.findViewById(R.id.five_buyorsell);
    this.codeLayout = view.findViewById(R.id.ll_code);
    this.priceLayout = view.findViewById(R.id.ll_price);
    this.countLayout = view.findViewById(R.id.ll_count);
    // Without arguments, screenId stays 0 (buy) and there is no preset code, account or name.
    Bundle localBundle = getArguments();
    if (localBundle != null)
    {
      this.screenId = localBundle.getInt("screenId");
      this.initialStockCode = localBundle.getString("scode");
      this.initialAccount = localBundle.getString("saccount");
      this.initialName = localBundle.getString("name");
    }
    if (AppConfig.getBrokerId() == 8661) {
      this.isSpecialMarket = true;
    }
    // On a new instance priceTyped is false, so this check passes and the thread starts before any
    // watcher can touch its counters. Both threads run until onDestroy.
    this.refreshThread = new RefreshThread();
    if (!this.refreshThread.priceTyped) {
      this.refreshThread.start();
    }
    // running is set before start so the first loop check in QueryThread passes.
    this.queryThread = new QueryThread();
    this.queryThread.running = true;
    this.queryThread.start();
    this.actionName = ((this.screenId == 0) || (this.screenId == 2) ? "买入" : "卖出");
    this.maxActionLabel = ((this.screenId == 0) || (this.screenId == 2) ? "最多可买" : "最多可卖");
    if (AppConfig.isExchangeCheckEnabled()) {
      this.fundLayout.setVisibility(View.VISIBLE);
    } else {
      this.fundLayout.setVisibility(View.GONE);
    }
    // The host must be a ThreeTradeFragmentActivity, because its rootView anchors the custom
    // keyboard.
    View hostRootView = ((ThreeTradeFragmentActivity)getActivity()).rootView;
    this.stockKeyboard = new KeyboardHelper(hostRootView, getActivity(), this.quantityEdit, hostRootView.findViewById(R.id.trade_content_base));
    // Builds one spinner entry per account as the market name, a space and the account number, in
    // the same order as AccountManager.accounts. Spinner positions therefore index that array
    // directly.
    ArrayList<String> localArrayList = new ArrayList<>();
    if (AccountManager.accounts != null) {
      for (int k = 0; k < AccountManager.accounts.length; k++) {
        localArrayList.add(AccountManager.getMarketName(AccountManager.accounts[k][0]) + " " + AccountManager.accounts[k][1]);
      }
    }
    this.accountSpinner.setVisibility(View.VISIBLE);
    this.accountSpinner.setEditable(false);
    this.accountSpinner.setData(localArrayList, 0, true);
    this.accountSpinner.setOnItemChangeListener(new DropDownEditTextView.OnItemChangeListener()
    {
      @Override
      public final void onItemChange(String item, int position)
      {
        if (item != null) {
          ThreeTradeEntrust.this.accountInfo = (AccountManager.accounts.length == 0 ? new String[] { "", "", "" } : AccountManager.accounts[position]);
        }
      }
    });
    // Reads the initial selection into accountInfo, since the change listener may not fire for it.
    // Later selections come from the listener or from the stock-info reply.
    int i = this.accountSpinner.getSelectedItemPosition();
    this.accountInfo = (AccountManager.accounts.length == 0 ? new String[] { "", "", "" } : AccountManager.accounts[i]);
    if (this.actionName != null) {
      this.operateBtn.setText(this.actionName);
    }
    this.operateBtn.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public final void onClick(View paramAnonymousView)
      {
        if (ThreeTradeEntrust.this.stockKeyboard.isShowing()) {
          ThreeTradeEntrust.this.stockKeyboard.hide();
        }
        // Rejects the order when accountInfo is missing or its market or account part is null or
        // empty. This is the case when no accounts exist.
        if ((ThreeTradeEntrust.this.accountInfo == null) || (ThreeTradeEntrust.this.accountInfo[0] == null) || (ThreeTradeEntrust.this.accountInfo[1] == null) || (ThreeTradeEntrust.this.accountInfo[0].equals("")) || (ThreeTradeEntrust.this.accountInfo[1].equals("")))
        {
          showPrompt("　　没有股东帐号，无法完成交易。");
          return;
        }
        if ((ThreeTradeEntrust.this.stockCodeEdit.getText().length() == 0) || (ThreeTradeEntrust.this.priceEdit.getText().length() == 0) || (ThreeTradeEntrust.this.quantityEdit.getText().length() == 0))
        {
          showPrompt("　　股票代码、价格、数量都必须填写。");
          return;
        }
        // The LengthFilter caps the code at six characters, so this catches only shorter codes.
        if (ThreeTradeEntrust.this.stockCodeEdit.getText().length() != 6)
        {
          showPrompt("　　股票代码须为完整 6 位。");
          return;
        }
        // Builds the confirmation text line by line: account, name, code, quantity and price, each
        // ending in a newline.
        String str1 = "股东账号:" + ThreeTradeEntrust.this.accountSpinner.getCurrentItem() + "\n";
        String str2 = str1 + "股票名称:" + ThreeTradeEntrust.this.stockNameText.getText().toString() + "\n";
        String str3 = str2 + "股票代码:" + ThreeTradeEntrust.this.stockCodeEdit.getText().toString() + "\n";
        String str4 = str3 + "委托数量:" + ThreeTradeEntrust.this.quantityEdit.getText().toString() + "\n";
        String str5 = str4 + "委托价格:" + ThreeTradeEntrust.this.priceEdit.getText().toString() + "\n";
        StringBuilder localStringBuilder = new StringBuilder().append(str5);
        StringBuffer localStringBuffer = new StringBuffer();
        String quantity = ThreeTradeEntrust.this.quantityEdit.getText().toString();
        String maxCount = ThreeTradeEntrust.this.availableCount;
        int j;
        // Empty strings count as 0. For example, quantity "500" against availableCount "300" adds
        // the over-limit line and the may-fail line. With availableCount empty, any positive
        // quantity gets both warnings, and the order can still be confirmed.
        if ((!quantity.equals("") ? NumberUtils.parseDouble(quantity) : 0.0D) > (!maxCount.equals("") ? NumberUtils.parseDouble(maxCount) : 0.0D))
        {
          localStringBuffer.append(ThreeTradeEntrust.this.actionName + "的数量大于最大" + ThreeTradeEntrust.this.maxActionLabel + "，\n");
          j = 1;
        }
        else
        {
          j = 0;
        }
        if (j != 0) {
          localStringBuffer.append("交易可能不会成功。");
        }
        String message = localStringBuilder.append(localStringBuffer.toString()).toString();
        ConfirmDialog localConfirmDialog = new ConfirmDialog();
        localConfirmDialog.setTitle(ThreeTradeEntrust.this.actionName + "确认");
        localConfirmDialog.message = message;
        localConfirmDialog.setPositiveButton(getString(R.string.confirm), new ConfirmDialog.ConfirmListener()
        {
          @Override
          public final void onListener()
          {
            // Sell modes, or a disabled appropriateness setting, send the order at once with no
            // check record. Buy modes reset the manager and start a check whose result comes back
            // through the CheckListener methods.
            if (((ThreeTradeEntrust.this.screenId != 0) && (ThreeTradeEntrust.this.screenId != 2)) || (!AppConfig.isAppropriatenessEnabled()))
            {
              submitEntrust(null);
              return;
            }
            SuitabilityManager.getInstance().reset();
            // Passes the code, the market and account from accountInfo, and fixed codes, where the
            // second-to-last differs by mode: "21" for mode 0 and "22" for mode 2.
            SuitabilityManager.getInstance().startCheck(getActivity(), ThreeTradeEntrust.this, ThreeTradeEntrust.this.stockCodeEdit.getText().toString(), ThreeTradeEntrust.this.accountInfo[0], ThreeTradeEntrust.this.accountInfo[1], "11", ThreeTradeEntrust.this.screenId == 0 ? "21" : "22", "0");
          }
        });
        localConfirmDialog.setNegativeButton(getString(R.string.cancel), new ConfirmDialog.ConfirmListener()
        {
          @Override
          public final void onListener() {}
        });
        localConfirmDialog.show(getActivity());
      }
    });
    // Returning true consumes the touch, so the EditText's own touch handling never runs. The
    // custom keyboard is shown instead, and the cursor is placed at the end by hand.
    this.quantityEdit.setOnTouchListener(new View.OnTouchListener()
    {
      @Override
      public final boolean onTouch(View paramAnonymousView, MotionEvent paramAnonymousMotionEvent)
      {
        ThreeTradeEntrust.this.stockKeyboard.show();
        ThreeTradeEntrust.this.quantityEdit.requestFocus();
        ThreeTradeEntrust.this.quantityEdit.setSelection(ThreeTradeEntrust.this.quantityEdit.getText().length());
        return true;
      }
    });
    this.quantityEdit.setOnFocusChangeListener(new View.OnFocusChangeListener()
    {
      @Override
      public final void onFocusChange(View v, boolean hasFocus)
      {
        if (hasFocus) {
          ThreeTradeEntrust.this.stockKeyboard.show();
        } else {
          ThreeTradeEntrust.this.stockKeyboard.hide();
        }
      }
    });
    // Lowers the quantity by one lot, but only once a six-digit code has a loaded name. The lot is
    // 1000 in modes 0 to 3 for codes starting 83, 43, 82 or 87, and 100 otherwise. The value is
    // lowered only when it is at least one lot. For example, 1500 on code 830001 becomes 500,
    // while 800 on that code stays 800.
    this.numMinusBtn.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public final void onClick(View paramAnonymousView)
      {
        if ((ThreeTradeEntrust.this.stockCode.length() != 6) || (ThreeTradeEntrust.this.stockNameText.getText().toString() == null) || (ThreeTradeEntrust.this.stockNameText.getText().toString().equals(""))) {
          return;
        }
        if ((ThreeTradeEntrust.this.quantityEdit.getText().toString() == null) || (ThreeTradeEntrust.this.quantityEdit.getText().toString().equals("")))
        {
          return;
        }
        int i = NumberUtils.parseInt(ThreeTradeEntrust.this.quantityEdit.getText().toString());
        if ((ThreeTradeEntrust.this.screenId != 2) && (ThreeTradeEntrust.this.screenId != 3) && (ThreeTradeEntrust.this.screenId != 0) && (ThreeTradeEntrust.this.screenId != 1))
        {
          if (i >= 100) {
            ThreeTradeEntrust.this.quantityEdit.setText("" + (i - 100));
          }
        }
        else if ((!ThreeTradeEntrust.this.stockCode.substring(0, 2).equals("83")) && (!ThreeTradeEntrust.this.stockCode.substring(0, 2).equals("43")) && (!ThreeTradeEntrust.this.stockCode.substring(0, 2).equals("82")) && (!ThreeTradeEntrust.this.stockCode.substring(0, 2).equals("87")))
        {
          if (i >= 100) {
            ThreeTradeEntrust.this.quantityEdit.setText("" + (i - 100));
          }
        }
        else if (i >= 1000)
        {
          ThreeTradeEntrust.this.quantityEdit.setText("" + (i - 1000));
        }
        ThreeTradeEntrust.this.quantityEdit.setSelection(ThreeTradeEntrust.this.quantityEdit.getText().length());
        ThreeTradeEntrust.this.quantityEdit.requestFocus();
      }
    });
    // Raises the quantity by the same lot size as the minus button. An empty field starts at one
    // lot: 1000 for the 83/43/82/87 prefixes in modes 0 to 3, otherwise 100.
    this.numAddBtn.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public final void onClick(View paramAnonymousView)
      {
        if (ThreeTradeEntrust.this.stockCode.length() != 6) {
          return;
        }
        if (ThreeTradeEntrust.this.stockNameText.getText().toString() == null)
        {
          return;
        }
        if (ThreeTradeEntrust.this.stockNameText.getText().toString().equals("")) {
          return;
        }
        if ((ThreeTradeEntrust.this.quantityEdit.getText().toString() != null) && (!ThreeTradeEntrust.this.quantityEdit.getText().toString().equals("")))
        {
          int i = NumberUtils.parseInt(ThreeTradeEntrust.this.quantityEdit.getText().toString());
          if ((ThreeTradeEntrust.this.screenId != 2) && (ThreeTradeEntrust.this.screenId != 3) && (ThreeTradeEntrust.this.screenId != 0) && (ThreeTradeEntrust.this.screenId != 1))
          {
            ThreeTradeEntrust.this.quantityEdit.setText("" + (i + 100));
          }
          else if ((!ThreeTradeEntrust.this.stockCode.substring(0, 2).equals("83")) && (!ThreeTradeEntrust.this.stockCode.substring(0, 2).equals("43")) && (!ThreeTradeEntrust.this.stockCode.substring(0, 2).equals("82")) && (!ThreeTradeEntrust.this.stockCode.substring(0, 2).equals("87")))
          {
            ThreeTradeEntrust.this.quantityEdit.setText("" + (i + 100));
          }
          else
          {
            ThreeTradeEntrust.this.quantityEdit.setText("" + (i + 1000));
          }
        }
        else if ((ThreeTradeEntrust.this.screenId != 2) && (ThreeTradeEntrust.this.screenId != 3) && (ThreeTradeEntrust.this.screenId != 0) && (ThreeTradeEntrust.this.screenId != 1))
        {
          ThreeTradeEntrust.this.quantityEdit.setText("100");
        }
        else if ((!ThreeTradeEntrust.this.stockCode.substring(0, 2).equals("83")) && (!ThreeTradeEntrust.this.stockCode.substring(0, 2).equals("43")) && (!ThreeTradeEntrust.this.stockCode.substring(0, 2).equals("82")) && (!ThreeTradeEntrust.this.stockCode.substring(0, 2).equals("87")))
        {
          ThreeTradeEntrust.this.quantityEdit.setText("100");
        }
        else
        {
          ThreeTradeEntrust.this.quantityEdit.setText("1000");
        }
        ThreeTradeEntrust.this.quantityEdit.setSelection(ThreeTradeEntrust.this.quantityEdit.getText().length());
        ThreeTradeEntrust.this.quantityEdit.requestFocus();
      }
    });
    // Lowers the price by one tick chosen by priceScale, only while the price is above zero. For
    // example, with priceScale 3, 1.234 becomes 1.233, and with scale 2, 0.01 becomes 0.00.
    this.priceMinusBtn.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public final void onClick(View paramAnonymousView)
      {
        if ((ThreeTradeEntrust.this.stockCode.length() != 6) || (ThreeTradeEntrust.this.stockNameText.getText().toString() == null) || (ThreeTradeEntrust.this.stockNameText.getText().toString().equals("")) || (ThreeTradeEntrust.this.priceEdit.getText().toString() == null) || (ThreeTradeEntrust.this.priceEdit.getText().toString().equals(""))) {
          return;
        }
        double d = NumberUtils.parseDouble(ThreeTradeEntrust.this.priceEdit.getText().toString());
        if (d > 0.0D)
        {
          switch (ThreeTradeEntrust.this.priceScale)
          {
          case 2: 
            ThreeTradeEntrust.this.priceEdit.setText(NumberUtils.format(d - 0.01D, "0.00"));
            break;
          case 3: 
            ThreeTradeEntrust.this.priceEdit.setText(NumberUtils.format(d - 0.001D, "0.000"));
            break;
          default: 
            ThreeTradeEntrust.this.priceEdit.setText(NumberUtils.format(d - 0.01D, ThreeTradeEntrust.this.priceFormat));
            break;
          }
        }
        // Recomputes the maximum quantity as funds divided by price, rounded down to a multiple of
        // 100. For example, 10000 / 3.3 = 3030.3, divided by 100 is 30.3, cast to 30, times 100
        // gives 3000.
        if ((ThreeTradeEntrust.this.availableFunds > 0.0D) && (NumberUtils.parseDouble(ThreeTradeEntrust.this.priceEdit.getText().toString()) > 0.0D))
        {
          ThreeTradeEntrust.this.availableCount = "" + (int)(ThreeTradeEntrust.this.availableFunds / NumberUtils.parseDouble(ThreeTradeEntrust.this.priceEdit.getText().toString()) / 100.0D) * 100;
          ThreeTradeEntrust.this.canNumText.setText(ThreeTradeEntrust.this.maxActionLabel + ThreeTradeEntrust.this.availableCount + "股");
        }
      }
    });
    // Raises the price by one tick as the minus button does. An empty field becomes 0.01, and the
    // maximum quantity is then recomputed with the same rounding to 100s.
    this.priceAddBtn.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public final void onClick(View paramAnonymousView)
      {
        if (ThreeTradeEntrust.this.stockCode.length() != 6) {
          return;
        }
        if (ThreeTradeEntrust.this.stockNameText.getText().toString() == null)
        {
          return;
        }
        if (ThreeTradeEntrust.this.stockNameText.getText().toString().equals("")) {
          return;
        }
        if ((ThreeTradeEntrust.this.priceEdit.getText().toString() != null) && (!ThreeTradeEntrust.this.priceEdit.getText().toString().equals("")))
        {
          double d = NumberUtils.parseDouble(ThreeTradeEntrust.this.priceEdit.getText().toString());
          switch (ThreeTradeEntrust.this.priceScale)
          {
          case 2: 
            ThreeTradeEntrust.this.priceEdit.setText(NumberUtils.format(d + 0.01D, "0.00"));
            break;
          case 3: 
            ThreeTradeEntrust.this.priceEdit.setText(NumberUtils.format(d + 0.001D, "0.000"));
            break;
          default: 
            ThreeTradeEntrust.this.priceEdit.setText(NumberUtils.format(d + 0.01D, ThreeTradeEntrust.this.priceFormat));
            break;
          }
        }
        else
        {
          ThreeTradeEntrust.this.priceEdit.setText("0.01");
        }
        if ((ThreeTradeEntrust.this.availableFunds > 0.0D) && (NumberUtils.parseDouble(ThreeTradeEntrust.this.priceEdit.getText().toString()) > 0.0D))
        {
          ThreeTradeEntrust.this.availableCount = "" + (int)(ThreeTradeEntrust.this.availableFunds / NumberUtils.parseDouble(ThreeTradeEntrust.this.priceEdit.getText().toString()) / 100.0D) * 100;
          ThreeTradeEntrust.this.canNumText.setText(ThreeTradeEntrust.this.maxActionLabel + ThreeTradeEntrust.this.availableCount + "股");
        }
      }
    });
    // The limit views show "--" until a reply fills them, so a tap copies a price only after one
    // has arrived.
    this.limitUpText.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public final void onClick(View paramAnonymousView)
      {
        if (!ThreeTradeEntrust.this.limitUpText.getText().toString().equals("--")) {
          ThreeTradeEntrust.this.priceEdit.setText(ThreeTradeEntrust.this.limitUpText.getText().toString());
        }
      }
    });
    this.limitDownText.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public final void onClick(View paramAnonymousView)
      {
        if (!ThreeTradeEntrust.this.limitDownText.getText().toString().equals("--")) {
          ThreeTradeEntrust.this.priceEdit.setText(ThreeTradeEntrust.this.limitDownText.getText().toString());
        }
      }
    });
    this.fundLayout.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public final void onClick(View paramAnonymousView)
      {
        if (!ThreeTradeEntrust.this.latestPriceText.getText().toString().equals("--")) {
          ThreeTradeEntrust.this.priceEdit.setText(ThreeTradeEntrust.this.latestPriceText.getText().toString());
        }
      }
    });
    this.priceEdit.setOnEditorActionListener(new TextView.OnEditorActionListener()
    {
      @Override
      public final boolean onEditorAction(TextView v, int actionId, KeyEvent event)
      {
        // Returning false lets the default Done handling continue after the recount.
        if ((actionId == EditorInfo.IME_ACTION_DONE) && 
          (ThreeTradeEntrust.this.stockNameText.getText().toString() != null) && (!ThreeTradeEntrust.this.stockNameText.getText().toString().equals("")) && (ThreeTradeEntrust.this.availableFunds > 0.0D) && (NumberUtils.parseDouble(ThreeTradeEntrust.this.priceEdit.getText().toString()) > 0.0D))
        {
          // The same rounding down to multiples of 100 as the step buttons, computed in long.
          ThreeTradeEntrust.this.availableCount = "" + (long)(ThreeTradeEntrust.this.availableFunds / NumberUtils.parseDouble(ThreeTradeEntrust.this.priceEdit.getText().toString()) / 100.0D) * 100L;
          ThreeTradeEntrust.this.canNumText.setText(ThreeTradeEntrust.this.maxActionLabel + ThreeTradeEntrust.this.availableCount + "股");
        }
        return false;
      }
    });
    // Limits the code to six characters, which is the only length the watcher treats as a complete
    // code.
    this.stockCodeEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
    this.stockCodeEdit.addTextChangedListener(new TextWatcher()
    {
      @Override
      public final void afterTextChanged(Editable paramAnonymousEditable) {}
      
      @Override
      public final void beforeTextChanged(CharSequence paramAnonymousCharSequence, int paramAnonymousInt1, int paramAnonymousInt2, int paramAnonymousInt3) {}
      
      @Override
      public final void onTextChanged(CharSequence s, int start, int before, int count)
      {
        // A complete code starts the lookup, hides the system keyboard and sets idleTicks to 0, so
        // the periodic quote refresh counts from this moment.
        if (s.length() == 6)
        {
          ThreeTradeEntrust.this.stockCode = s.toString();
          ThreeTradeEntrust.this.queryStockInfo();
          InputMethodManager localInputMethodManager = (InputMethodManager)ThreeTradeEntrust.this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
          localInputMethodManager.hideSoftInputFromWindow(ThreeTradeEntrust.this.stockCodeEdit.getWindowToken(), 0);
          ThreeTradeEntrust.this.refreshThread.idleTicks = 0;
          return;
        }
        // Any other length, including an empty field after clearCodeField, clears every field,
        // resets the book to black "--" and sets the latest price to gray "--".
        if (ThreeTradeEntrust.this.stockKeyboard != null) {
          ThreeTradeEntrust.this.stockKeyboard.maxQuantity = 0;
        }
        ThreeTradeEntrust.this.stockCode = "";
        ThreeTradeEntrust.this.stockNameText.setText("");
        ThreeTradeEntrust.this.priceEdit.setText("");
        ThreeTradeEntrust.this.quantityEdit.setText("");
        ThreeTradeEntrust.this.canNumText.setText(ThreeTradeEntrust.this.maxActionLabel + "--股");
        ThreeTradeEntrust.this.availableCount = "";
        ThreeTradeEntrust.this.limitDownText.setText("--");
        ThreeTradeEntrust.this.limitUpText.setText("--");
        ThreeTradeEntrust.this.buyPrice1.setText("--");
        ThreeTradeEntrust.this.buyPrice1.setTextColor(Color.BLACK);
        ThreeTradeEntrust.this.sellPrice1.setText("--");
        ThreeTradeEntrust.this.sellPrice1.setTextColor(Color.BLACK);
        ThreeTradeEntrust.this.buyPrice2.setText("--");
        ThreeTradeEntrust.this.buyPrice2.setTextColor(Color.BLACK);
        ThreeTradeEntrust.this.sellPrice2.setText("--");
        ThreeTradeEntrust.this.sellPrice2.setTextColor(Color.BLACK);
        ThreeTradeEntrust.this.buyPrice3.setText("--");
        ThreeTradeEntrust.this.buyPrice3.setTextColor(Color.BLACK);
        ThreeTradeEntrust.this.sellPrice3.setText("--");
        ThreeTradeEntrust.this.sellPrice3.setTextColor(Color.BLACK);
        ThreeTradeEntrust.this.buyPrice4.setText("--");
        ThreeTradeEntrust.this.buyPrice4.setTextColor(Color.BLACK);
        ThreeTradeEntrust.this.sellPrice4.setText("--");
        ThreeTradeEntrust.this.sellPrice4.setTextColor(Color.BLACK);
        ThreeTradeEntrust.this.buyPrice5.setText("--");
        ThreeTradeEntrust.this.buyPrice5.setTextColor(Color.BLACK);
        ThreeTradeEntrust.this.sellPrice5.setText("--");
        ThreeTradeEntrust.this.sellPrice5.setTextColor(Color.BLACK);
        ThreeTradeEntrust.this.buyNum1.setText("--");
        ThreeTradeEntrust.this.buyNum1.setTextColor(Color.BLACK);
        ThreeTradeEntrust.this.buyNum2.setText("--");
        ThreeTradeEntrust.this.buyNum2.setTextColor(Color.BLACK);
        ThreeTradeEntrust.this.buyNum3.setText("--");
        ThreeTradeEntrust.this.buyNum3.setTextColor(Color.BLACK);
        ThreeTradeEntrust.this.buyNum4.setText("--");
        ThreeTradeEntrust.this.buyNum4.setTextColor(Color.BLACK);
        ThreeTradeEntrust.this.buyNum5.setText("--");
        ThreeTradeEntrust.this.buyNum5.setTextColor(Color.BLACK);
        ThreeTradeEntrust.this.sellNum1.setText("--");
        ThreeTradeEntrust.this.sellNum1.setTextColor(Color.BLACK);
        ThreeTradeEntrust.this.sellNum2.setText("--");
        ThreeTradeEntrust.this.sellNum2.setTextColor(Color.BLACK);
        ThreeTradeEntrust.this.sellNum3.setText("--");
        ThreeTradeEntrust.this.sellNum3.setTextColor(Color.BLACK);
        ThreeTradeEntrust.this.sellNum4.setText("--");
        ThreeTradeEntrust.this.sellNum4.setTextColor(Color.BLACK);
        ThreeTradeEntrust.this.sellNum5.setText("--");
        ThreeTradeEntrust.this.sellNum5.setTextColor(Color.BLACK);
        // With quoteReceived false, the next quote request includes the 2939 packet again. With
        // autoFillCount at 0, the next reply may auto-fill the price.
        ThreeTradeEntrust.this.quoteReceived = false;
        ThreeTradeEntrust.this.latestPrice = null;
        ThreeTradeEntrust.this.priceDecimals = 0;
        ThreeTradeEntrust.this.prevClosePrice = 0;
        ThreeTradeEntrust.this.latestPriceText.setText("--");
        ThreeTradeEntrust.this.latestPriceText.setTextColor(Color.GRAY);
        ThreeTradeEntrust.this.priceEdited = false;
        ThreeTradeEntrust.this.autoFillCount = 0;
      }
    });
    this.priceEdit.addTextChangedListener(new TextWatcher()
    {
      @Override
      public final void afterTextChanged(Editable paramAnonymousEditable) {}
      
      @Override
      public final void beforeTextChanged(CharSequence paramAnonymousCharSequence, int paramAnonymousInt1, int paramAnonymousInt2, int paramAnonymousInt3) {}
      
      @Override
      public final void onTextChanged(CharSequence paramAnonymousCharSequence, int paramAnonymousInt1, int paramAnonymousInt2, int paramAnonymousInt3)
      {
        // Records the text for the RefreshThread debounce. An empty price stops any pending
        // debounce.
        ThreeTradeEntrust.this.lastPriceInput = ThreeTradeEntrust.this.priceEdit.getText().toString();
        if (ThreeTradeEntrust.this.priceEdit.getText().toString().length() == 0)
        {
          ThreeTradeEntrust.this.refreshThread.tickCount = 0;
          ThreeTradeEntrust.this.refreshThread.priceTyped = false;
        }
        // Needs a complete code. Before the first auto-fill, any change, including the auto-fill's
        // own setText (which runs before autoFillCount is incremented), asks QueryThread for an
        // immediate quantity query. After that, a non-empty change restarts the debounce: about
        // four ticks (2 s) later RefreshThread raises priceStable if the text differs from the
        // last one sent.
        if (ThreeTradeEntrust.this.stockCodeEdit.getText().toString().length() == 6) {
          if (ThreeTradeEntrust.this.autoFillCount == 0)
          {
            ThreeTradeEntrust.this.canTradeDue = true;
          }
          else if (ThreeTradeEntrust.this.priceEdit.getText().toString().length() > 0)
          {
            ThreeTradeEntrust.this.refreshThread.tickCount = 0;
            ThreeTradeEntrust.this.refreshThread.priceTyped = true;
          }
        }
      }
    });
    // Each depth row copies its price into priceEdit unless the price is empty or "--". The copy
    // goes through the price watcher, so it also schedules a quantity query.
    this.buyRow1.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public final void onClick(View paramAnonymousView)
      {
        if ((!TextUtils.isEmpty(ThreeTradeEntrust.this.buyPrice1.getText().toString())) && (!"--".equals(ThreeTradeEntrust.this.buyPrice1.getText().toString()))) {
          ThreeTradeEntrust.this.priceEdit.setText(ThreeTradeEntrust.this.buyPrice1.getText().toString());
        }
      }
    });
    this.buyRow2.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public final void onClick(View paramAnonymousView)
      {
        if ((!TextUtils.isEmpty(ThreeTradeEntrust.this.buyPrice2.getText().toString())) && (!"--".equals(ThreeTradeEntrust.this.buyPrice2.getText().toString()))) {
          ThreeTradeEntrust.this.priceEdit.setText(ThreeTradeEntrust.this.buyPrice2.getText().toString());
        }
      }
    });
    this.buyRow3.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public final void onClick(View paramAnonymousView)
      {
        if ((!TextUtils.isEmpty(ThreeTradeEntrust.this.buyPrice3.getText().toString())) && (!"--".equals(ThreeTradeEntrust.this.buyPrice3.getText().toString()))) {
          ThreeTradeEntrust.this.priceEdit.setText(ThreeTradeEntrust.this.buyPrice3.getText().toString());
        }
      }
    });
    this.buyRow4.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public final void onClick(View paramAnonymousView)
      {
        if ((!TextUtils.isEmpty(ThreeTradeEntrust.this.buyPrice4.getText().toString())) && (!"--".equals(ThreeTradeEntrust.this.buyPrice4.getText().toString()))) {
          ThreeTradeEntrust.this.priceEdit.setText(ThreeTradeEntrust.this.buyPrice4.getText().toString());
        }
      }
    });
    this.buyRow5.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public final void onClick(View paramAnonymousView)
      {
        if ((!TextUtils.isEmpty(ThreeTradeEntrust.this.buyPrice5.getText().toString())) && (!"--".equals(ThreeTradeEntrust.this.buyPrice5.getText().toString()))) {
          ThreeTradeEntrust.this.priceEdit.setText(ThreeTradeEntrust.this.buyPrice5.getText().toString());
        }
      }
    });
    this.sellRow1.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public final void onClick(View paramAnonymousView)
      {
        if ((!TextUtils.isEmpty(ThreeTradeEntrust.this.sellPrice1.getText().toString())) && (!"--".equals(ThreeTradeEntrust.this.sellPrice1.getText().toString()))) {
          ThreeTradeEntrust.this.priceEdit.setText(ThreeTradeEntrust.this.sellPrice1.getText().toString());
        }
      }
    });
    this.sellRow2.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public final void onClick(View paramAnonymousView)
      {
        if ((!TextUtils.isEmpty(ThreeTradeEntrust.this.sellPrice2.getText().toString())) && (!"--".equals(ThreeTradeEntrust.this.sellPrice2.getText().toString()))) {
          ThreeTradeEntrust.this.priceEdit.setText(ThreeTradeEntrust.this.sellPrice2.getText().toString());
        }
      }
    });
    this.sellRow3.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public final void onClick(View paramAnonymousView)
      {
        if ((!TextUtils.isEmpty(ThreeTradeEntrust.this.sellPrice3.getText().toString())) && (!"--".equals(ThreeTradeEntrust.this.sellPrice3.getText().toString()))) {
          ThreeTradeEntrust.this.priceEdit.setText(ThreeTradeEntrust.this.sellPrice3.getText().toString());
        }
      }
    });
    this.sellRow4.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public final void onClick(View paramAnonymousView)
      {
        if ((!TextUtils.isEmpty(ThreeTradeEntrust.this.sellPrice4.getText().toString())) && (!"--".equals(ThreeTradeEntrust.this.sellPrice4.getText().toString()))) {
          ThreeTradeEntrust.this.priceEdit.setText(ThreeTradeEntrust.this.sellPrice4.getText().toString());
        }
      }
    });
    this.sellRow5.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public final void onClick(View paramAnonymousView)
      {
        if ((!TextUtils.isEmpty(ThreeTradeEntrust.this.sellPrice5.getText().toString())) && (!"--".equals(ThreeTradeEntrust.this.sellPrice5.getText().toString()))) {
          ThreeTradeEntrust.this.priceEdit.setText(ThreeTradeEntrust.this.sellPrice5.getText().toString());
        }
      }
    });
    // Modes other than 0 and 2 get the blue sell styling. Modes 0 and 2 get the red buy styling.
    if ((this.screenId != 2) && (this.screenId != 0))
    {
      this.accountSpinner.setBackgroundResource(R.drawable.wt_frame_blue);
      this.fiveLevelLayout.setBackgroundResource(R.drawable.trade_et_blue_frame);
      this.codeLayout.setBackgroundResource(R.drawable.trade_et_blue_frame);
      this.priceLayout.setBackgroundResource(R.drawable.trade_et_blue_frame);
      this.countLayout.setBackgroundResource(R.drawable.trade_et_blue_frame);
      this.priceMinusBtn.setBackgroundResource(R.drawable.trade_three_ban_minus_blue_selector);
      this.priceAddBtn.setBackgroundResource(R.drawable.trade_three_ban_add_blue_selector);
      this.numMinusBtn.setBackgroundResource(R.drawable.trade_three_ban_minus_blue_selector);
      this.numAddBtn.setBackgroundResource(R.drawable.trade_three_ban_add_blue_selector);
      this.operateBtn.setBackgroundResource(R.drawable.wt_button_sell);
      this.operateBtn.setTextColor(getResources().getColorStateList(R.color.wt_button_sell_text_color));
      this.latestRow.setBackgroundResource(R.drawable.xc_sell);
      this.buyRow1.setBackgroundResource(R.drawable.xc_sell);
      this.buyRow2.setBackgroundResource(R.drawable.xc_sell);
      this.buyRow3.setBackgroundResource(R.drawable.xc_sell);
      this.buyRow4.setBackgroundResource(R.drawable.xc_sell);
      this.buyRow5.setBackgroundResource(R.drawable.xc_sell);
      this.sellRow1.setBackgroundResource(R.drawable.xc_sell);
      this.sellRow2.setBackgroundResource(R.drawable.xc_sell);
      this.sellRow3.setBackgroundResource(R.drawable.xc_sell);
      this.sellRow4.setBackgroundResource(R.drawable.xc_sell);
      this.sellRow5.setBackgroundResource(R.drawable.xc_sell);
    }
    else
    {
      this.accountSpinner.setBackgroundResource(R.drawable.wt_frame_red);
      this.fiveLevelLayout.setBackgroundResource(R.drawable.trade_et_red_frame);
      this.codeLayout.setBackgroundResource(R.drawable.trade_et_red_frame);
      this.priceLayout.setBackgroundResource(R.drawable.trade_et_red_frame);
      this.countLayout.setBackgroundResource(R.drawable.trade_et_red_frame);
      this.priceMinusBtn.setBackgroundResource(R.drawable.trade_three_ban_minus_red_selector);
      this.priceAddBtn.setBackgroundResource(R.drawable.trade_three_ban_add_red_selector);
      this.numMinusBtn.setBackgroundResource(R.drawable.trade_three_ban_minus_red_selector);
      this.numAddBtn.setBackgroundResource(R.drawable.trade_three_ban_add_red_selector);
      this.operateBtn.setBackgroundResource(R.drawable.wt_button_buy);
      this.operateBtn.setTextColor(getResources().getColorStateList(R.color.wt_button_buy_text_color));
      this.latestRow.setBackgroundResource(R.drawable.xc_buy);
      this.buyRow1.setBackgroundResource(R.drawable.xc_buy);
      this.buyRow2.setBackgroundResource(R.drawable.xc_buy);
      this.buyRow3.setBackgroundResource(R.drawable.xc_buy);
      this.buyRow4.setBackgroundResource(R.drawable.xc_buy);
      this.buyRow5.setBackgroundResource(R.drawable.xc_buy);
      this.sellRow1.setBackgroundResource(R.drawable.xc_buy);
      this.sellRow2.setBackgroundResource(R.drawable.xc_buy);
      this.sellRow3.setBackgroundResource(R.drawable.xc_buy);
      this.sellRow4.setBackgroundResource(R.drawable.xc_buy);
      this.sellRow5.setBackgroundResource(R.drawable.xc_buy);
    }
    // Clearing the code field runs its watcher with length 0, which puts every field into the
    // reset state. A preset code is then entered. The direct assignment and query also cover a
    // preset code shorter than six characters, which the watcher would otherwise have reset to
    // empty.
    clearCodeField();
    if (this.initialStockCode != null)
    {
      this.stockCodeEdit.setText(this.initialStockCode);
      this.stockCode = this.initialStockCode;
      queryStockInfo();
    }
  }
  
  /**
   * A suitability check that paused while this screen was away resumes here. It resumes only if
   * this fragment is still the manager's listener and the manager has a resume pending.
   */
  @Override
  public final void onResume()
  {
    super.onResume();
    if ((AppConfig.isAppropriatenessEnabled()) && (SuitabilityManager.getInstance().isCurrentListener(this)) && (SuitabilityManager.getInstance().resumePending)) {
      SuitabilityManager.getInstance().resumeCheck();
    }
  }
  
  @Override
  public final void enableAutoLoad()
  {
    autoLoadEnabled = true;
  }
  
  /**
   * Reloads the inherited position table. The true flag is passed to loadTableData as is.
   */
  @Override
  public final void refreshTable()
  {
    loadTableData(true);
  }
  
  /**
   * Adds four empty fields to the table request built by the base class and returns the same
   * object.
   */
  @Override
  public final TradeResult buildTableRequest(TradeResult request)
  {
    request.put("1019", "").put("1036", "").put("1206", "").put("1277", "");
    return request;
  }
  
  /**
   * Clears the code first, so that re-selecting the same code still passes through the watcher's
   * reset and lookup. The account loop selects each account whose market matches the row's "1021".
   * It stops at the first one flagged "1", otherwise the last match stays selected.
   */
  @Override
  public final void onTableRowClick(TableLayoutGroup.TableRow2 row, int index, String[] titles, String[] fields)
  {
    this.stockCodeEdit.setText("");
    Hashtable<String, String> localHashtable = getRowData(index);
    String code = localHashtable.get("1036");
    if (!TextUtils.isEmpty(code)) {
      this.stockCodeEdit.setText(code);
    }
    String market = localHashtable.get("1021");
    int j = AccountManager.accounts.length;
    for (int i = 0; i < j; i++) {
      if (AccountManager.accounts[i][0].equals(market))
      {
        String flag = AccountManager.accounts[i][2];
        if ((flag != null) && (flag.equals("1")))
        {
          this.accountSpinner.setData(this.accountSpinner.getDataList(), i, true);
          return;
        }
        this.accountSpinner.setData(this.accountSpinner.getDataList(), i, true);
      }
    }
  }
  
  /**
   * Keeps only rows whose "1021" value is "9" or "10". Removal runs from the end so the remaining
   * indices stay valid. If no row is kept, rows becomes null. A null result is returned as null.
   */
  @Override
  public final TradeResult filterTableData(TradeResult result)
  {
    if (result == null)
    {
      result = null;
    }
    else if (result.rows != null)
    {
      List<Hashtable> localList = Arrays.asList(result.rows);
      List<Hashtable> localArrayList = new ArrayList<>();
      localArrayList.addAll(localList);
      if (localArrayList.size() > 0) {
        for (int i = localArrayList.size() - 1; i >= 0; i--)
        {
          String str = (String)localArrayList.get(i).get("1021");
          if ((!str.equals("9")) && (!str.equals("10"))) {
            localArrayList.remove(i);
          }
        }
      }
      if (localArrayList.size() > 0)
      {
        // Copies the kept rows into a new array, keeping their order.
        Hashtable[] arrayOfHashtable = new Hashtable[localArrayList.size()];
        for (int i = localArrayList.size() - 1; i >= 0; i--) {
          arrayOfHashtable[i] = localArrayList.get(i);
        }
        result.rows = arrayOfHashtable;
      }
      else
      {
        result.rows = null;
      }
    }
    return result;
  }
  
  /**
   * Suitability check failure. The message is shown if there is one, and the code field is
   * cleared, which resets the whole form.
   */
  @Override
  public final void onRequestError(String message)
  {
    if (message != null) {
      showMessage(message);
    }
    clearCodeField();
  }
  
  @Override
  public final void onNetworkError()
  {
    showMessage("网络或接口异常，适当性检查中断");
  }
  
  /**
   * A passed check sends the order with the check's record, which goes into the request under
   * "6225".
   */
  @Override
  public final void onSubmitAfterCheck(String record)
  {
    submitEntrust(record);
  }
  
  /**
   * The empty text runs the code watcher, which resets the whole form.
   */
  private void clearCodeField()
  {
    this.stockCodeEdit.setText("");
  }
  
  /**
   * Does nothing for an empty code. pendingRequestId is set first so netException can show the
   * network message for this request.
   */
  public final void queryStockInfo()
  {
    if ((this.stockCode != null) && (!this.stockCode.equals("")))
    {
      this.pendingRequestId = 11102;
      TradeResult localTradeResult = AccountManager.createRequest("11102").put("1003", "0").put("1036", this.stockCode);
      RequestBody[] arrayOfRequestBody = { new RequestBody(localTradeResult.build()) };
      this.stockInfoRequest = new TradeRequest(arrayOfRequestBody);
      registRequestListener(this.stockInfoRequest);
      sendRequest(this.stockInfoRequest, false);
    }
  }
  
  /**
   * Sends nothing unless logged in. The quote code is built from the code and marketCode, which
   * the stock-info reply sets. idleTicks is set to 0 after sending so the periodic refresh counts
   * from this request.
   */
  public final void queryQuotes()
  {
    if (AccountManager.isLoggedIn())
    {
      String localStockCode = this.stockCode;
      if (localStockCode != null)
      {
        String quoteCode = DecimalUtils.toQuoteCode(localStockCode, this.marketCode);
        Packet[] arrayOfPacket;
        if (!this.quoteReceived)
        {
          // first request also asks for the stock's static info
          arrayOfPacket = new Packet[2];
          arrayOfPacket[0] = new Packet(2939);
          arrayOfPacket[0].writeString(quoteCode);
          arrayOfPacket[1] = new Packet(2940);
          arrayOfPacket[1].writeString(quoteCode);
        }
        else
        {
          arrayOfPacket = new Packet[] { new Packet(2940) };
          arrayOfPacket[0].writeString(quoteCode);
        }
        this.quoteRequest = new BatchRequest(arrayOfPacket);
        registRequestListener(this.quoteRequest);
        sendRequest(this.quoteRequest, false);
        this.refreshThread.idleTicks = 0;
      }
    }
  }
  
  /**
   * Usually called on the QueryThread. The price is the field text, or defaultPrice while the
   * field is empty. The trade type is 44 to 47 for modes 0 to 3; any other mode leaves it null.
   */
  public final void queryCanTrade()
  {
    if (this.accountInfo != null)
    {
      this.pendingRequestId = 11110;
      String price = this.priceEdit.getText().toString().length() > 0 ? this.priceEdit.getText().toString() : this.defaultPrice;
      String tradeType = null;
      switch (this.screenId)
      {
      case 0: 
        tradeType = "44";
        break;
      case 1: 
        tradeType = "45";
        break;
      case 2: 
        tradeType = "46";
        break;
      case 3: 
        tradeType = "47";
        break;
      default: 
        break;
      }
      TradeResult localTradeResult = AccountManager.createRequest("12124").put("1026", tradeType).put("1021", this.accountInfo[0]).put("1019", this.accountInfo[1]).put("1036", this.stockCode).put("1041", price);
      RequestBody[] arrayOfRequestBody = { new RequestBody(localTradeResult.build()) };
      this.canTradeRequest = new TradeRequest(arrayOfRequestBody);
      registRequestListener(this.canTradeRequest);
      sendRequest(this.canTradeRequest, false);
    }
  }
  
  /**
   * The trade type is 81 to 84 for modes 0 to 3. The record from the suitability check is added
   * only when it is non-null. The form is cleared right after sending, so the reply no longer
   * depends on the fields.
   */
  public final void submitEntrust(String record)
  {
    if (this.accountInfo != null)
    {
      this.pendingRequestId = 12526;
      String code = this.stockCodeEdit.getText().toString();
      String price = this.priceEdit.getText().toString();
      String quantity = this.quantityEdit.getText().toString();
      String tradeType = null;
      switch (this.screenId)
      {
      case 0: 
        tradeType = "81";
        break;
      case 1: 
        tradeType = "82";
        break;
      case 2: 
        tradeType = "83";
        break;
      case 3: 
        tradeType = "84";
        break;
      default: 
        break;
      }
      TradeResult localTradeResult = AccountManager.createRequest("12526").put("1026", tradeType).put("1021", this.accountInfo[0]).put("1019", this.accountInfo[1]).put("1036", code).put("1041", price)
        .put("1040", quantity).put("1059", "").put("1347", "").put("2324", "").put("2325", "").put("1024", "");
      if (record != null) {
        localTradeResult.put("6225", record);
      }
      RequestBody[] arrayOfRequestBody = { new RequestBody(localTradeResult.build()) };
      this.entrustRequest = new TradeRequest(arrayOfRequestBody);
      registRequestListener(this.entrustRequest);
      sendRequest(this.entrustRequest, true);
      clearCodeField();
    }
  }
  
  /**
   * Two reply families arrive here. Quote packets (PacketResponse) fill the name, limits and book.
   * Trade replies (ResponseMessage) are told apart by comparing the request with the three stored
   * handles. A null response is ignored.
   */
  @Override
  public void handleResponse(Request request, BaseResponse response)
  {
    if (response == null) {
      return;
    }
    if (response instanceof PacketResponse)
    {
      PacketResponse.Payload localContent = ((PacketResponse)response).payload;
      if (localContent != null)
      {
        // A 2939 reply that arrives after the code field was cleared is dropped. The fields are
        // read strictly in packet order, so skipped fields must still be read to keep the later
        // offsets right.
        if (localContent.type == 2939)
        {
          if (!TextUtils.isEmpty(this.stockCodeEdit.getText()))
          {
            byte[] arrayOfByte = localContent.data;
            if ((arrayOfByte != null) && (arrayOfByte.length > 0))
            {
              PacketReader localPacketReader = new PacketReader(arrayOfByte);
              localPacketReader.readString();
              this.stockName = localPacketReader.readString();
              localPacketReader.readByte();
              this.priceDecimals = localPacketReader.readByte();
              localPacketReader.readShort();
              this.prevClosePrice = localPacketReader.readInt();
              int limitUp = localPacketReader.readInt();
              int limitDown = localPacketReader.readInt();
              localPacketReader.close();
              this.stockNameText.setText(this.stockName);
              // Only the special market takes its price scale and limit prices from this packet.
              // Other markets get them from the stock-info reply.
              if (this.isSpecialMarket)
              {
                this.priceScale = this.priceDecimals;
                this.limitUpText.setText(formatPrice(limitUp, this.priceDecimals));
                this.limitDownText.setText(formatPrice(limitDown, this.priceDecimals));
              }
              this.quoteReceived = true;
              return;
            }
          }
          return;
        }
        // The 2940 layout read here is: a flag byte, the latest price, nine skipped ints and three
        // more when the flag is 1, a skipped short, the level count j, and then j price/volume int
        // pairs. The prices are formatted and colored against prevClosePrice.
        if (localContent.type == 2940)
        {
          byte[] arrayOfByte = localContent.data;
          if ((arrayOfByte != null) && (arrayOfByte.length > 0))
          {
            PacketReader localPacketReader = new PacketReader(arrayOfByte);
            int flag = localPacketReader.readByte();
            int latest = localPacketReader.readInt();
            localPacketReader.readInt();
            localPacketReader.readInt();
            localPacketReader.readInt();
            localPacketReader.readInt();
            localPacketReader.readInt();
            localPacketReader.readInt();
            localPacketReader.readInt();
            localPacketReader.readInt();
            if (flag == 1)
            {
              localPacketReader.readInt();
              localPacketReader.readInt();
              localPacketReader.readInt();
            }
            localPacketReader.readShort();
            int j = localPacketReader.readShort();
            String[] prices = new String[j];
            String[] volumes = new String[j];
            int[] colors = new int[j];
            for (int k = 0; k < j; k++)
            {
              int m = localPacketReader.readInt();
              int n = localPacketReader.readInt();
              prices[k] = formatPrice(m, this.priceDecimals);
              volumes[k] = String.valueOf(n);
              colors[k] = priceColor(m, this.prevClosePrice);
            }
            localPacketReader.close();
            // The parsed book is applied only while a code is still entered. A reply for a code
            // that was just cleared leaves the reset "--" state in place.
            if ((this.stockCode != null) && (!TextUtils.isEmpty(this.stockCodeEdit.getText().toString())))
            {
              // sell levels come first in reverse order, buy levels follow
              for (int k = 0; k < j / 2; k++) {
                // For example, with j = 10, k = 0 puts index 4 in sell level 1 and index 5 in buy
                // level 1, and k = 4 puts index 0 in sell level 5 and index 9 in buy level 5. The
                // default branch ignores any levels past five.
                switch (k)
                {
                case 0: 
                  this.sellPrice1.setText(prices[(j / 2 - 1 - k)]);
                  this.sellNum1.setText(volumes[(j / 2 - 1 - k)]);
                  this.sellPrice1.setTextColor(colors[(j / 2 - 1 - k)]);
                  this.buyPrice1.setText(prices[(j / 2 + k)]);
                  this.buyNum1.setText(volumes[(j / 2 + k)]);
                  this.buyPrice1.setTextColor(colors[(j / 2 + k)]);
                  break;
                case 1: 
                  this.sellPrice2.setText(prices[(j / 2 - 1 - k)]);
                  this.sellNum2.setText(volumes[(j / 2 - 1 - k)]);
                  this.sellPrice2.setTextColor(colors[(j / 2 - 1 - k)]);
                  this.buyPrice2.setText(prices[(j / 2 + k)]);
                  this.buyNum2.setText(volumes[(j / 2 + k)]);
                  this.buyPrice2.setTextColor(colors[(j / 2 + k)]);
                  break;
                case 2: 
                  this.sellPrice3.setText(prices[(j / 2 - 1 - k)]);
                  this.sellNum3.setText(volumes[(j / 2 - 1 - k)]);
                  this.sellPrice3.setTextColor(colors[(j / 2 - 1 - k)]);
                  this.buyPrice3.setText(prices[(j / 2 + k)]);
                  this.buyNum3.setText(volumes[(j / 2 + k)]);
                  this.buyPrice3.setTextColor(colors[(j / 2 + k)]);
                  break;
                case 3: 
                  this.sellPrice4.setText(prices[(j / 2 - 1 - k)]);
                  this.sellNum4.setText(volumes[(j / 2 - 1 - k)]);
                  this.sellPrice4.setTextColor(colors[(j / 2 - 1 - k)]);
                  this.buyPrice4.setText(prices[(j / 2 + k)]);
                  this.buyNum4.setText(volumes[(j / 2 + k)]);
                  this.buyPrice4.setTextColor(colors[(j / 2 + k)]);
                  break;
                case 4: 
                  this.sellPrice5.setText(prices[(j / 2 - 1 - k)]);
                  this.sellNum5.setText(volumes[(j / 2 - 1 - k)]);
                  this.sellPrice5.setTextColor(colors[(j / 2 - 1 - k)]);
                  this.buyPrice5.setText(prices[(j / 2 + k)]);
                  this.buyNum5.setText(volumes[(j / 2 + k)]);
                  this.buyPrice5.setTextColor(colors[(j / 2 + k)]);
                  break;
                default: 
                  break;
                }
              }
              this.latestPrice = formatPrice(latest, this.priceDecimals);
              this.latestPriceText.setText(this.latestPrice);
              this.latestPriceText.setTextColor(priceColor(latest, this.prevClosePrice));
              // In the special market the latest price becomes the fallback for the quantity
              // query. The first reply may auto-fill the price from buy level 1, sell level 1, the
              // latest price and the previous close, if the price was not edited and no auto-fill
              // has happened yet.
              if (this.isSpecialMarket)
              {
                this.defaultPrice = this.latestPrice;
                if ((!this.priceEdited) && (this.autoFillCount == 0) && (this.priceEdit.getText().toString().length() == 0))
                {
                  String buy1 = AccountManager.formatDecimal(this.buyPrice1.getText().toString(), this.priceDecimals);
                  String sell1 = AccountManager.formatDecimal(this.sellPrice1.getText().toString(), this.priceDecimals);
                  String autoPrice = AccountManager.getDefaultPriceFromQuote(this.actionName, buy1, sell1, this.latestPrice, formatPrice(this.prevClosePrice, this.priceDecimals));
                  // Derives priceFormat from the number of decimals in the auto price. For
                  // example, "12.345" has its dot at index 2, giving 3 decimals and "0.000". A
                  // price with no dot, or with a dot at index 0, uses "0.00".
                  int indexOf = autoPrice.indexOf(".");
                  if (indexOf > 0)
                  {
                    int decimals = autoPrice.length() - indexOf - 1;
                    if (decimals > 0)
                    {
                      this.priceFormat = "0.";
                      for (int k = 0; k < decimals; k++) {
                        this.priceFormat = (this.priceFormat + "0");
                      }
                    }
                    else
                    {
                      this.priceFormat = "0.00";
                    }
                  }
                  else
                  {
                    this.priceFormat = "0.00";
                  }
                  this.priceEdit.setText(autoPrice);
                  // Incremented after setText, so the price watcher still saw 0 and asked for an
                  // immediate quantity query.
                  this.autoFillCount += 1;
                  return;
                }
              }
              return;
            }
          }
          return;
        }
      }
    }
    // The base class handles the reply first. The body must then pass RequestBody.isValid before
    // any branch reads it.
    if (response instanceof ResponseMessage)
    {
      super.handleResponse(request, response);
      RequestBody localRequestBody = ((ResponseMessage)response).body;
      if (RequestBody.isValid(localRequestBody, getActivity()))
      {
        // A failed lookup clears only the name. A successful one needs at least one row with a
        // non-empty "1036"; otherwise nothing changes.
        if (request == this.stockInfoRequest)
        {
          TradeResult localTradeResult = TradeResult.parse(localRequestBody.data);
          String rawText = ResponseUtils.decodeString(localRequestBody.data);
          if (!localTradeResult.isSuccess())
          {
            this.stockNameText.setText("");
          }
          else if ((localTradeResult.getRowCount() != 0) && (!localTradeResult.getString(0, "1036").equals("")))
          {
            String market = DecimalUtils.safeString(localTradeResult.getString(0, "1021")).trim();
            // With the exchange check on, only supported markets are accepted. With it off, every
            // market passes.
            if ((!AppConfig.isExchangeCheckEnabled()) || (DecimalUtils.isExchangeSupported(market)))
            {
              this.marketCode = market;
              // Picks the account to select. The first loop stops at the first account in this
              // market flagged "1". If there is none, the second loop selects the first account in
              // the market. For example, with two unflagged accounts in the market, the first loop
              // ends on the second and the second loop moves back to the first.
              int j = AccountManager.accounts.length;
              boolean found = false;
              for (int i = 0; i < j; i++) {
                if (AccountManager.accounts[i][0].equals(market))
                {
                  String flag = AccountManager.accounts[i][2];
                  if ((flag != null) && (flag.equals("1")))
                  {
                    this.accountSpinner.setData(this.accountSpinner.getDataList(), i, true);
                    found = true;
                    break;
                  }
                  this.accountSpinner.setData(this.accountSpinner.getDataList(), i, true);
                }
              }
              if (!found) {
                for (int i = 0; i < j; i++) {
                  if (AccountManager.accounts[i][0].equals(market))
                  {
                    this.accountSpinner.setData(this.accountSpinner.getDataList(), i, true);
                    break;
                  }
                }
              }
              // A preset account number overrides the choice when it exists in the same market.
              if ((this.initialAccount != null) && (!this.initialAccount.equals(""))) {
                for (int i = 0; i < AccountManager.accounts.length; i++) {
                  if ((this.initialAccount.equals(AccountManager.accounts[i][1])) && (AccountManager.accounts[i][0].equals(market)))
                  {
                    this.accountSpinner.setData(this.accountSpinner.getDataList(), i, true);
                    break;
                  }
                }
              }
              this.stockNameText.setText(localTradeResult.getString(0, "1037"));
              // Outside the special market the scale is parsed from the raw "3801" field. If it is
              // missing or not numeric, the scale is -1, and priceScale -1 makes the step buttons
              // use priceFormat.
              if (!this.isSpecialMarket)
              {
                String scaleText = TradeResult.extractField(rawText, "3801");
                int scale;
                if (scaleText != null)
                {
                  scale = -1;
                  try
                  {
                    scale = Integer.parseInt(scaleText);
                  }
                  catch (Exception localException) {}
                }
                else
                {
                  scale = -1;
                }
                this.priceScale = scale;
                String formatted1181 = AccountManager.formatDecimal(localTradeResult.getString(0, "1181"), scale);
                String formatted1178 = AccountManager.formatDecimal(localTradeResult.getString(0, "1178"), scale);
                // Normalized "1181" and "1178" values are compared, and the "1181" value becomes
                // the fallback price for the quantity query.
                String p1181 = AccountManager.normalizePrice(formatted1181);
                String p1178 = AccountManager.normalizePrice(formatted1178);
                this.priceCompareResult = StockFormatter.comparePrice(p1181, p1178);
                this.defaultPrice = p1181;
                String upText = AccountManager.formatWithScale(localTradeResult.getString(0, "1172"), scaleText);
                String downText = AccountManager.formatWithScale(localTradeResult.getString(0, "1173"), scaleText);
                this.limitUpText.setText(upText);
                this.limitDownText.setText(downText);
                AccountManager.formatDecimal(localTradeResult.getString(0, "1172"), scale);
                AccountManager.formatDecimal(localTradeResult.getString(0, "1173"), scale);
                // Auto-fills only once per code and only into an empty, unedited field. The price
                // comes from the "1156", "1167", "1181" and "1178" values together with the buy or
                // sell label.
                if ((!this.priceEdited) && (this.autoFillCount == 0) && (this.priceEdit.getText().toString().length() == 0))
                {
                  String p1156 = AccountManager.formatDecimal(localTradeResult.getString(0, "1156"), scale);
                  String p1167 = AccountManager.formatDecimal(localTradeResult.getString(0, "1167"), scale);
                  String autoPrice = AccountManager.getDefaultPrice(this.actionName, p1156, p1167, p1181, p1178);
                  int indexOf = autoPrice.indexOf(".");
                  if (indexOf > 0)
                  {
                    int decimals = autoPrice.length() - indexOf - 1;
                    if (decimals > 0)
                    {
                      this.priceFormat = "0.";
                      for (int k = 0; k < decimals; k++) {
                        this.priceFormat = (this.priceFormat + "0");
                      }
                    }
                    else
                    {
                      this.priceFormat = "0.00";
                    }
                  }
                  else
                  {
                    this.priceFormat = "0.00";
                  }
                  this.priceEdit.setText(autoPrice);
                  this.autoFillCount += 1;
                }
              }
              // The quote requests start only after a successful stock-info reply, because
              // queryQuotes needs marketCode.
              queryQuotes();
              return;
            }
            // For a market that is not supported, a dialog that cannot be cancelled appears.
            // Confirming it clears the code, which resets the form.
            ConfirmDialog localConfirmDialog = new ConfirmDialog();
            localConfirmDialog.message = "交易所不支持当前证券交易业务。";
            localConfirmDialog.setPositiveButton("确定", new ConfirmDialog.ConfirmListener()
            {
              @Override
              public final void onListener()
              {
                ThreeTradeEntrust.this.stockCodeEdit.setText("");
              }
            });
            localConfirmDialog.setCancelable(false);
            localConfirmDialog.show(getActivity());
          }
        }
        else if (request == this.canTradeRequest)
        {
          // On failure or an empty result the quantity becomes unknown ("--" and an empty
          // availableCount). Otherwise the "1462" value is shown and kept for the confirm check.
          // When it is non-empty it also limits the keyboard, which gets sellMode in the sell
          // modes.
          TradeResult localTradeResult = TradeResult.parse(localRequestBody.data);
          if (!localTradeResult.isSuccess())
          {
            this.canNumText.setText(this.maxActionLabel + "--股");
            this.availableCount = "";
          }
          else if (localTradeResult.getRowCount() == 0)
          {
            this.canNumText.setText(this.maxActionLabel + "--股");
            this.availableCount = "";
          }
          else
          {
            String count = DecimalUtils.safeString(localTradeResult.getString(0, "1462"));
            if (!TextUtils.isEmpty(count))
            {
              this.stockKeyboard.maxQuantity = Integer.valueOf(count);
              if ((this.screenId != 0) && (this.screenId != 2)) {
                this.stockKeyboard.sellMode = true;
              } else {
                this.stockKeyboard.sellMode = false;
              }
            }
            this.canNumText.setText(this.maxActionLabel + count + "股");
            this.availableCount = count;
          }
        }
        else if (request == this.entrustRequest)
        {
          // The form is cleared again whatever the outcome. Success shows the "1042" value in the
          // message, and failure shows the text under "21009".
          TradeResult localTradeResult = TradeResult.parse(localRequestBody.data);
          clearCodeField();
          if (localTradeResult.isSuccess()) {
            showMessage("　　委托请求提交成功。合同号为：" + localTradeResult.getString(0, "1042"));
          } else {
            showMessage(localTradeResult.getString("21009"));
          }
        }
      }
    }
  }
  
  @Override
  public final void onDestroy()
  {
    super.onDestroy();
    // Setting destroyed ends RefreshThread within one 500 ms tick, and clearing running ends
    // QueryThread within 100 ms. refreshThread stays, since the watchers and late replies still use it.
    this.destroyed = true;
    this.queryThread.running = false;
    this.queryThread = null;
  }
  
  @Override
  public void netException(Request request, Exception e)
  {
    super.netException(request, e);
    // pendingRequestId holds the last request type started. Stock info and quantity queries get a
    // network message; an order send (12526) gets the notice to check the day's orders.
    switch (this.pendingRequestId)
    {
    case 11102: 
    case 11110: 
      showMessageOnUi("网络中断，请设置网络连接");
      break;
    case 12526: 
      showMessageOnUi("请求超时，请查询当日委托，确认是否成功提交 ");
      break;
    default: 
      break;
    }
    // Reset so that a later network error with no new request shows nothing.
    this.pendingRequestId = -1;
  }
  
  /**
   * netException may arrive off the UI thread, so the message is posted to it.
   */
  private void showMessageOnUi(final String message)
  {
    getActivity().runOnUiThread(new Runnable()
    {
      @Override
      public final void run()
      {
        ThreeTradeEntrust.this.showMessage(message);
      }
    });
  }
  
  @Override
  public final void onScreenEvent(ScreenEvent screenEvent)
  {
    super.onScreenEvent(screenEvent);
  }
  
  /**
   * Formats a scaled integer price with the given number of implied decimals.
   */
  private static String formatPrice(int price, int decimals)
  {
    String str;
    // A zero price means no data and is shown as "--".
    if (price == 0)
    {
      str = "--";
    }
    else
    {
      // Left-pads with zeros until there is at least one digit before the point. For example, 5
      // with 2 decimals becomes "005" and then "0.05", and 12345 becomes "123.45". The sign is
      // dropped, and with 0 decimals the digits stay as they are.
      for (str = String.valueOf(Math.abs(price)); str.length() <= decimals; str = "0" + str) {}
      if (decimals != 0) {
        str = str.substring(0, str.length() - decimals) + "." + str.substring(str.length() - decimals);
      }
    }
    return str;
  }
  
  /**
   * Red above the previous close, gray when equal, green below. Both values are scaled integers of
   * the same precision.
   */
  private int priceColor(int price, int prevClose)
  {
    return price > prevClose ? Color.RED : price == prevClose ? Color.GRAY : getResources().getColor(R.color.dzh_green);
  }
  
  /**
   * Colors a table row by the sign of its "1064" value: red when positive, bule_color when
   * negative, and black when zero or missing.
   */
  @Override
  public final int getRowTextColor(TradeResult result, int row)
  {
    String str = result.getString(row, "1064");
    if ((str != null) && (Double.parseDouble(str) > 0.0D)) {
      return Color.RED;
    }
    if ((str != null) && (Double.parseDouble(str) < 0.0D)) {
      return getResources().getColor(R.color.bule_color);
    }
    return Color.BLACK;
  }
  
  /**
   * Timing state shared with the UI watchers and QueryThread. tickCount counts ticks since the
   * last price change, and idleTicks counts ticks since the last quote request. priceStable and
   * refreshDue are raised here and cleared by QueryThread.
   */
  final class RefreshThread
    extends Thread
  {
    public int tickCount = 0;
    public boolean priceTyped = false;
    public boolean priceStable = false;
    public int idleTicks = 0;
    public boolean refreshDue = false;
    
    RefreshThread() {}
    
    @Override
    public final void run()
    {
      while (!ThreeTradeEntrust.this.destroyed)
      {
        // tickCount must equal exactly 4, about 2 s after the watcher reset it. The text must also
        // differ from the last one sent, so re-typing the same price does not query again.
        if ((this.priceTyped) && (this.tickCount == 4) && (!ThreeTradeEntrust.this.lastPriceInput.equals(ThreeTradeEntrust.this.lastPriceSent)))
        {
          this.priceStable = true;
          ThreeTradeEntrust.this.lastPriceSent = ThreeTradeEntrust.this.lastPriceInput;
        }
        // A quote refresh is due after 10 idle ticks (5 s) in modes 0 and 1, and after 24 ticks
        // (12 s) in modes 2 and 3. refreshDue stays raised until QueryThread acts on it, which
        // needs a six-character code.
        if ((ThreeTradeEntrust.this.screenId != 0) && (ThreeTradeEntrust.this.screenId != 1))
        {
          if (((ThreeTradeEntrust.this.screenId == 2) || (ThreeTradeEntrust.this.screenId == 3)) && (this.idleTicks == 24)) {
            this.refreshDue = true;
          }
        }
        else if (this.idleTicks == 10)
        {
          this.refreshDue = true;
        }
        try
        {
          // The 500 ms sleep sets the tick length. An interrupt only ends that sleep early.
          Thread.sleep(500L);
        }
        catch (InterruptedException localInterruptedException)
        {
          localInterruptedException.toString();
        }
        this.tickCount += 1;
        this.idleTicks += 1;
      }
    }
  }
  
  /**
   * Polls every 100 ms and turns flags into requests: canTradeDue or priceStable send a quantity
   * query, and refreshDue with a complete code sends a quote request. The debounce counters are
   * reset after each request.
   */
  final class QueryThread
    extends Thread
  {
    public volatile boolean running = true;
    
    QueryThread() {}
    
    @Override
    public final void run()
    {
      while (this.running)
      {
        if ((ThreeTradeEntrust.this.refreshThread != null) && (ThreeTradeEntrust.this.canTradeDue))
        {
          ThreeTradeEntrust.this.queryCanTrade();
          ThreeTradeEntrust.this.canTradeDue = false;
        }
        // After a debounced query, the debounce goes back to idle until the next price edit.
        if ((ThreeTradeEntrust.this.refreshThread != null) && (ThreeTradeEntrust.this.refreshThread.priceStable))
        {
          ThreeTradeEntrust.this.queryCanTrade();
          ThreeTradeEntrust.this.refreshThread.tickCount = 0;
          ThreeTradeEntrust.this.refreshThread.priceTyped = false;
          ThreeTradeEntrust.this.refreshThread.priceStable = false;
        }
        // A refresh is sent only with a complete code. Otherwise refreshDue stays set and fires as
        // soon as a six-character code is entered.
        if ((ThreeTradeEntrust.this.refreshThread != null) && (ThreeTradeEntrust.this.refreshThread.refreshDue) && (ThreeTradeEntrust.this.stockCodeEdit.getText().toString().length() == 6))
        {
          ThreeTradeEntrust.this.queryQuotes();
          ThreeTradeEntrust.this.refreshThread.idleTicks = 0;
          ThreeTradeEntrust.this.refreshThread.refreshDue = false;
        }
        try
        {
          Thread.sleep(100L);
        }
        // an interrupted sleep just starts the next poll early
        catch (InterruptedException localInterruptedException) {}
      }
      // The thread was created without a Runnable, so Thread.run does nothing here.
      super.run();
    }
  }
}
