package com.android.dazhihui.ui.delegate.screen;

import com.android.dazhihui.ui.widget.ConfirmDialog;

/**
 * The OK action of a trade fragment's message dialog: the dialog closes and the fragment stays as
 * it is.
 */
public final class DelegateBaseFragment$1 implements ConfirmDialog.ConfirmListener {
    final DelegateBaseFragment fragment;

    public DelegateBaseFragment$1(DelegateBaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onListener() {
    }
}
