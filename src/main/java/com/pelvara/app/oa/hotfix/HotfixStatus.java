/*
 * Carries one hotfix status report: who sent it, which patch and device, a numeric status and a
 * message. Instances are built with the nested builder, reached only through the package-private
 * builder() factory; build() copies every builder field into a new HotfixStatus. PatchManager
 * turns the result into JSON and posts it.
 */
package com.pelvara.app.oa.hotfix;

public class HotfixStatus {

    long userId;
    long organizationId;
    String patchVersion;
    /**
     * The "Android" default applies only to the public no-arg constructor; the builder path
     * overwrites it with the builder's platform, which is null unless platform() was called.
     */
    String platform = "Android";
    String model;
    String appVersion;
    /**
     * Holds one of the StatusCode values, 0 to 4.
     */
    int status;
    String message;

    /**
     * Codes sent in the status field: 0 and 1 are download outcomes, and 2 and 3 are patch
     * outcomes.
     */
    public static class StatusCode {
        public static int downloadSuccess = 0;
        public static int downloadFailure = 1;
        public static int patchSuccess = 2;
        public static int patchFailure = 3;
        public static int extra = 4;
    }

    public HotfixStatus() {

    }

    /**
     * Copies all eight builder fields, so later setter calls on the same builder do not change
     * this instance.
     */
    private HotfixStatus(HotfixStatusBuilder builder) {
        this.userId = builder.userId;
        this.organizationId = builder.organizationId;
        this.patchVersion = builder.patchVersion;
        this.platform = builder.platform;
        this.model = builder.model;
        this.appVersion = builder.appVersion;
        this.status = builder.status;
        this.message = builder.message;
    }

    static HotfixStatusBuilder builder() {
        return new HotfixStatusBuilder();
    }

    public static final class HotfixStatusBuilder {
        private long userId;
        private long organizationId;
        private String patchVersion;
        private String platform;
        private String model;
        private String appVersion;
        private int status;
        private String message;

        private HotfixStatusBuilder() {
        }

        public HotfixStatusBuilder userId(long userId) {
            this.userId = userId;
            return this;
        }

        public HotfixStatusBuilder organizationId(long organizationId) {
            this.organizationId = organizationId;
            return this;
        }

        public HotfixStatusBuilder patchVersion(String patchVersion) {
            this.patchVersion = patchVersion;
            return this;
        }

        public HotfixStatusBuilder platform(String platform) {
            this.platform = platform;
            return this;
        }

        public HotfixStatusBuilder model(String model) {
            this.model = model;
            return this;
        }

        public HotfixStatusBuilder appVersion(String appVersion) {
            this.appVersion = appVersion;
            return this;
        }

        public HotfixStatusBuilder status(int status) {
            this.status = status;
            return this;
        }

        public HotfixStatusBuilder message(String message) {
            this.message = message;
            return this;
        }

        public HotfixStatus build() {
            return new HotfixStatus(this);
        }
    }
}
