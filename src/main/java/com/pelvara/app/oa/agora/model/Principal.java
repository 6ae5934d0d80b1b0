/*
 * Serializable record of one participant in a channel: its id and principalId, channel and tenant
 * ids, creator and principal user info, creator, guest and audience flags, start and end times
 * with minutes and seconds, a version, role, type and status codes, and creation and update audit
 * fields.
 */
package com.pelvara.app.oa.agora.model;

import com.lanritor.contact.UserMeta;

import java.io.Serializable;

public class Principal implements Serializable {
    private static final long serialVersionUID = 2864636726412920948L;

    public long createdAt;

    public boolean creator;
    public String id;
    public long createdById;
    public String channelId;

    public UserMeta createdByIdInfo;
    public String tenantId;
    public boolean guest;
    public long principalId;
    public UserMeta principalIdInfo;
    public long start;
    public int incoming;
    public long over;
    public long minutes;
    public long seconds;
    public boolean audience;
    public int version;
    public int role;
    public int type;
    public long updatedAt;
    public int status;
    public long updatedById;

}
