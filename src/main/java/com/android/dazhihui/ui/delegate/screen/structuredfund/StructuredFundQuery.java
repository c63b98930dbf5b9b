package com.android.dazhihui.ui.delegate.screen.structuredfund;

import com.android.dazhihui.ui.delegate.screen.TitleActivity;

/**
 * Fund query screen (category: the query's function id): shows its title.
 */
public class StructuredFundQuery extends TitleActivity {
}
