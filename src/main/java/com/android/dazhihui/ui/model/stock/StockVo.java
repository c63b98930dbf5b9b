/*
 * Carries an immutable stock value between screens through Parcel and also hosts the static
 * formatters that the row classes use for their scaled integer prices. writeToParcel and CREATOR
 * must keep the same order of seven values, with the boolean written as an int 1 or 0, or
 * unparcelled fields land in the wrong slots. The formatters share one rule: a 0 price means no
 * data, which gives "--" and, in changeColor, grey.
 */
package com.android.dazhihui.ui.model.stock;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;
import java.math.RoundingMode;

/** One stock handed between screens (Bundle key "stock_vo"): code as the quote server serves it, e.g. SH600000. */
public class StockVo implements Parcelable {
    private final String name;
    private final String code;
    private final int type;
    private final boolean loanable;
    private final String zx;
    private final String zf;
    private final String zd;

    public StockVo(String name, String code, int type, boolean loanable) {
        // The short form leaves the three display texts null, and they travel through the parcel
        // as null strings.
        this(name, code, type, loanable, null, null, null);
    }

    public StockVo(String name, String code, int type, boolean loanable, String zx, String zf, String zd) {
        this.name = name;
        this.code = code;
        this.type = type;
        this.loanable = loanable;
        this.zx = zx;
        this.zf = zf;
        this.zd = zd;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    /** True when the stock can be bought on margin (the 融 badge). */
    public boolean getLoanable() {
        return loanable;
    }

    /** A price scaled by 10^decimals as text, "--" for 0. */
    public static String formatPrice(int value, int decimals) {
        // BigDecimal.valueOf(value, decimals) sets the scale, e.g. 1234 with 2 decimals gives
        // "12.34"; toPlainString keeps exponent notation out of the text.
        return value == 0 ? "--" : BigDecimal.valueOf(value, decimals).toPlainString();
    }

    /** Latest minus previous close as text with a sign, "--" while either is 0. */
    public static String formatChange(int latest, int prevClose, int decimals) {
        // The difference keeps the price scale: latest 1250, previous 1200 and 2 decimals give
        // "+0.50"; a drop takes its minus sign from the BigDecimal itself.
        return latest == 0 || prevClose == 0 ? "--" : signed(BigDecimal.valueOf(latest - prevClose, decimals));
    }

    /** The change in percent with two decimals and a sign, without "%"; "--" while either price is 0. */
    public static String formatPercent(int latest, int prevClose) {
        if (latest == 0 || prevClose == 0) {
            return "--";
        }
        // Computes (latest - prevClose) * 100 / prevClose rounded half up to two places, so the
        // price decimals cancel out: 1250 against 1200 gives 5000 / 1200 = 4.1666..., shown as
        // "+4.17".
        return signed(BigDecimal.valueOf(latest - prevClose).multiply(BigDecimal.valueOf(100))
                .divide(BigDecimal.valueOf(prevClose), 2, RoundingMode.HALF_UP));
    }

    /** Red above the previous close, green below, grey level or unknown. */
    public static int changeColor(int latest, int prevClose) {
        if (latest == 0 || prevClose == 0 || latest == prevClose) {
            return 0xFF999999;
        }
        return latest > prevClose ? 0xFFEF3939 : 0xFF4CA92A;
    }

    private static String signed(BigDecimal value) {
        // Only a positive value gets "+"; zero and negatives print as they are, so a level price
        // reads "0.00".
        return value.signum() > 0 ? "+" + value.toPlainString() : value.toPlainString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(name);
        out.writeString(code);
        out.writeInt(type);
        out.writeInt(loanable ? 1 : 0);
        out.writeString(zx);
        out.writeString(zf);
        out.writeString(zd);
    }

    public static final Creator<StockVo> CREATOR = new Creator<StockVo>() {
        @Override
        public StockVo createFromParcel(Parcel in) {
            return new StockVo(in.readString(), in.readString(), in.readInt(), in.readInt() == 1,
                    in.readString(), in.readString(), in.readString());
        }

        @Override
        public StockVo[] newArray(int size) {
            return new StockVo[size];
        }
    };
}
