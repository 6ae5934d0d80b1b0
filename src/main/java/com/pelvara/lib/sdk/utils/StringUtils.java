/*
 * Static helpers for lenient number parsing, seconds and money formatting, date parsing, character
 * checks, list joining, and Android spans that colour matched ranges or make them clickable.
 * Number parsers return 0 and the seconds formatters return "" instead of throwing. The date
 * parsers propagate ParseException. canTrigger keeps a process-wide timestamp shared by all
 * callers.
 */
package com.pelvara.lib.sdk.utils;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

    /**
     * Argument-less callback run by the spans that clickableMatches creates.
     */
    public static interface ClickCallback {
        public void onClick();
    }

    static private final String TAG = StringUtils.class.getSimpleName();

    public static int toInt(String str) {
        if (str != null) {
            try {
                // Non-numeric, null and out-of-range text all return 0, the same as a real "0".
                return Integer.parseInt(str);
            } catch (NumberFormatException e) {
                // nop
            }
        }
        return 0;
    }

    public static long toLong(String str) {
        if (str != null) {
            try {
                return Long.parseLong(str);
            } catch (NumberFormatException e) {
                //  nop
            }
        }
        return 0;
    }

    public static float toFloat(String str) {
        if (str != null) {
            try {
                return Float.parseFloat(str);
            } catch (NumberFormatException e) {
                //  nop
            }
        }
        return 0;
    }

    public static double toDouble(String str) {
        if (str != null) {
            try {
                return Double.parseDouble(str);
            } catch (NumberFormatException e) {
                //  nop
            }
        }
        return 0;
    }

    public static String formatSecondsQuote(String str) {
        String s = "";
        try {
            // Adding 0.5 before truncation rounds halves up, so "12.5" gives 13 and the result is
            // 13". Values above 60 clamp, so "75" gives 60".
            int seconds = (int) (Float.parseFloat(str) + 0.5);
            if (seconds > 60) {
                seconds = 60;
            }
            s = seconds + "\"";
        } catch (NumberFormatException e) {
            //  nop
        }
        return s;
    }

    public static String formatSecondsChinese(String str) {
        String s = "";
        try {
            // Same rounding and 60-second cap as formatSecondsQuote, with a Chinese seconds
            // suffix.
            int seconds = (int) (Float.parseFloat(str) + 0.5);
            if (seconds > 60) {
                seconds = 60;
            }
            s = seconds + "秒";
        } catch (NumberFormatException e) {
            //  nop
        }
        return s;
    }

    public static String formatMoney(BigDecimal value, boolean prependSymbol) {
        // DecimalFormat rounds HALF_EVEN by default, so 2.345 gives "2.34" and with the symbol
        // "￥2.34".
        DecimalFormat format = new DecimalFormat(prependSymbol ? "￥0.00" : "0.00");
        return format.format(value);
    }

    public static boolean isDigitsOnly(String str) {
        // ASCII digits only. str must be non-null, and an empty string gives false.
        if (str.length() == 0) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (!(c >= '0' && c <= '9')) {
                return false;
            }
        }
        return true;
    }

    public static boolean isLettersOnly(String str) {
        if (str.length() == 0) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            // ASCII letters only, with the same null and empty rules as isDigitsOnly.
            if (!((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z'))) {
                return false;
            }
        }
        return true;
    }

    /**
     * ' YYYY-MM-DD' format
     */
    public static long parseDate(String str) throws ParseException {
        // Parses in the default time zone and returns epoch milliseconds at local midnight.
        // SimpleDateFormat is lenient by default, so month 13 rolls into the next year. Trailing
        // text after a matching prefix is ignored.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = dateFormat.parse(str);
        return date.getTime();
    }

    public static long parseChineseDate(String str) throws ParseException {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年M月d日");
        Date date = dateFormat.parse(str);
        return date.getTime();
    }

    public static long parseChineseYearMonth(String str) throws ParseException {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年M月");
        Date date = dateFormat.parse(str);
        return date.getTime();
    }

    public static SpannableStringBuilder colorRange(int color, String text, int start, int end) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(text == null ? "" : text);
        // The span is added only when both bounds lie within 0..length. A null text gives an empty
        // builder. INCLUSIVE_INCLUSIVE lets text inserted later at either edge take the colour
        // too.
        if (text != null && start >= 0 && end <= text.length() && start <= text.length() && end >= 0) {
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(color);
            ssb.setSpan(foregroundColorSpan, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
        return ssb;
    }

    public static boolean equalsTrimmed(String text, String that) {
        if (that == null) {
            that = "";
        }
        if (text == null) {
            text = "";
        }
        // Null counts as "", so null equals "   ".
        return TextUtils.equals(text.trim(), that.trim());
    }

    public static String getFileName(String filePath) {
        String fileName = "";
        if (!TextUtils.isEmpty(filePath)) {
            // Takes the text after the last '/': "a/b/c.txt" gives "c.txt" and "dir/" gives "". A
            // path with no '/' is returned whole.
            int pos = filePath.lastIndexOf("/");
            if (pos != -1) {
                fileName = filePath.substring(pos + 1, filePath.length());
            } else {
                fileName = filePath;
            }
        }
        return fileName;
    }

    public static String joinIds(List<Long> ids) {
        // The default separator is the Chinese enumeration comma.
        return joinIds(ids, "、");
    }

    /**
     * contactArray
     */
    public static String joinIds(List<Long> ids, String separator) {
        String joined = "";
        for (int i = 0; i < ids.size(); i++) {
            // The separator is added only once something has been joined. A null element is
            // rendered as "null".
            if (joined.length() > 0) {
                joined += separator;
            }
            joined += String.valueOf(ids.get(i));
        }
        return joined;
    }

    /**
     * contactArray ["a", "b", "c"] to "a,b,c"
     */
    public static String joinStrings(List<String> list, String separator) {
        String joined = "";
        for (int i = 0; i < list.size(); i++) {
            // Separators are placed by index, so empty strings keep their slots: ["a","","b"]
            // gives "a,,b".
            if (i > 0) {
                joined += separator;
            }
            joined += list.get(i);
        }
        return joined;
    }

    public static String joinStrings(List<String> list) {
        return joinStrings(list, ",");
    }

    /**
     * 格式化手机号，将中间四位转码
     */
    public static String maskPhone(String phone) {
        // Only strings of exactly 11 characters are masked, with indices 3 to 6 replaced, so
        // "12345678901" gives "123****8901". Anything else, including null, is returned unchanged.
        if (phone != null && phone.length() == 11) {
            StringBuilder strBuilder = new StringBuilder(phone);
            strBuilder.replace(3, 7, "****");
            phone = strBuilder.toString();
        }
        return phone;
    }

    public static boolean isEmail(String email) {
        // The local part may use letters, digits, _, - and dot. The domain is dotted labels or a
        // bracketed three-octet IPv4 prefix, then a 2 to 4 letter or 1 to 3 digit final part with
        // an optional "]". The pattern is compiled on each call.
        String regEx1 = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
        Pattern p;
        Matcher m;
        p = Pattern.compile(regEx1);
        m = p.matcher(email);
        if (m.matches()) {
            return true;
        } else {
            return false;
        }
    }

    public static List<String> toFileUris(List<String> pathList) {
        List<String> result = new ArrayList<String>();
        for (String s : pathList) {
            result.add(toFileUri(s));
        }
        return result;
    }

    public static String toFileUri(String path) {
        if (path.contains("://")) {
            return path;
        }
        String url = "file://" + path;
        return url;
    }

    public static SpannableString highlightMatches(int color, String text, String pattern) {
        SpannableString ss = new SpannableString(text);
        // pattern is a regular expression, so metacharacters need escaping (for example with
        // Pattern.quote) to match literally.
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(ss);
        while (m.find()) {
            int start = m.start();
            int end = m.end();
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(color);
            ss.setSpan(foregroundColorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ss;
    }

    /**
     * 将HTML中的<em>标签替换为带颜色的font标签
     */
    public static String highlightHtml(String html) {
        if (html == null) {
            return "";
        }
        // Plain text replacement: an <em> with attributes or in another case is left unchanged.
        return html.replace("<em>", "<font color=\"#289bf0\">").replace("</em>", "</font>");
    }

    /**
     * 可点击的字符
     */
    public static SpannableString clickableMatches(int color, String text, String pattern, final ClickCallback ccb) {
        SpannableString ss = new SpannableString(text);
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(ss);
        while (m.find()) {
            int start = m.start();
            int end = m.end();
            // Each match gets its own span, but all spans call the same ccb with no hint of which
            // match was tapped. Overriding updateDrawState without super drops ClickableSpan's
            // default link colour and underline.
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(color);
                    ds.clearShadowLayer();// 清除阴影
                }

                @Override
                public void onClick(View widget) {
                    ccb.onClick();
                }
            };
            ss.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ss;
    }

    /**
     * Shared by every caller in the process, so one accepted tap anywhere blocks all others for
     * the window.
     */
    private static long lastClickTime;

    /**
     * Accepts a call only if more than 600 ms passed since the last accepted one. Rejected calls
     * leave the timestamp unchanged, so calls at 1000, 1500 and 1700 ms give true, false, true.
     * abs() lets a backward clock jump also pass.
     */
    public static boolean canTrigger() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (Math.abs(timeD) > 600) {
            lastClickTime = time;
            return true;
        }
        return false;
    }

    public static Map<Long, String> nameCache;

    public static boolean containsText(String text, String searchText) {
        // Empty text or empty searchText gives false, whereas String.contains would report a match
        // for an empty search.
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        if (TextUtils.isEmpty(searchText)) {
            return false;
        }
        return text.contains(searchText);
    }
}
