/*
 * Static helpers that open the screens for picking or creating associated items. Three of them
 * hand a RelateModel to an activity's runActivity. The other two build a custom-scheme VIEW intent
 * and start it for a result.
 */
package com.pelvara.app.oa.associate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.pelvara.app.oa.associate.model.RelateModel;
import com.pelvara.app.oa.calendar.activity.ScheduleCreateActivity;
import com.pelvara.app.oa.projects.TaskActivity;
import com.pelvara.app.oa.report.templates.SelectTemplateActivity;

public class AssociateNavigator {
    public static void openSelectTemplate(Context context, RelateModel model) {
        SelectTemplateActivity.runActivity(context, model);
    }

    public static void openTask(Context context, RelateModel model) {
        TaskActivity.runActivity(context, model);
    }

    public static void openSchedule(Context context, long startAt, RelateModel model) {
        ScheduleCreateActivity.runActivity(context, startAt, model);
    }

    public static void openTaskCreate(Activity context, String toids, String copyids, String fromid) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The ids are concatenated into the query as given, with no encoding. Both create helpers
        // use request code 21, so the caller's result handler receives the same code from either
        // one.
        Uri uri = Uri.parse("qywzk://task/create?toids=" + toids + "&copyids=" + copyids + "&from=" + fromid);
        intent.setData(uri);
        context.startActivityForResult(intent, 21);
    }

    public static void openScheduleCreate(Activity context, String toids, String fromid) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.parse("qywzk://schedule/create?toids=" + toids + "&from=" + fromid);
        intent.setData(uri);
        context.startActivityForResult(intent, 21);
    }
}
