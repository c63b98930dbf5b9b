/*
 * Lets the user book a dated transfer from a chosen bank account. On init it builds the form and,
 * depending on the broker id, sends either an "11130" request (only when logged in) or a "12092"
 * request; handleResponse then fills the bank spinner and its parallel code, sub-code and currency
 * arrays from whichever reply arrives. The confirm button checks the amount and date and shows a
 * confirmation dialog. Only its positive button sends a "12312" request built from the selected
 * row, and that reply's "1208" text is shown. The year, month and day fields are shared by init,
 * the date picker dialog and its listener.
 */
package com.android.dazhihui.ui.delegate.screen.cashbao;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;

import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.cache.BaseResponse;
import com.android.dazhihui.cache.Request;
import com.android.dazhihui.cache.ResponseMessage;
import com.android.dazhihui.cache.TradeRequest;
import com.android.dazhihui.ui.delegate.model.AccountManager;
import com.android.dazhihui.ui.delegate.model.RequestBody;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.ScreenEvent;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.app.resource.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class CashBaoAppointment extends DelegateBaseActivity implements DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigProvider {
    Spinner bankSpinner;
    EditText amountEdit;
    private EditText bankNameEdit;
    EditText dateEdit;
    private Button confirmButton;

    private DzhHeader header;
    /**
     * bankNames, bankCodes, bankSubCodes and bankCurrencyIndexes are filled together, one entry
     * per row of the bank list reply, so a spinner position indexes all of them.
     */
    private ArrayList<String> bankNames;
    private ArrayAdapter<String> bankAdapter;
    String[] bankCodes;
    String[] bankSubCodes;
    private int[] bankCurrencyIndexes;
    protected int pageMode = 0;
    protected int pageState = 0;
    public String[][] stringTable = null;
    public int[][] intTable = null;
    private TradeRequest rateRequest;
    private TradeRequest bankListRequest;
    TradeRequest confirmRequest;// 请求转账申请结果
    protected TradeResult bankListResult;// 银行列表查询结果

    /**
     * These seed the date picker. The month is zero-based, as Calendar and DatePicker use it, and
     * the picker's listener overwrites all three.
     */
    private int year, month, day;
    /**
     * Indexed by each bank row's "1028" value, which handleResponse maps to 0 when it is out of
     * range.
     */
    private String[] currencyNames = {
            "人民币",
            "美元",
            "港币"
    };

    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int yearA, int monthOfYear, int dayOfMonth) {
            year = yearA;
            month = monthOfYear;
            day = dayOfMonth;
            // Writes the date as year, month and day digits with no separators, adding 1 to the
            // zero-based month; month index 2 and day 7 become "0307" after the year.
            dateEdit.setText(new StringBuilder().append(padTwoDigits(year)).append(padTwoDigits(month + 1)).append(padTwoDigits(day)));
        }
    };

    /**
     * Left-pads values below 10 with one zero, so 7 gives "07" and 12 stays "12"; a four-digit
     * year passes through unchanged.
     */
    private static String padTwoDigits(int v) {
        String s;
        if (v >= 10) {
            s = String.valueOf(v);
        } else {
            s = "0" + String.valueOf(v);
        }
        return s;
    }


    /**
     * Maps the confirm handler's check codes to messages: 1 means a missing amount, 2 a missing
     * date, 3 a date before today and 4 a date before the next trade date. Any other code shows
     * nothing.
     */
    public final void showInputError(int type) {
        if (type == 1) {
            showMessage("\u3000\u3000请输入转账金额！");
        } else if (type == 2) {
            showMessage("\u3000\u3000请选择预约转出日期！");
        } else if (type == 3) {
            showMessage("\u3000\u3000预约转出日期大于等于当日！");
        } else if (type == 4) {
            showMessage("\u3000\u3000请选择下一交易日的交易时间进行下单，否则为无效委托！");
        }
    }

    @Override
    public final void init(Bundle savedInstanceState) {
        this.setContentView(R.layout.trade_cash_appointment);
        this.header = ((DzhHeader) this.findViewById(R.id.mainmenu_upbar));
        this.header.setup(this, this);
        bankSpinner = (Spinner) findViewById(R.id.cash_xzyh_sp);
        bankNames = new ArrayList<String>();
        bankAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, bankNames);
        bankAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        bankSpinner.setAdapter(bankAdapter);
        bankSpinner.setPrompt("选择银行");//弹出Dialog的标题
        this.bankSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Shows the currency name of the chosen bank row. It relies on bankCurrencyIndexes
                // having been filled by handleResponse before any item exists to select.
                bankNameEdit.setText(currencyNames[bankCurrencyIndexes[position]]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> view) {

            }
        });
        amountEdit = (EditText) findViewById(R.id.cash_zzje_et);
        bankNameEdit = (EditText) findViewById(R.id.cash_xzbz_et);
        dateEdit = (EditText) findViewById(R.id.cash_blrq_et);
        Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // For brokers 8647 and 8654 the field starts at AccountManager's next trade date and the
        // picker's calendar moves one calendar day ahead; all other brokers start both at today.
        if (AppConfig.getBrokerId() == 8647 || AppConfig.getBrokerId() == 8654) {
            dateEdit.setText(AccountManager.getNextTradeDate());//下一交易日
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        } else {
            dateEdit.setText(AccountManager.getTodayDate());
        }
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DATE);
        dateEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // showDialog(1) makes Android call onCreateDialog, which opens the picker on the
                // stored year, month and day.
                showDialog(1);
            }
        });
        confirmButton = (Button) findViewById(R.id.cash_sq_bt);

        this.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is checked or sent until a bank list reply with at least one row has set
                // bankListResult.
                if (bankListResult != null) {
                    String money = amountEdit.getText().toString();
                    if (money == null || money.length() == 0) {
                        showInputError(1);
                        return;
                    }
                    String date = dateEdit.getText().toString();
                    if (date == null || date.length() == 0) {
                        showInputError(2);
                        return;
                    }
                    // The check is a string comparison, which follows calendar order for
                    // equal-width digit strings such as the picker's output. Broker 8654 needs the
                    // next trade date or later; every other broker needs today or later.
                    if (AppConfig.getBrokerId() == 8654) {
                        if (date.compareTo(AccountManager.getNextTradeDate()) < 0) {//下一交易日
                            showInputError(4);
                            return;
                        }
                    } else {
                        if (date.compareTo(AccountManager.getTodayDate()) < 0) {
                            showInputError(3);
                            return;
                        }
                    }
                    String msg = "银行名称:" + bankSpinner.getSelectedItem().toString() + "\n";
                    msg = msg + "转账金额:" + amountEdit.getText().toString() + "\n";
                    msg = msg + "预约转出日期:" + dateEdit.getText().toString() + "\n";
                    msg = msg + "是否确认转账";
                    ConfirmDialog dialog = new ConfirmDialog();
                    dialog.setTitle(CashBaoAppointment.this.getResources().getString(R.string.CashBaoMenu_YYQK));
                    dialog.message = msg;
                    dialog.setPositiveButton(CashBaoAppointment.this.getString(R.string.confirm), new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onListener() {
                            // The request is built only after the user confirms, and it rereads
                            // the fields at that moment. The amount goes under both "1192" and
                            // "1737", and the code and sub-code come from the arrays at the
                            // spinner's selected index.
                            TradeResult request = AccountManager.createRequest("12312").put("1192", amountEdit.getText().toString()).put("1287", dateEdit.getText().toString()).put("1737", amountEdit.getText().toString()).put("1186", bankCodes[(byte) bankSpinner.getSelectedItemId()]).put("1800", bankSubCodes[(byte) bankSpinner.getSelectedItemId()]);
                            RequestBody[] bodies = new RequestBody[]{new RequestBody(request.build())};
                            confirmRequest = new TradeRequest(bodies);
                            // Registering first lets handleResponse recognise the reply by
                            // comparing it with confirmRequest.
                            registRequestListener(confirmRequest);
                            sendRequest(confirmRequest, true);
                        }
                    });
                    dialog.setNegativeButton(CashBaoAppointment.this.getString(R.string.cancel), null);
                    dialog.show(CashBaoAppointment.this);


                } else {
                    showMessage("　　数据请求中……");
                }

            }
        });

        // Only one list request is sent. Broker 8647 sends "11130", and only when logged in;
        // otherwise no list arrives and confirm keeps showing the waiting message. Every other
        // broker sends "12092". Both replies go through the same branch of handleResponse.
        if (AppConfig.getBrokerId() == 8647) {
            if (AccountManager.isLoggedIn()) {
                TradeResult request = AccountManager.createRequest("11130");
                RequestBody[] bodies = new RequestBody[]{new RequestBody(request.build())};
                bankListRequest = new TradeRequest(bodies);
                registRequestListener(bankListRequest);
                this.sendRequest(bankListRequest, true);
            }
        } else {
            TradeResult request = AccountManager.createRequest("12092");
            RequestBody[] bodies = new RequestBody[]{new RequestBody(request.build())};
            rateRequest = new TradeRequest(bodies);
            registRequestListener(rateRequest);
            this.sendRequest(rateRequest, true);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        DatePickerDialog dialog = new DatePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT, dateSetListener, year, month, day);
        dialog.setTitle("请选择保留日期");
        if (AppConfig.getBrokerId() == 8647) {
            Date date = new Date();
            // Adds 24 hours to the current time, cut to whole seconds, so for broker 8647 the
            // earliest day the picker allows is tomorrow.
            date.setTime((date.getTime() / 1000 + 1 * 24 * 3600) * 1000);//最早可选次日
            dialog.getDatePicker().setMinDate(date.getTime());
        }
        return dialog;
    }

    @Override
    public void handleResponse(Request aRequest, BaseResponse aResponse) {
        // The base class handles the response first; only valid bodies are parsed below.
        super.handleResponse(aRequest, aResponse);

        RequestBody content = ((ResponseMessage) aResponse).body;
        if (RequestBody.isValid(content, this)) {
            // Both list requests share one parser because their rows carry the same fields.
            if (aRequest == rateRequest || aRequest == bankListRequest) {
                TradeResult result = TradeResult.parse(content.data);
                // On failure the "21009" text is shown and the spinner keeps whatever it already
                // held.
                if (!result.isSuccess()) {
                    showMessage(result.getString("21009"));
                    return;
                }
                //获取银行列表
                int recordCount = result.getRowCount();
                //1.动态创建银行列表条目适配器
                if (recordCount > 0) {
                    // Set only when rows arrived, so an empty reply leaves the confirm button
                    // blocked.
                    bankListResult = result;
                    String[] names = new String[recordCount];
                    String[] defs = new String[recordCount];
                    bankSubCodes = new String[recordCount];
                    bankCodes = new String[recordCount];
                    // A missing string field is stored as "", so the code arrays never hold null
                    // when read by the confirm request.
                    bankCurrencyIndexes = new int[recordCount];

                    for (int i = 0; i < names.length; i++) {
                        names[i] = result.getString(i, "1187");
                        if (names[i] == null) {
                            names[i] = "";
                        }
                        bankCodes[i] = result.getString(i, "1186");
                        if (bankCodes[i] == null) {
                            bankCodes[i] = "";
                        }
                        bankSubCodes[i] = result.getString(i, "1800");
                        if (bankSubCodes[i] == null) {
                            bankSubCodes[i] = "";
                        }
                        bankCurrencyIndexes[i] = result.getInt(i, "1028");
                        // Any index outside the three currency names falls back to 0, keeping
                        // every currencyNames lookup in range.
                        if (bankCurrencyIndexes[i] < 0 || bankCurrencyIndexes[i] >= currencyNames.length) {
                            bankCurrencyIndexes[i] = 0;
                        }
                        if (AppConfig.getBrokerId() == 8647) {
                            String custCode = result.getString(i, "1017", "");
                            // Appends the last two characters of 1017 and the currency name. For
                            // name "X", 1017 ending "34" and index 1, the label is "X (34美元)". A
                            // shorter or missing 1017 gives what there is of it.
                            custCode = custCode.substring(Math.max(custCode.length() - 2, 0), custCode.length());
                            names[i] = names[i] + " (" + custCode + currencyNames[bankCurrencyIndexes[i]] + ")";
                        }
                        // "1415" marks a default bank; a missing value counts as "0".
                        defs[i] = result.getString(i, "1415");
                        if (defs[i] == null) {
                            defs[i] = "0";
                        }
                        bankNames.add(names[i]);
                    }
                    // Tells the spinner that bankNames has grown so it shows the new entries.
                    this.bankAdapter.notifyDataSetChanged();

                    // With more than one row, the first row whose "1415" is "1" is selected. With
                    // one row, or no marked row, the selection is left as the spinner has it.
                    if (defs.length > 1) {
                        for (int i = 0; i < defs.length; i++) {
                            if (defs[i].equals("1")) {
                                bankSpinner.setSelection(i);
                                break;
                            }
                        }
                    }

                }
            } else if (aRequest == confirmRequest) {
                TradeResult result = TradeResult.parse(content.data);
                if (!result.isSuccess()) {
                    showMessage(result.getString("21009"));
                    return;
                }
                // Only the first row's "1208" is read; when it is missing an empty message is
                // shown.
                String msg = result.getString(0, "1208");

                if (msg == null) {
                    msg = "";
                }
                this.showMessage(msg, true);
            }
        }
    }

    @Override
    public final boolean onHeaderClick(View button) {
        // The header button's tag must be an Integer. Tag 0 closes the screen, and every click is
        // reported as handled.
        switch ((Integer) button.getTag()) {
            case 0: {
                finish();
                break;
            }
            default:
                break;
        }
        return true;
    }

    @Override
    public final void configHeader(Context ctx, DzhHeader.HeaderConfig config) {
        config.style = 40;
        // The title uses the same string as the confirmation dialog, and this activity receives
        // the header's clicks.
        config.title = this.getResources().getString(R.string.CashBaoMenu_YYQK);

        config.clickListener = this;
    }

    @Override
    public final void setHeader(DzhHeader header) {
        // Replaces the stored header, which onScreenEvent then refreshes.
        this.header = header;
    }

    @Override
    protected final void onScreenEvent(ScreenEvent event) {
        super.onScreenEvent(event);
        // Refreshes the header after the base class has handled the event.
        this.header.refresh();
    }
}
