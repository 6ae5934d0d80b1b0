/*
 * Base class for the bridge that page scripts call into. Each method marked @JavascriptInterface
 * opens native UI, such as the contact picker, toolbar buttons, an alert dialog, a date picker or
 * an approval form. Results go back to the page as a JavaScript call built by JsCallBuilder and
 * handed to the subclass's loadJavaScript through executeJavaScript. That method always posts
 * through mHandler, so scripts run on the handler's thread and not on the thread that called the
 * bridge. A callback name is either captured directly by a listener or queued with storeCallback
 * and later consumed in FIFO order by getCallbackCalled.
 */
package com.pelvara.app.oa.webactivity.base;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.util.DataPreprocessUtil;
import com.pelvara.app.oa.calendar.model.ScheduleChamber;
import com.pelvara.design.dialog.TimePickerDialog;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.utils.JsonUtils2;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsInterface {

    Context mContext;

    /**
     * Null when built with the one-argument constructor; setNavigationBar dereferences it, so only
     * instances with a toolbar may receive that call.
     */
    Toolbar mToolbar;

    /**
     * Created in the constructor, so it is bound to the constructing thread's Looper; UI updates
     * and script injection all run there.
     */
    Handler mHandler;

    /**
     * A FIFO queue of callback names waiting for a reply from native code.
     */
    private LinkedList<String> mCallbacks = new LinkedList<>();

    private static final String CALLBACK_NAME = "onPress";
    private static final String TEXT = "text";

    public JsInterface(Context context, Toolbar toolbar) {
        this.mContext = context;
        this.mToolbar = toolbar;
        mHandler = new Handler();
    }

    public JsInterface(Context context) {
        this(context, null);
    }

    /**
     * 存储回调函数名，供回调使用
     */
    public void storeCallback(String callback) {
        mCallbacks.add(callback);
    }

    /**
     * 取出回调函数名
     */
    public String getCallback() {
        // When nothing is queued, an empty name is returned rather than null.
        return mCallbacks.isEmpty() ? "" : mCallbacks.removeFirst();
    }

    /**
     * 回调调用
     */
    public void getCallbackCalled(String... params) {
        // Takes the oldest queued name, for example "a" after storeCallback("a") then
        // storeCallback("b"), and calls it with the params.
        executeJavaScript(JsCallBuilder.build(getCallback(), params));
    }

    protected abstract void loadJavaScript(String js);

    /**
     * Posting defers the script until the handler's thread is free, so it always runs after the
     * current bridge call returns.
     */
    private void executeJavaScript(final String js) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                loadJavaScript(js);
            }
        });
    }

    /**
     * Fills the caller's two lists in place; every contact that ContactManager returns and that is
     * not a user goes into groups.
     */
    protected void filtrate(List<Long> ids, List<Contact> users, List<Contact> groups) {
        List<Contact> contacts = ContactManager.getInstance().getContacts(ids);
        for (Contact contact : contacts) {
            if (contact.isUser()) {
                users.add(contact);
            } else {
                groups.add(contact);
            }
        }
    }

    /**
     * Each contact becomes its own toJSONObject form inside one array, so an empty list yields
     * "[]".
     */
    protected String buildContactString(List<Contact> contacts) {
        JSONArray jsonArray = new JSONArray();
        for (Contact contact : contacts) {
            jsonArray.put(contact.toJSONObject());
        }
        return jsonArray.toString();
    }

    @JavascriptInterface
    public void selectFromAddressbook(String usersIds, String deptsIds, final String callback, String option) {
        // User and department ids go into one list, which becomes the picker's preselection.
        List<Long> ids = new ArrayList<>();
        int mode = -1;
        try {
            JSONArray userJA = new JSONArray(usersIds);
            for (int i = 0; i < userJA.length(); i++) {
                ids.add(userJA.getLong(i));
            }
            JSONArray deptJA = new JSONArray(deptsIds);
            for (int i = 0; i < deptJA.length(); i++) {
                ids.add(deptJA.getLong(i));
            }
            if (!TextUtils.isEmpty(option)) {
                JSONObject jsonObject = null;
                jsonObject = new JSONObject(option);
                mode = jsonObject.getInt("mode");
            }
        } catch (JSONException e) {
            Logger.e(getClass().getSimpleName(), e.toString());
        }
        // When the user confirms, the selection is split by filtrate and the page's callback gets
        // two JSON arrays: users first, then departments.
        ContactBookParam param = ContactBookParam.buildMultiSelectParam("选择人员",
                ids, new ContactBookParam.SelectCallback() {
                    @Override
                    public boolean onSelect(List<Long> contactIds,
                                            int choosedSelectMode) {
                        List<Contact> users = new ArrayList<>();
                        List<Contact> depts = new ArrayList<>();
                        filtrate(contactIds, users, depts);
                        String js = JsCallBuilder.build(callback, buildContactString(users), buildContactString(depts));
                        executeJavaScript(js);
                        return true;
                    }
                });
        // Only mode 5 in the option JSON changes the picker's starting parent and search option;
        // any other value, or no option, keeps the defaults.
        if (mode == 5) {
            param.parentId = -4;
            param.nSearchOption = 3;
        }
        ContactBookActivity.runActivity(mContext, param);
    }

    @JavascriptInterface
    public void setNavigationBar(String navParams) {
        try {
            // Expects JSON such as
            // {"title":"Report","rightButtons":[{"text":"Save","onPress":"save"}],"rightButtonTitle":"More"};
            // every key is optional.
            final JSONObject jsonObject = new JSONObject(navParams);
            if (jsonObject.has("title")) {
                final String title = jsonObject.getString("title");
                // An empty title is ignored and the current title stays.
                if (!TextUtils.isEmpty(title)) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mToolbar.setTitle(title);
                        }
                    });
                }
            }

            final Menu menu = mToolbar.getMenu();
            if (menu != null) {
                // Without a rightButtons key the existing menu is left alone; an empty array
                // clears it and adds nothing.
                if (jsonObject.has("rightButtons")) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Clearing first makes each call replace the buttons instead of adding
                            // to them.
                            menu.clear();
                            try {
                                JSONArray buttons = jsonObject.getJSONArray("rightButtons");
                                if (buttons.length() > 0) {
                                    // A single button becomes an always-visible action item whose
                                    // tap calls its onPress function with no arguments.
                                    if (buttons.length() == 1) {
                                        JSONObject button = buttons.getJSONObject(0);
                                        final String text = button.getString("text");
                                        final String onPress = button.getString(CALLBACK_NAME);
                                        menu.add(0, 0, 0, text);
                                        MenuItem menuItem = menu.getItem(0);
                                        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                                        menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                                            @Override
                                            public boolean onMenuItemClick(MenuItem item) {
                                                executeJavaScript(JsCallBuilder.build(onPress));
                                                return true;
                                            }
                                        });
                                    } else {
                                        // With two or more buttons, they are grouped in a submenu
                                        // titled by rightButtonTitle, or shown as an overflow icon
                                        // when that title is missing or empty.
                                        String rightButtonTitle = "";
                                        if (jsonObject.has("rightButtonTitle")) {
                                            rightButtonTitle = jsonObject.getString("rightButtonTitle");
                                        }
                                        SubMenu subMenu = menu.addSubMenu(rightButtonTitle);
                                        if (TextUtils.isEmpty(rightButtonTitle)) {
                                            subMenu.setIcon(R.drawable.ic_more_vert_black);
                                        }
                                        // The menu was just cleared, so item 0 is the submenu that
                                        // was just added.
                                        menu.getItem(0).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                                        for (int i = 0; i < buttons.length(); i++) {
                                            JSONObject button = buttons.getJSONObject(i);
                                            final String text = button.getString("text");
                                            final String onPress = button.getString(CALLBACK_NAME);
                                            subMenu.add(text);
                                            // The submenu starts empty and items are appended in
                                            // order, so getItem(i) is the item added for button i.
                                            subMenu.getItem(i).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                                                @Override
                                                public boolean onMenuItemClick(MenuItem item) {
                                                    executeJavaScript(JsCallBuilder.build(onPress));
                                                    return true;
                                                }
                                            });
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    @JavascriptInterface
    public void checkInException(String processId, String callback, String params) {
        // Only these six keys are copied, keeping their JSON value types; any other key in params
        // is ignored.
        HashMap<String, Object> map = new HashMap<>();
        try {
            JSONObject jsonObject = new JSONObject(params);
            if (jsonObject.has("startTime")) {
                map.put("startTime", jsonObject.get("startTime"));
            }
            if (jsonObject.has("endTime")) {
                map.put("endTime", jsonObject.get("endTime"));
            }
            if (jsonObject.has("forgetCheckInTime")) {
                map.put("forgetCheckInTime", jsonObject.get("forgetCheckInTime"));
            }
            if (jsonObject.has("exceptionReasonTime")) {
                map.put("exceptionReasonTime", jsonObject.get("exceptionReasonTime"));
            }
            if (jsonObject.has("exceptionReasonTimeStr")) {
                map.put("exceptionReasonTimeStr", jsonObject.get("exceptionReasonTimeStr"));
            }
            if (jsonObject.has("exceptionReasonStatus")) {
                map.put("exceptionReasonStatus", jsonObject.get("exceptionReasonStatus"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The callback is queued before the form opens, so a later getCallbackCalled from native
        // code can answer it.
        storeCallback(callback);
        DataPreprocessUtil.loadFormByType(mContext, StringUtils.toInt(processId), map);
    }

    @JavascriptInterface
    public void showAlertDialog(final String title, final String message, final String buttons) {

        try {
            // The builder is set up before the buttons are parsed; invalid buttons JSON throws
            // before show, so no dialog appears at all.
            com.afollestad.materialdialogs.AlertDialogWrapper.Builder dialog = new com.afollestad.materialdialogs.AlertDialogWrapper.Builder(mContext)
                    .autoDismiss(true)
                    .setCancelable(true)
                    .setTitle(title)
                    .setMessage(message);
            JSONArray buttonsJa = new JSONArray(buttons);
            int len = buttonsJa.length();
            // An empty array still shows the dialog, with no buttons; it can be dismissed because
            // it is cancelable.
            if (len > 0) {
                // One button becomes the positive button. With two, the first is negative and the
                // second positive. With three or more, the first three map to negative, neutral
                // and positive in that order, and any further buttons are ignored.
                if (len == 1) {
                    JSONObject button = buttonsJa.getJSONObject(0);
                    final String onPress = JsonUtils2.getString(button, CALLBACK_NAME);
                    dialog.setPositiveButton(JsonUtils2.getString(button, TEXT), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            executeJavaScript(JsCallBuilder.build(onPress));
                        }
                    });
                } else if (len == 2) {
                    JSONObject button = buttonsJa.getJSONObject(0);
                    final String onPress = JsonUtils2.getString(button, CALLBACK_NAME);
                    dialog.setNegativeButton(JsonUtils2.getString(button, TEXT), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            executeJavaScript(JsCallBuilder.build(onPress));
                        }
                    });

                    button = buttonsJa.getJSONObject(1);
                    final String onPress1 = JsonUtils2.getString(button, CALLBACK_NAME);
                    dialog.setPositiveButton(JsonUtils2.getString(button, TEXT), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            executeJavaScript(JsCallBuilder.build(onPress1));
                        }
                    });
                } else {
                    JSONObject button = buttonsJa.getJSONObject(0);
                    final String onPress = JsonUtils2.getString(button, CALLBACK_NAME);
                    dialog.setNegativeButton(JsonUtils2.getString(button, TEXT), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            executeJavaScript(JsCallBuilder.build(onPress));
                        }
                    });

                    button = buttonsJa.getJSONObject(1);
                    final String onPress1 = JsonUtils2.getString(button, CALLBACK_NAME);
                    dialog.setNeutralButton(JsonUtils2.getString(button, TEXT), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            executeJavaScript(JsCallBuilder.build(onPress1));
                        }
                    });

                    button = buttonsJa.getJSONObject(2);
                    final String onPress2 = JsonUtils2.getString(button, CALLBACK_NAME);
                    dialog.setPositiveButton(JsonUtils2.getString(button, TEXT), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            executeJavaScript(JsCallBuilder.build(onPress2));
                        }
                    });
                }
            }

            dialog.show();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void selectDate(long currentDate, final String callback, String params) {
        try {
            JSONObject jsonObject = new JSONObject(params);
            // A DATE_AND_TIME value, or any unrecognised value, keeps the default type 31.
            String dateMode = JsonUtils2.getString(jsonObject, "dateMode");
            int interval = JsonUtils2.getInt(jsonObject, "interval");
            long l_maxDate = JsonUtils2.getLong(jsonObject, "maxDate");
            long l_minDate = JsonUtils2.getLong(jsonObject, "minDate");

            int dateType = 31;//类型
            switch (dateMode) {
                case "DATE_AND_TIME":
                    dateType = 31;
                    break;
                case "DATE":
                    dateType = 7;
                    break;
                case "TIME":
                    dateType = 24;
                    break;
            }

            TimePickerDialog.Builder builder = new TimePickerDialog.Builder(mContext)
                    .addFlags(dateType)
                    .setDateMillis(currentDate);

            if (interval > 0) {
                // The step is the interval modulo 60: 15 gives 15, 90 gives 30, and 60 gives 0.
                builder.setMinuteStep(interval % 60);
            }

            // A bound of zero or less sets no limit on that side.
            if (l_minDate > 0) {
                builder.setMinTime(l_minDate);
            }

            if (l_maxDate > 0) {
                builder.setMaxTime(l_maxDate);
            }

            builder.setDismissOnClick(true)
                    .setPositiveListener(new TimePickerDialog.OnTimeClickListener() {
                        @Override
                        public void onClick(View v, int year, int month, int day, int hour, int minute, int second, int millisecond) {
                            // The picked seconds are dropped; the time in milliseconds is sent to
                            // the callback as a decimal string.
                            long millis = TimePickerDialog.toTimeMillis(year, month, day, hour, minute, 0);
                            executeJavaScript(JsCallBuilder.build(callback, String.valueOf(millis)));
                        }
                    }).build().show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing here; the page can call it without effect unless a subclass overrides it.
     */
    @JavascriptInterface
    public void closeInitLoading() {

    }

    /**
     * 回调之前界面传过来的时间&地点
     */
    @JavascriptInterface
    public void paramsForSchedule(String paramsStr) {
        try {
            // The JSON key name fills loc and finishAt fills endAt; the other two keys keep their
            // names.
            ScheduleChamber chamber = new ScheduleChamber();
            JSONObject jsonObject = new JSONObject(paramsStr);
            chamber.chamberId = JsonUtils2.getString(jsonObject, "chamberId");
            chamber.loc = JsonUtils2.getString(jsonObject, "name");
            chamber.startAt = JsonUtils2.getLong(jsonObject, "startAt");
            chamber.endAt = JsonUtils2.getLong(jsonObject, "finishAt");

            Intent intent = new Intent();
            intent.putExtra("chamber", chamber);

            // mContext must be an Activity, or the cast throws. A parse error returns before this
            // point, so the activity stays open and no result is set.
            Activity activity = (Activity) mContext;
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public String getWBGVersion() {
        // Returns a fixed version string to the page synchronously, with no callback.
        return "1.0.1";
    }
}
