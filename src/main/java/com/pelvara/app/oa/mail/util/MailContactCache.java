/*
 * Keeps one shared cache of the user's mail contacts, both as a flat list and as lettered sections
 * built by ContactSorter. Data comes from a server fetch whose JSON is saved under the
 * "user_contacts_data" setting and parsed on a background thread. It can also come from that saved
 * copy, when the lists are empty or the fetch fails. getSections and filterContacts fill the lists
 * lazily from the saved copy, and searchContacts merges directory users with matching mail
 * contacts. getSections, filterContacts, loadSections and the background parse synchronize on the
 * instance, and a MailContactsLoadedEvent is posted after a server refresh so screens can reload.
 */
package com.pelvara.app.oa.mail.util;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelvara.app.oa.mail.activity.MailContactsLoadedEvent;
import com.pelvara.app.oa.mail.api.MailUrlHelper;
import com.pelvara.app.oa.mail.model.MailContactBeanSetion;
import com.pelvara.app.oa.mail.model.MailUserContactBean;
import com.pelvara.app.oa.mail.model.PersonalContact;
import com.pelvara.lib.account.store.SettingsStore;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactManager;
import com.lanritor.contact.UserObj;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import de.greenrobot.event.EventBus;

/**
 * 联系人缓存
 */
public class MailContactCache {

    /**
     * The single shared instance, created lazily by getInstance and dropped by release.
     */
    private static MailContactCache instance = null;

    private List<MailUserContactBean> contacts = null;

    private ArrayList<MailContactBeanSetion> sections = null;

    /**
     * Both lists start empty and are later changed in place, so a list returned by getSections
     * reflects later rebuilds.
     */
    private MailContactCache() {
        if (contacts == null)
            contacts = new ArrayList<MailUserContactBean>();

        if (sections == null) {
            sections = new ArrayList<MailContactBeanSetion>();
        }
    }

    public static MailContactCache getInstance() {
        if (instance == null) {
            synchronized (MailContactCache.class) {
                if (instance == null) {
                    instance = new MailContactCache();
                }
            }
        }

        return instance;
    }


    /**
     * Nulls the lists and the instance, so the next getInstance builds a fresh, empty cache that
     * reloads from the saved data on first use.
     */
    public void release() {
        contacts = null;
        sections = null;

        instance = null;
        System.gc();
    }

    /**
     * 刷新联系人数据
     */
    public void refresh() {
        fetchContactsFromServer();
    }

    /**
     * Sections are filled from the saved data the first time they are asked for; if nothing is
     * saved the list stays empty and the load is tried again on the next call.
     */
    public synchronized ArrayList<MailContactBeanSetion> getSections() {
        if (sections.size() == 0)
            loadSections();

        return sections;
    }


    public List<PersonalContact> searchContacts(String query) {
        List<PersonalContact> searchResult = new ArrayList<PersonalContact>();
        // Directory users come first; users with a null or empty email are skipped.
        List<Contact> result = ContactManager.getInstance().searchUsers(query);
        for (Contact contact : result) {
            if (contact instanceof UserObj) {
                UserObj user = (UserObj)contact;
                PersonalContact pc = new PersonalContact();
                if (user.getEmail() == null || "".equals(user.getEmail())) {
                    continue;
                }
                pc.setContactName(user.getFullName());
                pc.setEmailAddr(user.getEmail());
                searchResult.add(pc);
            }
        }

        // Matching mail contacts are appended after dropping those whose email already appears
        // among the directory results, e.g. directory {a, b} and mail {b, c} by address give a, b,
        // c, with b taken from the directory.
        List<MailUserContactBean> mailContacts = filterContacts(query);
        List<PersonalContact> mailPcontacts = toPersonalContacts(mailContacts);
        if (mailPcontacts != null && mailPcontacts.size() > 0) {
            removeDuplicates(searchResult, mailPcontacts);
            searchResult.addAll(mailPcontacts);
        }
        return searchResult;
    }

    public synchronized ArrayList<MailUserContactBean> filterContacts(String value) {
        ArrayList<MailUserContactBean> matchContacts = new ArrayList<MailUserContactBean>();

        if (value != null) {
            // An empty list is filled from the saved data before matching, so filtering works
            // before getSections or a server refresh has run.
            if (contacts.size() == 0) {
                contacts.addAll(loadContactsFromCache());
            }

            value = value.toLowerCase();

            for (int i = 0; i < contacts.size(); ++i) {
                MailUserContactBean contact = contacts.get(i);

                if (matchesKeyword(contact, value)) {
                    matchContacts.add(contact);
                }
            }
        }

        return matchContacts;
    }
    //加载section
    public synchronized ArrayList<MailContactBeanSetion> loadSections() {

        // Contacts and sections are replaced only when the saved data holds at least one contact;
        // otherwise the current sections are returned unchanged.
        List<MailUserContactBean> data_repo = loadContactsFromCache();
        if (data_repo != null && data_repo.size() > 0) {
            contacts.clear();
            contacts.addAll(data_repo);
            ContactSorter.buildSections(contacts, sections);
        }

        return sections;
    }

    public List<MailUserContactBean> loadContactsFromCache() {
        List<MailUserContactBean> cacheContacts = new ArrayList<MailUserContactBean>();
        // Expects the saved JSON shaped as {"results":{"contacts":[...]}}; a missing setting or a
        // JSON error yields an empty list.
        String data = SettingsStore.getInstance().getString("user_contacts_data");

        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                JSONObject results =  jsonObject.getJSONObject("results");
                if (results != null) {
                    Gson gson = new Gson();
                    cacheContacts = gson.fromJson(results.getString("contacts"), new TypeToken<ArrayList<MailUserContactBean>>() {}.getType());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return cacheContacts;
    }

    /**
     * For each entry of contacts, removes only the first source entry with an equal email, so a
     * second source entry with the same address stays unless another contacts entry matches it
     * too; contacts itself is not changed.
     */
    public void removeDuplicates(List<PersonalContact> contacts, List<PersonalContact> source) {
        if (contacts.size() > 0 ) {
            for (int i = 0; i < contacts.size(); i++) {
                PersonalContact sp = contacts.get(i);
                int duplicatePos = -1;//重复的Index
                for (int j = 0; j < source.size(); j++) {
                    if (sp.getEmailAddr().equals(source.get(j).getEmailAddr())) {
                        duplicatePos = j;
                        break;
                    }
                }
                if (duplicatePos != -1) {
                    source.remove(duplicatePos);
                }
            }
        }
    }

    /**
     * Copies only name and email into new PersonalContact objects; a null input gives an empty
     * list.
     */
    public List<PersonalContact> toPersonalContacts(List<MailUserContactBean> mailContacts) {
        List<PersonalContact> personalContacts = new ArrayList<PersonalContact>();
        if (mailContacts != null) {
            for (int i = 0; i < mailContacts.size(); i++) {
                MailUserContactBean mail = mailContacts.get(i);
                PersonalContact pc = new PersonalContact();
                pc.setContactName(mail.getContact_name());
                pc.setEmailAddr(mail.getContact_email());
                personalContacts.add(pc);
            }

        }
        return personalContacts;
    }


    public void fetchContactsFromServer() {
        PelvaraRestClient.JsonCallback jsonCallback = new PelvaraRestClient.JsonCallback() {
            @Override
            public void onJsonObject(String url, JSONObject json) {
                // contacts is null after release, in which case the response is dropped.
                if (json != null && contacts != null ) {
                    saveContactsFromJson(json);
                }
            }
        };

        PelvaraRestClient.FailureCallback failureCallback = new PelvaraRestClient.FailureCallback() {

            @Override
            public void onFailure(Context context, int statusCode, String response, String description) {
                // On failure the list is refilled from the saved data.
                if (contacts != null) {
                    // Only the flat list is refilled here; the sections are not rebuilt.
                    List<MailUserContactBean> data_repo = loadContactsFromCache();
                    if (data_repo != null) {
                        contacts.clear();
                        contacts.addAll(data_repo);
                    }
                }
            }

        };

        PelvaraRestClient.postWithCallbacks(AppHelper.application, MailUrlHelper.buildMailUrl("action/personalcontact/getAllPersonalContacts.do"), MailUrlHelper.getAuthParams(), null, jsonCallback, failureCallback);

    }

    /**
     * Saves the raw response, then parses it on a background thread; the lists are mutated from
     * that thread under the cache's lock, which the methods reading them hold too, and a load
     * event is posted even when parsing yields null.
     */
    public void saveContactsFromJson(final JSONObject json) {
        new Thread() {
            public void run() {
                // The raw response is saved before parsing, so loadContactsFromCache sees it even
                // if parsing below throws; a throw also skips the event post.
                SettingsStore.getInstance().putString("user_contacts_data", json.toString());

                Gson gson = new Gson();
                try {
                    List<MailUserContactBean> mailUserContactBeanList = gson.fromJson(
                            json.getJSONObject("results").getString("contacts"),
                            new TypeToken<ArrayList<MailUserContactBean>>() {}.getType());

                    synchronized (MailContactCache.this) {
                        if (mailUserContactBeanList != null) {
                            contacts.clear();
                            contacts.addAll(mailUserContactBeanList);
                            ContactSorter.buildSections(contacts, sections);
                        }
                    }

                    //数据获取后刷新页面
                    EventBus.getDefault().post(new
                            MailContactsLoadedEvent());

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * True if the query occurs in the stored name, either pinyin form, the email, or the
     * lowercased name. Only that last check lowercases the field, so the other fields match a
     * lowercased query only where they are already lowercase; filterContacts lowercases the query
     * before calling.
     */
    public boolean matchesKeyword(MailUserContactBean bean, String value) {
        if (!bean.getContact_name().contains(value) &&
                !bean.getPYName().contains(value) &&
                !bean.getPinyinNameNoSpace().contains(value) &&
                !bean.getContact_email().contains(value) &&
                !bean.getContact_name().toLowerCase().contains(value)) {
            return false;
        }

        return true;
    }

}
