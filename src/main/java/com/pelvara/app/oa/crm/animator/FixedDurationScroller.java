/*
 * A Scroller that runs every scroll for the same duration, 500 ms unless setDuration changes it,
 * whatever length the caller asks for. For example, a request for 250 ms still takes 500 ms.
 */
package com.pelvara.app.oa.crm.animator;

import android.content.Context;
import android.widget.Scroller;

public class FixedDurationScroller extends Scroller {

    // 所有滚动统一使用的时长，可由外部设置
    private int duration = 500;

    public FixedDurationScroller(Context context) {
        super(context);
    }


    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int requestedDuration) {
        // 忽略传入的时长，始终使用设置的时长
        super.startScroll(startX, startY, dx, dy, duration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        // The four-argument form would otherwise use Scroller's default duration, so it is
        // redirected as well.
        super.startScroll(startX, startY, dx, dy, duration);
    }


    // 设置滚动时长
    public void setDuration(int time) {
        // Only scrolls started after this call use the new value.
        duration = time;
    }

}
