/*
 * Shows and edits the user's notification switches and a do-not-disturb time range, keeping them
 * in local preferences or on the server depending on localPush. onCreate wires every switch the
 * same way: ignore the change while suppressListeners is set, otherwise write it locally or post
 * it through saveSwitchSetting, then update the controls that depend on it. In remote mode the
 * server copy lives in the shared settings object, which fetchSettings fills and
 * applyRemoteSettings renders; both save methods change that same object and roll it back on
 * error. The time picker reports through onDateSet, which uses timeTarget to know which end of the
 * range it edits.
 */
package com.pelvara.app.oa.work.activity;

import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.airbnb.deeplinkdispatch.DeepLink;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.util.PushTypeUtils;
import com.pelvara.app.oa.work.settings.WorkPreferences;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.dialog.TimePickerDialog;
import com.pelvara.design.DoubleClickListener;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.sdk.utils.JsonUtils2;
import com.pelvara.lib.statistic.StatisticFacade;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消息提醒设置
 */
@DeepLink("qywzk://setting/notify")
public class NotificationSettingActivity extends BaseActivity implements View.OnClickListener, TimePickerDialog.OnDateSetListener {

    /**
     * Container for the start and end rows; setTimeRangeVisible shows it only while do-not-disturb
     * is on.
     */
    private View timeSetLayout;

    private View disturbStartLayout;
    private View disturbEndLayout;
    private TextView disturbStartText;
    private TextView disturbEndText;
    /**
     * Value last shown for the start row, also handed to the picker as its initial value when the
     * row is tapped.
     */
    private long startTime;
    private long endTime;
    /**
     * One builder serves both rows; showTimeWheel seeds it with the current value before each
     * build.
     */
    private TimePickerDialog.Builder timeWheel;
    private int timeTarget = 0;  //0无效 1开始时间设置 2结束时间设置
    /**
     * Read once at creation; true keeps every setting in WorkPreferences, false sends them to the
     * server. Double-clicking the toolbar flips it.
     */
    private boolean localPush = PushTypeUtils.isPushEnabled();
    private SwitchCompat messageSwitch, acceptReplySwitch, detailSwitch, shakeSwitch, voiceSwitch, disturbSwitch;

    /**
     * Server copy of the settings; null until fetchSettings succeeds, and both save methods return
     * early while it is null.
     */
    private JSONObject settings;
    /**
     * Set around programmatic setChecked calls so the change listeners don't treat them as user
     * edits and write or post them again.
     */
    private boolean suppressListeners;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_setting_layout);

        initToolbar2();
        setTitle(R.string.message_setting_title);
        // 双击提示
        toolbar.setOnClickListener(new DoubleClickListener() {
            @Override
            public void onDoubleClick(View v) {
                // Toggles and persists the storage mode. Switching to remote refetches from the
                // server; switching to local leaves the switches showing what they already show.
                localPush = !localPush;
                PushTypeUtils.setPushEnabled(localPush);
                if (localPush) {
                    showToast(R.string.push_local);
                } else {
                    showToast(R.string.push_xiaomi);
                    fetchSettings();
                }
            }
        });

        disturbStartLayout = findViewById(R.id.layout_disturb_start_time);
        disturbEndLayout = findViewById(R.id.layout_disturb_end_time);
        disturbStartLayout.setOnClickListener(this);
        disturbEndLayout.setOnClickListener(this);
        disturbStartText = (TextView) findViewById(R.id.textview_disturb_start_time);
        disturbEndText = (TextView) findViewById(R.id.textview_disturb_end_time);
        timeSetLayout = findViewById(R.id.time_set_layout);

        messageSwitch = (SwitchCompat) findViewById(R.id.message_switch);
        messageSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // setChecked from the apply methods or from a rollback also fires this listener,
                // hence the early return here and in the five listeners below.
                if (suppressListeners) {
                    return;
                }

                if (localPush) {
                    WorkPreferences.setMessageSwitch(isChecked);
                } else {
                    // Passes the switch itself so a failed post can flip it back.
                    saveSwitchSetting(messageSwitch, isChecked, "all");
                }
                // Turning the master switch off greys out the five other switches without changing
                // their values.
                setSubSwitchesEnabled(isChecked);
                StatisticFacade.trackCustomEvent("");
            }
        });

        acceptReplySwitch = (SwitchCompat) findViewById(R.id.accept_reply_notification_switch);
        acceptReplySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (suppressListeners) {
                    return;
                }

                if (localPush) {
                    WorkPreferences.setAcceptReplyNotificationSwitch(isChecked);
                } else {
                    saveSwitchSetting(acceptReplySwitch, isChecked, "reply");
                }
                StatisticFacade.trackCustomEvent("");
            }
        });

        detailSwitch = (SwitchCompat) findViewById(R.id.show_notification_detail_switch);
        detailSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (suppressListeners) {
                    return;
                }

                if (localPush) {
                    WorkPreferences.setShowNotificationDetailSwitch(isChecked);
                } else {
                    saveSwitchSetting(detailSwitch, isChecked, "detail");
                }
                StatisticFacade.trackCustomEvent("");
            }
        });

        disturbSwitch = (SwitchCompat) findViewById(R.id.no_disturb_model_switch);
        disturbSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (suppressListeners) {
                    return;
                }

                if (localPush) {
                    WorkPreferences.setNoDisturbModelSwitch(isChecked);
                } else {
                    saveSwitchSetting(disturbSwitch, isChecked, "disturb");
                }
                // Shows or hides the time rows to match the new state.
                setTimeRangeVisible(isChecked);
                StatisticFacade.trackCustomEvent("");
            }
        });

        shakeSwitch = (SwitchCompat) findViewById(R.id.shake_switch);
        shakeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (suppressListeners) {
                    return;
                }

                if (localPush) {
                    WorkPreferences.setShakeSwitch(isChecked);
                } else {
                    saveSwitchSetting(shakeSwitch, isChecked, "vibrate");
                }
                StatisticFacade.trackCustomEvent("");
            }
        });
        voiceSwitch = (SwitchCompat) findViewById(R.id.voice_switch);
        voiceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (suppressListeners) {
                    return;
                }

                if (localPush) {
                    WorkPreferences.setVoiceSwitch(isChecked);
                } else {
                    saveSwitchSetting(voiceSwitch, isChecked, "audio");
                }
                StatisticFacade.trackCustomEvent("");
            }
        });

        // This activity receives the chosen values as the builder's OnDateSetListener.
        timeWheel = new TimePickerDialog.Builder(this)
                .addFlags(24)
                .setDateSetListener(this)
                .setPositiveListener(new TimePickerDialog.OnTimeClickListener() {
                    @Override
                    public void onClick(View v, int year, int month, int day, int isCurr, int hour, int minute, int second) {
                        hideTimeWheel();
                    }
                })
                .setNegativeListener(new TimePickerDialog.OnTimeClickListener() {
                    @Override
                    public void onClick(View v, int year, int month, int day, int isCurr, int hour, int minute, int second) {
                        onDateSet(year, month, day, isCurr, hour, minute, second);
                    }
                })
                .setSecond(0);

        // Local mode renders preferences at once. Remote mode first renders defaults, because
        // settings is still null, and replaces them when the fetch returns.
        if (localPush) {
            applyLocalSettings();
        } else {
            applyRemoteSettings();
            fetchSettings();
        }
    }

    /**
     * Returns defVal when nothing has been fetched yet or the key is absent; e.g. before the first
     * fetch, looking up "all" with default true yields true.
     */
    private boolean getBooleanSetting(String key, boolean defVal) {
        if (settings == null || !settings.has(key)) {
            return defVal;
        }

        return JsonUtils2.getBoolean(settings, key);
    }

    /**
     * Same fallback rule as getBooleanSetting, for the time fields.
     */
    private long getLongSetting(String key, long defVal) {
        if (settings == null || !settings.has(key)) {
            return defVal;
        }

        return JsonUtils2.getLong(settings, key);
    }

    private void applyLocalSettings() {
        // Suppressed only while the switches are set; the side effects their listeners would have
        // had are applied explicitly below.
        suppressListeners = true;

        boolean timeSet = WorkPreferences.isNoDisturbModelSwitch();
        setTimeRangeVisible(timeSet);
        messageSwitch.setChecked(WorkPreferences.isMessageSwitch());
        acceptReplySwitch.setChecked(WorkPreferences.isAcceptReplyNotificationSwitch());
        detailSwitch.setChecked(WorkPreferences.isShowNotificationDetailSwitch());
        disturbSwitch.setChecked(timeSet);
        voiceSwitch.setChecked(WorkPreferences.isVoiceSwitch());
        shakeSwitch.setChecked(WorkPreferences.isShakeSwitch());

        suppressListeners = false;

        startTime = WorkPreferences.getNoDisturbStartTime();
        // Zero means no start time was saved yet: store today at 22:00 (seconds and millis come
        // from the current clock) and read it back so startTime matches what is persisted.
        if (startTime == 0) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, 22);
            calendar.set(Calendar.MINUTE, 0);
            WorkPreferences.setNoDisturbStartTime(calendar.getTimeInMillis());

            startTime = WorkPreferences.getNoDisturbStartTime();
        }
        String startString = formatTime(startTime);
        disturbStartText.setText(startString);

        endTime = WorkPreferences.getNoDisturbEndTime();
        // Same default for the end of the range, 08:00 today.
        if (endTime == 0) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, 8);
            calendar.set(Calendar.MINUTE, 0);
            WorkPreferences.setNoDisturbEndTime(calendar.getTimeInMillis());

            endTime = WorkPreferences.getNoDisturbEndTime();
        }
        String endString = formatTime(endTime);
        disturbEndText.setText(endString);

        // Applies the disabled state the master listener would have set, since that listener was
        // suppressed.
        if (!WorkPreferences.isMessageSwitch()) {
            setSubSwitchesEnabled(false);
        }

        setTimeRangeVisible(timeSet);
    }

    private void applyRemoteSettings() {
        suppressListeners = true;

        // Missing keys default to on, except do-not-disturb, which defaults to off.
        messageSwitch.setChecked(getBooleanSetting("all", true));
        acceptReplySwitch.setChecked(getBooleanSetting("reply", true));
        detailSwitch.setChecked(getBooleanSetting("detail", true));
        disturbSwitch.setChecked(getBooleanSetting("disturb", false));
        voiceSwitch.setChecked(getBooleanSetting("audio", true));
        shakeSwitch.setChecked(getBooleanSetting("vibrate", true));

        suppressListeners = false;

        startTime = getLongSetting("start", 0);
        // Unlike local mode, the 22:00 fallback is only displayed; it is not written to settings
        // or sent to the server.
        if (startTime == 0) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, 22);
            calendar.set(Calendar.MINUTE, 0);
            startTime = calendar.getTimeInMillis();
        }
        String startString = formatTime(startTime);
        disturbStartText.setText(startString);

        endTime = getLongSetting("end", 0);
        if (endTime == 0) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, 8);
            calendar.set(Calendar.MINUTE, 0);
            endTime = calendar.getTimeInMillis();
        }
        String endString = formatTime(endTime);
        disturbEndText.setText(endString);

        // Dependent controls are set here because the listeners were suppressed above.
        if (!getBooleanSetting("all", true)) {
            setSubSwitchesEnabled(false);
        }

        setTimeRangeVisible(getBooleanSetting("disturb", true));
    }

    /**
     * Shows a progress dialog and GETs config/getnotify for the current user. On success it
     * replaces settings and re-renders; on error only a toast appears and the previous values
     * stay.
     */
    private void fetchSettings() {
        showDialog();

        PelvaraRestClient.ResultCallback callback = new PelvaraRestClient.ResultCallback() {
            @Override
            public void onResult(String error, JSONObject object, JSONArray array, String rawString) {
                dismissDialog();

                if (error == null) {
                    settings = object;
                    applyRemoteSettings();
                } else {
                    AppHelper.showToast(error);
                }
            }
        };

        HashMap<String, String> params = new HashMap<>();
        params.put("userId", Account.getInstance().getUserId());
        PelvaraRestClient.getWithResultCallback(this, "config/getnotify", params, callback);
    }

    /**
     * Optimistic update: the switch already shows the new value, which goes into settings before
     * the whole object is posted to config/notify. On error the key, the switch and its dependent
     * controls return to the value read before the change; on success nothing more happens.
     */
    private void saveSwitchSetting(final SwitchCompat onView, boolean isChecked,
                                   final String key) {
        if (settings == null) {
            return;
        }

        // Captured before the write so the callback can restore it; true if the key was missing.
        final boolean orgVal = getBooleanSetting(key, true);

        JsonUtils2.putObject(settings, key, isChecked ? "1" : "0");
        showDialog();

        PelvaraRestClient.ResultCallback callback = new PelvaraRestClient.ResultCallback() {
            @Override
            public void onResult(String error, JSONObject object, JSONArray array, String rawString) {
                dismissDialog();

                if (error != null) {
                    AppHelper.showToast(error);

                    JsonUtils2.putBoolean(settings, key, orgVal);

                    // Suppressed so restoring the switch doesn't post again.
                    suppressListeners = true;
                    onView.setChecked(orgVal);
                    suppressListeners = false;

                    // Only these two keys drive other controls, so only their side effects need
                    // undoing.
                    if (key.equals("all")) {
                        setSubSwitchesEnabled(orgVal);
                    } else if (key.equals("disturb")) {
                        setTimeRangeVisible(orgVal);
                    }
                }
            }
        };
        PelvaraRestClient.postWithResultCallback(this, "config/notify", null, settings.toString(), callback);
    }

    /**
     * Same optimistic pattern for "start" or "end": time goes into settings and is posted. A
     * failed post restores the previous value in settings and re-renders it in the given label.
     */
    private void saveTimeSetting(final TextView timeView, long time,
                                 final String key) {
        if (settings == null) {
            return;
        }

        final long orgVal = getLongSetting(key, 0);

        JsonUtils2.putObject(settings, key, String.valueOf(time));
        showDialog();

        PelvaraRestClient.ResultCallback callback = new PelvaraRestClient.ResultCallback() {
            @Override
            public void onResult(String error, JSONObject object, JSONArray array, String rawString) {
                dismissDialog();

                if (error != null) {
                    AppHelper.showToast(error);

                    JsonUtils2.putLong(settings, key, orgVal);
                    timeView.setText(formatTime(orgVal));
                }
            }
        };
        PelvaraRestClient.postWithResultCallback(this, "config/notify", null, settings.toString(), callback);
    }

    /**
     * Enables or disables the five switches below the master switch.
     */
    private void setSubSwitchesEnabled(boolean isChecked) {
        acceptReplySwitch.setEnabled(isChecked);
        detailSwitch.setEnabled(isChecked);
        disturbSwitch.setEnabled(isChecked);
        voiceSwitch.setEnabled(isChecked);
        shakeSwitch.setEnabled(isChecked);
    }

    /**
     * Enables the time labels and rows, and shows or hides their container in the same step.
     */
    private void setTimeRangeVisible(boolean isChecked) {
        disturbStartText.setEnabled(isChecked);
        disturbEndText.setEnabled(isChecked);
        disturbStartLayout.setEnabled(isChecked);
        disturbEndLayout.setEnabled(isChecked);
        if (isChecked) {
            timeSetLayout.setVisibility(View.VISIBLE);
        } else {
            timeSetLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Records which end of the range the picker edits before opening it, so onDateSet knows
        // where to write.
        switch (v.getId()) {
            case R.id.nav_button_left:
                finish();
                break;
            case R.id.layout_disturb_start_time:
                timeTarget = 1;
                showTimeWheel(startTime);
                break;
            case R.id.layout_disturb_end_time:
                timeTarget = 2;
                showTimeWheel(endTime);
                break;
            default:
                break;
        }
    }

    /**
     * Zero leaves the builder's previous or default value. A new dialog is built on every call.
     */
    public void showTimeWheel(long time) {
        if (time != 0) {
            timeWheel.setDateMillis(time);
        }
        timeWheel.build().show();
    }

    /**
     * Clearing the target makes any later onDateSet call a no-op.
     */
    public void hideTimeWheel() {
        timeTarget = 0;
    }

    @Override
    public void onDateSet(int year, int month, int day, int isCurr, int hour, int minute, int second) {
        //格式化时间
        String formatTime = TimePickerDialog.toTimeMillis(year, month, day, isCurr, hour, minute) + "";
        // The formatted string is shown in the row and split at its first colon into hour and
        // minute. If it reads "22:30", then time = (22*3600 + 30*60)*1000 = 81000000, the
        // milliseconds since midnight that remote mode sends.
        String dateTimeStr = com.pelvara.lib.sdk.utils.DateUtils.formatDefault(formatTime);
        //求得时间对应的毫秒
        int index = dateTimeStr.indexOf(":");
        int hourTime = com.pelvara.lib.sdk.utils.StringUtils.toInt(dateTimeStr.substring(0, index));
        int minuteTime = com.pelvara.lib.sdk.utils.StringUtils.toInt(dateTimeStr.substring(index + 1));
        long time = (hourTime * 3600L + minuteTime * 60L) * 1000L;

        // Local mode stores the picker's full timestamp. Remote mode posts only the time of day,
        // while startTime or endTime keeps the full value for reopening the picker.
        if (timeTarget == 1) {
            startTime = com.pelvara.lib.sdk.utils.StringUtils.toLong(formatTime);
            disturbStartText.setText(dateTimeStr);
            if (localPush) {
                WorkPreferences.setNoDisturbStartTime(startTime);
            } else {
                saveTimeSetting(disturbStartText, time, "start");
            }
        } else if (timeTarget == 2) {
            endTime = com.pelvara.lib.sdk.utils.StringUtils.toLong(formatTime);
            disturbEndText.setText(dateTimeStr);
            if (localPush) {
                WorkPreferences.setNoDisturbEndTime(endTime);
            } else {
                saveTimeSetting(disturbEndText, time, "end");
            }
        }
    }

    /**
     * Values above one day are treated as timestamps and formatted by DateUtils; smaller ones as
     * milliseconds since midnight, shown as zero-padded HH:mm. E.g. 29100000 gives 8 h and 5 min,
     * so "08:05"; exactly 86400000 gives "24:00".
     */
    private static String formatTime(long millis) {
        String time;
        if (millis > 86400000) {
            //大于一天
            time = com.pelvara.lib.sdk.utils.DateUtils.formatDefault(String.valueOf(millis));
        } else {
            long hour = millis / (60 * 60 * 1000);
            long minute = millis % (60 * 60 * 1000) / (60 * 1000);
            StringBuilder timeBuilder = new StringBuilder();
            if (hour < 10) {
                timeBuilder.append(0);
            }
            timeBuilder.append(hour).append(':');
            if (minute < 10) {
                timeBuilder.append(0);
            }
            timeBuilder.append(minute);
            time = timeBuilder.toString();
        }
        return time;
    }
}
