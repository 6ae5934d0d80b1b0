/*
 * openReminders fills one reminder template with a receiveType, serves it from both reminder
 * endpoints and reaches the list through the attendance alarm. The receiveType decides where a tap
 * on the reminder leads. With 2, the HR regularization screen opens and the reminder is sent
 * through remind/finish. With 1, the general approval form opens built from the hrm_member
 * options. The refusal test installs its failure before navigating, so the first finish call
 * already fails.
 */
package com.pelvara.app.oa.hrm;

import com.pelvara.app.oa.approval.activity.GeneralApprovalActivity;
import com.pelvara.host.AppTest;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * HR reminders, from the attendance screen's alarm: HR reminds an employee whose probation ends
 * to apply for regularization; an employee's own reminder opens the regularization form filled
 * with their details.
 */
public class HrmAlertTest extends AppTest {

    /**
     * The %d is the only placeholder, filled with receiveType by String.format. Id 71 is the value
     * the finish request must echo.
     */
    private static final String REMINDER = "{\"id\":71,\"remindUserName\":\"李雷\",\"remindUserDepartment\":\"研发部\","
            + "\"remindUserJobTitle\":\"工程师\",\"remindType\":1,\"receiveType\":%d,\"status\":1,"
            + "\"remindUserRegularDate\":1700000000000,\"remindUserJoinAt\":1690000000000}";

    private void openReminders(int receiveType) {
        String reminder = String.format(REMINDER, receiveType);
        // The feature check must answer open, or HR main leaves out attendance and the alarm
        // cannot be reached, as HrmMainTest shows.
        server.set("feature/featureopen/2", "{\"open\":true}");
        server.set("remind/list", "{\"items\":[" + reminder + "]}");
        // The same reminder is also served as a bare array under remind.
        server.set("remind", "[" + reminder + "]");
        host.signIn();
        host.openLink("qywzk://hrm");
        host.tap("考勤");
        host.tap("#alerm");
    }

    @Test
    public void hrRemindsTheEmployeeToApplyForRegularization() throws Exception {
        openReminders(2);
        assertTrue(host.shows("待处理"));

        host.tap("李雷");
        assertTrue(host.current() instanceof HrmRegularizationActivity);
        assertTrue(host.shows("研发部"));
        host.tap("#regularization_alert_btn");
        host.tap("确定");

        // The finish body names the reminder by id 71 and carries type 1.
        JSONObject body = new JSONObject(server.lastBody("remind/finish"));
        assertEquals(71, body.getLong("id"));
        assertEquals(1, body.getInt("type"));
        assertTrue(host.takeToasts().contains("提醒成功"));
        // Two list requests prove the list was loaded again after the successful remind.
        assertEquals(2, server.received("remind/list").size());
    }

    @Test
    public void refusedRemindLeavesTheActionsToTryAgain() {
        // The refusal's message is what the toast shows below.
        server.refuse("remind/finish", "{}", "提醒失败");
        openReminders(2);

        host.tap("李雷");
        host.tap("#regularization_alert_btn");
        host.tap("确定");

        assertTrue(host.takeToasts().contains("提醒失败"));
        // After a failure the reminded line is absent and the button stays, so the user can try
        // again.
        assertFalse(host.shows("已提醒李雷处理转正"));
        assertTrue(host.shows("#regularization_alert_btn"));
    }

    @Test
    public void ownReminderOpensTheRegularizationForm() {
        // The form has one department field, filled from the reminder's remindUserDepartment
        // value, 研发部.
        server.set("options/hrm_member", "{\"id\":\"hrm_member\",\"name\":\"转正申请\",\"type\":\"hrm_member\",\"children\":["
                + "{\"id\":\"f1\",\"name\":\"部门\",\"type\":\"text\",\"properties\":{\"displayName\":\"部门\",\"fieldName\":\"department\"}}]}");
        openReminders(1);

        host.tap("李雷");

        assertTrue(host.current() instanceof GeneralApprovalActivity);
        assertEquals("转正申请", host.current().getTitle().toString());
        assertTrue(host.shows("研发部"));
    }
}
