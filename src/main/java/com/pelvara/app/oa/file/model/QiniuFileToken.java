/*
 * Serializable holder for an upload token, its key and its creation time.
 */
package com.pelvara.app.oa.file.model;

import java.io.Serializable;

public class QiniuFileToken implements Serializable {

    private static final long serialVersionUID = 4181387851072943085L;

    public String key;
    public String uptoken;
    public long createdAt;
}
