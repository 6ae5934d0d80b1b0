package com.pelvara.app.oa.core;

import com.pelvara.lib.statistic.StatisticFacade;

/**
 * Description:功能开关
 */

public class FeatureFlags {

    public boolean isFeatureOne() {
        StatisticFacade.onEvent("");
        return false;
    }

    public boolean isFeatureTwo() {
        StatisticFacade.onEvent("");
        return false;
    }

    public boolean isFeatureThree() {
        StatisticFacade.onEvent("");
        return false;
    }

    public boolean isFeatureFour() {
        StatisticFacade.onEvent("");
        return false;
    }

    public boolean isFeatureFive() {
        StatisticFacade.onEvent("");
        return false;
    }
}
