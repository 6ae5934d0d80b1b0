/*
 * Drives the department screens end to end through the host and the test server seeded by
 * WithAddressBook, checking both the requests the app sends and what the screen shows afterwards.
 * Creating and editing both land on DepartmentInfoActivity. Ids in the request bodies are those of
 * the seeded items, e.g. 研发部 is 11 and 韩梅梅 is 1003.
 */
package com.lanritor.contact;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Departments: an administrator creates one under a chosen parent department from the address
 * book's "add" item, and edits one from its page (name, manager picked alone, members picked
 * together).
 */
public class DepartmentTest extends WithAddressBook {

    /**
     * Seeding must come before opening the address book, because entering the app syncs against
     * the answer seeded here.
     */
    private void openNewDepartment() {
        seedAddressBook();
        openAddressBook();
        host.tap("添加");
        host.tap("新建部门");
    }

    @Test
    public void newDepartmentGoesUnderTheChosenParent() throws Exception {
        openNewDepartment();
        host.tap("上级部门");
        host.tap("研发部");
        assertTrue(host.shows("研发部"));
        host.tap("部门名称");
        dialogField().setText("测试组");
        host.tap("确定");
        host.tap("#ok");

        JSONObject body = new JSONObject(server.lastBody("organizations"));
        assertEquals("测试组", body.getString("fullname"));
        // 研发部 has id 11 in the seeded departments; no members were picked, so contactIds is empty.
        assertEquals("11", body.getString("parentId"));
        assertEquals(0, body.getJSONArray("contactIds").length());
        assertTrue(host.takeToasts().contains("创建成功"));
        // A successful create closes the department page.
        assertFalse(host.current() instanceof DepartmentInfoActivity);
    }

    @Test
    public void departmentWithoutNameIsNotCreated() {
        openNewDepartment();
        host.tap("#ok");

        assertTrue(host.takeToasts().contains("请输入部门名称"));
        // Nothing is posted to organizations, and the page stays open waiting for a name.
        assertNull(server.lastBody("organizations"));
        assertTrue(host.current() instanceof DepartmentInfoActivity);
    }

    @Test
    public void departmentPageRenamesAndPicksManagerAndMembers() throws Exception {
        seedAddressBook();
        openAddressBook();
        host.tap("部门");
        // Department rows load off the main thread, so each tap first waits for its target to
        // show.
        await("研发部");
        host.tap("研发部");
        await("前端组");
        host.tap("编辑");
        assertTrue(host.current() instanceof DepartmentInfoActivity);
        assertTrue(host.shows("李雷"));

        host.tap("部门名称");
        dialogField().setText("研发中心");
        host.tap("确定");
        // Confirming the rename dialog alone sends the new name to organizations/11, before any
        // other edit.
        assertEquals("研发中心", new JSONObject(server.lastBody("organizations/11")).getString("fullname"));

        host.tap("#user_photo");
        await("韩梅梅");
        host.tap("韩梅梅");
        host.tap("#mSelectOk");
        // Only the newly picked 1003 is sent as an addition; 1001 and 1002 are already in the
        // department.
        assertEquals("[\"1003\"]",
                new JSONObject(server.lastBody("security/dept/member_v2/11")).getJSONArray("addition").toString());

        host.tap("部门负责人");
        await("李雷");
        host.tap("李雷");
        assertTrue(host.current() instanceof DepartmentInfoActivity);
        // Picking 李雷 returns straight to the page and sends his id 1002 as managerId.
        assertEquals(1002, new JSONObject(server.lastBody("organizations/11")).getLong("managerId"));
        assertTrue(host.shows("主管"));
    }

    @Test
    public void membersTheServerRefusesLeaveTheDepartmentPage() {
        // Set up first, so that the member request for department 11 fails with the message 没有权限.
        server.refuse("security/dept/member_v2/11", "{}", "没有权限");
        seedAddressBook();
        openAddressBook();
        host.tap("部门");
        await("研发部");
        host.tap("研发部");
        await("前端组");
        host.tap("编辑");
        host.tap("#user_photo");
        await("韩梅梅");
        host.tap("韩梅梅");
        host.tap("#mSelectOk");

        // Waits up to 5 s for the refusal toast; after tapping the second user_photo view, 韩梅梅 is
        // not shown while 李雷 still is.
        assertTrue(host.runUntil(() -> host.takeToasts().contains("没有权限"), 5000));
        host.tap("#user_photo 2");
        assertFalse(host.shows("韩梅梅"));
        assertTrue(host.shows("李雷"));
    }
}
