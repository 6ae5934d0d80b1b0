/*
 * Hands a vCard to the card helper on the CRM screen, then checks that the customer form opens
 * with the card's company and that saving posts the company's numbers plus one new contact. A
 * second test saves recognize setting 2, takes a photo, and checks that only one toast appears and
 * no task is left scheduled on the main looper.
 */
package com.pelvara.app.oa.crm;

import android.os.Looper;

import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.activity.CrmCustomerActivity;
import com.pelvara.app.oa.crm.controller.BusinessCardController;
import com.pelvara.app.oa.crm.util.CardResultHelper;
import com.pelvara.host.AppTest;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A scanned business card (the vCard the card app hands back) opens the customer form with the
 * card's company, numbers and person as its new contact; saving sends them.
 */
public class CardScanTest extends AppTest {

    @Test
    public void recognizedCardFillsTheCustomerFormAndIsSaved() throws Exception {
        host.signIn();
        server.set("customer/create/pre", CustomerSeeds.CREATE_PRE);
        host.openLink("qywzk://crm");
        // The fields map like this: ORG's first part becomes the customer name and its second the
        // contact's department. TEL;WORK becomes the customer phone and TEL;WORK;FAX the fax,
        // while FN, TEL;CELL and EMAIL fill the contact.
        CardResultHelper.onCardRecognized((RootActivity) host.current(), "BEGIN:VCARD\r\nVERSION:2.1\r\n"
                + "N:张;伟\r\nFN:张伟\r\nORG:星河贸易有限公司;销售部\r\nTITLE:销售经理\r\n"
                + "TEL;CELL:13900001111\r\nTEL;WORK:021-55550000\r\nTEL;WORK;FAX:021-55550001\r\n"
                + "EMAIL;INTERNET:zhangwei@example.com\r\nEND:VCARD\r\n", null);
        // Settling lets the work queued by the helper open the form.
        host.settle();

        assertTrue(host.current() instanceof CrmCustomerActivity);
        assertTrue(host.shows("星河贸易有限公司"));
        host.tap("保存");
        JSONObject body = new JSONObject(server.lastBody("customer/create"));
        assertEquals("星河贸易有限公司", body.getString("name"));
        assertEquals("021-55550000", body.getString("phone"));
        assertEquals("021-55550001", body.getString("fax"));
        JSONObject contact = body.getJSONArray("newContacts").getJSONObject(0);
        assertEquals("张伟", contact.getString("name"));
        assertEquals("13900001111", contact.getString("phone"));
        assertEquals("销售部", contact.getString("department"));
        assertEquals("zhangwei@example.com", contact.getString("email"));
    }

    @Test
    public void progressTextStopsOnceAPhotoIsRecognized() {
        host.signIn();
        host.openLink("qywzk://crm");
        BusinessCardController.saveRecognizeSetting(2);
        host.tap("#btn_takecard");
        host.tap("拍照");
        host.settle();

        assertEquals(1, host.takeToasts().size());
        // A zero next-task time means nothing is left scheduled, so the progress text is not
        // updated again.
        assertTrue(shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().isZero());
    }
}
