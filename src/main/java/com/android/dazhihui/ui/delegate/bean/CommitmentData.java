package com.android.dazhihui.ui.delegate.bean;

import java.io.Serializable;

/**
 * One fund commitment of the 12382 list, handed from the list to the signing screens.
 */
public class CommitmentData implements Serializable {
    /** 1090 */
    public String fundCode;
    /** 1091 */
    public String fundName;
    /** 1089: the fund company */
    public String qsName;
    /** 1115 */
    public String contractNo;
    /** 1261 */
    public String qsType;
    /** 1866: how many documents */
    public String agreementNum;
    /** 1336 */
    public String riskLevel;
    /** 1865 */
    public String tips;
    /** 1867: the documents, 4 fields each (name, code, kind, url), split by \u0002 */
    public String documents;
    /** 1800 */
    public String signOrgCode;
}
