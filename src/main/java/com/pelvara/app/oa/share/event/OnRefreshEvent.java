package com.pelvara.app.oa.share.event;

/**
 * Asks the share list to refresh; forceRefresh false means the list cache already holds the new
 * data, so no request is needed.
 */
public class OnRefreshEvent {
    public boolean forceRefresh = true;

    public OnRefreshEvent() {
    }
}
