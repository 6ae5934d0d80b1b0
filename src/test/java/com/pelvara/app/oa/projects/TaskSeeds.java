package com.pelvara.app.oa.projects;

import com.lanritor.contact.ContactManager;
import com.pelvara.host.AppHost;
import com.pelvara.host.server.StandInServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Task 5 as its detail reads it from the stand-in server, and opening that detail from its link.
 */
final class TaskSeeds {

    /** The task's fields every detail needs; a test adds its own (status, rights ...). */
    static final String TASK = "\"id\":\"5\",\"title\":\"整理需求\",\"content\":\"\","
            + "\"principalIds\":[],\"likeCount\":\"0\"";

    private TaskSeeds() {
    }

    /** Task 5 with the given extra fields (its own principals replace the empty ones), without comments. */
    static void task(StandInServer server, String fields) {
        try {
            JSONObject task = new JSONObject("{" + TASK + "}");
            JSONObject own = new JSONObject("{" + fields + "}");
            for (Iterator<String> keys = own.keys(); keys.hasNext(); ) {
                String key = keys.next();
                task.put(key, own.get(key));
            }
            server.add("project/projects/tasks", task.toString());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        server.set("comments/list/withLog", "[]");
    }

    /** Seeds task 5 with the given extra fields and opens its detail signed in. */
    static void openTask(AppHost host, StandInServer server, String fields) {
        task(server, fields);
        host.signIn();
        host.openLink("qywzk://task/detail?id=5");
    }

    /** The company's address book (the signed-in user 1001 and colleagues 1002, 1003), synced into the app. */
    static void addressBook(AppHost host, StandInServer server) {
        server.answer("addressbook/sync/v2", "{}", "{\"updatedAt\":\"1\",\"items\":["
                + "{\"id\":1001,\"type\":\"1\",\"status\":\"1\",\"fullname\":\"王芳\"},"
                + "{\"id\":1002,\"type\":\"1\",\"status\":\"1\",\"fullname\":\"李雷\"},"
                + "{\"id\":1003,\"type\":\"1\",\"status\":\"1\",\"fullname\":\"韩梅梅\"}]}");
        ContactManager.getInstance().syncAddressBook();
        host.runUntil(() -> ContactManager.getInstance().hasContacts(), 5000);
    }
}
