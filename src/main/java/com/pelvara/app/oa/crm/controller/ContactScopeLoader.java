/*
 * Resolves the departments and employees the current user may pick as customer principals into two
 * id lists. loadPrincipalScope fetches the allowed department and employee ids from the server,
 * then a ScopeLoadTask expands and resolves them in the background against the local
 * ContactManager, removes duplicates and sorts by pinyin name. onPostExecute passes the ids to
 * ScopeCallback and dismisses the loading indicator. setCallback and setIncludeCurrentUser must be
 * called before loading, because the task reads those fields when it runs. The loading indicator
 * is used only when the activity is a RootActivity.
 */
package com.pelvara.app.oa.crm.controller;

import android.app.Activity;
import android.os.AsyncTask;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;

import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.sdk.utils.JsonUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactScopeLoader {

    private Activity activity;
    private ScopeCallback callback;
    /**
     * True by default, so the signed-in user is added to the user list unless this is turned off.
     */
    private boolean includeCurrentUser = true;

    public void setCallback(ScopeCallback callback) {
        this.callback = callback;
    }

    public void setIncludeCurrentUser(boolean includeCurrentUser) {
        this.includeCurrentUser = includeCurrentUser;
    }

    public ContactScopeLoader(Activity activity) {
        this.activity = activity;
    }

    /**
     * Entry point: shows loading, requests the ids, then starts the background task. Results
     * arrive only through the ScopeCallback.
     */
    public void loadPrincipalScope() {

        if (activity instanceof RootActivity) {
            ((RootActivity) activity).showLoading();
        }

        PelvaraRestClient.getWithResultCallback(activity, "crm-authorize/customer/principalIds", null,
                new PelvaraRestClient.ResultCallback() {
                    @Override
                    public void onResult(String errMsg, JSONObject response, JSONArray jsonArray, String msg) {
                        // On a request error a toast is shown, loading is dismissed, and the callback never fires.
                        if (errMsg != null) {
                            AppHelper.showToast(errMsg);
                            if (activity instanceof RootActivity) {
                                ((RootActivity) activity).dismissLoading();
                            }
                        } else {
                            // Stays null when the department feed is empty, so buildScope skips
                            // department expansion.
                            String[] deptIds = null;
                            JSONArray userIdArray;
                            try {

                                // The numeric ids are turned into strings so that buildScope can
                                // compare them with the organization id string.
                                JSONArray deptIdArray = JsonUtils.getJSONArray(response.getJSONObject("departmentIdFeed"), "items");
                                if (deptIdArray != null && deptIdArray.length() > 0) {
                                    deptIds = new String[deptIdArray.length()];
                                    for (int i = 0; i < deptIdArray.length(); i++) {
                                        deptIds[i] = Integer.toString(deptIdArray.getInt(i));
                                    }
                                }
                                userIdArray = response.getJSONObject("employeeIdFeed").getJSONArray("items");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // On any parse failure the explicit user ids are dropped, but the
                                // task still runs.
                                userIdArray = null;
                            }

                            ScopeLoadTask task = new ScopeLoadTask();
                            // Both values travel as one Object[], which becomes the task's single
                            // argument and is unpacked from data[0] in buildScope.
                            Object[] data = {deptIds, userIdArray};
                            if (activity instanceof RootActivity) {
                                ((RootActivity) activity).setTask(task);
                            }
                            task.execute(data);
                        }
                    }
                });
    }

    /**
     * Returns the users of the given departments, as ContactManager resolves them, followed by
     * each explicitly listed user id; ids with no local contact are dropped. The list may hold
     * duplicates, which the caller removes.
     */
    private List<Contact> resolveContacts(List<Contact> contacts, JSONArray usersJsonArray) {
        List<Contact> joinList = new ArrayList<>();
        joinList.addAll(ContactManager.getInstance().getUsers(ContactManager.getInstance().getUserIds(Contact.extractIds(contacts))));

        if (usersJsonArray != null) {
            for (int i = 0; i < usersJsonArray.length(); i++) {
                try {
                    long userId = usersJsonArray.getLong(i);
                    Contact contact = ContactManager.getInstance().getContact(userId);
                    if (contact != null) {
                        joinList.add(contact);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return joinList;
    }

    /**
     * Deduplicates by id in place. Scanning from the end and inserting at the front keeps the
     * original order and the last occurrence of each id, e.g. [A1, B, A2] becomes [B, A2].
     * Contacts whose full name equals the fixed name below are removed outright and are not
     * recorded, so they never block another entry.
     */
    private void removeDuplicateContacts(List<Contact> contacts) {
        List<Contact> distinctList = new ArrayList<>();
        LongSparseArray<Contact> map = new LongSparseArray<>();
        for (int i = contacts.size() - 1; i >= 0; i--) {
            Contact contact = contacts.get(i);
            if (map.indexOfKey(contact.getId()) < 0) {
                if (!TextUtils.equals(contact.getFullName(), "微秘")) {
                    distinctList.add(0, contact);
                    map.put(contact.getId(), contact);
                }
            }
        }
        // The caller's list is cleared and refilled rather than replaced, so the caller keeps its
        // reference.
        contacts.clear();
        contacts.addAll(distinctList);
    }

    /**
     * Receives department ids and user ids, both already deduplicated and in pinyin-name order.
     */
    public interface ScopeCallback {
        void onScopeResolved(List<Long> departIds, List<Long> userIds);
    }

    /**
     * An inner (non-static) class, so it reads the loader's callback, includeCurrentUser and
     * activity at run time.
     */
    @SuppressWarnings("unchecked")
    private class ScopeLoadTask extends AsyncTask<Object[], Void, Object[]> {


        @Override
        protected Object[] doInBackground(Object[]... params) {
            return buildScope(params);
        }

        @Override
        protected void onPostExecute(Object[] scope) {
            deliverScope(scope);
        }

        /**
         * Runs on the background thread and returns {departmentIds, userIds} as lists of longs, or
         * null if the task was cancelled.
         */
        protected Object[] buildScope(Object[]... data) {
            Object[] nameIds = data[0];
            String[] deptIds = (String[]) nameIds[0];
            JSONArray userIdArray = (JSONArray) nameIds[1];

            List<Contact> departContacts = new ArrayList<>();
            List<Contact> userContacts = new ArrayList<>();


            Logger.start("get-scope-time");

            if (deptIds != null) {
                String orgId = Account.getInstance().getOrganizationId();
                for (String deptId : deptIds) {
                    // A department id equal to the organization id means the whole organization:
                    // it adds the root department, its direct child departments and all filtered
                    // users, then stops, so any later ids are ignored.
                    if (TextUtils.equals(orgId, deptId)) {
                        departContacts.add(ContactManager.getInstance().getDepart(StringUtils.toLong(orgId)));
                        departContacts.addAll(ContactManager.getInstance().getDepartsByParentId(StringUtils.toLong(orgId)));
                        userContacts.addAll(ContactManager.getInstance().getFilteredUsers(true, true, true));
                        break;
                    } else {
                        // Other ids are looked up one by one; ids unknown locally are skipped.
                        Contact part = ContactManager.getInstance().getContact(StringUtils.toLong(deptId));
                        if (null != part) {
                            departContacts.add(part);
                        }
                    }
                }
            }

            // Cancellation is checked only at this point; a null result makes deliverScope do
            // nothing.
            if (isCancelled()) {
                return null;
            }

            removeDuplicateContacts(departContacts);
            Logger.start("sort-department-time");
            Contact.sortByPinyinName(departContacts);
            Logger.end("sort-department-time");

            // Users come from the resolved departments plus the explicit user ids.
            userContacts.addAll(resolveContacts(departContacts, userIdArray));

            if (includeCurrentUser) {

                userContacts.add(Contact.fromId(Account.getInstance().getUserId()));
            }

            //排重 并 排序
            removeDuplicateContacts(userContacts);
            Logger.start("sort-contact-time");
            Contact.sortByPinyinName(userContacts);
            Logger.end("sort-contact-time");
            Logger.end("get-scope-time");


            // The ids are taken after sorting, so both lists keep pinyin order.
            return new Object[]{Contact.extractIds(departContacts), Contact.extractIds(userContacts)};
        }

        /**
         * Runs on the main thread with the result of buildScope.
         */
        protected void deliverScope(Object[] scope) {
            super.onPostExecute(scope);
            // A null scope skips both the callback and the dismissal of loading.
            if (scope != null) {
                List<Long> departIds = (List) scope[0];
                List<Long> userIds = (List) scope[1];
                if (callback != null) {
                    Logger.start("setScope-time");
                    callback.onScopeResolved(departIds, userIds);
                    Logger.end("setScope-time");
                }
                // Loading is dismissed even when no callback is set.
                if (activity instanceof RootActivity) {
                    ((RootActivity) activity).dismissLoading();
                }
            }
        }
    }

}
