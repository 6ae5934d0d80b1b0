/*
 * Searches within the contacts of a ContactListConfig and shows the matches in the inherited list.
 * onLoadData, run from the parent onCreate, fills searchSource and wires the search box; typing or
 * pressing the search key starts a background search, and showResults copies its result into the
 * shared contacts list on the UI thread. loadContacts is empty, so the list starts empty until
 * a search runs. When the config carries a listActivity, clicks and row views are delegated to it
 * so results behave and look like the launching list.
 */
package com.lanritor.contact;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.design.widget.text.ClearEditText;
import com.pelvara.lib.sdk.utils.AppHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Contact list that searches within the configured contacts by keyword.
 */
public class ContactListSearchActivity extends ContactListActivity {


    protected ClearEditText searchView;
    protected View emptyView;
    /**
     * Fixed pool every search runs against; it is built once in onLoadData and searching never
     * changes it.
     */
    protected ArrayList<Contact> searchSource = new ArrayList<>();

    private volatile int searchSeq;


    @Override
    int getLayoutId() {
        return R.layout.contact_list_search_activity;
    }


    @Override
    protected void onLoadData() {
        searchSource.clear();
        if (options.selectedIds != null) {
            searchSource.addAll(ContactManager.getInstance().getContacts((Collection) options.selectedIds));
        } else {
            // Without selectedIds, a typeId of 0 leaves the pool empty; any other value loads
            // every contact of its sections.
            if (options.typeId != 0) {
                for (ContactGroup sec : ContactManager.getInstance().getSections(options.typeId, false, true)) {
                    searchSource.addAll(sec.contacts);
                }
            }
        }

        emptyView = findViewById(R.id.mEmptyView);

        searchView = (ClearEditText) findViewById(R.id.search_view);
        searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action is handled, and an empty trimmed key shows a toast
                // instead of searching. Returning false lets the editor keep its default handling
                // of the action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideSoftKeyboard(v);
                    String key = searchView.getText().toString().trim();
                    if (TextUtils.isEmpty(key)) {
                        Toast.makeText(ContactListSearchActivity.this, R.string.input_search_kye,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        search(key);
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
                String key = searchView.getText().toString().trim();
                // Each non-empty text change runs a fresh search; clearing the box leaves the last
                // results on screen.
                if (!key.isEmpty()) {
                    search(key);
                }
            }
        });
    }

    /**
     * Delegates to the launching list so its checker and default navigation apply to search
     * results.
     */
    @Override
    public void OnClickContact(Contact contact, Context context) {
        if (options.listActivity != null) {
            options.listActivity.OnClickContact(contact, context);
        } else {
            super.OnClickContact(contact, context);
        }
    }

    @Override
    public void OnLongClickContact(Contact contact, Context context) {
        if (options.listActivity != null) {
            options.listActivity.OnLongClickContact(contact, context);
        } else {
            super.OnLongClickContact(contact, context);
        }
    }

    /**
     * Left empty so onCreate loads nothing into the list; rows appear only through showResults.
     */
    @Override
    protected void loadContacts() {

    }


    /**
     * Replaces the shown rows with the result. Zero matches make the list INVISIBLE, keeping its
     * space, and show emptyView.
     */
    void showResults(List<Contact> user_list) {
        contacts.clear();
        contacts.addAll(user_list);
        adapter.notifyDataSetChanged();
        if (user_list.size() == 0) {
            mListView.setVisibility(View.INVISIBLE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            mListView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);

        }
    }

    /**
     * Each call starts a new thread that runs searchInList over searchSource and posts the result
     * to showResults on the UI thread, where the adapter and views must be changed.
     */
    void search(final String keyword) {
        final int seq = ++searchSeq;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<Contact> result = ContactManager.getInstance().searchInList(keyword, searchSource);
                AppHelper.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (seq == searchSeq) {
                            showResults(result);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Uses the launching list's row builder so its row layout carries over into the results; this
     * activity's own inflater is passed in either case.
     */
    @Override
    protected View getUserItemView(Contact contact, View convertView, ViewGroup viewGroup, LayoutInflater inflater) {
        if (options.listActivity != null) {
            return options.listActivity.getUserItemView(contact, convertView, viewGroup, getLayoutInflater());
        }

        return super.getUserItemView(contact, convertView, viewGroup, getLayoutInflater());

    }

    @Override
    protected View getDepartItemView(Contact contact, View convertView, ViewGroup viewGroup, LayoutInflater inflater) {
        if (options.listActivity != null) {
            return options.listActivity.getDepartItemView(contact, convertView, viewGroup, getLayoutInflater());
        } else {
            return super.getDepartItemView(contact, convertView, viewGroup, getLayoutInflater());
        }
    }

    /**
     * Hides the search item inherited from the parent menu so a search screen cannot open another;
     * returning true keeps the menu displayed.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem menuItem = menu.findItem(R.id.search);
        menuItem.setVisible(false);

        return true;
    }
}
