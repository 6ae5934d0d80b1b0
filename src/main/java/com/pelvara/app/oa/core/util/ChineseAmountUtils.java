/*
 * Spells a BigDecimal amount as an uppercase Chinese money string. The amount becomes whole cents,
 * and trailing zero cent places are dropped first. A loop then walks the decimal digits from the
 * lowest upward and prepends each nonzero digit with its positional unit. It writes one 零 per run
 * of zeros and adds the 万, 亿 or 兆 group units where a group holds a nonzero digit. The 负 prefix
 * and the closing 整 are added after the loop.
 */
package com.pelvara.app.oa.core.util;

import java.math.BigDecimal;

public class ChineseAmountUtils {

    private static final String[] chineseDigits = new String[]{
            "零", "壹", "贰", "叁", "肆", "伍", "陆", "柒", "捌", "玖"
    };

    /**
     * Indexed by decimal position counted from 分: 0 is 分, 1 角, 2 元, then 拾佰仟 repeat, with 万 at 6,
     * 亿 at 10 and 兆 at 14; the 18 entries reach 仟兆.
     */
    private static final String[] chineseUnits = new String[]{
            "分", "角", "元", "拾", "佰", "仟", "万", "拾", "佰", "仟",
            "亿", "拾", "佰", "仟", "兆", "拾", "佰", "仟"
    };

    /**
     * Zero gives 零元整. Example 1005.00: cents 100500 and rem 0, so val 1005 starts at 元. The digits
     * give 伍元, then one 零 for the two zeros, then 壹仟, and 整 is appended: 壹仟零伍元整.
     */
    public static String toChineseAmount(BigDecimal amount) {
        StringBuilder sb = new StringBuilder();
        int sig = amount.signum();
        if (sig == 0) {
            sb.append("零元整");
        } else {
            BigDecimal bd = amount.movePointRight(2).setScale(0, BigDecimal.ROUND_HALF_UP).abs();
            long val = bd.longValue();
            long rem = val % 100;
            boolean isInt = false;
            int p = 0;
            if (rem <= 0) {
                isInt = true;
                val = val / 100;
                p = 2;
            }

            // 角 without 分. For example 12.30 gives 1230, so val 123 starts at 角 and yields 壹拾贰元叁角,
            // with no 整.
            if (rem > 0 && rem % 10 <= 0) {
                p = 1;
                isInt = true;
                val /= 10;
            }

            int zeroSize = 0;
            while (true) {
                if (val <= 0) {
                    break;
                }
                int v = (int) (val % 10);
                if (v > 0) {
                    // If the three lower digits of the 万 group were all zero, its 万 unit was
                    // skipped, so it is inserted here ahead of 仟; the check at 13 does the same
                    // for 亿.
                    if (p == 9 && zeroSize >= 3) {
                        sb.insert(0, chineseUnits[6]);
                    }
                    if (p == 13 && zeroSize >= 3) {
                        sb.insert(0, chineseUnits[10]);
                    }
                    sb.insert(0, chineseUnits[p]);
                    sb.insert(0, chineseDigits[v]);
                    isInt = false;
                    zeroSize = 0;
                } else {
                    zeroSize++;
                    // isInt is false only right after a nonzero digit was written, so a run of
                    // zeros produces a single 零.
                    if (!isInt) {
                        sb.insert(0, chineseDigits[v]);
                    }

                    if (p == 2) {
                        if (val > 0) {
                            sb.insert(0, chineseUnits[p]);
                        }
                    } else if (((p - 2) % 4) == 0) {
                        if (val % 1000 > 0) {
                            sb.insert(0, chineseUnits[p]);
                        }
                    }
                    isInt = true;
                }
                val = val / 10;
                p++;
            }

            if (sig == -1) {
                sb.insert(0, "负");
            }

            if (rem <= 0) {
                sb.append("整");
            }
        }
        return sb.toString();
    }


}
