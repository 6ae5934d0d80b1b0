/*
 * Gathers the entry points into the outdoor visit screens, and each static method only delegates
 * to the target activity's own launcher.
 */
package com.pelvara.app.oa.outdoor;

import android.content.Context;

import com.pelvara.app.oa.associate.model.RelateModel;
import com.pelvara.app.oa.outdoor.moudle.attendance.ODOutDoorEnterActivity;
import com.pelvara.app.oa.outdoor.moudle.detail.OutdoorListActivity;

public class OutdoorNavigator {

    public static void openModule(Context context){
        ODModuleActivity.runActivity(context);
    }

    /**
     * 拜访入口
     */
    public static void openEnter(Context context){
        ODOutDoorEnterActivity.runActivity(context);
    }

    /**
     * 关联拜访
     */
    public static void openRelate(Context context, RelateModel model){
        // Opens the same enter screen as openEnter, but through its relate launcher, carrying the
        // given RelateModel.
        ODOutDoorEnterActivity.runRelateActivity(context, model);
    }

    /**
     * 进入拜访列表页
     */
    public static void openList(Context context){
        OutdoorListActivity.runActivity(context);
    }
}
