/*
 * Record of one file upload: local path, total size, bytes sent, parent and part ids, status code,
 * server id and length, option and creation time. change2ContentValues and builder map it to and
 * from a database row, using the same column names except that index is stored as "t_index". The
 * status predicates read fixed string codes from the status field. The cancel flag lives only in
 * memory: it is neither stored in the row nor copied by shadowCopy. Equality and hash code depend
 * only on id.
 */
package com.pelvara.app.oa.file.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicBoolean;

public class UploadFiles implements Serializable {

    private static final long serialVersionUID = 7895081959627717118L;

    /**
     * Identity of the record: equals, hashCode and shadowCopy all compare on this value.
     */
    public Long id;
    public  String fileLocalPath;
    public Long fileTotalSize;
    public String partId;
    public Long sendedCount;
    public String parentId;
    public String status;
    public String index;
    public String type;
    public String fileName;
    public String url;
    public String speed;
    public String serverId;
    public String serverLength;
    /**
     * AtomicBoolean, so a cancel set on one thread is seen by the thread running the upload; a
     * record rebuilt from the database starts with it false.
     */
    private AtomicBoolean _cancelUpload = new AtomicBoolean(false);
    /**
     * Defaults to 1, and change2ContentValues never stores 0.
     */
    public int option = 1;
    public Long CreateTime;

    /**
     * Copies every stored field except id from the other record, but only when both ids match;
     * this.id must be non-null or equals throws. The cancel flag is not copied.
     */
    public void shadowCopy(UploadFiles other) {
        if (this.id.equals(other.id)) {
            fileLocalPath = other.fileLocalPath;
            fileTotalSize = other.fileTotalSize;
            partId = other.partId;
            sendedCount = other.sendedCount;
            parentId = other.parentId;
            status = other.status;
            index = other.index;
            type = other.type;
            fileName = other.fileName;
            url = other.url;
            speed = other.speed;
            serverId = other.serverId;
            serverLength = other.serverLength;
            CreateTime = other.CreateTime;
            option = other.option;
        }
    }

    public static ContentValues change2ContentValues(UploadFiles files) {
        ContentValues cv = new ContentValues();
        // serverId and serverLength are written to the row so builder can read them back.
        cv.put("id", files.id);
        cv.put("fileLocalPath", files.fileLocalPath);
        cv.put("fileTotalSize", files.fileTotalSize);
        cv.put("partId", files.partId);
        cv.put("sendedCount", files.sendedCount);
        cv.put("parentId", files.parentId);
        cv.put("status", files.status);
        cv.put("t_index", files.index);
        cv.put("type", files.type);
        cv.put("fileName", files.fileName);
        cv.put("url", files.url);
        cv.put("speed", files.speed);
        cv.put("serverId", files.serverId);
        cv.put("serverLength", files.serverLength);
        cv.put("CreateTime", files.CreateTime);
        // A 0 option is stored as 1, so option 0 saves as 1 while 3 saves as 3.
        cv.put("option", files.option == 0 ? 1 : files.option);
        return cv;
    }

    public static UploadFiles builder(Cursor c) {
        // Returns null for a missing or closed cursor; otherwise it reads the row the caller has
        // already moved the cursor to.
        if (c == null || c.isClosed()) return null;

        UploadFiles files = new UploadFiles();
        files.id = c.getLong(c.getColumnIndex("id"));
        files.fileLocalPath = c.getString(c.getColumnIndex("fileLocalPath"));
        files.fileTotalSize = c.getLong(c.getColumnIndex("fileTotalSize"));
        files.partId = c.getString(c.getColumnIndex("partId"));
        files.sendedCount = c.getLong(c.getColumnIndex("sendedCount"));
        files.parentId = c.getString(c.getColumnIndex("parentId"));
        files.status = c.getString(c.getColumnIndex("status"));
        files.index = c.getString(c.getColumnIndex("t_index"));
        files.type = c.getString(c.getColumnIndex("type"));
        files.fileName = c.getString(c.getColumnIndex("fileName"));
        files.url = c.getString(c.getColumnIndex("url"));
        files.speed = c.getString(c.getColumnIndex("speed"));
        files.serverId = c.getString(c.getColumnIndex("serverId"));
        files.serverLength = c.getString(c.getColumnIndex("serverLength"));
        files.CreateTime = c.getLong(c.getColumnIndex("CreateTime"));
        // Columns are looked up by the same names change2ContentValues writes, so renaming one
        // requires changing both methods.
        files.option = c.getInt(c.getColumnIndex("option"));
        return files;
    }

    public String getIndex() {
        return index;
    }

    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean uploadedSuccess() {
        //此处只是代表上传方面的成功，不代表同步方面是否成功
        return TextUtils.equals(status, "0");
    }

    /**
     * Status codes used here: 0 uploaded, 7 synced, 8 deleted, 4 uploading, 5 waiting, 2 paused, 3
     * canceled; TextUtils.equals makes a null status match none of them.
     */
    public boolean syncSuccess() {
        return TextUtils.equals(status, "7");
    }

    public boolean uploadFileDeleted() {
        return TextUtils.equals(status, "8");
    }

    public boolean uploading() {
        return TextUtils.equals(status, "4");
    }

    public boolean waiting() {
        return TextUtils.equals(status, "5");
    }

    public boolean paused() {
        return TextUtils.equals(status, "2");
    }

    public boolean canceled() {
        return TextUtils.equals(status, "3");
    }

    public void cancelQINIUUpload() {
        // The flag only ever goes from false to true and is independent of status.
        this._cancelUpload.set(true);
    }

    public boolean isQINIUCanceled() {
        return this._cancelUpload.get();
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        UploadFiles files = (UploadFiles) o;
        // Two records that both have a null id compare equal.
        return id != null ? id.equals(files.id) : files.id == null;
    }

    @Override
    public int hashCode() {
        // Matches equals by hashing only id, with 0 for a null id.
        return id != null ? id.hashCode() : 0;
    }
}
