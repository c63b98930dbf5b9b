/*
 * Builds the x-axis labels of a timeline chart from its bars. Five-day charts get one label per
 * distinct date; one-day charts get the start, middle and end times, and duplicates are dropped in
 * both cases.
 */
package com.drateto.quote2;

import com.drateto.core.Bar;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The x-axis labels of the timeline charts.
 */
public final class ChartClassifier {
    /**
     * "ChartTypeOneDay": the time (HH:mm) of the first, middle and last bar. "ChartTypeFiveDay":
     * each trading day's date (yyyyMMdd) in the bars' order. Other types give no labels.
     */
    public static ArrayList<String> classify(CopyOnWriteArrayList<Bar> items, String chartType) {
        ArrayList<String> labels = new ArrayList<>();
        if ("ChartTypeFiveDay".equals(chartType)) {
            for (Bar bar : items) {
                // The first eight characters of date are taken, so every bar's date must be at
                // least that long. Later bars of a day already seen add nothing.
                String day = bar.date.substring(0, 8);
                if (!labels.contains(day)) {
                    labels.add(day);
                }
            }
        } else if ("ChartTypeOneDay".equals(chartType) && !items.isEmpty()) {
            // For 241 bars the indexes are 0, 120 and 240. For one bar all three are 0, so the
            // contains check leaves a single label.
            for (int i : new int[]{0, (items.size() - 1) / 2, items.size() - 1}) {
                String time = items.get(i).time;
                // A time of "093000" becomes "09:30"; time needs at least four characters.
                String label = time.substring(0, 2) + ":" + time.substring(2, 4);
                if (!labels.contains(label)) {
                    labels.add(label);
                }
            }
        }
        return labels;
    }
}
