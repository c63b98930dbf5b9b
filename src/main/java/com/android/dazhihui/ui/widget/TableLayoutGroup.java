/*
 * Builds the table in code: a header row, an optional separator line and a ScrollView holding one
 * LinearLayout line per TableRow2. Each setter that changes the look rebuilds the header, the rows
 * or both from the stored state. showRows throws away and recreates every row view, which also
 * clears the highlight. setData trims the list at its start index and appends. The ScrollView
 * subclass watches scroll changes and calls onLoadMore with either the current row count or 0.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A table: a header of column titles over a scrolling list of rows, one text per column. Rows
 * report taps and long taps to the click listener; scrolling to the end asks it for more rows when
 * loading down or continuous loading is on, pulling back to the top when pull-down loading is.
 */
public class TableLayoutGroup extends LinearLayout {

    /** One row: its texts and their colours (one per column), and the stock it stands for. */
    public static class TableRow2 {
        /**
         * values and colors are matched by index; a missing colour, or a null colors array, draws
         * black.
         */
        public String[] values;
        public int[] colors;
        public String code;
        public String name;
        public String market;
        public String account;
    }

    public interface OnTableLayoutClickListener {
        /** More rows are wanted from this row index on (0: from the start). */
        void onLoadMore(int index);

        void onRowLongClick(TableRow2 row);

        void onRowClick(TableRow2 row, int index);
    }

    private final LinearLayout header;
    private final View headerLine;
    private final ScrollView content;
    private final LinearLayout body;
    /**
     * The one list behind both the display and getDataModel; changes made through the returned
     * list show only at the next rebuild.
     */
    private final List<TableRow2> rows = new ArrayList<>();
    /**
     * Fixed at 40dp; every row uses it and getContentHeight reports it.
     */
    private final int rowHeight;
    private String[] columns = {};
    private OnTableLayoutClickListener listener;
    private int headerHeight;
    private int headerTextColor = Color.GRAY;
    /**
     * A pixel size shared by header and row cells, 14sp converted once at construction.
     */
    private float headerFontSize;
    private int leftPadding;
    private Drawable highlight;
    /**
     * The row view that now carries the highlight background; every rebuild resets it to null.
     */
    private View highlighted;
    private int stockNameColor = Color.BLACK;
    private boolean firstColumnColorDifferent;
    private boolean pullDownLoading;
    private boolean loadingDown;
    private boolean continuousLoading;

    public TableLayoutGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        rowHeight = dip(40);
        headerHeight = dip(30);
        headerFontSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
        header = new LinearLayout(context);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight));
        headerLine = new View(context);
        headerLine.setBackgroundColor(Color.LTGRAY);
        addView(headerLine, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
        content = new ScrollView(context) {
            @Override
            protected void onScrollChanged(int l, int t, int oldl, int oldt) {
                super.onScrollChanged(l, t, oldl, oldt);
                // t is the new scroll offset and oldt the old one. A downward scroll reaches the
                // end when t plus the visible height covers the body; for example, 600 + 400 >=
                // 1000. This fires on every scroll step that meets the test, not once per arrival.
                if (listener != null && t > oldt && (loadingDown || continuousLoading)
                        && t + getHeight() >= body.getHeight()) {
                    listener.onLoadMore(rows.size());
                } else if (listener != null && t == 0 && oldt > 0 && pullDownLoading) {
                    listener.onLoadMore(0);
                }
            }
        };
        body = new LinearLayout(context);
        body.setOrientation(VERTICAL);
        content.addView(body);
        // Height 0 with weight 1 lets the list fill whatever height the header and line leave.
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    private int dip(int value) {
        // The cast truncates; for example, 30dp at density 1.5 gives 45, and 40dp at 2.75 gives
        // 110.
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    private TextView cell(String text, int color, float size) {
        TextView cell = new TextView(getContext());
        cell.setText(text);
        cell.setTextColor(color);
        // Set in raw pixels because headerFontSize is already converted.
        cell.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        cell.setGravity(Gravity.CENTER_VERTICAL);
        cell.setSingleLine(true);
        return cell;
    }

    public void setHeaderColumn(String[] titles) {
        columns = titles;
        showHeader();
    }

    private void showHeader() {
        // Every title cell is recreated, so changes to colour, size and padding take effect.
        header.removeAllViews();
        header.setPadding(leftPadding, 0, 0, 0);
        for (String title : columns) {
            header.addView(cell(title, headerTextColor, headerFontSize), new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
    }

    public void setHeaderBackgroundColor(int color) {
        header.setBackgroundColor(color);
    }

    public void setHeaderTextColor(int color) {
        headerTextColor = color;
        showHeader();
    }

    /** The header's text size in pixels. */
    public void setHeaderFontSize(float size) {
        headerFontSize = size;
        showHeader();
    }

    public void setHeaderHeight(int height) {
        headerHeight = height;
        // Relies on the layout params that the constructor's addView gave the header.
        header.getLayoutParams().height = height;
        header.requestLayout();
    }

    public int getHeaderHeight() {
        return headerHeight;
    }

    /** The space before the first column, in pixels. */
    public void setLeftPadding(int padding) {
        leftPadding = padding;
        showHeader();
        showRows();
    }

    /** Whether a line separates the header from the rows. */
    public void setDrawHeaderSeparateLine(boolean draw) {
        headerLine.setVisibility(draw ? VISIBLE : GONE);
    }

    /** Drawn between the header's columns. */
    public void setHeaderDivideDrawable(Drawable divider) {
        header.setDividerDrawable(divider);
        header.setShowDividers(SHOW_DIVIDER_MIDDLE);
    }

    /** Drawn between the rows. */
    public void setListDivideDrawable(Drawable divider) {
        body.setDividerDrawable(divider);
        body.setShowDividers(SHOW_DIVIDER_MIDDLE);
    }

    /** The background of the row tapped last. */
    public void setRowHighLightBackgroudDrawable(Drawable drawable) {
        highlight = drawable;
    }

    /** The colour of the first column when setFirstColumnColorDifferent is on. */
    public void setStockNameColor(int color) {
        stockNameColor = color;
        showRows();
    }

    public void setFirstColumnColorDifferent(boolean different) {
        firstColumnColorDifferent = different;
        showRows();
    }

    /** Which header columns react to a tap; the table has no header-tap action, so none does. */
    public void setColumnClickable(boolean[] clickable) {
    }

    public void setPullDownLoading(boolean loading) {
        pullDownLoading = loading;
    }

    public void setLoadingDown(boolean loading) {
        loadingDown = loading;
    }

    public void setContinuousLoading(boolean loading) {
        continuousLoading = loading;
    }

    public void setOnTableLayoutClickListener(OnTableLayoutClickListener listener) {
        this.listener = listener;
    }

    /** The rows shown, in order. */
    public List<TableRow2> getDataModel() {
        return rows;
    }

    /** Shows these rows from row start on: 0 replaces the table, the row count adds a page. */
    public void setData(List<TableRow2> data, int start) {
        // Drops the rows from start to the end, then appends data. For example, with 20 rows,
        // start 20 adds a page to make 40, and start 0 replaces everything. A start past the size
        // is clamped, so it also appends.
        rows.subList(Math.min(start, rows.size()), rows.size()).clear();
        rows.addAll(data);
        // Rebuilds every row view, not only the new ones.
        showRows();
    }

    public void clearData() {
        rows.clear();
        showRows();
    }

    private void showRows() {
        body.removeAllViews();
        // The old views are gone, so no row stays highlighted after a rebuild.
        highlighted = null;
        for (int i = 0; i < rows.size(); i++) {
            final TableRow2 row = rows.get(i);
            // Captured for each row so that each listener reports its own index.
            final int index = i;
            LinearLayout line = new LinearLayout(getContext());
            line.setPadding(leftPadding, 0, 0, 0);
            // A row with null values gets no cells, but it still takes a row's height and reacts
            // to taps.
            for (int j = 0; row.values != null && j < row.values.length; j++) {
                // The first column uses stockNameColor while that mode is on; otherwise
                // row.colors[j] is used, falling back to black.
                int color = j == 0 && firstColumnColorDifferent ? stockNameColor
                        : row.colors != null && j < row.colors.length ? row.colors[j] : Color.BLACK;
                line.addView(cell(row.values[j], color, headerFontSize), new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            }
            line.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The previous row loses its background before this row is highlighted; if
                    // highlight is null, no background is drawn.
                    if (highlighted != null) {
                        highlighted.setBackground(null);
                    }
                    highlighted = view;
                    view.setBackground(highlight);
                    if (listener != null) {
                        listener.onRowClick(row, index);
                    }
                }
            });
            line.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (listener != null) {
                        listener.onRowLongClick(row);
                    }
                    // Returning true consumes the long tap, so no ordinary click follows it.
                    return true;
                }
            });
            body.addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, rowHeight));
        }
    }

    /** The height of one row. */
    public int getContentHeight() {
        return rowHeight;
    }

    /** Where the rows stand: 0 at the top, less when scrolled down. */
    public int getScrllY() {
        // The sign is flipped: when scrolled 300px down, this returns -300.
        return -content.getScrollY();
    }

    /** Moves the rows by dy (negative: up, scrolling down). */
    public void scrollContent(int dy) {
        // The sign is flipped for scrollBy, so dy -50 scrolls the content 50px down; ScrollView
        // keeps the result within its scroll range.
        content.scrollBy(0, -dy);
    }
}
