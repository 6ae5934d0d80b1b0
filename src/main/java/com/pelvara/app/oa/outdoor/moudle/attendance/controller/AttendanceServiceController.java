/*
 * Lazily created single instance that starts and stops ODOutDoorOIService through the application
 * context and posts an enabled or disabled StatusEvent2 on the default event bus.
 */
package com.pelvara.app.oa.outdoor.moudle.attendance.controller;

import android.content.Intent;

import com.pelvara.app.oa.outdoor.moudle.attendance.ODOutDoorOIService;
import com.pelvara.app.oa.outdoor.other.event.StatusEvent2;
import com.pelvara.lib.sdk.utils.AppHelper;

import de.greenrobot.event.EventBus;

public class AttendanceServiceController {
    private static AttendanceServiceController instance;

    private AttendanceServiceController() {

    }

    /**
     * Created on the first call and reused after that.
     */
    public static AttendanceServiceController getInstance() {
        if (instance == null) {
            instance = new AttendanceServiceController();
        }
        return instance;
    }

    public void startService() {
        // Any exception from starting is printed and swallowed, so callers go on without knowing
        // whether the start succeeded.
        try {
            Intent intent = new Intent(AppHelper.application, ODOutDoorOIService.class);
            AppHelper.application.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopService() {
        try {
            Intent intent = new Intent(AppHelper.application, ODOutDoorOIService.class);
            AppHelper.application.stopService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posting the status does not start or stop the service; the two are separate calls.
     */
    public void postEnabled() {
        EventBus.getDefault().post(new StatusEvent2(true));
    }

    public void postDisabled() {
        EventBus.getDefault().post(new StatusEvent2(false));
    }
}
