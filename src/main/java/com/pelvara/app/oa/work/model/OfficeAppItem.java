package com.pelvara.app.oa.work.model;

import android.text.TextUtils;

/**
 * One app of the workbench, as the server and the stored workbench JSON describe it. It opens by
 * its schema, H5 page or URL when it has one, else by its code.
 */
public class OfficeAppItem {

    /** The "add apps" entry of the grid. */
    public static final int CODE_ADD = Integer.MIN_VALUE;
    /** The highest code that has a screen of its own in this version. */
    public static final int MAX_SUPPORTED_CODE = 16;

    private int code;
    private String title;
    private String icon;
    private String brief;
    private String schema;
    private String h5;
    private String url;
    private boolean useWbgSdk;
    private int isNew;
    private String groupId;
    private String groupName;

    public int getCode() {
        return code;
    }

    public String getTitle() {
        return title;
    }

    /** The title shown under the icon and in the opened page. */
    public String getDisplayTitle() {
        return title == null ? "" : title;
    }

    public String getIcon() {
        return icon;
    }

    public String getBrief() {
        return brief;
    }

    public String getSchema() {
        return schema;
    }

    public String getH5() {
        return h5;
    }

    public String getUrl() {
        return url;
    }

    public boolean getUseWbgSdk() {
        return useWbgSdk;
    }

    /** 1 while the app is marked new. */
    public int getIsNew() {
        return isNew;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    /**
     * Whether this version can open the app: through a link it carries, or by a code it knows.
     */
    public boolean isSupported() {
        return !TextUtils.isEmpty(schema) || !TextUtils.isEmpty(h5) || !TextUtils.isEmpty(url)
                || code == CODE_ADD || (code >= 1 && code <= MAX_SUPPORTED_CODE);
    }

    public static class Builder {
        private final OfficeAppItem item = new OfficeAppItem();

        public Builder() {
        }

        public Builder code(int code) {
            item.code = code;
            return this;
        }

        public Builder title(String title) {
            item.title = title;
            return this;
        }

        public Builder isNew(int isNew) {
            item.isNew = isNew;
            return this;
        }

        public OfficeAppItem build() {
            return item;
        }
    }
}
