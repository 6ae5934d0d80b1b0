package com.pelvara.app.oa.outdoor.other.event;

import com.pelvara.app.oa.outdoor.model.PoiData;

/**
 * Posted by the pages of the location picker: either the place picked on a page, or the index of
 * the page that now holds the pick.
 */
public class PageEvent {

    private PoiData poiData;

    private int pageIndex = -1;

    public PageEvent(PoiData poiData) {
        this.poiData = poiData;
    }

    public PageEvent(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public PoiData getPoiData() {
        return poiData;
    }

    public int getPageIndex() {
        return pageIndex;
    }
}
