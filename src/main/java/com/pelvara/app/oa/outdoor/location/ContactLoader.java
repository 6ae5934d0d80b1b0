/*
 * Loads the people and departments the current account may act on, and writes them into the shared
 * SelectedContacts singleton. loadVisibleContacts chooses one of two requests based on whether the
 * account is a field-location admin. The range endpoint returns mixed entries that are split by
 * isContact. The admin endpoint returns bare ids, and each id is looked up in ContactManager to
 * classify it. Both paths replace the users and departments in SelectedContacts. The listener
 * hears onLoadStart, onDataReady and onLoadEnd only when start is true, so reload refreshes the
 * data without any callbacks.
 */
package com.pelvara.app.oa.outdoor.location;

import com.pelvara.app.oa.outdoor.model.AdminPlanAccountRequest;
import com.pelvara.app.oa.outdoor.model.PlanContact;
import com.pelvara.app.oa.outdoor.model.RangeInfo;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.utils.ListUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactManager;
import com.lanritor.contact.DepartObj;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactLoader {

    /**
     * May be null; every use below checks it first.
     */
    private ContactLoadListener listener;

    public ContactLoader(ContactLoadListener listener) {
        this.listener = listener;
    }

    public void reload() {
        loadVisibleContacts(false);
    }

    // 加载可操作的人员
    public void loadVisibleContacts(final boolean start) {
        if (Account.getInstance().isFieldLocationAdmin())
            loadAdminContacts(start);
        else
            loadRangeContacts(start);
    }

    private void loadRangeContacts(final boolean start) {
        if (start && listener != null) {
            listener.onLoadStart();
        }
        // onSuccess leaves SelectedContacts untouched when the response or its data is null.
        // onLoadEnd is sent from onFinish, so a start=true caller can get onLoadEnd with no
        // onDataReady before it.
        PelvaraRestClient.getBuilder("outdoorPlanConfig/range").tag(this).execute(new ResponseCallback<WbgResponse<RangeInfo>>() {
            @Override
            public void onSuccess(WbgResponse<RangeInfo> result) {
                super.onSuccess(result);
                if (result != null && result.data != null) {
                    List<PlanContact> members = result.data.inferiorInfo;
                    // A missing list becomes an empty one. The loop then runs zero times, but the
                    // setters below still run and clear the previous selection.
                    if (ListUtils.isListEmpty(members)) {
                        members = new ArrayList<PlanContact>();
                    }
                    List<Long> userIds = new ArrayList<Long>();
                    List<Long> deptIds = new ArrayList<Long>();
                    for (PlanContact m : members) {
                        // Entries flagged isContact are users; every other entry counts as a
                        // department.
                        if (m.isContact()) {
                            userIds.add(StringUtils.toLong(m.id));
                        } else {
                            deptIds.add(StringUtils.toLong(m.id));
                        }
                    }

                    // setContacts and setDeparts each clear their list before copying, so the
                    // previous selection is replaced, not merged.
                    SelectedContacts.getInstance().setContacts(ContactManager.getInstance().getContacts(userIds));
                    SelectedContacts.getInstance().setDeparts(ContactManager.getInstance().getDeparts(deptIds));
                    if (start && listener != null) {
                        listener.onDataReady();
                    }
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (start && listener != null) {
                    listener.onLoadEnd();
                }
            }
        });
    }

    /**
     * Posts the body {"viewRoles": [admin role]}. The role comes from getRolesFieldLocationAdimin;
     * the profile's rolesList only decides whether the key is added, and a null list sends {}.
     */
    private void loadAdminContacts(final boolean start) {
        List<String> rolesList = Account.getInstance().getProfile().roles;
        JSONObject root = new JSONObject();
        JSONArray roles = new JSONArray();
        if (rolesList != null) {
            roles.put(Account.getInstance().getRolesFieldLocationAdimin());
            try {
                root.put("viewRoles", roles);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (start && listener != null) {
            listener.onLoadStart();
        }
        PelvaraRestClient.postBuilder("security/employee/manager/dept/user/ids").tag(this).json(root.toString()).execute(
                new ResponseCallback<WbgResponse<AdminPlanAccountRequest>>() {
            @Override
            public void onSuccess(WbgResponse<AdminPlanAccountRequest> result) {
                super.onSuccess(result);
                if (result != null && result.data != null) {
                    List<Long> users = result.data.ids;
                    if (ListUtils.isListEmpty(users)) {
                        users = new ArrayList<Long>();
                    }
                    List<Long> userIds = new ArrayList<Long>();
                    List<Long> deptIds = new ArrayList<Long>();
                    // The response holds only ids, so each id is looked up to learn whether it
                    // names a user or a department. An id that is neither is left out of both
                    // lists.
                    for (Long id : users) {
                        Contact c = ContactManager.getInstance().getContact(id);
                        if (c.isUser()) {
                            userIds.add(id);
                        } else if (c.isDepart()) {
                            deptIds.add(id);
                        }
                    }
                    SelectedContacts.getInstance().setContacts(ContactManager.getInstance().getContacts(userIds));
                    SelectedContacts.getInstance().setDeparts(ContactManager.getInstance().getDeparts(deptIds));
                    if (start && listener != null) {
                        listener.onDataReady();
                    }
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (start && listener != null) {
                    listener.onLoadEnd();
                }
            }
        });
    }

    /**
     * These read the shared singleton, so they show the last load by any ContactLoader, not only
     * this one.
     */
    public List<Contact> getContacts() {
        return SelectedContacts.getInstance().getContacts();
    }

    public List<DepartObj> getDeparts() {
        return SelectedContacts.getInstance().getDeparts();
    }

    public boolean isEmpty() {
        return SelectedContacts.getInstance().isEmpty();
    }

    /**
     * onDataReady arrives only when the response carried data; onLoadStart and onLoadEnd bracket
     * the request.
     */
    public interface ContactLoadListener {
        void onLoadStart();
        void onLoadEnd();
        void onDataReady();
    }
}
