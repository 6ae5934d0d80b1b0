/*
 * Checks the address book screens against contacts seeded into the test server. The tests cover
 * the first sync and department browsing, an incremental sync started by a pushed message, picking
 * colleagues for a group chat, pinyin search, and a sync that leaves out the signed-in user.
 */
package com.lanritor.contact;

import com.pelvara.app.oa.chat.ChatMessageActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The address book: browsing it by department from the company's contacts that the main screen
 * syncs, picking several colleagues to start a group chat, and searching a colleague.
 */
public class ContactBookTest extends WithAddressBook {

    @Test
    public void browsingGoesDownTheDepartmentsToTheirMembers() throws Exception {
        seedAddressBook();
        openAddressBook();

        // With nothing synced yet, the first request sends version 0.
        assertEquals("0", new JSONObject(server.lastBody("addressbook/sync/v2")).getString("updatedAt"));
        assertTrue(host.shows("3位联系人"));
        host.tap("部门");
        // await blocks until the department list has loaded.
        await("市场部");
        host.tap("研发部");
        await("前端组");

        assertEquals("研发部", host.current().getTitle().toString());
        assertTrue(host.shows("前端组"));
        assertTrue(host.shows("李雷"));
        assertTrue(host.shows("王芳"));
        // A member of another department is not listed here.
        assertFalse(host.shows("韩梅梅"));
    }

    @Test
    public void pushedChangeSyncsFromTheLastVersion() throws Exception {
        // Only the sync from version 1 gets this answer: version 2, with colleague 1003 in status
        // 3, which removes that colleague.
        server.answer("addressbook/sync/v2", "{\"updatedAt\":\"1\"}",
                "{\"updatedAt\":\"2\",\"items\":[{\"id\":1003,\"type\":\"1\",\"status\":\"3\"}]}");
        seedAddressBook();
        enterApp();
        // Waits until the app has connected to the message broker, because a message published
        // before that would not reach it.
        await(new Condition() {
            @Override
            public boolean holds() {
                return !broker.clients().isEmpty();
            }
        });
        assertTrue(known("韩梅梅"));
        broker.publish("u/1001", "{\"action\":\"security/contacts/update\"}");
        await(new Condition() {
            @Override
            public boolean holds() {
                return !known("韩梅梅");
            }
        });

        // One sync at start and one after the push.
        assertEquals(2, server.received("addressbook/sync/v2").size());
        // The pushed sync continues from version 1 instead of starting over at 0.
        assertEquals("1", new JSONObject(server.lastBody("addressbook/sync/v2")).getString("updatedAt"));
        assertFalse(known("韩梅梅"));
        assertTrue(known("李雷"));
    }

    @Test
    public void pickedColleaguesStartAGroupChat() throws Exception {
        seedAddressBook(PEOPLE);
        server.answer("chats", "{}", "{\"groupId\":\"501\",\"fullname\":\"项目组\"}");
        openAddressBook();
        host.tap("群组");
        await("发起群聊");
        host.tap("发起群聊");
        await("韩梅梅");
        host.tap("李雷");
        host.tap("韩梅梅");
        host.tap("#mSelectOk");

        JSONArray ids = new JSONObject(server.lastBody("chats")).getJSONArray("userIds");
        // The ids are sent as strings, in the order they were tapped.
        assertEquals("[\"1002\",\"1003\"]", ids.toString());
        assertTrue(host.current() instanceof ChatMessageActivity);
        assertEquals("项目组", host.current().getTitle().toString());
    }

    @Test
    public void searchFindsAColleagueByPinyinInitials() {
        seedAddressBook();
        openAddressBook();
        host.tap("搜索");
        // hmm are the pinyin initials of the name searched for; the other colleague must drop out
        // of the results.
        host.type("#search_view", "hmm");
        await("韩梅梅");

        assertFalse(host.shows("李雷"));
        host.tap("韩梅梅");
        assertTrue(host.current() instanceof UserContactDetailActivity);
        assertTrue(host.shows("13800000003"));
    }

    @Test
    public void syncWithoutTheSignedInUserKeepsTheirProfile() {
        // Taking PEOPLE from id 1002 on leaves out the entries before it, yet the settings page
        // must still show the signed-in user's name.
        seedAddressBook(DEPARTMENTS + "," + PEOPLE.substring(PEOPLE.indexOf("{\"id\":1002")));
        enterApp();
        host.openLink("qywzk://setting");

        assertTrue(host.shows("王芳"));
    }
}
