/*
 * Static helpers used around audio and video calls: phone call state, lookups in channel data and
 * maps, text for names, durations and department paths, a blurred image load, and tab spacing
 * through reflection. None of them keeps state of its own; each works on its arguments and on
 * shared singletons such as the account and the contact manager.
 */
package com.pelvara.app.oa.agora.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.design.widget.TabLayout;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvara.app.oa.agora.model.AudioChannelList;
import com.pelvara.app.oa.agora.model.Principal;
import com.pelvara.lib.account.model.Account;
import com.lanritor.contact.ContactManager;
import com.lanritor.contact.DepartObj;

import jp.wasabeef.blurry.Blurry;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AgoraUtils {

    /**
     * True while the phone has a call ringing or off the hook; an idle state gives false.
     */
    public static boolean isInCall(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return TelephonyManager.CALL_STATE_OFFHOOK == tm.getCallState()
                || TelephonyManager.CALL_STATE_RINGING == tm.getCallState();
    }

    /**
     * Linear search over the channel's principals that returns the first one whose id matches, or
     * null when none does.
     */
    public static Principal findPrincipal(AudioChannelList audioChannelList, long userId) {
        for (Principal p : audioChannelList.detail.principals) {
            if (p.principalId == userId) {
                return p;
            }
        }
        return null;
    }

    /**
     * Copies the set into a new list in the set's iteration order.
     */
    public static <T> List<T> toList(Set<T> s) {
        List<T> list = new ArrayList<>();
        for (T t : s)
            list.add(t);
        return list;
    }

    public static <R> List<R> valuesExcluding(Map<Long, R> map, long exclude) {
        List<R> list = new ArrayList<>();
        for (Map.Entry<Long, R> e : map.entrySet()) {
            // The Long key is unboxed, so ids compare by value; all other entries are kept in the
            // map's iteration order.
            if (e.getKey() != exclude) {
                list.add(e.getValue());
            }
        }
        return list;
    }

    public static String getLocalDisplayName() {
        // The user name and the device model are joined by "的".
        return Account.getInstance().getUserName() + "的" + Build.MODEL;
    }

    /**
     * Turns milliseconds into HH:MM:SS; 3,725,000 gives 1 hour, 2 minutes and 5 seconds, which is
     * "01:02:05".
     */
    public static String formatDuration(long mss) {
        String timeStr = "";
        long hours, minutes, seconds;
        // 360,000,000 ms is 100 hours, the first value that would need three hour digits, so such
        // values show "00:00:00" instead.
        if (mss >= 360000 * 1000) {
            timeStr = "00:00:00";
        } else {
            hours = mss / ((3600000));
            String hourStr = "0" + hours;
            // Prefixing "0" and keeping the last two characters pads 5 to "05" and leaves 12 as
            // "12".
            hourStr = hourStr.substring(hourStr.length() - 2, hourStr.length());
            minutes = (mss - hours * (3600000)) / (60000);
            String minuteStr = "0" + minutes;
            minuteStr = minuteStr.substring(minuteStr.length() - 2, minuteStr.length());
            seconds = (mss - hours * (3600000) - minutes * 60000) / 1000;
            String secondStr = "0" + seconds;
            secondStr = secondStr.substring(secondStr.length() - 2, secondStr.length());
            timeStr = hourStr + ":" + minuteStr + ":" + secondStr;
        }
        return timeStr;
    }

    public static String getDepartPaths(long uid) {
        ArrayList<DepartObj> casSet = ContactManager.getInstance().getDepartsOfMember(uid);
        // A member with no departments yields the empty string.
        if (casSet.size() == 0)
            return "";
        StringBuilder path = new StringBuilder();
        DepartObj departObj;
        for (int i = 0; i < casSet.size(); i++) {
            departObj = casSet.get(i);
            path = path.append(departObj.getFullDepartPath());
            // The separator "、" goes only between paths, so two departments A and B give "A、B".
            if (i < casSet.size() - 1)
                path = path.append("、");
        }
        return path.toString();
    }

    public static void displayImage(Context context, Bitmap bitmap, ImageView imageView) {
        // A null or recycled bitmap leaves the image view as it is.
        if (bitmap != null && !bitmap.isRecycled()) {
            // Blurs with radius 5 after downsampling by 4, off the main thread, fading in over 500
            // ms.
            Blurry.with(context)
                    .radius(5)
                    .sampling(4)
                    .async()
                    .animate(500)
                    .from(bitmap)
                    .into(imageView);
        }
    }

    public static void setTabMargins(TabLayout tabs, boolean enable, int horizontalPadding,
                                     int inactiveHorizontalPadding) {
        try {
            // TabLayout does not expose its tab strip, so it is read by reflection
            Field f = tabs.getClass().getDeclaredField("mTabStrip");
            f.setAccessible(true);
            LinearLayout llTab = (LinearLayout) f.get(tabs);
            // The dp values become pixels using the system display metrics.
            int left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, horizontalPadding, Resources.getSystem().getDisplayMetrics());
            int activeLeft = left;
            int right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, inactiveHorizontalPadding, Resources.getSystem().getDisplayMetrics());
            int activeRight = right;
            for (int i = 0; i < llTab.getChildCount(); i++) {
                View child = llTab.getChildAt(i);
                Field tvField = child.getClass().getDeclaredField("mTextView");
                tvField.setAccessible(true);
                TextView tvTab = (TextView) tvField.get(child);
                child.setPadding(0, 0, 0, 0);
                // With enable set, both margins equal this text view's left offset inside the tab;
                // otherwise left and right use the converted horizontalPadding and
                // inactiveHorizontalPadding.
                left = tvTab.getLeft();
                // Width 0 with weight 1 shares the strip's width equally among the tabs.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
                params.leftMargin = enable ? left : activeLeft;
                params.rightMargin = enable ? left : activeRight;
                child.setLayoutParams(params);
                child.invalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
