/*
 * Opens colleague 1002's card as an administrator and works through the settings behind its more
 * item. Each test checks the request body the test server recorded and the screen that follows.
 * The tests cover renaming with its sixteen-character limit, switching the account off, deleting
 * it, and granting an administrator role over chosen departments.
 */
package com.lanritor.contact;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * An administrator manages a colleague from the card's "more" item: edits the details, disables
 * or deletes the account, and makes the colleague an administrator of some departments.
 */
public class ColleagueSettingsTest extends WithAddressBook {

    /** The card of 李雷 with its "more" item, which the server offers for a colleague in range. */
    private void openSettings() {
        seedAddressBook();
        server.answer("security/employee/inRange", "{\"userIds\":[1002]}", "{\"flag\":true}");
        enterApp();
        host.openLink("qywzk://contact/detail?id=1002");
        host.tap("更多");
    }

    @Test
    public void editedNameReachesTheServer() throws Exception {
        openSettings();
        host.tap("编辑资料");
        host.tap("#btn_name");
        host.type("李雷", "李雷雷");
        host.tap("确定");

        // The new name is sent to contacts/1002 in fullname and also replaces the name shown on
        // the settings screen.
        assertEquals("李雷雷", new JSONObject(server.lastBody("contacts/1002")).getString("fullname"));
        assertEquals("李雷雷", textOf("#textview_name"));
    }

    @Test
    public void nameLongerThanSixteenIsRefused() {
        openSettings();
        host.tap("编辑资料");
        host.tap("#btn_name");
        // Seventeen characters, one over the limit.
        host.type("李雷", "一二三四五六七八九十一二三四五六七");
        host.tap("确定");

        assertTrue(host.takeToasts().contains("姓名不能超过16个字"));
        // No update is sent and the old name stays on screen.
        assertNull(server.lastBody("contacts/1002"));
        assertEquals("李雷", textOf("#textview_name"));
    }

    @Test
    public void switchingTheAccountOffOrDeletingItIsSent() throws Exception {
        openSettings();
        // Switching the account off sends status 2 and leaves the switch unchecked.
        touch(host.find("#start_using_switch"));
        assertEquals("2", new JSONObject(server.lastBody("contacts/1002")).getString("status"));
        assertFalse(((android.widget.CompoundButton) host.find("#start_using_switch")).isChecked());

        host.tap("删除成员");
        host.tap("删除");
        // Deleting, once confirmed in the dialog, sends status 3 and closes the settings screen.
        assertEquals("3", new JSONObject(server.lastBody("contacts/1002")).getString("status"));
        assertFalse(host.current() instanceof ContactSettingActivity);
    }

    @Test
    public void colleagueBecomesAdministratorOfTheChosenDepartments() throws Exception {
        // The administrator's own managed departments are offered as the range; the colleague
        // manages none yet.
        server.answer("security/dept/manager/my", "{}", "{\"items\":[" + DEPARTMENTS + "]}");
        server.answer("security/dept/manager/range/1002", "{}", "{\"items\":[]}");
        openSettings();
        host.tap("设置为管理员");
        host.tap("管理范围");
        host.tap("研发部");
        host.tap("市场部");
        host.tap("确定");
        // The picked departments are shown joined with "、" before the role is saved.
        assertEquals("研发部、市场部", textOf("#manageLabel"));
        host.tap("确定");

        JSONObject body = new JSONObject(server.lastBody("security/employee/role"));
        assertEquals("[1002]", body.getJSONArray("userIds").toString());
        // roleRanges holds the ids of the two tapped departments, in the same order as the label.
        assertEquals("[11,12]", body.getJSONArray("roleRanges").toString());
        assertEquals(1, body.getInt("roleTemplate"));
        assertTrue(host.takeToasts().contains("设置成功"));
    }

    @Test
    public void rangeOffersTheManagedDepartmentsUnderTheCompany() throws Exception {
        // Drops the entries before id 11 from DEPARTMENTS, so the administrator manages fewer
        // departments than the whole tree.
        server.answer("security/dept/manager/my", "{}", "{\"items\":[" + DEPARTMENTS.substring(DEPARTMENTS.indexOf("{\"id\":11")) + "]}");
        server.answer("security/dept/manager/range/1002", "{}", "{\"items\":[]}");
        openSettings();
        host.tap("设置为管理员");
        host.tap("管理范围");
        host.tap("市场部");
        host.tap("确定");
        assertEquals("市场部", textOf("#manageLabel"));
        host.tap("确定");

        // With one department tapped, only that department's id is sent.
        assertEquals("[12]", new JSONObject(server.lastBody("security/employee/role")).getJSONArray("roleRanges").toString());
    }

    private String textOf(String target) {
        return ((android.widget.TextView) host.find(target)).getText().toString();
    }

    /** A finger's tap: the switch reacts to the touch itself, not to a click. */
    private void touch(View view) {
        // Sends a down and an up 50 ms apart at the same point inside the view, close enough to
        // count as a tap. settle then lets the switch's handlers and the resulting request finish.
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        host.settle();
    }
}
