package com.pelvara.app.oa.projects;

import android.view.View;
import android.widget.TextView;

import com.pelvara.host.AppTest;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The task board of a project just created: the columns made there, a task made in one of them and
 * what is dragged on the board are read back when the board is left and opened again.
 */
public class TaskBoardColumnsTest extends AppTest {

    @Test
    public void columnsMadeOnANewProjectAreReadBack() {
        host.signIn();
        host.openLink("qywzk://project/create");
        host.type("#project_title", "品牌手册");
        host.tap("创建");
        host.tap("#task_complete_layout");
        for (String column : new String[]{"待办", "进行中"}) {
            host.tap("新建任务板");
            host.type("#et_create_board", column);
            host.tap("确定");
        }
        host.scroll("#draggable_view_pager", "left");
        host.tap("新建任务");
        host.type("#task_title", "写大纲");
        host.tap("#send");
        host.drag("写大纲", "进行中", 1000);
        host.drag("待办", "进行中", 1000);

        host.back();
        host.tap("#task_complete_layout");

        assertTrue(host.current() instanceof ProjectDetailActivity);
        assertEquals("进行中", ((TextView) host.find("#tv_title 1")).getText().toString());
        assertEquals("待办", ((TextView) host.find("#tv_title 2")).getText().toString());
        View task = host.find("写大纲");
        assertTrue(x(task) < x(host.find("#tv_title 2")));
    }

    private static int x(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return at[0];
    }
}
