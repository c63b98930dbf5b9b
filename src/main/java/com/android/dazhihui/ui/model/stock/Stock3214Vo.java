/*
 * Extends the 3215 row decode by one trailing int, which is read only after super.decode has
 * consumed the shared fields.
 */
package com.android.dazhihui.ui.model.stock;

import com.android.dazhihui.cache.PacketReader;

/** One linked stock of a CDR (3214 reply row): the 3215 row and the 联动系数 in hundredths. */
public class Stock3214Vo extends Stock3215Vo {
    private int ldxs;

    @Override
    public void decode(PacketReader reader) {
        super.decode(reader);
        ldxs = reader.readInt();
    }

    /** The linkage coefficient as text, e.g. "0.82". */
    public String getLdxs() {
        // A stored 0 shows as "--", as formatPrice does for every 0.
        return StockVo.formatPrice(ldxs, 2);
    }
}
