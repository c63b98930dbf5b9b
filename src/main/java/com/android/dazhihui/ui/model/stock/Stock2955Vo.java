/*
 * Reads one list row from a PacketReader in a fixed order: the six fixed fields every time, then
 * each optional field only when its mask bit is set. The mask passed must therefore be the one the
 * request asked with, or every later read is misaligned. Fields whose bit is clear are set to 0 or
 * false.
 */
package com.android.dazhihui.ui.model.stock;

import com.android.dazhihui.cache.PacketReader;

/**
 * Decodes one row of a 2990 market list: code, name, decimals, type, previous close, latest, then
 * the fields whose bits the request's field mask sets (see decode).
 */
public class Stock2955Vo {
    public String code;
    public String name;
    public int decLen;
    public int type;
    public int zshou;
    public int zx;
    /** 5-minute change in 0.01%. */
    public int zsu;
    /** Turnover in yuan. */
    public int cje;
    /** Today's buy and sell amounts in yuan. */
    public double drzjlr;
    public double drzjlc;
    public boolean isLoanable;
    /** Turnover rate in 0.01%. */
    public int hs;
    public int ggsm;

    /** Mask bits: 0x8 zsu, 0x10 cje, 0x20 drzjlr, 0x40 drzjlc, 0x80 isLoanable, 0x100 hs, 0x8000 ggsm. */
    public void decode(PacketReader reader, int marketType, int fieldMask) {
        code = reader.readString();
        name = reader.readString();
        decLen = reader.readByte();
        type = reader.readByte();
        zshou = reader.readInt();
        zx = reader.readInt();
        // Reads follow rising bit order, 0x8 through 0x8000; e.g. mask 0x18 reads two ints, zsu
        // then cje, and leaves the rest 0.
        zsu = (fieldMask & 0x8) != 0 ? reader.readInt() : 0;
        cje = (fieldMask & 0x10) != 0 ? reader.readInt() : 0;
        drzjlr = (fieldMask & 0x20) != 0 ? reader.readInt() : 0;
        drzjlc = (fieldMask & 0x40) != 0 ? reader.readInt() : 0;
        // With 0x80 clear, && skips the read so no byte is consumed; with it set, any byte other
        // than 1 gives false.
        isLoanable = (fieldMask & 0x80) != 0 && reader.readByte() == 1;
        hs = (fieldMask & 0x100) != 0 ? reader.readInt() : 0;
        ggsm = (fieldMask & 0x8000) != 0 ? reader.readByte() : 0;
    }
}
