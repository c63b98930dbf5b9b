/*
 * Looks up bar lists per instrument by chart-type name; the singleton itself is created lazily
 * under a lock on the application context.
 */
package com.drateto.store;

import com.drateto.core.FiveDayChartSource;
import com.drateto.core.OneDayChartSource;
import com.drateto.core.Bar;
import com.drateto.sdk.AppConfig;

import java.util.concurrent.CopyOnWriteArrayList;

public final class ChartDataSource {

    static ChartDataSource instance;

    public static ChartDataSource getInstance() {
        if (instance == null) {
            synchronized (AppConfig.appContext) {
                if (instance == null) {
                    instance = new ChartDataSource();
                }
            }
        }
        return instance;
    }

    /**
     * Only "ChartTypeOneDay" and "ChartTypeFiveDay" read from a store. Any other type gets a new
     * empty list that nothing else holds, and a null type throws from the String switch.
     */
    public static CopyOnWriteArrayList<Bar> getChartList(String chartType, String ric) {
        CopyOnWriteArrayList<Bar> result;
        switch (chartType) {
            case "ChartTypeOneDay":
                result = OneDayChartSource.getInstance().store.getList(ric);
                break;
            case "ChartTypeFiveDay":
                result = FiveDayChartSource.getInstance().store.getList(ric);
                break;
            default:
                result = new CopyOnWriteArrayList<Bar>();
                break;
        }
        return result;
    }
}
