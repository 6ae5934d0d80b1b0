/*
 * Adds phone contacts, opens the add sheet of the CRM contact list and imports from the address
 * book. The first test checks the posted items, and the second checks that an empty answer shows
 * the import-problem text. The list fills after the screen opens, so runUntil waits up to 5000 ms
 * for the first name.
 */
package com.pelvara.app.oa.crm;

import com.pelvara.app.oa.crm.activity.CrmImportContactsActivity;
import com.pelvara.host.AppTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Importing contacts from the phone's address book, from the contact list's add sheet: the phone's
 * contacts are listed, and the picked one reaches the server with its number's digits.
 */
public class ContactImportTest extends AppTest {

    @Test
    public void pickedPhoneContactReachesTheServer() throws Exception {
        host.addPhoneContact("张三", "139-1234-5678");
        host.addPhoneContact("李四", "+86 137 0000 0000");
        host.signIn();
        host.openLink("qywzk://crm/contact");
        host.tap("#fab");
        host.tap("从通讯录导入");
        assertTrue(host.current() instanceof CrmImportContactsActivity);
        assertTrue(host.runUntil(() -> host.shows("张三"), 5000));
        assertTrue(host.shows("李四"));
        host.tap("张三");
        // The confirm label carries the number of contacts picked.
        host.tap("确定(1)");

        JSONArray items = new JSONObject(server.lastBody("contact/import")).getJSONArray("items");
        assertEquals(1, items.length());
        assertEquals("张三", items.getJSONObject(0).getString("name"));
        // Only the digits are kept, so "139-1234-5678" becomes "13912345678".
        assertEquals("13912345678", items.getJSONObject(0).getString("phone"));
    }

    @Test
    public void importNoneTakenSaysSo() {
        host.addPhoneContact("张三", "139-1234-5678");
        // The import is answered with an empty array, which the screen reports as a problem.
        server.answer("contact/import", "{}", "[]");
        host.signIn();
        host.openLink("qywzk://crm/contact");
        host.tap("#fab");
        host.tap("从通讯录导入");
        assertTrue(host.runUntil(() -> host.shows("张三"), 5000));
        host.tap("张三");
        host.tap("确定(1)");

        assertTrue(host.shows("导入过程中出现问题"));
    }
}
