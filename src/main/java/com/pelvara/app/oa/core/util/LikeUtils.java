/*
 * Sends a like toggle for one object to the REST "likes" endpoint and reports the new state
 * through a listener.
 */
package com.pelvara.app.oa.core.util;

import android.content.Context;

import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;

import org.json.JSONException;
import org.json.JSONObject;

public class LikeUtils {

    /**
     * @param objectId   对象唯一标识
     * @param objectType 对象类型
     */
    public static void setLiked(Context context, final boolean liked, final String objectId, String objectType,
                                final LikeListener listener
    ) {
        // The body carries only objectId and objectType, not liked, so the same POST serves both
        // liking and unliking.
        JSONObject request = new JSONObject();
        try {
            request.put("objectId", objectId);
            request.put("objectType", objectType);
        } catch (JSONException e) {
            Logger.errorForClass(LikeUtils.class, e.getMessage());
        }
        PelvaraRestClient.postWithJsonCallback(context, "likes", null, request.toString(), new PelvaraRestClient.JsonCallback() {
            @Override
            public void onJsonValue(String result, Object extras) {
                // The listener receives the negation of liked, so true in gives false out. It runs
                // whenever the JSON callback fires, without reading result.
                if (listener != null) {
                    listener.onLikeChanged(objectId, !liked);
                }
            }
        });
    }

    public interface LikeListener {
        void onLikeChanged(String objectId, boolean liked);
    }
}
