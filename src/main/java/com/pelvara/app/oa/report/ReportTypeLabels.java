/*
 * Maps the report type codes 1, 2 and 3 to localized labels for daily, weekly and monthly reports,
 * and returns a fixed Chinese label for any other code.
 */
package com.pelvara.app.oa.report;

import android.content.Context;
import android.support.annotation.NonNull;

import com.pelvara.app.oa.R;

public class ReportTypeLabels {

    public static String getTypeLabel(@NonNull Context context, int type) {
        switch (type) {
            case 1:
                return context.getString(R.string.daily);
            case 2:
                return context.getString(R.string.weekly);
            case 3:
                return context.getString(R.string.monthly);
            default:
                return "其他汇报";
        }
    }

}
