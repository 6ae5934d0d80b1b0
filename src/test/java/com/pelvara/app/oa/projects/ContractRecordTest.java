/*
 * Each test seeds the test server with JSON answers by path, signs in and walks the contract
 * screens by host taps and typing. It then checks the current screen or the JSON body last sent to
 * a path. openNewReceipt is the shared setup for the two creation tests: it seeds a contract, its
 * detail with one term and the payment-type dictionary, then picks that contract and term on the
 * create screen.
 */
package com.pelvara.app.oa.projects;

import com.pelvara.app.oa.projects.contract.ContractEditActivity;
import com.pelvara.app.oa.projects.contract.RecordCreateActivity;
import com.pelvara.app.oa.projects.contract.RecordDetailActivity;
import com.pelvara.app.oa.projects.contract.ContractRecordListActivity;
import com.pelvara.host.AppTest;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Receipt records of project contracts: the contract home lists the receipts the server holds and
 * a tapped one opens its detail; a new receipt for a chosen contract and term reaches the server
 * with its amount and type; an amount above what the term still awaits is cut to it; an approver
 * passes a receipt with a remark.
 */
public class ContractRecordTest extends AppTest {

    /**
     * One term of contract 21 whose amount and receivables are both 10000; the create tests rely
     * on receivables being the ceiling for a receipt amount.
     */
    private static final String SPEC = "{\"id\":\"41\",\"contractId\":\"21\",\"contractName\":\"官网改版合同\","
            + "\"order\":1,\"percent\":\"50\",\"amount\":\"10000\",\"receivables\":\"10000\",\"executeDate\":1700000000000}";

    @Test
    public void receiptsAreListedAndOpen() {
        // The list row is found by its payType text, so the detail answer must carry the remark
        // and contract name asserted after the tap.
        server.add("project/contract/payRecordList", "{\"id\":\"51\",\"contractId\":\"21\",\"payType\":\"银行转账\","
                + "\"amount\":\"5000\",\"type\":2,\"status\":3,\"payDate\":1700000000000,\"contractSpec\":" + SPEC + "}");
        server.add("project/contract/payRecord", "{\"id\":\"51\",\"contractId\":\"21\",\"contractName\":\"官网改版合同\","
                + "\"payType\":\"银行转账\",\"amount\":\"5000\",\"type\":2,\"status\":3,\"payDate\":1700000000000,"
                + "\"remark\":\"首期款\",\"contractSpec\":" + SPEC + "}");
        host.signIn();

        host.openLink("qywzk://project");
        host.tap("#tab_contract");
        host.tap("#contract_record_receive_layout");
        assertTrue(host.current() instanceof ContractRecordListActivity);
        assertTrue(host.shows("银行转账"));

        host.tap("银行转账");
        assertTrue(host.current() instanceof RecordDetailActivity);
        assertTrue(host.shows("首期款"));
        assertTrue(host.shows("官网改版合同"));
    }

    @Test
    public void approverPassesAReceiptWithARemark() throws Exception {
        // permission bit 1 << 3: the receipt awaits this user's approval
        String record = "{\"id\":\"51\",\"contractId\":\"21\",\"contractName\":\"官网改版合同\",\"payType\":\"银行转账\","
                + "\"amount\":\"5000\",\"type\":2,\"status\":1,\"payDate\":1700000000000,\"permission\":8,"
                + "\"contractSpec\":" + SPEC + "}";
        server.add("project/contract/payRecordList", record);
        server.add("project/contract/payRecord", record);
        host.signIn();
        host.openLink("qywzk://project");
        host.tap("#tab_contract");
        host.tap("#contract_record_receive_layout");
        host.tap("银行转账");

        // Passing opens ContractEditActivity for the remark; the grant is sent only once #ok is
        // tapped, and then the detail screen is current again.
        host.tap("同意");
        assertTrue(host.current() instanceof ContractEditActivity);
        host.type("#et_desc", "金额核对无误");
        host.tap("#ok");

        // The grant body must carry the receipt id, pass set to true and the typed remark.
        JSONObject body = new JSONObject(server.lastBody("project/contract/payRecord/grant"));
        assertEquals("51", body.getString("id"));
        assertTrue(body.getBoolean("pass"));
        assertEquals("金额核对无误", body.getString("remark"));
        assertTrue(host.current() instanceof RecordDetailActivity);
    }

    /**
     * Leaves RecordCreateActivity open with contract 21 and its term 41 chosen; the term is tapped
     * by its amount with two decimals, 10000 shown as "10000.00".
     */
    private void openNewReceipt() {
        server.add("project/contract/list", "{\"id\":\"21\",\"name\":\"官网改版合同\",\"type\":2,\"status\":3}");
        server.add("project/contract", "{\"id\":\"21\",\"name\":\"官网改版合同\",\"type\":2,\"status\":3,\"spec\":[" + SPEC + "]}");
        // A single payment type, id 61, so choosing 银行转账 later must send payTypeId 61.
        server.set("project/contract/supplier/getSecDict", "[{\"id\":\"61\",\"title\":\"银行转账\"}]");
        host.signIn();
        host.openLink("qywzk://project");
        host.tap("#tab_contract");
        host.tap("#fab");
        host.tap("收款记录");
        assertTrue(host.current() instanceof RecordCreateActivity);
        host.tap("#contract_name");
        host.tap("官网改版合同");
        host.tap("#contract_terms");
        host.tap("10000.00");
        assertTrue(host.shows("官网改版合同"));
    }

    @Test
    public void newReceiptReachesTheServer() throws Exception {
        openNewReceipt();
        host.type("请输入本次收款金额", "3000");
        host.tap("#payment_type");
        host.tap("银行转账");
        host.type("#contract_note", "首期款");
        host.tap("创建");

        JSONObject body = new JSONObject(server.lastBody("project/contract/payRecord/create"));
        assertEquals("21", body.getString("contractId"));
        assertEquals("41", body.getString("specId"));
        assertEquals("3000", body.getString("amount"));
        assertEquals("61", body.getString("payTypeId"));
        assertEquals(2, body.getInt("type"));
        assertEquals("首期款", body.getString("remark"));
    }

    @Test
    public void amountAboveTheTermIsCutAndATypeIsAskedFor() {
        openNewReceipt();
        // 12000 is above the term's receivables of 10000, so the field is reset to 10000 and a
        // toast explains why.
        host.type("请输入本次收款金额", "12000");
        assertTrue(host.takeToasts().contains("收款金额不能大于待收款金额"));
        assertTrue(host.shows("10000"));

        // With no payment type chosen, creating is refused: a toast names the type, the create
        // screen stays, and nothing is posted to the create path.
        host.tap("创建");

        assertTrue(host.takeToasts().toString().contains("收款类型"));
        assertTrue(host.current() instanceof RecordCreateActivity);
        assertNull(server.lastBody("project/contract/payRecord/create"));
    }
}
