/*
 * Loads and saves one server-side default-setting record through the REST "default" endpoint. The
 * record is keyed by a work type, an optional second type and an optional template id.
 * loadSettings hands the fetched records to a one-off callback, then caches the first one and
 * passes it to every registered listener. saveSetting and saveSettings merge new fields into a
 * copy of that cache and send it through submitSettings, which creates or updates the record and
 * replaces the cache with the server's reply. The cache starts as an empty object, so a save
 * before any load sends only the new fields and the keys.
 */
package com.pelvara.app.oa.core.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.model.DefaultSettingModel;
import com.pelvara.design.view.CheckBox;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.JsonUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DefaultSettingManager {
    /**
     * Last known record; it is replaced only by a load that returns items or by a non-null submit
     * reply.
     */
    private JSONObject settings;
    private int workType;
    /**
     * The value "invalid_second_type" marks that no second type is sent to the server.
     */
    private String secondType;
    private String templateId;
    private Context context;
    private List<SettingLoadListener> listeners;

    public DefaultSettingManager(Context context, int workType, String secondType, String templateId) {
        this.listeners = new ArrayList<>();
        this.secondType = secondType;
        this.workType = workType;
        this.context = context;
        this.templateId = templateId;
        this.settings = new JSONObject();
    }

    /**
     * Uses the sentinel second type and no template, so requests carry only workType.
     */
    public DefaultSettingManager(Context context, int workType) {
        this(context, workType, "invalid_second_type", null);
    }

    /**
     * The callback runs before the cache and listeners are updated, and it runs whether or not an
     * error came back. Listeners fire only when items has at least one entry.
     */
    public void loadSettings(final SettingResultCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("workType", "" + workType);

        if (!TextUtils.equals(secondType, "invalid_second_type")) {
            params.put("secondType", "" + secondType);
        }

        if (!TextUtils.isEmpty(templateId)) {
            params.put("templateId", templateId);
        }
        PelvaraRestClient.getWithResultCallback(context, "default", params, new PelvaraRestClient.ResultCallback() {
            @Override
            public void onResult(String error, JSONObject resultObject, JSONArray dataArray, String message) {
                JSONArray jsonArray = JsonUtils2.getJSONArray(resultObject, "items");
                ArrayList<DefaultSettingModel> settings = DefaultSettingModel.fromJson(jsonArray);

                if (callback != null) {
                    callback.onResult(error, settings, message);
                }

                if (jsonArray != null && jsonArray.length() != 0) {
                    try {
                        // Only the first item is cached; any later items reach the callback but
                        // not the listeners.
                        DefaultSettingManager.this.settings = jsonArray.getJSONObject(0);
                        for (int i = 0; i < listeners.size(); i++) {
                            SettingLoadListener listener = listeners.get(i);
                            listener.onSettingLoaded(DefaultSettingManager.this.settings);
                        }
                    } catch (JSONException e) {
                        Logger.error(getClass().getName(), e.toString());
                    }
                }
            }
        });
    }

    public void saveSetting(@NonNull String key, @NonNull Object value, @Nullable SettingResultCallback callback) {
        try {
            // The round trip through a string makes a separate copy, so the cache stays untouched
            // until the server replies.
            JSONObject params = new JSONObject(settings.toString());
            params.put(key, value);
            submitSettings(params, callback);
        } catch (JSONException e) {
            Logger.error(getClass().getName(), e.toString());
        }
    }

    /**
     * Each map entry overwrites a key of the same name in the copied record before one submit is
     * sent.
     */
    public void saveSettings(@NonNull Map<String, Object> miscFileds, @Nullable SettingResultCallback callback) {
        try {
            JSONObject params = new JSONObject(settings.toString());
            Iterator<Map.Entry<String, Object>> iterator = miscFileds.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Object> entry = iterator.next();
                String key = entry.getKey();
                Object value = entry.getValue();
                params.put(key, value);
            }
            submitSettings(params, callback);
        } catch (JSONException e) {
            Logger.error(getClass().getName(), e.toString());
        }
    }

    /**
     * Writes workType, secondType and templateId into params itself, so the caller's object is
     * changed. Under org.json's put rules, a null templateId removes that key.
     */
    public void submitSettings(JSONObject params, final SettingResultCallback callback) {
        PelvaraRestClient.ResultCallback resultCallback = new PelvaraRestClient.ResultCallback() {
            @Override
            public void onResult(String error, JSONObject resultObject, JSONArray dataArray, String message) {
                // A null reply leaves the cache as it was, so a failed save keeps the previous
                // record.
                if (resultObject != null) {
                    settings = resultObject;
                }

                if (callback != null) {
                    // The callback gets an empty list when there is no reply object; otherwise it
                    // gets a list of exactly one parsed model.
                    ArrayList<DefaultSettingModel> settings = new ArrayList<DefaultSettingModel>();
                    if (resultObject != null) {
                        DefaultSettingModel setting = DefaultSettingModel.fromJson(resultObject);
                        settings.add(setting);
                    }
                    callback.onResult(error, settings, message);
                }
            }
        };

        try {
            params.put("workType", workType);
            if (!"invalid_second_type".equals(secondType))
                params.put("secondType", secondType);
            params.put("templateId", templateId);
        } catch (JSONException e) {
            Logger.error(getClass().getName(), e.toString());
        }

        // A record that already has an id is updated with PUT; one without an id is created with
        // POST.
        if (params.has("id")) {
            PelvaraRestClient.putWithResultCallback(context, "default", null, params.toString(), resultCallback);
        } else {
            PelvaraRestClient.postWithResultCallback(context, "default", null, params.toString(), resultCallback);
        }
    }

    /**
     * Null listeners are ignored. Listeners are never removed, so they live as long as this
     * manager.
     */
    public void addListener(SettingLoadListener listener) {
        if (listener != null)
            listeners.add(listener);
    }

    public interface SettingLoadListener {
        void onSettingLoaded(JSONObject settings);
    }

    public interface SettingResultCallback {
        void onResult(String error, List<DefaultSettingModel> settings, String message);
    }

    /**
     * Reports a checkbox-driven save with toasts. It expects the box to have been toggled before
     * the request, because on error it flips the box back.
     */
    public static class CheckBoxResultCallback implements SettingResultCallback {
        CheckBox checkBox;

        public CheckBoxResultCallback(CheckBox checkBox) {
            this.checkBox = checkBox;
        }

        @Override
        public void onResult(String error, List<DefaultSettingModel> settings, String message) {
            if (error != null) {
                Toast.makeText(checkBox.getContext(), error, Toast.LENGTH_SHORT).show();
                checkBox.setChecked(!checkBox.isChecked());
            } else {
                // The current checked state picks the success message: set-as-default when
                // checked, reset when unchecked.
                if (checkBox.isChecked()) {
                    Toast.makeText(checkBox.getContext(), R.string.set_default_succeed, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(checkBox.getContext(), R.string.reset_default_succeed, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
