/*
 * Carries funnel statistics copied into the event's own ArrayList.
 */
package com.pelvara.app.oa.crm.event;

import com.pelvara.app.oa.crm.model.FunnelModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Description： 漏斗统计变化事件
 */

public class OnFunnelStatisticChangedEvent {

    public ArrayList<FunnelModel> models = new ArrayList<>();

    public OnFunnelStatisticChangedEvent(List<FunnelModel> models) {
        // Null input leaves models empty, never null, so readers can loop directly.
        if (models != null) {
            this.models.addAll(models);
        }
    }

}
