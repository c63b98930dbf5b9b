/*
 * Holds a static map from query key to a two-row array of column titles and reply field ids,
 * filled once when the class loads. add splits its key list on spaces and stores one shared array
 * under each key. getColumns gives two null rows for an unknown key, so callers test the rows, not
 * the result.
 */
package com.android.dazhihui.ui.delegate.config;

import java.util.HashMap;
import java.util.Map;

/**
 * The columns of the trade tables. A key (a query's function id) has its column titles and the
 * reply fields that they show; a key added here is one line.
 */
public class TableColumnConfig {
    /**
     * getColumns returns these arrays themselves, so writing into one changes the columns of every
     * key that shares it.
     */
    private static final Map<String, String[][]> COLUMNS = new HashMap<>();

    static {
        add("12458", "证券代码", "1036", "证券名称", "1037", "质押数量", "1060", "股东账号", "1019");
        add("12092", "银行名称", "1187", "银行代码", "1186", "币种", "1028", "银行账号", "1017");
        // Both keys map to the same array object.
        add("12096 12098", "日期", "1039", "金额", "1192", "币种", "1028", "状态", "1046");
        add("12314", "银行名称", "1187", "金额", "1192", "转出日期", "1287", "状态", "1046");
        add("12382", "产品代码", "1090", "产品名称", "1091", "合同号", "1115");
        add("12422", "委托编号", "1042", "申请日期", "1039", "类别", "1026", "申请额度", "1236", "状态", "1046");
        add("12436 12438 12440", "日期", "1039", "产品代码", "1090", "产品名称", "1091", "合同号", "1115", "状态", "1046");
        add("12912 12914", "合同号", "1042", "证券代码", "1036", "证券名称", "1037", "价格", "1041", "数量", "1040", "状态", "1046");
        add("12920", "日期", "1039", "证券代码", "1036", "价格", "1041", "数量", "1040", "状态", "1046");
        // The NEEQ holdings (22032): NewThreeMarketCaptialHoldActivity asks with an empty key.
        add("", "证券代码", "1036", "证券名称", "1037", "持仓数量", "1060", "可用数量", "1061", "成本价", "1062",
                "最新价", "1181", "市值", "1065", "盈亏", "1064");
        // The same under its function, for the NEEQ order screens' holdings table (TradeTableBaseFragment).
        COLUMNS.put("22032", COLUMNS.get(""));
    }

    /** The same columns for each space-separated key: pairs of title and field id. */
    private static void add(String keys, String... titlesAndFields) {
        // Half the argument count: 8 arguments make 4 columns, and an odd count drops the last
        // title.
        String[][] columns = new String[2][titlesAndFields.length / 2];
        for (int i = 0; i < columns[0].length; i++) {
            columns[0][i] = titlesAndFields[2 * i];
            columns[1][i] = titlesAndFields[2 * i + 1];
        }
        for (String key : keys.split(" ")) {
            COLUMNS.put(key, columns);
        }
    }

    /** [0] the column titles, [1] their field ids; both null for a key that has no columns. */
    public static String[][] getColumns(String key) {
        String[][] columns = COLUMNS.get(key);
        // new String[2][] holds two null rows, not empty arrays.
        return columns != null ? columns : new String[2][];
    }
}
