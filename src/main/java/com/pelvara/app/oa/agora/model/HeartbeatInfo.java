/*
 * Heartbeat message made of an action string and a nested content record that carries session,
 * tenant, user, time, device and uuid fields.
 */
package com.pelvara.app.oa.agora.model;

public class HeartbeatInfo {
    public String action;
    public HeartbeatContent content;

    public static class HeartbeatContent {
        public String sessionId;
        public String type;
        public long tenantId;
        public long userId;
        public long millis;
        public String device;
        public String uuid;
        public long afterLast;
    }
}
