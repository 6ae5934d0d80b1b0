package com.pelvara.app.oa.crm;

import com.pelvara.app.oa.crm.activity.CreateFollowRecordActivity;
import com.pelvara.app.oa.crm.activity.CustomerDetailActivity;
import com.pelvara.host.AppTest;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Writing a follow-up record from a customer's detail (its add panel): the text reaches the
 * customer's comments and the detail shows again; an empty record is not sent.
 */
public class FollowRecordTest extends AppTest {

    private void openForm() {
        host.signIn();
        server.set("customer/5", "{\"item\":{\"id\":5,\"name\":\"星河贸易有限公司\",\"owner\":1001,"
                + "\"ownerInfo\":{\"id\":1001,\"fullname\":\"王芳\"}},"
                + "\"operations\":[\"CUSTOMER_ACCESS\",\"COMMENT_ACCESS\",\"COMMENT_CREATE\"]}");
        host.openLink("qywzk://crm/customer/detail?id=5");
        host.tap("#fab");
        host.tap("写跟进记录");
    }

    @Test
    public void followUpOfACustomerReachesTheServer() throws Exception {
        openForm();
        assertTrue(host.current() instanceof CreateFollowRecordActivity);
        assertTrue(host.shows("星河贸易有限公司"));

        host.type("#report_content", "电话沟通了报价");
        host.tap("发送");

        JSONObject body = new JSONObject(server.lastBody("customer/5/comment"));
        assertEquals("电话沟通了报价", body.getString("content"));
        assertTrue(host.current() instanceof CustomerDetailActivity);
    }

    @Test
    public void emptyFollowUpIsNotSent() {
        openForm();
        host.type("#report_content", "   ");
        host.tap("发送");

        assertNull(server.lastBody("customer/5/comment"));
        assertTrue(host.takeToasts().contains("跟进信息不能为空"));
        assertTrue(host.current() instanceof CreateFollowRecordActivity);
    }
}
