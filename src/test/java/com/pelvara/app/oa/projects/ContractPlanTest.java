package com.pelvara.app.oa.projects;

import com.pelvara.app.oa.projects.contract.ContractPlanListActivity;
import com.pelvara.app.oa.projects.contract.ContractTermsDetailActivity;
import com.pelvara.host.AppTest;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Planned receipts of project contracts: the contract home lists the terms the server holds and a
 * tapped term opens its detail with its contract, way of payment and what is still awaited; the
 * list's cover goes when its filter closes.
 */
public class ContractPlanTest extends AppTest {

    @Test
    public void plannedTermsAreListedAndOpen() {
        server.add("project/contract/spec/list", "{\"id\":\"41\",\"contractId\":\"21\",\"contractName\":\"官网改版合同\","
                + "\"order\":1,\"percent\":\"50\",\"amount\":\"10000\",\"received\":\"4000\",\"receivables\":\"6000\","
                + "\"payType\":\"银行转账\",\"executeDate\":1700000000000}");
        host.signIn();

        host.openLink("qywzk://project");
        host.tap("#tab_contract");
        host.tap("#contract_receive_plan_layout");
        assertTrue(host.current() instanceof ContractPlanListActivity);
        assertTrue(host.shows("官网改版合同"));

        host.tap("10000.00");
        assertTrue(host.current() instanceof ContractTermsDetailActivity);
        assertTrue(host.shows("官网改版合同"));
        assertTrue(host.shows("银行转账"));
        assertTrue(host.shows("6000.00"));
    }

    @Test
    public void coverGoesWithTheClosedFilter() {
        host.signIn();

        host.openLink("qywzk://project");
        host.tap("#tab_contract");
        host.tap("#contract_receive_plan_layout");
        host.tap("#contract_search_layout");
        assertTrue(host.shows("#cover_layout"));

        host.back();
        assertFalse(host.shows("#cover_layout"));
    }
}
