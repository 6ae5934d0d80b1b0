/*
 * Status messages posted between approval screens, plus a static helper for the hybrid layer. Each
 * factory builds a fresh instance through the private constructor and sets one status code, along
 * with any id, type or submit flag it needs. The is-methods compare against that code, so each
 * instance answers true to exactly one of the six status checks. Only submit events carry
 * approvalType and submitStatus, and only delete, edit and submit events carry an id.
 */
package com.pelvara.app.oa.approval.event;

import com.pelvara.app.oa.hybrid.CodeMessage;
import com.pelvara.lib.sdk.utils.JsonUtils2;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

public final class StatusEvent {
    private static final int STATUS_CLOSE_PAGE = 1;
    private static final int STATUS_REFRESH_DATA = 2;
    private static final int STATUS_DELETE_APPROVAL = 3;
    private static final int STATUS_EDIT_APPROVAL = 4;
    private static final int STATUS_APPROVAL_SUBMIT = 5;
    private static final int STATUS_APPROVAL_FORM_CREATE = 6;

    private String id; // 数据id
    private String approvalType; // 审批类型
    /**
     * Only buildSubmitEvent sets this; on every other event it stays false.
     */
    private boolean submitStatus = false; //用于表示提交是否成功
    private int _status;

    private StatusEvent(){
    }

    public static StatusEvent buildClosePageEvent(){
        StatusEvent event = new StatusEvent();
        event._status = STATUS_CLOSE_PAGE;
        return event;
    }

    public static StatusEvent buildSubmitEvent(String id, String approvalType, boolean submitStatus){
        StatusEvent event = new StatusEvent();
        event._status = STATUS_APPROVAL_SUBMIT;
        event.id = id;
        event.approvalType = approvalType;
        event.submitStatus = submitStatus;
        return event;
    }

    public static StatusEvent buildRefreshEvent(){
        StatusEvent event = new StatusEvent();
        event._status = STATUS_REFRESH_DATA;
        return event;
    }

    public static StatusEvent buildDeleteItemEvent(String id){
        StatusEvent event = new StatusEvent();
        event.id = id;
        event._status = STATUS_DELETE_APPROVAL;
        return event;
    }

    public static StatusEvent buildEditApprovalEvent(String id){
        StatusEvent event = new StatusEvent();
        event.id = id;
        event._status = STATUS_EDIT_APPROVAL;
        return event;
    }

    public static StatusEvent buildFormCreateEvent(){
        StatusEvent event = new StatusEvent();
        event._status = STATUS_APPROVAL_FORM_CREATE;
        return event;
    }

    /**
     * Builds a JSON object with the keys id, name and type, wraps its text with the code in a
     * CodeMessage, and posts that on the default EventBus; it creates no StatusEvent.
     */
    public static void hybridBridge(int code, String id, String type, String name) {
        JSONObject object =  new JSONObject();
        JsonUtils2.putObject(object, "id", id);
        JsonUtils2.putObject(object, "name", name);
        JsonUtils2.putObject(object, "type", type);
        CodeMessage message =  new CodeMessage(code, object.toString());
        EventBus.getDefault().post(message);
    }

    public boolean isCloseEvent(){
        return STATUS_CLOSE_PAGE == _status;
    }

    public boolean isRefreshEvent(){
        return STATUS_REFRESH_DATA == _status;
    }

    public boolean isDeleteItemEvent(){
        return STATUS_DELETE_APPROVAL == _status;
    }

    public boolean isEditApprovalEvent(){
        return STATUS_EDIT_APPROVAL == _status;
    }
    //发起审批结果
    public boolean isApprovalSubmitEvent(){
        return STATUS_APPROVAL_SUBMIT == _status;
    }
    //发起审批结果
    public boolean isApprovalSubmitSuccess(){
        // Both this and the fail check first require a submit event, so a close or refresh event
        // counts as neither success nor failure.
        return isApprovalSubmitEvent() && submitStatus;
    }
    //发起审批结果
    public boolean isApprovalSubmitFail(){
        return isApprovalSubmitEvent() && !submitStatus;
    }
    public boolean isFormCreateEvent(){
        return STATUS_APPROVAL_FORM_CREATE == _status;
    }

    /**
     * Null for close, refresh and form-create events, which set no id.
     */
    public String getId() {
        return this.id;
    }

    public String getApprovalType() {
        return this.approvalType;
    }
}
