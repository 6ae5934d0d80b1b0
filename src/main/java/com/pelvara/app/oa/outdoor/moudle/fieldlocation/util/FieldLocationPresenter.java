/*
 * Decides whether the field-location menu and the field-status indicator are shown, and opens the
 * field-location screens when the menu is used. The constructor fires the feature check and the
 * status check together; both are asynchronous and report back only through FieldLocationCallback.
 * The feature check chains a second request that stores in traceUser whether the user is a trace
 * user. startFieldLocation and the map launch later read that value. When the context is a
 * BaseActivity, each request except the status check shows the loading dialog and hides it when
 * its result arrives.
 */
package com.pelvara.app.oa.outdoor.moudle.fieldlocation.util;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.MapActivity;
import com.pelvara.app.oa.core.WbgApplicationLike;
import com.pelvara.app.oa.outdoor.model.FieldAllowModel;
import com.pelvara.app.oa.outdoor.model.FieldPermission;
import com.pelvara.app.oa.outdoor.model.ODFieldResponseModel;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.ODFieldLocationActivity;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.json.JsonHelper;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.utils.JsonUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 外勤定位Presenter
 * 功能：1、判断[外勤定位]菜单是否显示
 * 2、点击菜单跳转功能
 */
public class FieldLocationPresenter {

    public interface FieldLocationCallback {
        void showField(boolean isShow); //是否显示外勤定位菜单

        void showFieldStatus(boolean isShow); //是否显示外勤状态
    }

    /**
     * Used for every request, and also for the loading dialog when it is a BaseActivity.
     */
    private Context context;

    /**
     * May be null; each call site checks it before use.
     */
    private FieldLocationCallback callback; //返回结果

    /**
     * Stays false until the trace-user request returns true, so an admin who taps before that
     * reply gets the direct shortcut in startFieldLocation.
     */
    private boolean traceUser = false;

    public FieldLocationPresenter(Context context, FieldLocationCallback callback) {
        this.context = context;
        this.callback = callback;
        // Both checks start at once, and the order in which their callbacks arrive is not fixed.
        checkFeatureOpen();
        checkFieldStatus();
    }

    /**
     * 判断拜访轨迹功能开通
     */
    private void checkFeatureOpen() {
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).showDialog();
        }
        // Menu flow: if the feature is off or unpaid, the body cannot be parsed, or there is no
        // response, the menu is hidden. Otherwise admins see it at once, and non-admins see it
        // only if the trace-user request returns true.
        PelvaraRestClient.getWithResultCallback(context, "feature/featureopen/3", null, new PelvaraRestClient.ResultCallback() {
            @Override
            public void onResult(String tag, JSONObject response, JSONArray resultArray, String errorMsg) {
                if (context instanceof BaseActivity) {
                    ((BaseActivity) context).dismissDialog();
                }
                if (response != null) {
                    FieldPermission permission = JsonHelper.parseObject(response.toString(), FieldPermission.class);
                    if (permission == null || !permission.isOpen() || !permission.isPay()) {
                        //不显示"外勤定位"菜单
                        if (callback != null) {
                            callback.showField(false);
                        }
                    } else {
                        // The loading dialog, dismissed at the top of this callback, is shown
                        // again for the nested request.
                        if (context instanceof BaseActivity) {
                            ((BaseActivity) context).showDialog();
                        }
                        if (Account.getInstance().isFieldLocationAdmin() && callback != null) {
                            callback.showField(true); //显示定位菜单
                        }
                        PelvaraRestClient.getWithResultCallback(context, "outdoorTraceConfig/isOutdoorTraceUser", null, new PelvaraRestClient.ResultCallback() {
                            @Override
                            public void onResult(String tag, JSONObject response, JSONArray resultArray, String errorMsg) {
                                if (context instanceof BaseActivity) {
                                    ((BaseActivity) context).dismissDialog();
                                }
                                // With no response here, nothing is reported for non-admins and
                                // traceUser keeps its previous value.
                                if (response != null) {
                                    // The "result" field is parsed as a Boolean, and a null parse
                                    // counts as false for both traceUser and the menu.
                                    Boolean isFieldLocationUser = JsonHelper.parseObject(JsonUtils.getString(response, "result"), Boolean.class);
                                    traceUser = isFieldLocationUser == null ? false : isFieldLocationUser;
                                    if (!Account.getInstance().isFieldLocationAdmin() && callback != null) {
                                        callback.showField(isFieldLocationUser == null ? false : isFieldLocationUser); //显示定位菜单
                                    }
                                }
                            }
                        });
                    }
                } else {
                    if (callback != null) {
                        callback.showField(false); //不显示外勤定位
                    }
                }
            }
        });
    }

    /**
     * 点击外勤定位Bar跳转
     */
    public void startFieldLocation() {
        /**
         * 1、如果是"轨迹管理员"且不是轨迹用户,直接跳转到外勤定位页面
         * 2、否则接口查询用户状态:
         *  a.如果有权限,跳转到外勤地图开始外勤定位;
         *        如果无权限,提示用户需要授权
         *  b.点击"需要授权"中的"同意"后,调用接口保存用户授权状态,
         *        如果成功则跳转到外勤定位界面.
         */
        if (Account.getInstance().isFieldLocationAdmin() && (!traceUser)) {
            // Admins who are not trace users skip the permission request and open the location
            // screen directly.
            ODFieldLocationActivity.runActivity(context);
        } else {
            /**
             * 检查用户是否可以使用工作轨迹功能
             */
            if (context instanceof BaseActivity) {
                ((BaseActivity) context).showDialog();
            }
            PelvaraRestClient.getWithResultCallback(context, "outdoorTraceConfig/isUserAllow", null, new PelvaraRestClient.ResultCallback() {
                @Override
                public void onResult(String tag, JSONObject response, JSONArray resultArray, String errorMsg) {
                    if (context instanceof BaseActivity) {
                        ((BaseActivity) context).dismissDialog();
                    }
                    // Only an empty tag counts as success. On a non-empty tag, a null response or
                    // an unparsable body, nothing happens beyond hiding the loading dialog.
                    if (TextUtils.isEmpty(tag)) {
                        if (response != null) {
                            FieldAllowModel mFieldAllowModel = JsonHelper.parseObject(response.toString(), FieldAllowModel.class);
                            if (mFieldAllowModel != null) {
                                // Allowed users go straight to the map; otherwise the server's
                                // message is used in the consent dialog.
                                if (mFieldAllowModel.isResult()) {
                                    openFieldLocationMap(traceUser); // 跳转到外勤定位界面
                                } else {
                                    showPermissionDialog(mFieldAllowModel.getMessage());
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * 显示授权外勤定位弹出框
     *
     * @param msg 提示信息
     */
    private void showPermissionDialog(String msg) {
        // Uses a fixed prompt when the server sends no message. Agreeing saves consent through
        // saveUserStatus, and declining only closes the dialog.
        com.afollestad.materialdialogs.AlertDialogWrapper.Builder builder = new com.afollestad.materialdialogs.AlertDialogWrapper.Builder(context);
        builder.setTitle(R.string.od_field_location_permission);
        if (!TextUtils.isEmpty(msg)) {
            builder.setMessage(msg);
        } else {
            builder.setMessage("是否授权开启拜访轨迹");
        }
        builder.setPositiveButton("同意", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                saveUserStatus();
            }
        });
        builder.setNegativeButton("暂不", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * 确定授权,调用接口保存授权
     */
    private void saveUserStatus() {
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).showDialog();
        }
        PelvaraRestClient.postWithResultCallback(context, "outdoorTraceConfig/saveUserStatus", null, null, new PelvaraRestClient.ResultCallback() {
            @Override
            public void onResult(String tag, JSONObject response, JSONArray resultArray, String errorMsg) {
                if (context instanceof BaseActivity) {
                    ((BaseActivity) context).dismissDialog();
                }
                // A non-empty tag is shown as a toast and ends the callback before the body is
                // read.
                if (!TextUtils.isEmpty(tag)) {
                    Toast.makeText(context, tag, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (response != null) {
                    Boolean isSuccess = JsonHelper.parseObject(JsonUtils.getString(response, "result"), Boolean.class);
                    // Only an explicit true in "result" opens the map; false, null or an
                    // unparsable value shows the failure toast.
                    if (isSuccess == null ? false : isSuccess) { //调用成功,跳转外勤界面
                        openFieldLocationMap(traceUser);
                    } else { //调用失败,提示用户失败
                        Toast.makeText(context, "轨迹授权失败", Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });
    }

    /**
     * 跳转到地图开始外勤之旅
     *
     * @param traceUser 是否是轨迹用户
     */
    private void openFieldLocationMap(boolean traceUser) {
        Bundle b = new Bundle();
        // The trace-user flag goes to MapActivity under "bundle_key", with its value as it stands
        // when this call is made.
        b.putBoolean("bundle_key", traceUser);
        MapActivity.runFieldLocationActivity(context, b);
    }

    /**
     * 检查外勤状态
     */
    public void checkFieldStatus() {
        Map<String, String> params = new HashMap<>();
        // Keyed by the device identifier from getUDID rather than by the account.
        params.put("uuid", WbgApplicationLike.getUDID());
        // Unlike the other requests, this one is tagged with the context and shows no loading
        // dialog.
        PelvaraRestClient.getBuilder("outdoorTrace/ifEnded").tag(context)
                .params(params).execute(new ResponseCallback<WbgResponse<ODFieldResponseModel>>() {
            @Override
            public void onSuccess(WbgResponse<ODFieldResponseModel> response) {
                super.onSuccess(response);
                if (response != null) {
                    ODFieldResponseModel result = response.data;
                    boolean isShow = false;
                    if (result != null) {
                        String res = result.result;
                        // Status mapping: "0" or "2" shows the indicator, while "1", null, empty
                        // or any other value hides it. For example, res "2" gives isShow true and
                        // res "1" gives false.
                        if (!TextUtils.isEmpty(res) && !TextUtils.equals(res, "1")) {
                            isShow = TextUtils.equals(res, "0") || TextUtils.equals(res, "2");
                        }
                    }
                    // Admins never get a status callback, and a null response sends nothing.
                    if (callback != null && !Account.getInstance().isFieldLocationAdmin()) {
                        callback.showFieldStatus(isShow);
                    }
                }
            }

            @Override
            public void onError(String error, String message) {
                // Errors go only to the base handling, so on failure the callback is not called
                // and the indicator keeps its current state.
                super.onError(error, message);
            }
        });
    }
}
