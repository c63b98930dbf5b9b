/*
 * Handles the total-limit adjustment screen that MarginCreditChangeMain uses for broker 8661.
 * queryData sends function 12352, and a reply whose 1026 is "1" supplies a ratio plus the current
 * financing and lending limits. Typing the day's deposit multiplies it by that ratio, then writes
 * the total and an even half-split into the two new-limit boxes. Submit requires that the two new
 * limits add up to the total, shows a confirm dialog, and sends function 12420. Its reply shows
 * the returned message and runs the query again.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.dazhihui.cache.BaseResponse;
import com.android.dazhihui.cache.Request;
import com.android.dazhihui.cache.ResponseMessage;
import com.android.dazhihui.cache.TradeRequest;
import com.android.dazhihui.util.DecimalUtils;
import com.android.dazhihui.util.ParseUtils;
import com.android.dazhihui.ui.delegate.model.AccountManager;
import com.android.dazhihui.ui.delegate.model.RequestBody;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.screen.TradeTabViewBaseFragment;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.app.resources.R;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class MarginCreditChangeEntrustAll_GY extends TradeTabViewBaseFragment {
    /**
     * The user types the day's deposit here; the TextWatcher below turns it into the total and the
     * two halves.
     */
    EditText drcrzjInput;
    String extraCode;
    /**
     * Field 2440 from the 12352 reply. It is null or empty until that reply arrives, and the
     * watcher does nothing while it is.
     */
    String creditPrice;
    EditText totalLimitInput;
    EditText ratioInput;
    EditText fundAmountInput;
    EditText stockAmountInput;
    EditText fundAddInput;
    EditText stockAddInput;
    private Button submitButton;
    private TradeRequest queryRequest = null;
    /**
     * Copies of the current limits taken from the reply; they are also shown in the two amount
     * boxes.
     */
    private String fundAmountValue;
    private String stockAmountValue;
    /**
     * Package-visible because the anonymous confirm listener writes it. handleResponse matches it
     * by identity.
     */
    TradeRequest submitRequest = null;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.margin_credit_change_entrust_guoyuan, null);
        this.drcrzjInput = view.findViewById(R.id.et_drcrzj);
        this.totalLimitInput = view.findViewById(R.id.et_tzzed);
        this.ratioInput = view.findViewById(R.id.et_edxs);
        this.fundAmountInput = view.findViewById(R.id.et_xrzed);
        this.stockAmountInput = view.findViewById(R.id.et_xrqed);
        this.fundAddInput = view.findViewById(R.id.et_xzrzed);
        this.stockAddInput = view.findViewById(R.id.et_xzrqed);
        this.submitButton = view.findViewById(R.id.btn);
        Bundle extras = getActivity().getIntent().getExtras();
        if (extras != null) {
            this.extraCode = extras.getString("sdxjym");
        }
        // Only the deposit box is watched, so writing the computed values into the other boxes
        // does not fire this watcher again.
        this.drcrzjInput.addTextChangedListener(new TextWatcher() {
            @Override
            public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public final void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public final void afterTextChanged(Editable s) {
                String text = MarginCreditChangeEntrustAll_GY.this.drcrzjInput.getText().toString();
                // A lone "." is treated like an empty box, because it is not a number yet.
                if (text.length() == 0 || text.equals(".")) {
                    return;
                }
                // The ratio is only known once the quota query has returned.
                if (MarginCreditChangeEntrustAll_GY.this.creditPrice != null && !(MarginCreditChangeEntrustAll_GY.this.creditPrice.length() == 0)) {
                    // For example, a deposit of "1000" with a ratio of "1.5" gives 1500.0. The
                    // total box shows "1500.0" and each new-limit box shows "750.0".
                    double limit = ParseUtils.parseDouble(text) * ParseUtils.parseDouble(MarginCreditChangeEntrustAll_GY.this.creditPrice);
                    MarginCreditChangeEntrustAll_GY.this.totalLimitInput.setText(String.valueOf(limit));
                    MarginCreditChangeEntrustAll_GY.this.fundAddInput.setText(String.valueOf(limit / 2.0d));
                    MarginCreditChangeEntrustAll_GY.this.stockAddInput.setText(String.valueOf(limit / 2.0d));
                }
            }
        });
        this.submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // A lone "." in any of the three boxes counts as empty.
                if (MarginCreditChangeEntrustAll_GY.this.drcrzjInput.getText().length() == 0 || MarginCreditChangeEntrustAll_GY.this.drcrzjInput.getText().toString().equals(".") || MarginCreditChangeEntrustAll_GY.this.fundAddInput.getText().length() == 0 || MarginCreditChangeEntrustAll_GY.this.fundAddInput.getText().toString().equals(".") || MarginCreditChangeEntrustAll_GY.this.stockAddInput.getText().length() == 0 || MarginCreditChangeEntrustAll_GY.this.stockAddInput.getText().toString().equals(".")) {
                    Toast toast = Toast.makeText(MarginCreditChangeEntrustAll_GY.this.getActivity(), "　　当日存入资金、新增融资额度、新增融券额度都必须填写。", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }
                // Both sides are rounded half up to 2 decimals before
                // comparing. An uneven split still passes as long as the sum matches, e.g. 15000 +
                // 10000 against 25000.0.
                float totalLimitInputFM = BigDecimal.valueOf(ParseUtils.parseDouble(MarginCreditChangeEntrustAll_GY.this.totalLimitInput.getText().toString())).setScale(2, RoundingMode.HALF_UP).floatValue();
                float sumInputFM = DecimalUtils.add(MarginCreditChangeEntrustAll_GY.this.fundAddInput.getText().toString(), MarginCreditChangeEntrustAll_GY.this.stockAddInput.getText().toString()).setScale(2, RoundingMode.HALF_UP).floatValue();
                if (sumInputFM != totalLimitInputFM) {
                    ConfirmDialog confirmDialog = new ConfirmDialog();
                    confirmDialog.setTitle(getResources().getString(R.string.warn));
                    confirmDialog.message = "  您申请的融资额度+融券额度≠融资融券调整总额度，请重新调整！";
                    confirmDialog.setPositiveButton(getResources().getString(R.string.confirm), null);
                    confirmDialog.show(MarginCreditChangeEntrustAll_GY.this.getActivity());
                    return;
                }
                // Reached only when the sum matches the total.
                ConfirmDialog dialog = new ConfirmDialog();
                dialog.setTitle("额度调整申请确认");
                StringBuilder spannableMsg = new StringBuilder();
                spannableMsg.append("\n");
                // The "缩进" prefixes are padding characters that the transparent spans below hide.
                spannableMsg.append("缩进当日存入资金：").append(MarginCreditChangeEntrustAll_GY.this.drcrzjInput.getText().toString()).append("\n");
                spannableMsg.append("缩进缩调整总额度: ").append(MarginCreditChangeEntrustAll_GY.this.totalLimitInput.getText().toString()).append("\n");
                spannableMsg.append("本次申请融资额度: ").append(MarginCreditChangeEntrustAll_GY.this.fundAddInput.getText().toString()).append("\n");
                spannableMsg.append("本次申请融券额度: ").append(MarginCreditChangeEntrustAll_GY.this.stockAddInput.getText().toString()).append("\n");
                SpannableStringBuilder ssb = new SpannableStringBuilder(spannableMsg.toString());
                // The transparent colour hides the spanned characters, but they still
                // take up space. Offset 1 is the first character after the leading "\n"; the
                // second line starts after the first line's 9 characters and the amount.
                ssb.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), 1, 3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                // For example, a deposit of "5000" (4 characters) puts the second line at 15, so
                // characters 15 to 17 are hidden.
                int line2 = 11 + MarginCreditChangeEntrustAll_GY.this.drcrzjInput.getText().length();
                ssb.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), line2, line2 + 3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                dialog.spannedMessage = ssb;
                dialog.setPositiveButton(getResources().getString(R.string.confirm), new ConfirmDialog.ConfirmListener() {
                    @Override
                    public final void onListener() {
                        String fundAmount = MarginCreditChangeEntrustAll_GY.this.fundAddInput.getText().toString();
                        String stockAmount = MarginCreditChangeEntrustAll_GY.this.stockAddInput.getText().toString();
                        // Function 12420 with 1026 set to 3. It carries the new financing limit
                        // (1475), the new lending limit (1485) and the total (1876).
                        TradeResult result = AccountManager.createRequest("12420").put("1026", 3).put("1475", fundAmount).put("1485", stockAmount).put("1876", MarginCreditChangeEntrustAll_GY.this.totalLimitInput.getText().toString());
                        if (MarginCreditChangeEntrustAll_GY.this.extraCode != null) {
                            result.put("6225", MarginCreditChangeEntrustAll_GY.this.extraCode);
                        }
                        RequestBody[] requestParams = {new RequestBody(result.build())};
                        MarginCreditChangeEntrustAll_GY.this.submitRequest = new TradeRequest(requestParams);
                        MarginCreditChangeEntrustAll_GY.this.registRequestListener(MarginCreditChangeEntrustAll_GY.this.submitRequest);
                        MarginCreditChangeEntrustAll_GY.this.sendRequest(MarginCreditChangeEntrustAll_GY.this.submitRequest, true);
                        // All seven boxes are cleared after the send. creditPrice stays set, and
                        // the re-query after the reply refills the ratio and the current limits.
                        MarginCreditChangeEntrustAll_GY.this.drcrzjInput.setText("");
                        MarginCreditChangeEntrustAll_GY.this.totalLimitInput.setText("");
                        MarginCreditChangeEntrustAll_GY.this.ratioInput.setText("");
                        MarginCreditChangeEntrustAll_GY.this.fundAmountInput.setText("");
                        MarginCreditChangeEntrustAll_GY.this.stockAmountInput.setText("");
                        MarginCreditChangeEntrustAll_GY.this.fundAddInput.setText("");
                        MarginCreditChangeEntrustAll_GY.this.stockAddInput.setText("");
                    }
                });
                // A null listener means cancelling only closes the dialog.
                dialog.setNegativeButton(MarginCreditChangeEntrustAll_GY.this.getResources().getString(R.string.cancel), null);
                dialog.show(MarginCreditChangeEntrustAll_GY.this.getActivity());
            }
        });
        super.afterViewCreated();
        return view;
    }

    @Override
    public final void refreshData() {
        queryData();
    }

    private void queryData() {
        TradeResult tradeResult = AccountManager.createRequest("12352");
        RequestBody[] requestParams = {new RequestBody(tradeResult.build())};
        this.queryRequest = new TradeRequest(requestParams);
        this.registRequestListener(this.queryRequest);
        sendRequest(this.queryRequest, true);
    }

    @Override
    public void handleResponse(Request aRequest, BaseResponse aResponse) {
        super.handleResponse(aRequest, aResponse);
        RequestBody body = ((ResponseMessage) aResponse).body;
        if (body != null) {
            TradeResult result = TradeResult.parse(body.data);
            if (aRequest == this.queryRequest) {
                if (result.isSuccess()) {
                    // Only "0" and "1" are acted on. Any other value leaves the screen as it is,
                    // with no message.
                    String signFlag = result.getString(0, "1026", "");
                    if (signFlag.equals("0")) {
                        // With "0", field 1208 is shown as a message and no box is filled, so
                        // creditPrice stays unset and the deposit watcher does nothing.
                        showMessage(result.getString(0, "1208", ""));
                        return;
                    } else {
                        if (signFlag.equals("1")) {
                            this.creditPrice = result.getString(0, "2440", "");
                            this.fundAmountValue = result.getString(0, "1475", "");
                            this.stockAmountValue = result.getString(0, "1485", "");
                            this.ratioInput.setText(this.creditPrice);
                            this.fundAmountInput.setText(this.fundAmountValue);
                            this.stockAmountInput.setText(this.stockAmountValue);
                            return;
                        }
                        return;
                    }
                }
                // Reached only when the query itself failed. The error text comes from field
                // 21009.
                showFailureMessage(result.getString("21009"));
                return;
            }
            if (aRequest == this.submitRequest) {
                if (!result.isSuccess()) {
                    showFailureMessage(result.getString("21009"));
                } else {
                    // On success the whole text of field 1042 is the message. If it is empty,
                    // nothing is shown.
                    String adviceN = result.getString(0, "1042");
                    if (!TextUtils.isEmpty(adviceN)) {
                        showMessage(adviceN);
                    }
                }
                // Runs after success or failure, so the ratio and the current limits are refreshed
                // after each submit.
                queryData();
            }
        }
    }
}
