/*
 * Lays out a form area over a trade table and keeps the table filled from one query. onCreateView
 * stacks a content frame above the table, lets the subclass add its form (initViews) and turn on
 * reloading (enableAutoLoad), then sends the first query. Every send replaces tableRequest and
 * hands it to the reload timer, and handleResponse fills the table only from the reply to that
 * latest request. The reply passes through filterTableData and is kept as tableResult, which
 * getRowData reads by row index, so table row indices match the filtered reply rows.
 */
package com.android.dazhihui.ui.delegate.model.screen;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.android.dazhihui.R;
import com.android.dazhihui.cache.AutoRequestTimer;
import com.android.dazhihui.cache.BaseResponse;
import com.android.dazhihui.cache.Request;
import com.android.dazhihui.cache.ResponseMessage;
import com.android.dazhihui.cache.TradeRequest;
import com.android.dazhihui.ui.delegate.config.TableColumnConfig;
import com.android.dazhihui.ui.delegate.model.AccountManager;
import com.android.dazhihui.ui.delegate.model.RequestBody;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;
import com.android.dazhihui.ui.screen.ScreenEvent;
import com.android.dazhihui.ui.widget.TableLayoutGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

/**
 * A trade form (initViews puts it in with setContentView) above a table of the "category"
 * argument's query (the holdings, say). The screen adds its fields to the query
 * (buildTableRequest), may drop rows (filterTableData), colours each row (getRowTextColor) and
 * hears of a tapped row (onTableRowClick). With autoLoadEnabled (enableAutoLoad) the query is sent
 * again every period while the screen shows, so the table follows the orders placed.
 */
public class TradeTableBaseFragment extends DelegateBaseFragment {
    /**
     * Kept for subclasses that inflate their form in initViews.
     */
    protected LayoutInflater layoutInflater;
    /**
     * Only onResume reads this flag, so setting it in enableAutoLoad makes reloading start from
     * the first resume on.
     */
    protected boolean autoLoadEnabled;
    /** The trade function of the table's query. */
    protected int category;
    /**
     * This timer is separate from the base class's own timer; loadTableData gives it the newest
     * table request to resend.
     */
    private final AutoRequestTimer autoLoad = new AutoRequestTimer();
    private FrameLayout content;
    private TableLayoutGroup table;
    private String[] titles;
    private String[] fields;
    private TradeRequest tableRequest;
    private TradeResult tableResult;
    /**
     * The last wait dialog a send created, or one that getLoadingDialog created on demand.
     */
    private Dialog loadingDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutInflater = inflater;
        if (getArguments() != null) {
            // getInt is called without a default here, so a missing key gives 0.
            category = getArguments().getInt("category");
        }
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        content = new FrameLayout(getActivity());
        // The content frame is added first, so the form sits above the table.
        root.addView(content);
        String[][] columns = TableColumnConfig.getColumns(String.valueOf(category));
        // A missing title or field list becomes a single blank column.
        titles = columns[0] != null ? columns[0] : new String[] {""};
        fields = columns[1] != null ? columns[1] : new String[] {""};
        table = new TableLayoutGroup(getActivity(), null);
        table.setHeaderColumn(titles);
        table.setOnTableLayoutClickListener(new TableLayoutGroup.OnTableLayoutClickListener() {
            @Override
            public void onLoadMore(int index) {
            }

            @Override
            public void onRowLongClick(TableLayoutGroup.TableRow2 row) {
            }

            @Override
            public void onRowClick(TableLayoutGroup.TableRow2 row, int index) {
                // Row taps go to onTableRowClick with the same titles and fields the table was
                // built from; load-more and long taps do nothing.
                onTableRowClick(row, index, titles, fields);
            }
        });
        // Height 0 with weight 1 gives the table all the height the form leaves.
        root.addView(table, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        // The form is built, reloading is chosen and the first query is sent, in that order;
        // because enableAutoLoad runs before onResume, the timer can start on the first resume.
        initViews();
        enableAutoLoad();
        refreshTable();
        return root;
    }

    /** Hook: builds the form and puts it in with setContentView. */
    public void initViews() {
    }

    /** Puts the form above the table. */
    public void setContentView(View view) {
        content.removeAllViews();
        content.addView(view);
    }

    /** Hook: sets autoLoadEnabled to have the table reloaded while the screen shows. */
    public void enableAutoLoad() {
    }

    /** Hook: loads the table; here without a wait dialog. */
    public void refreshTable() {
        // Passing false sends the first query without a wait dialog.
        loadTableData(false);
    }

    /** Sends the table's query (with a wait dialog when asked). */
    public void loadTableData(boolean showProgress) {
        TradeResult request = buildTableRequest(AccountManager.createRequest(String.valueOf(category)));
        tableRequest = new TradeRequest(new RequestBody[] {new RequestBody(request.build())});
        // The timer always holds the newest request, so reloads resend the same fields that
        // buildTableRequest added.
        autoLoad.setRequest(tableRequest);
        registRequestListener(tableRequest);
        sendRequest(tableRequest, showProgress);
    }

    /** Hook: adds the screen's fields to the table's query. */
    public TradeResult buildTableRequest(TradeResult request) {
        return request;
    }

    /** Hook: the rows to show of a table reply (rows may become null: none). */
    public TradeResult filterTableData(TradeResult result) {
        return result;
    }

    /** Hook: the text colour of table row i. */
    public int getRowTextColor(TradeResult result, int row) {
        // Opaque black (alpha FF) is used for every row unless a subclass overrides this.
        return 0xFF000000;
    }

    /** Hook: table row index was tapped. */
    public void onTableRowClick(TableLayoutGroup.TableRow2 row, int index, String[] titles, String[] fields) {
    }

    /** The reply fields of the table row shown at index. */
    @SuppressWarnings("unchecked")
    public Hashtable<String, String> getRowData(int index) {
        // index is a position in the filtered result, because the table rows were built in that
        // order; this only works after a reply has been shown.
        return (Hashtable<String, String>) tableResult.rows[index];
    }

    /** Hook: the look of the screen changed. */
    protected void onScreenEvent(ScreenEvent event) {
    }

    /** A validation prompt, titled warn. */
    public void showPrompt(String message) {
        showConfirmDialog(getString(R.string.warn), message, getString(R.string.confirm), null, null, null);
    }

    @Override
    public void sendRequest(Request request, boolean showProgress) {
        super.sendRequest(request, showProgress);
        // Only a send that created a dialog replaces loadingDialog, so a quiet reload keeps the
        // last one.
        if (request.progress != null) {
            loadingDialog = request.progress;
        }
    }

    /** The wait dialog shown last (it closes with its request's first answer). */
    public Dialog getLoadingDialog() {
        // A dialog is created here only when no send has created one yet.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(getActivity());
        }
        return loadingDialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The screen event runs on every resume, before reloading starts.
        onScreenEvent(ScreenEvent.WHITE);
        // super.onResume has already started the base class's timer; this second timer runs only
        // when autoLoadEnabled is set.
        if (autoLoadEnabled) {
            autoLoad.start(getActivity());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The timer is stopped on every stop, whether or not it was started, so leaving the screen
        // ends the reloads.
        autoLoad.stop();
    }

    @Override
    public void handleResponse(Request request, BaseResponse response) {
        // Replies to other requests, and replies that are not a ResponseMessage, are ignored;
        // super.handleResponse is not called.
        if (request != tableRequest || !(response instanceof ResponseMessage)) {
            return;
        }
        RequestBody body = ((ResponseMessage) response).body;
        TradeResult result = TradeResult.parse(body.data);
        // An invalid body or a failed query leaves the table unchanged and shows no message.
        if (!RequestBody.isValid(body, getActivity()) || !result.isSuccess()) {
            return;
        }
        // The reply is filtered before use, so the row count and getRowData both follow the
        // filtered rows.
        tableResult = filterTableData(result);
        List<TableLayoutGroup.TableRow2> rows = new ArrayList<>();
        for (int i = 0; i < tableResult.getRowCount(); i++) {
            TableLayoutGroup.TableRow2 row = new TableLayoutGroup.TableRow2();
            row.values = new String[fields.length];
            row.colors = new int[fields.length];
            // Each row gets one colour, copied into every cell.
            Arrays.fill(row.colors, getRowTextColor(tableResult, i));
            for (int j = 0; j < fields.length; j++) {
                // A field missing from the reply row shows as "--" before formatting.
                row.values[j] = AccountManager.formatValue(fields[j], tableResult.getString(i, fields[j], "--"));
            }
            rows.add(row);
        }
        // Each reply replaces all the table's rows.
        table.setData(rows, 0);
    }
}
