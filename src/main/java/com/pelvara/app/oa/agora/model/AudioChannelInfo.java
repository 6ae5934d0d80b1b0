/*
 * Serializable holder that pairs one channel record with the principal records belonging to it.
 */
package com.pelvara.app.oa.agora.model;

import java.io.Serializable;
import java.util.List;

public class AudioChannelInfo implements Serializable {
    private static final long serialVersionUID = 8426854975718586952L;

    public Principal channel;
    public List<Principal> principals;
}
