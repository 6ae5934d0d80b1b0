/*
 * Opens the "+" panel from the main screen's dashboard tab and checks its grid of shortcuts. It
 * covers the labels in order, the activity each shortcut starts, how a seeded workbench and role
 * list shrink the grid, and a feature disabled in the profile. Tapping that disabled shortcut
 * shows the upgrade dialog and keeps the main screen in front. Labels are read from each grid
 * cell's tv_text view.
 */
package com.pelvara.app.oa.core;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.lanritor.module.UpgradeDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.activity.ApprovalSelectListActivity;
import com.pelvara.app.oa.calendar.activity.ScheduleCreateActivity;
import com.pelvara.app.oa.outdoor.moudle.attendance.ODOutDoorEnterActivity;
import com.pelvara.app.oa.projects.TaskActivity;
import com.pelvara.app.oa.report.templates.SelectTemplateActivity;
import com.pelvara.app.oa.work.activity.OAActivity;
import com.pelvara.app.oa.work.activity.ZXingScanActivity;
import com.pelvara.host.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Quick creation from the workbench's "+": each shortcut opens its create screen; the shortcuts
 * follow the apps of the user's workbench and roles; a disabled one offers the upgrade.
 */
public class QuickCreateTest extends AppTest {

    /**
     * Every test reaches the panel the same way: main screen, then the dashboard tab, then the
     * plus button.
     */
    private void openPlus() {
        host.openLink("qywzk://main");
        host.tap("#tab_dashboard");
        host.tap("#workbench_plus");
    }

    @Test
    public void taskShortcutOpensTheNewTask() {
        host.signIn();
        openPlus();
        host.tap("任务");
        assertTrue(host.current() instanceof TaskActivity);
        // Once a shortcut has opened its screen, the grid is no longer shown.
        assertFalse(host.shows("#gridView"));
    }

    @Test
    public void eachShortcutAsksForItsCreateScreen() {
        host.signIn();
        openPlus();
        // This label comes from resources, so the expected list uses the same string the app
        // displays.
        String approval = host.app().getString(R.string.plus_approval);
        String[] labels = {"任务", "外勤签到", "工作汇报", approval, "日程", "扫一扫"};
        Class<?>[] screens = {TaskActivity.class, ODOutDoorEnterActivity.class, SelectTemplateActivity.class,
                ApprovalSelectListActivity.class, ScheduleCreateActivity.class, ZXingScanActivity.class};
        assertEquals(Arrays.asList(labels), shortcuts());
        // The create screens are the other parts' own: only the screen asked for is checked here.
        host.keepGoing(true);
        for (int i = 0; i < labels.length; i++) {
            // The first pass uses the panel that openPlus left open. Later passes reopen it after
            // the previous screen was closed.
            if (i > 0) {
                host.tap("#workbench_plus");
            }
            GridView grid = (GridView) host.find("#gridView");
            // Clicking by position pairs the i-th cell with the i-th label and the i-th expected
            // class.
            grid.performItemClick(grid.getChildAt(i), i, i);
            // The started intent is peeked rather than taken, so its class name can be compared
            // before the screen is allowed to run.
            Intent started = shadowOf(host.app()).peekNextStartedActivity();
            assertEquals(labels[i], screens[i].getName(), started.getComponent().getClassName());
            host.settle();
            // Finishing every activity except the main screen brings each pass back to the same
            // place. The settle calls before and after let the start and the finishes complete.
            for (Activity screen : host.activities()) {
                if (!(screen instanceof OAActivity)) {
                    screen.finish();
                }
            }
            host.settle();
        }
    }

    @Test
    public void shortcutsFollowTheWorkbenchAndTheRoles() {
        // With a workbench of codes 6 and 7 and roles [1,4], the grid holds only the approval
        // label, 公告 and 扫一扫. The task, outdoor, report and schedule shortcuts drop out.
        server.set("workbench", "{\"mainConsoleComponentList\": [{\"code\": 6, \"title\": \"审批\", \"groupId\": \"1\"},"
                + " {\"code\": 7, \"title\": \"公告\", \"groupId\": \"1\"}]}");
        // The main screen takes the user's roles from the address book it syncs.
        server.answer("addressbook/sync/v2", "{}", "{\"updatedAt\":\"1\",\"items\":[{\"id\":1001,\"type\":\"1\","
                + "\"status\":\"1\",\"fullname\":\"王芳\",\"roles\":[1,4]}]}");
        host.signIn();
        openPlus();
        String approval = host.app().getString(R.string.plus_approval);
        assertEquals("[" + approval + ", 公告, 扫一扫]", shortcuts().toString());
    }

    @Test
    public void disabledShortcutOffersTheUpgrade() {
        // Signs in with the served profile, edited so its disabledFeatures list holds "6".
        host.signIn(server.get("auth/profile").replace("\"disabledFeatures\":[]", "\"disabledFeatures\":[\"6\"]"));
        openPlus();
        host.tap("任务");
        assertTrue(host.current() instanceof OAActivity);
        assertTrue(ShadowDialog.getLatestDialog() instanceof UpgradeDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Reads only the cells the grid currently has as children, in order.
     */
    private List<String> shortcuts() {
        GridView grid = (GridView) host.find("#gridView");
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            labels.add(((TextView) cell.findViewById(R.id.tv_text)).getText().toString());
        }
        return labels;
    }
}
