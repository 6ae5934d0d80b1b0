/*
 * openAsHrAdmin turns the HR feature on and signs in with the stubbed profile's roles widened from
 * 1 to 1 and 12. It then opens the day's attendance summary. Each test stubs its attendance
 * endpoints before calling it, because the summary loads during that navigation.
 */
package com.pelvara.app.oa.hrm;

import com.pelvara.host.AppTest;

import android.webkit.WebView;

import org.junit.Test;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Attendance from HR management: an HR admin sees everyone's attendance of the day by type, and a
 * type lists its employees; the admin's full report opens from there.
 */
public class HrmAttendanceTest extends AppTest {

    private void openAsHrAdmin() {
        server.set("feature/featureopen/2", "{\"open\":true}");
        // This rewrites the profile text exactly. If the default profile's roles ever differ from
        // that string, replace changes nothing and the user signs in without role 12.
        host.signIn(server.get("auth/profile").replace("\"roles\":[\"1\"]", "\"roles\":[\"1\",\"12\"]"));
        host.openLink("qywzk://hrm");
        host.tap("考勤");
        host.tap("全部出勤");
    }

    @Test
    public void adminListsTheEmployeesOfAnAttendanceType() {
        server.set("attendance/allException", "{\"normal\":12,\"exception\":2,\"outdoor\":1,\"travel\":0,\"leave\":1,\"overTime\":3}");
        server.set("attendance/userListByType", "{\"items\":[{\"name\":\"李雷\",\"department\":\"研发部\"},"
                + "{\"name\":\"韩梅梅\",\"department\":\"市场部\"}]}");
        openAsHrAdmin();
        // The exception count 2 from the seeded summary is shown as 2人.
        assertTrue(host.shows("2人"));

        host.tap("异常");

        assertTrue(host.current() instanceof HrmContactListActivity);
        assertTrue(host.shows("李雷"));
        assertTrue(host.shows("市场部"));
        // Tapping 异常 sends type 2 on the first list request.
        assertEquals("2", server.received("attendance/userListByType").get(0).query.get("type"));
    }

    @Test
    public void aTypeWithoutEmployeesShowsTheEmptyView() {
        // Nothing is stubbed for the list, and the empty view is then shown.
        openAsHrAdmin();
        host.tap("正常");

        assertTrue(host.current() instanceof HrmContactListActivity);
        assertTrue(host.find("#empty_view").isShown());
    }

    @Test
    public void adminOpensTheReportOfTheCurrentMonth() {
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        // Calendar months are zero-based, so the +1 makes the month match the displayed one; for
        // March, MONTH is 2 and month is 3.
        int month = now.get(Calendar.MONTH) + 1;
        // Both startDate and endDate are the first of the current month, at the current time of
        // day.
        now.set(Calendar.DAY_OF_MONTH, 1);
        server.set("attendance/dateList", "{\"items\":[{\"year\":" + year + ",\"attendanceDates\":["
                + "{\"month\":\"" + month + "\",\"startDate\":" + now.getTimeInMillis() + ",\"endDate\":" + now.getTimeInMillis() + "}]}]}");
        openAsHrAdmin();

        host.tap("#showall");

        assertTrue(host.current() instanceof HrmTableActivity);
        String url = shadowOf((WebView) host.find("#webview")).getLastLoadedUrl();
        assertTrue(url, url.contains("web-static/attendance/list.html"));
        // The report URL ends with the seeded year and the unpadded month.
        assertTrue(url, url.endsWith("year=" + year + "&month=" + month));
        // The start date is shown with the month unpadded and the day padded to 01.
        assertTrue(host.shows(year + "年" + month + "月01日"));
    }
}
