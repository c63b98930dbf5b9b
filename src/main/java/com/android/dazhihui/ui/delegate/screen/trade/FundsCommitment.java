/*
 * Loads a paged list of fund records with trade request "12382" and shows it in a
 * pull-to-load-more list, split into two tabs by tabType with an optional fund-code search.
 * Resuming, switching tab or searching resets the paging state, clears the shared items list and
 * calls requestList. A pull at the bottom asks for the next page, and handleResponse appends the
 * parsed rows to items, which CommitmentAdapter reads directly. When the first returned row's code
 * matches the code mark passed in, the screen opens the matching detail screen itself and closes.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.refreshView.DzhRefreshListView;
import com.app.resources.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.perf.monitor.core.timing.TimeTracker;

import java.util.ArrayList;

public class FundsCommitment extends DelegateBaseActivity implements View.OnClickListener
        , DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigProvider {
    private TextView signTab;
    private TextView unsignTab;
    private View signLine;
    private View unsignLine;
    private String title;
    private LinearLayout signLayout;
    private LinearLayout unsignLayout;
    private DzhHeader header;//头
    private Button btn_codesearch;
    private EditText edit_code;
    private String FundCode;
    private String prod_code;
    private ImageView norecord;
    private int tabType = 1;//签约类型，1是未签约，2是已签约
    /**
     * Sent as field "1277". The first page asks for 20 rows, and each load-more page asks for 10.
     */
    public int pageSize = 20;
    /**
     * Row offset sent as field "1206". It is 0 for the first page and loadedCount for each later
     * page.
     */
    int startIndex = 0;

    /**
     * Overwritten from field "1289" of each successful response. Load-more stops once loadedCount
     * reaches it.
     */
    protected int totalCount = 0;


    DzhRefreshListView refreshList;
    private ListView listWidget;
    private ArrayList<CommitmentData> items;
    private CommitmentAdapter adapter;
    private TradeRequest request;

    /**
     * Continuation value sent back as field "1972". It is read from row 0 of the last response and
     * cleared by resetPaging, so a new list starts without it.
     */
    private String extraToken;
    /**
     * When non-empty, it replaces FundCode on every request and enables the auto-open branch in
     * handleResponse.
     */
    private String Appropriateness_code_mark;
    /**
     * Counts rows asked for so far, not rows received. It starts at 20 to match the first page
     * size.
     */
    int loadedCount = 20;

    @Override
    protected final void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.funds_commitment_activity);
        signLine = findViewById(R.id.v_sign);
        unsignLine = findViewById(R.id.v_unsign);
        signTab = findViewById(R.id.tv_sign);
        unsignTab = findViewById(R.id.tv_unsign);
        signLayout = findViewById(R.id.lay_sign);
        unsignLayout = findViewById(R.id.lay_unsign);
        header = findViewById(R.id.header);
        btn_codesearch = findViewById(R.id.btn_codesearch);
        edit_code = findViewById(R.id.edit_code);
        refreshList = findViewById(R.id.listView);
        norecord = findViewById(R.id.norecord);
        signLayout.setOnClickListener(this);
        unsignLayout.setOnClickListener(this);
        btn_codesearch.setOnClickListener(this);

        refreshList.setScrollingWhileRefreshingEnabled(true);
        // Pulling works only at the bottom end, so the gesture is used to load more rows rather
        // than to refresh.
        refreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {


            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {

                // With totalCount 45, the first load covers rows 0 to 20. Later pulls send offsets
                // 20, 30 and 40 with size 10, taking loadedCount to 30, 40 and 50. At 50 no
                // further request is sent.
                if (loadedCount < totalCount) {
                   pageSize=10;
                    startIndex = loadedCount;
                    loadedCount +=pageSize;
                    requestList();
                } else {
                    // No rows are left, so no request is sent and the pull indicator is closed
                    // after 100 ms.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            refreshList.completeRefresh(true);
                        }
                    }, 100);
                }
            }
        });

        listWidget = refreshList.getRefreshableView();
        items = new ArrayList<>();
        adapter = new CommitmentAdapter(this);
        listWidget.setAdapter(adapter);

        // Extras give the product code sent as "1026", the header title and the code mark that
        // drives auto-open.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            prod_code = extras.getString("str1026");
            title = extras.getString("title");
            Appropriateness_code_mark = extras.getString("approriateness_code_mark");
        }
        // Runs after title is read, because configHeader uses title for the header text.
        header.setup(this, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is rebuilt from the first page on every resume, including the return from a
        // detail screen.
        resetPaging();
        items.clear();
        adapter.notifyDataSetChanged();
        norecord.setVisibility(View.GONE);
        requestList();
    }

    /** A cleared list loads again from its first row, without the token of the old list. */
    private void resetPaging() {
        pageSize = 20;
        startIndex = 0;
        loadedCount = 20;
        extraToken = null;
    }

    void requestList() {
        TradeResult r = AccountManager.createRequest("12382");
        // Because the mark is re-applied here, a tab switch or a search cannot clear the fund-code
        // filter while the mark is set.
        if (!TextUtils.isEmpty(Appropriateness_code_mark)) {
            FundCode = Appropriateness_code_mark;
        }

        // A null fund code or token is sent as an empty string rather than left out.
        r.put("6002", FundCode == null ? "" : FundCode)
                .put("1863", tabType)
                .put("1206", startIndex)
                .put("1277", pageSize)
                .put("1972", extraToken == null ? "" : extraToken);

        // Field "1026" is added only when a product code was passed in.
        if (!TextUtils.isEmpty(prod_code)) {
            r.put("1026", prod_code);


        }

        RequestBody[] a = {new RequestBody(r.build())};
        request = new TradeRequest(a);
        // The listener is registered before sending so the reply reaches handleResponse. Keeping
        // the request in a field lets handleResponse ignore replies to older requests.
        registRequestListener(request);
        sendRequest(request, true);



        // Starts the "committime" timing, which handleResponse ends when the reply to this request
        // arrives.
        TimeTracker.mark("committime", "start");
    }

    @Override
    public void onClick(View v) {
        // A click on the tab that is already active returns early, so it does not reload the list.
        if (tabType == 1 && v.getId() == R.id.lay_unsign) {
            return;
        } else if (tabType == 2 && v.getId() == R.id.lay_sign) {
            return;
        }
        if (v.getId() == R.id.lay_unsign) {
            tabType = 1;
            FundCode = null;
            unsignLine.setVisibility(View.VISIBLE);
            signLine.setVisibility(View.GONE);
            signTab.setTextColor(Color.parseColor("#666666"));
            unsignTab.setTextColor(Color.parseColor("#1688fd"));
        } else if (v.getId() == R.id.lay_sign) {
            tabType = 2;
            FundCode = null;
            unsignLine.setVisibility(View.GONE);
            signLine.setVisibility(View.VISIBLE);
            unsignTab.setTextColor(Color.parseColor("#666666"));
            signTab.setTextColor(Color.parseColor("#1688fd"));
        } else if (v.getId() == R.id.btn_codesearch) {
            // A search keeps the current tab and only changes the fund-code filter.
            FundCode = edit_code.getText().toString();
        }

        // Every click that gets past the checks restarts paging and empties the list before the
        // new request.
        resetPaging();
        items.clear();
        adapter.notifyDataSetChanged();
        norecord.setVisibility(View.GONE);
        requestList();
    }

    @Override
    public void handleResponse(Request r, BaseResponse response) {
        super.handleResponse(r, response);
        // The pull indicator is closed for any reply, even one that fails the validity check
        // below.
        refreshList.completeRefresh(true);
        RequestBody responseBody = ((ResponseMessage) response).body;
        if (RequestBody.isValid(responseBody, this)) {
            // Only the reply to the latest list request is parsed, because each requestList call
            // replaces the request field.
            if (r == request) {

                TimeTracker.mark("committime", "end");
                TradeResult result = TradeResult.parse(responseBody.data);
                // On failure, the rows already loaded stay in place, the empty marker is shown and
                // the server message from "21009" is displayed.
                if (!result.isSuccess()) {
                    norecord.setVisibility(View.VISIBLE);
                    adapter.notifyDataSetChanged();
                    showMessage(result.getString("21009"));
                } else {

                    totalCount = result.getInt("1289");
                    int rowCount = result.getRowCount();
                    if (rowCount == 0) {
                        norecord.setVisibility(View.VISIBLE);

                        adapter.notifyDataSetChanged();
                    } else {

                        for (int i = 0; i < rowCount; i++) {
                            // The token is always read from row 0, so one value from each page is
                            // kept for the next request.
                            extraToken = result.getString(0, "1972");
                            CommitmentData item = new CommitmentData();
                            item.fundCode = DecimalUtils.safeString(result.getString(i, "1090"));//基金代码
                            item.fundName = DecimalUtils.safeString(result.getString(i, "1091"));//基金名称
                            item.qsName = DecimalUtils.safeString(result.getString(i, "1089"));
                            item.contractNo = DecimalUtils.safeString(result.getString(i, "1115"));
                            item.qsType = DecimalUtils.safeString(result.getString(i, "1261"));
                            item.agreementNum = DecimalUtils.safeString(result.getString(i, "1866"));
                            item.riskLevel = DecimalUtils.safeString(result.getString(i, "1336"));//基金风险等级
                            item.tips = DecimalUtils.safeString(result.getString(i, "1865"));
                            item.documents = DecimalUtils.safeString(result.getString(i, "1867"));
                            item.signOrgCode = DecimalUtils.safeString(result.getString(i, "1800"));
                            items.add(item);

                        }


                        // Auto-open compares the mark with the first row of this reply but passes
                        // items.get(0) to the next screen. An agreementNum of 1 opens the single
                        // detail screen, and any other value opens the signing screen with the
                        // title and tab. This screen then finishes.
                        if (rowCount>0&&DecimalUtils.safeString(Appropriateness_code_mark).equals(DecimalUtils.safeString(result.getString(0,"1090")))){
                            Bundle bundle=new Bundle();
                            CommitmentData data=items.get(0);
                            if (DecimalUtils.toInt(data.agreementNum)==1){
                                //查看详情
                                bundle.putSerializable("data",data);
                                startScreen(FundsSingleCommitmentDetail.class,bundle);
                            }
                            else
                            {
                                //签署
                                bundle.putSerializable("data",data);
                                bundle.putString("title",title);
                                bundle.putInt("type",tabType);
                                startScreen(FundsCommitmentDetail.class,bundle);
                            }
                            finish();
                        }


                        // The adapter is notified once, after all rows of the page have been
                        // appended.
                        adapter.notifyDataSetChanged();

                    }

                }
            }
        }
    }

    @Override
    public void handleTimeout(Request r) {
        super.handleTimeout(r);
        refreshList.completeRefresh(true);
    }

    //适配器
    final class CommitmentAdapter extends BaseAdapter {

        /**
         * Used only to inflate item layouts.
         */
        Context context;

        public CommitmentAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // Reads the activity's items list directly, so every change to it needs
            // notifyDataSetChanged.
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ItemHolder holder;
            if (convertView == null) {
                holder = new ItemHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.fund_commitment_item, null);
                holder.fundName = convertView.findViewById(R.id.tv_fundName);
                holder.fundCodeView = convertView.findViewById(R.id.tv_fundCode);
                holder.qsNameView = convertView.findViewById(R.id.tv_qsName);
                holder.agreementNumView = convertView.findViewById(R.id.tv_agreementNum);
                holder.riskLevelView = convertView.findViewById(R.id.tv_risklevel);
                holder.qsTypeView = convertView.findViewById(R.id.tv_qsType);
                holder.readButton = convertView.findViewById(R.id.btn_read);
                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }

            CommitmentData data = items.get(position);
            holder.fundName.setText(data.fundName);
            holder.fundCodeView.setText("(" + data.fundCode + ")");
            holder.qsNameView.setText(data.qsName);
            holder.qsTypeView.setText(data.qsType);
            holder.agreementNumView.setText(data.agreementNum);
            holder.riskLevelView.setText(data.riskLevel);
            // The button label follows the tab that is current when the row is bound: signed shows
            // "查看协议" and unsigned shows "立即签署".
            if (tabType == 2) {
                holder.readButton.setText("查看协议");
            } else {
                holder.readButton.setText("立即签署");
            }
            // A new listener is set on every bind, so a recycled row opens the item at its current
            // position.
            holder.readButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    CommitmentData data = items.get(position);
                    // An agreementNum of 1 opens the single detail screen. "isneedsign" is set to
                    // false only on the signed tab. Other values open the signing screen with the
                    // title and tab type.
                    if (DecimalUtils.toInt(data.agreementNum)==1){
                        //查看详情
                        bundle.putSerializable("data",data);
                        //未签约进入才要签约
                      if (tabType==2){
                          bundle.putBoolean("isneedsign",false);
                      }
                        startScreen(FundsSingleCommitmentDetail.class,bundle);
                    }
                    else
                    {
                        //签署
                        bundle.putSerializable("data",data);
                        bundle.putString("title",title);
                        bundle.putInt("type",tabType);
                        startScreen(FundsCommitmentDetail.class,bundle);
                    }
                }
            });
            return convertView;
        }

    }

    /**
     * Caches one row's child views so they are looked up once per inflated row.
     */
    final class ItemHolder {
        TextView fundName;
        TextView fundCodeView;
        TextView qsNameView;
        TextView agreementNumView;
        TextView riskLevelView;
        TextView qsTypeView;
        Button readButton;
    }


    @Override
    public boolean onHeaderClick(View v) {
        // The tag is unboxed as an Integer, so every header view that can be clicked must carry an
        // Integer tag. Tag 0 closes the screen.
        int tag = (Integer) v.getTag();
        if (tag == 0) {
            finish();
        }
        return false;
    }

    @Override
    public void configHeader(Context context, DzhHeader.HeaderConfig config) {
        String titleType = title;
        // Style 40 with the title taken from the extras, which may be null if none were passed.
        config.style = 40;
        config.title = titleType;
        config.clickListener = this;
    }

    @Override
    public void setHeader(DzhHeader header) {
        // Replaces the header found in init with the one the header framework supplies.
        this.header = header;
    }
}
