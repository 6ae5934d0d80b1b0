/*
 * Drives customer 5's joint-people screen through the test host, then checks what each action
 * sends to the server and which screen is left in front. A shared opener signs in and syncs the
 * address book so colleagues 1002 and 1003 can be picked. It then seeds the customer and its joint
 * view and taps the detail's joint row. Each test continues from there and reads back the recorded
 * request bodies. The seeded view has owner 1001 and a single joint person, 1002, whose contract
 * option is 0.
 */
package com.pelvara.app.oa.crm;

import com.lanritor.contact.ContactBookActivity;
import com.pelvara.app.oa.crm.activity.JointPeopleActivity;
import com.pelvara.app.oa.crm.activity.PermissionSetActivity;
import com.pelvara.app.oa.crm.activity.SelectPermissionActivity;
import com.pelvara.host.AppTest;
import com.pelvara.host.server.StandInServer;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A customer's owner and joint follow-up people, opened from its detail: the owner is handed to a
 * colleague (the old owner staying as a joint follow-up person), a colleague joins, and a joint
 * follow-up person's right on the contracts is raised.
 */
public class CustomerJointPeopleTest extends AppTest {

    private void openJointPeople() {
        host.signIn();
        CustomerSeeds.addressBook(host, server);
        CustomerSeeds.customer(server, 5, "星河贸易有限公司");
        // The joint person carries principalIdInfo, so the screen has a name for 1002. Its
        // optionsContract 0 is the right that the permission tests start from, while customer and
        // contact rights are 1.
        server.set("customer/5/joint/view", "{\"operations\":[\"JOINT_ACCESS\",\"OWNER_CHANGE\",\"JOINT_CHANGE\"],"
                + "\"item\":{\"customerId\":5,\"owner\":1001,\"ownerInfo\":{\"id\":\"1001\",\"fullname\":\"王芳\"},"
                + "\"principals\":[{\"principalId\":1002,\"principalIdInfo\":{\"id\":\"1002\",\"fullname\":\"李雷\"},"
                + "\"optionsCustomer\":1,\"optionsContact\":1,\"optionsContract\":0}]}}");
        host.openLink("qywzk://crm/customer/detail?id=5");
        host.tap("#ll_customer_joint");
        assertTrue(host.current() instanceof JointPeopleActivity);
    }

    @Test
    public void ownerHandedToAColleague() throws Exception {
        openJointPeople();
        host.tap("更换负责人");
        host.tap("李雷");
        host.tap("原负责人转为联合跟进人");
        host.tap("确定");

        // Handing the owner to 1002 with the keep-as-joint option ticked sends a PUT. Its body
        // carries the new owner's id and addToJoint both as strings, and the joint screen is
        // closed afterwards.
        List<StandInServer.Request> changes = server.received("customer/5/owner");
        assertEquals("PUT", changes.get(0).method);
        JSONObject change = new JSONObject(changes.get(0).body);
        assertEquals("1002", change.getString("principalId"));
        assertEquals("1", change.getString("addToJoint"));
        assertTrue(host.takeToasts().contains("负责人变更成功"));
        assertFalse(host.current() instanceof JointPeopleActivity);
    }

    @Test
    public void colleagueJoinsTheFollowUp() throws Exception {
        openJointPeople();
        // The user_photo view at index 1 opens the colleague picker. Picking 韩梅梅 (id 1003) puts
        // the count of one into the submit label that is tapped next.
        host.tap("#user_photo 1");
        host.tap("韩梅梅");
        host.tap("提交(1)");

        // The joined id arrives as a number inside principalIds, unlike the owner change, which
        // sends it as a string. The joint screen stays in front afterwards.
        JSONObject joined = new JSONObject(server.lastBody("customer/5/joint"));
        assertEquals(1003, joined.getJSONArray("principalIds").getLong(0));
        assertTrue(host.current() instanceof JointPeopleActivity);
    }

    @Test
    public void addOpensThePickerBesideAPersonWithoutInfo() {
        host.signIn();
        CustomerSeeds.addressBook(host, server);
        CustomerSeeds.customer(server, 5, "星河贸易有限公司");
        // This seeding gives the joint person no principalIdInfo and leaves out OWNER_CHANGE. The
        // index 1 slot must still open the contact book.
        server.set("customer/5/joint/view", "{\"operations\":[\"JOINT_ACCESS\",\"JOINT_CHANGE\"],"
                + "\"item\":{\"customerId\":5,\"owner\":1001,\"ownerInfo\":{\"id\":\"1001\",\"fullname\":\"王芳\"},"
                + "\"principals\":[{\"principalId\":1002,\"optionsCustomer\":1,\"optionsContact\":1,\"optionsContract\":0}]}}");
        host.openLink("qywzk://crm/customer/detail?id=5");
        host.tap("#ll_customer_joint");
        host.tap("#user_photo 1");

        assertTrue(host.current() instanceof ContactBookActivity);
    }

    @Test
    public void jointPersonsRightOnContractsRaised() throws Exception {
        openJointPeople();
        // Index 3 opens the permission screen for 李雷. Choosing 可查看和编辑 on the contract row posts
        // optionsContract 2, keeps the untouched customer right at 1, and shows the chosen text
        // back on the row.
        host.tap("#user_photo 3");
        assertTrue(host.current() instanceof PermissionSetActivity);
        assertTrue(host.shows("李雷"));
        host.tap("#view_set_contract_permission");
        assertTrue(host.current() instanceof SelectPermissionActivity);
        host.tap("可查看和编辑");

        JSONObject options = new JSONObject(server.lastBody("customer/5/joint/options"));
        assertEquals("1002", options.getString("principalId"));
        assertEquals(2, options.getInt("optionsContract"));
        assertEquals(1, options.getInt("optionsCustomer"));
        assertTrue(host.current() instanceof PermissionSetActivity);
        assertEquals("可查看和编辑", ((android.widget.TextView) host.find("#tv_contract_permission")).getText().toString());
    }

    @Test
    public void refusedRightIsPutBack() throws Exception {
        openJointPeople();
        // The options path is refused before any tap, so the toast carries the server's message.
        // The contract row falls back to 无权限, the text for the seeded 0, instead of the picked
        // value.
        server.refuse("customer/5/joint/options", "{}", "没有修改权限");
        host.tap("#user_photo 3");
        host.tap("#view_set_contract_permission");
        host.tap("可查看和编辑");

        assertTrue(host.takeToasts().contains("没有修改权限"));
        assertTrue(host.current() instanceof PermissionSetActivity);
        assertEquals("无权限", ((android.widget.TextView) host.find("#tv_contract_permission")).getText().toString());
    }
}
