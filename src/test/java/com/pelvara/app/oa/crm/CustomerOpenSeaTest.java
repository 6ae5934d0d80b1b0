/*
 * Checks the open-sea list, its search and its detail pager through the host, reading claims back
 * from the server. seedOpenSea seeds pool 8 and a POST match record that pairs the grouplist query
 * fields, with a given search item, with an answer. The claim tests read the acquire body. The
 * pager test checks which customer CustomerManager holds as the page changes.
 */
package com.pelvara.app.oa.crm;

import android.support.v4.view.ViewPager;

import com.pelvara.app.oa.crm.activity.CustomerDetailListActivity;
import com.pelvara.app.oa.crm.activity.OpenseaCustomerSearchActivity;
import com.pelvara.app.oa.crm.customer.CustomerManager;
import com.pelvara.host.AppTest;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The open sea (the public pool of customers) from its link: its customers are listed, one is
 * claimed, found by a search, and the customers are swiped through one by one.
 */
public class CustomerOpenSeaTest extends AppTest {

    /**
     * Two customers in pool 8, with only the access right. The first row, customer 5, is the one
     * the first claim button acts on.
     */
    private static final String TWO_CUSTOMERS = "\"items\":["
            + "{\"id\":5,\"name\":\"星河贸易有限公司\",\"openseaId\":8,\"updatedAt\":1700000000000},"
            + "{\"id\":6,\"name\":\"远山科技有限公司\",\"openseaId\":8,\"updatedAt\":1700000000000}],"
            + "\"operations\":[\"CUSTOMER_ACCESS\"]";

    /**
     * item is the search text and is empty for the plain list. answerPost joins these body fields
     * and the answer's fields into one match record.
     */
    private void seedOpenSea(String item, String answer) {
        server.set("opensea", "{\"items\":[{\"id\":8,\"name\":\"华东公海\"}]}");
        CustomerSeeds.answerPost(server, "opensea/customer/grouplist", "\"ids\":[],\"orderType\":2,"
                + "\"orderDirection\":2,\"offset\":0,\"limit\":20,\"item\":\"" + item + "\"", answer);
    }

    @Test
    public void customerClaimedFromTheOpenSea() throws Exception {
        host.signIn();
        seedOpenSea("", TWO_CUSTOMERS);
        host.openLink("qywzk://crm/opensea");
        assertTrue(host.shows("远山科技有限公司"));
        // The first claim button belongs to customer 5, and the body pairs it with pool 8. The
        // toast names that customer as now owned by the user.
        host.tap("#get_customer_btn");

        JSONObject claim = new JSONObject(server.lastBody("opensea/customer/acquire"));
        assertEquals(5, claim.getLong("customerId"));
        assertEquals(8, claim.getLong("openseaId"));
        assertTrue(host.takeToasts().toString().contains("你已成为[星河贸易有限公司]的负责人"));
    }

    @Test
    public void customerOpensAfterAFailedClaim() {
        host.signIn();
        seedOpenSea("", TWO_CUSTOMERS);
        // With acquire refused, the toast shows the server's message. The row still opens the
        // detail list, which needs customer 5 seeded on its own path.
        server.refuse("opensea/customer/acquire", "{}", "该客户已被领取");
        server.set("customer/5", "{\"item\":{\"id\":5,\"name\":\"星河贸易有限公司\",\"openseaId\":8},\"operations\":[\"CUSTOMER_ACCESS\"]}");
        host.openLink("qywzk://crm/opensea");
        host.tap("#get_customer_btn");
        assertTrue(host.takeToasts().toString().contains("该客户已被领取"));
        host.tap("星河贸易有限公司");

        assertTrue(host.current() instanceof CustomerDetailListActivity);
    }

    @Test
    public void customerFoundInTheOpenSeaAndClaimed() throws Exception {
        host.signIn();
        seedOpenSea("", TWO_CUSTOMERS);
        // A second match record, for item 远山, answers with customer 6 only. After typing on the
        // search screen, its claim button sends id 6.
        CustomerSeeds.answerPost(server, "opensea/customer/grouplist", "\"ids\":[],\"orderType\":2,"
                + "\"orderDirection\":2,\"offset\":0,\"limit\":20,\"item\":\"远山\"", "\"items\":["
                + "{\"id\":6,\"name\":\"远山科技有限公司\",\"openseaId\":8}],\"operations\":[\"CUSTOMER_ACCESS\"]");
        host.openLink("qywzk://crm/opensea");
        host.tap("搜索");
        host.type("#et_search", "远山");

        assertTrue(host.current() instanceof OpenseaCustomerSearchActivity);
        assertTrue(host.shows("远山科技有限公司"));
        host.tap("#get_customer_btn");
        assertEquals(6, new JSONObject(server.lastBody("opensea/customer/acquire")).getLong("customerId"));
    }

    @Test
    public void customersSwipedThroughFromTheList() {
        host.signIn();
        seedOpenSea("", TWO_CUSTOMERS);
        server.set("customer/5", "{\"item\":{\"id\":5,\"name\":\"星河贸易有限公司\",\"openseaId\":8},\"operations\":[\"CUSTOMER_ACCESS\"]}");
        server.set("customer/6", "{\"item\":{\"id\":6,\"name\":\"远山科技有限公司\",\"openseaId\":8},\"operations\":[\"CUSTOMER_ACCESS\"]}");
        host.openLink("qywzk://crm/opensea");
        host.tap("星河贸易有限公司");

        assertTrue(host.current() instanceof CustomerDetailListActivity);
        ViewPager pager = (ViewPager) host.find("#customer_detail_pager");
        assertEquals(0, pager.getCurrentItem());
        assertTrue(CustomerManager.getInstance().isCurrentCustomer(5));
        // A swipe to the right moves the pager from page 0 to 1 and the current customer from 5 to
        // 6. The pager follows the list's order.
        host.scroll("#customer_detail_pager", "right");
        assertEquals(1, pager.getCurrentItem());
        assertTrue(CustomerManager.getInstance().isCurrentCustomer(6));
        assertTrue(host.shows("远山科技有限公司"));
    }
}
