/*
 * Each test signs in, opens the project screen by its link and enters the contract tab, then
 * drives the contract list or the create screen with host taps and typing. Results are read from
 * the current activity, visible text, toasts and the requests the test server recorded. The filter
 * test reads the query of the last list request, and the refusal test checks that no create body
 * was sent.
 */
package com.pelvara.app.oa.projects;

import com.pelvara.app.oa.projects.contract.ContractCreateActivity;
import com.pelvara.app.oa.projects.contract.ContractDetailActivity;
import com.pelvara.app.oa.projects.contract.ContractListActivity;
import com.pelvara.host.AppTest;
import com.pelvara.host.server.StandInServer;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Project contracts: the contract tab of the project screen opens the contract list with the
 * contracts the server holds, and a tapped contract opens its detail; a new contract without its
 * customer is refused with the field named and is not sent, and an untouched one closes on back.
 */
public class ProjectContractTest extends AppTest {

    @Test
    public void contractTabListsContractsAndOpensOne() {
        // The contract itself is seeded under the detail path, and its supplier name is what the
        // detail must show.
        server.set("project/contract/homepage/stat", "{\"contractCount\":1,\"payRecordCount\":0,\"invoiceCount\":0}");
        server.add("project/contract", "{\"id\":\"21\",\"name\":\"官网改版合同\",\"type\":2,\"status\":1,"
                + "\"amount\":\"20000\",\"projectId\":7,\"projectName\":\"官网改版\",\"supplierId\":\"3\","
                + "\"supplier\":{\"id\":\"3\",\"name\":\"星河科技\"},\"signDate\":1700000000000,\"spec\":[]}");
        host.signIn();

        host.openLink("qywzk://project");
        host.tap("#tab_contract");
        host.tap("合同列表");
        assertTrue(host.current() instanceof ContractListActivity);
        assertTrue(host.shows("官网改版合同"));

        host.tap("官网改版合同");
        assertTrue(host.current() instanceof ContractDetailActivity);
        assertTrue(host.shows("星河科技"));
    }

    @Test
    public void statusChosenInTheFilterReloadsTheList() {
        server.set("project/contract/homepage/stat", "{\"contractCount\":0,\"payRecordCount\":0,\"invoiceCount\":0}");
        host.signIn();
        host.openLink("qywzk://project");
        host.tap("#tab_contract");
        host.tap("合同列表");
        assertTrue(host.current() instanceof ContractListActivity);
        // The list starts empty here, so the status filter is the only thing this test changes.
        assertTrue(host.shows("暂无合同"));

        host.tap("#contract_search_layout");
        host.tap("#contract_status_layout");
        host.tap("审批中");
        host.tap("#ok");
        // The last recorded list request is the one made after the filter's OK; earlier ones come
        // from opening the list, so choosing 审批中 must yield status "2" there.
        List<StandInServer.Request> loads = server.received("project/contract/list");
        assertEquals("2", loads.get(loads.size() - 1).query.get("status"));
    }

    @Test
    public void contractWithoutCustomerIsRefused() {
        host.signIn();

        host.openLink("qywzk://project");
        host.tap("#tab_contract");
        host.tap("#fab");
        host.tap("收款合同");
        // Only the name is typed; the customer stays empty, so creation must stop with the toast
        // naming the customer and send nothing.
        host.type("请输入合同名称", "官网改版合同");
        host.tap("创建");

        assertTrue(host.takeToasts().contains("请填写客户名称"));
        assertTrue(host.current() instanceof ContractCreateActivity);
        assertNull(server.lastBody("project/contract/create"));
    }

    @Test
    public void untouchedNewContractClosesOnBack() {
        host.signIn();

        host.openLink("qywzk://project");
        host.tap("#tab_contract");
        host.tap("#fab");
        host.tap("收款合同");
        assertTrue(host.current() instanceof ContractCreateActivity);

        // With nothing entered, one back press is enough to leave the create screen.
        host.back();

        assertFalse(host.current() instanceof ContractCreateActivity);
    }
}
