/*
 * Creates a folder under the parent FolderModel passed in the "bundle" extra. The name is capped
 * at 50 characters. Under a level-0 parent, the screen also edits a list of authority groups, each
 * holding access indexes and a scope of contact ids. Access rights are edited in
 * NDAuthorityActivity and come back in onActivityResult; scopes come from ContactBookActivity
 * through onSelect. selectedPosition records which group a pending result belongs to. When OK
 * passes validation, the presenter's createFolder runs, and onSuccessCreateFolder returns the new
 * folder with RESULT_OK.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk.modify.create;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.networkdisk.client.base.BaseRecyclerAdapter;
import com.pelvara.app.oa.networkdisk.client.mvp.BasePresenter;
import com.pelvara.app.oa.networkdisk.client.mvp.MVPBaseActivity;
import com.pelvara.app.oa.networkdisk.client.mvp.presenter.FolderCreatePresenter;
import com.pelvara.app.oa.networkdisk.client.mvp.view.FolderCreateView;
import com.pelvara.app.oa.networkdisk.client.ui.disk.setting.NDAuthorityActivity;
import com.pelvara.app.oa.networkdisk.model.Access;
import com.pelvara.app.oa.networkdisk.model.AuthorityGroup;
import com.pelvara.app.oa.networkdisk.model.FolderModel;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.pelvara.lib.sdk.utils.ListUtils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * @Title:云盘新建文件夹页面
 */
public class CreateFolderActivity extends MVPBaseActivity implements FolderCreateView, ContactBookParam.SelectCallback {

    @BindView(R.id.folder_name_et)
    public EditText mNameEdit;

    @BindView(R.id.parent_dep_btn)
    public View mNameLayout;

    @BindView(R.id.recycler_view)
    public RecyclerView mRecyclerView;

    @BindView(R.id.add_item_btn)
    public Button mAddItemBtn;

    @BindView(R.id.scroll_view)
    NestedScrollView mScrollView;
    /**
     * The parent folder from the intent. When it is null, initView binds no views and sets nothing
     * up.
     */
    protected FolderModel folder;

    /**
     * The list handed to the adapter in setupViews. Changes made here are shown once the matching
     * notify call runs.
     */
    protected List<AuthorityGroup> authorityGroups;

    private AuthorityGroupAdapter adapter;

    /**
     * Set in the access and scope tap handlers before a picker opens. onActivityResult and
     * onSelect read it to know which group to update.
     */
    private int selectedPosition;

    @Override
    protected BasePresenter createPresenter() {
        return buildPresenter();
    }


    public static void runActivity(Context context) {
        // Passes no folder, so loadFolderFromIntent leaves folder null and initView skips binding
        // and setup.
        runActivity(context, null);
    }


    public static void runActivity(Context context, FolderModel model) {
        Intent intent = new Intent(context, CreateFolderActivity.class);
        intent.putExtra("bundle", model);
        context.startActivity(intent);
    }

    public static void runActivityForResult(Context context, FolderModel root, int requestCode) {
        // A non-Activity context cannot start for a result, so nothing is launched in that case.
        if (context instanceof Activity) {
            Intent intent = new Intent(context, CreateFolderActivity.class);
            intent.putExtra("bundle", root);
            ((Activity) context).startActivityForResult(intent, requestCode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.net_disk_create_folder_activity);
        initView();
    }

    protected FolderCreatePresenter buildPresenter() {
        return new FolderCreatePresenter(this, this);
    }

    public void initView() {
        loadFolderFromIntent();
        // ButterKnife.bind and the view setup only run with a parent folder; without one, the
        // bound view fields stay null.
        if (folder != null) {
            ButterKnife.bind(this);
            initTitleBar();
            setupViews();
        }
    }

    protected void setupViews() {
        // Only builds the list when it is still null. A new screen starts with one default group.
        if (authorityGroups == null) {
            authorityGroups = new ArrayList<>();
            authorityGroups.add(buildDefaultAuthorityGroup());
        }
        adapter = new AuthorityGroupAdapter(this, authorityGroups);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setAdapter(adapter);
        // Turning off the list's own vertical scrolling leaves scrolling to the enclosing
        // NestedScrollView, which scrollTo calls in addItem rely on.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        adapter.setOnAccessClickListener(new AuthorityGroupAdapter.OnAccessClickListener() {
            @Override
            public void onAccessClick(View view, int position) {
                selectedPosition = position;
                // Copies the group's authorities into an ArrayList before passing them to the
                // picker.
                ArrayList<Integer> authorities = new ArrayList<>(authorityGroups.get(position).getAuthorities());
                NDAuthorityActivity.runActivityForResult(CreateFolderActivity.this, authorities);
            }
        });
        adapter.setOnScopeClickListener(new AuthorityGroupAdapter.OnScopeClickListener() {
            @Override
            public void onScopeClick(View view, int position) {
                selectedPosition = position;
                // A group that holds EDIT opens the contact picker with buildMultiSelectUserParam;
                // any other group uses buildMultiSelectParam. onActivityResult applies the same
                // rule from the other side: it refuses EDIT for a group whose scope already holds
                // a department or group.
                if (authorityGroups.get(selectedPosition).getAuthorities().contains(Access.EDIT.getIndex())) {
                    ContactBookParam param = ContactBookParam.buildMultiSelectUserParam("可见范围",authorityGroups.get(selectedPosition).getGroups(), CreateFolderActivity.this);
                    ContactBookActivity.runActivity(CreateFolderActivity.this, param);
                } else {
                    ContactBookParam param = ContactBookParam.buildMultiSelectParam("可见范围", authorityGroups.get(selectedPosition).getGroups(), CreateFolderActivity.this);
                    ContactBookActivity.runActivity(CreateFolderActivity.this, param);
                }

            }
        });
        adapter.setLongClickListener(new BaseRecyclerAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View v, final int position) {
                // The last remaining group cannot be deleted; with one group, a long press does
                // nothing.
                if (authorityGroups.size() > 1) {
                    new MaterialDialog.Builder(CreateFolderActivity.this).content(R.string.delete_authority_group)
                            .positiveText(R.string.okay_action).onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // position is the index at the time of the long press, taken from
                            // indexOf in the adapter. It is removed here only after the user
                            // confirms.
                            authorityGroups.remove(position);
                            adapter.notifyItemRemoved(position);
                        }
                    }).negativeText(R.string.cancel).show();
                }
            }
        });

        // The group list and the add button are shown only under a level-0 parent; in every other
        // case they are hidden.
        if (folder != null && folder.level == 0) {
            showView(mRecyclerView);
            showView(mAddItemBtn);
        } else {
            hideView(mRecyclerView);
            hideView(mAddItemBtn);
        }
        mNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Editable editable = mNameEdit.getText();
                // Cuts the text back to 50 characters and keeps the caret in range. Example:
                // pasting to 60 characters leaves the caret at 60; the text is cut to 50 and the
                // caret is clamped to 50. The setText call fires onTextChanged again, but the
                // length is then 50, so it does not repeat.
                if (editable.length() > 50) {
                    int selEndIndex = Selection.getSelectionEnd(editable);
                    String str = editable.toString().substring(0, 50);
                    mNameEdit.setText(str);
                    editable = mNameEdit.getText();

                    int newLen = editable.length();
                    if (selEndIndex > newLen) {
                        selEndIndex = editable.length();
                    }
                    Selection.setSelection(editable, selEndIndex);
                    showToast(getString(R.string.folder_name_too_long, 50));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    protected void initTitleBar() {
        // Level 0 gets the shared-folder title. Every other level gets the plain new-folder title.
        if (folder.level == 0) {
            initTitle("新建共享文件夹", 16);
        } else {
            initTitle("新建文件夹", 16);
        }
        setOnMenuItemSelectedListener(this);
    }

    @Override
    public boolean onMenuItemSelected(int itemId) {
        if (R.id.ok == itemId) {
            // Checks run in this order: empty name, name over 50, more than 10 groups, then, for a
            // shared folder, that at least one group has a scope. A failed check shows a toast and
            // stops; the menu event is still reported as handled.
            if (TextUtils.isEmpty(getFolderName())) {
                AndroidUtils.shakeView(mNameLayout);
                showToast(R.string.input_folder_name);
            } else if (getFolderName().length() > 50) {
                AndroidUtils.shakeView(mNameLayout);
                showToast(getString(R.string.folder_name_too_long, 50));
            } else if (ListUtils.sizeOf(authorityGroups) > 10) {
                showToast(getString(R.string.too_much_authority_groups, 10));
            } else {
                // For a shared folder, creation goes ahead as soon as one group with a non-empty
                // scope is found. Scope-less groups are then dropped in buildFolderModel.
                if (folder.level == 0) {
                    // a shared folder needs at least one group with a scope
                    for (int i = 0; i < ListUtils.sizeOf(authorityGroups); i++) {
                        if (ListUtils.sizeOf(authorityGroups.get(i).getGroups()) != 0) {
                            ((FolderCreatePresenter) presenter).createFolder(folder, buildFolderModel());
                            return true;
                        }
                    }
                    // When no group has a scope, it shakes the scope area of the first row the
                    // layout manager holds.
                    AndroidUtils.shakeView(mRecyclerView.getLayoutManager().getChildAt(0).findViewById(R.id.scope_layout));
                    showToast(R.string.choose_folder_scope);
                    return true;
                }
                ((FolderCreatePresenter) presenter).createFolder(folder, buildFolderModel());
            }
        }
        return true;
    }

    protected void loadFolderFromIntent() {
        // Null when the extra is absent; the value is cast to FolderModel.
        folder = (FolderModel) getIntent().getSerializableExtra("bundle");
    }

    public String getFolderName() {
        // Trimmed, so a name of only spaces counts as empty in the OK check.
        return mNameEdit.getText().toString().trim();
    }

    public List<AuthorityGroup> getAuthorities() {
        return authorityGroups;
    }

    /**
     * 设置指定权限组的可见范围
     */
    public void setScopes(List<Long> values, int groupIndex) {
        // Replaces the scope of the group at groupIndex; notifyDataSetChanged then rebinds every
        // row, so its scope text is redrawn.
        authorityGroups.get(groupIndex).setGroups(values);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onSuccessCreateFolder(FolderModel folder) {
        // Returns the created folder in the same "bundle" key used for the input, then closes the
        // screen.
        Intent data = new Intent();
        data.putExtra("bundle", folder);
        setResult(RESULT_OK, data);
        finish();
    }

    public void onSuccessUpdateFolder(FolderModel folder) {
        // Same result shape as onSuccessCreateFolder: the folder in "bundle" with RESULT_OK.
        Intent data = new Intent();
        data.putExtra("bundle", folder);
        setResult(RESULT_OK, data);
        finish();
    }

    @OnClick(R.id.add_item_btn)
    public void addItem() {
        // Caps the list at 10 groups. Since this stops adding at 10, the over-10 check on OK only
        // matters if the list grows by another path.
        if (ListUtils.sizeOf(authorityGroups) >= 10) {
            showToast(getString(R.string.too_much_authority_groups, 10));
        } else {
            int emptyScopeGroupIndex = findEmptyScopeGroupIndex();
            // A new group is added only when every existing group already has a scope. Otherwise
            // the first scope-less group is shown and shaken instead.
            if (emptyScopeGroupIndex == -1) {
                authorityGroups.add(buildDefaultAuthorityGroup());
                // Scrolls to the bottom after a 100 ms delay, so the inserted row has time to be
                // laid out before the scroll reaches it.
                mScrollView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mScrollView.smoothScrollTo(0, mScrollView.getHeight());
                    }
                }, 100);
                // The last index is the group just appended.
                adapter.notifyItemInserted(mRecyclerView.getAdapter().getItemCount() - 1);
            } else {
                // findViewByPosition returns null for a row that is not laid out; then only the
                // toast is shown.
                final View view = mRecyclerView.getLayoutManager().findViewByPosition(emptyScopeGroupIndex);
                if (view != null) {
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            mScrollView.smoothScrollTo(0, view.getBottom());
                            AndroidUtils.shakeView(view.findViewById(R.id.scope_layout));
                        }
                    });
                }
                Toast.makeText(this, "至少选择一个成员", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private AuthorityGroup buildDefaultAuthorityGroup() {
        // The default group grants seven accesses. EDIT is not among them, so its scope picker
        // starts with buildMultiSelectParam.
        Integer[] accesses = new Integer[]{
                Access.UPLOAD_Create.getIndex(),
                Access.PREVIEW.getIndex(),
                Access.DOWNLOAD.getIndex(),
                Access.COPY.getIndex(),
                Access.MOVE.getIndex(),
                Access.DELETE.getIndex(),
                Access.RENAME.getIndex(),
        };
        return new AuthorityGroup(Arrays.asList(accesses));
    }

    private FolderModel buildFolderModel() {
        final FolderModel result = new FolderModel();
        // The parentId set below comes from the parent folder.
        result.name = getFolderName();
        // A copy of the screen's list, so removing scope-less groups below leaves the screen's
        // list as it is shown, should the creation fail.
        result.authorityGroups = new ArrayList<>(authorityGroups);
        if (folder != null) {
            result.parentId = folder.id;
        }
        // Walks a snapshot backwards and removes by object from the result's own list. Example:
        // groups [A with 2 scope ids, B empty, C empty] become [A] in the result.
        List<AuthorityGroup> remove = new ArrayList<>(authorityGroups);
        //反向遍历
        for (int i = remove.size(); i > 0; i--) {
            if (ListUtils.sizeOf(remove.get(i-1).getGroups()) == 0) {
                result.authorityGroups.remove(remove.get(i-1));
            }
        }
        // Sends null instead of an empty list when no group has a scope.
        if (ListUtils.sizeOf(result.authorityGroups) == 0) {
            result.authorityGroups = null;
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the authority picker's result is handled: request 401 with result 402, and the
        // chosen indexes under "nd_authority_activity_data_authority".
        if (requestCode == 401 && resultCode == 402) {
            List<Integer> integers = data.getIntegerArrayListExtra("nd_authority_activity_data_authority");
            AuthorityGroup authorityGroup = authorityGroups.get(selectedPosition);
            Logger.log(TAG,integers);
            // EDIT is refused when the group's scope already holds a department or group. The
            // group keeps its old authorities and a toast is shown.
            if (integers.contains(Access.EDIT.getIndex()) && haveGroupOrDepart(authorityGroup.getGroups())) {
                showToast("有编辑权限的权限组成员不能选择部门或群组，请重新选择");
            } else {
                authorityGroups.get(selectedPosition).setAuthorities(integers);
                adapter.notifyDataSetChanged();
            }

        }
        // super runs after the group is updated, for every request code.
        super.onActivityResult(requestCode, resultCode, data);
    }

    public boolean haveGroupOrDepart(List<Long> groups) {

        // A null scope yields false. Ids that Contact.fromId does not resolve are skipped.
        if (groups != null) {
            for (long id : groups) {
                Contact contact = Contact.fromId(id);
                if (contact != null && (contact.isDepart() || contact.isGroup())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean onSelect(List<Long> ids, int selectType) {
        // The chosen contact ids become the scope of the group whose scope text was tapped.
        // Returning true reports the selection as accepted.
        setScopes(ids, selectedPosition);
        return true;
    }

    private int findEmptyScopeGroupIndex() {
        // Returns the index of the first group whose scope is empty, or -1 when every group has a
        // scope. The search reads the adapter's items.
        int result = -1;
        List<AuthorityGroup> adapterItems = adapter.getItems();
        for (int i = 0; i < adapterItems.size(); i++) {
            if (ListUtils.isListEmpty(adapterItems.get(i).getGroups())) {
                result = i;
                break;
            }
        }
        return result;
    }


}
