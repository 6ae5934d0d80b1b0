/*
 * Opens the contact book in multi-select mode for the page, with the users and groups the page
 * passed already selected. The page gets back the chosen contacts split into userList and
 * groupList arrays. The answer comes from the SelectCallback closure, which holds the callback
 * directly, so no callback queue is used. mode adjusts the picker before it launches.
 */
package com.pelvara.app.oa.hybrid.handlers;

import android.text.TextUtils;

import com.pelvara.app.oa.hybrid.app.BaseHybridFragment;
import com.pelvara.app.oa.hybrid.bridge.BaseHandler;
import com.pelvara.app.oa.hybrid.bridge.JsResponse;
import com.pelvara.app.oa.hybrid.bridge.ResponseCallback;
import com.pelvara.lib.sdk.utils.JsonUtils2;
import com.tencent.smtt.sdk.WebView;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactSelectHandler extends BaseHandler<ContactSelectHandler.Params> {

    public ContactSelectHandler(BaseHybridFragment hybridFragment) {
        super(hybridFragment);
    }

    @Override
    public void handle(WebView webView, Params args, final ResponseCallback callback, String action) {

        // Uses the default title when the page sends a null or empty one.
        String title = TextUtils.isEmpty(args.title) ? "选择人员" : args.title;
        List<Long> initSelectedIds = new ArrayList<>();
        // The preselected id list holds users first, then groups; both come from Contact.toIds on
        // the page's strings.
        initSelectedIds.addAll(Contact.toIds(args.userList));
        initSelectedIds.addAll(Contact.toIds(args.groupList));
        ContactBookParam cbParam = ContactBookParam.buildMultiSelectParam(title, initSelectedIds, new ContactBookParam.SelectCallback() {
            @Override
            public boolean onSelect(List<Long> contactIds, int requestCode) {
                callback.respond(JsResponse.success(buildResponse(contactIds)));
                return true;
            }
        });
        // mode 5 sets parentId to -4 and mode 3 makes departments unselectable; any other mode
        // leaves the defaults.
        if (args.mode == 5) {
            cbParam.parentId = -4L;
        } else if(args.mode == 3) {
            cbParam.bDepartSelectable = false;
        }
        ContactBookActivity.runActivity(mActivity, cbParam);
    }

    private JSONObject buildResponse(List<Long> ids) {

        List<Contact> userList = new ArrayList<>();
        List<Contact> groupList = new ArrayList<>();

        filtrate(ids, userList, groupList);

        JSONObject o = new JSONObject();
        JsonUtils2.putObject(o, "userList", convertToJsonArray(userList));
        JsonUtils2.putObject(o, "groupList", convertToJsonArray(groupList));

        return o;
    }

    /**
     * Looks the ids up in ContactManager and sorts each returned contact by isUser: users go to
     * outContacts, all others to outGroup.
     */
    private void filtrate(List<Long> ids, List<Contact> outContacts, List<Contact> outGroup) {
        Collection<Contact> contacts = ContactManager.getInstance().getContacts(ids);

        for (Contact contact : contacts) {
            if (contact.isUser()) {
                outContacts.add(contact);
            } else {
                outGroup.add(contact);
            }
        }
    }

    private JSONArray convertToJsonArray(List<Contact> list) {
        JSONArray array = new JSONArray();
        for (Contact contact : list) {
            array.put(contact.toJSONObject());
        }

        return array;
    }

    /**
     * Page arguments; userList and groupList are strings handed to Contact.toIds.
     */
    class Params {
        String title;
        int mode;
        String userList;
        String groupList;
    }
}
