/*
 * Singleton DAO for the workdetails cache table, where each row holds a detail and its comments,
 * keyed by detail id plus type. ActivitiesDetail converts between rows and objects for BaseDao's
 * generic queries. MainDbHelper registers this DAO and calls unInit on release, after which
 * getInstance builds a new one bound to the then-current helper.
 */
package com.pelvara.app.oa.core.database;

import android.content.ContentValues;

import com.pelvara.app.oa.core.model.ActivitiesDetail;

import net.sqlcipher.Cursor;

public class WorkDetailsDao extends EncryptedBaseDao {
    private static volatile WorkDetailsDao instance = null;

    @Override
    public ContentValues getContentValues(Object object) {
        return detailToContentValues((ActivitiesDetail) object);
    }

    @Override
    public Object parseCursorToBean(Cursor cursor) {
        return cursorToDetail(cursor);
    }

    private WorkDetailsDao() {
    }

    /**
     * Creation is double-checked, and the EncryptedBaseDao constructor captures
     * MainDbHelper.getInstance() at this point.
     */
    public static WorkDetailsDao getInstance() {
        if (instance == null) {
            synchronized (WorkDetailsDao.class) {
                if (instance == null) {
                    instance = new WorkDetailsDao();
                }
            }
        }
        return instance;
    }

    @Override
    public String getTableName() {
        return "workdetails";
    }

    @Override
    public void unInit() {
        // This only clears the static reference; code still holding the old instance keeps
        // whatever BaseDao was constructed with.
        instance = null;
    }

    /**
     * 根据cursor创建detail
     */
    public ActivitiesDetail cursorToDetail(Cursor cursor) {
        return ActivitiesDetail.builder(cursor);
    }

    /**
     * 根据detail创建ContentValues
     */
    public ContentValues detailToContentValues(ActivitiesDetail detail) {
        return ActivitiesDetail.change2ContentValues(detail);
    }

    public ActivitiesDetail queryDetail(String detailId, String detailType) {
        ActivitiesDetail detail = (ActivitiesDetail) queryOne("detail_id=? AND detail_type=?", new String[]{detailId, detailType});
        // A missing row yields a new empty ActivitiesDetail rather than null, so callers cannot
        // use null to detect a cache miss.
        return detail != null ? detail : new ActivitiesDetail();
    }

    /**
     * 删除 detail
     */
    public void deleteDetail(String detailId, String detailType) {
        delete("detail_id = ? AND detail_type = ?", new String[]{detailId, detailType});
    }

    public void saveDetail(String id, String type, String detail) {
        ActivitiesDetail activitiesDetail = new ActivitiesDetail();
        // Null arguments are stored as empty strings. comments always starts empty, so
        // updateComments must follow to cache comments for this detail.
        activitiesDetail.detail_id = id == null ? "" : id;
        activitiesDetail.detail_type = type == null ? "" : type;
        activitiesDetail.detail = detail == null ? "" : detail;
        activitiesDetail.comments = "";

        replace(activitiesDetail);
    }

    public void updateComments(String id, String type, String comments) {
        ContentValues values = new ContentValues();
        values.put("comments", comments == null ? "" : comments);
        // This matches on both id and type, so only a row saved earlier for that pair changes; a
        // null comments value is stored as an empty string.
        update(values, "detail_id=? AND detail_type=?", new String[]{id, type});
    }
}
