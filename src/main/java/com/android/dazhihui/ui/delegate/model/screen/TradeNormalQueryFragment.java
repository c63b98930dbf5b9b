/*
 * Runs one trade query and shows its reply as a table. onCreateView reads the function, looks up
 * the column titles and reply field keys for it, builds the table and sends the query.
 * handleResponse acts only on the reply to the latest query, turns each reply row into a table row
 * through fillRow and replaces the table's data. Subclasses change the function, the query fields
 * and the row text by overriding the hooks; fillRow reads the stored result, so it only works
 * while a reply is being handled.
 */
package com.android.dazhihui.ui.delegate.model.screen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.dazhihui.cache.BaseResponse;
import com.android.dazhihui.cache.Request;
import com.android.dazhihui.cache.ResponseMessage;
import com.android.dazhihui.cache.TradeRequest;
import com.android.dazhihui.ui.delegate.config.TableColumnConfig;
import com.android.dazhihui.ui.delegate.model.AccountManager;
import com.android.dazhihui.ui.delegate.model.RequestBody;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;
import com.android.dazhihui.ui.widget.TableLayoutGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A trade query shown as a table: it sends the function category (readCategory), with the fields
 * that prepareRequest adds, and shows the reply's rows under the columns that TableColumnConfig
 * gives for that function, each row filled by fillRow.
 */
public class TradeNormalQueryFragment extends DelegateBaseFragment {

    /** The kind of query a screen asks for (configureQuery). */
    public static class QueryConfig {
        public int queryType;
    }

    /** The trade function queried. */
    protected int category;
    protected QueryConfig queryConfig;
    protected TableLayoutGroup table;
    private String[] titles;
    private String[] fields;
    private TradeRequest queryRequest;
    private TradeResult result;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // readCategory must run first, because the column lookup below and every query built later
        // use category.
        readCategory();
        queryConfig = configureQuery(new QueryConfig());
        String[][] columns = TableColumnConfig.getColumns(String.valueOf(category));
        // columns[0] holds the titles and columns[1] the reply field keys; a missing list becomes
        // one blank column, so the header and each row still get a single cell.
        titles = columns[0] != null ? columns[0] : new String[] {""};
        fields = columns[1] != null ? columns[1] : new String[] {""};
        table = new TableLayoutGroup(getActivity(), null);
        table.setHeaderColumn(titles);
        // The first query goes out while the view is being made; every later one comes from
        // onHiddenChanged.
        sendQuery();
        return table;
    }

    /** Asks the table's query again when the page shows again (a tab of TradeTabBaseActivity). */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            sendQuery();
        }
    }

    private void sendQuery() {
        // Each send builds a new request object, so queryRequest always names the newest one and
        // handleResponse drops replies to any earlier send.
        TradeResult request = prepareRequest(AccountManager.createRequest(String.valueOf(category)));
        queryRequest = new TradeRequest(new RequestBody[] {new RequestBody(request.build())});
        registRequestListener(queryRequest);
        // Passing true shows a wait dialog until the answer comes.
        sendRequest(queryRequest, true);
    }

    /** Hook: sets category, here from the "category" argument. */
    public void readCategory() {
        if (getArguments() != null) {
            // With no "category" key, category keeps the value it already had, which is 0 unless a
            // subclass set it.
            category = getArguments().getInt("category", category);
        }
    }

    /** Hook: the screen's kind of query. */
    public QueryConfig configureQuery(QueryConfig config) {
        return config;
    }

    /** Hook: adds the screen's fields to the query before it is sent. */
    public TradeResult prepareRequest(TradeResult request) {
        return request;
    }

    /** Hook: fills a table row from reply row index, one text per column field. */
    public void fillRow(TableLayoutGroup.TableRow2 row, int index, String[] titles, String[] fields) {
        // There is one cell per field key; titles is passed on for subclasses and is not read
        // here.
        row.values = new String[fields.length];
        for (int i = 0; i < fields.length; i++) {
            // A field missing from reply row index gives "--", and the text then goes through
            // AccountManager.formatValue together with its field key.
            row.values[i] = AccountManager.formatValue(fields[i], result.getString(index, fields[i], "--"));
        }
    }

    @Override
    public void handleResponse(Request request, BaseResponse response) {
        // The base call runs for every request, including ones this screen did not send.
        super.handleResponse(request, response);
        if (request != queryRequest) {
            return;
        }
        RequestBody body = ((ResponseMessage) response).body;
        // An invalid body ends handling here, and the table keeps its last rows.
        if (!RequestBody.isValid(body, getActivity())) {
            return;
        }
        // The parsed reply is kept in a field because fillRow reads it from there.
        result = TradeResult.parse(body.data);
        if (!result.isSuccess()) {
            // A failed query shows the text of field 21009 and leaves the table as it was.
            showMessage(result.getString("21009"));
            return;
        }
        List<TableLayoutGroup.TableRow2> rows = new ArrayList<>();
        for (int i = 0; i < result.getRowCount(); i++) {
            TableLayoutGroup.TableRow2 row = new TableLayoutGroup.TableRow2();
            fillRow(row, i, titles, fields);
            rows.add(row);
        }
        // Each reply replaces all rows; for example, a reply with 3 rows fills table rows 0 to 2
        // from reply rows 0 to 2.
        table.setData(rows, 0);
    }
}
