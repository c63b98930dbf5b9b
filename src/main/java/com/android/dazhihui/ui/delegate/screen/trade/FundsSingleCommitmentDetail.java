package com.android.dazhihui.ui.delegate.screen.trade;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.dazhihui.cache.BaseResponse;
import com.android.dazhihui.cache.Request;
import com.android.dazhihui.cache.ResponseMessage;
import com.android.dazhihui.cache.TradeRequest;
import com.android.dazhihui.util.DecimalUtils;
import com.android.dazhihui.ui.delegate.bean.CommitmentData;
import com.android.dazhihui.ui.delegate.model.AccountManager;
import com.android.dazhihui.ui.delegate.model.RequestBody;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.fund.FundEntrust;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.resource.app.R;

public class FundsSingleCommitmentDetail extends DelegateBaseActivity
        implements DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigProvider {
    FundsCommitmentDetail.CommitmentItem document;
    boolean needSign;
    private TextView titleView;
    private TextView contentView;
    CheckBox agreeCheckBox;
    private Button confirmButton;
    private WebView webView;
    private ScrollView scrollView;
    private DzhHeader header;
    private String documentData;
    private TradeRequest queryRequest;
    String accountCode;
    String combiCode;
    String branchCode;
    TradeRequest commitRequest;
    int attemptCount = 1;

    @Override
    protected final void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.funds_single_commitment_detail);
        header = findViewById(R.id.header);
        titleView = findViewById(R.id.tv_title);
        contentView = findViewById(R.id.tv_content);
        agreeCheckBox = findViewById(R.id.checkbox);
        confirmButton = findViewById(R.id.btn_confirm);
        webView = findViewById(R.id.webview);
        scrollView = findViewById(R.id.scroll_content);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (!agreeCheckBox.isChecked() && needSign) {
                    showMessage("\t\t请仔细阅读并接受相关条款");
                } else {
                    if (!needSign) {
                        finish();
                    } else {
                        String yyb = DecimalUtils.safeString(accountCode);
                        String trdacc = DecimalUtils.safeString(combiCode);
                        String branchNo = DecimalUtils.safeString(branchCode);
                        final TradeResult req = AccountManager.createRequest("12386")
                                .put("1090", yyb)
                                .put("1115", trdacc)
                                .put("1026", "0")
                                .put("1800", branchNo)
                                .put("1396", attemptCount);
                        RequestBody b = new RequestBody(req.build());
                        commitRequest = new TradeRequest(new RequestBody[] {b});
                        registRequestListener(commitRequest);
                        sendRequest(commitRequest, true);
                    }
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public final boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return false;
            }

            @Override
            public final void onReceivedError(WebView view, int errorCode, String description,
                    String failingUrl) {
                view.loadData("<html><body>数据加载失败，请稍后再试</body></html>", "text/html; charset=UTF-8", null);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public final void onProgressChanged(WebView view, int newProgress) {
                setProgress(newProgress * 100);
            };
        });
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSupportZoom(true);
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        webView.getSettings().setSavePassword(false);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            needSign = extras.getBoolean("isneedsign", true);

            CommitmentData data = (CommitmentData) extras.getSerializable("data");
            if (data != null) {
                documentData = data.documents;
                branchCode = data.signOrgCode;
                combiCode = data.contractNo;
                accountCode = data.fundCode;
            }
            document = (FundsCommitmentDetail.CommitmentItem) extras.getSerializable("document");
            if (document == null && documentData != null) {
                // fields are separated by the \u0002 control character
                String[] docRow =
                        documentData.split("\\" + "\u0002", -1);
                FundsCommitmentDetail.CommitmentItem document = new FundsCommitmentDetail.CommitmentItem();
                document.name = docRow[0];
                document.code = docRow[1];
                document.type = docRow[2];
                document.url = docRow[3];
                this.document = document;
            }
            titleView.setText(document.name);
            if (document.type.equals("0")) {
                String yyb = DecimalUtils.safeString(accountCode);
                String trdacc = DecimalUtils.safeString(combiCode);
                String noticeno = DecimalUtils.safeString(document.code);
                String branchNo = DecimalUtils.safeString(branchCode);
                final TradeResult req = AccountManager.createRequest("12384")
                        .put("1090", yyb)
                        .put("1115", trdacc)
                        .put("1868", noticeno)
                        .put("1800", branchNo);
                RequestBody b = new RequestBody(req.build());
                queryRequest = new TradeRequest(new RequestBody[] {b});
                registRequestListener(queryRequest);
                sendRequest(queryRequest, true);
            } else if (document.type.equals("1")) {
                scrollView.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                webView.loadUrl(document.url);
            }
        }
        if (!needSign) {
            agreeCheckBox.setVisibility(View.GONE);
        }
        header.setup(this, this);
    }

    @Override
    public void handleResponse(Request request, BaseResponse response) {
        super.handleResponse(request, response);
        ResponseMessage msg = (ResponseMessage) response;
        RequestBody body = msg.body;
        if (!RequestBody.isValid(body, this)) {
            return;
        }
        if (request == queryRequest) {
            TradeResult result = TradeResult.parse(body.data);
            if (!result.isSuccess()) {
                showMessage(result.getString("21009"));
            } else {
                String text = result.getString(0, "1208");
                contentView.setText(text);
            }
        } else if (request == commitRequest) {
            TradeResult result = TradeResult.parse(body.data);
            if (!result.isSuccess()) {
                showMessage(result.getString("21009"));
            } else {
                String text = result.getString(0, "1208");
                String hintMsg = result.getString(0, "1947");
                if (hintMsg != null && !TextUtils.isEmpty(hintMsg.trim())) {
                    ConfirmDialog d = new ConfirmDialog();
                    d.message = hintMsg;
                    d.setPositiveButton(getString(R.string.confirm), new ConfirmDialog.ConfirmListener() {
                        @Override
                        public final void onListener() {
                            attemptCount++;
                            String yyb = DecimalUtils.safeString(accountCode);
                            String trdacc = DecimalUtils.safeString(combiCode);
                            String branchNo = DecimalUtils.safeString(branchCode);
                            final TradeResult req = AccountManager.createRequest("12386")
                                    .put("1090", yyb)
                                    .put("1115", trdacc)
                                    .put("1026", "0")
                                    .put("1800", branchNo)
                                    .put("1396", attemptCount);
                            RequestBody b = new RequestBody(req.build());
                            commitRequest = new TradeRequest(new RequestBody[] {b});
                            registRequestListener(commitRequest);
                            sendRequest(commitRequest, true);
                        }
                    });
                    d.setNegativeButton(getString(R.string.cancel), new ConfirmDialog.ConfirmListener() {
                        @Override
                        public final void onListener() {
                            attemptCount = 1;
                        }
                    });
                    d.dismissListener = new ConfirmDialog.ConfirmListener() {
                        @Override
                        public final void onListener() {
                            attemptCount = 1;
                        }
                    };
                    d.show(this);
                } else {
                    if (text != null) {
                        if (!TextUtils.isEmpty(text.trim())) {
                            showMessage(text, true);
                        } else {
                            showMessage("电子产品开通成功!", true);
                        }
                    } else {
                        showMessage("电子产品开通成功!", true);
                    }
                }
            }
        }
    }

    @Override
    public void handleTimeout(Request aRequest) {
        super.handleTimeout(aRequest);
    }

    @Override
    public final boolean onHeaderClick(View view) {
        int id = ((Integer) view.getTag()).intValue();
        switch (id) {
            case 0:
                FundEntrust.backFlag = 1;
                finish();
                break;
        }
        return false;
    }

    @Override
    public final void configHeader(Context context, DzhHeader.HeaderConfig config) {
        config.style = 40;
        config.title = "协议";
        config.clickListener = this;
    }

    @Override
    public final void setHeader(DzhHeader header) {
        this.header = header;
    }

    @Override
    public void onBackPressed() {
        FundEntrust.backFlag = 1;
        finish();
    }
}
