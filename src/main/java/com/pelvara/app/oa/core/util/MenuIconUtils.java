/*
 * Maps a menu icon name to its drawable resource id with one string switch. The names are
 * case-sensitive. Each of the 23 plain names also has a twin with the suffix _white that selects
 * the white variant of the same icon.
 */
package com.pelvara.app.oa.core.util;

import android.support.annotation.DrawableRes;

import com.pelvara.app.oa.R;

public class MenuIconUtils {

    @DrawableRes
    public static int getMenuIconRes(String name) {
        // -1 is returned for any name not listed. It is not a valid resource id, so callers must
        // check for it before using the result.
        int icon = -1;
        // A string switch on a null name throws NullPointerException, so name must be non-null.
        switch (name) {
            // Plain names map to ic_menu_ followed by the same name, with userAdd as the one
            // exception in spelling.
            case "add":
                icon = R.drawable.ic_menu_add;
                break;
            case "action":
                icon = R.drawable.ic_menu_action;
                break;
            case "approve":
                icon = R.drawable.ic_menu_approve;
                break;
            case "app":
                icon = R.drawable.ic_menu_app;
                break;
            case "bell":
                icon = R.drawable.ic_menu_bell;
                break;
            case "calendar":
                icon = R.drawable.ic_menu_calendar;
                break;
            case "camera":
                icon = R.drawable.ic_menu_camera;
                break;
            case "check":
                icon = R.drawable.ic_menu_check;
                break;
            case "clock":
                icon = R.drawable.ic_menu_clock;
                break;
            case "conference":
                icon = R.drawable.ic_menu_conference;
                break;
            case "edit":
                icon = R.drawable.ic_menu_edit;
                break;
            case "exit":
                icon = R.drawable.ic_menu_exit;
                break;
            case "filter":
                icon = R.drawable.ic_menu_filter;
                break;
            case "microphone":
                icon = R.drawable.ic_menu_microphone;
                break;
            case "more":
                icon = R.drawable.ic_menu_more;
                break;
            case "phonecall":
                icon = R.drawable.ic_menu_phonecall;
                break;
            case "scan":
                icon = R.drawable.ic_menu_scan;
                break;
            case "search":
                icon = R.drawable.ic_menu_search;
                break;
            case "setting":
                icon = R.drawable.ic_menu_setting;
                break;
            case "time":
                icon = R.drawable.ic_menu_time;
                break;
            case "trash":
                icon = R.drawable.ic_menu_trash;
                break;
            case "user":
                icon = R.drawable.ic_menu_user;
                break;
            // The camel-case key userAdd maps to the underscore resource ic_menu_user_add, and
            // userAdd_white follows the same pattern.
            case "userAdd":
                icon = R.drawable.ic_menu_user_add;
                break;
            // From here each case repeats an earlier name with _white; for example, add_white
            // gives ic_menu_add_white.
            case "add_white":
                icon = R.drawable.ic_menu_add_white;
                break;
            case "action_white":
                icon = R.drawable.ic_menu_action_white;
                break;
            case "app_white":
                icon = R.drawable.ic_menu_app_white;
                break;
            case "approve_white":
                icon = R.drawable.ic_menu_approve_white;
                break;
            case "bell_white":
                icon = R.drawable.ic_menu_bell_white;
                break;
            case "calendar_white":
                icon = R.drawable.ic_menu_calendar_white;
                break;
            case "camera_white":
                icon = R.drawable.ic_menu_camera_white;
                break;
            case "check_white":
                icon = R.drawable.ic_menu_check_white;
                break;
            case "clock_white":
                icon = R.drawable.ic_menu_clock_white;
                break;
            case "conference_white":
                icon = R.drawable.ic_menu_conference_white;
                break;
            case "edit_white":
                icon = R.drawable.ic_menu_edit_white;
                break;
            case "exit_white":
                icon = R.drawable.ic_menu_exit_white;
                break;
            case "filter_white":
                icon = R.drawable.ic_menu_filter_white;
                break;
            case "microphone_white":
                icon = R.drawable.ic_menu_microphone_white;
                break;
            case "more_white":
                icon = R.drawable.ic_menu_more_white;
                break;
            case "phonecall_white":
                icon = R.drawable.ic_menu_phonecall_white;
                break;
            case "scan_white":
                icon = R.drawable.ic_menu_scan_white;
                break;
            case "search_white":
                icon = R.drawable.ic_menu_search_white;
                break;
            case "setting_white":
                icon = R.drawable.ic_menu_setting_white;
                break;
            case "time_white":
                icon = R.drawable.ic_menu_time_white;
                break;
            case "trash_white":
                icon = R.drawable.ic_menu_trash_white;
                break;
            case "user_white":
                icon = R.drawable.ic_menu_user_white;
                break;
            case "userAdd_white":
                icon = R.drawable.ic_menu_user_add_white;
                break;
            // Unmatched names fall through with icon still -1, including names that differ only in
            // case, such as Add or ADD_WHITE.
            default:
                break;
        }
        return icon;
    }
}
