package com.pelvara.app.oa.crm.model;

import java.io.Serializable;
import java.util.List;

/**
 * The sales funnel: one entry per stage, in stage order.
 */
public class FunnelData implements Serializable {
    private List<FunnelModel> items;

    public List<FunnelModel> getItems() {
        return items;
    }
}
