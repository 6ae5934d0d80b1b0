package com.pelvara.app.oa.work.model;

/**
 * The answer of the "config" request made at start and from the settings: the latest version,
 * device, MQTT, free-user and feature notes, and how CRM data is synchronised.
 */
public class ServerConfig {

    public Version version;
    public Device device;
    public Mqtt mqtt;
    public FreeUserTip free;
    public FeatureRemind featureRemind;
    public int crmSyncType;

    public static class Version {
        private int versionCode;
        private String upgradeUrl;
        private boolean forceUpgrade;
        private String upgradeInfo;

        public String androidText;
        public String apkMD5;
        public String apkSize;
        public String compatVersion;
        public String patchMD5;
        public String patchSize;
        public String patchUrl;
        /** Minutes between two reminders; empty means an hour. */
        public String remindInterval;

        public int getVersionCode() {
            return versionCode;
        }

        public String getUpgradeUrl() {
            return upgradeUrl;
        }

        public boolean isForceUpgrade() {
            return forceUpgrade;
        }

        public String getUpgradeInfo() {
            return upgradeInfo;
        }
    }

    public static class Device {
    }

    public static class Mqtt {
    }

    public static class FeatureRemind {
    }

    public static class FreeUserTip {
        public String tipType;
        public String title;
        public String content;
    }
}
