/*
 * Holds the data for creating an outdoor record, adding customer, schedule, location and
 * early-leave fields to BasicCreateModel. change2ContentValues and builder work as a pair for
 * local storage. The first copies userId, startAt, endAt and outdoorTag into their own columns and
 * stores the whole object as JSON under "object". The second rebuilds the model from that "object"
 * column alone.
 */
package com.pelvara.app.oa.outdoor.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.pelvara.app.oa.core.elements.models.LabelModel;
import com.pelvara.app.oa.core.model.BasicCreateModel;
import com.pelvara.lib.sdk.json.JsonUtils;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.file.model.LocalFileWrapper;

import java.util.List;

public class CreateOutdoorModel extends BasicCreateModel {
    /**
     * 客户ID
     */
    public String customerId;

    /**
     * 抄送人
     */
    public List<Long> reportToIds;

    /**
     * 回执报告
     */
    public String receiptRequired;

    /**
     * 签到时间点
     */
    public List<ODOffsetInfo> offsets;

    public String rootStatus;
    /**
     * 该客户是否已提交回执
     */
    public String allowRoot;

    /**
     * 标签
     */
    public List<LabelModel> tagList;
    /* 本地使用的字段 start */
    public List<CommonFileModel> mAttachFiles;
    public List<LocalFileWrapper> mPictures;
    /* 本地使用的字段 end */


    public String startAt;
    public String endAt;
    public String userId;
    /**
     * Primitive, so it reads as 0 rather than null when unset, and change2ContentValues always
     * stores it.
     */
    public int outdoorTag;
    public String uuid;

    //当地坐标值
    public String coordinate;
    //省
    public String province;
    //市
    public String city;
    //区县
    public String district;
    //地址位置名称
    public String place;
    //地址
    public String poi;
    //地图服务商
    public String mapServiceVendor = String.valueOf(1);


    //---【提前结束外勤】的字段
    public String leaveCoordinate;
    public String leavePlace;
    public int leaveException;
    public String leaveExceptionDistance;

    //转ContentValues
    public static ContentValues change2ContentValues(CreateOutdoorModel out) {
        ContentValues values = new ContentValues();
        values.put("userId", out.userId);
        values.put("startAt", out.startAt);
        values.put("endAt", out.endAt);
        values.put("outdoorTag", out.outdoorTag);
        // The separate columns are copies that builder never reads, so a field only has to survive
        // the JSON round trip to come back.
        values.put("object", JsonUtils.toJson(out));
        return values;
    }

    public static CreateOutdoorModel builder(Cursor cursor) {
        // Returns null for a null or closed cursor. The cursor is not moved, so the caller must
        // already have positioned it on a row.
        if (cursor != null && !cursor.isClosed()) {
            String str = cursor.getString(cursor.getColumnIndex("object"));
            return JsonUtils.fromJson(str, CreateOutdoorModel.class);
        }
        return null;
    }
}
