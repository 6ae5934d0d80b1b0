/*
 * Runs collect and delete actions for detail screens tied to one Activity. collectDetail hands a
 * detail to CollectionUtil according to its module type. Deleting starts with confirmDelete, which
 * on confirmation calls deleteRemote to send a delete request built from getModulePath. On
 * success, onDeleteSucceeded clears the local cache, sets result 10002 and finishes the activity,
 * and then a broadcast and a DeleteEvent tell other screens to refresh.
 */
package com.pelvara.app.oa.outdoor;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.collection.CollectionUtil;
import com.pelvara.app.oa.core.database.WorkDetailsDao;
import com.pelvara.app.oa.core.model.BasicDetailModel;
import com.pelvara.app.oa.outdoor.model.OutdoorDetail;
import com.pelvara.app.oa.report.model.DeleteEvent;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.net.http.WbgResponse;

import de.greenrobot.event.EventBus;

/**
 * 收藏/删除操作
 */
public class OutdoorActionHelper {

    private Activity activity;

    public OutdoorActionHelper(Activity activity) {
        this.activity = activity;
    }


    /**
     * Types 101, 104 and 105 share collectRAP, with the type passed as text. Type 106 casts detail
     * to OutdoorDetail, so for that type detail must be one. Any other type does nothing.
     */
    public void collectDetail(BasicDetailModel detail, int type, View btCollect) {
        if (activity == null || detail == null) return;
        switch (type) {
            case 101:
            case 104:
            case 105:
                CollectionUtil.collectRAP(activity, btCollect, String.valueOf(type), detail.id, detail.createdById, detail.title, detail.content, detail.attachments, detail.newAttachments);
                break;

            case 106:
                CollectionUtil.collectOutdoor(activity, btCollect, detail.id, detail.createdById, detail.title, ((OutdoorDetail)detail).place, ((OutdoorDetail)detail).poi, ((OutdoorDetail)detail).endAt + "", detail.attachments, detail.newAttachments,((OutdoorDetail)detail).startToEnd);
                break;
            default:
                break;
        }
    }

    public interface OnDeleteListener{
        void onDeleted();
    }

    private OnDeleteListener deleteListener;

    /**
     * The dialog text puts the name from getModuleName into the activity_delete_dialog string, and
     * an unknown type inserts an empty name. Only the positive button triggers the request.
     */
    public void confirmDelete(final long id, final int moduleType) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity)
                .content(String.format(activity.getString(R.string.activity_delete_dialog),
                        getModuleName(moduleType)))
                .positiveText(activity.getString(R.string.confirm))
                .negativeText(activity.getString(R.string.cancel))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        deleteRemote(id, moduleType);
                    }
                });
        builder.build().show();
    }


    /**
     * For a type with no path, nothing is sent and no dialog appears. For example, type 106 with
     * id 42 sends a delete to "outdoor/42". The progress dialog is shown, and later dismissed in
     * onFinish, only when the activity is a BaseActivity.
     */
    private void deleteRemote(final long id, final int moduleType) {
        String path = getModulePath(moduleType);
        if (!TextUtils.isEmpty(path)) {
            if (activity instanceof BaseActivity) {
                ((BaseActivity) activity).showDialog();
            }
            PelvaraRestClient.deleteBuilder(path + "/" + id)
                    .tag(activity)
                    .execute(new ResponseCallback<WbgResponse<String>>() {
                        @Override
                        public void onSuccess(WbgResponse<String> response) {
                            super.onSuccess(response);
                            Toast.makeText(activity, R.string.delete_ok, Toast.LENGTH_SHORT).show();
                            // Runs before the broadcast and the event, so the activity is already
                            // finishing when other screens are told to refresh.
                            onDeleteSucceeded(id, moduleType);
                            Intent intent = new Intent("crm.weibangong.ai.action.task");
                            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);

                            // 删除成功后，通知其他页面刷新
                            DeleteEvent event = new DeleteEvent(String.valueOf(id), String.valueOf(moduleType));
                            EventBus.getDefault().post(event);

                            if (deleteListener != null){
                                deleteListener.onDeleted();
                            }
                        }

                        @Override
                        public void onError(String errorCode, String errorMsg) {
                            super.onError(errorCode, errorMsg);
                            // Shows the server message only when one is present; an empty error
                            // gives the user no toast.
                            if (!TextUtils.isEmpty(errorMsg))
                                Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            if (activity instanceof BaseActivity) {
                                ((BaseActivity) activity).dismissDialog();
                            }
                        }
                    });
        }
    }

    /**
     * 删除缓存并关闭页面
     */
    public void onDeleteSucceeded(long id, int moduleType) {
        // 删除缓存
        WorkDetailsDao.getInstance().deleteDetail(String.valueOf(id),String.valueOf(moduleType));
        // Uses result code 10002 rather than RESULT_OK, so a screen that started this one for a
        // result receives 10002 after a deletion.
        activity.setResult(10002);
        activity.finish();
    }

    /**
     * 类型 转  删除请求的路径
     */
    private String getModulePath(int moduleType) {
        // Returns null for unmapped types, which deleteRemote treats as nothing to delete. Types
        // 103 and 602 have paths here even though collectDetail ignores them.
        String binUrl = null;
        if (moduleType == 101) {
            binUrl = "reports";
        } else if (moduleType == 104) {
            binUrl = "announcements";
        } else if (moduleType == 105) {
            binUrl = "posts";
        }else if (moduleType == 106){
            binUrl = "outdoor";
        } else if (moduleType == 103) {
            binUrl = "project/v2/tasks";
        } else if (moduleType == 602) {
            binUrl = "project/projects/news";
        }
        return binUrl;
    }

    /**
     * 类型 转  删除提示的标题
     */
    private String getModuleName(int moduleType) {
        // Falls back to an empty string so the dialog text still formats for unknown types.
        String binUrl = "";
        if (moduleType == 101) {
            binUrl = "汇报";
        } else if (moduleType == 104) {
            binUrl = "公告";
        } else if (moduleType == 105) {
            binUrl = "分享";
        } else if (moduleType ==106){
            binUrl = "拜访";
        } else if (moduleType == 103) {
            binUrl = "任务";
        } else if (moduleType == 602) {
            binUrl = "项目动态";
        }
        return binUrl;
    }

}
