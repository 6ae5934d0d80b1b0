package com.pelvara.app.oa.outdoor.other.event;

/**
 * Turns the ongoing-visit notification service on or off.
 */
public class StatusEvent2 {

    private boolean enabled;

    public StatusEvent2(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
