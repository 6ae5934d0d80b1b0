package com.pelvara.app.oa.crm;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.pelvara.app.oa.crm.activity.CrmImportContactsActivity;
import com.pelvara.host.AppTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowContentResolver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Importing contacts from the phone's address book, from the contact list's add sheet: the phone's
 * contacts are listed, and the picked one reaches the server with its number's digits.
 */
public class ContactImportTest extends AppTest {

    /** The phone's address book: one row per phone number, as the contacts provider answers. */
    public static class PhoneBook extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.Data.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.PHOTO_URI,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID});
            cursor.addRow(new Object[]{"张三", "139-1234-5678", null, "11"});
            cursor.addRow(new Object[]{"李四", "+86 137 0000 0000", null, "12"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void pickedPhoneContactReachesTheServer() throws Exception {
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new PhoneBook());
        host.signIn();
        host.openLink("qywzk://crm/contact");
        host.tap("#fab");
        host.tap("从通讯录导入");
        assertTrue(host.current() instanceof CrmImportContactsActivity);
        for (int i = 0; i < 50 && !host.shows("张三"); i++) {
            Thread.sleep(50);
            host.settle();
        }
        assertTrue(host.shows("李四"));
        host.tap("张三");
        host.tap("确定(1)");

        JSONArray items = new JSONObject(server.lastBody("contact/import")).getJSONArray("items");
        assertEquals(1, items.length());
        assertEquals("张三", items.getJSONObject(0).getString("name"));
        assertEquals("13912345678", items.getJSONObject(0).getString("phone"));
    }
}
