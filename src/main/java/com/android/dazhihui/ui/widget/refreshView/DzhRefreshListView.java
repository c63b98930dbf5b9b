/*
 * A thin subclass of the pull-to-refresh library's list; completeRefresh ends the refresh state
 * through onRefreshComplete and ignores its argument.
 */
package com.android.dazhihui.ui.widget.refreshView;

import android.content.Context;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * The app's pull-to-refresh list.
 */
public class DzhRefreshListView extends PullToRefreshListView {

    public DzhRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Closes the pull indicator once the pulled load is answered (callers pass true). */
    public void completeRefresh(boolean done) {
        onRefreshComplete();
    }
}
