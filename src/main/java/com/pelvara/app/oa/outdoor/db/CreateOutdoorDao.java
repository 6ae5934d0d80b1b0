/*
 * Data access for the od_out_in table, which holds rows keyed by userId, on top of the shared
 * outdoor helper. Rows convert to and from CreateOutdoorModel through its static builder and
 * change2ContentValues. The user-id lookups return null or false without querying when the id is
 * null or empty.
 */
package com.pelvara.app.oa.outdoor.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.pelvara.app.oa.outdoor.model.CreateOutdoorModel;

public class CreateOutdoorDao extends BaseOutdoorDao<CreateOutdoorModel> {

    private volatile static CreateOutdoorDao instance;

    private CreateOutdoorDao() {
    }

    /**
     * Double-checked lazy singleton: the volatile field ensures other threads see a fully
     * constructed DAO once it is assigned.
     */
    public static CreateOutdoorDao getInstance() {
        if (instance == null) {
            synchronized (CreateOutdoorDao.class) {
                if (instance == null) {
                    instance = new CreateOutdoorDao();
                }
            }
        }
        return instance;
    }

    @Override
    public String getTableName() {
        return OutdoorDbHelper.od_out_in;
    }

    @Override
    public void clearInstance() {
        instance = null;
    }

    @Override
    public CreateOutdoorModel fromCursor(Cursor cursor) {
        return CreateOutdoorModel.builder(cursor);
    }

    @Override
    public ContentValues toContentValues(CreateOutdoorModel source) {
        return CreateOutdoorModel.change2ContentValues(source);
    }

    public CreateOutdoorModel findByUserId(String userId) {
        if (TextUtils.isEmpty(userId)) return null;
        return queryFirst("userId=?;", new String[]{userId});
    }

    public boolean existsByUserId(String userId) {
        if (TextUtils.isEmpty(userId)) return false;
        return exists("userId=?;", new String[]{userId});
    }
}
