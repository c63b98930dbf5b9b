/*
 * Builds a single-fragment trade screen after TitleActivity's own init. It finds the content root
 * and reads the function id from the extras. It then lets a subclass read its own extras, and asks
 * createFragment for the fragment that goes into trade_content_base. Subclasses shape the screen
 * by overriding readBundle and createFragment; by default the screen shows
 * TradeNormalQueryFragment for category.
 */
package com.android.dazhihui.ui.delegate.model.screen;

import android.os.Bundle;
import android.view.View;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.screen.TitleActivity;
import com.android.dazhihui.ui.screen.BaseFragment;

/**
 * A trade screen that shows one fragment under its header title ("name_Mark"; back closes). From
 * its extras: readBundle gets them all, "category" (else "id_Mark") is the trade function, and
 * "mark_type" picks the fragment that createFragment gives, shown in trade_content_base.
 */
public class TradeBaseFragmentActivity extends TitleActivity {
    /** The screen's content: the header and trade_content_base, which holds the fragment. */
    public View rootView;
    /** The trade function of this screen. */
    protected int category;

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        rootView = (View) findViewById(R.id.trade_content_base).getParent();
        // Without extras an empty bundle stands in, so category becomes 0 and every lookup gets
        // its default.
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        // "category" wins when present: with only id_Mark 12092, category becomes 12092.
        category = extras.getInt("category", extras.getInt("id_Mark"));
        // Runs after category is set and before createFragment, so an override can use both.
        readBundle(extras);
        BaseFragment fragment = createFragment(extras.getInt("mark_type"));
        if (fragment != null) {
            // Skipped when createFragment gives null; replace removes whatever fragment the
            // container held before.
            getSupportFragmentManager().beginTransaction().replace(R.id.trade_content_base, fragment).commit();
        }
    }

    /** Hook: the screen reads its own extras here, before its fragment is made. */
    public void readBundle(Bundle extras) {
    }

    /** The fragment for this mark_type, or null for none: here the table of the screen's function. */
    public BaseFragment createFragment(int markType) {
        // markType is not read here: every mark_type gets the same query table for category.
        BaseFragment fragment = new TradeNormalQueryFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("category", category);
        fragment.setBundle(bundle);
        return fragment;
    }
}
