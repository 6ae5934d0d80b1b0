/*
 * Empty marker class; the DoNotStrip annotation keeps it from being removed by code stripping.
 */
package com.pelvara.app.oa.app;

import com.facebook.common.internal.DoNotStrip;

@DoNotStrip
public class OnSendMessageActionCompeletedEvent {
}
