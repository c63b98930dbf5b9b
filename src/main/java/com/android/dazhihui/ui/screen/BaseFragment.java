/*
 * Extends the support library Fragment with setBundle, a single call through which a host passes a
 * fragment its values as arguments.
 */
package com.android.dazhihui.ui.screen;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Base of the app's fragments.
 */
public class BaseFragment extends Fragment {

    /** Hands the host screen's values to this fragment; they are what getArguments() returns. */
    public void setBundle(Bundle bundle) {
        setArguments(bundle);
    }
}
