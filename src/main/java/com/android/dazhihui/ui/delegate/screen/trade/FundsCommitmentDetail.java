package com.android.dazhihui.ui.delegate.screen.trade;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.cache.BaseResponse;
import com.android.dazhihui.cache.Request;
import com.android.dazhihui.cache.ResponseMessage;
import com.android.dazhihui.cache.TradeRequest;
import com.android.dazhihui.util.DecimalUtils;
import com.android.dazhihui.util.StockNavigator;
import com.android.dazhihui.ui.delegate.bean.CommitmentData;
import com.android.dazhihui.ui.delegate.model.AccountManager;
import com.android.dazhihui.ui.delegate.model.RequestBody;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.fund.FundEntrust;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.CustomMaxWidthTextView;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.app.resources.R;

import java.io.Serializable;
import java.util.ArrayList;

public class FundsCommitmentDetail extends DelegateBaseActivity implements View.OnClickListener
        ,  DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigProvider {
    private DzhHeader header;//头
    private String title;

    private  String documentData;
    private ArrayList<CommitmentItem> documents;
    private String qsCode;
    private String agreementNo;


    private TextView tipsView;
    private CustomMaxWidthTextView fundNameView;
    private TextView fundCodeView;
    private TextView qsNameView;
    private TextView agreementView;
    private TextView riskView;
    private TextView qsTypeView;
    private LinearLayout clauseContainer;
    private CheckBox checkBox;
    //确定取消按钮
    private Button confirmButton;
    private Button cancelButton;

    private TradeRequest signRequest;

    private String fundCode;

    private boolean[] checked;
    int stepIndex=1;
@Override
protected final void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.funds_commitemt_detail_activity);
        header = findViewById(R.id.header);

        tipsView = findViewById(R.id.tv_tips);
        fundNameView = findViewById(R.id.tv_fundName);
        fundCodeView = findViewById(R.id.tv_fundCode);
        qsNameView = findViewById(R.id.tv_qsName);
        agreementView = findViewById(R.id.tv_agreementNum);
        riskView = findViewById(R.id.tv_risklevel);
        qsTypeView = findViewById(R.id.tv_qsType);
        clauseContainer = findViewById(R.id.BookFrame);
        checkBox = findViewById(R.id.checkbox);
        confirmButton = findViewById(R.id.btn_confirm);
        cancelButton = findViewById(R.id.btn_cancel);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        Bundle extras = getIntent().getExtras();
        if (extras!=null){
                int type = extras.getInt("type");
            if (type==2) {
                //隐藏掉所有按钮
                confirmButton.setVisibility(View.GONE);
                cancelButton.setVisibility(View.GONE);
                checkBox.setVisibility(View.GONE);
            }
            title = extras.getString("title");
            CommitmentData data = (CommitmentData) extras.getSerializable("data");//数据
            documentData = data.documents;
            qsCode = data.signOrgCode;
            agreementNo = data.contractNo;
            if (documentData!=null){
                ArrayList<CommitmentItem> commitmentItems=new ArrayList<>();
                //每四个字段为一个文档
                String[] splitData=documentData.split("\\\u0002",-1);
                int size=(int)((splitData.length)/4);
                for (int i=0;i<size;i++){
                    CommitmentItem commitmentItem = new CommitmentItem();
                    commitmentItem.name = splitData[i*4+0];
                    commitmentItem.code = splitData[i*4+1];
                    commitmentItem.type = splitData[i*4+2];
                    commitmentItem.url = splitData[i*4+3];
                    commitmentItems.add(commitmentItem);
                }
                documents=commitmentItems;

            }


            tipsView.setText(data.tips);
            fundNameView.setText(data.fundName);
            fundCode = data.fundCode;
            fundCodeView.setText("(" + fundCode + ")");
            qsNameView.setText(data.qsName);
            agreementView.setText(data.agreementNum);
            riskView.setText(data.riskLevel);
            qsTypeView.setText(data.qsType);
        }

        header.setup(this, this);
        addClauseLinks();
}
    void requestSign(){
        String fundCode = DecimalUtils.safeString(this.fundCode);//基金代码
        String agreementNo = DecimalUtils.safeString(this.agreementNo);
        String qsCode = DecimalUtils.safeString(this.qsCode);
        TradeResult temp=AccountManager.createRequest("12386");
           temp.put("1090",fundCode)
                   .put("1115",agreementNo)
                   .put("1026","0")
                   .put("1800",qsCode)
                   .put("1396",stepIndex)
           ;
        RequestBody[] a = {new RequestBody(temp.build())};
        signRequest = new TradeRequest(a);
        registRequestListener(signRequest);
        sendRequest(signRequest, true);
    }

    private void addClauseLinks() {

        if (documents != null) {
            int len = documents.size();
            checked = new boolean[len];
            for (int i = 0; i < len; ++i) {
                final TextView link = new TextView(this);
                checked[i] = false;
                link.setTextSize(16.0f);
                link.setTextColor(0xFF1688FD);
                link.setClickable(true);
                link.setText("《" + documents.get(i).name + "》");
                final int index = i;
                link.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        checked[index] = true;
                        link.setTextColor(getResources().getColor(R.color.text_gray));
                        CommitmentItem doc = documents.get(index);
                        if (doc.type.equals("0")) {
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("isneedsign", false);
                            bundle.putSerializable("document", doc);
                            bundle.putSerializable("data",getIntent().getExtras().getSerializable("data"));
                            startScreen(FundsSingleCommitmentDetail.class,bundle);
                        } else if (doc.type.equals("1")){
                            StockNavigator.openUrl(FundsCommitmentDetail.this, null, doc.url, null);
                        }
                    }
                });
                clauseContainer.addView(link);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_confirm) {
            if (!checkBox.isChecked()) {
                showMessage("\t\t请仔细阅读并接受相关条款");
            } else {
                requestSign();
            }
        } else if (id == R.id.btn_cancel) {
            finish();
        }
    }

    @Override
    public void handleResponse(Request r, BaseResponse response) {
        super.handleResponse(r, response);
        RequestBody responseBody = ((ResponseMessage) response).body;
        if (RequestBody.isValid(responseBody,this)){
            if (r==signRequest){
                TradeResult result=TradeResult.parse(responseBody.data);
                if (!result.isSuccess()){
                    showMessage(result.getString("21009"));

                }
                else
                {
                    String message = result.getString(0, "1208");
                    String content = result.getString(0, "1947");
                    if (content == null || TextUtils.isEmpty(content.trim())) {
                        if (null != message && !TextUtils.isEmpty(message.trim())) {
                            showMessage(message, true);
                        } else {
                            showMessage("电子产品开通成功!", true);
                        }
                    } else {
                        final ConfirmDialog dialog = new ConfirmDialog();
                        dialog.message = content;
                        dialog.setPositiveButton(getString(R.string.confirm),
                                new ConfirmDialog.ConfirmListener() {
                                    @Override
                                    public void onListener() {
                                        stepIndex += 1;
                                        requestSign();
                                    }
                                });
                        dialog.setNegativeButton(getString(R.string.cancel),
                                new ConfirmDialog.ConfirmListener() {
                                    @Override
                                    public void onListener() {
                                        stepIndex = 1;
                                    }
                                });
                        dialog.dismissListener = new ConfirmDialog.ConfirmListener() {
                            @Override
                            public void onListener() {
                                stepIndex = 1;
                            }
                        };

                        dialog.show(FundsCommitmentDetail.this);

                    }
                }
            }
        }
    }

    @Override
    public void handleTimeout(Request r) {
        super.handleTimeout(r);


    }

    @Override
    public void onBackPressed() {
        FundEntrust.backFlag = 1;
        finish();
    }
    @Override
    public boolean onHeaderClick(View v) {
        int tag = (Integer) v.getTag();
        if (tag == 0) {
            FundEntrust.backFlag = 1;
            finish();
        }
        return false;
    }

    @Override
    public void setHeader(DzhHeader header) {
        this.header = header;
    }

    @Override
    public void configHeader(Context context, DzhHeader.HeaderConfig config) {
        String titleType = title;
        config.style = 40;
        config.title = titleType;
        config.clickListener = this;

    }

    public static final class CommitmentItem implements Serializable {
        public String name;
        public String code;
        public String type;
        public String url;
    }

}
