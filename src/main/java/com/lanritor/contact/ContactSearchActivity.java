/*
 * Provides a contact search screen built on the contact book list. The launch parameters are
 * stashed under the ContactBookActivity class key before the activity starts. Each search key
 * press or non-blank text edit starts a background thread that runs searchContacts. That method
 * picks one search source from the shared bookParam, drops excluded ids, splits the results into
 * users, departments and groups, and posts them to the UI thread. There showSearchResults rebuilds
 * the inherited items and sectionPositions lists and refreshes the adapter. getDepartView renders
 * department and group rows with their full department path, and hides the divider on a row that
 * comes just before a section header.
 */
package com.lanritor.contact;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.design.widget.text.ClearEditText;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.pelvara.lib.sdk.utils.AppHelper;

import java.util.ArrayList;
import java.util.List;

public class ContactSearchActivity extends ContactBookActivity {
    protected ClearEditText searchView;
    protected View emptyView;

    /**
     * The param does not go into the Intent; it is stashed under the ContactBookActivity class
     * key, so it has to be stashed before the activity is started.
     */
    public static void runSearchActivity(Context context,ContactBookParam param){
        AppHelper.stashByClass(ContactBookActivity.class, param);
        context.startActivity(new Intent(context, ContactSearchActivity.class));
    }
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The search menu item is hidden because this screen already has its own search field.
        menu.findItem(R.id.search).setVisible(false);
        return true;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        emptyView = findViewById(R.id.mEmptyView);
        searchView = (ClearEditText) findViewById(R.id.search_view);
        searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action starts a search, and blank or whitespace-only
                // input shows a prompt toast instead. Returning false does not consume the action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideSoftKeyboard(v);
                    final String keyword = searchView.getText().toString().trim();
                    if (TextUtils.isEmpty(keyword)) {
                        Toast.makeText(ContactSearchActivity.this, R.string.input_search_kye, Toast.LENGTH_SHORT).show();
                    } else {
                        // The search runs off the main thread. searchContacts posts its own
                        // results back to the UI thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                searchContacts(keyword);
                            }
                        }).start();
                    }
                }
                return false;
            }
        });

        searchView.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit that leaves non-blank text starts a new thread, so typing "abc"
                // starts three searches; results are shown only if they match the current text.
                // Clearing the field starts no search, so the previous results stay on screen.
                final String keyword = searchView.getText().toString().trim();
                if (!keyword.isEmpty()) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            searchContacts(keyword);
                        }
                    }).start();
                }
            }
        });
    }

    @Override
    int getLayoutId() {
        return R.layout.contact_book_search_activity;
    }

    @Override
    boolean isSectionMode() {
        return false;
    }

    /**
     * Does nothing: the list content here changes only through searchContacts.
     */
    @Override
    void reloadData() {

    }

    /**
     * Must run on the UI thread because it clears and refills the adapter's backing lists.
     * sectionPositions receives the index in items of each header string. Example: two users and
     * one department give items [header, u1, u2, header, d1] and sectionPositions [0, 3]. A type
     * with no matches adds no header.
     */
    void showSearchResults(List<Contact> users, List<Contact> departs, List<Contact> pubGroups) {

        items.clear();
        sectionPositions.clear();

        if (users.size() > 0) {
            Contact.sortByPinyinName(users);
            sectionPositions.add(items.size());
            items.add("联系人");
            items.addAll(users);
        }


        if (departs.size() > 0) {
            Contact.sortByPinyinName(departs);
            int position = items.size();
            sectionPositions.add(position);
            items.add("部门");
            items.addAll(departs);
        }

        if (pubGroups.size() > 0) {
            Contact.sortByPinyinName(pubGroups);
            int position = items.size();
            sectionPositions.add(position);
            items.add("群组");
            items.addAll(pubGroups);
        }
        // When all three lists are empty, the list is made invisible and emptyView is shown
        // instead.
        contactAdapter.notifyDataSetChanged();
        if (items.size() == 0) {
            mListView.setVisibility(View.INVISIBLE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            mListView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Picks exactly one source, in priority order: a custom search object in bookParam, then a
     * global search capped at 300 results using nSearchOption, then the given sections, then the
     * given item list. If none is set, the result is an empty list. This runs on a worker thread.
     */
    void searchContacts(final String keyword) {
        List<Contact> results;
        if (bookParam.search != null) {
            results = new ArrayList<>();
            results.addAll(bookParam.search.search(keyword));

        } else if (bookParam.bGlobalSearch) {
            results = ContactManager.getInstance().searchContactsByType(keyword, 300, bookParam.nSearchOption);
        } else if (bookParam.sourceSections != null) {
            results = ContactManager.getInstance().searchInSections(keyword, bookParam.sourceSections);
        } else if (bookParam.sourceItems != null) {
            results = ContactManager.getInstance().searchInList(keyword, bookParam.sourceItems);
        } else {
            results = new ArrayList<>();
        }

        final List<Contact> users = new ArrayList<>();
        final List<Contact> departs = new ArrayList<>();
        final List<Contact> pubGroups = new ArrayList<>();
        for (Contact contact : results) {
            // Contacts whose id is in excludeIds are skipped. Contacts that are not a user,
            // department or group fall through every branch and are dropped.
            if (bookParam.excludeIds != null && bookParam.excludeIds.contains(contact.getId())) continue;
            if (contact instanceof UserObj) {
                users.add(contact);
            } else if (contact instanceof DepartObj) {
                departs.add(contact);
            } else if (contact instanceof GroupObj) {
                pubGroups.add(contact);
            }
        }
        // The three lists are handed to the UI thread because showSearchResults touches views and
        // the adapter.
        AppHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!keyword.equals(searchView.getText().toString().trim())) return;
                showSearchResults(users, departs, pubGroups);
            }
        });

    }

    @Override
    protected View getDepartView(int position, View convertView, ViewGroup parent) {
        DepartHolder holder;
        if (null != convertView) {
            holder = (DepartHolder)convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.contacts_depart_search_item,parent,false);
            holder = new DepartHolder(convertView);
            holder.textView = (TextView)convertView.findViewById(R.id.tvPath);
            convertView.setTag(holder);
        }

        Object entity = items.get(position);
        if (entity instanceof Contact){
            final Contact contact = (Contact) entity;
            // The member count is posted to the UI thread and applied through updateDepartCount by
            // department id, not through this holder, because a recycled row may show another
            // contact by the time the count arrives.
            holder.bindContact(contact, new ContactManager.MemberCountCallback() {
                @Override
                public void onMemberCount(final long departId, final int count) {

                    AppHelper.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateDepartCount(departId, count);
                        }
                    });
                }
            });

            loadAvatar(holder.mAvatarView,holder.mDepartText,contact);

            bindCheckBox(holder.mCheckbox,contact);
            String fullPath = "";
            // A path is shown for departments and for groups that report isDepartGroup. For such a
            // group, its id is looked up as a department id, and the path is used only if that
            // department is valid. Every other contact gets an empty path, and the path view is
            // hidden.
            if (contact instanceof DepartObj || (contact instanceof GroupObj && ((GroupObj) contact).isDepartGroup())){
                if (contact.isDepart()) {
                    DepartObj depart = (DepartObj)contact;
                    fullPath = depart.getFullDepartPath();
                } else {
                    DepartObj depart = DepartObj.fromDepartId(contact.getId());
                    if (DepartObj.isValidDepart(depart)){
                        fullPath = depart.getFullDepartPath();
                    }
                }
            }
            if (TextUtils.isEmpty(fullPath)){
                holder.textView.setVisibility(View.GONE);
            } else {
                holder.textView.setText(fullPath);
                holder.textView.setVisibility(View.VISIBLE);
            }

            ViewGroup.LayoutParams lp = holder.indexView.getLayoutParams();
            // The index column is 20dp wide when the index bar is enabled, and 1dp otherwise.
            lp.width = AndroidUtils.dipToPx(indexBarEnabled? 20: 1);
            holder.indexView.setLayoutParams(lp);

            // The underline is hidden when the next position is a section header, so the last row
            // of each section has none. Example: with headers at [0, 3], row 2 hides its
            // underline.
            holder.mUnderline.setVisibility(sectionPositions.indexOf(position + 1) == -1 ? View.VISIBLE : View.GONE);
        }

        return convertView;
    }

    @Override
    public void onBackPressed() {
        // Hides the keyboard first so it does not stay open over the previous screen.
        AndroidUtils.hideKeyboard(this);
        super.onBackPressed();
    }
}
