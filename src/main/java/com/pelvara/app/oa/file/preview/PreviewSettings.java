/*
 * Stores the default preview mode in SettingsStore; FilePreviewHelper.preview falls back to it
 * when the builder mode is neither 1 nor 2.
 */
package com.pelvara.app.oa.file.preview;

import com.pelvara.lib.account.store.SettingsStore;

public class PreviewSettings {

    public static void setDefaultPreviewMode(int mode) {

        SettingsStore.getInstance().putInt("file_default_preview_mode", mode);
    }

    public static int getDefaultPreviewMode() {
        return SettingsStore.getInstance().getInt("file_default_preview_mode");
    }
}
