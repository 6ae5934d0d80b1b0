/*
 * Plan entity built on ISchedule, adding location, status and owner fields, with converters
 * between JSON, database rows and AssociateData. Most builder overloads funnel into
 * builder(String), which parses with JsonUtils. The cursor form reads the full JSON from the
 * object column that change2ContentValues writes, so a stored row round-trips through that one
 * column. The convertAssociate pair serializes the whole plan into the meta field and back, with
 * id and title carried alongside. compare overrides the parent's comparison, ordering plans by
 * start time and then creation time.
 */
package com.pelvara.app.oa.outdoor.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.pelvara.app.oa.associate.model.AssociateData;
import com.pelvara.app.oa.outdoor.moudle.plan.rebuild.ISchedule;
import com.pelvara.lib.sdk.json.JsonUtils;
import com.lanritor.contact.UserMeta;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 计划实体
 */
public class ODPlanModel extends ISchedule<ODPlanModel> {

    /**
     * Column names used when querying stored plans; id, startAt and createdAt match keys written
     * by change2ContentValues.
     */
    public final static String COLUMN_PLANID = "id";
    public final static String COLUMN_STARTAT = "startAt";
    public final static String COLUMN_CREATEDAT = "createdAt";

    private String coordinate;// 经纬度

    /**
     * Status values read by isNomal (0), isFinished (1) and isOverdue (2).
     */
    private int status; //0 待定，1已完成，2延期执行

    private String province;
    private String city;
    private String district;
    private String place;
    private String poi;
    /**
     * Starts at 1, so a plan that never sets a vendor reports 1.
     */
    private int mapServiceVendor = 1;

    private List<Long> owner;
    private List<UserMeta> ownerInfo;

    private static final long serialVersionUID = 8956807693232486887L;

    public ODPlanModel() {
    }

    /**
     * Field-by-field copy that returns null for null input. The owner and ownerInfo setters store
     * the given reference, so the copy shares those lists with the source.
     */
    public static ODPlanModel builder(ODPlanModel odPlanModel) {
        ODPlanModel newPlan = null;
        if (odPlanModel != null) {
            newPlan = new ODPlanModel();
            newPlan.setId(odPlanModel.getId());
            newPlan.setTitle(odPlanModel.getTitle());
            newPlan.setTenantId(odPlanModel.getTenantId());
            newPlan.setCreatedAt(odPlanModel.getCreatedAt());
            newPlan.setCreatedById(odPlanModel.getCreatedById());
            newPlan.setCreatedByIdInfo(odPlanModel.getCreatedByIdInfo());
            newPlan.setUpdatedAt(odPlanModel.getUpdatedAt());
            newPlan.setUpdatedById(odPlanModel.getUpdatedById());
            newPlan.setUpdatedByIdInfo(odPlanModel.getUpdatedByIdInfo());
            newPlan.setOwnerId(odPlanModel.getOwnerId());
            newPlan.setOwnerIdInfo(odPlanModel.getOwnerIdInfo());
            newPlan.setContent(odPlanModel.getContent());
            newPlan.setStartAt(odPlanModel.getStartAt());
            newPlan.setEndAt(odPlanModel.getEndAt());
            newPlan.setAlertTime(odPlanModel.getAlertTime());
            newPlan.setAlert(odPlanModel.getAlert());
            newPlan.setCustomerId(odPlanModel.getCustomerId());
            newPlan.setAssociateCustomer(odPlanModel.getAssociateCustomer());
            newPlan.setRelate(odPlanModel.getRelate());
            newPlan.setNow(odPlanModel.getNow());
            newPlan.setCoordinate(odPlanModel.getCoordinate());
            newPlan.setStatus(odPlanModel.getStatus());
            newPlan.setProvince(odPlanModel.getProvince());
            newPlan.setCity(odPlanModel.getCity());
            newPlan.setDistrict(odPlanModel.getDistrict());
            newPlan.setPlace(odPlanModel.getPlace());
            newPlan.setPoi(odPlanModel.getPoi());
            newPlan.setMapServiceVendor(odPlanModel.getMapServiceVendor());
            newPlan.setOwner(odPlanModel.getOwner());
            newPlan.setOwnerInfo(odPlanModel.getOwnerInfo());
        }
        return newPlan;
    }

    /**
     * Returns null for a null or closed cursor; otherwise it takes the whole plan from the JSON in
     * the current row's object column.
     */
    public static ODPlanModel builder(Cursor cursor) {
        ODPlanModel plan = null;
        if (cursor != null && !cursor.isClosed()) {
            String json = cursor.getString(cursor.getColumnIndex("object"));
            plan = builder(json);
        }
        return plan;
    }

    /**
     * Unlike the other parsers, a null JSONObject yields a fresh empty plan rather than null;
     * otherwise the object is turned back into text and parsed.
     */
    public static ODPlanModel builder(JSONObject jsonObject) {
        ODPlanModel plan;
        if (jsonObject == null) {
            plan = new ODPlanModel();
        } else {
            plan = builder(jsonObject.toString());
        }
        return plan;
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so either input returns null without parsing.
     */
    public static ODPlanModel builder(String json) {
        ODPlanModel plan = null;
        if (!TextUtils.isEmpty(json))
            plan = JsonUtils.fromJson(json, ODPlanModel.class);
        return plan;
    }

    /**
     * An element that getJSONObject cannot return as an object is logged and skipped. For example,
     * a three-element array with one bad entry yields a two-element list in the original order.
     */
    public static List<ODPlanModel> builder(JSONArray jsonArray) {
        List<ODPlanModel> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                list.add(builder(jsonArray.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }


    // 公用方法

    /**
     * 转换关联
     */
    public static AssociateData convertAssociate(ODPlanModel odPlanModel) {
        // The whole plan becomes meta JSON, and the id is stored as text, so
        // convertAssociate(AssociateData) can rebuild every field from meta.
        AssociateData data = new AssociateData();
        data.id = String.valueOf(odPlanModel.getId());
        data.title = odPlanModel.getTitle();
        data.meta = JsonUtils.toJson(odPlanModel);
        return data;
    }

    /**
     * A null data gives an empty plan. Otherwise meta, when present, is parsed first, and then id
     * and title from data are set over whatever meta held.
     */
    public static ODPlanModel convertAssociate(AssociateData data) {
        ODPlanModel odPlanModel = new ODPlanModel();
        if (data != null) {
            if (data.meta != null) {
                odPlanModel = JsonUtils.fromJson(data.meta, ODPlanModel.class);
            }
            odPlanModel.setId(data.id);
            odPlanModel.setTitle(data.title);
        }
        return odPlanModel;
    }

    /**
     * A null list gives an empty result; element order is kept.
     */
    public static List<AssociateData> convertAssociate(List<ODPlanModel> list) {
        List<AssociateData> datas = new ArrayList<>();
        if (list != null) {
            for (ODPlanModel model : list) {
                datas.add(convertAssociate(model));
            }
        }
        return datas;
    }

    /**
     * Same null and ordering rules as the list overload above, in the reverse direction.
     */
    public static List<ODPlanModel> convertAssociate2(List<AssociateData> list) {
        List<ODPlanModel> lists = new ArrayList<>();
        if (list != null) {
            for (AssociateData data : list) {
                lists.add(convertAssociate(data));
            }
        }
        return lists;
    }

    /**
     * Scalar columns are stored alongside the full JSON in object so rows can be filtered and
     * sorted without parsing; builder(Cursor) reads only object back.
     */
    public ContentValues change2ContentValues() {
        ContentValues values = new ContentValues();
        values.put("id", getId());
        values.put("alert", getAlert());
        values.put("noticedAt", getNoticedAt());
        values.put("noticed", getNoticed());
        values.put("createdAt", getCreatedAt());
        values.put("startAt", getStartAt());
        values.put("endAt", getEndAt());
        values.put("object", JsonUtils.toJson(this));
        return values;
    }

    public boolean isFinished() {
        return this.status == 1;
    }

    public boolean isOverdue() {
        return getStatus() == 2;
    }

    public boolean isNomal() {
        return getStatus() == 0;
    }

    /**
     * Compares the first argument against the second by startAt ascending, breaking ties by
     * createdAt ascending. For example, starts of 100 and 200 give a negative result, so the first
     * plan sorts earlier; equal starts with createdAt 5 and 3 give a positive result.
     */
    @Override
    public int compare(ODPlanModel right, ODPlanModel left) {
        if (right.getStartAt() == left.getStartAt()) {
            return Long.valueOf(right.getCreatedAt()).compareTo(left.getCreatedAt());
        }
        return Long.valueOf(right.getStartAt()).compareTo(left.getStartAt());
    }

    public String getCoordinate() {
        return coordinate;
    }

    public void setCoordinate(String coordinate) {
        this.coordinate = coordinate;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public String getPoi() {
        return poi;
    }

    public void setPoi(String poi) {
        this.poi = poi;
    }

    public int getMapServiceVendor() {
        return mapServiceVendor;
    }

    public void setMapServiceVendor(int mapServiceVendor) {
        this.mapServiceVendor = mapServiceVendor;
    }

    public List<Long> getOwner() {
        return owner;
    }

    public void setOwner(List<Long> owner) {
        this.owner = owner;
    }

    public List<UserMeta> getOwnerInfo() {
        return ownerInfo;
    }

    public void setOwnerInfo(List<UserMeta> ownerInfo) {
        this.ownerInfo = ownerInfo;
    }
}
