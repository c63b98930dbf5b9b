package com.drateto.parse;

import com.drateto.core.PriceScaleRegistry;
import com.drateto.core.ScaleEntry;
import com.drateto.util.NumberUtils;

/**
 * Shared by the JSON chart parsers so every price column is scaled the same way.
 */
class PriceDecoder {

    // Looks up the scale by type and kind, then by type alone; without a scale a zero price becomes a dash.
    protected static String decodePrice(String data, String stockType, String stockKind) {
        String result = data;
        ScaleEntry entry = PriceScaleRegistry.find(stockType + stockKind);
        if (entry == null) {
            entry = PriceScaleRegistry.find(stockType);
            if (entry == null) {
                // Without a scale, any non-zero value is returned unchanged.
                if (NumberUtils.toFloat(data) == 0.0f) {
                    result = "一";
                }
                return result;
            }
        }
        // The more specific type+kind entry wins over the type-only entry.
        return NumberUtils.setScale2(data, entry.scale);
    }
}
