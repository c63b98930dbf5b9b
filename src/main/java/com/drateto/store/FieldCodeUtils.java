/*
 * Builds request field-code arrays and comma-separated cache keys from them. appendDefaultFields
 * adds two fixed codes, and encodeFieldCodes turns codes into text, expanding listed negative
 * codes into groups without repeating codes already present. buildCacheKey then joins that text
 * with the callback list.
 */
package com.drateto.store;

public final class FieldCodeUtils {

    /**
     * Null or empty input gives null. Otherwise codes are copied and 5 and 6 appended, even if
     * already present; for example, [1,2] becomes [1,2,5,6].
     */
    public static int[] appendDefaultFields(int[] codes) {
        int[] result = null;
        if (codes != null && codes.length != 0) {
            result = new int[codes.length + 2];
            for (int i = 0; i < codes.length; i++) {
                result[i] = codes[i];
            }
            result[(result.length - 2)] = 5;
            result[(result.length - 1)] = 6;
        } else {
            result = null;
        }
        return result;
    }

    /**
     * Null fields and null callbacks each encode as "-1", and the key is null when both arrays are
     * null or both are empty. Example: fields [3] with callbacks [1,2] gives "3|1,2", while fields
     * null with callbacks empty gives "-1|".
     */
    public static String buildCacheKey(int[] fields, int[] callbacks) {
        String key1 = encodeFieldCodes(fields);
        String key2;
        if (callbacks == null) {
            key2 = "-1";
        } else {
            key2 = "";
            for (int i = 0; i < callbacks.length; i++) {
                if (i != 0) {
                    key2 += ",";
                }
                key2 += callbacks[i];
            }
        }
        String key;
        if ((key1.equals("") && key2.equals(""))
                || (key1.equals("-1") && key2.equals("-1"))) {
            key = null;
        } else {
            key = key1 + "|" + key2;
        }
        return key;
    }

    /**
     * Codes not listed in the switch are appended unchanged and never deduplicated, while listed
     * negative codes expand with deduplication. Example: [3,-3] gives "3,7,11", but [-1,7] gives
     * "7,11,7".
     */
    public static String encodeFieldCodes(int[] fields) {
        String result = "";
        if (fields == null) {
            result += "-1";
        } else {
            int fieldLength = fields.length;
            for (int i = 0; i < fieldLength; i++) {
                if (i != 0) {
                    result += ",";
                }
                // -1, -2 and -3 expand to the same pair, and -11 through -15 all expand to 29.
                switch (fields[i]) {
                    case -6:
                        result = appendUniqueCodes(result, new int[]{7, 28});
                        break;
                    case -5:
                        result = appendUniqueCodes(result, new int[]{7, 38});
                        break;
                    case -4:
                        result = appendUniqueCodes(result, new int[]{13, 32});
                        break;
                    case -3:
                        result = appendUniqueCodes(result, new int[]{7, 11});
                        break;
                    case -2:
                        result = appendUniqueCodes(result, new int[]{7, 11});
                        break;
                    case -1:
                        result = appendUniqueCodes(result, new int[]{7, 11});
                        break;
                    case -7:
                        result = appendUniqueCodes(result, new int[]{7, 31});
                        break;
                    case -8:
                        result = appendUniqueCodes(result, new int[]{7, 32});
                        break;
                    case -9:
                        result = appendUniqueCodes(result, new int[]{8, 9, 11});
                        break;
                    case -10:
                        result = appendUniqueCodes(result, new int[]{34, 36});
                        break;
                    case -11:
                        result = appendUniqueCodes(result, new int[]{29});
                        break;
                    case -12:
                        result = appendUniqueCodes(result, new int[]{29});
                        break;
                    case -13:
                        result = appendUniqueCodes(result, new int[]{29});
                        break;
                    case -14:
                        result = appendUniqueCodes(result, new int[]{29});
                        break;
                    case -15:
                        result = appendUniqueCodes(result, new int[]{29});
                        break;
                    default:
                        result += fields[i];
                        break;
                }
            }
        }
        return result;
    }

    /**
     * A code is skipped when it is already an entry of key, so 7 is still added after 17.
     */
    private static String appendUniqueCodes(String key, int[] insertFields) {
        // A comma is added before each insert, so the membership test also sees the last entry of
        // key.
        for (int i = 0; i < insertFields.length; i++) {
            if (key.length() > 0) {
                if (!key.substring(key.length() - 1).equals(",")) {
                    key += ",";
                }
            }
            if (!("," + key).contains("," + insertFields[i] + ",")) {
                key += insertFields[i];
            }
        }
        // A code skipped at the end leaves a trailing comma, which is trimmed here: "7,11" with
        // {7,11} returns "7,11".
        return key.endsWith(",") ? key.substring(0, key.length() - 1) : key;
    }
}
