/*
 * Stores one activity feed detail record and converts it to and from database rows.
 * change2ContentValues and builder use the same four column names, so writing a record and reading
 * it back keeps those fields.
 */
package com.pelvara.app.oa.core.model;

import android.content.ContentValues;

import java.io.Serializable;

import net.sqlcipher.Cursor;

public class ActivitiesDetail implements Serializable { //最新动态详情Bean

	private static final long serialVersionUID = -1525844909260503476L;
	/**
	 * 记录的id
	 * 
	 */

	public Long id;

	public Long CreateTime;
	/**
	 * 该条动态所属的主要类目类型的id
	 * 
	 */
	public String detail_id;

	/**
	 * 该条动态所属的主要类目类型
	 * 
	 */
	public String detail_type;

	/**
	 * 该条动态所属的详细类目
	 * 
	 */
	public String detail;

	/**
	 * 该条记录的详细内容
	 * 
	 */
	public String comments;

	/**
	 * 转换ContentValues
	 */
	public static ContentValues change2ContentValues(ActivitiesDetail activitiesDetail) {
		// Only the four detail columns are put. id and CreateTime are not included in the values.
		ContentValues values = new ContentValues();
		values.put("detail_id", activitiesDetail.detail_id);
		values.put("detail_type", activitiesDetail.detail_type);
		values.put("detail", activitiesDetail.detail);
		values.put("comments", activitiesDetail.comments);
		return values;
	}

	public static ActivitiesDetail builder(Cursor cursor) {
		ActivitiesDetail detailFeeds = null;
		// A null or closed cursor gives null, so callers must check the result. The cursor is read
		// at its current position and is not moved.
		if (null != cursor && !cursor.isClosed()) {
			detailFeeds = new ActivitiesDetail();
			detailFeeds.detail_id = cursor
					.getString(cursor.getColumnIndex("detail_id"));
			detailFeeds.detail_type = cursor
					.getString(cursor.getColumnIndex("detail_type"));
			detailFeeds.detail = cursor.getString(cursor
					.getColumnIndex("detail"));
			detailFeeds.comments = cursor.getString(cursor
					.getColumnIndex("comments"));
		}
		return detailFeeds;
	}
}
