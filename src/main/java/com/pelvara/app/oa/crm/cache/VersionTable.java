/*
 * Keeps named version strings in the versions table, one row per name. CustomerDictSync uses them
 * to decide whether the server dictionaries are newer than the cached ones.
 */
package com.pelvara.app.oa.crm.cache;

import android.content.ContentValues;
import android.database.Cursor;

import com.pelvara.app.oa.crm.model.VersionModel;

public class VersionTable extends DictTable {
	private static volatile VersionTable instance;

	@Override
	public ContentValues toContentValues(Object o) {
		return toValues((VersionModel) o);
	}

	@Override
	public Object fromCursor(Cursor cursor) {
		return readVersion(cursor);
	}

	private VersionTable() {
	}

	public static VersionTable getInstance() {
		if (instance == null) {
			synchronized (VersionTable.class) {
				if (instance == null) {
					instance = new VersionTable();
				}
			}
		}
		return instance;
	}

	@Override
	public String getTableName() {
		return "versions";
	}

	@Override
	public void release() {
		instance = null;
	}

	public VersionModel readVersion(Cursor c) {
		return VersionModel.builder(c);
	}

	public ContentValues toValues(VersionModel versionModel) {
		return VersionModel.change2ContentValues(versionModel);
	}

	public void saveVersion(String name, String version) {
		VersionModel versionModel = new VersionModel();
		versionModel.name = name;
		versionModel.version = version;
		save(versionModel);
	}

	public String getVersion(String name) {
		// Defaults to "0", so a name never saved reads the same as one reset to "0".
		return getVersionOrDefault(name, "0");
	}

	public String getVersionOrDefault(String name, String defaultVersion) {
		// A null name skips the query and returns the default.
		if (name != null) {
			VersionModel versionModel1 = (VersionModel) queryFirst("name=?", new String[]{name});
			if (versionModel1 != null) {
				defaultVersion = versionModel1.version;
			}
		}
		return defaultVersion;
	}

	public void initDefaults() {
		// Writes "0" for both keys the sync code checks, which marks the dictionaries as not yet
		// synced.
		saveVersion("customer_dict", "0");
		saveVersion("customer_status_default", "0");
	}
}
