/*
 * Text helpers for numbers: toPersianDigits swaps ASCII digits for Persian ones character by
 * character, and formatNumber groups the integer part with thousands separators. keyPrefix is the
 * query key marker read by QueryUrlBuilder.
 */
package com.telralio.app.Utils;

public class PersianNumbers {

    /**
     * Indexed by digit value, so entry n is the Persian form of n.
     */
    private static String[] persianDigits = new String[] {"۰", "۱", "۲", "۳", "۴", "۵", "۶", "۷", "۸", "۹"};

    public static String keyPrefix = "key=";

    public static String toPersianDigits(String number) {

        // Empty input returns at once; a null argument throws NullPointerException here.
        if (number.length() == 0) {
            return "";
        }
        String persNum = "";

        for(int i = 0, len = number.length(); i < len; i++) {
            char ch = number.charAt(i);
            if ('0' <= ch && ch <= '9') {
                // Example: "12.5" gives "۱۲.۵"; the dot and every other non-digit pass through
                // unchanged.
                int num = Integer.parseInt(String.valueOf(ch));
                persNum += persianDigits[num];
            } else if (ch == '\u066B') {
                // Arabic decimal separator becomes an Arabic comma
                persNum += "،";
            } else {
                persNum += ch;
            }
        }

        return  persNum;

    }

    public static String formatNumber(String number) {

        String strInt, strDec;

        int index = number.indexOf('.');

        // A leading dot, as in ".5", gives index 0, so the split is skipped and the whole text is
        // parsed as the integer part. Only the first two pieces are used, so "1.2.3" gives the
        // decimal part "2".
        if (index > 0) {
            String yourNumbers[] = number.split("\\.", -1);
            strInt = yourNumbers[0];
            strDec = yourNumbers[1];
        } else {
            strInt = number;
            strDec = "";
        }

        String format = "";

        if (strInt.length() == 0) {
            return "";
        }

        try {
            // Example: "1234567.89" gives "1,234,567.89", with the separator taken from the
            // default locale. If parsing fails, format stays empty and only the dot and decimal
            // part, if any, are returned.
            Long numInt = Long.parseLong(strInt);
            format = String.format("%,d", numInt);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (strDec.length() > 0) {
            format += "." + strDec;
        }

        return format;

    }

}
