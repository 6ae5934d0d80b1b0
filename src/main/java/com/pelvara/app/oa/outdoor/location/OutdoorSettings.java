/*
 * Static accessors for outdoor-module preferences kept in the shared SettingsStore, each tied to a
 * fixed key. The map vendor is limited on write to 1, 2 or 4, the mapVendor codes
 * LocationConverter stamps, and reads default to 1. OutdoorConfig is saved as a JSON string and
 * parsed back on load. The field-control, timing, device and selected-type values are plain reads
 * and writes of single keys.
 */
package com.pelvara.app.oa.outdoor.location;

import android.text.TextUtils;

import com.pelvara.app.oa.outdoor.model.OutdoorConfig;
import com.pelvara.lib.account.store.SettingsStore;
import com.pelvara.lib.sdk.json.JsonUtils;

public class OutdoorSettings {

    public static void setMapVendor(int vendor) {
        // Any other value is stored as 1. For example, setMapVendor(3) stores 1, while
        // setMapVendor(4) stores 4.
        if (vendor == 1 || vendor == 2 || vendor == 4) {
            SettingsStore.getInstance().putInt("out_door_map_service_vendor", vendor);
        } else {
            SettingsStore.getInstance().putInt("out_door_map_service_vendor", 1);
        }
    }

    public static int getMapVendor() {
        return SettingsStore.getInstance().getInt("out_door_map_service_vendor", 1);
    }

    public static void saveConfig(OutdoorConfig config) {
        // A null config or an empty serialization leaves the previously saved JSON in place
        // instead of erasing it.
        if (config != null) {
            String json = JsonUtils.toJson(config);
            if (!TextUtils.isEmpty(json)) {
                SettingsStore.getInstance().putString("od_outdoor_config", json);
            }
        }
    }

    public static OutdoorConfig loadConfig() {
        String json = SettingsStore.getInstance().getString("od_outdoor_config");
        // Returns null when nothing has been saved, so callers must check for null.
        if (!TextUtils.isEmpty(json)) {
            return JsonUtils.fromJson(json, OutdoorConfig.class);
        }
        return null;
    }

    /**
     * 保存当前是否外勤控制
     * @param fieldControl
     */
    public static void setFieldControl(boolean fieldControl) {
        SettingsStore.getInstance().putBoolean("od_map_field_control", fieldControl);
    }

    /**
     * 是否外勤控制
     * @return
     */
    public static boolean isFieldControl() {
        // No default is passed here, so an unset flag reads as whatever SettingsStore returns for
        // a missing key. The same holds for the other single-argument getters below.
        return SettingsStore.getInstance().getBoolean("od_map_field_control");
    }

    /**
     * 保存定位超时时间
     * @param lastFix
     */
    public static void setFieldLastTime(long lastFix) {
        SettingsStore.getInstance().putLong("od_map_field_last_time", lastFix);
    }

    /**
     * 定位超时时间
     * @return
     */
    public static long getFieldLastTime() {
        return SettingsStore.getInstance().getLong("od_map_field_last_time");
    }

    /**
     * 总的配置时长
     * @return
     */
    public static long getFieldConfigTime() {
        return SettingsStore.getInstance().getLong("od_map_field_config_time");
    }

    /**
     * 设置是否允许非绑定设备使用
     * @param otherDevice
     */
    public static void setOtherDeviceEnabled(boolean otherDevice) {
        SettingsStore.getInstance().putBoolean("od_map_field_otherdevice", otherDevice);
    }

    /**
     * 是否允许非绑定设备使用
     * @return
     */
    public static boolean isOtherDeviceEnabled() {
        return SettingsStore.getInstance().getBoolean("od_map_field_otherdevice");
    }
    // 记录上次标记的类型
    public static void setSelectedType(int selectedType) {
        SettingsStore.getInstance().putInt("od_map_selected_type", selectedType);
    }
    // 最后标记的类型
    public static int getSelectedType() {
        // Returns type 1 until a type has been recorded.
        return SettingsStore.getInstance().getInt("od_map_selected_type", 1);
    }
}
