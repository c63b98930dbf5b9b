/*
 * Process-wide byte counter kept as whole-number decimal strings. It adds only while a sink is
 * set, under the TcpManager.class lock that TcpSubscriber also uses.
 */
package com.drateto.push;

import java.math.BigDecimal;

public class VolumeAccumulator {
    String volumeIn = "0";
    String volumeTotal = "0";
    Connection sink;
    private static VolumeAccumulator instance;

    public static VolumeAccumulator getInstance() {
        if (instance == null) {
            synchronized (VolumeAccumulator.class) {
                if (instance == null) {
                    instance = new VolumeAccumulator();
                }
            }
        }
        return instance;
    }

    /**
     * Adds two decimal strings and rounds half up to a whole number; for example, "10" plus "2.5"
     * gives "13".
     */
    static String addDecimal(String left, String right) {
        return (new BigDecimal(left)).add(new BigDecimal(right)).setScale(0, BigDecimal.ROUND_HALF_UP).toString();
    }

    protected final void accumulate(String value) {
        if (sink != null) {
            synchronized (TcpManager.class) {
                volumeTotal = addDecimal(volumeTotal, value);
            }
        }
    }
}
