package com.pelvara.app.oa.outdoor.moudle.fieldlocation.location.util;

import com.pelvara.app.oa.core.WbgApplicationLike;
import com.pelvara.app.oa.outdoor.location.OutdoorSettings;
import com.pelvara.app.oa.outdoor.model.FieldLocation;
import com.pelvara.lib.sdk.json.JsonUtils;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.net.http.WbgResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends one trace point of the field-work trace to the server (outdoorTrace/point), with the
 * device's UDID, the time of the fix, whether it is the first point since the trace started, and
 * whether the server should take this device for the trace (another device had it before). The
 * time of the last point sent is kept in OutdoorSettings.
 */
public class LocationUploadTask {

    private static final String TAG = "LocationUploadTask";

    private final FieldLocation location;
    private final long locateTime;
    private final boolean firstReport;
    private final boolean configUpdate;

    public LocationUploadTask(FieldLocation location, long locateTime, boolean firstReport, boolean configUpdate) {
        this.location = location;
        this.locateTime = locateTime;
        this.firstReport = firstReport;
        this.configUpdate = configUpdate;
    }

    public void start() {
        if (location == null) {
            return;
        }
        String body;
        try {
            JSONObject json = new JSONObject(JsonUtils.toJson(location));
            json.put("uuid", WbgApplicationLike.getUDID());
            json.put("locateTime", locateTime);
            json.put("isFirst", firstReport);
            json.put("updateConfig", configUpdate);
            body = json.toString();
        } catch (JSONException e) {
            Logger.error(TAG, "point not sent", e);
            return;
        }
        PelvaraRestClient.post("outdoorTrace/point").tag(TAG).jsonBody(body)
                .execute(new ResponseCallback<WbgResponse<Object>>() {
                    @Override
                    public void onSuccess(WbgResponse<Object> response) {
                        super.onSuccess(response);
                        OutdoorSettings.setFieldLastTime(locateTime);
                    }

                    @Override
                    public void onError(String status, String message) {
                        super.onError(status, message);
                        Logger.error(TAG, "point not sent: " + message);
                    }
                });
    }
}
