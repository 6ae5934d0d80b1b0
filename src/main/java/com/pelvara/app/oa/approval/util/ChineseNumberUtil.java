/*
 * Converts an int to Chinese numerals. The digits are split into four-digit sections from the low
 * end, and each section is spelled with 十, 百 and 千 and then given its 万 or 亿 unit. A single 零
 * marks each gap in the digits.
 */
package com.pelvara.app.oa.approval.util;

/**
 * 数字转中文数字，例如 1 转为 "一"，12 转为 "十二"，105 转为 "一百零五"
 */
public class ChineseNumberUtil {

    private static final String[] DIGITS = {"零", "一", "二", "三", "四", "五", "六", "七", "八", "九"};
    private static final String[] UNITS = {"", "十", "百", "千"};
    private static final String[] SECTION_UNITS = {"", "万", "亿"};

    public static String toChinese(int number) {
        if (number == 0) {
            return DIGITS[0];
        }
        // Widened to long so that negating Integer.MIN_VALUE does not overflow.
        long value = number;
        StringBuilder result = new StringBuilder();
        if (value < 0) {
            result.append("负");
            value = -value;
        }
        StringBuilder text = new StringBuilder();
        int sectionIndex = 0;
        boolean zeroPending = false;
        int lowerSection = 0;
        // Sections are taken from the low end and prepended. An int needs at most three sections,
        // which matches SECTION_UNITS.
        while (value > 0) {
            int section = (int) (value % 10000);
            if (section == 0) {
                // an all-zero section only needs a "零" before what follows it
                zeroPending = text.length() > 0;
            } else {
                String sectionText = sectionToChinese(section) + SECTION_UNITS[sectionIndex];
                // A 零 goes between this section and the lower text when an all-zero section came
                // between them, or when the lower section has fewer than four digits. Example: for
                // 10005, section 5 gives "五"; section 1 gives "一万", plus "零" because 5 < 1000, so
                // the result is "一万零五".
                if (zeroPending || (text.length() > 0 && lowerSection < 1000)) {
                    sectionText += DIGITS[0];
                }
                text.insert(0, sectionText);
                zeroPending = false;
            }
            lowerSection = section;
            value /= 10000;
            sectionIndex++;
        }
        // 10 to 19 read as "十", "十一" ... rather than "一十", "一十一"
        if (text.length() > 1 && text.charAt(0) == '一' && text.charAt(1) == '十') {
            // This also covers larger numbers that begin with 一十. For example, 100000 gives "一十万",
            // which becomes "十万".
            text.deleteCharAt(0);
        }
        return result.append(text).toString();
    }

    private static String sectionToChinese(int section) {
        StringBuilder builder = new StringBuilder();
        boolean zero = false;
        int unitIndex = 0;
        while (section > 0) {
            int digit = section % 10;
            if (digit == 0) {
                // one "零" stands for any run of zeros between non-zero digits
                if (builder.length() > 0 && !zero) {
                    builder.insert(0, DIGITS[0]);
                    zero = true;
                }
            } else {
                // Example for 105: the 5 gives "五", the 0 gives "零五", and the 1 gives "一百零五".
                // Trailing zeros, as in 100, add nothing because the builder is still empty when
                // they are read.
                builder.insert(0, DIGITS[digit] + UNITS[unitIndex]);
                zero = false;
            }
            section /= 10;
            unitIndex++;
        }
        return builder.toString();
    }
}
