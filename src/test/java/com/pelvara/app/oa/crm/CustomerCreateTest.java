package com.pelvara.app.oa.crm;

import com.pelvara.app.oa.crm.activity.CrmCustomerActivity;
import com.pelvara.host.AppTest;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Creating a customer from its link: the form opens when the server allows creating, the typed
 * customer reaches the server, its source, category and level shown as sent (none picked, none
 * shown); a customer without a name is not sent and says so once, and without the right to
 * create no form opens.
 */
public class CustomerCreateTest extends AppTest {

    @Test
    public void customerFromTheCreateLinkReachesTheServer() throws Exception {
        host.signIn();
        server.set("customer/dict", "{\"version\":1,\"statusDefault\":1,\"status\":[{\"id\":1,\"name\":\"初访\"}],"
                + "\"source\":[{\"id\":1,\"name\":\"电话营销\"}],\"category\":[{\"id\":1,\"name\":\"重点客户\"}],"
                + "\"level\":[{\"id\":1,\"name\":\"A级\"}]}");
        server.set("customer/create/pre", CustomerSeeds.CREATE_PRE);
        host.openLink("qywzk://crm");
        host.openLink("qywzk://crm/customer/create");
        assertFalse(host.shows("电话营销") || host.shows("重点客户") || host.shows("A级"));
        host.type("#et_hint", "星河贸易有限公司");
        host.type("#et_hint 2", "021-55550000");
        host.tap("保存");

        JSONObject body = new JSONObject(server.lastBody("customer/create"));
        assertEquals("星河贸易有限公司", body.getString("name"));
        assertEquals("021-55550000", body.getString("phone"));
        assertEquals(0, body.getInt("source") + body.getInt("category") + body.getInt("level"));
        assertTrue(host.takeToasts().contains("创建客户成功"));
        assertFalse(host.current() instanceof CrmCustomerActivity);
    }

    @Test
    public void customerWithoutNameIsNotSent() {
        host.signIn();
        server.set("customer/create/pre", CustomerSeeds.CREATE_PRE);
        host.openLink("qywzk://crm/customer/create");
        host.tap("保存");

        assertNull(server.lastBody("customer/create"));
        assertEquals(Collections.singletonList("客户名称不能为空"), host.takeToasts());
        assertTrue(host.current() instanceof CrmCustomerActivity);
    }

    @Test
    public void noFormWithoutTheRightToCreate() {
        host.signIn();
        server.set("customer/create/pre", "{\"isCreateCustomer\":0,\"message\":\"您没有创建客户的权限\"}");
        host.openLink("qywzk://crm/customer/create");

        assertFalse(host.current() instanceof CrmCustomerActivity);
        assertTrue(host.takeToasts().contains("您没有创建客户的权限"));
    }
}
