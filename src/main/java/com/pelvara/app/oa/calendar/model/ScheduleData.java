/*
 * Represents one calendar schedule and converts it between its stored and transmitted forms.
 * Instances come from a JSON string, a JSONObject, a JSONArray, a database cursor's "object"
 * column, a draft, or a copy of another instance. They go back out as ContentValues for the local
 * table and as JSON request bodies for create, update, delete, accept and refuse. The repeat
 * setters parse encoded strings into derived lists and end-type fields, and buildData re-runs them
 * after parsing so those derived fields match the raw values. The class is also a Comparator that
 * puts pending invitations first.
 */
package com.pelvara.app.oa.calendar.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.pelvara.app.oa.associate.model.RelateModel;
import com.pelvara.app.oa.calendar.manager.DateUtils;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.draft.model.DraftModel;
import com.pelvara.lib.account.session.ServerEnv;
import com.pelvara.lib.sdk.json.JsonConverter;
import com.pelvara.lib.sdk.utils.JsonUtils;
import com.pelvara.lib.sdk.utils.NumberUtils;
import com.lanritor.contact.UserMeta;
import com.lanritor.file.model.CommonFileModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * compare never reads this instance, so any ScheduleData, even an empty one, can serve as the
 * comparator for sorting a list.
 */
public class ScheduleData implements Serializable, Comparator<ScheduleData> {
    public static final String SCHEDULE_DATA = "schedule_data";
    public static final int DAY_TYPE_DEFAULT = 0;//默认模式
    public static final int DAY_TYPE_BEGIN = 1;// 以某月某日为开始日的全天日程
    public static final int DAY_TYPE_END = 2;// 以某月某日为结束日的全天日程
    public static final int DAY_TYPE_ALL_DAY = 3;// 以某月某日为开始日的整天日程
    /**
     * 1000 * 60 * 60 * 24 = 86,400,000 ms; setRepeatEnd uses it to push a by-time end date to the
     * last second of that day.
     */
    public static final long DAY_MILLS = 1000 * 60 * 60 * 24;// 一天

    public static final int REPEAT_STATUS_NO = 0; // 非重复日程
    public static final int REPEAT_STATUS_YES = 1;//重复日程
    public static final int REPEAT_TYPE_NONE = 0;  // 不重复
    public static final int REPEAT_TYPE_DAY = 1;  // 每天
    public static final int REPEAT_TYPE_WEEK = 2; //每周
    public static final int REPEAT_TYPE_MONTH = 3; //每月
    public static final int REPEAT_TYPE_YEAR = 4;  // 每年
    /**
     * setRepeatEnd reads a repeatEnd of 1 to 100 as an occurrence count, and any other nonzero
     * value as an end time in milliseconds.
     */
    public static final int MAX_REPEAT_NUMS = 100; //最大重复次数

    public static final int REPEAT_END_TYPE_FOREVER = 0; //永不结束
    public static final int REPEAT_END_TYPE_BY_TIME = 1; //根据时间来结束
    public static final int REPEAT_END_TYPE_BY_NUMS = 2; //根据次数来结束


    public static final int SCHEDULE_STATUS_DELETED = 40012; // 删除
    public static final int SCHEDULE_STATUS_REFUSED = 40017; // 拒绝参加

    //邀请状态 0 待接受 1 已接受 2 已拒绝 3 被邀请人客户日程
    public static final int INVITED_STATUS_DEFAULT = 0;
    public static final int INVITED_STATUS_ACCEPT = 1;
    public static final int INVITED_STATUS_REFUSE = 2;
    public static final int INVITED_STATUS_CUSTOMER = 3;
    private static final long serialVersionUID = -7082457500243798519L;

    /**
     * 联系人ID  用于查询日程
     */
    public static final String COLOMN_CUSTOMERID = "customerId";

    /**
     * 参与人状态  用于查询日程
     */
    public static final String COLOMN_ISINVITED = "isInvited";

    public static final String COLOMN_CURRENTN = "currentN";
    /**
     * 日程ID
     */
    public static final String COLUMN_SCHEDULEID = "id";

    /**
     * 提醒
     */
    public static final String COLUMN_ALERT = "alert";

    /**
     * 日程开始时间
     */
    public static final String COLUMN_STARTAT = "startAt";


    /**
     * 日程结束时间
     */
    public static final String COLUMN_ENDAT = "endAt";

    /**
     * 创建人
     */
    public static final String COLUMN_CREATORBYID = "createdById";

    /**
     * 创建时间
     */
    public static final String COLUMN_CREATEDAT = "createdAt";

    public static final String COLUMN_UPDATEBYID = "updatedById";

    /**
     * 更新时间
     */
    public static final String COLUMN_UPDATEAT = "updatedAt";


    /**
     * 标题
     */
    public static final String COLUMN_CONTENT = "content";

    /**
     * 地点
     */
    public static final String COLUMN_LOCATION = "location";

    public static final String COLUMN_LOC = "loc";

    /**
     * 备注
     */
    public static final String COLUMN_NOTE = "note";

    /**
     * 关联客户
     */
    public static final String COLUMN_RELATED = "relate";

    public static final String COLUMN_STATUS = "inviteStatus";

    public static final String COLUMN_COMMENTCOUNT = "commentCount";

    public static final String COLUMN_LIKECOUNT = "likeCount";

    public static final String COLUMN_ALERT_TIME = "alertTime";

    public static final String COLUMN_REMIND_OFFSET = "remindOffset";

    public static final String COLUMN_REMIND = "remind";

    //被邀请人
    public static final String COLUMN_INVITED = "invited";

    //是否重复日程
    public static final String COLUMN_REPEAT_STATUS = "repeatStatus";

    //重复类型 (1:每日 2:每周 3:每月 4:每年)
    public static final String COLUMN_REPEAT_TYPE = "repeatType";

    //重复日期|频率
    public static final String COLUMN_REPEAT_FREQUENCY = "repeatFrequency";

    //重复日期时间点，以#分隔
    public static final String COLUMN_REPEAT_FREQUENCY_DETAIL = "repeatFrequencyDetail";

    //结束方式 (0:无限 毫秒:某个时间 整数:次数)
    public static final String COLUMN_REPEAT_END = "repeatEnd";

    //排除的日程时间
    public static final String COLUMN_REPEAT_EXCLUDE = "repeatExclude";

    private int commentCount;
    private int likeCount;
    private int dayType = DAY_TYPE_DEFAULT;  // 默认模式 或者 全天 或者 开始日或者结束日
    private int repeatStatus;   //是否重复日程
    private int repeatType;//重复类型 (1:每日 2:每周 3:每月 4:每年)
    private int repeatFrequency;//重复日期
    private String repeatFrequencyDetail;//重复日期时间点，以#分隔
    private String repeatExclude;//排除的日程时间
    /**
     * Raw encoded end value; setRepeatEnd splits it into repeatEndType plus either repeatEndTime
     * or repeatMaxNums.
     */
    private long repeatEnd;//结束方式 (0:无限 毫秒:某个时间 整数:次数)
    private long repeatEndAt;
    private int repeatEndType = REPEAT_END_TYPE_FOREVER;//结束类型 (0:永不结束 1:按时间 2:按次数)
    private long repeatEndTime;
    private int repeatMaxNums;//按次数结束时的重复次数
    /**
     * Derived lists: the two repeat lists are rebuilt by setRepeatFrequencyDetail, and the exclude
     * list by setRepeatExclude or extended by addRepeatExcludeTime. They are never sent on their
     * own, so edit them only through those methods.
     */
    private List<Integer> repeatStartTimeNums = new ArrayList<Integer>();
    private List<Long> repeatStartTimeMills = new ArrayList<Long>();
    private List<Long> repeatExcludeTimeList = new ArrayList<>();
    private String id;
    private String title;
    private String tenantId;
    private long createdAt;
    private long updatedAt;
    private String createdById;
    private UserMeta createdByIdInfo;
    private String updatedById;
    private UserMeta updatedByIdInfo;
    private String ownerId;
    private UserMeta ownerIdInfo;
    private long startAt;
    private long endAt;
    private String content;
    private List<String> attachments;  // 附件
    private int alert;
    private String note;//备注
    private long alertTime;
    private int isInvited;//判断是否是被邀请人日程
    private ScheduleInvited invited;
    private List<UserMeta> notifyIdsInfo;
    private RelateModel relate;
    private String loc;
    private String coordinate;
    private long noticedAt;//日程提醒时间
    private int noticed;
    private int inviteStatus;//日程接受状态
    private long now;
    private int currentN;
    private List<Long> notifyIds;
    private CustomerModel associateCustomer;//关联的客户
    private String customerId;  //客户ID
    private List<CommonFileModel> newAttachments;  // 日程附件
    private String conferenceId; //会议预约ID
    private String chamberId; //会议室预约ID
    private String from;

    /**
     * Returns null for a null source. Fields are copied one by one, so object fields such as
     * attachments, invited, relate and the user infos stay shared with the source. Only the three
     * repeat lists get fresh copies.
     */
    public static ScheduleData builder(ScheduleData o) {
        ScheduleData data = null;
        if (o != null) {
            data = new ScheduleData();
            data.id = o.id;
            data.title = o.title;
            data.tenantId = o.tenantId;
            data.createdAt = o.createdAt;
            data.createdById = o.createdById;
            data.createdByIdInfo = o.createdByIdInfo;
            data.updatedAt = o.updatedAt;
            data.updatedById = o.updatedById;
            data.updatedByIdInfo = o.updatedByIdInfo;
            data.ownerId = o.ownerId;
            data.ownerIdInfo = o.ownerIdInfo;
            data.content = o.content;
            data.startAt = o.startAt;
            data.endAt = o.endAt;
            data.alertTime = o.alertTime;
            data.alert = o.alert;
            data.note = o.note;
            data.loc = o.loc;
            data.coordinate = o.coordinate;
            data.attachments = o.attachments;
            data.newAttachments = o.newAttachments;
            data.noticedAt = o.noticedAt;
            data.noticed = o.noticed;
            data.inviteStatus = o.inviteStatus;
            data.commentCount = o.commentCount;
            data.likeCount = o.likeCount;
            data.invited = o.invited;
            data.isInvited = o.isInvited;
            data.customerId = o.customerId;
            data.associateCustomer = o.associateCustomer;
            data.repeatStatus = o.repeatStatus;
            data.repeatType = o.repeatType;
            data.repeatFrequency = o.repeatFrequency;
            data.repeatFrequencyDetail = o.repeatFrequencyDetail;
            data.repeatEnd = o.repeatEnd;
            data.repeatEndAt = o.repeatEndAt;
            data.repeatExclude = o.repeatExclude;
            data.relate = o.relate;
            data.notifyIds = o.notifyIds;
            data.notifyIdsInfo = o.notifyIdsInfo;
            data.now = o.now;
            data.chamberId = o.chamberId;
            data.from = o.from;
            data.conferenceId = o.conferenceId;
            data.dayType = o.dayType;
            data.currentN = o.currentN;

            data.repeatEndType = o.repeatEndType;
            data.repeatEndTime = o.repeatEndTime;
            data.repeatMaxNums = o.repeatMaxNums;

            // The copy gets its own lists, so addRepeatExcludeTime on the copy does not change the
            // source's exclusions.
            data.repeatStartTimeMills = new ArrayList<Long>();
            for (long time : o.repeatStartTimeMills) {
                data.repeatStartTimeMills.add(time);
            }
            data.repeatStartTimeNums = new ArrayList<Integer>();
            for (Integer nums : o.repeatStartTimeNums) {
                data.repeatStartTimeNums.add(nums);
            }
            data.repeatExcludeTimeList = new ArrayList<Long>();
            for (long time : o.repeatExcludeTimeList) {
                data.repeatExcludeTimeList.add(time);
            }
        }
        return data;
    }

    /**
     * Reads only the "object" column written by change2ContentValues. The cursor must already sit
     * on a row. A null or closed cursor gives null, and so does an empty column through
     * builder(String).
     */
    public static ScheduleData builder(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            return builder(cursor.getString(cursor.getColumnIndex("object")));
        }
        return null;
    }

    /**
     * Unlike the String overload, a null input gives an empty instance here, not null.
     */
    public static ScheduleData builder(JSONObject jsonObject) {
        if (jsonObject == null) {
            return new ScheduleData();
        }
        return builder(jsonObject.toString());
    }

    /**
     * An empty or null string returns null. Otherwise the parsed object goes through buildData so
     * the derived repeat fields are filled in.
     */
    public static ScheduleData builder(String string) {
        if (TextUtils.isEmpty(string))
            return null;
        ScheduleData scheduleData = JsonConverter.fromJson(string, ScheduleData.class);
        return buildData(scheduleData);
    }

    /**
     * Each element goes through builder(JSONObject). An element that is not an object is logged
     * and skipped, so the result can be shorter than the array.
     */
    public static List<ScheduleData> builder(JSONArray jsonarray) {
        List<ScheduleData> scheduleDataArrayList = new ArrayList<>();
        for (int i = 0; i < jsonarray.length(); i++) {
            try {
                ScheduleData scheduleData = builder(jsonarray.getJSONObject(i));
                scheduleDataArrayList.add(scheduleData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return scheduleDataArrayList;
    }

    /**
     * Re-applies each repeat value through its setter. If repeatType is REPEAT_TYPE_NONE,
     * setRepeatType first resets frequency, detail, end and exclude, and the later calls then
     * re-parse those reset values. setRepeatFrequencyDetail uses startAt, which the parsed object
     * already holds.
     */
    public static ScheduleData buildData(ScheduleData scheduleData) {
        if (scheduleData != null) {
            scheduleData.setRepeatType(scheduleData.getRepeatType());
            scheduleData.setRepeatStatus(scheduleData.getRepeatStatus());
            scheduleData.setRepeatEnd(scheduleData.getRepeatEnd());
            scheduleData.setRepeatFrequencyDetail(scheduleData.getRepeatFrequencyDetail());
            scheduleData.setRepeatExclude(scheduleData.getRepeatExclude());
        }
        return scheduleData;
    }

    /**
     * setStartAt must run before setRepeatFrequencyDetail, since the detail's times are offset
     * from startAt. setAlertTime also sets the alert flag. Each draft attachment id becomes a URL
     * through ServerEnv.buildQiniuUrl.
     */
    public static ScheduleData builder(DraftModel model) {
        ScheduleData data = new ScheduleData();
        data.setContent(model.content);
        data.setLoc(model.loc);
        data.setCoordinate(model.coordinate);
        data.setStartAt(model.startAt);
        data.setEndAt(model.endAt);
        data.setAlertTime(model.alertTime);
        data.setInvited(model.invited);
        data.setNote(model.note);
        data.setChamberId(model.chamberId);
        data.setConferenceId(model.conferenceId);
        List<String> attachments = new ArrayList<>();
        if (model.attachments != null) {
            for (CommonFileModel f : model.attachments) {
                attachments.add(ServerEnv.buildQiniuUrl(f.id));
            }
        }
        data.setAttachments(attachments);
        data.setNewAttachments(model.newAttachments);

        // 重复日程
        int repeatType = model.repeatType;
        data.setRepeatType(repeatType);
        // Repeat status comes from the type: 0 gives non-repeating, any other type gives
        // repeating. For type 0, setRepeatStatus(0) clears the repeat fields, but the draft's
        // frequency, detail, end and exclude are then set again on the lines below.
        if (repeatType == 0) {
            data.setRepeatStatus(0);
        } else {
            data.setRepeatStatus(1);
        }
        data.setRepeatFrequency(model.repeatFrequency);
        data.setRepeatFrequencyDetail(model.repeatFrequencyDetail);
        data.setRepeatEnd(model.repeatEnd);
        data.setRepeatEndAt(model.repeatEndAt);
        data.setRepeatExclude(model.repeatExclude);
        data.setRelate(model.relate);
        data.setNotifyIds(model.notifyIds);
        return data;
    }

    /**
     * Flat columns hold the fields used for querying and ordering. The full instance goes as JSON
     * into "object", which builder(Cursor) later reads back as the only source of truth.
     */
    public ContentValues change2ContentValues() {
        ContentValues values = new ContentValues();
        values.put("id", this.id);
        values.put("alert", this.alert);
        values.put("noticedAt", this.noticedAt);
        values.put("noticed", this.noticed);
        values.put("createdAt", this.createdAt);
        values.put("startAt", this.startAt);
        values.put("endAt", this.endAt);
        values.put("currentN", this.currentN);
        values.put("repeatType", this.repeatType);
        values.put("repeatFrequency", this.repeatFrequency);
        values.put("repeatExclude", this.repeatExclude);

        values.put("repeatEndType", this.repeatEndType);
        values.put("repeatEndTime", this.repeatEndTime);
        values.put("repeatMaxNums", this.repeatMaxNums);
        values.put("object", JsonConverter.toJson(this));
        return values;
    }

    /**
     * deleteType 0 sends an empty type and forces time to 0. Type 1 sends "today", and every other
     * value sends "later" with the given time. For example, (2, T, true) gives
     * {"deleteStart":T,"deleteType":"later","deleteConference":true}.
     */
    public static String buildDeletePostString(int deleteType, long time, boolean deleteConference) {

        JSONObject jsonObject = new JSONObject();
        String type = "";
        switch (deleteType) {
            case 0:
                type = "";
                time = 0;
                break;
            case 1:
                type = "today";
                break;
            default:
                type = "later";
                break;
        }

        try {
            jsonObject.put("deleteStart", time);
            jsonObject.put("deleteType", type);
            jsonObject.put("deleteConference", deleteConference);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Same type mapping as the delete body: 0 gives an empty type with start 0, 1 gives "today",
     * and anything else gives "later" with the given time.
     */
    public static String buildRefusePostString(int deleteType, long time) {

        JSONObject jsonObject = new JSONObject();
        String type = "";
        switch (deleteType) {
            case 0:
                type = "";
                time = 0;
                break;
            case 1:
                type = "today";
                break;
            default:
                type = "later";
                break;
        }

        try {
            jsonObject.put("refuseStart", time);
            jsonObject.put("refuseType", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Same mapping again: 0 gives an empty type with acceptStart 0, 1 gives "today", and anything
     * else gives "later".
     */
    public static String buildAcceptPostString(int acceptType, long time) {

        JSONObject jsonObject = new JSONObject();
        String type = "";
        switch (acceptType) {
            case 0:
                type = "";
                time = 0;
                break;
            case 1:
                type = "today";
                break;
            default:
                type = "later";
                break;
        }

        try {
            jsonObject.put("acceptStart", time);
            jsonObject.put("acceptType", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Starts from the full create body, then adds the exclusion string and updateStart/updateType.
     * scheduleTime uses the same 0 / 1 / other mapping as the delete body.
     */
    public static String buildUpdatePostString(ScheduleData scheduleData, long time, int scheduleTime) {
        JSONObject jsonObject = buildCreateJSON(scheduleData);
        String type = "";
        switch (scheduleTime) {
            case 0:
                type = "";
                time = 0;
                break;
            case 1:
                type = "today";
                break;
            default:
                type = "later";
                break;
        }
        try {
            jsonObject.put("repeatExclude", scheduleData.getRepeatExclude());
            jsonObject.put("updateStart", time);
            jsonObject.put("updateType", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    public static String buildCreateString(ScheduleData scheduleData) {
        return buildCreateJSON(scheduleData).toString();
    }

    /**
     * invited must be non-null, because the invited line calls toScheduleRequestJsonObject on it.
     * All puts share one try block, so a JSONException stops at that field and returns the object
     * built so far. startAt and endAt go out as strings, and coordinate is sent only when
     * non-empty.
     */
    public static JSONObject buildCreateJSON(ScheduleData scheduleData) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("content", scheduleData.getContent());
            jsonObject.put("from", scheduleData.getFrom());
            jsonObject.put("startAt", String.valueOf(scheduleData.getStartAt()));
            jsonObject.put("endAt", String.valueOf(scheduleData.getEndAt()));
            jsonObject.put("alertTime", scheduleData.getAlertTime());
            jsonObject.put("alert", scheduleData.getAlert());
            jsonObject.put("note", scheduleData.getNote());
            jsonObject.put("loc", scheduleData.getLocation());
            if (!TextUtils.isEmpty(scheduleData.getCoordinate())) {
                jsonObject.put("coordinate", scheduleData.getCoordinate());
            }
            jsonObject.put("invited", scheduleData.getInvited().toScheduleRequestJsonObject());
            jsonObject.put("relate", new JSONObject(JsonUtils.toJson(scheduleData.getRelate())));
            jsonObject.put("repeatStatus", scheduleData.getRepeatStatus());
            jsonObject.put("repeatType", scheduleData.getRepeatType());
            jsonObject.put("repeatFrequency", scheduleData.getRepeatFrequency());
            jsonObject.put("repeatFrequencyDetail", scheduleData.getRepeatFrequencyDetail());
            jsonObject.put("repeatEnd", scheduleData.getRepeatEnd());
            jsonObject.put("chamberId", scheduleData.getChamberId());
            jsonObject.put("conferenceId", scheduleData.getConferenceId());

            // The notifyIds and both attachment arrays are added only when their list is non-null;
            // an empty list still sends an empty array.
            if (scheduleData.getNotifyIds() != null) {
                JSONArray jsonArray = new JSONArray();
                for (Long id : scheduleData.getNotifyIds()) {
                    jsonArray.put(id);
                }
                jsonObject.put("notifyIds", jsonArray);
            }

            if (scheduleData.getAttachments() != null) {
                JSONArray jsonArray = new JSONArray();
                for (String id : scheduleData.getAttachments()) {
                    jsonArray.put(id);
                }
                jsonObject.put("attachments", jsonArray);
            }

            // Each file model is turned into JSON text and then parsed back, so it is nested as an
            // object rather than as a string.
            if (scheduleData.getNewAttachments() != null) {
                JSONArray jsonArray = new JSONArray();
                for (CommonFileModel fileModel : scheduleData.getNewAttachments()) {
                    jsonArray.put(new JSONObject(JsonConverter.toJson(fileModel)));
                }
                jsonObject.put("newAttachments", jsonArray);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Appends the schedule's time range as query parameters. For example, "u" with startAt 10 and
     * endAt 20 gives "u?&startAt=10&finishAt=20&from=schedule".
     */
    public String buildMeetingRoomUrl(String url) {
        url += "?&startAt=" + startAt + "&finishAt=" + endAt + "&from=schedule";
        return url;
    }

    /**
     * Both invitation counts read from the invited summary and return 0 when there is none.
     */
    public int getInvitedSum() {
        return invited == null ? 0 : invited.total;
    }

    public int getInvitedAcceptSum() {
        return invited == null ? 0 : invited.accepted;
    }

    public String getCreateById() {
        return createdById;
    }

    public void setCreateById(String createById) {
        this.createdById = createById;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getCreateAt() {
        return createdAt;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUpdateById() {
        return updatedById;
    }

    public long getStartAt() {
        return startAt;
    }

    public void setStartAt(long startAt) {
        this.startAt = startAt;
    }

    public long getEndAt() {
        return endAt;
    }

    public void setEndAt(long endAt) {
        this.endAt = endAt;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public long getUpdateAt() {
        return updatedAt;
    }

    public long getAlertTime() {
        return alertTime;
    }

    public void setAttachments(List<String> attachments) {
        this.attachments = attachments;
    }

    public void setNewAttachments(List<CommonFileModel> newAttachments) {
        this.newAttachments = newAttachments;
    }

    public void setAssociateCustomer(CustomerModel associateCustomer) {
        this.associateCustomer = associateCustomer;
    }

    /**
     * -1 means no reminder and sets alert to 0. Any other value, 0 included, sets alert to 1. For
     * example, setAlertTime(0) gives alert 1, while setAlertTime(-1) gives alert 0.
     */
    public void setAlertTime(long alertTime) {
        if (alertTime != -1) {
            this.alert = 1;
        } else {
            this.alert = 0;
        }
        this.alertTime = alertTime;
    }

    public ScheduleInvited getInvited() {
        return invited;
    }

    public void setInvited(ScheduleInvited invited) {
        this.invited = invited;
    }

    public String getLocation() {
        return this.loc;
    }

    public void setLoc(String loc) {
        this.loc = loc;
    }

    public void setCoordinate(String coordinate) {
        this.coordinate = coordinate;
    }

    /**
     * Never returns null; a null or empty coordinate comes back as "".
     */
    public String getCoordinate() {
        return TextUtils.isEmpty(this.coordinate) ? "" : this.coordinate;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getDayType() {
        return dayType;
    }

    public int getInviteStatus() {
        return inviteStatus;
    }

    public UserMeta getCreatedByIdInfo() {
        // Returns a new empty UserMeta, not null, when no creator info was loaded.
        return createdByIdInfo == null ? new UserMeta() : createdByIdInfo;
    }

    public UserMeta getUpdatedByIdInfo() {
        return updatedByIdInfo;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public UserMeta getOwnerIdInfo() {
        return ownerIdInfo;
    }

    public int getAlert() {
        return alert;
    }

    public void setInviteStatus(int inviteStatus) {
        this.inviteStatus = inviteStatus;
    }

    public long getNoticedAt() {
        return noticedAt;
    }

    public void setNoticedAt(long noticedAt) {
        this.noticedAt = noticedAt;
    }

    public int getNoticed() {
        return noticed;
    }

    public void setNoticed(int noticed) {
        this.noticed = noticed;
    }

    public void setDayType(int type) {
        this.dayType = type;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public String getCustomerId() {
        return customerId;
    }

    public List<String> getAttachments() {
        return attachments;
    }

    public List<CommonFileModel> getNewAttachments() {
        return newAttachments;
    }

    public CustomerModel getAssociateCustomer() {
        return associateCustomer;
    }

    public long getNow() {
        return now;
    }

    public List<UserMeta> getNotifyIdsInfo() {
        return this.notifyIdsInfo;
    }

    public List<Long> getNotifyIds() {
        return notifyIds;
    }

    public void setNotifyIds(List<Long> notifyIds) {
        this.notifyIds = notifyIds;
    }

    /**
     * True only when isInvited is exactly 1. This is separate from inviteStatus, which holds the
     * accept or refuse state.
     */
    public boolean IsInvited() {
        return this.isInvited == 1;
    }

    public int getRepeatFrequency() {
        return this.repeatFrequency;
    }

    /**
     * Both derived lists are cleared first, so an empty detail leaves them empty. Each non-empty
     * token n between '#' becomes startAt + (n - dayOfWeekIndex(startAt)) days. For example, if
     * startAt's index is 2 and the detail is "2#4", the times are startAt and startAt +
     * 172,800,000 ms. startAt must be set before this call.
     */
    public void setRepeatFrequencyDetail(String repeatFrequencyDetail) {
        this.repeatStartTimeMills.clear();
        this.repeatStartTimeNums.clear();
        if (!TextUtils.isEmpty(repeatFrequencyDetail)) {
            String[] times = repeatFrequencyDetail.split("#");
            String time;
            //重复的时间
            int nums = DateUtils.dayOfWeekIndex(this.startAt);
            for (int i = 0; i < times.length; i++) {
                time = times[i];
                if (!TextUtils.isEmpty(time)) {
                    //重复的时间点
                    long dealTime = this.startAt + (NumberUtils.parseInt(time) - nums) * 24 * 3600 * 1000L;
                    this.repeatStartTimeMills.add(dealTime);
                    this.repeatStartTimeNums.add(NumberUtils.parseInt(time));
                }
            }
        }
        this.repeatFrequencyDetail = repeatFrequencyDetail;
    }

    public String getRepeatFrequencyDetail() {
        return this.repeatFrequencyDetail;
    }

    public String getRepeatExclude() {
        return this.repeatExclude;
    }

    /**
     * Skips empty tokens and the literal "null". For example, "100#null##200" gives [100, 200].
     * Any other non-numeric token makes Long.valueOf throw NumberFormatException, and
     * repeatExclude is then not updated.
     */
    public void setRepeatExclude(String repeatExclude) {
        this.repeatExcludeTimeList.clear();
        if (!TextUtils.isEmpty(repeatExclude)) {
            String[] times = repeatExclude.split("#");
            String time;
            for (int i = 0; i < times.length; i++) {
                time = times[i];
                if (!TextUtils.isEmpty(time) && !"null".equals(time)) {
                    this.repeatExcludeTimeList.add(Long.valueOf(time));
                }
            }
        }
        this.repeatExclude = repeatExclude;
    }

    /**
     * Matches exact milliseconds only, so the occurrence start passed in must equal the stored
     * value precisely.
     */
    public boolean isRepeatExclude(long mills) {
        return this.repeatExcludeTimeList.contains(mills);
    }

    public List<Long> getRepeatExcludeTimeList() {
        return this.repeatExcludeTimeList;
    }

    /**
     * Appends without checking for duplicates, then rebuilds the '#'-joined string from the whole
     * list. For example, [100] plus 200 gives "100#200", which buildUpdatePostString then sends.
     */
    public void addRepeatExcludeTime(long time) {
        this.repeatExcludeTimeList.add(time);
        this.repeatExclude = "";
        int size = this.repeatExcludeTimeList.size();
        for (int i = 0; i < size; i++) {
            this.repeatExclude += this.repeatExcludeTimeList.get(i) + "";
            if (i != (size - 1)) {
                this.repeatExclude += "#";
            }
        }
    }

    public int getRepeatEndType() {
        return repeatEndType;
    }

    public long getRepeatEndTime() {
        return repeatEndTime;
    }

    public int getRepeatStatus() {
        return repeatStatus;
    }

    /**
     * Setting status 0 also resets the repeat type and, through setRepeatType, every repeat field.
     */
    public void setRepeatStatus(int repeatStatus) {
        this.repeatStatus = repeatStatus;
        if (repeatStatus == 0) {
            setRepeatType(0);
        }
    }

    public int getRepeatType() {
        return repeatType;
    }

    /**
     * REPEAT_TYPE_NONE resets frequency to 1, clears the detail lists, sets the end to forever and
     * empties the exclusions. Other types leave those fields as they are.
     */
    public void setRepeatType(int type) {
        this.repeatType = type;
        if (type == REPEAT_TYPE_NONE) {
            setRepeatFrequency(1);
            setRepeatFrequencyDetail("");
            setRepeatEnd(0);
            setRepeatExclude("");
        }
    }

    public boolean isRepeatSchedule() {
        return this.repeatStatus == 1;
    }

    public void setRepeatFrequency(int frequency) {
        this.repeatFrequency = frequency;
    }

    public long getRepeatEnd() {
        return repeatEnd;
    }

    /**
     * 0 means forever, and 1 to 100 means a count. Anything else, negatives included, is read as
     * an end time moved to one second before the next day. For example, T gives repeatEndTime T +
     * 86,399,000. The branch not taken leaves repeatMaxNums or repeatEndTime at its previous
     * value.
     */
    public void setRepeatEnd(long repeatEnd) {
        if (repeatEnd == 0) {
            this.repeatEndType = REPEAT_END_TYPE_FOREVER;
        } else if (repeatEnd > 0 && repeatEnd <= MAX_REPEAT_NUMS) {
            this.repeatEndType = REPEAT_END_TYPE_BY_NUMS;
            this.repeatMaxNums = (int) repeatEnd;
        } else {
            this.repeatEndType = REPEAT_END_TYPE_BY_TIME;
            this.repeatEndTime = repeatEnd + DAY_MILLS - 1000;
        }
        this.repeatEnd = repeatEnd;
    }

    public int getRepeatMaxNums() {
        return this.repeatMaxNums;
    }

    public void setRepeatEndAt(long repeatEndAt) {
        this.repeatEndAt = repeatEndAt;
    }

    public long getRepeatEndAt() {
        return this.repeatEndAt;
    }

    public int getCurrentN() {
        return this.currentN;
    }

    public void setCurrentN(int currentN) {
        this.currentN = currentN;
    }

    /**
     * Compares against the stored now field, not the device clock, so the result depends on what
     * was loaded into now.
     */
    public boolean isFinished() {
        return now > endAt;
    }

    /**
     * Both list getters sort in place on every call and return the live list, so changes made by a
     * caller change this instance.
     */
    public List<Long> getRepeatStartTimeMills() {
        Collections.sort(repeatStartTimeMills);
        return repeatStartTimeMills;
    }

    public List<Integer> getRepeatStartTimeNums() {
        Collections.sort(repeatStartTimeNums);
        return repeatStartTimeNums;
    }

    public RelateModel getRelate() {
        return relate;
    }

    public void setRelate(RelateModel relate) {
        this.relate = relate;
    }

    public long getScheduleDuration() {
        return endAt - startAt;
    }

    public String getChamberId() {
        return chamberId;
    }

    public void setChamberId(String chamberId) {
        this.chamberId = chamberId;
    }

    public String getConferenceId() {
        return conferenceId;
    }

    public void setConferenceId(String conferenceId) {
        this.conferenceId = conferenceId;
    }

    /**
     * 是否关联了会议室
     */
    public boolean isRelateChamber() {
        // A chamberId counts only for a non-repeating schedule, or for the repeating occurrence
        // whose currentN is 0.
        boolean isRelateChamber = false;
        if (!TextUtils.isEmpty(chamberId)) {
            if (!isRepeatSchedule()) {
                isRelateChamber = true;
            } else {
                if (currentN == 0) {
                    isRelateChamber = true;
                }
            }
        }
        return isRelateChamber;
    }

    @Override
    public String toString() {
        // toString returns the full Gson JSON of every field. toJsonObject re-parses that string
        // and returns null if parsing fails.
        return new Gson().toJson(this);
    }

    public JSONObject toJsonObject() {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * The order is: pending invitations (invited with status 0) first, then other invited
     * schedules before own ones, since false sorts before true on the negated flag, then by
     * startAt, endAt and createdAt, each ascending. For example, an own schedule at 9:00 sorts
     * after a pending invitation at 10:00.
     */
    @Override
    public int compare(ScheduleData o1, ScheduleData o2) {
        int result;
        boolean isWaitingToBeAccept1 = (o1.IsInvited() && o1.getInviteStatus() == INVITED_STATUS_DEFAULT);
        boolean isWaitingToBeAccept2 = (o2.IsInvited() && o2.getInviteStatus() == INVITED_STATUS_DEFAULT);

        if (isWaitingToBeAccept1 == isWaitingToBeAccept2) {
            result = 0;
        } else {
            result = isWaitingToBeAccept1 ? -1 : 1;
        }

        if (result == 0) {
            result = ((Boolean) !o1.IsInvited()).compareTo(!o2.IsInvited());
            if (result == 0) {
                result = ((Long) o1.getStartAt()).compareTo(o2.getStartAt());
                if (result == 0) {
                    result = ((Long) o1.getEndAt()).compareTo(o2.getEndAt());
                    if (result == 0) {
                        result = ((Long) o1.getCreateAt()).compareTo(o2.getCreateAt());
                    }
                }
            }
        }
        return result;
    }

    /**
     * The value is sent as "from" in the create and update bodies.
     */
    public void setFrom(String from) {
        this.from = from;
    }

    public String getFrom() {
        return from;
    }
}
