/*
 * Searches mail contacts whenever the user types or presses the search key, running each search on
 * a background thread, and lists the matches in the parent activity's list under one section
 * header. The inherited isUserContactInfo flag chooses the source: directory users or a cached
 * personal list. searchContacts builds the result off the UI thread and hands it to
 * refreshContactList on the UI thread. refreshContactList rewrites the shared rowItems and
 * sectionPositions and shows or hides the empty view. Leaving through the back row passes the
 * inherited selectedContacts to the caller's callback.
 */
package com.pelvara.app.oa.mail.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.mail.model.MailUserContactBean;
import com.pelvara.app.oa.mail.util.ContactSorter;
import com.pelvara.app.oa.mail.util.MailContactCache;
import com.pelvara.design.SafeClickListener;
import com.pelvara.design.widget.text.ClearEditText;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactManager;
import com.lanritor.contact.UserObj;

import java.util.ArrayList;
import java.util.List;

public class MailContactSearchActivity extends MailContactActivity {
    protected ClearEditText searchEditView;
    protected LinearLayout goBackLayout;
    protected LinearLayout noDataLayout;

    /**
     * Stashes the parameter keyed by MailContactActivity's class rather than this subclass, then
     * starts the screen with an intent that carries no extras.
     */
    public static void runSearchActivity(Context context, ContactBookParam param) {
        AppHelper.stashByClass(MailContactActivity.class, param);
        Intent intent = new Intent(context, MailContactSearchActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        goBackLayout = (LinearLayout) findViewById(R.id.goback_layout);
        goBackLayout.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                hideSoftKeyboard(v);
                // With a selection callback, the screen closes only when onSelect returns true, so
                // the callback can keep it open; without a callback it always closes.
                if (null != bookParam.mailSelectBack) {
                    if (bookParam.mailSelectBack.onSelect(selectedContacts, bookParam.nCallerData)) {
                        finish();
                    }
                } else {
                    finish();
                }
            }
        });
        noDataLayout = (LinearLayout) findViewById(R.id.nodata_layout);
        searchEditView = (ClearEditText) findViewById(R.id.mSearchEditView);
        searchEditView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView v, int actionId, KeyEvent event) {
                // Only the search action starts a search, and other IME actions fall through.
                // Returning false leaves the event to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideSoftKeyboard(v);
                    final String keyword = searchEditView.getText().toString().trim();
                    // A blank query only shows a toast and starts no thread.
                    if (TextUtils.isEmpty(keyword)) {
                        Toast.makeText(MailContactSearchActivity.this, R.string.input_search_kye, Toast.LENGTH_SHORT).show();
                    } else {
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                searchContacts(keyword);
                            }
                        });
                        thread.start();
                    }
                }
                return false;
            }
        });
        searchEditView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each non-empty edit starts a new thread, and threads are not cancelled; results
                // are shown only if they match the current text.
                final String keyword = searchEditView.getText().toString().trim();
                // Clearing the field starts no search, so the list keeps the last results shown.
                if (!keyword.isEmpty()) {
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            searchContacts(keyword);
                        }
                    });
                    thread.start();
                }
            }
        });
    }

    @Override
    int getLayoutId() {
        return R.layout.mail_contact_search_activity;
    }

    /**
     * Rebuilds the rows from one of the two lists, chosen by isUserContactInfo; the other list is
     * ignored. Example: three user matches give rowItems [header, c1, c2, c3] and sectionPositions
     * [0], because the header's index is the size before it is added. This must run on the UI
     * thread because it notifies the adapter and changes view visibility.
     */
    void refreshContactList(List<Contact> userContacts, List<MailUserContactBean> personContacts) {
        //先清空原有的数据，在重新添加
        rowItems.clear();
        sectionPositions.clear();

        if (isUserContactInfo) {
            if (userContacts.size() > 0) {
                Contact.sortByPinyinName(userContacts);
                sectionPositions.add(rowItems.size());
                rowItems.add("企业联系人");
                rowItems.addAll(userContacts);
            }
        } else {
            if (personContacts.size() > 0) {
                ContactSorter.sortByName(personContacts);
                sectionPositions.add(rowItems.size());
                rowItems.add("个人联系人");
                rowItems.addAll(personContacts);
            }
        }
        adapter.notifyDataSetChanged();
        // With no matches rowItems stays empty, so the list is hidden and the no-data layout is
        // shown.
        if (rowItems.size() == 0) {
            listView.setVisibility(View.INVISIBLE);
            noDataLayout.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            noDataLayout.setVisibility(View.GONE);
        }
    }

    //do search here
    void searchContacts(final String searchKey) {
        // Runs on a worker thread and fills only local lists; all view and shared-list changes
        // happen in the runnable posted to the UI thread.
        final List<MailUserContactBean> personContacts = new ArrayList<MailUserContactBean>();
        final List<Contact> searchUsers = new ArrayList<Contact>();
        if (isUserContactInfo) {
            ArrayList<Contact> userContacts = ContactManager.getInstance().searchUsers(searchKey);
            // Keeps only UserObj results that have a non-null, non-empty email; other Contact
            // types and users without an address are dropped.
            for (Contact contact : userContacts) {
                if (contact instanceof UserObj) {
                    UserObj userObj = (UserObj) contact;
                    if (!(userObj.getEmail() == null || ("").equals(userObj.getEmail()))) {
                        searchUsers.add(contact);
                    }
                }
            }
        } else {
            personContacts.addAll(MailContactCache.getInstance().filterContacts(searchKey));
        }
        AppHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // searchKey was trimmed before the thread started, so it is compared with the
                // trimmed current text. A stale result is dropped without touching the list.
                if (!searchKey.equals(searchEditView.getText().toString().trim())) return;
                refreshContactList(searchUsers, personContacts);
            }
        });
    }
}
