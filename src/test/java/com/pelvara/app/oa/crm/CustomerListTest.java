/*
 * Exercises the customer list through links and taps, checking the JSON query each step posts to
 * the my or sub filter path. Most tests go through the host alone. The recreation test builds
 * SelectTimeActivity directly with Robolectric, so it can recreate the screen and read the confirm
 * callback. The paging test seeds two answers keyed by offset, so customer 21 can only appear once
 * the list asks for offset 20.
 */
package com.pelvara.app.oa.crm;

import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.activity.SelectTimeActivity;
import com.pelvara.host.AppTest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Listing customers from the list's link: a saved filter picked in the filter panel and a sort
 * order reach the server with the list query; a time range picked for a filter reaches it as an
 * open-ended range (and is still confirmed once the picker screen is recreated), a start after the
 * end is refused; the next page is asked for at the end of the list; the subordinates' list asks
 * its own path. The list's title, with its menu, stands in the toolbar in place of a title; the
 * subordinates' list, without it, keeps the toolbar's title.
 */
public class CustomerListTest extends AppTest {

    @Test
    public void savedFilterAndSortReachTheListQuery() throws Exception {
        host.signIn();
        // One saved filter, not the default, whose scene items hold name 星河. Choosing it copies
        // those items into the list query sent with category ALL.
        server.set("crm/preference/scene/customer/feed/my", "{\"items\":[{\"id\":3,\"name\":\"星河系客户\","
                + "\"isDefault\":0,\"scene\":{\"items\":{\"name\":\"星河\"}}}]}");
        host.openLink("qywzk://crm/customer");
        host.tap("#btn_filter");
        host.tap("常用筛选");
        host.tap("星河系客户");
        host.tap("确定");

        JSONObject query = new JSONObject(server.lastBody("customer/web/filter/my"));
        assertEquals("ALL", query.getString("category"));
        assertEquals("星河", query.getJSONObject("items").getString("name"));

        // Sorting after filtering re-sends the query with orderField name while keeping the
        // filter's items. The two choices add up rather than replace each other.
        host.tap("#btn_sort");
        host.tap("客户名称排序");
        query = new JSONObject(server.lastBody("customer/web/filter/my"));
        assertEquals("name", query.getString("orderField"));
        assertEquals("星河", query.getJSONObject("items").getString("name"));
    }

    @Test
    public void theTitleWithItsMenuStandsInTheToolbar() {
        host.signIn();
        host.openLink("qywzk://crm/customer");
        Toolbar toolbar = (Toolbar) host.find("#toolbar");
        TextView title = (TextView) host.find("#tv_text_with_icon");
        // The title text lives in a view whose parent is the toolbar, and the toolbar's own title
        // is left empty. The sub list is checked the other way round: no such view, and the
        // toolbar title set.
        assertSame(toolbar, title.getParent());
        assertEquals("我的客户", title.getText().toString());
        assertTrue(TextUtils.isEmpty(toolbar.getTitle()));

        host.openLink("qywzk://crm/customer?type=sub");
        assertEquals("我下属的客户", ((Toolbar) host.find("#toolbar")).getTitle().toString());
    }

    @Test
    public void subordinatesListAsksForTheSubordinatesCustomers() throws Exception {
        host.signIn();
        host.openLink("qywzk://crm/customer?type=sub");

        // The sub list's first query starts at offset 0 and carries no category. The my path
        // receives nothing at all.
        JSONObject query = new JSONObject(server.lastBody("customer/web/filter/sub"));
        assertEquals(0, query.getInt("offset"));
        assertFalse(query.has("category"));
        assertTrue(server.received("customer/web/filter/my").isEmpty());
    }

    @Test
    public void pickedTimeRangeReachesTheListQuery() throws Exception {
        host.signIn();
        host.openLink("qywzk://crm/customer");
        host.tap("#btn_filter");
        host.tap("录入时间");
        assertTrue(host.current() instanceof SelectTimeActivity);
        // Only the start is picked, so createdAt comes out as digits, a comma and an asterisk for
        // the open end. The first confirm leaves the time screen and the second applies the filter
        // panel.
        host.tap("#tv_start_time");
        host.tap("#positive_btn");
        host.tap("确定");
        host.tap("确定");

        String range = new JSONObject(server.lastBody("customer/web/filter/my")).getJSONObject("items").getString("createdAt");
        assertTrue(range, range.matches("\\d+,\\*"));
    }

    @Test
    public void timeRangeStartingAfterItsEndIsRefused() {
        host.signIn();
        host.openLink("qywzk://crm/customer");
        host.tap("#btn_filter");
        host.tap("录入时间");
        host.tap("#tv_end_time");
        host.tap("#positive_btn");
        // runFor lets host time move on after the end is picked, so the start picked next lies
        // after it. Confirming then gives the toast and keeps the time screen open.
        host.runFor(1000);
        host.tap("#tv_start_time");
        host.tap("#positive_btn");
        host.tap("确定");

        assertTrue(host.takeToasts().contains("开始时间不能早于结束时间"));
        assertTrue(host.current() instanceof SelectTimeActivity);
    }

    @Test
    public void pickedTimeIsConfirmedAfterTheScreenIsRecreated() {
        host.signIn();
        // The one-slot array lets the lambda write out the confirmed start. recreate() rebuilds
        // the screen after the pick, and the right menu item must still deliver a start above
        // zero, so the pick has to survive the restore.
        long[] confirmed = new long[1];
        ActivityController<SelectTimeActivity> screen = Robolectric.buildActivity(SelectTimeActivity.class, SelectTimeActivity
                .getIntent(RuntimeEnvironment.getApplication(), "录入时间", 0, 0, (start, end) -> confirmed[0] = start)).setup();
        screen.get().findViewById(R.id.tv_start_time).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
        screen.recreate();
        shadowOf(screen.get()).clickMenuItem(R.id.tv_right);

        assertTrue(confirmed[0] > 0);
    }

    @Test
    public void scrollingToTheEndAsksForTheNextPage() throws Exception {
        // Twenty customers, ids 101 to 120, make up the first page. The answer for offset 20 holds
        // only customer 121.
        StringBuilder page = new StringBuilder();
        for (int i = 1; i <= 20; i++) {
            page.append(i > 1 ? "," : "").append("{\"id\":").append(100 + i).append(",\"name\":\"客户").append(i).append("\",\"owner\":1001}");
        }
        server.answer("customer/web/filter/my", "{\"offset\":0}", "{\"items\":[" + page + "]}");
        server.answer("customer/web/filter/my", "{\"offset\":20}", "{\"items\":[{\"id\":121,\"name\":\"客户21\",\"owner\":1001}]}");
        host.signIn();
        host.openLink("qywzk://crm/customer");
        // Scrolls down at most eight times and stops as soon as a second query is recorded. The
        // waits that follow give the list up to 5000 to show 客户21, and the last query must carry
        // offset 20.
        for (int i = 0; i < 8 && server.received("customer/web/filter/my").size() < 2; i++) {
            host.scroll("#pull_refresh_list", "down");
        }

        assertTrue(host.runUntil(() -> host.shows("客户21"), 5000));
        assertEquals(20, new JSONObject(server.lastBody("customer/web/filter/my")).getInt("offset"));
    }
}
