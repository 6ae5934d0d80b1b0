/*
 * Has no fields, so an instance carries nothing but its class.
 */
package com.pelvara.app.oa.announce.event;

public class OnRefreshEvent {

    public OnRefreshEvent() {
    }
}
