package com.android.dazhihui.ui.delegate.screen;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.widget.ConfirmDialog;

/**
 * Base of the trade fragments: message and confirm dialogs. This file holds no anonymous class:
 * its OK action is the top-level class DelegateBaseFragment$1.
 */
public class DelegateBaseFragment extends BaseFragment {

    public void showMessage(String message) {
        showConfirmDialog(null, message, getString(R.string.confirm), null, new DelegateBaseFragment$1(this), null);
    }

    public void showFailureMessage(String message) {
        showMessage(message);
    }

    public void showSuccessMessage(String message) {
        showMessage(message);
    }

    /** A dialog with an OK button and, when cancelText is given, a cancel button. */
    public void showConfirmDialog(String title, String message, String okText, String cancelText,
            ConfirmDialog.ConfirmListener onOk, ConfirmDialog.ConfirmListener onCancel) {
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setTitle(title);
        dialog.message = message;
        dialog.setPositiveButton(okText, onOk);
        if (cancelText != null) {
            dialog.setNegativeButton(cancelText, onCancel);
        }
        dialog.show(getActivity());
    }
}
