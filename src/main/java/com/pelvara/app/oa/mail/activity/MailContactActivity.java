/*
 * Shows a contact picker with pinned section headers over two sources: company users from
 * ContactManager and personal mail contacts from MailContactCache, chosen by isUserContactInfo.
 * loadData loads on a new thread, flattens the groups into rowItems (each section title String
 * followed by its entries) and sectionPositions (the title indexes), then posts the swap and
 * adapter refresh to the UI thread. The selection lives in selectedContacts and is matched by
 * email address. The OK image, the navigation back button and the back key hand the selection to
 * bookParam.mailSelectBack.
 */
package com.pelvara.app.oa.mail.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.mail.api.MailUrlHelper;
import com.pelvara.app.oa.mail.api.RetryCallback;
import com.pelvara.app.oa.mail.model.MailContactBeanSetion;
import com.pelvara.app.oa.mail.model.MailUserContactBean;
import com.pelvara.app.oa.mail.model.PersonalContact;
import com.pelvara.app.oa.mail.util.MailContactBookParam;
import com.pelvara.app.oa.mail.util.MailContactCache;
import com.pelvara.design.SafeClickListener;
import com.pelvara.design.widget.listviewfilter.PinnedHeaderAdapter;
import com.pelvara.design.widget.listviewfilter.ui.PinnedHeaderListView;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactGroup;
import com.lanritor.contact.ContactManager;
import com.lanritor.contact.UserObj;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MailContactActivity extends EmailBaseActivity {
    // widgets
    protected PinnedHeaderListView listView;
    protected RelativeLayout selectLayout;
    protected TextView selectOkText;
    private ImageView selectOkImage;
    private TextView companyText, userText;
    private View companyLine, userLine;
    protected ContactAdapter adapter;
    protected LayoutInflater inflater;

    /**
     * Taken from the class-keyed AppHelper stash in onCreate, or a default multi-select param; the
     * callbacks and the gray-id checks read it.
     */
    protected MailContactBookParam bookParam; // input
    /**
     * Same index space as rowItems: groups of 2 and 3 entries give rows [A,a1,a2,B,b1,b2,b3] and
     * positions [0,3].
     */
    protected ArrayList<Integer> sectionPositions = new ArrayList<>(); // element is section's top position
    /**
     * Assigned only in the user-contact path, on the UI thread; startSearch passes it to the
     * search screen when global search is off.
     */
    protected ArrayList<ContactGroup> sectionList; // snapshot of the loaded contact groups
    /**
     * Once filled from MailContactCache it is reused, and the cache is not asked again.
     */
    protected ArrayList<MailContactBeanSetion> beanSections;
    /**
     * Replaced as a whole inside a UI-thread runnable; entries are String titles, Contact objects
     * or MailUserContactBean.
     */
    protected ArrayList<Object> rowItems = new ArrayList<>(); // cotain Strings(title) and Contacts, ready for Adapter
    /**
     * Entries are identified by email address, not id, so personal contacts created with id 0
     * still match.
     */
    protected ArrayList<PersonalContact> selectedContacts = new ArrayList<>();

    /**
     * true lists company users and false lists personal mail contacts; the loader thread reads it
     * to pick the source.
     */
    public boolean isUserContactInfo = true;

    /**
     * Needs bookParam to be set already; setupListView creates the adapter before any tap can
     * reach toggleSelection.
     */
    void initViews() {
        listView = (PinnedHeaderListView) findViewById(R.id.mListView);
        selectOkImage = (ImageView) findViewById(R.id.mSelectOk);
        selectOkText = (TextView) findViewById(R.id.selectOk_txt);
        selectLayout = (RelativeLayout) findViewById(R.id.selectParent);
        selectLayout.setVisibility(bookParam.isMultiSelect() ? View.VISIBLE : View.GONE);
        setupListView();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Guards against a tap on a row that a reload has since removed.
                if (position < rowItems.size()) {
                    Object object = rowItems.get(position);
                    if (object != null && object instanceof Contact) {
                        selectUserContact((Contact) object);
                    } else if (object instanceof MailUserContactBean) {

                        MailUserContactBean mailContactBean = (MailUserContactBean) object;
                        // Personal contacts get id 0, which makes bindCheckBox skip the
                        // gray-selection check for them.
                        toggleSelection(createPersonalContact(0L, mailContactBean.getContact_name(), mailContactBean.getContact_email()));
                    }
                }
            }
        });

        selectOkImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes only when the callback returns true; with no callback the tap does
                // nothing.
                if (bookParam.mailSelectBack != null) {
                    if (bookParam.mailSelectBack.onSelect(selectedContacts, bookParam.nCallerData)) {
                        MailContactActivity.this.finish();
                    }
                }
            }
        });

        // With no preselection this hides the select bar, overriding the multi-select visibility
        // set above.
        updateSelectedCount();

        companyText = (TextView) findViewById(R.id.contactCompany);
        userText = (TextView) findViewById(R.id.contactUser);
        companyLine = findViewById(R.id.company_line);
        userLine = findViewById(R.id.user_line);

        // Tab switching is wired only when the layout has the company tab.
        if (companyText != null) {
            companyText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The company tab sets the flag before loadData so that the new thread loads
                    // users.
                    isUserContactInfo = true;
                    userLine.setVisibility(View.INVISIBLE);
                    companyLine.setVisibility(View.VISIBLE);
                    userText.setTextColor(getResources().getColor(R.color
                            .mail_list_txt_color));
                    companyText.setTextColor(getResources().getColor(R.color
                            .mail_blue));
                    loadData();
                }
            });

            userText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    userLine.setVisibility(View.VISIBLE);
                    companyLine.setVisibility(View.INVISIBLE);
                    userText.setTextColor(getResources().getColor(R.color
                            .mail_blue));
                    companyText.setTextColor(getResources().getColor(R.color
                            .mail_list_txt_color));
                    // The flag is set before loadData, so the loader thread takes the
                    // loadSectionData path.
                    isUserContactInfo = false;
                    loadData();
                }
            });
        }
    }

    /**
     * Only UserObj contacts are selectable; a tap on any other Contact kind is ignored.
     */
    void selectUserContact(Contact contact) {
        if (isUserContact(contact) && contact instanceof UserObj) {
            UserObj user = (UserObj) contact;
            toggleSelection(createPersonalContact(user.getId(), user.getFullName(), user.getEmail()));
        }
    }

    /**
     * 设置选择回调
     */
    void setSelectCallback(MailContactBookParam param) {
        // Used only for the search param: the search screen's checked list replaces the whole
        // selection here, and the return value true lets it close.
        param.mailSelectBack = new MailContactBookParam.MailSelectCallback() {
            @Override
            public boolean onSelect(List<PersonalContact> checkedList, int nCallerData) {
                selectedContacts.clear();
                selectedContacts.addAll(checkedList);
                adapter.notifyDataSetChanged();
                updateSelectedCount();
                return true;
            }
        };
    }

    /**
     * onCreate reads the stashed param back with takeByClass and casts it to MailContactBookParam.
     */
    public static void runActivity(Context context, ContactBookParam param) {
        AppHelper.stashByClass(MailContactActivity.class, param);
        context.startActivity(new Intent(context, MailContactActivity.class));
    }

    /**
     * Builds a multi-select param with the given preselection and callback, then opens the picker.
     */
    public static void invoke(Context context, List<PersonalContact> checkedList, MailContactBookParam.MailSelectCallback selectCallback) {
        AppHelper.stashByClass(MailContactActivity.class, MailContactBookParam.
                mailBuildMultiSelectParam("", checkedList, selectCallback));
        context.startActivity(new Intent(context, MailContactActivity.class));
    }

    public void startSearch() {
        // The search screen gets a clone with an empty title, the live selection list and its own
        // callback.
        MailContactBookParam p = (MailContactBookParam) bookParam.clone();
        p.title = "";
        // With global search on, no local sections are passed to filter.
        if (!bookParam.bGlobalSearch)
            p.sourceSections = sectionList;
        p.selectedObj = selectedContacts;
        p.selectedGrayIds = bookParam.selectedGrayIds;
        setSelectCallback(p);
        MailContactSearchActivity.runSearchActivity(this, p);
    }

    int getLayoutId() {
        return R.layout.mail_contact_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        inflater = getLayoutInflater();

        // Registered before the first load so a MailContactsLoadedEvent can reach
        // onEventMainThread; onDestroy unregisters.
        EventBus.getDefault().register(this);

        // Without a stashed param, the fallback param has an empty title, no preselection and no
        // callback.
        bookParam = (MailContactBookParam) AppHelper.takeByClass(MailContactActivity.class);
        if (bookParam == null) {
            bookParam = MailContactBookParam.mailBuildMultiSelectParam("", null, null);
        }
        // Copied into this screen's own list, so toggling does not change the list held by
        // bookParam.
        if (bookParam.selectedObj != null) {
            selectedContacts.addAll(bookParam.selectedObj);
        }


        // Order matters: initViews reads bookParam, and loadData runs last, after the adapter
        // exists.
        initViews();

        setupNavigation();

        loadData();
    }

    /**
     * Reloads only while personal contacts are shown; on the user tab the event is ignored.
     */
    public void onEventMainThread(MailContactsLoadedEvent event) {
        if (!isUserContactInfo) {
            loadData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void setupNavigation() {
        setNaviLeftListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The back arrow hands over the selection and finishes only when the callback
                // returns true.
                if (bookParam.mailSelectBack != null) {
                    if (bookParam.mailSelectBack.onSelect(selectedContacts, bookParam.nCallerData)) {
                        MailContactActivity.this.finish();
                    }
                }
            }
        });
        String title = getString(R.string.mail_contact_select);
        setNaviTitle(title);
        setNaviRightListener(R.drawable.ic_search_black, new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                startSearch();
            }
        });
    }

    /**
     * Each call starts a new thread; when calls overlap, the last posted UI update wins.
     */
    void loadData() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                if (isUserContactInfo) {
                    loadUserContacts();
                }else {

                    loadSectionData();
                }
            }
        }).start();
    }

    void loadUserContacts() {
        // A parentId of 0 is turned into -1 before the query, and the change stays in bookParam.
        if (bookParam.parentId == 0) {
            bookParam.parentId = -1;
        }

        // The last argument is true outside select mode, and in select mode only when users are
        // selectable.
        final ArrayList<ContactGroup> groups = ContactManager.getInstance().getUserSections(bookParam.parentId, bookParam.bSelectMode,
                !bookParam.bSelectMode || bookParam.bUserSelectable);

        // build new sections and rowItems, and post to UI thread.
        final ArrayList<Object> rows = new ArrayList<>();
        final ArrayList<Integer> pos = new ArrayList<>();
        // Empty groups are skipped entirely. Every remaining group gets its title index recorded.
        for (ContactGroup g : groups) {
            if (g.contacts.size() == 0)
                continue;
            // Trace: groups A(2), B(0), C(1) give rows [A,a1,a2,C,c1] and pos [0,3].
            pos.add(rows.size());
            rows.add(g.name);
            rows.addAll(g.contacts);
        }
        // The shared lists change only inside this runnable, so the adapter never reads a
        // half-built list.
        AppHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sectionList = groups;
                rowItems.clear();
                rowItems.addAll(rows);
                sectionPositions.clear();
                sectionPositions.addAll(pos);
                refreshAdapter();
            }
        });
    }

    /**
     * Runs on the loader thread: it uses beanSections if filled, else the cache's sections; with
     * neither it only starts a fetch.
     */
    private void loadSectionData() {

        // Starts true so that an already filled beanSections goes straight to buildSections.
        boolean isCache = true;

        if (beanSections == null || beanSections.size() <= 0) {

            if (MailContactCache.getInstance().getSections().size() > 0) {
                //有缓存
                beanSections = MailContactCache.getInstance().getSections();
                isCache = true;
            } else {
                isCache = false;
            }
        }

        if (isCache) {
            buildSections(beanSections);

        } else {
            // This call shows nothing itself; the list stays as it was until a later loadData
            // finds the cache filled.
            fetchAllContacts();
        }
    }

    /**
     * Same flattening as loadUserContacts but with showTitle and items, and it leaves sectionList
     * untouched.
     */
    private void buildSections(ArrayList<MailContactBeanSetion> beanList) {
        // build new sections and rowItems, and post to UI thread.

        final ArrayList<Object> rows = new ArrayList<>();
        final ArrayList<Integer> pos = new ArrayList<>();
        for (MailContactBeanSetion g : beanList) {
            if (g.items.size() == 0)
                continue;
            pos.add(rows.size());
            rows.add(g.showTitle);
            rows.addAll(g.items);
        }
        AppHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                rowItems.clear();
                rowItems.addAll(rows);
                sectionPositions.clear();
                sectionPositions.addAll(pos);
                refreshAdapter();
            }
        });

    }

    /**
     * The response goes to MailContactCache only when it was parsed into a JSON object.
     */
    private void fetchAllContacts() {
        PelvaraRestClient.getWithListener(this,
                MailUrlHelper.buildMailUrl("action/personalcontact/getAllPersonalContacts.do"),
                MailUrlHelper.getAuthParams(), new RetryCallback() {
            @Override
            public void handleResult(String result, JSONObject jsonObject, JSONArray jsonArray, String msg) {
                if (jsonObject != null){
                    MailContactCache.getInstance().saveContactsFromJson(jsonObject);
                }
            }
        });
    }

    /**
     * adapter is null only before setupListView has run.
     */
    void refreshAdapter() {
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    boolean isUserContact(Contact contact) {
        return contact instanceof UserObj;
    }

    /**
     * Linear scan by email: with [a@x, b@x] selected, b@x matches the second entry; a null contact
     * is never selected.
     */
    boolean isSelected(PersonalContact contact) {
        if (contact != null) {
            for (PersonalContact pc : selectedContacts) {
                if (pc.getEmailAddr().equals(contact.getEmailAddr()))
                    return true;
            }
        }
        return false;
    }

    /**
     * Null name or email becomes "", so the email comparisons in isSelected and remove get a
     * non-null value from these contacts.
     */
    private PersonalContact createPersonalContact(Long id, String contactName, String contactEmail) {
        PersonalContact persionContact = new PersonalContact();
        contactName = (contactName == null) ? "" : contactName;
        contactEmail = (contactEmail == null) ? "" : contactEmail;
        persionContact.setContactName(contactName);
        persionContact.setEmailAddr(contactEmail);
        persionContact.setId(id);

        return persionContact;
    }

    /**
     * Adds or removes by email, then refreshes the count bar and every visible checkbox.
     */
    void toggleSelection(PersonalContact contact) {
        if (isSelected(contact))
            remove(contact);
        else
            selectedContacts.add(contact);
        updateSelectedCount();
        adapter.notifyDataSetChanged();
    }

    /**
     * Removes only the first entry with the same email; position -1 means no match and nothing
     * changes.
     */
    private void remove(PersonalContact singleObj) {
        int position = -1;
        for (int i = 0; i < selectedContacts.size(); i++) {
            PersonalContact personalContact = selectedContacts.get(i);
            if (personalContact.getEmailAddr().equals(singleObj.getEmailAddr())) {
                position = i;
                break;
            }
        }

        if (position != -1) {
            selectedContacts.remove(position);
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key reports the selection whatever the callback returns, and the default back
        // handling still runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && bookParam.mailSelectBack != null)
            bookParam.mailSelectBack.onSelect(selectedContacts, bookParam.nCallerData);
        return super.onKeyDown(keyCode, event);
    }



    /**
     * The pinned header is its own section row, styled like the in-list titles in getSectionView;
     * the adapter is also the scroll listener that moves it.
     */
    void setupListView() {
        adapter = new ContactAdapter();
        listView.setAdapter(adapter);
        View rowView = inflater.inflate(R.layout.section_row_view, listView, false);
        TextView rowTitle = (TextView) rowView.findViewById(R.id.row_title);

        if (rowTitle != null) {
            rowTitle.setTextColor(getResources().getColor(R.color.mail_list_txt_color));

            rowTitle.setPadding(AndroidUtils.dipToPx(16.0F), 0, 0, 0);

            rowTitle.setBackgroundDrawable(getResources().getDrawable(R.color.mail_bottom_back));
        }
        listView.setPinnedHeaderView(rowView);
        listView.setOnScrollListener(adapter);

    }

    /**
     * An empty selection hides the select bar, even in multi-select mode.
     */
    protected void updateSelectedCount() {
        if (selectedContacts.size() > 0) {
            selectLayout.setVisibility(View.VISIBLE);
            selectOkText.setText("已选择" + selectedContacts.size() + "人");
        } else {
            selectLayout.setVisibility(View.GONE);
        }
    }



    /**
     * Called only for view type 0, so a recycled view's tag is a ContactUserHolder.
     */
    View getContactView(int position, View convertView, ViewGroup parent) {
        ContactUserHolder holder = null;
        if (convertView != null)
            holder = (ContactUserHolder) convertView.getTag();
        else {
            convertView = inflater.inflate(R.layout.mail_contacts_item_new, parent, false);
            holder = new ContactUserHolder(convertView);
            convertView.setTag(holder);
        }

        // The underline is hidden on the last row of a section: with sectionPositions [0,3], row 2
        // sees 3 in the list, so its line is GONE.
        Object object = rowItems.get(position);
        if (object instanceof UserObj) {
            UserObj user = ((UserObj) object);

            holder.bindUser(user, bookParam.bShowUserLikeGroup);
            // Users keep their real id so bindCheckBox can gray out ids listed in bookParam.
            bindCheckBox(holder.mCheckBox, createPersonalContact(user.getId(), user.getFullName(), user.getEmail()));
        } else if (object instanceof MailUserContactBean) {

            MailUserContactBean mailUserContactBean = (MailUserContactBean) object;
            holder.bindContact(mailUserContactBean);
            bindCheckBox(holder.mCheckBox, createPersonalContact(0L, mailUserContactBean.getContact_name(), mailUserContactBean.getContact_email()));
        }

        // sepreatLine
        holder.mUnderlineView.setVisibility(sectionPositions.indexOf(position + 1) == -1 ? View.VISIBLE : View.GONE);
        return convertView;
    }

    /**
     * Handles the String title rows; the white background and styling match the pinned header.
     */
    View getSectionView(int position, View convertView, ViewGroup parent) {
        SectionHolder holder = null;
        if (convertView != null) {
            holder = (SectionHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.section_row_view, parent, false);
            convertView.setBackgroundColor(getResources().getColor(R.color.color_white));
            holder = new SectionHolder(convertView);
            convertView.setTag(holder);
        }

        holder.rowTitle.setText((String) rowItems.get(position));
        holder.rowTitle.setTextColor(getResources().getColor(R.color.mail_list_txt_color));

        holder.rowTitle.setPadding(AndroidUtils.dipToPx(16.0F), 0, 0, 0);


        holder.rowTitle.setBackgroundDrawable(getResources().getDrawable(R.color.mail_bottom_back));

        return convertView;
    }

    /**
     * The listener is cleared before setChecked, so restoring a recycled row's state does not fire
     * toggleSelection for the previous contact.
     */
    void bindCheckBox(CheckBox checkBox, final PersonalContact contact) {
        checkBox.setFocusable(false);
        checkBox.setFocusableInTouchMode(false);
        checkBox.setVisibility(View.VISIBLE);
        checkBox.setOnCheckedChangeListener(null);
        // Gray ids show as unchecked and disabled; id 0 skips this check.
        if (contact != null && contact.getId() != 0 && bookParam.isGraySelected(contact.getId())) {
            checkBox.setEnabled(false);
            checkBox.setChecked(false);
        } else {
            checkBox.setEnabled(true);
            checkBox.setChecked(isSelected(contact));
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton b, boolean checked) {
                    toggleSelection(contact);
                }
            });
        }
    }

    public static class SectionHolder {
        @BindView(R.id.row_title)
        TextView rowTitle;

        SectionHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    static class ContactUserHolder {
        @BindView(R.id.mNameView)
        TextView mNameView;
        @BindView(R.id.mJobTitleView)
        TextView mJobTitleView;
        @BindView(R.id.mUnderlineView)
        View mUnderlineView;
        @BindView(R.id.mCheckBox)
        CheckBox mCheckBox;

        ContactUserHolder(View view) {
            ButterKnife.bind(this, view);
        }

        /**
         * An empty full name shows a placeholder; with bShowUserLikeGroup the second line is
         * hidden, otherwise it shows the email and is hidden when the email is empty.
         */
        void bindUser(UserObj user, boolean bShowUserLikeGroup) {
            if (TextUtils.isEmpty(user.getFullName()))
                mNameView.setText("未设置名称");
            else
                mNameView.setText(user.getFullName());
            if (bShowUserLikeGroup) {
                mJobTitleView.setVisibility(View.GONE);
            } else {
                mJobTitleView.setText(user.getEmail());
                mJobTitleView.setVisibility(!TextUtils.isEmpty(user.getEmail()) ? View.VISIBLE : View.GONE);
            }
            mCheckBox.setFocusable(false);
            mCheckBox.setFocusableInTouchMode(false);
        }

        /**
         * An empty contact name shows the placeholder; the email is written to the second line.
         */
        void bindContact(MailUserContactBean bean) {
            if(TextUtils.isEmpty(bean.getContact_name())){
                mNameView.setText("未设置名称");
            }else {
                mNameView.setText(bean.getContact_name());
            }

            mJobTitleView.setText(bean.getContact_email());
            mCheckBox.setFocusable(false);
            mCheckBox.setFocusableInTouchMode(false);
        }
    }

    /**
     * Reads the activity's rowItems and sectionPositions directly, so it must only run on the UI
     * thread, where those lists are replaced.
     */
    class ContactAdapter extends BaseAdapter implements AbsListView.OnScrollListener, PinnedHeaderAdapter {
        protected int pinnedSection = 0;        // current pinned header section
        protected int nextSectionPosition = 0;  // position of the following section header

        @Override
        public int getCount() {
            return rowItems.size();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        /**
         * Title rows are not clickable; their positions are exactly those in sectionPositions.
         */
        @Override
        public boolean isEnabled(int position) {
            return !sectionPositions.contains(position);
        }

        @Override
        public int getViewTypeCount() {
            // Type 0 is a user or personal contact, type 1 any other Contact, type 2 a section
            // title.
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            Object object = rowItems.get(position);
            if (object instanceof MailUserContactBean) {
                return 0;
            }
            if (object instanceof Contact) {
                Contact contact = (Contact) object;
                if (contact instanceof UserObj)
                    return 0;
                return 1;
            }
            return 2; // otherwise String
        }

        @Override
        public Object getItem(int position) {
            return rowItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            Object object = rowItems.get(position);
            // Ids come from the row object's hashCode, so they follow each object's hashCode, not
            // the row's position.
            return object.hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Type 1 rows get no view built here; convertView is returned as passed.
            int type = getItemViewType(position);
            if (type == 0) // ContactUser
                convertView = getContactView(position, convertView, parent);
            else if (type == 2) // String
                convertView = getSectionView(position, convertView, parent);
            return convertView;
        }

        // fast scroll support

        @Override
        public int getPinnedHeaderState(int position) {
            // Local codes that PinnedHeaderListView reads as the header state.
            final int PINNED_HEADER_VISIBLE = 1;
            final int PINNED_HEADER_PUSHED_UP = 2;

            if (getCount() == 0 || position < 0) {
                return PINNED_HEADER_VISIBLE;
            }
            // A section position keeps the header visible.
            if (sectionPositions.indexOf(position) != -1) {
                return PINNED_HEADER_VISIBLE;
            }
            pinnedSection = findSectionHeader(position);
            nextSectionPosition = findNextSectionHeader(pinnedSection);
            // Trace with positions [0,3]: position 2 gives pinned 0 and next 3, and 2 is 3-1, so
            // the header is pushed up; position 1 stays visible.
            if (nextSectionPosition != -1 && position == (nextSectionPosition - 1)) {
                return PINNED_HEADER_PUSHED_UP;
            }
            return PINNED_HEADER_VISIBLE;
        }

        @Override
        public void configurePinnedHeader(View header, int position) {
            TextView title = (TextView) header.findViewById(R.id.row_title);
            pinnedSection = findSectionHeader(position);
            if (pinnedSection >= 0 && pinnedSection < rowItems.size()) {
                String sectionText = (String) rowItems.get(pinnedSection);
                title.setText(sectionText);
            } else
                title.setText("");
        }

        // helpers

        // find the header view from rowItems
        public int findSectionHeader(int position) {
            // Walks back one row at a time and returns -1 only when no title comes at or before
            // position.
            int current = position;
            while (current >= 0) {
                if (sectionPositions.contains(current))
                    return current;
                --current;
            }
            return -1;
        }

        // find the next header view; returns the given position when there is none
        public int findNextSectionHeader(int current) {
            // A current that is not a section position gives index -1, so the first section
            // position is returned.
            int index = sectionPositions.indexOf(current);
            return (index + 1 < sectionPositions.size()) ? sectionPositions.get(index + 1) : current;
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // On each scroll the header is set again for the first visible row.
            if (view instanceof PinnedHeaderListView) {
                ((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }
    }
}
