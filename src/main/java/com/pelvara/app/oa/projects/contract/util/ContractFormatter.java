/*
 * Stateless static helpers for the contract screens, covering number and percent formatting,
 * colors, icons and status texts chosen by type or status code. It also provides string-resource
 * labels chosen by type and a contract type, a status-to-type mapping used by ContractNavigator, a
 * progress-circle updater and bit tests on a state mask. The label getters read resources from the
 * activity they are given, so they need a live activity. Throughout, type 2 selects one resource
 * and any other type selects the second.
 */
package com.pelvara.app.oa.projects.contract.util;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.text.TextUtils;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.contract.view.CompletedDegreeView;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.text.DecimalFormat;

public class ContractFormatter {

    /**
     * Appends "%" as is; a null text gives "null%".
     */
    public static String appendPercent(String text) {
        return text + "%";
    }

    public static String formatDecimal(double value) {
        // "#.##" keeps at most two decimals and drops trailing zeros, so 3.10 gives "3.1" and 5.0
        // gives "5"; the decimal separator follows the default locale.
        DecimalFormat format = new DecimalFormat("#.##");
        return format.format(value);
    }

    /**
     * A null or empty text gives "0.00". Everything from the first "%" on is dropped before
     * parsing, so "12.5%" becomes "12.50". Any exception while splitting, parsing or formatting
     * also yields "0.00".
     */
    public static String formatPercentText(String text) {
        String result = "0.00";
        if (!TextUtils.isEmpty(text)) {
            try {
                String value = text;
                if (text.contains("%")) {
                    value = text.split("%")[0];
                }
                DecimalFormat format = new DecimalFormat("0.00");
                value = format.format(StringUtils.toDouble(value));
                result = value;
            } catch (Exception e) {
                e.printStackTrace();
                result = "0.00";
            }
        }
        return result;
    }

    public static String formatTwoDecimals(double amount) {
        String result = "0.00";
        // Zero returns "0.00" directly; other values get exactly two decimals with no grouping, so
        // 1234.5 gives "1234.50".
        if (amount != 0) {
            DecimalFormat format = new DecimalFormat("0.00");
            result = format.format(amount);
        }
        return result;
    }

    /**
     * Type 2 gets color_ff6324 and any other type project_green; getProjectColorStateList makes
     * the same choice as a ColorStateList.
     */
    public static int getProjectColor(Resources resources, int type) {
        int color = resources.getColor(R.color.project_green);
        if (type == 2) {
            color = resources.getColor(R.color.color_ff6324);
        }
        return color;
    }

    public static ColorStateList getProjectColorStateList(Resources resources, int type) {
        ColorStateList colorStateList = resources.getColorStateList(R.color.project_green);
        if (type == 2) {
            colorStateList = resources.getColorStateList(R.color.color_ff6324);
        }
        return colorStateList;
    }

    /**
     * Type 2 gets color_e18b4f and any other type color_2cb694.
     */
    public static int getStatusColor(Resources resources, int type) {
        int color = resources.getColor(R.color.color_2cb694);
        if (type == 2) {
            color = resources.getColor(R.color.color_e18b4f);
        }
        return color;
    }

    /**
     * Statuses 2 and 3 have their own icons; any other value, including 1, 4 and 5, shows the
     * draft icon.
     */
    public static int getStatusIconRes(int status) {
        int iconRes = R.drawable.contract_status_draft_icon;
        switch (status) {
            case 2: {
                iconRes = R.drawable.contract_status_approvaling_icon;
                break;
            }
            case 3: {
                iconRes = R.drawable.contract_detail_appred_pay_icon;
                break;
            }
        }
        return iconRes;
    }

    /**
     * Codes 1 to 5 have texts; 1, 5 and any unknown code all read "未提交".
     */
    public static String getStatusText(int status) {
        String text = "未提交";
        switch (status) {
            case 1: {
                text = "未提交";
                break;
            }
            case 2: {
                text = "审批中";
                break;
            }
            case 3: {
                text = "已审批";
                break;
            }
            case 4: {
                text = "已完成";
                break;
            }
            case 5: {
                text = "未提交";
                break;
            }
        }
        return text;
    }

    /**
     * Statuses 2 and 3 get their own colors; any other status uses color_999999.
     */
    public static int getStatusColorRes(int status) {
        int colorRes = R.color.color_999999;
        switch (status) {
            case 2: {
                colorRes = R.color.official_blue;
                break;
            }
            case 3: {
                colorRes = R.color.project_green;
                break;
            }
        }
        return colorRes;
    }

    /**
     * contractType 3 selects the first pair of resources and any other contractType the second,
     * and within each pair type 2 takes the first. For example, contractType 3 with type 1 gives
     * contract_amount_out, and contractType 1 with type 2 gives contract_debited. The initial
     * value is always overwritten.
     */
    public static String getAmountLabel(Activity activity, int type, int contractType) {
        String result = activity.getString(R.string.contract_invoiced);
        if (contractType == 3) {
            if (type == 2) {
                result = activity.getString(R.string.contract_amount_in);
            } else {
                result = activity.getString(R.string.contract_amount_out);
            }
        } else {
            if (type == 2) {
                result = activity.getString(R.string.contract_debited);
            } else {
                result = activity.getString(R.string.contract_invoiced);
            }
        }
        return result;
    }

    /**
     * With contractType 3 both types get contract_terms11; otherwise type 2 gets
     * contract_invoice_dk and other types contract_invoice_ds.
     */
    public static String getTermsLabel(Activity activity, int type, int contractType) {
        String result = activity.getString(R.string.contract_invoice_ds);
        if (contractType == 3) {
            if (type == 2) {
                result = activity.getString(R.string.contract_terms11);
            } else {
                result = activity.getString(R.string.contract_terms11);
            }
        } else {
            if (type == 2) {
                result = activity.getString(R.string.contract_invoice_dk);
            } else {
                result = activity.getString(R.string.contract_invoice_ds);
            }
        }
        return result;
    }

    /**
     * Only contractType 3 depends on type; every other contractType gets contract_invoiced_type.
     */
    public static String getWayLabel(Activity activity, int type, int contractType) {
        String result = activity.getString(R.string.contract_invoiced_type);
        if (contractType == 3) {
            if (type == 2) {
                result = activity.getString(R.string.contract_way_in);
            } else {
                result = activity.getString(R.string.contract_way_out);
            }
        } else {
            if (type == 2) {
                result = activity.getString(R.string.contract_invoiced_type);
            } else {
                result = activity.getString(R.string.contract_invoiced_type);
            }
        }
        return result;
    }

    public static String getDateLabel(Activity activity, int type, int contractType) {
        String result = activity.getString(R.string.contract_debit_date);
        if (contractType == 3) {
            if (type == 2) {
                result = activity.getString(R.string.contract_receive_date);
            } else {
                result = activity.getString(R.string.contract_payment_date);
            }
        } else {
            if (type == 2) {
                result = activity.getString(R.string.contract_invoice_date);
            } else {
                result = activity.getString(R.string.contract_debit_date);
            }
        }
        return result;
    }

    /**
     * For contractType 3, the hint reuses the contract_amount_in and contract_amount_out strings
     * of getAmountLabel.
     */
    public static String getAmountHint(Activity activity, int type, int contractType) {
        String result = activity.getString(R.string.contract_debit_amount);
        if (contractType == 3) {
            if (type == 2) {
                result = activity.getString(R.string.contract_amount_in);
            } else {
                result = activity.getString(R.string.contract_amount_out);
            }
        } else {
            if (type == 2) {
                result = activity.getString(R.string.contract_invoice_amount);
            } else {
                result = activity.getString(R.string.contract_debit_amount);
            }
        }
        return result;
    }

    /**
     * For contractType 3, the hint reuses the same date strings as getDateLabel.
     */
    public static String getTimeHint(Activity activity, int type, int contractType) {
        String result = activity.getString(R.string.contract_debit_time);
        if (contractType == 3) {
            if (type == 2) {
                result = activity.getString(R.string.contract_receive_date);
            } else {
                result = activity.getString(R.string.contract_payment_date);
            }
        } else {
            if (type == 2) {
                result = activity.getString(R.string.contract_invoice_time);
            } else {
                result = activity.getString(R.string.contract_debit_time);
            }
        }
        return result;
    }

    /**
     * Here contractType 8, not 3, is the special case, and it ignores type.
     */
    public static String getStatusLabel(Activity activity, int type, int contractType) {
        String result = activity.getString(R.string.contract_payment_status);
        if (contractType == 8) {
            result = activity.getString(R.string.contract_status);
        } else {
            if (type == 2) {
                result = activity.getString(R.string.contract_amount_status);
            } else {
                result = activity.getString(R.string.contract_payment_status);
            }
        }
        return result;
    }

    /**
     * Type 2 gets the receive plan title and any other type the payment one; getAmountInLabel,
     * getAmountTypeLabel, getGatheringLabel and getTimeLabel make the same two-way choice.
     */
    public static String getPlanTitle(Activity activity, int type) {
        String result = activity.getString(R.string.contract_payment_plan_title);
        if (type == 2) {
            result = activity.getString(R.string.contract_receive_plan_title);
        } else {
            result = activity.getString(R.string.contract_payment_plan_title);
        }
        return result;
    }

    public static String getAmountInLabel(Activity activity, int type) {
        String result = activity.getString(R.string.contract_amount_out);
        if (type == 2) {
            result = activity.getString(R.string.contract_amount_in);
        } else {
            result = activity.getString(R.string.contract_amount_out);
        }
        return result;
    }

    public static String getAmountTypeLabel(Activity activity, int type) {
        String result = activity.getString(R.string.contract_payment_type);
        if (type == 2) {
            result = activity.getString(R.string.contract_amount_type);
        } else {
            result = activity.getString(R.string.contract_payment_type);
        }
        return result;
    }

    public static String getGatheringLabel(Activity activity, int type) {
        String result = activity.getString(R.string.contract_payment_str);
        if (type == 2) {
            result = activity.getString(R.string.contract_gathering_str);
        } else {
            result = activity.getString(R.string.contract_payment_str);
        }
        return result;
    }

    public static String getTimeLabel(Activity activity, int type) {
        String result = activity.getString(R.string.contract_payment_time);
        if (type == 2) {
            result = activity.getString(R.string.contract_receive_time);
        } else {
            result = activity.getString(R.string.contract_payment_time);
        }
        return result;
    }

    public static String getRecordLabel(Resources resources, int type) {
        return resources.getString(type == 2 ? R.string.contract_receive_record : R.string.contract_payment_record);
    }

    /**
     * Inserts the text into the contract_toast format string.
     */
    public static String getToastText(Resources resources, String text) {
        return resources.getString(R.string.contract_toast, text);
    }

    /**
     * Statuses 1, 2 and 5 map to 1, and every other value, including 3, 4 and 0, maps to 2;
     * ContractNavigator passes the result to the contract detail screen.
     */
    public static int getContractTypeCode(int status) {
        int type = 1;
        switch (status) {
            case 1:
            case 5:
            case 2:
                type = 1;
                break;
            default:
                type = 2;
                break;
        }
        return type;
    }

    /**
     * Zero gives an empty string instead of a formatted date.
     */
    public static String formatDate(long timestamp) {
        return timestamp == 0 ? "" : DateUtils.formatDateIfNonZero(timestamp);
    }

    /**
     * Progress is budget divided by amount, times 100, truncated to an int. For example, amount
     * "200" with budget "50" gives 25, and with budget "300" gives 150, with no cap. A zero amount
     * skips the division and shows 0. The circle turns red when time is overdue against the
     * current clock and green otherwise.
     */
    public static void updateProgressView(Resources resources, CompletedDegreeView completedDegreeView, String amount, String budget, long time) {
        int completedDegree = 0;
        if (StringUtils.toDouble(amount) != 0) {
            double degree = StringUtils.toDouble(budget) / StringUtils.toDouble(amount);
            completedDegree = (int) (degree * 100);
        }
        if (isOverdue(System.currentTimeMillis(), time)) {
            completedDegreeView.setCircleColor(resources.getColor(R.color.color_FF5757));
        } else {
            completedDegreeView.setCircleColor(resources.getColor(R.color.project_green));
        }
        completedDegreeView.setCurProgress(completedDegree);
    }

    /**
     * Compares start-of-day values, so any moment on the expiry day itself is not overdue; only a
     * later day counts.
     */
    public static boolean isOverdue(long curTime, long expTime) {
        return DateUtils.getStartOfDay(curTime) > DateUtils.getStartOfDay(expTime);
    }

    /**
     * Treats state as a bit mask; these wrappers test bit 1, 2, 3 or 5. For example, state 6
     * (binary 110) has bits 1 and 2 set, so isDraftState and isApprovingState are true and
     * isApprovedState is false.
     */
    public static boolean isDraftState(int state) {
        return hasFlag(state, 1);
    }

    public static boolean isApprovingState(int state) {
        return hasFlag(state, 2);
    }

    public static boolean isApprovedState(int state) {
        return hasFlag(state, 3);
    }

    public static boolean isRejectedState(int state) {
        return hasFlag(state, 5);
    }

    public static boolean hasDraftFlag(int flag) {
        return hasFlag(flag, 1);
    }

    public static boolean hasApprovingFlag(int flag) {
        return hasFlag(flag, 2);
    }

    public static boolean hasApprovedFlag(int flag) {
        return hasFlag(flag, 3);
    }

    /**
     * The first argument is the mask and the second the bit index, so hasFlag(8, 3) is true
     * because 8 has bit 3 set, while hasFlag(3, 3) is false.
     */
    private static boolean hasFlag(int flag, int state) {
        return (flag & (1 << state)) != 0;
    }

}
