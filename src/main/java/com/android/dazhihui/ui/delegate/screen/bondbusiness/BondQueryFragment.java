/*
 * Configures a generic trade query screen from the "category" argument; the request and row
 * filling pass through to the base behaviour unchanged.
 */
package com.android.dazhihui.ui.delegate.screen.bondbusiness;

import android.os.Bundle;

import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.screen.TradeNormalQueryFragment;
import com.android.dazhihui.ui.widget.TableLayoutGroup;

public class BondQueryFragment extends TradeNormalQueryFragment {
    @Override
    public final void readCategory() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Missing arguments keep the inherited category value; a missing key gives 0.
            this.category = arguments.getInt("category", 0);
        }
    }

    @Override
    public final TradeNormalQueryFragment.QueryConfig configureQuery(TradeNormalQueryFragment.QueryConfig query) {
        // Both branches set queryType 2, so category does not change the query.
        switch (this.category) {
            case 4:
                query.queryType = 2;
                break;
            default:
                query.queryType = 2;
                break;
        }
        return query;
    }

    @Override
    public final TradeResult prepareRequest(TradeResult request) {
        return request;
    }

    @Override
    public final void fillRow(TableLayoutGroup.TableRow2 header, int contentWidth, String[] displayHeaderTitles, String[] displayFields) {
        super.fillRow(header, contentWidth, displayHeaderTitles, displayFields);
    }
}
