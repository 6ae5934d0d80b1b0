package com.pelvara.app.oa.core;

import com.pelvara.lib.statistic.StatisticFacade;

/**
 * Description:功能开关. The bottom bar's button handlers: each logs the tap and returns false, so
 * BottomBarView runs its own action for the button.
 */

public class BottomBarActionListener {

    public boolean onFileClick() {
        StatisticFacade.trackEvent("");
        return false;
    }

    public boolean onImageClick() {
        StatisticFacade.trackEvent("");
        return false;
    }

    public boolean onAtClick() {
        StatisticFacade.trackEvent("");
        return false;
    }

    public boolean onVoteClick() {
        StatisticFacade.trackEvent("");
        return false;
    }

    public boolean onReceiptClick() {
        StatisticFacade.trackEvent("");
        return false;
    }
}
