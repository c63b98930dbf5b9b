package com.android.dazhihui.ui.delegate.screen.cdr;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.android.dazhihui.ui.widget.ConfirmDialog2;
import com.android.dazhihui.ui.widget.MyWebVeiw;
import com.app.resource.R;

import java.util.ArrayList;

/**
 * 功能：CDR账户管理帐户的开通和申请等操作
 */

public class CDRPermission extends DelegateBaseFragment {
    private static final int P_NEW_ACCOUNT_OPEN = 4097;
    private int type;

    private TradeRequest listRequest;
    private TradeRequest submitRequest = null;
    TradeRequest checkRequest;

    private LinearLayout contentLayout;
    private LinearLayout accountLayout;
    private Button confirmButton;
    CheckBox[] checkBoxes;
    private TextView[] marketViews;
    private TextView[] accountViews;
    private ImageView[] statusViews;
    private LayoutInflater inflater;
    ArrayList<AccountPermission> accountList;

    @Override
    public final View onCreateView(LayoutInflater inflater,
                                   ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        View localView = inflater.inflate(
                R.layout.trade_cdr_permission_layout,
                container, false);
        if (getArguments() != null) {
            this.type = getArguments().getInt("type", P_NEW_ACCOUNT_OPEN);
        }
        this.contentLayout = ((LinearLayout) localView
                .findViewById(R.id.llContent));
        this.accountLayout = ((LinearLayout) localView
                .findViewById(R.id.llAccount));
        this.confirmButton = ((Button) localView
                .findViewById(R.id.btn_confirm));
        this.contentLayout.setVisibility(View.INVISIBLE);
        this.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramAnonymousView) {
                if ((CDRPermission.this.accountList == null)
                        || (CDRPermission.this.accountList.isEmpty())) {
                    return;
                }
                ArrayList<CDRPermission.AccountPermission> localArrayList = new ArrayList<CDRPermission.AccountPermission>();
                for (int i = 0; i < CDRPermission.this.checkBoxes.length; i++) {
                    if (CDRPermission.this.checkBoxes[i].isChecked()) {
                        localArrayList.add((CDRPermission.AccountPermission) CDRPermission.this.accountList
                                .get(i));
                    }
                }
                if (!localArrayList.isEmpty()) {
                    TradeResult localTradeResult;
                    if (localArrayList.get(0).items.isEmpty()) {
                        CDRPermission.this.showAgreementDialog("", "", "", localArrayList);
                    } else if ("0".equals(localArrayList.get(0).items.get(0).openFlag)) {
                        RequestBody[] requestBodyList;
                        RequestBody requestBody;
                        // 先查询协议内容，返回后再弹出协议对话框
                        localTradeResult = AccountManager
                                .createRequest("12378")
                                .put("1864",
                                        ((CDRPermission.AccountPermission) localArrayList
                                                .get(0)).fundCode)
                                .put("1868",
                                        ((CDRPermission.AccountPermission) localArrayList
                                                .get(0)).items.get(0).account)
                                .put("1800",
                                        ((CDRPermission.AccountPermission) localArrayList
                                                .get(0)).type);
                        requestBody = new RequestBody(localTradeResult.build());
                        requestBodyList  = new RequestBody[]{
                                requestBody};
                        CDRPermission.this.checkRequest = new TradeRequest(
                                requestBodyList);
                        CDRPermission.this.checkRequest.tag = localArrayList;
                        CDRPermission.this
                                .registRequestListener(CDRPermission.this.checkRequest);
                        CDRPermission.this.sendRequest(
                                CDRPermission.this.checkRequest, true);
                    } else {
                        CDRPermission.this.showAgreementDialog(((CDRPermission.AccountPermission) localArrayList.get(0)).items
                                .get(0).market, ((CDRPermission.AccountPermission) localArrayList.get(0)).items.get(0).name, "", localArrayList);
                    }
                } else {
                    CDRPermission.this.showMessage("请勾选需要开通的账号！");
                }
            }
        });
        TradeResult localTradeResult = AccountManager.createRequest("12376")
                .put("1026", new StringBuilder().append(this.type == P_NEW_ACCOUNT_OPEN ? "13" : "14").toString());
        RequestBody requestBody = new RequestBody(localTradeResult.build());
        RequestBody[] requestBodyList = new RequestBody[]{
                requestBody};
        this.listRequest = new TradeRequest(requestBodyList);
        registRequestListener(this.listRequest);
        sendRequest(this.listRequest, true);
        return localView;
    }

    @Override
    public void handleResponse(Request paramRequest,
                               BaseResponse paramBaseResponse) {
        super.handleResponse(paramRequest, paramBaseResponse);
        RequestBody localRequestBody = ((ResponseMessage) paramBaseResponse).body;
        if (!RequestBody.isValid(localRequestBody, getActivity())) {
            return;
        }
        TradeResult localTradeResult = TradeResult
                .parse(localRequestBody.data);
        if (paramRequest == this.listRequest) {
            if (!localTradeResult.isSuccess()) {
                showMessage(localTradeResult.getString("21009"));
            } else if (localTradeResult.getRowCount() > 0) {
                String str1 = DecimalUtils.safeString(localTradeResult
                        .getString(0, "1326"));
                String str2 = DecimalUtils.safeString(localTradeResult
                        .getString(0, "1864"));
                String str3 = DecimalUtils.safeString(localTradeResult
                        .getString(0, "1867"));
                String str4 = DecimalUtils.safeString(localTradeResult
                        .getString(0, "1800"));
                String[] arrayOfString1 = str1.split("\\|");
                ArrayList<AccountPermission> localArrayList = new ArrayList<AccountPermission>();
                String[] arrayOfString2 = arrayOfString1;
                int i = arrayOfString2.length;
                for (int j = 0; j < i; j++) {
                    String accountEntry = arrayOfString2[j];
                    AccountPermission localAccountPermission = new AccountPermission();
                    String[] arrayOfString4 = accountEntry
                            .split(",");
                    // An entry without its market, account and flag, such as the one an empty
                    // field splits into, is skipped, so an empty field gives the empty list.
                    if (arrayOfString4.length < 3) {
                        continue;
                    }
                    localAccountPermission.market = arrayOfString4[0];
                    localAccountPermission.account = arrayOfString4[1];
                    localAccountPermission.openFlag = arrayOfString4[2];
                    localAccountPermission.fundCode = str2;
                    localAccountPermission.items = parseAccounts(str3);
                    localAccountPermission.type = str4;
                    localArrayList.add(localAccountPermission);
                }
                this.accountList = localArrayList;
                renderAccounts(localArrayList);
            }
        } else if (paramRequest == this.checkRequest) {
            if (!localTradeResult.isSuccess()) {
                showMessage(localTradeResult.getString("21009"));
            } else {
                ArrayList<AccountPermission> localArrayList = (ArrayList<AccountPermission>) paramRequest
                        .getTag();
                showAgreementDialog(
                        localArrayList.get(0).items
                                .get(0).market,
                        DecimalUtils.safeString(localTradeResult
                                .getString(0, "1208")), "",
                        localArrayList);
            }
        }
        else if(paramRequest== this.submitRequest){
            if(!localTradeResult.isSuccess()){
                showFailureMessage(localTradeResult.getString("21009"));
            }
            else
                showSuccessMessage(DecimalUtils.safeString(localTradeResult
                        .getString(0, "1208")));
        }
    }

    final void showAgreementDialog(String title, String content, String linkText, final ArrayList<AccountPermission> accounts) {
        ConfirmDialog2 dialog = new ConfirmDialog2();
        LinearLayout layout;

        // 标志为"1"时协议内容为网址，用网页显示
        if ((!accounts.get(0).items.isEmpty())
                && ("1"
                .equals(accounts.get(0).items
                        .get(0).openFlag))) {
            layout = (LinearLayout) inflater.inflate(
                    R.layout.dialog_webview, null);
            ((MyWebVeiw) layout.findViewById(R.id.webview))
                    .loadUrl(content);
            dialog.contentView = layout;
        } else {
            dialog.contentUrl = content;
        }
        dialog.setTitle(title);
        dialog.setMessage("<font color='#FFC382'>我已阅读并同意</font><font color='#4992F7'>"
                + linkText + "</font>");
        dialog.setPositiveButton("确定", new ConfirmDialog.ConfirmListener() {
            @Override
            public void onListener() {
                StringBuilder builder1 = new StringBuilder();
                StringBuilder builder2 = new StringBuilder();
                for (int i = 0; i < accounts.size(); i++) {
                    builder1.append(accounts.get(i).market);
                    builder2.append(accounts.get(i).account);
                    if (i < accounts.size() - 1) {
                        builder1.append(",");
                        builder2.append(",");
                    }
                }
                String s = accounts.get(0).fundCode;
                TradeResult requestData = AccountManager.createRequest("12380").put("1026", 0)
                        .put("1864", s).put("1021", builder1.toString())
                        .put("1019", builder2.toString());
                RequestBody[] body = new RequestBody[1];
                body[0] = new RequestBody(requestData.build());
                submitRequest = new TradeRequest(body);
                registRequestListener(submitRequest);
                sendRequest(submitRequest, true);
            }
        });
        dialog.setNegativeButton("取消", null);
        dialog.setCancelable(false);
        dialog.show(getActivity());
    }

    private static ArrayList<AccountItem> parseAccounts(String paramString) {
        ArrayList<AccountItem> localArrayList = new ArrayList<AccountItem>();
        String[] arrayOfString = paramString
                .split("\\" + "\u0002", -1);
        int k = arrayOfString.length / 4;
        for (int j = 0; j < k; j++) {
            AccountItem localAccountItem = new AccountItem();
            localAccountItem.market = arrayOfString[(j * 4 + 0)];
            localAccountItem.account = arrayOfString[(j * 4 + 1)];
            localAccountItem.openFlag = arrayOfString[(j * 4 + 2)];
            localAccountItem.name = arrayOfString[(j * 4 + 3)];
            localArrayList.add(localAccountItem);
        }
        return localArrayList;
    }

    private void renderAccounts(ArrayList<AccountPermission> arrayList) {
        this.accountLayout.removeAllViews();
        if (arrayList.isEmpty()) {
            this.contentLayout.setVisibility(View.INVISIBLE);
            return;
        }
        this.checkBoxes = new CheckBox[arrayList.size()];
        this.marketViews = new TextView[arrayList.size()];
        this.accountViews = new TextView[arrayList.size()];
        this.statusViews = new ImageView[arrayList.size()];
        for (int j = 0; j < arrayList.size(); j++) {
            View view = inflater.inflate(
                    R.layout.trade_cdr_account_item_layout,
                    null);
            this.checkBoxes[j] = ((CheckBox) view
                    .findViewById(R.id.cb));
            this.marketViews[j] = ((TextView) view
                    .findViewById(R.id.tvMarket));
            this.marketViews[j].setText(AccountManager
                    .getMarketName(((AccountPermission) arrayList.get(j)).market));
            this.accountViews[j] = ((TextView) view
                    .findViewById(R.id.tvAccount));
            this.accountViews[j]
                    .setText(((AccountPermission) arrayList.get(j)).account);
            this.statusViews[j] = ((ImageView) view
                    .findViewById(R.id.ivOpen));
            if ("0".equals(arrayList
                    .get(j).openFlag)) {
                this.checkBoxes[j].setEnabled(true);
                this.checkBoxes[j].setChecked(true);
                this.statusViews[j]
                        .setImageResource(R.drawable.trade_cdr_unopen);
            } else {
                this.checkBoxes[j].setEnabled(false);
                this.checkBoxes[j].setChecked(false);
                this.statusViews[j]
                        .setImageResource(R.drawable.trade_cdr_open);
            }
            if (j == 0)
                view.findViewById(R.id.vLine).setVisibility(View.GONE);
            this.accountLayout.addView(view);
        }
        this.contentLayout.setVisibility(View.VISIBLE);
    }

    static final class AccountPermission {
        String account;
        ArrayList<AccountItem> items;
        String market;
        String openFlag;
        String fundCode;
        String type;
    }

    static final class AccountItem {
        String account;
        String market;
        String name;
        String openFlag;
    }
}
