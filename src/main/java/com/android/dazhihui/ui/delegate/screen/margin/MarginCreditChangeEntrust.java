/*
 * Shows and changes one margin credit limit, picked by the "type" argument: financing (0),
 * securities lending (1) or total (3). refreshData calls queryData, which sends function 12326 or
 * 12352 depending on the broker. handleResponse fills the current, used and ceiling boxes from the
 * reply, choosing the branch by which stored request the reply belongs to. The submit button
 * checks the new limit against those filled values and opens a confirm dialog. Confirming sends
 * function 12420; its reply shows a result message and runs the query again.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.cache.BaseResponse;
import com.android.dazhihui.cache.Request;
import com.android.dazhihui.cache.ResponseMessage;
import com.android.dazhihui.cache.TradeRequest;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.ParseUtils;
import com.android.dazhihui.ui.delegate.model.AccountManager;
import com.android.dazhihui.ui.delegate.model.RequestBody;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.screen.TradeTabViewBaseFragment;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.app.resources.R;

public class MarginCreditChangeEntrust extends TradeTabViewBaseFragment {
    /**
     * Read from the activity's intent extras under "sdxjym". SubmitListener adds it as field 6225
     * only when it is non-null.
     */
    String extraCode;
    EditText ptzhzcInput;
    private TableRow ptzhzcRow;
    private TextView ptzhzcLabel;
    private TextView xyzhzcLabel;
    private TableRow xyzhzcRow;
    private TextView dqedLabel;
    private TableRow dqedRow;
    private TextView yyedLabel;
    private TableRow yyedRow;
    private TableRow ksqedsxRow;
    private TextView ksqedsxLabel;
    private TextView edbgLabel;
    private Button submitButton;
    /**
     * Each request field is compared by identity in handleResponse. A reply is handled only if its
     * request is still the one stored here, so a reply to an older, replaced query falls through
     * every branch.
     */
    private TradeRequest queryRequest = null;
    /**
     * Holds the 12352 query, not a change submission; its reply fills the type 0, 1 and 3
     * branches.
     */
    private TradeRequest changeRequest = null;
    /**
     * Comes from the "type" argument and defaults to 0 when there are no arguments. Only 0, 1 and
     * 3 are given a label and a validation branch.
     */
    int changeType;
    String typeLabel;
    /**
     * Only the 12352 reply for type 3 sets stockCeiling. The type 0 and type 3 replies set
     * creditCeiling. The type 3 submit check adds the two together.
     */
    String stockCeiling;
    String creditCeiling;
    String fundCeiling;
    EditText xyzhzcInput;
    EditText dqedInput;
    EditText yyedInput;
    EditText ksqedsxInput;
    EditText edbgInput;
    /**
     * Package-visible so that SubmitListener, a static nested class, can store the request it
     * sends here.
     */
    TradeRequest submitRequest = null;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            this.changeType = args.getInt("type", 0);
        }
        // Inflated with a null parent, so the view is not attached here; the caller attaches the
        // returned view.
        View view = inflater.inflate(R.layout.margin_credit_change_entrust, null);
        this.ptzhzcLabel = view.findViewById(R.id.tv_ptzhzc);
        this.ptzhzcInput = view.findViewById(R.id.et_ptzhzc);
        this.ptzhzcRow = view.findViewById(R.id.tr_ptzhzc);
        this.xyzhzcLabel = view.findViewById(R.id.tv_xyzhzc);
        this.xyzhzcInput = view.findViewById(R.id.et_xyzhzc);
        this.xyzhzcRow = view.findViewById(R.id.tr_xyzhzc);
        this.dqedLabel = view.findViewById(R.id.tv_dqed);
        this.dqedInput = view.findViewById(R.id.et_dqed);
        this.dqedRow = view.findViewById(R.id.tr_dqed);
        this.yyedInput = view.findViewById(R.id.et_yyed);
        this.yyedLabel = view.findViewById(R.id.tv_yyed);
        this.yyedRow = view.findViewById(R.id.tr_yyed);
        this.ksqedsxRow = view.findViewById(R.id.tr_ksqedsx);
        this.ksqedsxInput = view.findViewById(R.id.et_ksqedsx);
        this.ksqedsxLabel = view.findViewById(R.id.tv_ksqedsx);
        this.edbgInput = view.findViewById(R.id.et_edbg);
        this.edbgLabel = view.findViewById(R.id.tv_edbg);
        this.submitButton = view.findViewById(R.id.btn);
        // Needs the fragment to be attached to an activity at this point, because getActivity() is
        // dereferenced directly.
        Bundle extras = getActivity().getIntent().getExtras();
        if (extras != null) {
            this.extraCode = extras.getString("sdxjym");
        }
        switch (this.changeType) {
            case 0:
                this.typeLabel = "融资";
                break;
            case 1:
                this.typeLabel = "融券";
                break;
            case 3:
                this.typeLabel = "总";
                break;
        }
        // With type 0, for example, the three labels read "当前融资额度", "已用融资额度" and "融资额度变更". The
        // same label also appears in the empty-input toast and in the confirm dialog.
        this.dqedLabel.setText("当前" + this.typeLabel + "额度");
        this.yyedLabel.setText("已用" + this.typeLabel + "额度");
        this.edbgLabel.setText(this.typeLabel + "额度变更");
        // Type 3 shows the xyzhzc row and hides the yyed row, and the ksqedsx row keeps its
        // layout state. For types 0 and 1, the listed
        // brokers show the ksqedsx row, broker 8626 with type 0 gets a type-3 style layout, and
        // every other broker hides the limit row.
        if (this.changeType == 3) {
            this.xyzhzcRow.setVisibility(View.VISIBLE);
            if (AppConfig.getBrokerId() == 8626) {
                this.ksqedsxLabel.setText("申请额度上限");
            } else {
                this.ksqedsxLabel.setText("申请总额度上限");
            }
            this.yyedRow.setVisibility(View.GONE);
        } else if (AppConfig.getBrokerId() == 8661 || AppConfig.getBrokerId() == 8621 || AppConfig.getBrokerId() == 8662 || AppConfig.getBrokerId() == 8651) {
            this.ksqedsxRow.setVisibility(View.VISIBLE);
        } else if (AppConfig.getBrokerId() == 8626 && this.changeType == 0) {
            this.xyzhzcRow.setVisibility(View.VISIBLE);
            this.ksqedsxLabel.setText("申请额度上限");
            this.ksqedsxRow.setVisibility(View.VISIBLE);
            this.yyedRow.setVisibility(View.GONE);
        } else {
            this.ksqedsxRow.setVisibility(View.GONE);
        }
        // Every branch returns at its first failed check, so at most one toast shows per tap.
        this.submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // An empty new-limit box skips every branch and goes straight to the prompt toast
                // in the else branch.
                if (MarginCreditChangeEntrust.this.edbgInput.getText().length() > 0) {
                    switch (MarginCreditChangeEntrust.this.changeType) {
                        case 0:
                            // This is a text comparison, so "5000" and "5000.00" count as
                            // different values even though they are numerically equal.
                            if (MarginCreditChangeEntrust.this.edbgInput.getText().toString().equals(MarginCreditChangeEntrust.this.dqedInput.getText().toString())) {
                                Toast toast = Toast.makeText(MarginCreditChangeEntrust.this.getActivity(), "  融资额度不能与当前额度相同。", Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                return;
                            }
                            // Only broker 8661 checks the new limit against the ceiling box. An
                            // empty ceiling box means the query returned no ceiling, and
                            // submission is blocked.
                            if (AppConfig.getBrokerId() == 8661 && MarginCreditChangeEntrust.this.edbgInput.getText().length() > 0) {
                                if (MarginCreditChangeEntrust.this.ksqedsxInput.getText().length() > 0) {
                                    // Both sides go through ParseUtils.parseDouble. For example, a
                                    // new limit of "8000" against a ceiling of "6000" is rejected.
                                    if (ParseUtils.parseDouble(MarginCreditChangeEntrust.this.edbgInput.getText().toString()) > ParseUtils.parseDouble(MarginCreditChangeEntrust.this.ksqedsxInput.getText().toString())) {
                                        Toast toast = Toast.makeText(MarginCreditChangeEntrust.this.getActivity(), "  申请额度不能大于申请额度上限。", Toast.LENGTH_SHORT);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();
                                        return;
                                    }
                                } else {
                                    Toast toast = Toast.makeText(MarginCreditChangeEntrust.this.getActivity(), "  未查询到可用申请限额。", Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                    return;
                                }
                            }
                            // Reached only after every check for type 0 has passed. The dialog,
                            // not this click, sends the request.
                            MarginCreditChangeEntrust.showConfirmDialog(MarginCreditChangeEntrust.this);
                            break;
                        case 1:
                            if (MarginCreditChangeEntrust.this.edbgInput.getText().toString().equals(MarginCreditChangeEntrust.this.dqedInput.getText().toString())) {
                                Toast toast = Toast.makeText(MarginCreditChangeEntrust.this.getActivity(), "  融券额度不能与当前额度相同。", Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                return;
                            }
                            if (AppConfig.getBrokerId() == 8661 && MarginCreditChangeEntrust.this.edbgInput.getText().length() > 0) {
                                if (MarginCreditChangeEntrust.this.ksqedsxInput.getText().length() > 0) {
                                    if (ParseUtils.parseDouble(MarginCreditChangeEntrust.this.edbgInput.getText().toString()) > ParseUtils.parseDouble(MarginCreditChangeEntrust.this.ksqedsxInput.getText().toString())) {
                                        Toast toast = Toast.makeText(MarginCreditChangeEntrust.this.getActivity(), "  申请额度不能大于申请额度上限。", Toast.LENGTH_SHORT);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();
                                        return;
                                    }
                                } else {
                                    Toast toast = Toast.makeText(MarginCreditChangeEntrust.this.getActivity(), "  未查询到可用申请限额。", Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                    return;
                                }
                            }
                            MarginCreditChangeEntrust.showConfirmDialog(MarginCreditChangeEntrust.this);
                            break;
                        case 3:
                            // The type 3 checks run in order: same as current, below the amount in
                            // the xyzhzc box, above the combined ceiling, then above the ceiling
                            // box. The first one that fails shows its toast and stops.
                            if (MarginCreditChangeEntrust.this.edbgInput.getText().toString().equals(MarginCreditChangeEntrust.this.dqedInput.getText().toString())) {
                                Toast toast = Toast.makeText(MarginCreditChangeEntrust.this.getActivity(), "  新额度不能当前额度相同。", Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                return;
                            }
                            // Applies only when the xyzhzc value is positive. For example, with
                            // xyzhzc "8000" a new limit of "5000" is rejected, but with "0" this
                            // check is skipped.
                            if ((ParseUtils.parseDouble(MarginCreditChangeEntrust.this.edbgInput.getText().toString()) < ParseUtils.parseDouble(MarginCreditChangeEntrust.this.xyzhzcInput.getText().toString())) && ParseUtils.parseDouble(MarginCreditChangeEntrust.this.xyzhzcInput.getText().toString()) > 0.0d) {
                                Toast toast = Toast.makeText(MarginCreditChangeEntrust.this.getActivity(), "  新额度不能小于当前待还款总额度。", Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                return;
                            } else if (ParseUtils.parseDouble(MarginCreditChangeEntrust.this.edbgInput.getText().toString()) > ParseUtils.parseDouble(MarginCreditChangeEntrust.this.stockCeiling) + ParseUtils.parseDouble(MarginCreditChangeEntrust.this.creditCeiling)) {
                                Toast toast = Toast.makeText(MarginCreditChangeEntrust.this.getActivity(), "  新额度不能大于融资融券合计申请限额" + (ParseUtils.parseDouble(MarginCreditChangeEntrust.this.stockCeiling) + ParseUtils.parseDouble(MarginCreditChangeEntrust.this.creditCeiling)) + "。", Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                return;
                            } else {
                                // For type 3 the 12352 reply copies stockCeiling into the ceiling
                                // box, so this compares against the stock ceiling alone.
                                if (ParseUtils.parseDouble(MarginCreditChangeEntrust.this.edbgInput.getText().toString()) > ParseUtils.parseDouble(MarginCreditChangeEntrust.this.ksqedsxInput.getText().toString())) {
                                    Toast toast = Toast.makeText(MarginCreditChangeEntrust.this.getActivity(), "  新额度不能大于可申请合计额度上限。", Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                    return;
                                }
                                MarginCreditChangeEntrust.showConfirmDialog(MarginCreditChangeEntrust.this);
                                return;
                            }
                    }
                } else {
                    // The prompt uses the current label text, for example "请输入融资额度变更后再点击申请变更。".
                    Toast toast = Toast.makeText(MarginCreditChangeEntrust.this.getActivity(), "  请输入" + MarginCreditChangeEntrust.this.edbgLabel.getText().toString() + "后再点击申请变更。", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });
        super.afterViewCreated();
        return view;
    }

    /**
     * The parameter is the fragment itself. The message is two lines, for example "当前融资额度:5000"
     * then "变更后新额度:8000". Confirming runs SubmitListener and cancelling runs CancelListener.
     */
    static void showConfirmDialog(MarginCreditChangeEntrust dialog) {
        String msg = "当前" + dialog.typeLabel + "额度:" + dialog.dqedInput.getText().toString() + "\n";
        String msg2 = "变更后新额度:" + dialog.edbgInput.getText().toString() + "\n";
        ConfirmDialog confirmDialog = new ConfirmDialog();
        confirmDialog.setTitle("授信变更");
        confirmDialog.message = msg + msg2;
        confirmDialog.setPositiveButton("申请", new SubmitListener(dialog));
        confirmDialog.setNegativeButton(dialog.getString(R.string.cancel), new CancelListener(dialog));
        confirmDialog.show(dialog.getActivity());
    }

    /**
     * Holds the fragment so that the confirm button can build and send the change request against
     * its current input boxes.
     */
    static final class SubmitListener implements ConfirmDialog.ConfirmListener {
        private final MarginCreditChangeEntrust fragment;

        SubmitListener(MarginCreditChangeEntrust fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onListener() {
            // Function 12420 with 1026 set to 2. It carries the new limit (1236), the current
            // limit (1705) and the used limit (1875) as the boxes show them, and an empty 1890.
            TradeResult tradeResult = AccountManager.createRequest("12420").put("1026", 2).put("1236", fragment.edbgInput.getText().toString()).put("1705", fragment.dqedInput.getText().toString()).put("1875", fragment.yyedInput.getText().toString()).put("1890", "");
            if (fragment.extraCode != null) {
                tradeResult.put("6225", fragment.extraCode);
            }
            RequestBody[] requestParams = {new RequestBody(tradeResult.build())};
            fragment.submitRequest = new TradeRequest(requestParams);
            // Registering before sending lets handleResponse receive the reply, which it matches
            // by identity against submitRequest.
            fragment.registRequestListener(fragment.submitRequest);
            fragment.sendRequest(fragment.submitRequest, true);
            // Clearing the new-limit box means another submit needs fresh input. Without it, the
            // empty-input check would not stop a repeated tap.
            fragment.edbgInput.setText("");
        }
    }

    /**
     * Cancelling only clears the new-limit box; no request is sent.
     */
    static final class CancelListener implements ConfirmDialog.ConfirmListener {
        private final MarginCreditChangeEntrust fragment;

        CancelListener(MarginCreditChangeEntrust fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onListener() {
            fragment.edbgInput.setText("");
        }
    }

    @Override
    public final void refreshData() {
        queryData();
    }

    private void queryData() {
        // Brokers 8661, 8621 and 8662 query with function 12326, all others with 12352.
        if (AppConfig.getBrokerId() == 8661 || AppConfig.getBrokerId() == 8621 || AppConfig.getBrokerId() == 8662) {
            // 1028 is set to 0 in the request. The reply is handled only for types 0 and 1; type 3
            // leaves the boxes unchanged.
            TradeResult tradeResult = AccountManager.createRequest("12326").put("1028", 0);
            RequestBody[] requestParams = {new RequestBody(tradeResult.build())};
            this.queryRequest = new TradeRequest(requestParams);
            this.registRequestListener(this.queryRequest);
            sendRequest(this.queryRequest, true);
            return;
        }
        // This request carries no extra fields, and its reply fills the type 0, 1 and 3 branches
        // in handleResponse.
        TradeResult tradeResult2 = AccountManager.createRequest("12352");
        RequestBody[] requestParams2 = {new RequestBody(tradeResult2.build())};
        this.changeRequest = new TradeRequest(requestParams2);
        this.registRequestListener(this.changeRequest);
        sendRequest(this.changeRequest, true);
    }

    @Override
    public void handleResponse(Request aRequest, BaseResponse aResponse) {
        super.handleResponse(aRequest, aResponse);
        // The cast assumes every response routed to this fragment is a ResponseMessage. A null
        // body is ignored without any message.
        RequestBody body = ((ResponseMessage) aResponse).body;
        if (body != null) {
            TradeResult result = TradeResult.parse(body.data);
            if (aRequest == this.queryRequest) {
                if (result.isSuccess()) {
                    switch (this.changeType) {
                        case 0:
                            // Row 0 of the reply supplies the values. A missing field becomes an
                            // empty string, which later fails the broker 8661 ceiling check.
                            this.dqedInput.setText(result.getString(0, "1475", ""));
                            this.yyedInput.setText(result.getString(0, "1542", ""));
                            this.ksqedsxInput.setText(result.getString(0, "1713", ""));
                            return;
                        case 1:
                            this.dqedInput.setText(result.getString(0, "1485", ""));
                            this.yyedInput.setText(result.getString(0, "1543", ""));
                            this.ksqedsxInput.setText(result.getString(0, "1714", ""));
                            return;
                        default:
                            return;
                    }
                }
                // Reached only when the query failed. The error text comes from field 21009.
                showFailureMessage(result.getString("21009"));
                return;
            }
            if (aRequest == this.changeRequest) {
                if (result.isSuccess()) {
                    switch (this.changeType) {
                        case 0:
                            // Type 0 also stores creditCeiling, but stockCeiling is left as it
                            // was, so only type 3 has both values for the sum check.
                            this.xyzhzcInput.setText(result.getString(0, "1238", ""));
                            this.creditCeiling = result.getString(0, "6236", "");
                            this.dqedInput.setText(result.getString(0, "1475", ""));
                            this.yyedInput.setText(result.getString(0, "1836", ""));
                            this.fundCeiling = result.getString(0, "1476", "");
                            // The ceiling box for type 0 shows fundCeiling, which is also kept as
                            // a field.
                            this.ksqedsxInput.setText(this.fundCeiling);
                            return;
                        case 1:
                            this.dqedInput.setText(result.getString(0, "1485", ""));
                            this.yyedInput.setText(result.getString(0, "1835", ""));
                            this.ksqedsxInput.setText(result.getString(0, "1486", ""));
                            return;
                        case 3:
                            // The ptzhzc row is shown only when 6237 is non-empty. No later step
                            // hides it again.
                            String ptze = result.getString(0, "6237", "");
                            if (ptze.length() > 0) {
                                this.ptzhzcRow.setVisibility(View.VISIBLE);
                                this.ptzhzcInput.setText(ptze);
                            }
                            this.stockCeiling = result.getString(0, "6235", "");
                            this.creditCeiling = result.getString(0, "6236", "");
                            this.xyzhzcInput.setText(result.getString(0, "1238", ""));
                            this.dqedInput.setText(result.getString(0, "1705", ""));
                            // The ceiling box shows the stock ceiling; the credit ceiling stays
                            // only in the field.
                            this.ksqedsxInput.setText(this.stockCeiling);
                            return;
                        default:
                            return;
                    }
                }
                showFailureMessage(result.getString("21009"));
                return;
            }
            if (aRequest == this.submitRequest) {
                if (!result.isSuccess()) {
                    showFailureMessage(result.getString("21009"));
                } else {
                    // Field 1042 from row 0 is added to the success text when it is non-empty.
                    String adviceN = result.getString(0, "1042");
                    if (TextUtils.isEmpty(adviceN)) {
                        showMessage("　　委托请求提交成功。");
                    } else {
                        showMessage("　　委托请求提交成功。委托编号为：" + adviceN);
                    }
                }
                // Runs after both success and failure, so the boxes show the server's values after
                // every submit.
                queryData();
            }
        }
    }
}
