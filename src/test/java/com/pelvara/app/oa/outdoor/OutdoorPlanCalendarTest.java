package com.pelvara.app.oa.outdoor;

import com.pelvara.app.oa.outdoor.moudle.plan.ODPlanActivity;
import com.pelvara.app.oa.outdoor.moudle.plan.ODPlanDetailActivity;
import com.pelvara.app.oa.outdoor.moudle.plan.cache.PlanItemLayer;
import com.pelvara.app.oa.outdoor.widget.ODCanlendarView;
import com.pelvara.design.widget.calendar.CalendarView;
import com.pelvara.design.widget.calendar.layer.ListLayer;
import com.pelvara.design.widget.calendar.layer.MonthLayer;
import com.pelvara.host.AppTest;

import org.junit.Test;

import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The visit plan calendar, opened from the field-work home (qywzk://outdoor/list): the user's
 * plans are counted on their day of the month and listed under the day, and a plan's row opens
 * its detail. The screen asks for the month's plans a bounded number of times, then goes quiet.
 */
public class OutdoorPlanCalendarTest extends AppTest {

    @Test
    public void todaysPlanIsCountedListedAndOpens() {
        long now = System.currentTimeMillis();
        server.add("outdoorPlan", "{\"id\":41,\"title\":\"回访万达\",\"content\":\"带合同\",\"startAt\":" + now
                + ",\"endAt\":" + (now + 3600000) + ",\"status\":0,\"owner\":[1001],\"createdById\":1001}");
        host.signIn();
        host.openLink("qywzk://outdoor/list");

        host.tap("#mPlanAllView");

        assertTrue(host.current() instanceof ODPlanActivity);
        // The first day of the month is inside the synced month: it is read, not fetched again.
        List<?> fetches = server.received("outdoorPlan/list");
        host.settle();
        List<?> later = server.received("outdoorPlan/list");
        assertSame(fetches.get(fetches.size() - 1), later.get(later.size() - 1));
        CalendarView calendar = (CalendarView) ((ODCanlendarView) host.find("#mCalendarView")).getChildAt(0);
        Calendar today = Calendar.getInstance();
        MonthLayer month = calendar.getMonthLayerManager().getLayer();
        assertEquals(1, month.getData(month.indexOf(today.get(Calendar.YEAR), today.get(Calendar.MONTH),
                today.get(Calendar.DATE))));
        ListLayer list = calendar.getListLayerManager().getLayer();
        assertEquals(1, list.getDataList().size());
        PlanItemLayer row = (PlanItemLayer) list.getDataList().get(0);
        assertEquals("41", row.getPlan().getId());

        host.tap("回访万达");
        assertTrue(host.current() instanceof ODPlanDetailActivity);
        assertTrue(host.shows("带合同"));
    }

    @Test
    public void deletedPlanLeavesTheCalendar() {
        long now = System.currentTimeMillis();
        server.add("outdoorPlan", "{\"id\":41,\"title\":\"回访万达\",\"startAt\":" + now
                + ",\"endAt\":" + (now + 3600000) + ",\"status\":0,\"owner\":[1001],\"ownerId\":\"1001\",\"createdById\":1001}");
        host.signIn();
        host.openLink("qywzk://outdoor/list");
        host.tap("#mPlanAllView");
        host.tap("回访万达");
        assertTrue(host.current() instanceof ODPlanDetailActivity);

        // the server confirms the deletion
        server.answer("outdoorPlan/41", "{}", "{\"result\":true}");
        host.tap("删除");
        host.tap("确定");

        assertTrue(host.current() instanceof ODPlanActivity);
        CalendarView calendar = (CalendarView) ((ODCanlendarView) host.find("#mCalendarView")).getChildAt(0);
        Calendar today = Calendar.getInstance();
        MonthLayer month = calendar.getMonthLayerManager().getLayer();
        assertEquals(0, month.getData(month.indexOf(today.get(Calendar.YEAR), today.get(Calendar.MONTH),
                today.get(Calendar.DATE))));
        assertTrue(calendar.getListLayerManager().getLayer().getDataList().isEmpty());
    }
}
