/*
 * Request parameters pairing an id and user id with an editable flag.
 */
package com.pelvara.app.oa.networkdisk.model;

public class PutDownloadUserParam {
    public String id;
    public String userId;
    public boolean editable;
}
