/*
 * Exercises three static helpers of ContactManager without any screen: applyModels merges sync
 * models into a LongSparseArray keyed by id, buildSections groups contacts into letter sections,
 * and matchesKeyword decides whether a contact is a search hit. Each test builds its inputs with
 * model, and contacts come from createContact, so the checks see only what these helpers produce.
 */
package com.lanritor.contact;

import android.app.Application;
import android.support.v4.util.LongSparseArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The address book's rules: sync deltas, the letter sections of the lists and pickers, and the
 * keyword match of the searches.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ContactRulesTest {

    /**
     * Sets only the five fields the tests vary; every other field of the model keeps its default.
     */
    private static AddressBookModel model(long id, String type, String status, String name, String mobile) {
        AddressBookModel m = new AddressBookModel();
        m.id = id;
        m.type = type;
        m.status = status;
        m.fullname = name;
        m.mobile = mobile;
        return m;
    }

    @Test
    public void syncDeltasReplaceAddAndRemoveByStatus() {
        LongSparseArray<Contact> contacts = new LongSparseArray<>();
        // Types 1, 3 and 4 map to UserObj, DepartObj and GroupObj; type 9 maps to none of them, so
        // id 4 gets no entry in the array at all.
        ContactManager.applyModels(contacts, Arrays.asList(
                model(1, "1", "1", "张三", "13800000001"),
                model(2, "3", "1", "研发部", ""),
                model(3, "4", "1", "项目群", ""),
                model(4, "9", "1", "未知", "")));
        assertTrue(contacts.get(1) instanceof UserObj);
        assertTrue(contacts.get(2) instanceof DepartObj);
        assertTrue(contacts.get(3) instanceof GroupObj);
        assertNull(contacts.get(4));

        // a later model replaces the earlier one; status 3 (deleted) takes the entry out
        ContactManager.applyModels(contacts, Arrays.asList(
                model(1, "1", "1", "张三丰", "13800000001"),
                model(2, "3", "3", "研发部", "")));
        // Id 1 now holds the name from the second batch, so the entry was replaced rather than
        // kept.
        assertEquals("张三丰", contacts.get(1).getFullName());
        assertNull(contacts.get(2));
    }

    @Test
    public void sectionsGoByPinyinInitialWithOthersLast() {
        List<Contact> users = new ArrayList<>();
        users.add(ContactManager.createContact(model(1, "1", "1", "王五", ""), "1"));
        users.add(ContactManager.createContact(model(2, "1", "1", "Alice", ""), "1"));
        users.add(ContactManager.createContact(model(3, "1", "1", "123", ""), "1"));
        users.add(ContactManager.createContact(model(4, "1", "1", "安然", ""), "1"));

        ArrayList<ContactGroup> sections = new ArrayList<>();
        // Alice and 安然 land in one section: a Latin initial and the pinyin initial of 安 both give
        // A.
        ContactManager.buildSections(users, sections);

        // Three sections, not four: A holds two contacts, W holds 王五, and the name starting with a
        // digit goes to # after all the letters.
        assertEquals(3, sections.size());
        assertEquals("A", sections.get(0).name);
        assertEquals(2, sections.get(0).contacts.size());
        assertEquals("W", sections.get(1).name);
        assertEquals("#", sections.get(2).name);
        assertEquals("123", sections.get(2).contacts.get(0).getFullName());
    }

    @Test
    public void keywordMatchesMobileDigitsPinyinOrName() {
        Contact user = ContactManager.createContact(model(1, "1", "1", "张三", "13800001234"), "1");

        // With the third flag set, the digits must appear as a contiguous run in the mobile
        // 13800001234: 1234 is its tail, while the reversed 4321 fails below.
        assertTrue(ContactManager.matchesKeyword(user, "1234", true, false));
        // With the fourth flag set, both the initials (zs) and the full pinyin (zhangsan) of 张三
        // match, but other initials (ls) do not.
        assertTrue(ContactManager.matchesKeyword(user, "zs", false, true));
        assertTrue(ContactManager.matchesKeyword(user, "zhangsan", false, true));
        // With both flags off, a single character of the name itself is enough to match.
        assertTrue(ContactManager.matchesKeyword(user, "三", false, false));
        assertFalse(ContactManager.matchesKeyword(user, "4321", true, false));
        assertFalse(ContactManager.matchesKeyword(user, "ls", false, true));

        // the secretary account never shows up in a search
        Contact weimi = ContactManager.createContact(model(2, "5", "1", "张三", "13800001234"), "5");
        // Type 5 is refused even for a keyword that matches user 1's identical mobile and name.
        assertFalse(ContactManager.matchesKeyword(weimi, "1234", true, false));
    }
}
