/*
 * Asks a task list to change, either by type alone or by resId, sort and search parameters, with
 * -1 marking sort and resId unset.
 */
package com.pelvara.app.oa.projects.event;

import java.util.Map;

public class OnTaskListChengeEvent {

    public int type;
    public int sort = -1;
    public int resId = -1;
    public Map<String, String> subParams;

    public OnTaskListChengeEvent(int type) {
        this.type = type;
    }

    /**
     * 高级搜索
     * @param resId
     * @param sort
     * @param subParams
     */
    public OnTaskListChengeEvent(int resId, int sort, Map<String, String> subParams) {
        // This constructor leaves type at 0.
        this.sort = sort;
        this.resId = resId;
        this.subParams = subParams;
    }
}
