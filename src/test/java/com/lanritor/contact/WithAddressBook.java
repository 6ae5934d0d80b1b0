package com.lanritor.contact;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.pelvara.host.AppTest;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job tests of the address book. The company's contacts are on the stand-in server, answered to
 * the app's sync (ContactManager.syncAddressBook: POST addressbook/sync/v2): the company node,
 * two departments (one with a sub-department) and three colleagues; the signed-in account (1001)
 * is the root administrator. The address book of another test or account is dropped before and
 * after each test, as a new process would not have it.
 */
abstract class WithAddressBook extends AppTest {

    static final String PEOPLE =
            "{\"id\":1001,\"type\":\"1\",\"status\":\"1\",\"fullname\":\"王芳\",\"mobile\":\"13800000000\",\"jobTitle\":\"经理\",\"root\":true,\"roles\":[1]},"
            + "{\"id\":1002,\"type\":\"1\",\"status\":\"1\",\"fullname\":\"李雷\",\"mobile\":\"13800000002\",\"jobTitle\":\"工程师\",\"email\":\"lilei@example.com\"},"
            + "{\"id\":1003,\"type\":\"1\",\"status\":\"1\",\"fullname\":\"韩梅梅\",\"mobile\":\"13800000003\",\"jobTitle\":\"销售\"}";

    static final String DEPARTMENTS =
            "{\"id\":3001,\"type\":\"3\",\"status\":\"1\",\"fullname\":\"示例科技有限公司\",\"parentId\":0},"
            + "{\"id\":11,\"type\":\"3\",\"status\":\"1\",\"fullname\":\"研发部\",\"parentId\":3001,\"weight\":1,\"userIds\":[1001,1002]},"
            + "{\"id\":12,\"type\":\"3\",\"status\":\"1\",\"fullname\":\"市场部\",\"parentId\":3001,\"weight\":2,\"userIds\":[1003]},"
            + "{\"id\":13,\"type\":\"3\",\"status\":\"1\",\"fullname\":\"前端组\",\"parentId\":11,\"weight\":1,\"userIds\":[1002]}";

    @Before
    public void noAddressBookYet() {
        ContactManager.release();
    }

    @After
    public void dropAddressBook() {
        ContactManager.release();
    }

    void seedAddressBook() {
        seedAddressBook(DEPARTMENTS + "," + PEOPLE);
    }

    void seedAddressBook(String items) {
        server.answer("addressbook/sync/v2", "{}", "{\"updatedAt\":\"1\",\"items\":[" + items + "]}");
    }

    /** Signs in and enters the main screen, which syncs the address book. */
    void enterApp() {
        host.signIn();
        host.openLink("qywzk://main");
        ContactManager.getInstance();
        await("李雷");
    }

    /** The address book as ContactBookActivity opens it without a caller's parameters. */
    void openAddressBook() {
        enterApp();
        ContactBookActivity.runActivity(host.current(), ContactBookParam.buildDefaultParam());
        host.settle();
        await("位联系人");
    }

    /**
     * The address book merges the sync and loads its rows on threads of its own: lets the app run
     * until the target shows (or, for a name, the contact is known), for at most 10 s.
     */
    void await(final String target) {
        await(new Condition() {
            @Override
            public boolean holds() {
                return host.shows(target) || known(target);
            }
        });
    }

    void await(Condition condition) {
        for (int i = 0; i < 100 && !condition.holds(); i++) {
            host.runFor(100);
        }
        host.settle();
    }

    interface Condition {
        boolean holds();
    }

    static boolean known(String name) {
        for (UserObj user : ContactManager.getInstance().getUsersWithoutWeimi()) {
            if (name.equals(user.getFullName())) {
                return true;
            }
        }
        return false;
    }

    /** The field of the dialog on top, which the app builds without id, text or hint. */
    static EditText dialogField() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return findField(dialog.getWindow().getDecorView());
    }

    private static EditText findField(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findField(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
