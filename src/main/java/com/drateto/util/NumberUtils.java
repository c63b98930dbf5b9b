/*
 * Turns raw numeric strings into display text. formatValue and formatAmount first look up a
 * ScaleEntry in PriceScaleRegistry under the market and then under market plus code, and the code
 * entry overrides the market one. They then format through formatFixed or formatDouble, which
 * round HALF_UP. The zero constant is the placeholder returned for empty, zero or unusable input,
 * and the to* parsers treat it, like empty or unparsable text, as 0 instead of throwing. The other
 * helpers pad, strip signs, test for zero or cut hours and minutes, and share no state.
 */
package com.drateto.util;

import android.text.TextUtils;

import com.drateto.core.PriceScaleRegistry;
import com.drateto.core.ScaleEntry;
import com.drateto.log.HciLog;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * 數字工具類
 * 提供各種數字格式化與運算功能
 * 支援多種數字格式與精度控制
 */
public final class NumberUtils {

    /**
     * 根據市場與商品代號提取指定數字位數 如果沒有指定市場與代號的位數會預設為0
     * 
     * @param market 市場
     * @param code 商品代號
     * @return scale 指定的數字位數
     */
    public final static int getScale(String market, String code) {

        // The market entry gives the base scale, and the market-plus-code entry replaces it only
        // when its scale is positive. Example: market A with code 123 looks up the keys A and
        // A123; if A has scale 2 and A123 has scale 0, the result stays 2. A null market or code
        // gives 0.
        int scale = 0;
        if (market == null || code == null) {
            return scale;
        }

        // 根據市場給予該市場商品對應的顯示位數
        ScaleEntry findScale = PriceScaleRegistry.find(String.valueOf(market));
        // 如果有設定該市場對應
        if (findScale != null) {
            scale = findScale.scale;
        }

        // 如果有指定特定的商品代號進行顯示位數設定
        ScaleEntry findScale2 = PriceScaleRegistry.find(String.valueOf(market) + code);
        // 如果有針對商品進行設定
        if (findScale2 != null) {
            // 試著解析位數
            if (findScale2.scale > 0) {
                scale = findScale2.scale;
            }
        }
        return scale;
    }

    /**
     * 將傳入的字串顯示金額轉為正確的形式。
     * 
     * @param fees 字串交易金額
     * @param market 市場
     * @param code 代號
     * @return 回傳計算過後的顯示金額。
     */
    public static String formatValue(String fees, String market, String code) {
        // 查看數字是否為零
        if (toFloat(fees) != 0 && market != null && code != null) {
            // Reached only when fees parses to a nonzero number and market and code are both
            // non-null. Empty, unparsable or zero fees, or the placeholder itself, go to the else
            // branch and return the placeholder.
            int unit = 0;
            int prision = 0;
            // 根據市場Id查詢該市場的計算單位與顯示位數
            ScaleEntry findScale = PriceScaleRegistry.find(String.valueOf(market));
            if (findScale != null) {
                unit = findScale.unit;
                prision = findScale.precision;
            }
            // 如果有特定的商品代號查詢該商品的計算單位與顯示位數
            ScaleEntry findScale2 = PriceScaleRegistry.find(String.valueOf(market) + code);
            // 如果有針對商品進行設定
            if (findScale2 != null) {
                // 試著解析計算單位
                if (findScale2.unit > 0) {
                    // Unlike formatAmount, a code entry with a positive unit replaces unit and
                    // precision together, even when its precision is 0. A code entry with unit 0
                    // changes nothing.
                    unit = findScale2.unit;
                    prision = findScale2.precision;
                }
            }

            String result;
            if (unit != 0) {
                // Preset so that the placeholder is returned if anything in the try throws.
                result = zero;
                try {
                    // Example: fees 12345 with unit 100 and precision 2 gives 123.45, formatted as
                    // 123.45.
                    double dou = toDouble(fees) / unit;
                    result = formatDouble(dou, prision);
                } catch (Exception e) {
                }
            } else {
                // With no unit the raw number is only rounded. Precision 0 falls to formatDouble's
                // default of two decimals.
                result = formatDouble(toDouble(fees), prision);
            }
            return result;
        } else {
            return zero;
        }
    }

    /**
     * 格式化交易金額
     * 
     * @param value
     * @param market 市場
     * @param code 代號
     * @return
     */
    public static String formatAmount(String value, String market, String code) {
        // cff 市場直接回傳原值
        if (!TextUtils.isEmpty(market) && market.equals("cff")) {
            // The cff market skips all scaling and returns value as given, even when it is null or
            // empty.
            return value;
        } else if (value == null || isZeroOrInvalid(value) || market == null || code == null) {
            // A null, empty, zero, sign-only or unparsable value, or a missing market or code,
            // gives the placeholder.
            return zero;
        }

        int scale = 0;// 放大倍數
        int prision = 0;// 顯示位數
        // 根據市場Id查詢該市場的放大倍數與顯示位數
        ScaleEntry findScale = PriceScaleRegistry.find(String.valueOf(market));
        if (findScale != null) {
            scale = findScale.scale;
            prision = findScale.precision;
        }
        // 如果有特定的商品代號查詢該商品的放大倍數與顯示位數
        ScaleEntry findScale2 = PriceScaleRegistry.find(String.valueOf(market) + code);
        // 如果有針對商品進行設定
        if (findScale2 != null) {
            // Scale and precision are each overridden separately and only by a positive value, so
            // a code entry can change one and inherit the other from the market.
            if (findScale2.scale > 0) {
                scale = findScale2.scale;
            }
            if (findScale2.precision > 0) {
                prision = findScale2.precision;
            }
        }
        // 根據放大倍數與顯示位數做顯示金額進行展示
        String nValue = formatFixed(value, scale, prision);
        return nValue;
    }

    /**
     * 此fixText為未格式化的文字 會依據傳入的scale進行運算輸出字串
     * 
     * @param fixText 要進行格式化的文字
     * @param scale 放大的倍數
     * @param disPlay 顯示的小數點數字
     * @return 回傳已進行格式計算後的顯示字串
     */
    private static String formatFixed(String fixText, int scale, int disPlay) {
        // Treats fixText as the digits of a number multiplied by 10 to the power scale, and places
        // the decimal point by editing the string. Example: -12346 with scale 2 and display 1: the
        // sign is set aside, 12346 becomes 123.46, one decimal too many is found, formatScale
        // rounds to 123.5, and the sign is put back to give -123.5.
        StringBuffer result = new StringBuffer(fixText);
        // 保存正負號
        String sgin = null;
        // 擷取正負號特別處理
        if (result.indexOf("-") == 0 || result.indexOf("+") == 0) {
            // Only a sign in the first position is set aside, so the length arithmetic below
            // counts digits alone.
            sgin = result.substring(0, 1);
            result.deleteCharAt(0);
        }
        // 如果輸入的字串長度大於單位就會出現小數點
        int iSubDbLen = 0;

        if (result.length() > scale) {
            // splitFlag is where the integer part ends, and iSubDbLen is how many decimals exceed
            // display. Example: 123 with scale 0 becomes 123. and, with display 2, iSubDbLen is
            // -2, so 00 is appended to give 123.00.
            int splitFlag = result.length() - scale;
            result.insert(splitFlag, ".");
            iSubDbLen = result.length() - (splitFlag + 1) - disPlay;
        }
        // 如果輸入的字串長度小於單位就會出現 0.傳入的字串
        else if (result.length() < scale) {
            // 避免字串長度過短 依據放大倍數補上其餘零
            while (result.length() < scale) {
                // Left-pads with zeros up to scale digits. Example: 5 with scale 2 becomes 05 and
                // then 0.05; with display 4, iSubDbLen is -2 and two zeros give 0.0500.
                result.insert(0, "0");
            }
            // 插入0.開頭
            result.insert(0, "0.");
            iSubDbLen = result.length() - 2 - disPlay;
        }
        // 如果輸入的字串長度等於單位就會出現 0.傳入的字串
        else {
            // 還是插入0.開頭
            result.insert(0, "0.");
            // Exactly scale digits are all fraction, so 45 with scale 2 gives 0.45.
            iSubDbLen = result.length() - 2 - disPlay;
        }

        // 如果小數點位數大於顯示位數就會將小數點位數刪減掉
        if (iSubDbLen >= 0) {
            // Extra decimals are rounded HALF_UP through formatScale and formatDouble.
            StringBuilder strBuilder = formatScale(result.toString(), disPlay);
            result = new StringBuffer(strBuilder.toString());
        } else if (iSubDbLen < 0) {
            // 當不足放大進行補零處理
            for (int idx = 0; idx < -iSubDbLen; idx++) {
                result.insert(result.length(), "0");
            }
        }
        // 將原本保存的+-號放回去,如果數字為零就拿掉正負號
        if (sgin != null && !TextUtils.isEmpty(result.toString())) {
            // A result that parses to zero stays unsigned, so -000 with scale 2 and display 2
            // gives 0.00 rather than -0.00.
            if (toFloat(result.toString()) != 0.0) {
                result.insert(0, sgin);
            }
        }
        return result.toString();
    }

    /**
     * 去除字串空白與正負號
     * 
     * @param value 要轉換的文字
     * @return 回傳去除正負號的數字字串
     */
    public static String stripSign(String value) {
        // Spaces are removed before the sign test, so " -5" and "- 5" both give 5. Only one
        // leading sign is dropped, and null or empty input is returned unchanged.
        if (!TextUtils.isEmpty(value)) {
            String newValue;
            try {
                newValue = value.replace(" ", "");
                if (newValue.startsWith("+") || newValue.startsWith("-")) {
                    newValue = newValue.substring(1, newValue.length());
                }
            } catch (Exception e) {
                e.printStackTrace();
                newValue = null;
            }
            value = newValue;
        }
        return value;
    }

    /**
     * 判斷數字是否為零或無效值
     * 
     * @param value 要判斷的文字
     * @return 如果為零或無效值回傳true,反之回傳false
     */
    public static boolean isZeroOrInvalid(String value) {
        // 如果輸入數字不等於null且不是空字串
        if (value != null && value.length() != 0) {
            // 初始化為true
            boolean zeroFlag = true;
            // 如果開頭是-號或+號則移除
            if (value.indexOf("-") == 0 || value.indexOf("+") == 0) {
                // A lone sign leaves an empty string, which skips the parse and keeps zeroFlag
                // true. Unparsable text also reports true, because toFloat returns 0 for it.
                value = value.substring(1);
            }
            // 如果擷取後字串長度大於0
            if (value != null && value.length() > 0) {
                try {
                    // 查看轉換成float後數值是否為零
                    zeroFlag = toFloat(value) == 0;
                } catch (Exception e) {
                    HciLog.error("源数据有误，该数据不可数字化");
                }
            }
            return zeroFlag;
        } else {
            return true;
        }
    }


    /**
     * 將傳入的字串金額改為小數點兩位回傳。其他不動
     * 
     * @param value 傳入的文字
     * @return 回傳處理過後的文字
     */
    public static String padTwoDecimals(String value) {
        // Examples: 5 gives 5.00, 5.1 gives 5.10, 5. gives 5.00, and 5.126 is rounded HALF_UP by
        // formatScale to 5.13. Null or empty input is returned as is.
        if (value != null && value.length() > 0) {
            // 改為使用StringBuilder處理
            StringBuilder strBuilder = new StringBuilder(value);
            // 定位小數點位置
            int pointIndex = strBuilder.indexOf(".");
            // 如果小數點位置為-1代表追加小數點與2個零
            if (pointIndex == -1) {
                strBuilder.append(".");
                for (int i = 0; i < 2; i++) {
                    strBuilder.append("0");
                }
            }
            // 如果小數點位置不為-1準備進行補零判斷
            else {
                // 要補上零的數字
                int appendZero = 0;
                // 計算末尾數字如果大於兩位就裁切小數點位數
                if (strBuilder.length() - pointIndex - 1 > 2) {
                    // Longer fractions are rounded HALF_UP through formatScale.
                    strBuilder = formatScale(strBuilder.toString(), 2);
                }
                // 如果末尾數字不足兩位 計算要增加零的數量
                else {
                    // 計算要補上零的數量
                    appendZero = 2 - (strBuilder.length() - pointIndex - 1);
                    // 依據未補足的零數量新增
                    for (int i = 0; i < appendZero; i++) {
                        strBuilder.append("0");
                    }
                }
            }
            value = strBuilder.toString();
        }
        return value;
    }

    public static boolean isNumeric(String value) {
        try {
            // Accepts whatever Float.parseFloat accepts, including surrounding whitespace, NaN and
            // Infinity. Null and any parse failure give false.
            Float.parseFloat(value);
            return true;
        } catch (Exception e) {
        }
        return false;
    }


    public static StringBuilder formatScale(String sTarget, int nScale) {
        StringBuilder strBuilder = null;
        String tempStrNum = sTarget;
        try {
            // Empty input and the isNA marker pass through untouched.
            if (TextUtils.isEmpty(sTarget) || isNA.equals(sTarget)) {
                return new StringBuilder(sTarget);
            }
            // 將無效值「一」視為 0
            if (zero.equals(sTarget)) {
                // The placeholder is mapped to 0 so that it comes out as 0 with nScale decimals.
                sTarget = "0";
            }

            double dValue = toDouble(sTarget);
            tempStrNum = String.valueOf(dValue);
            // 處理數字被轉成科學符號的情況
            if (tempStrNum.contains("E")) {
                // Values such as 1.0E-4 are first written out to six decimals as 0.000100 and then
                // rounded again to nScale.
                tempStrNum = formatDouble(dValue, 6);
            }
            if (tempStrNum.contains(".")) {
                tempStrNum = formatDouble(toDouble(tempStrNum), nScale);
                strBuilder = new StringBuilder(tempStrNum);
            } else {
                // Only strings such as NaN or Infinity, which have neither a point nor an E, reach
                // this branch.
                strBuilder = new StringBuilder(tempStrNum);
            }

        } catch (Exception e) {
            e.printStackTrace();
            strBuilder = new StringBuilder(tempStrNum);
        }
        return strBuilder;
    }

    /**
     * Placeholder returned for zero, empty or unusable values. The to* parsers and formatScale
     * read it as 0.
     */
    public final static String zero = "一";

    /**
     * Marker that formatScale returns unchanged.
     */
    private final static String isNA = "∞";

    /**
     * 將傳入的float來進行數字顯示優化
     * 
     * @param number 傳入要優化的數字
     * @param display 小數點顯示位數
     * @return 回傳優化過後的數字
     */
    private static String formatFloat(float number, int display) {
        // 初始化數字格式器
        NumberFormat nbf = NumberFormat.getNumberInstance();
        // 轉換成Double開啟數字優化
        double myNumber = toDouble(String.valueOf(number));
        // 不使用數字分割功能
        nbf.setGroupingUsed(false);
        // 查看顯示位數設定小數點顯示位數
        switch (display) {
        // Display codes 1 to 6 fix that many decimals, 99 rounds to an integer, and any other
        // value, 0 included, falls to the default of two decimals.
        case 1:// 格式化到小數點下一位
            nbf.setMaximumFractionDigits(1);
            nbf.setMinimumFractionDigits(1);
            break;
        case 2:// 格式化到小數點下兩位
            nbf.setMaximumFractionDigits(2);
            nbf.setMinimumFractionDigits(2);
            break;
        case 3:// 格式化到小數點下三位
            nbf.setMaximumFractionDigits(3);
            nbf.setMinimumFractionDigits(3);
            break;
        case 4:// 格式化到小數點下四位
            nbf.setMaximumFractionDigits(4);
            nbf.setMinimumFractionDigits(4);
            break;
        case 5:// 格式化到小數點下五位
            nbf.setMaximumFractionDigits(5);
            nbf.setMinimumFractionDigits(5);
            break;
        case 6:// 格式化到小數點下六位
            nbf.setMaximumFractionDigits(6);
            nbf.setMinimumFractionDigits(6);
            break;
        case 99:// 格式化到整數
            nbf.setMaximumFractionDigits(0);
            nbf.setMinimumFractionDigits(0);
            break;
        default:
            nbf.setMaximumFractionDigits(2);
            nbf.setMinimumFractionDigits(2);
            break;
        }
        // 設定數字取捨策略
        nbf.setRoundingMode(RoundingMode.HALF_UP);
        // The float is turned into a double through its string form, so 0.1f is rounded as 0.1
        // rather than as its widened binary value 0.10000000149...
        return nbf.format(myNumber);
    }

    /**
     * 將傳入的double來進行數字顯示優化
     * 
     * @param number 傳入要優化的數字
     * @param display 小數點顯示位數
     * @return 回傳優化過後的數字
     */
    private static String formatDouble(double number, int display) {
        // 初始化數字格式器
        NumberFormat nbf = NumberFormat.getNumberInstance();
        // 不使用數字分割功能
        nbf.setGroupingUsed(false);
        // 查看顯示位數設定小數點顯示位數
        switch (display) {
        // Same display codes as formatFloat. Example: 1.2 with display 3 gives 1.200.
        case 1:// 格式化到小數點下一位
            nbf.setMaximumFractionDigits(1);
            nbf.setMinimumFractionDigits(1);
            break;
        case 2:// 格式化到小數點下兩位
            nbf.setMaximumFractionDigits(2);
            nbf.setMinimumFractionDigits(2);
            break;
        case 3:// 格式化到小數點下三位
            nbf.setMaximumFractionDigits(3);
            nbf.setMinimumFractionDigits(3);
            break;
        case 4:// 格式化到小數點下四位
            nbf.setMaximumFractionDigits(4);
            nbf.setMinimumFractionDigits(4);
            break;
        case 5:// 格式化到小數點下五位
            nbf.setMaximumFractionDigits(5);
            nbf.setMinimumFractionDigits(5);
            break;
        case 6:// 格式化到小數點下六位
            nbf.setMaximumFractionDigits(6);
            nbf.setMinimumFractionDigits(6);
            break;
        case 99:// 格式化到整數
            nbf.setMaximumFractionDigits(0);
            nbf.setMinimumFractionDigits(0);
            break;
        default:
            nbf.setMaximumFractionDigits(2);
            nbf.setMinimumFractionDigits(2);
            break;
        }
        // 設定數字取捨策略
        nbf.setRoundingMode(RoundingMode.HALF_UP);
        // Grouping is off, so 1234567 prints without separators. The digit and decimal symbols
        // come from the default locale of NumberFormat.getNumberInstance.
        return nbf.format(number);
    }

    /**
     * 將數字依指定位數四捨五入，結果為零或空字串時回傳一
     * 
     * @param sTarget 要處理的數字文字
     * @param nScale 幾位數
     * @return
     */
    public static String setScale2(String sTarget, int nScale) {
        BigDecimal bigdValue = null;
        if (TextUtils.isEmpty(sTarget)) {
            return zero;
        } else {
            try {
                // Building the BigDecimal from the string rounds the exact decimal digits, so
                // 1.005 with nScale 2 gives 1.01. A result of 0, such as 0.004 at two places,
                // returns the placeholder. Unparsable text falls through and is returned
                // unchanged.
                bigdValue = new BigDecimal(sTarget).setScale(nScale, BigDecimal.ROUND_HALF_UP);
                if (bigdValue.floatValue() == 0) {
                    return zero;
                }
                return bigdValue.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return sTarget;
    }

    /**
     * 將傳入的字串數字轉換為double 如果字串為空或是一 將回傳0
     * 
     * @param target 要轉換的數字
     * @return 回傳解析後的數字 解析失敗時回傳零
     */
    public static double toDouble(String target) {
        double result = 0;
        try {
            if (!TextUtils.isEmpty(target) && !zero.equals(target)) {
                // Null, empty, the placeholder and unparsable text all give 0, so the result alone
                // does not tell a real 0 from bad input.
                result = Double.parseDouble(target);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 將傳入的字串數字轉換為float 如果字串為空或是一 將回傳0
     * 
     * @param target 要轉換的數字
     * @return 回傳解析後的數字 解析失敗時回傳零
     */
    public static float toFloat(String target) {
        float result = 0;
        try {
            if (!TextUtils.isEmpty(target) && !zero.equals(target)) {
                // Float parsing underflows tiny values, so 1e-50 gives 0 and the zero tests built
                // on toFloat treat it as zero.
                result = Float.parseFloat(target);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 將傳入的字串數字轉換為Int 如果字串為空或是一 將回傳0
     * 
     * @param target 要轉換的數字
     * @return 回傳解析後的數字 解析失敗時回傳零
     */
    public static int toInt(String target) {
        int result = 0;
        try {
            if (!TextUtils.isEmpty(target) && !zero.equals(target)) {
                // Integer.parseInt rejects a decimal point and values outside the int range, so
                // 12.5 gives 0.
                result = Integer.parseInt(target);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 將傳入的字串數字轉換為long 如果字串為空或是一 將回傳0
     *
     * @param target 要轉換的數字
     * @return 回傳解析後的數字 解析失敗時回傳零
     */
    public static long toLong(String target) {
        long result = 0l;
        try {
            if (!TextUtils.isEmpty(target) && !zero.equals(target)) {
                // As in toInt, a decimal point or an out-of-range value makes the parse fail and
                // gives 0.
                result = Long.parseLong(target);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * 確認傳入的數字是否為零 如果為零或空字串則轉換成一
     *
     * @param value 傳入要驗證的數字文字
     */
    public static String formatNonZero(String value) {
        String result = "";
        if (TextUtils.isEmpty(value)) {
            // Examples: 0.00 and unparsable text give the placeholder, because toFloat returns 0
            // for them; -3 is returned as given, not reformatted.
            result = zero;
        } else {
            try {
                // 將文字數字轉換為float
                float valueFloat = NumberUtils.toFloat(value);
                // 查看數值是否為零
                if (valueFloat == 0) {
                    result = zero;
                } else {
                    result = value;
                }
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 判斷是否為上證指數的代號
     *
     * @param code 要驗證的股票代號
     * @return 回傳是否是上證指數的代號
     */
    public static boolean isShIndexCode(String code) {
        // Checks shape only: 1000, then four characters, then .sh, for eleven characters in all.
        // The middle characters are not checked to be digits.
        return !TextUtils.isEmpty(code) && code.startsWith("1000") && code.endsWith(".sh") && code.length() == 11;
    }


    /**
     * 將 yyyyMMddHHmmss 格式的時間擷取為 時分 EX: 20190516100001 -> 1001
     * 有秒數時進位到下一分鐘；長度不足12的時間原樣回傳
     *
     * @param time 要進行轉換的時間
     * @return 回傳解析後的時間
     */
    public static String getTimeHm(String time) {
        // 如果字串不為空且包含到分鐘
        if (!TextUtils.isEmpty(time) && time.length() >= 12) {
            // 查看是否存在秒數 如果有 分鐘進位
            if (NumberUtils.toInt(time.substring(12)) > 0) {
                // 將秒數設為60 由日期解析器進位到下一分鐘
                time = time.substring(0, 12) + "60";
                // 初始化日期解析器
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                // SimpleDateFormat is lenient by default, so seconds of 60 roll into the next
                // minute and carry into the hour or day. Example: a time part of 095930 becomes
                // 100000 and yields 1000.
                try {
                    // 解析日期文字
                    java.util.Date date = dateFormat.parse(time);
                    // 格式化日期資訊
                    time = dateFormat.format(date);
                } catch (ParseException ignored) {
                    ignored.printStackTrace();
                }
            }
            // 裁切出時-分
            time = time.substring(8, 12);
        }
        // Input of exactly 12 characters has no seconds and is cut straight to HHmm. Shorter
        // input, null included, is returned unchanged. If parsing fails, the string with 60
        // seconds is cut without the carry.
        return time;
    }

}
