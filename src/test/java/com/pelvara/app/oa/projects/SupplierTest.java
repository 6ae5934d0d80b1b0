/*
 * Walks from the contract module to a payment contract, then to its supplier and to a contact,
 * checking what each screen shows. The call button is checked through the host's recorded events.
 * A second test opens the contact screen directly from an intent carrying a contact model.
 */
package com.pelvara.app.oa.projects;

import com.pelvara.app.oa.projects.contract.SupplierContactDetailActivity;
import com.pelvara.app.oa.projects.contract.SupplierDetailActivity;
import com.pelvara.app.oa.projects.contract.model.SupplierContacts;
import com.pelvara.host.AppTest;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Suppliers: a payment contract's supplier opens from the contract detail with its numbers and
 * contacts; a contact opens with its name, phone and e-mail, and its call button dials that phone.
 */
public class SupplierTest extends AppTest {

    @Test
    public void supplierAndItsContactOpenFromTheContract() {
        server.set("project/contract/homepage/stat", "{\"contractCount\":1,\"payRecordCount\":0,\"invoiceCount\":0}");
        // The contract reply embeds its supplier and the supplier its one contact, so this test
        // seeds no separate supplier reply.
        server.add("project/contract", "{\"id\":\"22\",\"name\":\"服务器采购合同\",\"type\":1,\"status\":1,"
                + "\"amount\":\"50000\",\"supplierId\":\"3\",\"signDate\":1700000000000,\"spec\":[],"
                + "\"supplier\":{\"id\":\"3\",\"name\":\"星河科技\",\"type\":1,\"phoneNumber\":\"021-55550000\","
                + "\"taxpayerNumber\":\"91310000MA1FL0000X\",\"remark\":\"长期合作\","
                + "\"contacts\":[{\"name\":\"赵敏\",\"phone\":\"13900000001\",\"email\":\"zhaomin@example.com\","
                + "\"remark\":\"商务对接\"}]}}");
        host.signIn();

        // The contract tab and its list lead to the contract, and the supplier is then opened by
        // its name.
        host.openLink("qywzk://project");
        host.tap("#tab_contract");
        host.tap("合同列表");
        host.tap("服务器采购合同");
        host.tap("星河科技");

        assertTrue(host.current() instanceof SupplierDetailActivity);
        assertTrue(host.shows("021-55550000"));
        assertTrue(host.shows("91310000MA1FL0000X"));
        assertTrue(host.shows("长期合作"));

        host.tap("赵敏");
        assertTrue(host.current() instanceof SupplierContactDetailActivity);
        assertTrue(host.shows("zhaomin@example.com"));
        assertTrue(host.shows("商务对接"));

        // Drains the events recorded so far, so the check below sees only what the call button
        // produced.
        host.takeEvents();
        host.tap("#mobile_btn");
        assertTrue(host.takeEvents().toString().contains("13900000001"));
    }

    @Test
    public void contactShowsItsName() {
        SupplierContacts contact = new SupplierContacts();
        contact.name = "赵敏";
        host.signIn();
        // Opens the contact screen with a contact that has only its name set, passed as the extra
        // under CONTACT_MODEL_KEY; signing in comes first.
        host.start(new Intent(host.app(), SupplierContactDetailActivity.class).putExtra("CONTACT_MODEL_KEY", contact));
        assertEquals("赵敏", ((TextView) host.find("#username")).getText().toString());
    }
}
