/*
 * Serializable record with no behavior: string ids, object type, creation time, description,
 * content, title and avatar, plus UserMeta for the source; marked @DoNotStrip.
 */
package com.pelvara.app.oa.notification.model;

import com.facebook.common.internal.DoNotStrip;
import com.lanritor.contact.UserMeta;

import java.io.Serializable;

@DoNotStrip
public class LikeData implements Serializable {
    public String id;
    public String objectType;
    public String objectId;
    public UserMeta sourceIdInfo;
    public String createdAt;
    public String desc;
    public String content;
    public String title;
    public String avatar;
}
