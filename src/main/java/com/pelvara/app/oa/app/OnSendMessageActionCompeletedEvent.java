package com.pelvara.app.oa.app;

import com.facebook.common.internal.d;

/**
 * Marker event with no fields.
 */
@d
public class OnSendMessageActionCompeletedEvent {
}
