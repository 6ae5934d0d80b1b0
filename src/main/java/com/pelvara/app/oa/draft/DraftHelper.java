/*
 * Static helpers for draft editing. Two list dialogs forward the chosen row to a
 * DraftActionListener, and a delete call closes the calling activity. Two builders return
 * RequestConfig objects for creating or updating a draft. After a successful delete,
 * postRefreshEvent broadcasts RefreshDraftList on the default EventBus, and DraftBoxActivity
 * handles that event by reloading its list.
 */
package com.pelvara.app.oa.draft;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.draft.model.DraftModel;
import com.pelvara.app.oa.draft.model.RefreshDraftList;
import com.pelvara.lib.sdk.utils.JsonUtils;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.RequestConfig;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.net.http.WbgResponse;

import de.greenrobot.event.EventBus;

public class DraftHelper {

    /**
     * Row order selects the callback: index 0 discards changes and index 1 saves a new draft; any
     * other index does nothing.
     */
    public static void showSaveDraftDialog(Context context, final DraftActionListener listener) {

        new MaterialDialog.Builder(context).items(
                context.getString(R.string.draft_not_save),
                context.getString(R.string.draft_save_to_draftbox)
        ).itemsCallback(new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                switch (which) {
                    case 0:
                        listener.discardChanges();
                        break;
                    case 1:
                        listener.saveAsDraft();
                        break;
                }
            }
        }).build().show();
    }

    /**
     * For an existing draft, index 0 deletes it, 1 saves the edits and 2 drops them. Reordering
     * the items means reordering the switch to match.
     */
    public static void showDraftChangeDialog(Context context, final DraftActionListener listener) {
        new MaterialDialog.Builder(context).items(
                context.getString(R.string.draft_delete_draft),
                context.getString(R.string.draft_save_change),
                context.getString(R.string.draft_abandon_change)
        ).itemsCallback(new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                switch (which) {
                    case 0:
                        listener.deleteDraft();
                        break;
                    case 1:
                        listener.saveChanges();
                        break;
                    case 2:
                        listener.discardChanges();
                        break;
                }
            }
        }).build().show();
    }

    /**
     * The id is appended to the path, so draft id 42 gives draftBox/delete/42. The activity
     * finishes on both error and success, with a toast of the server message on error; only
     * success posts the refresh event.
     */
    public static void deleteDraft(final Activity activity, String id) {
        PelvaraRestClient.deleteWithJsonCallback(activity, "draftBox/delete/" + id, null, null, new ResponseCallback<WbgResponse<Void>>() {
            @Override
            public void onError(String errorCode, String errorMessage) {
                Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show();
                activity.finish();
            }

            @Override
            public void onSuccess(WbgResponse<Void> response) {
                activity.finish();
                // Lets a listening draft list reload so the deleted entry disappears.
                postRefreshEvent();
            }
        });
    }

    /**
     * Method code 2 is used for creating and 3 for updating.
     */
    public static RequestConfig createDraftRequest(Context context, DraftModel draft) {
        RequestConfig requestConfig = new RequestConfig();
        // The draft is serialized to JSON as the request body, and the context is used as the
        // request tag.
        requestConfig.setType(2).setUrl("draftBox/create").setTag(context).setJsonBody(JsonUtils.toJson(draft));
        return requestConfig;
    }

    public static RequestConfig updateDraftRequest(Context context, DraftModel draft) {
        RequestConfig requestConfig = new RequestConfig();
        requestConfig.setType(3).setTag(context).setUrl("draftBox/update").setJsonBody(JsonUtils.toJson(draft));
        return requestConfig;
    }

    /**
     * Every subscriber registered for RefreshDraftList on the default bus receives this event.
     */
    public static void postRefreshEvent() {
        EventBus.getDefault().post(new RefreshDraftList());
    }
}
