/*
 * Keeps its own copy of a list of strings and a selected index, and setData sets the shown text to
 * the item at that index. A click builds a new ListPopupWindow over the current list; a pick there
 * dismisses it and goes back through setData with notify, so the listener hears of user picks the
 * same way as of programmatic ones.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListPopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * A field that shows the selected item of a list; a tap drops the list down to pick another. When
 * not editable it only picks. A pick, or setData with notify, tells the item-change listener.
 */
public class DropDownEditTextView extends EditText implements View.OnClickListener, AdapterView.OnItemClickListener {

    public interface OnItemChangeListener {
        void onItemChange(String item, int index);
    }

    private ArrayList<String> data = new ArrayList<>();
    private int selected;
    private OnItemChangeListener listener;
    private ListPopupWindow popup;

    public DropDownEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public void setEditable(boolean editable) {
        // With focus turned off, a tap brings up no keyboard and only reaches onClick, which opens
        // the list.
        setFocusable(editable);
        setFocusableInTouchMode(editable);
        setCursorVisible(editable);
    }

    public void setOnItemChangeListener(OnItemChangeListener listener) {
        this.listener = listener;
    }

    /** Shows these items with item index selected; with notify the listener hears of it (item null when there is none). */
    public void setData(List<String> items, int index, boolean notify) {
        // Copies items, so later changes to the caller's list do not reach this view; onItemClick
        // passes data itself, which is copied again.
        data = new ArrayList<>(items);
        // The index is not checked here: an index out of range, or -1, shows empty text and
        // reports a null item.
        selected = index;
        String item = getCurrentItem();
        setText(item == null ? "" : item);
        if (notify && listener != null) {
            listener.onItemChange(item, index);
        }
    }

    public ArrayList<String> getDataList() {
        return data;
    }

    public String getCurrentItem() {
        // Returns null for any index outside 0..size-1, which includes every index when the list
        // is empty.
        return selected >= 0 && selected < data.size() ? data.get(selected) : null;
    }

    public int getSelectedItemPosition() {
        return selected;
    }

    @Override
    public void onClick(View view) {
        // A new popup is built on each tap, holding the list as it is at that moment.
        popup = new ListPopupWindow(getContext());
        popup.setAnchorView(this);
        popup.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, data));
        popup.setOnItemClickListener(this);
        popup.show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        popup.dismiss();
        setData(data, position, true);
    }
}
