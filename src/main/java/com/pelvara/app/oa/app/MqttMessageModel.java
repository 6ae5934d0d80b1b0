package com.pelvara.app.oa.app;

/**
 * The envelope of an MQTT request: an action name and its content, sent as JSON.
 */
public class MqttMessageModel {
    public String action;
    public SendMessageModel content;

    /**
     * A message to send; content is the JSON text of the message body.
     */
    public static class SendMessageModel {
        public String id;
        public String uuid;
        public String tenantId;
        public String createdAt;
        public String sourceId;
        public String sourceType;
        public String targetId;
        public String targetType;
        public String contentType;
        public String content;
    }
}
