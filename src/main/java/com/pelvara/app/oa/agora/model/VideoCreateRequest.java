/*
 * Request body that lists audience and guest ids, a channel id and a device.
 */
package com.pelvara.app.oa.agora.model;

import java.util.List;

public class VideoCreateRequest {
    public List<Long> audienceIds;
    public List<Long> guestIds;
    public String channelId;
    public String device;
}
