/*
 * Records fragment page views. On each fragment creation it loads the shared config if needed and
 * finds the first "fragment" entry whose name equals the page. It then saves that entry's id with
 * the current time through BaseStatistic.saveEvent.
 */
package com.pelvara.lib.statistic;

import com.pelvara.lib.sdk.log.Logger;

import java.util.List;
import java.util.Map;

public class FragmentStatistic extends BaseStatistic {

    private static volatile FragmentStatistic instance;

    /**
     * Lazy singleton locked on BaseStatistic.class, the same lock ActivityStatistic uses.
     */
    public static BaseStatistic getInstance() {
        if (instance == null) {
            synchronized (BaseStatistic.class) {
                if (instance == null) {
                    instance = new FragmentStatistic();
                }
            }
        }
        return instance;
    }

    @Override
    public void onFragmentCreate(String page) {
        super.onFragmentCreate(page);
        Logger.e("_statistic_Fragment", "onCreate " + page);

        if (configMap == null || configMap.size() <= 0) {
            loadConfig();
        }

        if (configMap == null) {
            return;
        }

        List<Map<String, String>> b = configMap.get("fragment");
        if (b != null) {
            for (Map<String, String> m : b) {
                if (m.get("name").equals(page)) {
                    saveEvent(m.get("id"), System.currentTimeMillis());
                    break;
                }
            }
        }

    }
}
