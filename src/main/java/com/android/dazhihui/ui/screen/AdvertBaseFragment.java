/*
 * Gives quote pages no-op hooks that subclasses override and host screens call; MarketCDRScreen,
 * for one, calls onScreenShown when it shows an already added page again. getContext returns the
 * host activity, so it is null before the fragment is attached and after it is detached, which is
 * the case showShortToast checks for before it builds a toast.
 */
package com.android.dazhihui.ui.screen;

import android.content.Context;

import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;
import com.android.dazhihui.ui.widget.ToastMaker;

/**
 * Base of the quote pages that a host screen shows one at a time. Its advert banner is an ad
 * service, which is not rebuilt here: the pages get the base's hooks, toasts and quote requests only.
 */
public class AdvertBaseFragment extends DelegateBaseFragment {
    /** The page's advert banner; no ad service serves one here, so it stays null. */
    protected Object advert;

    /** Shows the page's advert banner; with no ad service there is none to show. */
    protected void bindAdvert(Object advert) {
    }

    /** The host screen (this support library's Fragment has no getContext of its own). */
    public Context getContext() {
        return getActivity();
    }

    /** The page became visible to the user (its user visible hint turned true). */
    public void onVisible() {
    }

    /** The host screen shows this page again. */
    public void onScreenShown() {
    }

    /** Readies the page before it loads on being shown. */
    public void prepareScreen() {
    }

    public void showShortToast(int resId) {
        if (getActivity() != null) { // a reply may come after the page has left its screen
            ToastMaker.show(getActivity(), getString(resId));
        }
    }
}
