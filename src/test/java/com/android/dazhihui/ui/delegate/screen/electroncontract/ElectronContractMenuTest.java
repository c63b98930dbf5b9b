package com.android.dazhihui.ui.delegate.screen.electroncontract;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import com.android.dazhihui.ui.delegate.screen.MenuRows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ElectronContractMenuTest {

    @Test
    public void eachRowOpensItsQueryWithItsFunctionIdAndBackCloses() {
        ElectronContractMenu menu = Robolectric.buildActivity(ElectronContractMenu.class).setup().get();
        assertArrayEquals(new String[] {
                "CashBaoQuirys id_Mark=12382 name_Mark=功能电子签约查询",
                "ElectronContractQuiry id_Mark=12436 name_Mark=电子合同状态查询",
                "ElectronContractQuiry id_Mark=12438 name_Mark=电子合同历史查询",
                "ElectronContractQuiry cancel_Mark=true id_Mark=12440 name_Mark=电子合同可撤单查询"}, MenuRows.tapEach(menu));
        MenuRows.back(menu);
        assertTrue(menu.isFinishing());
    }
}
