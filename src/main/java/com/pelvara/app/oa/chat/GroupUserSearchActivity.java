/*
 * Shows the members of one chat group, lets the user filter them by name, and lets a group owner
 * remove members one at a time by long press or in a batch through a delete mode. Members are
 * turned into contacts once in onCreate. Every list refresh rebuilds displayModels from them: all
 * of them when the query is empty, otherwise the result of a background SearchTask, keeping the
 * checked state from selectedModels. In delete mode, checked rows also appear as avatar chips in a
 * horizontal strip, and a submit button showing the count sends them all in one request. A
 * successful delete removes the users from contacts and leaves delete mode, which reruns the
 * current query.
 */
package com.pelvara.app.oa.chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.chat.model.UserSelectModel;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.widget.text.ClearEditText;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.JsonUtils2;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactManager;
import com.lanritor.contact.GroupObj;
import com.lanritor.contact.UserContactDetailActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupUserSearchActivity extends BaseActivity implements OnCheckListener, View.OnClickListener {

    /**
     * Intent extra keys written by navGroupUserSearchActivity and read back in onCreate and
     * onCreateOptionsMenu.
     */
    public static final String INTENT_GROUP_ID = "_intent_group_id";

    public static final String INTENT_TARGET_TYPE = "target_type";
    public static final String INTENT_OWNER_ID = "_intent_owner_id";
    public static final String INTENT_IS_OWNER = "_intent_user_owner";

    public static final String INTENT_USER_LIST = "_intent_user_list";

    private ListView listView;
    private LinearLayout bottomLayout;
    private View emptyView;

    /**
     * True while rows show check boxes and the bottom submit bar is visible; toggled only by
     * enterDeleteMode and exitDeleteMode.
     */
    private boolean deleteMode = false;

    private GroupSearchAdapter adapter;

    /**
     * Group members that resolved to valid contacts; the source for both the full list and every
     * search, and shrunk in place after a successful delete.
     */
    private List<Contact> contacts = new ArrayList<Contact>();
    /**
     * The same list instance is handed to the adapter, so it is always cleared and refilled in
     * place and then followed by notifyDataSetChanged.
     */
    private List<UserSelectModel> displayModels = new ArrayList<UserSelectModel>();
    /**
     * Survives query changes, so rows rebuilt for a new query are re-marked as selected when this
     * list contains an equal model.
     */
    private List<UserSelectModel> selectedModels = new ArrayList<UserSelectModel>();

    private ArrayList<Long> memberIds;
    private String groupId;

    /**
     * Static with a WeakReference so a pending search does not keep the activity alive; if the
     * activity is gone the result is dropped.
     */
    static class SearchTask extends AsyncTask<String, Void, List<Contact>> {

        private WeakReference<GroupUserSearchActivity> activityRef;
        /**
         * Holds the activity's own contacts list, not a snapshot, and searches it off the main
         * thread.
         */
        private List<Contact> contacts;

        public SearchTask(GroupUserSearchActivity activity, List<Contact> list) {
            this.activityRef = new WeakReference<>(activity);
            this.contacts = list;
        }

        @Override
        protected List<Contact> doInBackground(String... params) {
            return doSearch(params);
        }

        @Override
        protected void onPostExecute(List<Contact> contacts) {
            deliverResult(contacts);
        }

        protected List<Contact> doSearch(String... params) {
            // Only the first parameter is used as the name query.
            return searchContacts(params[0]);
        }

        protected void deliverResult(List<Contact> result) {
            GroupUserSearchActivity activity = activityRef.get();
            if (activity != null) {
                activity.showSearchResults(result);
            }
        }

        private List<Contact> searchContacts(String name) {
            return ContactManager.getInstance().searchInList(name, contacts);
        }
    }

    public static void navGroupUserSearchActivity(Context ctx, String groupId,
                                                  ArrayList<String> userList, boolean isOwner, Long ownerId, String targetType) {
        Intent intent = new Intent(ctx, GroupUserSearchActivity.class);
        // With an empty list nothing is started; a null list would throw here.
        if (userList.size() > 0) {
            intent.putStringArrayListExtra(INTENT_USER_LIST, userList);
            intent.putExtra(INTENT_GROUP_ID, groupId);
            intent.putExtra(INTENT_IS_OWNER, isOwner);
            intent.putExtra(INTENT_OWNER_ID, ownerId);
            intent.putExtra(INTENT_TARGET_TYPE, targetType);
            ctx.startActivity(intent);
        }

    }

    private Handler handler = new Handler();

    private boolean isOwner;

    private Long ownerId;

    private TextWatcher textWatcher;

    private TextView submitButton;

    private ClearEditText searchView;

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (deleteMode) {
            // Delete mode shows the cancel title, so tapping the same item leaves the mode instead
            // of entering it.
            menu.findItem(R.id.next_step).setTitle("取消");
        } else {
            SpannableStringBuilder builder = new SpannableStringBuilder("删除");
            // The span covers characters 0 to 2, which is the whole two-character title, so the
            // entire label is tinted.
            builder.setSpan(new ForegroundColorSpan(getResources().getColor(
                            R.color.color_FF5757)),
                    0, 2, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            menu.findItem(R.id.next_step).setTitle(builder);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.simplie_create_menu, menu);
        String targetType = getIntent().getStringExtra(INTENT_TARGET_TYPE);
        // The delete action is offered only to the group owner, and never when the target type
        // extra equals "11".
        menu.findItem(R.id.next_step).setVisible(isOwner && !TextUtils.equals(targetType, "11"));
        menu.findItem(R.id.next_step).setTitle("删除");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.next_step) {
            // One menu item toggles the mode; leaving goes through handleExit so a non-empty
            // selection asks for confirmation first.
            if (deleteMode) {
                handleExit();
            } else {
                enterDeleteMode();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.groupuser_search_layout);
        initToolbar2();
        if (getIntent().hasExtra(INTENT_GROUP_ID)) {
            groupId = getIntent().getStringExtra(INTENT_GROUP_ID);
        }
        // Membership comes from the group object for groupId rather than from the user list extra;
        // unresolvable or invalid ids are skipped.
        memberIds = GroupObj.fromGroupId(groupId).getMembers();

        if (memberIds != null) {
            for (long uid : memberIds) {
                Contact contact = ContactManager.getInstance().getContact(uid);
                if (Contact.isValidContact(contact)) {
                    contacts.add(contact);
                }
            }
        }
        if (getIntent().hasExtra(INTENT_IS_OWNER)) {
            isOwner = getIntent().getBooleanExtra(INTENT_IS_OWNER, false);
        }
        if (getIntent().hasExtra(INTENT_OWNER_ID)) {
            ownerId = getIntent().getLongExtra(INTENT_OWNER_ID, 0);
        }
        // Views and the adapter must exist before showAllContacts or showEmptyView touch them.
        // ownerId is read just above so the adapter receives its value.
        initViews();
        if (contacts.size() > 0) {
            showAllContacts();
        } else {
            showEmptyView();
        }
        enableTouchHideKeyboard();
    }

    /**
     * Binds the views, the submit button, the search watcher and the row click; it is called once
     * from onCreate.
     */
    private void initViews() {
        listView = (ListView) findViewById(R.id.listview);
        emptyView = findViewById(R.id.empty_view);
        bottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);

        selectedScroll = (HorizontalScrollView) findViewById(R.id.selected_scroll);
        selectedContainer = (LinearLayout) findViewById(R.id.scroll_linear);

        submitButton = (TextView) findViewById(R.id.submitbtn);
        if (submitButton != null) {
            submitButton.setOnClickListener(this);
        }

        setTitle(getString(R.string.group_search_title));

        searchView = (ClearEditText) findViewById(R.id.search_view);
        textWatcher = new TextWatcher() {
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                // Clearing the query shows every member synchronously; any other text starts a new
                // search after cancelling the one still running, so an older query's result does
                // not overwrite a newer one.
                if (searchTask != null && !searchTask.isCancelled()) {
                    searchTask.cancel(true);
                }
                if (TextUtils.isEmpty(text)) {
                    showAllContacts();
                } else {
                    searchTask = new SearchTask(GroupUserSearchActivity.this, contacts);
                    searchTask.execute(text);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

        };
        searchView.addTextChangedListener(textWatcher);

        adapter = new GroupSearchAdapter(this, displayModels, this, ownerId);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // position indexes displayModels, which matches the adapter's current rows.
                Contact contact = displayModels.get(position).user;
                if (contact != null) {
                    UserContactDetailActivity.runActivity(GroupUserSearchActivity.this, contact.getSId());
                }

            }
        });
    }

    /**
     * Shows the empty view in place of the list; used both when the group has no valid members and
     * when a search finds nothing.
     */
    private void showEmptyView() {
        listView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    private void showListView() {
        listView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    /**
     * Long press offers a single delete only outside delete mode, and returns true then so the row
     * click that opens the contact detail does not also fire.
     */
    private void bindItemLongClick() {
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> adapterView, final View view, int i, long l) {
                if (!deleteMode) {
                    UserSelectModel member = displayModels.get(i);
                    if (member != null) {
                        confirmDeleteSingle(member);
                        return true;
                    }
                }
                return false;
            }
        });
    }


    /**
     * The cancelled search would otherwise deliver rows built before the adapter switched modes.
     * Calling afterTextChanged with the current text rebuilds the list under the new mode, either
     * at once or through a fresh search.
     */
    private void enterDeleteMode() {
        deleteMode = true;
        invalidateOptionsMenu();
        if (searchTask != null && !searchTask.isCancelled()) {
            searchTask.cancel(true);
        }
        selectedModels.clear();
        refreshSubmitButton();
        adapter.setDeleteMode(true);
        textWatcher.afterTextChanged(searchView.getEditableText());
        bottomLayout.setVisibility(View.VISIBLE);
        adapter.notifyDataSetChanged();
    }

    private void exitDeleteMode(boolean doDelete) {
        deleteMode = false;
        // Only the menu refresh is deferred by 150 ms; the rest of the state is reset immediately.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                invalidateOptionsMenu();
            }
        }, 150);
        bottomLayout.setVisibility(View.GONE);
        // On success the deleted users leave the local list, so the rebuild below no longer shows
        // them without reloading the group.
        if (doDelete) {
            for (UserSelectModel model : selectedModels) {
                if (contacts.contains(model.user)) {
                    contacts.remove(model.user);
                }
            }
        }

        // The selection and its chips are dropped in every case, including a cancelled exit.
        selectedModels.clear();
        selectedContainer.removeAllViews();
        refreshSubmitButton();
        adapter.setDeleteMode(false);
        textWatcher.afterTextChanged(searchView.getEditableText());
        adapter.notifyDataSetChanged();
        // Rebinds long press for single deletes, since showSearchResults skips binding it while in
        // delete mode.
        bindItemLongClick();
    }


    private void showAllContacts() {
        displayModels.clear();
        for (Contact contact : contacts) {
            UserSelectModel model = new UserSelectModel(contact, false);
            // A fresh model starts unchecked and takes its check from selectedModels, so
            // selections made under another query stay visible.
            if (selectedModels.contains(model)) {
                model.isSelect = true;
            }
            displayModels.add(model);
        }
        if (displayModels.size() > 0) {
            showListView();
        } else {
            showEmptyView();
        }
        adapter.notifyDataSetChanged();
        bindItemLongClick();
    }


    /**
     * Receives the SearchTask result on the main thread. The parameter shadows the contacts field,
     * so only the search result is listed here.
     */
    private void showSearchResults(List<Contact> contacts) {
        displayModels.clear();
        for (Contact contact : contacts) {
            UserSelectModel model = new UserSelectModel(contact, false);
            if (selectedModels.contains(model)) {
                model.isSelect = true;
            }
            displayModels.add(model);
        }
        if (displayModels.size() > 0) {
            showListView();
        } else {
            showEmptyView();
        }
        adapter.notifyDataSetChanged();
        if (!deleteMode) {
            bindItemLongClick();
        }
    }

    @Override
    public void onClick(View v) {
        if (R.id.submitbtn == v.getId()) {
            confirmBatchDelete();
        }
    }

    @Override
    public void onCheck(int position, boolean ischecked) {
        // position is the row in displayModels reported by the adapter's check box.
        displayModels.get(position).isSelect = ischecked;

        if (ischecked) {
            selectedModels.add(displayModels.get(position));
            addSelectedView(position);
        } else {
            UserSelectModel model = displayModels.get(position);
            // The chip is found by comparing each child's tag, set in addSelectedView, with the
            // row's model; if no child matches, only the selection list is updated.
            int pos = -1;
            for (int i = 0; i < selectedContainer.getChildCount(); i++) {
                View childView = selectedContainer.getChildAt(i);
                if (model.equals(childView.getTag(R.id.image))) {
                    pos = i;
                    break;
                }
            }
            if (pos >= 0) {
                selectedContainer.removeViewAt(pos);
            }
            selectedModels.remove(model);
            refreshSubmitButton();
        }
    }

    private HorizontalScrollView selectedScroll;
    private LinearLayout selectedContainer;

    /**
     * Tapping a chip removes it, drops the model from the selection, and tells the adapter to
     * uncheck the matching row.
     */
    private View.OnClickListener selectedClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            UserSelectModel model = (UserSelectModel) v.getTag(R.id.image);
            // The tapped view is itself the chip, so its index in the container is the one to
            // remove.
            int pos = selectedContainer.indexOfChild(v);
            selectedContainer.removeViewAt(pos);
            selectedModels.remove(model);
            refreshSubmitButton();
            adapter.onCheckChange(model, false);
        }
    };


    protected void addSelectedView(int position) {
        Contact user = displayModels.get(position).user;
        View itemView = getLayoutInflater().inflate(R.layout.gallery_item, null);
        SimpleDraweeView imageView = (SimpleDraweeView) itemView.findViewById(R.id.image);
        TextView tvName = (TextView) itemView.findViewById(R.id.name);
        tvName.setText(user.getFullName());
        GenericDraweeHierarchyBuilder userHeadbuilder = new GenericDraweeHierarchyBuilder(getResources());
        userHeadbuilder.setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        RoundingParams params = new RoundingParams();
        params.setRoundAsCircle(true);
        userHeadbuilder.setRoundingParams(params);
        Drawable headDefalutDrawable = getResources().getDrawable(R.drawable.man100);
        userHeadbuilder.setPlaceholderImage(headDefalutDrawable, ScalingUtils.ScaleType.FIT_CENTER);
        imageView.setHierarchy(userHeadbuilder.build());
        String url = ImageUtil.getImageUrl(user.getAvatar(), ImageUtil.ImageType.IAMGAE_SMALL);
        imageView.setImageURI(url);
        // The tag links the chip to its model, so onCheck and selectedClickListener can find it
        // later.
        itemView.setTag(R.id.image, displayModels.get(position));
        // Average width of the existing chips, measured before the new one is added. For example,
        // a 300 px container with 3 chips gives 100.
        int itemwidth = 0;
        if (selectedContainer.getChildCount() > 0) {
            itemwidth = selectedContainer.getWidth() / selectedContainer.getChildCount();
        }
        selectedContainer.addView(itemView);

        // The width read here does not include the new chip yet, so one average chip width is
        // added. In the example above this scrolls to 400, and the scroll is posted 200 ms later
        // so it runs after the chip is laid out.
        final int scrollX = selectedContainer.getWidth() + itemwidth;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                selectedScroll.smoothScrollTo(scrollX, 0);
            }
        }, 200);
        itemView.setOnClickListener(selectedClickListener);
        refreshSubmitButton();
    }

    /**
     * With 3 selected, the button shows submit_count formatted with 3 and is enabled; with none it
     * shows the plain submit text and is disabled.
     */
    protected void refreshSubmitButton() {
        if (selectedModels != null) {
            if (selectedModels.size() > 0) {
                submitButton.setText(String.format(getString(R.string.submit_count), selectedModels.size()));
                submitButton.setEnabled(true);
            } else {
                submitButton.setText(getString(R.string.submit));
                submitButton.setEnabled(false);
            }
        } else {
            submitButton.setEnabled(false);
        }
    }

    /**
     * The current search, kept so a newer query or entering delete mode can cancel it.
     */
    private SearchTask searchTask = null;

    private void confirmBatchDelete() {
        new MaterialDialog.Builder(this)
                .content(String.format(getString(R.string.delete_group_user_alert), selectedModels == null ? 0 : selectedModels.size()))
                .positiveText("删除")
                .negativeText("取消")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Sends every currently selected model in one request; the dialog is built
                        // from the count at the moment it opens.
                        deleteGroupUsers(groupId, selectedModels);
                    }
                }).build().show();

    }

    /**
     * Used outside delete mode. Confirming replaces the whole selection with this one model so the
     * shared deleteGroupUsers path and exitDeleteMode(true) handle it.
     */
    private void confirmDeleteSingle(final UserSelectModel model) {
        new MaterialDialog.Builder(this)
                .content(String.format(getString(R.string.delete_single_group_user_alert), model == null ? "" : model.user.getFullName()))
                .positiveText("删除")
                .negativeText("取消")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        selectedModels.clear();
                        selectedModels.add(model);
                        deleteGroupUsers(groupId, selectedModels);
                    }
                }).build().show();
    }

    private void handleExit() {
        // With nothing selected, the mode is left at once; otherwise the dialog's callback leaves
        // it without deleting.
        if (selectedModels.size() == 0) {
            exitDeleteMode(false);
        } else {
            new MaterialDialog.Builder(this)
                    .content(R.string.confirm_cancel_delete_hint)
                    .positiveText(R.string.exit)
                    .negativeText(R.string.cancel)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            exitDeleteMode(false);
                        }
                    }).build().show();
        }
    }

    private void deleteGroupUsers(String groupId, List<UserSelectModel> list) {
        showDialog();
        PelvaraRestClient.ResultCallback callback = new PelvaraRestClient.ResultCallback() {
            @Override
            public void onResult(String s, JSONObject jsonObject, JSONArray jsonArray, String s1) {
                dismissDialog();
                // A null first argument means the request succeeded; any other value is shown to
                // the user as a toast, and delete mode stays as it was.
                if (s == null) {
                    exitDeleteMode(true);
                } else {
                    AppHelper.showToast(s);
                }
            }
        };
        // For example, a group "g1" with selected users 5 and 9 sends
        // {"groupId":"g1","userIds":[5,9]} as the body of a DELETE to group/batch.
        JSONObject json = new JSONObject();
        JsonUtils2.putObject(json, "groupId", groupId);
        JSONArray ids = new JSONArray();
        for (UserSelectModel model : list) {
            // Sends getId, while the row click opens the detail screen with getSId.
            ids.put(model.user.getId());
        }
        JsonUtils2.putObject(json, "userIds", ids);
        PelvaraRestClient.deleteWithResultCallback(this, "group/batch", null, json.toString(), callback);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // Back in delete mode behaves like the cancel item and is consumed; otherwise the
            // default back handling runs.
            if (deleteMode) {
                handleExit();
                result = true;
            } else {
                result = super.onKeyDown(keyCode, event);
            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
}
