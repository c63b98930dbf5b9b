/*
 * Drives a bond entrust form whose labels, business code and submit path depend on the "type"
 * argument (0 to 3). Typing a six-digit code sends a lookup request. Its reply fills the account,
 * name, seat and price, then sends a second request whose reply fills the maximum count shown in
 * tvCount. The fraction buttons derive a quantity from that count, and confirm shows a summary
 * dialog before sending either 11116 or 12462. Replies arrive in handleResponse, which tells them
 * apart only by comparing the request against the stored request fields.
 */
package com.android.dazhihui.ui.delegate.screen.bondbusiness;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.dazhihui.cache.BaseResponse;
import com.android.dazhihui.cache.Request;
import com.android.dazhihui.cache.ResponseMessage;
import com.android.dazhihui.cache.TradeRequest;
import com.android.dazhihui.util.DecimalUtils;
import com.android.dazhihui.ui.delegate.model.AccountManager;
import com.android.dazhihui.ui.delegate.model.RequestBody;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.DropDownEditTextView;
import com.app.main.R;

import java.util.ArrayList;

/**
 * The fields below are shared between the text watcher, the click handlers and handleResponse;
 * clearing the code field resets most of them through the watcher.
 */
public class BondEntrust extends DelegateBaseFragment implements View.OnClickListener {
    private View rootView;
    private Button btnAll;
    private Button btnCancel;
    private Button btnConfirm;
    private Button btnFourth;
    private Button btnHalf;
    private Button btnThird;
    /**
     * Holds the request built by submitCreditOrder; handleResponse treats its reply exactly like
     * submitRequest's.
     */
    private TradeRequest cancelRequest;
    private EditText etCode;
    EditText etNum;
    EditText etPrice;
    private boolean isBuy;
    /**
     * Sent only after a successful code lookup; its reply sets tvCount from field 1462.
     */
    private TradeRequest priceRequest;
    private DropDownEditTextView spAccount;
    private TradeRequest submitRequest;
    private TextView tvAvaCount;
    TextView tvCount;
    TextView tvName;
    private TextView tvNum;
    private TextView tvPrice;
    /**
     * Set from bizType and sent as field 1026 of the price request; stays null for a type outside
     * 0 to 3.
     */
    private String businessCode;
    /**
     * accountCode and accountId come from the dropdown or the code lookup, and are emptied
     * whenever the code field stops holding six characters.
     */
    String accountCode = "";
    String accountId = "";
    /**
     * Set from field 1021 of the lookup reply; submitOrder sends "0" while it is null.
     */
    String seatCode;
    /**
     * Rows are read by column: 0 is the market code, 1 the account id, 2 a flag where "1" marks
     * the preferred account for a market.
     */
    private String[][] accountList = AccountManager.accounts;
    /**
     * Values 0 to 3 select the four label sets below; any other value keeps the layout's labels
     * and leaves isBuy false.
     */
    private int bizType = 0;
    TradeRequest queryRequest = null;

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.trade_bond_entrust, viewGroup, false);
        this.rootView = inflate;
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Missing arguments or a missing key leave bizType at 0.
            this.bizType = arguments.getInt("type", 0);
        }
        this.spAccount = inflate.findViewById(R.id.sp_account);
        this.etCode = inflate.findViewById(R.id.et_code);
        this.etNum = inflate.findViewById(R.id.et_num);
        this.etPrice = inflate.findViewById(R.id.et_price);
        this.tvAvaCount = inflate.findViewById(R.id.tv_ava_count);
        this.tvPrice = inflate.findViewById(R.id.tv_price);
        this.tvNum = inflate.findViewById(R.id.tv_num);
        this.tvCount = inflate.findViewById(R.id.tv_count);
        this.tvName = inflate.findViewById(R.id.tv_name);
        this.btnAll = inflate.findViewById(R.id.btn_all);
        this.btnHalf = inflate.findViewById(R.id.btn_half);
        this.btnThird = inflate.findViewById(R.id.btn_third);
        this.btnFourth = inflate.findViewById(R.id.btn_fourth);
        this.btnConfirm = inflate.findViewById(R.id.btn_confirm);
        this.btnCancel = inflate.findViewById(R.id.btn_cancel);
        // Mapping: 0 sends code "80", 3 "81", 1 "38", 2 "39"; only type 2 clears isBuy, which
        // switches pickPrice to field 1156.
        if (this.bizType == 0) {
            this.isBuy = true;
            this.businessCode = "80";
            this.tvPrice.setText("融资价格");
            this.tvNum.setText("融资数量");
            this.tvAvaCount.setText("最大可融");
        } else if (this.bizType == 3) {
            this.isBuy = true;
            this.businessCode = "81";
            this.tvPrice.setText("融券价格");
            this.tvNum.setText("融券数量");
            this.tvAvaCount.setText("最大可融");
        } else if (this.bizType == 2) {
            this.isBuy = false;
            this.businessCode = "39";
            this.tvPrice.setText("出库价格");
            this.tvNum.setText("出库数量");
            this.tvAvaCount.setText("最大可出");
        } else if (this.bizType == 1) {
            this.isBuy = true;
            this.businessCode = "38";
            this.tvPrice.setText("入库价格");
            this.tvNum.setText("入库数量");
            this.tvAvaCount.setText("最大可入");
        }
        // The account can only be chosen from the list, not typed.
        this.spAccount.setEditable(false);
        this.spAccount.setOnItemChangeListener(new DropDownEditTextView.OnItemChangeListener() {
            @Override
            public final void onItemChange(String str, int i) {
                if (str != null) {
                    // Position i indexes AccountManager.accounts directly, so the dropdown entries
                    // must stay in the same order as that array.
                    BondEntrust.this.accountCode = AccountManager.accounts[i][0];
                    BondEntrust.this.accountId = AccountManager.accounts[i][1];
                }
            }
        });
        ArrayList arrayList = new ArrayList();
        if (this.accountList != null) {
            for (int i = 0; i < this.accountList.length; i++) {
                // Each entry is the market name, a space, then the account id; handleResponse
                // later finds an entry by checking that it contains both parts.
                arrayList.add(AccountManager.getMarketName(this.accountList[i][0]) + " " + this.accountList[i][1]);
            }
        }
        // Preselects the first account.
        this.spAccount.setData(arrayList, 0, true);
        this.etCode.addTextChangedListener(new TextWatcher() {
            @Override
            public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // A complete six-digit code triggers a lookup; anything else resets the form
                if (charSequence.length() == 6) {
                    String charSequence2 = charSequence.toString();
                    // When not logged in, nothing is sent and the form is left as it is.
                    if (charSequence2 == null || !AccountManager.isLoggedIn()) {
                        return;
                    }
                    // The lookup packet carries the code in 1036, with 1003 fixed at "0".
                    TradeResult packet = AccountManager.createRequest("11102").put("1003", "0").put("1036", charSequence2);
                    BondEntrust.this.queryRequest = new TradeRequest(new RequestBody[]{new RequestBody(packet.build())});
                    // Registered before sending so that handleResponse receives the reply.
                    BondEntrust.this.registRequestListener(BondEntrust.this.queryRequest);
                    BondEntrust.this.sendRequest(BondEntrust.this.queryRequest, true);
                    return;
                }
                // Also runs when clearCodeInput empties the field, so a submit or cancel resets
                // quantity, price, count, name and the account state.
                BondEntrust.this.etNum.setText("");
                BondEntrust.this.etPrice.setText("");
                BondEntrust.this.tvCount.setText("--");
                BondEntrust.this.accountId = "";
                BondEntrust.this.seatCode = null;
                BondEntrust.this.accountCode = "";
                BondEntrust.this.tvName.setText("");
            }

            @Override
            public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public final void afterTextChanged(Editable editable) {
            }
        });
        this.btnAll.setOnClickListener(this);
        this.btnHalf.setOnClickListener(this);
        this.btnThird.setOnClickListener(this);
        this.btnFourth.setOnClickListener(this);
        this.btnConfirm.setOnClickListener(this);
        this.btnCancel.setOnClickListener(this);
        return inflate;
    }

    /**
     * Setting empty text fires the etCode watcher with length 0, which performs the full form
     * reset.
     */
    private void clearCodeInput() {
        this.etCode.setText("");
    }

    /**
     * Used for types 0 and 3, passing 2 and 3 as field 1026. Unlike submitCreditOrder, it also
     * sends the seat in 1003 and fixes 1029 at "1".
     */
    private void submitOrder(int i) {
        // A null seatCode is sent as "0". Empty text fields go through DecimalUtils.safeString.
        TradeResult packet = AccountManager.createRequest("11116").put("1026", i).put("1021", this.accountCode).put("1019", this.accountId).put("1003", this.seatCode == null ? "0" : this.seatCode).put("1036", DecimalUtils.safeString(this.etCode.getText().toString())).put("1041", DecimalUtils.safeString(this.etPrice.getText().toString())).put("1029", "1").put("1040", DecimalUtils.safeString(this.etNum.getText().toString()));
        this.submitRequest = new TradeRequest(new RequestBody[]{new RequestBody(packet.build())});
        registRequestListener(this.submitRequest);
        sendRequest(this.submitRequest, true);
        // Must run after the packet is built, because the watcher reset it triggers empties the
        // price and quantity fields.
        clearCodeInput();
    }

    /**
     * Used for types 1 and 2, passing 0 and 1 as field 1026.
     */
    private void submitCreditOrder(int i) {
        TradeResult packet = AccountManager.createRequest("12462").put("1026", i).put("1021", this.accountCode).put("1019", this.accountId).put("1036", DecimalUtils.safeString(this.etCode.getText().toString())).put("1041", DecimalUtils.safeString(this.etPrice.getText().toString())).put("1040", DecimalUtils.safeString(this.etNum.getText().toString()));
        // Stored in cancelRequest so that handleResponse can recognise the reply.
        this.cancelRequest = new TradeRequest(new RequestBody[]{new RequestBody(packet.build())});
        registRequestListener(this.cancelRequest);
        sendRequest(this.cancelRequest, true);
        clearCodeInput();
    }

    // Returns the first non-empty price field of the first row, or "0" if none is set
    private String pickPrice(TradeResult tradeResult) {
        ArrayList arrayList = new ArrayList();
        // Preference order is the side-specific field (1167 when isBuy, else 1156), then 1181,
        // then 1178. For example, an empty 1167 and a 1181 of "100.5" returns "100.5".
        arrayList.add(this.isBuy ? "1167" : "1156");
        arrayList.add("1181");
        arrayList.add("1178");
        for (int i = 0; i < 3; i++) {
            String str = tradeResult.getString(0, (String) arrayList.get(i));
            if (!TextUtils.isEmpty(str)) {
                return str;
            }
        }
        return "0";
    }

    /**
     * The fraction buttons copy tvCount into etNum, rounded down to a multiple of 100, and place
     * the cursor at the end.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_all) {
            String charSequence = this.tvCount.getText().toString();
            this.etNum.requestFocus();
            // "--" is the placeholder set by the code-field reset; with no count, the quantity
            // becomes "0".
            if (charSequence.isEmpty() || "--".equals(charSequence)) {
                this.etNum.setText("0");
                this.etNum.setSelection(1);
                return;
            }
            this.etNum.setText(charSequence);
            this.etNum.setSelection(charSequence.length());
        } else if (view.getId() == R.id.btn_half) {
            String charSequence2 = this.tvCount.getText().toString();
            this.etNum.requestFocus();
            if (charSequence2.isEmpty() || "--".equals(charSequence2)) {
                this.etNum.setText("0");
                this.etNum.setSelection(1);
                return;
            }
            // tvCount must hold a plain integer here for parseLong. Example: 1250 / 2 = 625, / 100
            // = 6, * 100 = 600.
            long parseLong = ((Long.parseLong(charSequence2) / 2) / 100) * 100;
            this.etNum.setText(String.valueOf(parseLong));
            this.etNum.setSelection(String.valueOf(parseLong).length());
        } else if (view.getId() == R.id.btn_third) {
            String charSequence3 = this.tvCount.getText().toString();
            this.etNum.requestFocus();
            if (charSequence3.isEmpty() || "--".equals(charSequence3)) {
                this.etNum.setText("0");
                this.etNum.setSelection(1);
                return;
            }
            // Example: 1000 / 3 = 333, / 100 = 3, giving 300.
            long parseLong2 = ((Long.parseLong(charSequence3) / 3) / 100) * 100;
            this.etNum.setText(String.valueOf(parseLong2));
            this.etNum.setSelection(String.valueOf(parseLong2).length());
        } else if (view.getId() == R.id.btn_fourth) {
            String charSequence4 = this.tvCount.getText().toString();
            this.etNum.requestFocus();
            if (charSequence4.isEmpty() || "--".equals(charSequence4)) {
                this.etNum.setText("0");
                this.etNum.setSelection(1);
                return;
            }
            // Example: 1250 / 4 = 312, / 100 = 3, giving 300.
            long parseLong3 = ((Long.parseLong(charSequence4) / 4) / 100) * 100;
            this.etNum.setText(String.valueOf(parseLong3));
            this.etNum.setSelection(String.valueOf(parseLong3).length());
        } else if (view.getId() == R.id.btn_confirm) {
            // Only the code and quantity are required; an empty price is passed through safeString
            // at submit time.
            String obj = this.etCode.getText().toString();
            if (TextUtils.isEmpty(obj)) {
                showMessage("请输入证券代码。");
                return;
            }
            String obj2 = this.etNum.getText().toString();
            if (TextUtils.isEmpty(obj2)) {
                showMessage("请输入数量。");
                return;
            }
            StringBuilder sb = new StringBuilder();
            // The summary uses the current labels, so it names the action chosen by bizType.
            sb.append("股东账号:").append(this.spAccount.getCurrentItem());
            sb.append("\n证券代码:").append(obj).append("\n").append(this.tvPrice.getText()).append(":").append(this.etPrice.getText().toString()).append("\n").append(this.tvNum.getText()).append(":").append(obj2).append("\n");
            showConfirmDialog("确认", sb.toString(), getString(R.string.confirm), getString(R.string.cancel), new ConfirmDialog.ConfirmListener() {
                @Override
                public final void onListener() {
                    // Types 0 and 3 go through submitOrder, and types 1 and 2 through
                    // submitCreditOrder; any other type sends nothing.
                    switch (BondEntrust.this.bizType) {
                        case 0:
                            BondEntrust.this.submitOrder(2);
                            return;
                        case 1:
                            BondEntrust.this.submitCreditOrder(0);
                            return;
                        case 2:
                            BondEntrust.this.submitCreditOrder(1);
                            return;
                        case 3:
                            BondEntrust.this.submitOrder(3);
                            return;
                        default:
                            return;
                    }
                }
            }, null);
        } else if (view.getId() == R.id.btn_cancel) {
            // Clearing the code triggers the watcher reset of the whole form.
            clearCodeInput();
        }
    }

    @Override
    public void handleResponse(Request request, BaseResponse baseResponse) {
        super.handleResponse(request, baseResponse);
        if (baseResponse != null) {
            RequestBody requestBody = ((ResponseMessage) baseResponse).body;
            boolean valid = RequestBody.isValid(requestBody, getActivity());
            // Parsing happens before the validity flag is used, so an invalid reply is still
            // parsed.
            TradeResult result = TradeResult.parse(requestBody.data);
            if (valid) {
                if (request != this.queryRequest) {
                    if (request != this.priceRequest) {
                        if (request == this.submitRequest || request == this.cancelRequest) {
                            if (result.isSuccess()) {
                                // The contract number is field 1042 of the first row.
                                String message = "委托请求提交成功。合同号为：" + result.getString(0, "1042");
                                ConfirmDialog dialog = new ConfirmDialog();
                                dialog.message = message;
                                dialog.setPositiveButton(getResources().getString(R.string.confirm), new MessageOkListener(this));
                                dialog.show(getActivity());
                                return;
                            }
                            // On failure, the error text comes from field 21009.
                            showFailureMessage(result.getString("21009"));
                            return;
                        }
                        return;
                    } else if (!result.isSuccess() || result.getRowCount() <= 0) {
                        return;
                    } else {
                        // This count is what the fraction and all buttons read.
                        this.tvCount.setText(result.getString(0, "1462"));
                        return;
                    }
                } else if (result.isSuccess()) {
                    if (result.getRowCount() > 0) {
                        // Market code of the looked-up security, taken from field 1021 of the
                        // first row.
                        this.accountCode = DecimalUtils.safeString(result.getString(0, "1021"));
                        if (this.accountList != null) {
                            // Search from the end; an account flagged "1" wins
                            for (int length = this.accountList.length - 1; length >= 0; length--) {
                                if (this.accountList[length][0].equals(this.accountCode)) {
                                    String str = this.accountList[length][2];
                                    // A match without flag "1" sets accountId and the search goes
                                    // on toward index 0; a flagged match sets it and stops.
                                    // Example: matches at index 3 (no flag) and index 1 (flag "1")
                                    // end with row 1's id.
                                    if (str == null || !str.equals("1")) {
                                        this.accountId = this.accountList[length][1];
                                    } else {
                                        this.accountId = this.accountList[length][1];
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    // Reselects the first entry containing both the account id and the market
                    // name; an empty accountId matches any entry with that market name.
                    ArrayList<String> dataList = this.spAccount.getDataList();
                    for (int i = 0; i < dataList.size(); i++) {
                        if (dataList.get(i).contains(this.accountId) && dataList.get(i).contains(AccountManager.getMarketName(this.accountCode))) {
                            this.spAccount.setData(this.spAccount.getDataList(), i, true);
                            break;
                        }
                    }
                    this.tvName.setText(DecimalUtils.safeString(result.getString(0, "1037")));
                    // Reads the same field 1021 as accountCode above.
                    this.seatCode = result.getString(0, "1021");
                    this.etPrice.setText(DecimalUtils.safeString(pickPrice(result)));
                    String str2 = this.accountId;
                    String obj = this.etCode.getText().toString();
                    // The price is recomputed from the reply rather than read back from etPrice.
                    String pickPrice = pickPrice(result);
                    if (AccountManager.isLoggedIn()) {
                        // Needs both the code and an account id; otherwise no count request is
                        // made and tvCount keeps its value.
                        if (!(TextUtils.isEmpty(obj) || TextUtils.isEmpty(str2))) {
                            // Fields 1221 and 1028 go out empty; the business code from bizType
                            // fills 1026.
                            TradeResult pricePacket = AccountManager.createRequest("12124").put("1021", this.accountCode).put("1019", str2).put("1036", obj).put("1041", pickPrice).put("1026", this.businessCode).put("1221", "").put("1028", "");
                            this.priceRequest = new TradeRequest(new RequestBody[]{new RequestBody(pricePacket.build())});
                            // Keeps the packet on the request in extra.
                            this.priceRequest.extra = pricePacket;
                            registRequestListener(this.priceRequest);
                            sendRequest(this.priceRequest, true);
                            return;
                        }
                        return;
                    }
                    return;
                } else {
                    // A lookup failure shows the 21009 text and leaves the form unchanged.
                    showMessage(result.getString("21009"));
                }
            }
        }
    }
}
