package com.pelvara.app.oa.agora.event;

/**
 * Posted when the user's conference permission was updated from the profile.
 */
public class MuteEvent {
    public final boolean enabled;

    public MuteEvent(boolean enabled) {
        this.enabled = enabled;
    }
}
