/*
 * Records activity page views and web page views as statistic events. Each call looks up the page
 * in the "activity" or "wap" list of the shared configMap, loading the config on first use. It
 * saves the matching entry's id with the current time through BaseStatistic.saveEvent. Resume and
 * pause only forward to the base class's empty handlers.
 */
package com.pelvara.lib.statistic;

import com.pelvara.lib.sdk.log.Logger;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Map;

public class ActivityStatistic extends BaseStatistic {

    private static volatile ActivityStatistic instance;

    /**
     * Lazy singleton with double-checked locking. The lock is BaseStatistic.class, shared with
     * FragmentStatistic, and volatile makes the built instance visible to other threads.
     */
    public static BaseStatistic getInstance() {
        if (instance == null) {
            synchronized (BaseStatistic.class) {
                if (instance == null) {
                    instance = new ActivityStatistic();
                }
            }
        }
        return instance;
    }

    @Override
    public void onActivityCreate(String page) {
        super.onActivityCreate(page);
        Logger.e("_statistic_activity", "onCreate " + page);

        // Reloads when the config is missing or empty. A failed parse leaves configMap null, and
        // the method then returns without recording.
        if (configMap == null || configMap.size() <= 0) {
            loadConfig();
        }

        if (configMap == null) {
            return;
        }

        List<Map<String, String>> b = configMap.get("activity");
        if (b != null) {
            // Only the first entry whose name equals the page is saved. Pages absent from the
            // config record nothing.
            for (Map<String, String> m : b) {
                if (m.get("name").equals(page)) {
                    saveEvent(m.get("id"), System.currentTimeMillis());
                    break;
                }
            }
        }

    }

    @Override
    public void onActivityResume(String page) {
        super.onActivityResume(page);
    }

    @Override
    public void onActivityPause(String page) {
        super.onActivityPause(page);
    }

    @Override
    public void onWebEvent(String url) {
        try {
            URL u = new URL(url);
            // The lookup key is authority plus path, so scheme, query and fragment are dropped:
            // host "h:8080" with path "/p/q" gives "h:8080/p/q".
            String page = u.getAuthority() + u.getPath();
            Logger.e("_statistic_activity", page);

            if (configMap == null || configMap.size() <= 0) {
                loadConfig();
            }

            if (configMap == null) {
                return;
            }
            List<Map<String, String>> b = configMap.get("wap");
            if (b != null) {
                for (Map<String, String> m : b) {
                    if (m.get("name")
                            .equals(page)) {
                        saveEvent(m.get("id"), System.currentTimeMillis());
                        break;
                    }
                }
            }
        } catch (MalformedURLException e) {
            // URLs that cannot be parsed are logged and ignored.
            Logger.w("_statistic_activity", e.toString());
        }
    }
}
