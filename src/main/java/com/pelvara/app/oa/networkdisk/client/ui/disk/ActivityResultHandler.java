/*
 * Turns the result of a finished child activity into either a callback on the listener or a finish
 * of the host activity. The switch first picks a branch by result code (RESULT_OK, 207, 211 or
 * 212), then picks an action by request code. Each action does one of two things: it calls
 * onActionSuccess with an action code or chooseMiddleFileCancel with the checked file list, or it
 * sets a result on the host activity and finishes it. Any pair of codes with no branch does
 * nothing.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.pelvara.lib.sdk.log.Logger;
import com.lanritor.file.model.CommonFileModel;

import java.util.List;

public class ActivityResultHandler {
    private ResultCallback listener;
    private Activity activity;

    /**
     * The context is cast to Activity, so passing any other kind of Context throws
     * ClassCastException here. The listener may be null, because every callback below checks for
     * null first.
     */
    public ActivityResultHandler(Context mContext, ResultCallback listener) {
        this.activity = (Activity) mContext;
        this.listener = listener;
    }

    /**
     * The result code selects the outer case and the request code selects the action inside it.
     * For example, RESULT_OK with request 303 gives onActionSuccess(data, 807), while result 207
     * with request 303 matches nothing and is ignored.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug("onActivityResult", "requestCode:" + requestCode + "resultCode" + resultCode);
        switch (resultCode) {
            case Activity.RESULT_OK:
                if (requestCode == 201) {
                    if (listener != null)
                        listener.onActionSuccess(data, 800);
                } else if (requestCode == 301 || requestCode == 303) {
                    if (listener != null) {
                        if (requestCode == 301) {
                            listener.onActionSuccess(data, 806);
                        } else {
                            listener.onActionSuccess(data, 807);
                        }
                    }
                } else if (requestCode == 304 || requestCode == 302) {
                    // Requests 302 and 304 give no callback. The host finishes with RESULT_OK and
                    // an empty intent, so its own caller receives the success.
                    Intent resultIntent = new Intent();
                    activity.setResult(Activity.RESULT_OK, resultIntent);
                    activity.finish();
                } else if (requestCode == 306) {
                    Intent resultIntent = new Intent();
                    activity.setResult(Activity.RESULT_OK, resultIntent);
                    activity.finish();
                } else if (requestCode == 206) {
                    if (listener != null)
                        listener.onActionSuccess(data, 808);
                } else if (requestCode == 205) {
                    if (listener != null)
                        listener.onActionSuccess(data, 800);
                } else if (requestCode == 209) {
                    Intent resultIntent = new Intent();
                    // The checked list extra is copied unchanged into the new result, so the
                    // host's caller gets the same selection that this child returned.
                    resultIntent.putExtra("on_result_checked_file_list", data.getSerializableExtra("on_result_checked_file_list"));
                    activity.setResult(Activity.RESULT_OK, resultIntent);
                    activity.finish();
                } else if (requestCode == 204) {
                    if (listener != null)
                        listener.onActionSuccess(data, 805);
                } else if (requestCode == 210) {
                    // This is an unchecked cast, and it expects the extra to hold a List of
                    // CommonFileModel. On RESULT_OK, request 210 still goes to
                    // chooseMiddleFileCancel, just as it does for result 211.
                    List<CommonFileModel> checkedFileList = (List<CommonFileModel>) data.getSerializableExtra("on_result_checked_file_list");
                    if (listener != null)
                        listener.chooseMiddleFileCancel(checkedFileList);
                }
                break;
            // Result 207 is only acted on for request 301. The host finishes with the same code
            // 207, so the code passes one level up.
            case 207:
                if (requestCode == 301) {
                    Intent resultIntent = new Intent();
                    activity.setResult(207, resultIntent);
                    activity.finish();
                }
                break;
            case 211:
                // For result 211 with request 209, the checked list is passed up and the host
                // finishes with 211. This mirrors the RESULT_OK case for request 209, but keeps
                // the distinct code.
                if (requestCode == 209) {
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("on_result_checked_file_list", data.getSerializableExtra("on_result_checked_file_list"));
                    activity.setResult(211, resultIntent);
                    activity.finish();
                } else if (requestCode == 210) {
                    List<CommonFileModel> checkedFileList = (List<CommonFileModel>) data.getSerializableExtra("on_result_checked_file_list");
                    if (listener != null)
                        listener.chooseMiddleFileCancel(checkedFileList);
                }
                break;
            case 212:
                // For result 212, request 209 hands the list to the listener instead of finishing
                // the host.
                if (requestCode == 209) {
                    List<CommonFileModel> checkedFileList = (List<CommonFileModel>) data.getSerializableExtra("on_result_checked_file_list");
                    if (listener != null)
                        listener.chooseMiddleFileCancel(checkedFileList);
                }
                break;

        }
    }

    /**
     * The host supplies this callback. The actionType values passed to onActionSuccess are 800,
     * 805, 806, 807 and 808.
     */
    public interface ResultCallback {
        void onActionSuccess(Intent data, int actionType);

        void chooseMiddleFileCancel(List<CommonFileModel> checkedFileList);
    }
}
