/*
 * Shows a list of contacts and departments chosen by the ContactListConfig that runActivity
 * stashes under the ContactListActivity class key and onCreate takes back. onCreate builds the
 * screen, wires the click handlers and the adapter, then calls onLoadData and loadContacts,
 * which fills the shared contacts list either from explicit selectedIds or from the sections of
 * options.typeId. ContactAdapter reads that same list and renders each entry through
 * getUserItemView or getDepartItemView, with the two holder classes caching row views. Clicks go
 * to OnClickContact and OnLongClickContact, which consult the config's checker and filter
 * callbacks before any default navigation, and startSearch opens a search screen that routes back
 * into these handlers.
 */
package com.lanritor.contact;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.lanritor.module.Router;

import java.util.ArrayList;
import java.util.Collection;

/**
 * 联系人列表
 */
public class ContactListActivity extends BaseActivity {


    /**
     * Stashes the config before starting the activity so the new instance's onCreate can take it
     * back with the same ContactListActivity class key. The started class comes from
     * options.activityClass, so a subclass such as the search screen receives its config the same
     * way; options must not be null.
     */
    public static void runActivity(Context activity, ContactListConfig options) {
        AppHelper.stashByClass(ContactListActivity.class, options);
        activity.startActivity(new Intent(activity, options.activityClass));

    }

    @BindView(R2.id.mListView)
    ListView mListView;

    /**
     * Config for this screen; after onCreate it is never null, because a missing stash falls back
     * to createCallRecord.
     */
    protected ContactListConfig options;

    /**
     * Rows shown by ContactAdapter; loadContacts and search results replace its contents in
     * place and then notify the adapter, so this list instance is never swapped.
     */
    protected ArrayList<Contact> contacts = new ArrayList<>();

    protected ContactAdapter adapter;

    /**
     * Adapter over the outer contacts list; position i maps directly to contacts.get(i) and also
     * serves as the item id.
     */
    class ContactAdapter extends BaseAdapter {

        @Override
        public Object getItem(int i) {
            return getContact(i);
        }

        @Override
        public int getCount() {
            return contacts == null ? 0 : contacts.size();
        }

        public Contact getContact(int i) {
            return contacts == null ? null : contacts.get(i);
        }

        /**
         * Two view types keep separate recycle pools, so a convertView handed to getUserItemView
         * was built by getUserItemView and carries a ContactUserHolder tag, and department rows
         * likewise carry a DepartHolder.
         */
        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Type 0 marks users and 1 everything else; getView dispatches on this value, so it
            // must stay within 0 to getViewTypeCount() minus 1.
            return contacts.get(position).isUser() ? 0 : 1;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            int type = getItemViewType(position);
            View view = convertView;

            Contact contact = contacts.get(position);
            if (type == 0) {
                view = getUserItemView(contact, convertView, viewGroup, getLayoutInflater());
            } else if (type == 1) {
                view = getDepartItemView(contact, convertView, viewGroup, getLayoutInflater());
            }

            return view;
        }

    }

    /**
     * Returns the layout that onCreate inflates; a subclass can override it with a layout that
     * still contains the views bound here, such as mListView.
     */
    int getLayoutId() {
        return R.layout.contact_list_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.bind, which looks up mListView in it.
        setContentView(getLayoutId());
        initToolbar2();

        ButterKnife.bind(this);

        // Takes the config stashed by runActivity; a launch without one falls back to the
        // call-record config.
        options = (ContactListConfig) AppHelper.takeByClass(ContactListActivity.class);
        if (options == null) {
            options = ContactListConfig.createCallRecord();
        }

        setTitle(options.title);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Contact contact = contacts.get(position);
                if (contact != null) {
                    OnClickContact(contact, ContactListActivity.this);
                }
            }
        });
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Contact contact = contacts.get(position);
                if (contact != null) {
                    ContactListActivity.this.OnLongClickContact(contact, ContactListActivity.this);
                }

                // Returning true consumes the long press, so no ordinary click is delivered for
                // it.
                return true;
            }
        });
        // The adapter is attached before loading so the notifyDataSetChanged call in
        // loadContacts reaches it; onLoadData runs before loadContacts, and the search
        // subclass overrides both.
        adapter = new ContactAdapter();
        mListView.setAdapter(adapter);

        onLoadData();
        loadContacts();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.contact_menu, menu);
        MenuItem item = menu.findItem(R.id.search);
        // The search item is forced visible here; the search subclass hides it again in
        // onPrepareOptionsMenu.
        item.setVisible(true);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.search) {
            startSearch();
        }
        return super.onOptionsItemSelected(item);
    }

    public void startSearch() {
        // Builds a cloned config for the search screen: an empty title, the search activity class,
        // and checker and filter callbacks that call this activity's click and long-click handlers
        // and report the event as handled. listActivity points back at this instance so the search
        // screen can reuse its row views and handlers.
        ContactListConfig op = (ContactListConfig) options.clone();
        op.title = "";
        op.activityClass = ContactListSearchActivity.class;
        op.checker = new ContactListConfig.ContactChecker() {
            @Override
            public boolean matches(Contact contact, Context context) {
                ContactListActivity.this.OnClickContact(contact, context);
                return true;
            }
        };
        op.filter = new ContactListConfig.ContactFilter() {
            @Override
            public boolean matches(Contact contact, Context context) {
                ContactListActivity.this.OnLongClickContact(contact, context);
                return true;
            }
        };
        op.listActivity = this;
        runActivity(this, op);
    }

    /**
     * Empty hook run from onCreate before loadContacts; the search subclass uses it to build
     * its search pool and wire the search box.
     */
    protected void onLoadData() {

    }

    /**
     * Rebuilds contacts from the config. With selectedIds set, exactly those contacts are loaded
     * and typeId is ignored. Otherwise a typeId of 0 is rewritten to -1 in the shared config
     * before the section lookup, and a positive typeId whose department fails isValidDepart closes
     * the screen instead of loading anything. Every contact of every returned section is appended
     * in order.
     */
    protected void loadContacts() {
        contacts.clear();

        if (options.selectedIds != null) {
            contacts.addAll(ContactManager.getInstance().getContacts((Collection) options.selectedIds));
        } else {
            if (options.typeId == 0L) {
                options.typeId = -1L;
            } else if (options.typeId > 0) {
                DepartObj objDepart = ContactManager.getInstance().getDepart(options.typeId);
                if (!DepartObj.isValidDepart(objDepart)) {
                    // finish() does not stop this method, so the return is what keeps the section
                    // lookup from running for an invalid department.
                    finish();
                    return;
                }
            }

            for (ContactGroup sec : ContactManager.getInstance().getSections(options.typeId, false, true)) {
                contacts.addAll(sec.contacts);
            }
        }

        // Guards against a call made before onCreate creates the adapter.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

    }


    /**
     * A non-null checker gets the first say, and when it returns true the click is consumed.
     * Otherwise a UserObj opens its detail screen and a GroupObj opens a chat room through Router
     * with the group's id, full name and target type; any other contact type does nothing.
     */
    public void OnClickContact(Contact contact, Context context) {
        if (options.checker == null || !options.checker.matches(contact, context)) {
            if (contact instanceof UserObj) {
                UserContactDetailActivity.runActivity(this, contact.getSId());
            } else if (contact instanceof GroupObj) {
                GroupObj group = (GroupObj) contact;
                Router.openChatRoom(this, group.getSId(), group.getFullName(), group.getTargetType());
            }

        }
    }

    /**
     * Long presses have no default action: only a configured filter callback runs, and its boolean
     * result is ignored.
     */
    public void OnLongClickContact(Contact contact, Context context) {
        if (options.filter != null) {
            options.filter.matches(contact, context);
        }

    }


    /**
     * Holds the views of one contacts_item_new row so that a recycled row skips the view lookups;
     * it is stored as the row view's tag.
     */
    static class ContactUserHolder {
        @BindView(R2.id.mAvatarView)
        SimpleDraweeView mAvatarView;

        @BindView(R2.id.mDepartText)
        TextView mDepartText;

        @BindView(R2.id.photo_layout)
        RelativeLayout photoLayout;

        @BindView(R2.id.mNameView)
        TextView mNameView;

        @BindView(R2.id.mJobTitleView)
        TextView mJobTitleView;

        @BindView(R2.id.mStatusIcon)
        ImageView mStatusIcon;

        @BindView(R2.id.row_layout)
        RelativeLayout rowLayout;

        @BindView(R2.id.mUnderlineView)
        View mUnderlineView;

        @BindView(R2.id.mCheckBox)
        CheckBox mCheckBox;

        @BindView(R2.id.mManagerView)
        TextView mManagerView;

        ContactUserHolder(View view) {
            ButterKnife.bind(this, view);
        }

        /**
         * With hideStatus true the job title and status icon are hidden; otherwise the job title
         * shows only when non-empty and the icon only when getStatusIconRes finds one. A blank or
         * null full name shows a fixed placeholder text.
         */
        void bind(UserObj user, boolean hideStatus) {
            if (TextUtils.isEmpty(user.getFullName())) {
                mNameView.setText("未设置名称");
            } else {
                mNameView.setText(user.getFullName());
            }

            if (hideStatus) {
                mJobTitleView.setVisibility(View.GONE);
                mStatusIcon.setVisibility(View.GONE);
            } else {
                mJobTitleView.setText(user.getJobTitle());

                mJobTitleView.setVisibility(user.getJobTitle().length() > 0 ? View.VISIBLE : View.GONE);
                int resId = getStatusIconRes(user);
                if (resId != 0) {
                    mStatusIcon.setImageResource(resId);
                    mStatusIcon.setVisibility(View.VISIBLE);

                } else {
                    mStatusIcon.setVisibility(View.GONE);
                }
            }

            // A focusable CheckBox inside a ListView row would take focus and keep the list's item
            // click and long-click listeners from firing.
            mCheckBox.setFocusable(false);
            mCheckBox.setFocusableInTouchMode(false);
        }

        /**
         * Returns the first matching icon in the order root, unactivated, blocked, admin, or 0 for
         * none; a user who is both blocked and admin therefore gets the blocked icon.
         */
        int getStatusIconRes(UserObj user) {
            if (user.isRoot()) {
                return R.drawable.contact_status_root;
            } else if (user.isUnActivated()) {
                return R.drawable.contact_status_unactivated;
            } else if (user.isBlocked()) {
                return R.drawable.contact_status_block;
            } else if (user.isAdmin()) {
                return R.drawable.contact_status_admin;
            } else {
                return 0;
            }
        }
    }

    /**
     * Holds the views of one contacts_depart_item row and is stored as the row view's tag for
     * reuse.
     */
    static class DepartHolder {

        @BindView(R2.id.mAvatarView)
        SimpleDraweeView mAvatarView;

        @BindView(R2.id.mDepartText)
        TextView mDepartText;

        @BindView(R2.id.mNameView)
        TextView mNameView;

        @BindView(R2.id.mUnderline)
        View mUnderline;

        @BindView(R2.id.mCheckbox)
        CheckBox mCheckbox;

        @BindView(R2.id.mRightArrow)
        ImageView mRightArrow;

        @BindView(R2.id.indexView)
        LinearLayout indexView;

        @BindView(R2.id.mNumber)
        TextView mNumber;


        DepartHolder(View view) {
            ButterKnife.bind(this, view);
        }

        /**
         * Every department row hides its member count and right arrow here.
         */
        void bindName(Contact contact) {
            mNameView.setText(contact.getFullName());
            mNumber.setVisibility(View.GONE);
            mRightArrow.setVisibility(View.GONE);
        }
    }

    /**
     * Reuses the holder of a recycled row, or inflates a new row and tags it with a new holder. A
     * UserObj is then bound with its status always hidden and the manager label always gone, plus
     * its avatar and checkbox state.
     */
    protected View getUserItemView(Contact contact, View convertView, ViewGroup viewGroup, LayoutInflater inflater) {
        View view = convertView;
        ContactUserHolder holder;
        if (null != view) {
            holder = (ContactUserHolder) view.getTag();
        } else {
            view = inflater.inflate(R.layout.contacts_item_new, viewGroup, false);

            holder = new ContactUserHolder(view);
            view.setTag(holder);
        }

        if (contact instanceof UserObj) {
            UserObj user = (UserObj) contact;
            holder.bind(user, true);
            bindAvatar(holder.mAvatarView, holder.mDepartText, user);
            holder.mManagerView.setVisibility(View.GONE);
            hideCheckBox(holder.mCheckBox, user);
        }

        return view;
    }

    protected View getDepartItemView(Contact contact, View convertView, ViewGroup viewGroup, LayoutInflater inflater) {
        View view = convertView;
        DepartHolder holder = null;

        if (null != view) {
            holder = (DepartHolder) view.getTag();
        } else {
            view = inflater.inflate(R.layout.contacts_depart_item, viewGroup, false);

            holder = new DepartHolder(view);
            view.setTag(holder);
        }
        holder.bindName(contact);
        bindAvatar(holder.mAvatarView, holder.mDepartText, contact);
        hideCheckBox(holder.mCheckbox, contact);

        // The index strip is fixed at 1dp wide, converted to pixels for the current screen
        // density.
        ViewGroup.LayoutParams lpIndexView = holder.indexView.getLayoutParams();
        lpIndexView.width = AndroidUtils.dipToPx(1f);
        holder.indexView.setLayoutParams(lpIndexView);

        return view;

    }

    /**
     * Hides the checkbox on every row; a subclass can override it to show per-contact selection.
     */
    protected void hideCheckBox(CheckBox mCheckbox, Contact contact) {
        mCheckbox.setVisibility(View.GONE);
    }

    /**
     * Picks a row's avatar. Users go through ContactViews.loadAvatar. Among non-users, id -22 and
     * groups that are not department groups get the group icon, the latter followed by the group's
     * small avatar image. Everything else gets the default department icon with the first
     * character of its trimmed name drawn over it: "  Sales " shows "S", and a blank name shows
     * "部". In every other case the text overlay stays INVISIBLE, which keeps its layout space.
     */
    protected void bindAvatar(SimpleDraweeView mAvatarView, TextView mDepartText, Contact contact) {

        long nDepartId = contact.getId();
        mDepartText.setVisibility(View.INVISIBLE);
        if (!contact.isUser()) {
            if (nDepartId == -22L) {
                mAvatarView.setImageURI(Uri.parse("res:///" + R.drawable.contacts_icon_group));
            } else if (contact.isGroup() && !((GroupObj) contact).isDepartGroup()) {
                mAvatarView.setImageURI(Uri.parse("res:///" + R.drawable.contacts_icon_group));
                mAvatarView.setImageURI(ImageUtil.getImageUrl(contact.getAvatar(), ImageUtil.ImageType.IAMGAE_SMALL));
            } else {
                mAvatarView.setImageURI(Uri.parse("res:///" + R.drawable.department_icon_default));
                mDepartText.setVisibility(View.VISIBLE);
                String sTemp = contact.getFullName().trim();
                if (sTemp.length() > 0) {
                    mDepartText.setText(String.valueOf(sTemp.trim().charAt(0)));
                } else {
                    mDepartText.setText("部");
                }
            }
        } else {
            ContactViews.loadAvatar(mAvatarView, contact);
        }

    }

}
