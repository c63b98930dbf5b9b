/*
 * Holds the raw scaled integers of one reply row and formats them on demand through StockVo's
 * static helpers. The decimals byte read in decode decides where getZx places the point, while
 * getZdf and getColor compare latest with prevClose only. decode must run before the getters;
 * until then code and name are null and the prices are 0, which format as "--".
 */
package com.android.dazhihui.ui.model.stock;

import com.android.dazhihui.cache.PacketReader;

/** One row of a 3215 list reply: code, name, decimals, previous close, latest price. */
public class Stock3215Vo {
    private String code;
    private String name;
    private int decimals;
    private int prevClose;
    private int latest;
    private boolean selfStock;

    public void decode(PacketReader reader) {
        code = reader.readString();
        name = reader.readString();
        decimals = reader.readByte();
        prevClose = reader.readInt();
        latest = reader.readInt();
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    /** The latest price as text. */
    public String getZx() {
        return StockVo.formatPrice(latest, decimals);
    }

    /** The change in percent, signed, without "%". */
    public String getZdf() {
        return StockVo.formatPercent(latest, prevClose);
    }

    public int getColor() {
        return StockVo.changeColor(latest, prevClose);
    }

    /** Recomputes the self-stock (自选) flag; the app keeps no self-stock list, so it stays false. */
    public void checkIsSelfStock() {
        selfStock = false;
    }

    public boolean isSelfStock() {
        return selfStock;
    }
}
