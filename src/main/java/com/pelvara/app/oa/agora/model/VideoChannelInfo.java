/*
 * Serializable snapshot of a video channel, holding the current user, creator and broadcast
 * records along with separate guest and audience lists.
 */
package com.pelvara.app.oa.agora.model;

import java.io.Serializable;
import java.util.List;

public class VideoChannelInfo implements Serializable {
    private static final long serialVersionUID = 8426854975718586952L;

    public Principal currentUser;
    public Principal creator;
    public Principal broadcastInfo;
    public List<Principal> guest;
    public List<Principal> audience;
}
