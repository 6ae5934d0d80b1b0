/*
 * Seeds customer 5 and its follow-up feed, opens the detail by link, and reads the name view and
 * the listed follow-ups. A separate customer 6, returned with no operations, checks that the
 * screen closes.
 */
package com.pelvara.app.oa.crm;

import android.widget.TextView;

import com.pelvara.app.oa.crm.activity.CustomerDetailActivity;
import com.pelvara.host.AppTest;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A customer's detail from its link: its name, deal index and follow-up records; without the
 * right to see it the screen closes with the server's message.
 */
public class CustomerDetailTest extends AppTest {

    @Test
    public void detailLinkShowsTheCustomerAndItsFollowUps() {
        host.signIn();
        CustomerSeeds.customer(server, 5, "星河贸易有限公司");
        // Only the first page of follow-ups, offset 0 and limit 20, is answered.
        CustomerSeeds.answerGet(server, "crm/comment/feed/customer/5", "\"offset\":\"0\",\"limit\":\"20\"",
                "\"items\":[{\"id\":71,\"content\":\"上门拜访，谈了报价\",\"customerId\":5,\"subType\":0,"
                        + "\"createdAt\":1700000000000,\"senderName\":\"王芳\"}],\"operations\":[\"COMMENT_ACCESS\"]");
        host.openLink("qywzk://crm/customer/detail?id=5");

        assertTrue(host.current() instanceof CustomerDetailActivity);
        assertEquals("星河贸易有限公司", ((TextView) host.find("#tv_customer_name")).getText().toString());
        assertTrue(host.shows("上门拜访，谈了报价"));
    }

    @Test
    public void taskFollowUpWithoutPrincipalsShows() {
        host.signIn();
        CustomerSeeds.customer(server, 5, "星河贸易有限公司");
        // subType 12 is a task follow-up whose content is itself a JSON string. The test expects
        // its title to be shown. The content has no principal list and the item no senderName.
        CustomerSeeds.answerGet(server, "crm/comment/feed/customer/5", "\"offset\":\"0\",\"limit\":\"20\"",
                "\"items\":[{\"id\":72,\"content\":\"{\\\"title\\\":\\\"回访报价\\\"}\",\"customerId\":5,"
                        + "\"subType\":12,\"createdAt\":1700000000000}],\"operations\":[\"COMMENT_ACCESS\"]");
        host.openLink("qywzk://crm/customer/detail?id=5");

        assertTrue(host.current() instanceof CustomerDetailActivity);
        assertTrue(host.shows("回访报价"));
    }

    @Test
    public void detailWithoutAccessCloses() {
        host.signIn();
        // The item comes back, but operations is empty; that must still close the screen and toast
        // the server's message.
        server.set("customer/6", "{\"item\":{\"id\":6,\"name\":\"别人的客户\"},\"operations\":[],\"message\":\"您没有查看该客户的权限\"}");
        host.openLink("qywzk://crm/customer/detail?id=6");

        assertFalse(host.current() instanceof CustomerDetailActivity);
        assertTrue(host.takeToasts().contains("您没有查看该客户的权限"));
    }
}
