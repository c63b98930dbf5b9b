package com.android.dazhihui.ui.screen.stock;

import com.android.dazhihui.ui.delegate.screen.TitleActivity;

/**
 * Stock search: shows its title.
 */
public class SearchStockScreen extends TitleActivity {
}
