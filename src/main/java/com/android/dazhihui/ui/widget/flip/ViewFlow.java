/*
 * Keeps every adapter item as a child of this frame and shows only the current one, hiding the
 * others with GONE. setAdapter registers a data observer, so any adapter change reruns showPages.
 * showPages passes existing children back as convert views, removes extra children and clamps the
 * current index. Touches are taken from the children once a horizontal move passes the touch slop.
 * onTouchEvent turns the release into a one-page switch that updates the indicator and tells the
 * listener.
 */
package com.android.dazhihui.ui.widget.flip;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

/**
 * Shows an adapter's views one page at a time; a horizontal swipe moves to the next page (to the
 * left) or the previous one (to the right). The indicator and the switch listener hear of each move.
 */
public class ViewFlow extends FrameLayout {

    public interface ViewSwitchListener {
        void onSwitched(int position);
    }

    private final int touchSlop;
    private BaseAdapter adapter;
    private CircleFlowIndicator indicator;
    private ViewSwitchListener switchListener;
    private int current;
    private float downX;
    /**
     * Registered only on the current adapter; setAdapter unregisters it from the old adapter
     * first.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            showPages();
        }
    };

    public ViewFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(BaseAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        // Needs a non-null adapter.
        adapter.registerDataSetObserver(observer);
        current = 0;
        showPages();
    }

    public void setFlowIndicator(CircleFlowIndicator indicator) {
        this.indicator = indicator;
        showCurrent();
    }

    public void setOnViewSwitchListener(ViewSwitchListener listener) {
        this.switchListener = listener;
    }

    /** One child per item, each page's view handed back to the adapter to fill again. */
    private void showPages() {
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            // Child i serves as the convert view for item i, so an adapter that reuses it keeps
            // the view in place.
            View old = i < getChildCount() ? getChildAt(i) : null;
            View page = adapter.getView(i, old, this);
            // When the adapter returns a different view, it replaces the old child at the same
            // index.
            if (page != old) {
                if (old != null) {
                    removeViewAt(i);
                }
                addView(page, i);
            }
        }
        // Removes children beyond the new count; for example, 5 children and 3 items removes
        // indices 3 and 4.
        while (getChildCount() > count) {
            removeViewAt(count);
        }
        // Clamps current into 0..count-1; with no items, count - 1 is -1 and max turns it into 0.
        current = Math.max(0, Math.min(current, count - 1));
        showCurrent();
    }

    private void showCurrent() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(i == current ? VISIBLE : GONE);
        }
        if (indicator != null) {
            indicator.setPosition(current, getChildCount());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
        }
        // Only a move beyond the slop is taken from the children, so taps and small moves still
        // reach them. downX is recorded here because the down event normally goes to the child.
        return event.getAction() == MotionEvent.ACTION_MOVE && Math.abs(event.getX() - downX) > touchSlop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
        } else if (event.getAction() == MotionEvent.ACTION_UP && Math.abs(event.getX() - downX) > touchSlop) {
            // A release to the left of the start point goes to the next page, and one to the right
            // goes to the previous page; for example, down at 300 and up at 200 moves forward.
            switchTo(current + (event.getX() < downX ? 1 : -1));
        }
        // Always consumes the event, so this view keeps the whole gesture through ACTION_UP.
        return true;
    }

    private void switchTo(int position) {
        // A swipe past the first or last page does nothing and notifies no one.
        if (position < 0 || position >= getChildCount()) {
            return;
        }
        current = position;
        showCurrent();
        if (switchListener != null) {
            switchListener.onSwitched(position);
        }
    }
}
