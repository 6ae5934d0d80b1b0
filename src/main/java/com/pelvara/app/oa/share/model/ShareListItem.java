package com.pelvara.app.oa.share.model;

import java.io.Serializable;

/**
 * A share as the cached share list holds it, with its comment and like counts.
 */
public class ShareListItem implements Serializable {
    public String id;
    public long commentCount;
    public long likeCount;
}
