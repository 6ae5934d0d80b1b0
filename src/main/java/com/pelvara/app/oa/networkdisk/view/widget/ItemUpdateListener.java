package com.pelvara.app.oa.networkdisk.view.widget;

import java.util.Collection;

public interface ItemUpdateListener<DATA> {

    void updateData(Collection<DATA> items);
}
