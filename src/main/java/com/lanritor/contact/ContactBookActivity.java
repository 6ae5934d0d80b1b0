/*
 * Shows one level of the company address book as a sectioned list with pinned headers, working
 * either as a browser or as a single- or multi-select picker. Each page gets a ContactBookParam,
 * loads its sections on a worker thread into the flat items list plus sectionPositions, and
 * ContactBookAdapter draws user, department and header rows from them. Opening a department starts
 * another page with a cloned param whose callbacks point back here, so selections, completion,
 * navigation and close requests travel up the stack of pages. selectedIds is shared by the
 * checkboxes, the avatar strip and the submit button, so every change to it is followed by
 * refreshAdapters and a list refresh.
 */
package com.lanritor.contact;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.design.SafeClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.widget.guide.GuideDialog;
import com.pelvara.design.widget.guide.UserGuideWindow;
import com.pelvara.design.widget.listviewfilter.PinnedHeaderAdapter;
import com.pelvara.design.widget.listviewfilter.ui.IndexBarView;
import com.pelvara.design.widget.listviewfilter.ui.PinnedHeaderListView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.lib.account.activity.InviteMembersActivity;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.model.ProductVersionConfig;
import com.pelvara.lib.account.store.WatermarkUtil;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.JsonUtils2;
import com.pelvara.lib.sdk.utils.ListUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.statistic.StatisticFacade;
import com.lanritor.module.Router;
import com.lanritor.module.UpgradeDialog;
import com.lanritor.module.config.AppConfig;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactBookActivity extends BaseActivity {
    /**
     * Intent extra key for a Serializable ContactBookParam; onCreate checks it before the stashed
     * param.
     */
    public static final String INTENT_PARAM_NAME = "contactbookparam";
    /**
     * Result extra key; setSelectionResult stores the chosen ids under it as a long array.
     */
    public static final String INTENT_RESULT_NAME = "contactbookresult";

    /**
     * Holder for a header row; row_title shows the header String stored in items at that position.
     */
    public static class SectionHolder {
        @BindView(R.id.row_title)
        TextView rowTitle;

        SectionHolder(View v) {
            ButterKnife.bind(this, v);
        }
    }

    /**
     * Holder for department, group and other non-user rows built by getDepartView. It is kept as
     * the row's tag, so updateDepartCount can find it again and change the member count in place.
     */
    public static class DepartHolder {
        @BindView(R.id.mAvatarView)
        public SimpleDraweeView mAvatarView;
        public TextView textView;
        @BindView(R.id.mDepartText)
        public TextView mDepartText;
        @BindView(R.id.mNameView)
        public TextView mNameView;
        @BindView(R.id.mUnderline)
        public View mUnderline;
        @BindView(R.id.mCheckbox)
        public CheckBox mCheckbox;
        @BindView(R.id.mRightArrow)
        public ImageView mRightArrow;
        @BindView(R.id.indexView)
        public LinearLayout indexView;
        @BindView(R.id.mNumber)
        public TextView mNumber;

        DepartHolder(View v) {
            ButterKnife.bind(this, v);
        }

        /**
         * Used when a member count arrives later through the callback; formats it the same way
         * bindContact does.
         */
        void setCount(int memberCount) {
            final String info = ContactManager.formatMemberCount(memberCount);
            mNumber.setText(info);
        }

        /**
         * The member count and the arrow are shown only for departments other than the
         * organization node.
         */
        void bindContact(Contact contact, ContactManager.MemberCountCallback cb) {
            mNameView.setText(contact.getFullName());
            // 部门成员数量
            if ((contact instanceof DepartObj) && contact.getId() != ContactManager.getOrganizationIdLong()) {
                // getMemberCount returns a value at once for the first render and may report
                // another later through cb, which getDepartView routes to updateDepartCount on the
                // UI thread.
                int count = ContactManager.getInstance().getMemberCount(contact.getId(), cb);
                final String info = ContactManager.formatMemberCount(count);
                mNumber.setText(info);
                mNumber.setVisibility(View.VISIBLE);
                mRightArrow.setVisibility(View.VISIBLE);
            } else {
                mNumber.setVisibility(View.GONE);
                mRightArrow.setVisibility(View.GONE);
            }
        }
    }

    static class ContactUserHolder {
        @BindView(R.id.mAvatarView)
        SimpleDraweeView mAvatarView;
        @BindView(R.id.mDepartText)
        TextView mDepartText;
        @BindView(R.id.photo_layout)
        RelativeLayout photoLayout;
        @BindView(R.id.mNameView)
        TextView mNameView;
        @BindView(R.id.mJobTitleView)
        TextView mJobTitleView;
        @BindView(R.id.mStatusIcon)
        ImageView mStatusIcon;
        @BindView(R.id.row_layout)
        RelativeLayout rowLayout;
        @BindView(R.id.mUnderlineView)
        View mUnderlineView;
        @BindView(R.id.mCheckBox)
        CheckBox mCheckBox;
        @BindView(R.id.mManagerView)
        TextView mManagerView;

        ContactUserHolder(View v) {
            ButterKnife.bind(this, v);
        }

        /**
         * With bShowUserLikeGroup set, the row shows only the name and hides both the job title
         * and the status icon.
         */
        void bindUser(UserObj userObj, boolean bShowUserLikeGroup) {
            if (TextUtils.isEmpty(userObj.getFullName())) {
                mNameView.setText("未设置名称");
            } else {
                mNameView.setText(userObj.getFullName());
            }
            if (bShowUserLikeGroup) {
                mJobTitleView.setVisibility(View.GONE);
                mStatusIcon.setVisibility(View.GONE);
            } else {
                mJobTitleView.setText(userObj.getJobTitle());
                // The job title row collapses when the title text is empty.
                mJobTitleView.setVisibility(userObj.getJobTitle().length() > 0 ? View.VISIBLE : View.GONE);
                int resId = getStatusIconRes(userObj);
                if (resId != 0) {
                    mStatusIcon.setImageResource(resId);
                    mStatusIcon.setVisibility(View.VISIBLE);
                } else {
                    mStatusIcon.setVisibility(View.GONE);
                }
            }
            // The checkbox is kept unfocusable so that taps on the row still reach the list's item
            // click listener.
            mCheckBox.setFocusable(false);
            mCheckBox.setFocusableInTouchMode(false);
        }

        /**
         * Picks one status badge in a fixed priority: root, then unactivated, blocked, admin. It
         * returns 0 when none apply, which bindUser treats as hiding the icon. For example, a user
         * who is both blocked and admin gets the blocked badge.
         */
        int getStatusIconRes(UserObj userObj) {
            int resId = 0;
            if (userObj.isRoot()) {
                resId = R.drawable.contact_status_root;
            } else if (userObj.isUnActivated()) {
                resId = R.drawable.contact_status_unactivated;
            } else if (userObj.isBlocked()) {
                resId = R.drawable.contact_status_block;
            } else if (userObj.isAdmin()) {
                resId = R.drawable.contact_status_admin;
            }
            return resId;
        }
    }

    /**
     * Request code for the write-contacts permission prompt, matched in
     * onRequestPermissionsResult.
     */
    public static final int WRITE_CONTACTS = 17;
    /**
     * Page configuration, resolved in onCreate before anything else reads it. When this page was
     * opened from another one, its callbacks come from that page's attachCallbacks.
     */
    protected ContactBookParam bookParam;
    /**
     * Assigned on the UI thread at the end of loadData; unset until the first load posts its
     * result.
     */
    protected ArrayList<ContactGroup> sections; // 必须不能为空，是当前页面使用的数据
    @BindView(R.id.mListView)
    protected PinnedHeaderListView mListView;
    @BindView(R.id.mAvatarListView)
    protected RecyclerView mAvatarListView;
    @BindView(R.id.mSelectOk)
    protected TextView mSelectOk;
    @BindView(R.id.selectParent)
    protected RelativeLayout selectParent;
    protected boolean indexBarEnabled = true;
    protected GenericDraweeHierarchyBuilder hierarchyBuilder;
    /**
     * Indexes in items where a header String sits, in ascending order; always rebuilt together
     * with items.
     */
    protected ArrayList<Integer> sectionPositions = new ArrayList<Integer>();
    /**
     * Flat list rows: each header String followed by that section's Contact objects. It is cleared
     * and refilled in place, never reassigned, so references handed out earlier stay the same
     * objects.
     */
    protected ArrayList<Object> items = new ArrayList<Object>();
    protected HorizontalScrollView navScrollView;
    protected DepartNaviView departNaviView;
    protected View selectAllView;
    protected CheckBox selectAllBox;
    protected TextView selectLabel;
    protected ContactBookAdapter contactAdapter;
    protected AvatarListAdapter avatarAdapter;
    protected View footerView;
    protected TextView totalCountView;
    /**
     * Bits are only ever added, through addMenuFlag; onPrepareOptionsMenu turns on the matching
     * items.
     */
    protected int menuFlags = 2; // 页面菜单位标记：2 搜索，4 编辑，8 新建，16 确定，32 详情
    /**
     * Kept in selection order; the avatar strip shows one entry per id, by position.
     */
    protected ArrayList<Long> selectedIds = new ArrayList<Long>(); // 多选模式时已选择的联系人ID列表
    /**
     * Kept so the long-press menu actions and the permission callback can still reach the contact
     * after the dialog has closed.
     */
    protected Contact pendingContact; // 正在操作的联系人
    private boolean showIndexList = true;
    /**
     * True between onResume and onPause; while it is false, guide popups are skipped.
     */
    protected boolean isResumed = false;
    protected LayoutInflater inflater;
    protected IndexBarView indexBarView;

    /**
     * The param is stashed by class instead of being put in the intent, and the new page's
     * onCreate picks it up through takeByClass.
     */
    public static void runActivity(Context context, ContactBookParam param) {
        AppHelper.stashByClass(ContactBookActivity.class, param);
        Intent intent = new Intent(context, ContactBookActivity.class);
        context.startActivity(intent);
    }

    /**
     * Casts context to Activity, so callers must pass an Activity.
     */
    public static void runActivityForResult(Context context, ContactBookParam param, int requestCode) {
        AppHelper.stashByClass(ContactBookActivity.class, param);
        Intent intent = new Intent(context, ContactBookActivity.class);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    /**
     * The flag is read back in initViews, and updateIndexBar uses it for the index bar's
     * final visibility.
     */
    public static void runActivity(Context context, ContactBookParam param, boolean showIndexList) {
        AppHelper.stashByClass(ContactBookActivity.class, param);
        Intent intent = new Intent(context, ContactBookActivity.class);
        intent.putExtra("showIndexList", showIndexList);
        context.startActivity(intent);
    }

    /**
     * Puts the param inside the intent as a Serializable extra, which onCreate checks first,
     * instead of stashing it in memory.
     */
    public static void runActivityInterProcess(Activity activity, ContactBookParam param, int requestCode) {
        Intent intent = new Intent(activity, ContactBookActivity.class);
        intent.putExtra(ContactBookActivity.INTENT_PARAM_NAME, param);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Acts only when the top page is a contact book page. Its close listener, set by
     * attachCallbacks, closes every page above it in the chain, so all pages opened through one
     * another finish.
     */
    public static void closeAllActivity() {
        Activity topActivity = AppHelper.getTopActivity();
        if (topActivity != null && topActivity instanceof ContactBookActivity) {
            ContactBookActivity contactBookActivity = (ContactBookActivity) topActivity;
            if (contactBookActivity.bookParam.close != null) {
                contactBookActivity.bookParam.close.dismiss();
            }
            contactBookActivity.finish();
        }
    }

    /**
     * Runs once from onCreate after bookParam is known. It sets up the rounded avatar hierarchy
     * builder, finds the views, wires the buttons and list listeners, and builds the adapter. The
     * list starts empty until reloadData fills it.
     */
    void initViews() {
        hierarchyBuilder = new GenericDraweeHierarchyBuilder(getResources());
        hierarchyBuilder.setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        RoundingParams roundingParams = new RoundingParams();
        roundingParams.setRoundAsCircle(true);
        hierarchyBuilder.setRoundingParams(roundingParams);
        showIndexList = getIntent().getBooleanExtra("showIndexList", true);
        // When hosted inside the main screen, the page shows no Up arrow.
        if (getIntent().getBooleanExtra("_in_main_activity", false)) {
            setupForMainActivity();
            ActionBar ab = getSupportActionBar();
            if (ab != null) {
                ab.setDisplayHomeAsUpEnabled(false);
            }
        }
        mListView = (PinnedHeaderListView) findViewById(R.id.mListView);
        mAvatarListView = (RecyclerView) findViewById(R.id.mAvatarListView);
        mSelectOk = (TextView) findViewById(R.id.mSelectOk);
        selectParent = (RelativeLayout) findViewById(R.id.selectParent);
        navScrollView = (HorizontalScrollView) findViewById(R.id.mNavScrollView);
        departNaviView = (DepartNaviView) findViewById(R.id.mDepartNavi);
        avatarAdapter = new AvatarListAdapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mAvatarListView.setLayoutManager(layoutManager);
        mAvatarListView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(avatarAdapter));
        selectAllView = findViewById(R.id.mSelectAll);
        selectAllBox = (CheckBox) findViewById(R.id.mSelectBox);
        selectLabel = (TextView) findViewById(R.id.mSelectLabel);
        // 创建部门
        View createDepBtn = findViewById(R.id.createDepBtn);
        if(createDepBtn != null) {
            createDepBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatisticFacade.trackCustomEvent("M10505");
                    openCreateDepart();
                }
            });
        }

        // 创建群聊
        View createGroupBtn = findViewById(R.id.createGroupBtn);
        if (createGroupBtn != null) {
            createGroupBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openCreateGroup();
                }
            });
        }
        if (ProductVersionConfig.isContactBookDisable()) {
            if (createDepBtn != null) {
                createDepBtn.setVisibility(View.GONE);
            }
            if (createGroupBtn != null) {
                createGroupBtn.setVisibility(View.GONE);
            }
        }
        if (navScrollView != null) {
            // The department breadcrumb shows for department data, except on select pages where
            // users can't be picked.
            boolean bShow = bookParam.isDepartData() && (!bookParam.bSelectMode || bookParam.bUserSelectable);
            navScrollView.setVisibility(bShow ? View.VISIBLE : View.GONE);
            initNavi();
        }
        initSelectAll();
        // Placeholder title until refreshView finds contacts loaded.
        setTitle("正在加载通讯录…");
        addBrowseMenuFlags();
        selectParent.setVisibility(bookParam.isMultiSelect() ? View.VISIBLE : View.GONE);
        setupListView();
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions at or past items.size() belong to the footer added in setupListView.
                // Header rows are Strings and are ignored.
                if (position < items.size()) {
                    final Object obj = items.get(position);
                    if (obj == null || !(obj instanceof Contact)) {
                        return;
                    }
                    onContactRowClick((Contact) obj);
                }
            }
        });

        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (i < items.size()) {
                    final Object obj = items.get(i);
                    if (obj == null || !(obj instanceof Contact)) {
                        // Returning true consumes the long press even on header rows.
                        return true;
                    }
                    showContactMenu((Contact) obj);
                }
                return true;
            }
        });
        // A caller-supplied selectDone decides whether the page closes, and a false result keeps
        // it open. Without one, the ids go back as the activity result.
        mSelectOk.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (bookParam.selectDone != null) {
                    if (bookParam.selectDone.onSelect(selectedIds, bookParam.nCallerData)) {
                        finish();
                    }
                } else {
                    setSelectionResult(selectedIds);
                    finish();
                }
            }
        });
        refreshAdapters();
    }

    /**
     * Adds menu bits for browse pages only: it adds nothing on select pages, search pages or when
     * the contact book is disabled. At the root (-1), admins get create (8). Inside a department
     * (id > 0), admins get edit (4) and everyone else gets detail (32). It is called again from
     * refreshView and onResume, and OR-ing the same bit twice changes nothing.
     */
    protected void addBrowseMenuFlags() {
        if (ProductVersionConfig.isContactBookDisable() || bookParam.bSelectMode || this instanceof ContactSearchActivity) {
            return;
        }
        boolean isAdmin = Account.getInstance().isAdmin();
        if (bookParam.parentId == -1L) {
            // 根目录
            if (isAdmin) {
                // 管理员可以创建部门
                addMenuFlag(8);
            }
        } else if (bookParam.parentId > 0) {
            // 部门内部
            if (isAdmin) {
                // 管理员可以编辑部门
                addMenuFlag(4);
            } else {
                addMenuFlag(32);
            }
        }
    }

    /**
     * The row click flips the box's current state, and the box's own change listener feeds the
     * same updateSelectAll.
     */
    private void initSelectAll() {
        if (selectAllView != null) {
            if (bookParam.isDepartData() && bookParam.bSelectMode && bookParam.bMultiSelect) {
                selectAllView.setVisibility(View.GONE);
            } else {
                selectAllView.setVisibility(View.GONE);
            }
            selectAllBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    updateSelectAll(b);
                }
            });
            selectAllView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSingleClick(View v) {
                    final boolean checked = !selectAllBox.isChecked();
                    updateSelectAll(checked);
                }
            });
        }
    }

    /**
     * Sets the box and the label to match, then selects or clears every selectable id on this
     * page. setChecked here re-enters onCheckedChanged with the same value. The nested setChecked
     * then changes nothing, so the recursion stops, and running selectAll twice yields the same
     * set.
     */
    private void updateSelectAll(boolean checked) {
        if (checked) {
            selectAllBox.setChecked(true);
            selectLabel.setText("取消全选");
            selectAll(true);
        } else {
            selectAllBox.setChecked(false);
            selectLabel.setText("全选");
            selectAll(false);
        }
    }

    /**
     * Breadcrumb clicks are first offered to handleNavigate along the page chain. If no page took
     * the move, this page opens the target department and closes itself.
     */
    private void initNavi() {
        if (departNaviView != null && bookParam.isDepartData() && bookParam.bUserSelectable) {
            // 仅部门导航可见的情况
            departNaviView.setCurrentDepartId(bookParam.parentId);
            departNaviView.setNavOnClickListener(new DepartNaviView.NavClickListener() {
                @Override
                public void onNavClick(long departId, List<Long> departPath) {
                    StatisticFacade.trackCustomEvent("M10506");
                    if (!handleNavigate(departId, departPath, selectedIds)) {
                        openDepart(departId);
                        finish();
                    }
                }
            });
            // Scrolls to the far end of the breadcrumb so the current department stays in view.
            navScrollView.smoothScrollTo(departNaviView.getWidth(), 0);
        }
    }

    /**
     * -101 is mapped to -21 before the lookup. When ContactManager has no such contact, a special
     * contact is built for the id, and if that is also invalid nothing opens. The new page gets a
     * clone of this param carrying the current selection, the gray ids and callbacks back to this
     * page.
     */
    protected void openDepart(long departId) {
        long did = departId;
        if (did == -101L) {
            did = -21;
        }
        Contact obj = ContactManager.getInstance().getContact(did);
        if (!Contact.isValidContact(obj)) {
            obj = Contact.buildSpecialContact(did);
            if (!Contact.isValidContact(obj)) {
                return;
            }
        }
        ContactBookParam param = (ContactBookParam) bookParam.clone();
        param.title = obj.getFullName();
        param.parentId = did;
        param.selectedIds = selectedIds;
        param.selectedGrayIds = bookParam.selectedGrayIds;
        attachCallbacks(param);
        ContactBookActivity.runActivity(this, param);
    }

    /**
     * 部门导航处理，返回值如果是true则表示由调用者决定如何导航了，否则就是默认处理
     */
    protected boolean handleNavigate(long toDepartId, List<Long> departPath, List<Long> selectedIds) {
        // Search pages pass the move to their parent and close. Any other page first maps its own
        // id to the navigator's ids (-8..-1 becomes -102, -21 becomes -101) and compares it with
        // the target. If they match, this page takes the given selection and refreshes. Otherwise
        // the move is passed up, and this page closes when the target comes before it in the path
        // or is not in the path. For example, with path [-102, 5, 9], this page 9 and target 5,
        // indexOf gives 1 < 2, so this page finishes.
        boolean done = false;
        if (this instanceof ContactSearchActivity) {
            if (bookParam.navigateDepart != null) {
                done = bookParam.navigateDepart.navigate(toDepartId, departPath, selectedIds);
            }
            finish();
        } else {
            long thisDepartId = bookParam.parentId;
            if (thisDepartId >= -8 && thisDepartId < 0) {
                thisDepartId = -102;
            } else if (thisDepartId == -21) {
                thisDepartId = -101;
            }
            if (thisDepartId == toDepartId) {
                // 是当前通讯录页面
                this.selectedIds.clear();
                this.selectedIds.addAll(selectedIds);
                contactAdapter.notifyDataSetChanged();
                refreshAdapters();
                done = true; // 别处导航的到这的，要刷新当前页面
            } else {
                if (bookParam.navigateDepart != null) {
                    done = bookParam.navigateDepart.navigate(toDepartId, departPath, selectedIds);
                }
                // 如果要关闭当前页面
                int thisIndex = departPath.indexOf(thisDepartId);
                if (thisIndex != -1) {
                    int targetIndex = departPath.indexOf(toDepartId);
                    if (targetIndex < thisIndex) {
                        // 要关闭当前页面
                        finish();
                    }
                }
            }
        }
        return done;
    }

    /**
     * The search page gets a clone of this param. Unless global search is on, it searches only the
     * sections already loaded here. The callbacks from attachCallbacks bring its selection and
     * navigation back to this page.
     */
    public void startSearch() {
        StatisticFacade.trackCustomEvent("M10503");
        ContactBookParam param = (ContactBookParam) bookParam.clone();
        param.title = "";
        if (!bookParam.bGlobalSearch) {
            param.sourceSections = sections;
        }
        param.selectedIds = selectedIds;
        param.selectedGrayIds = bookParam.selectedGrayIds;
        param.excludeIds = bookParam.excludeIds;
        attachCallbacks(param);
        ContactSearchActivity.runSearchActivity(this, param);
    }

    /**
     * Called after every change to selectedIds; it redraws the avatar strip and the count on the
     * submit button. The main list still needs its own notifyDataSetChanged.
     */
    void refreshAdapters() {
        avatarAdapter.notifyDataSetChanged();
        updateSubmitButton();
    }

    int getLayoutId() {
        return R.layout.contact_book_activity;
    }

    /**
     * Order matters here. bookParam is resolved first (intent extra, then the stashed param, then
     * a default) because the toolbar setup and initViews read it. The initial selection is
     * copied into this page's own list, and the data loads asynchronously at the end.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        inflater  = getLayoutInflater();
        EventBus.getDefault().register(this);
        Serializable obj = getIntent().getSerializableExtra(INTENT_PARAM_NAME);
        if (obj != null && obj instanceof ContactBookParam) {
            bookParam = (ContactBookParam) obj;
        } else {
            bookParam = (ContactBookParam) AppHelper.takeByClass(ContactBookActivity.class);
            if (bookParam == null) {
                bookParam = ContactBookParam.buildDefaultParam();
            }
        }
        // Copies the ids, so changes made on this page reach the parent only through selectBack or
        // selectDone.
        if (bookParam.selectedIds != null) {
            selectedIds.addAll(bookParam.selectedIds);
        }

        initToolbar2();
        initViews();
        ContactViews.bindScrollToTop(toolbar, mListView);
        reloadData();
        // 添加水印
        toolbar.post(new Runnable() {
            @Override
            public void run() {
                int height = toolbar.getHeight();
                WatermarkUtil.addWatermark(ContactBookActivity.this, height, 0);
            }
        });
    }

    @Override
    protected void setupToolbar(Toolbar toolbar) {
        toolbar.setPopupTheme(R.style.ToolbarPopupThemeBelowToolbar);
        // 主页的Toolbar需要左右间距
        if (getIntent().getBooleanExtra("_in_main_activity", false)) {
            toolbar.setContentInsetsAbsolute(AndroidUtils.dipToPx(16.0F), AndroidUtils.dipToPx(16.0F));
        }
    }

    /**
     * As a page of the main screen it leaves with the main screen, without the slide-out of its
     * own.
     */
    void setupForMainActivity() {
        useFinishAnimation = false;
    }

    /**
     * Only the root browse page uses the default back behavior. Every other page reports its
     * current selection to the parent through selectBack and closes.
     */
    @Override
    public void onBackPressed() {
        // 除通讯录根菜单外其它菜单处理一下BACK键
        if (bookParam.parentId == -1 && !bookParam.bSelectMode) {
            super.onBackPressed();
        } else {
            if (bookParam.selectBack != null) {
                bookParam.selectBack.onSelect(selectedIds, bookParam.nCallerData);
            }
            finish();
        }
    }

    protected void addMenuFlag(int flag) {
        menuFlags |= flag;
    }

    /**
     * Only turns items on; items without a flag keep the visibility the menu resource gives them.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (2 == (menuFlags & 2)) {
            setMenuItemVisible(menu.findItem(R.id.search), true);
        }
        if (4 == (menuFlags & 4)) {
            setMenuItemVisible(menu.findItem(R.id.edit), true);
        }
        if (8 == (menuFlags & 8)) {
            setMenuItemVisible(menu.findItem(R.id.create), true);
        }
        if (32 == (menuFlags & 32)) {
            setMenuItemVisible(menu.findItem(R.id.detail), true);
        }
        if (16 == (menuFlags & 16)) {
            setMenuItemVisible(menu.findItem(R.id.ok), true);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.contact_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * create_dep opens the department editor with id 0, as openCreateDepart does. Edit and detail
     * both open it with the current department id.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.search) {
            startSearch();
        } else if (id == R.id.invite) {
            StatisticFacade.trackCustomEvent("M10504");
            startActivity(new Intent(this, InviteMembersActivity.class));
        } else if (id == R.id.create_dep) {
            // 新建部门
            StatisticFacade.trackCustomEvent("M10505");
            DepartmentInfoActivity.runActivity(this, 0L);
        } else if (id == R.id.edit) {
            DepartmentInfoActivity.runActivity(this, bookParam.parentId);
        } else if (id == R.id.detail) {
            DepartmentInfoActivity.runActivity(this, bookParam.parentId);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Top-level pages (negative parentId) drop cached member counts so that department rows ask
     * again when they are rebound. When the contact book is disabled, the upgrade dialog shows on
     * every resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;
        if (bookParam != null) {
            if (bookParam.parentId < 0) {
                ContactManager.getInstance().clearMemberCountCache();
            }
        }
        if(ProductVersionConfig.isContactBookDisable()) {
            addBrowseMenuFlags();
            new UpgradeDialog(this).show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResumed = false;
    }

    /**
     * Only top-level pages (negative parentId) reload on contact changes, and only once the
     * adapter exists.
     */
    public void onEventMainThread(ContactChangedEvent event) {
        if (contactAdapter != null && bookParam != null) {
            if (bookParam.parentId < 0) {
                reloadData();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on a worker thread started by reloadData. It picks a source: raw sourceItems grouped by
     * ContactManager, ready-made sourceSections, or the sections under parentId. For parentId, 0
     * is treated as the root -1, and a positive id that is no longer a valid department closes the
     * page. It then removes excluded ids, skips empty sections and flattens the rest into rows.
     */
    void loadData() {
        final ArrayList<ContactGroup> aSections;
        if (bookParam.sourceItems != null) {
            aSections = new ArrayList<>();
            ContactManager.buildSections(bookParam.sourceItems, aSections);
        } else if (bookParam.sourceSections != null) {
            aSections = bookParam.sourceSections;
        } else {
            if (bookParam.parentId == 0L) {
                bookParam.parentId = -1L;
            } else if (bookParam.parentId > 0) {
                DepartObj depart = ContactManager.getInstance().getDepart(bookParam.parentId);
                if (!DepartObj.isValidDepart(depart)) {
                    finish();
                    return;
                }
            }
            aSections = ContactManager.getInstance().getSections(bookParam.parentId, bookParam.bSelectMode,
                    !bookParam.bSelectMode || bookParam.bUserSelectable);
        }
        final ArrayList<Object> newItems = new ArrayList<Object>();
        final ArrayList<Integer> newSectionPositions = new ArrayList<>();
        // 检查是否需要排除某些联系人
        for (ContactGroup section : aSections) {
            // Exclusion edits section.contacts in place, so sections supplied through
            // sourceSections change as well. Walking backwards keeps the remaining indexes valid
            // while removing.
            if (bookParam.excludeIds != null && !bookParam.excludeIds.isEmpty() && !section.contacts.isEmpty()) {
                for (int i = section.contacts.size() - 1; i >= 0; i--) {
                    Contact contact = section.contacts.get(i);
                    if (bookParam.excludeIds.contains(contact.getId())) {
                        section.contacts.remove(i);
                    }
                }
            }
            if (section.contacts.size() == 0) {
                continue;
            }
            // A header String is added only for sections whose selected flag is set. For example,
            // A (selected, 2 contacts), B (emptied by exclusion) and C (selected, 1 contact) give
            // items ["A", a1, a2, "C", c1] and header positions [0, 3].
            if (section.selected) {
                newSectionPositions.add(newItems.size());
                newItems.add(section.name);
            }
            newItems.addAll(section.contacts);
        }
        final ArrayList<ContactGroup> sectionList = aSections;
        // The fields the adapter reads are swapped together, and only on the UI thread, so items
        // and sectionPositions never get out of step for the list.
        AppHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sections = sectionList;
                items.clear();
                items.addAll(newItems);
                sectionPositions.clear();
                sectionPositions.addAll(newSectionPositions);
                refreshView();
            }
        });
    }

    /**
     * Each call starts a new thread; the rows reach the UI through the runnable that loadData
     * posts.
     */
    void reloadData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadData();
            }
        }).start();
    }

    /**
     * Runs on the UI thread after each load. The title leaves the loading text once ContactManager
     * has any contacts, and select-all hides when every section is empty. After that the adapter,
     * index bar, user count, create buttons and guides are updated in turn.
     */
    void refreshView() {
        addBrowseMenuFlags();
        if (ContactManager.getInstance().hasContacts()) {
            setTitle(bookParam.title);
            if (totalCountView != null) {
                totalCountView.setVisibility(View.VISIBLE);
            }
        } else {
            setTitle("正在加载通讯录…");
            if (totalCountView != null) {
                totalCountView.setVisibility(View.GONE);
            }
        }
        if (selectAllView != null && selectAllView.getVisibility() == View.VISIBLE) {
            boolean allEmpty = true;
            for (ContactGroup group : sections) {
                if (!group.contacts.isEmpty()) {
                    allEmpty = false;
                    break;
                }
            }
            if (allEmpty) {
                selectAllView.setVisibility(View.GONE);
            }
        }
        if (contactAdapter != null) {
            contactAdapter.notifyDataSetChanged();
        }
        updateIndexBar();
        updateUserCount();
        updateCreateButtons();
        showGuides();
    }

    /**
     * 联系人是否可以选择
     */
    protected boolean isSelectable(Contact contact) {
        // The checks run in order: ids -21 and -22 are never selectable; users and groups always
        // are; departments and the organization node are selectable only when bDepartSelectable is
        // set; anything else is selectable only with a positive id.
        if (contact.getId() == -21 || contact.getId() == -22) {
            return false;
        }
        if ((contact instanceof UserObj) || (contact instanceof GroupObj)) {
            return true;
        }
        if ((contact instanceof DepartObj) || (contact.getId() == ContactManager.getOrganizationIdLong())) {
            // 有部门选择能力则返回
            return bookParam.bDepartSelectable;
        }
        return (contact.getId() > 0);
    }

    /**
     * 联系人是否已经选择(多选模式下)
     */
    protected boolean isContactSelected(Contact obj) {
        return selectedIds.contains(obj.getId());
    }

    /**
     * 全选或取消全选，同时刷新界面。
     */
    protected void selectAll(boolean bSelectAll) {
        // 1>得到全部可以多选的联系人的ID
        // 2>合并已选ID和新选ID，去重
        // 3>清空当前已选列表
        // 4>保存合并ID，通知数据变化
        Set<Long> newSelectedSet = new HashSet<Long>();
        // 先保存下目前已经有的ID
        newSelectedSet.addAll(selectedIds);
        // The set starts from the current selection, so ids chosen on other pages survive. Only
        // selectable, non-gray contacts of this page are added or removed. Going through a HashSet
        // drops duplicates and does not keep the selection order the avatar strip shows. For
        // example, with selection [7, 3] and selectable contacts 3 and 5 on this page, select-all
        // gives {3, 5, 7} and clear gives {7}.
        for (ContactGroup group : sections) {
            for (Contact obj : group.contacts) {
                final Long contactId = obj.getId();
                if (!isSelectable(obj) || bookParam.isGraySelected(contactId)) {
                    continue;
                }
                if (bSelectAll) {
                    if (!newSelectedSet.contains(contactId)) {
                        newSelectedSet.add(contactId);
                    }
                } else {
                    if (newSelectedSet.contains(contactId)) {
                        newSelectedSet.remove(contactId);
                    }
                }
            }
        }
        selectedIds.clear();
        selectedIds.addAll(newSelectedSet);
        refreshAdapters();
        contactAdapter.notifyDataSetChanged();
    }

    /**
     * 勾选联系人，同时更新界面
     */
    protected void toggleContact(Contact des) {
        // Gray ids can't be toggled. sid is a primitive long, so remove resolves to remove(Object)
        // and deletes by value, not by index. The list is refreshed only when the contact is one
        // of this page's rows.
        if (bookParam.isGraySelected(des.getId())) {
            return;
        }
        long sid = des.getId();
        if (selectedIds.contains(sid)) {
            selectedIds.remove(sid);
        } else {
            selectedIds.add(sid);
        }
        refreshAdapters();
        final int pos = items.indexOf(des);
        if (pos != -1) {
            contactAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (bookParam.selectBack != null) {
                bookParam.selectBack.onSelect(selectedIds, bookParam.nCallerData);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * In multi-select, departments other than the company node and anything unselectable open as
     * usual, and other contacts toggle. In single select, a selectable contact becomes the whole
     * selection and is confirmed at once: through selectDone when present, which decides about
     * closing, or otherwise as the activity result. Browse pages just open the contact.
     */
    protected void onContactRowClick(final Contact o) {
        Contact contact = o;
        if (bookParam.bSelectMode) {
            if (bookParam.bMultiSelect) {
                // 多选下部门点击应该是导航(除了全体员工节点)
                if ((o instanceof DepartObj) && !Contact.isCompanyObj(o)) {
                    onContactClick(o);
                } else if (!isSelectable(o)) {
                    onContactClick(o);
                } else {
                    toggleContact(contact);
                }
            } else {
                if (isSelectable(o)) {
                    selectedIds.clear();
                    selectedIds.add(o.getId());
                    if (bookParam.selectDone != null) {
                        if (bookParam.selectDone.onSelect(selectedIds, bookParam.nCallerData)) {
                            finish();
                        }
                    } else {
                        setSelectionResult(selectedIds);
                        finish();
                    }
                } else {
                    onContactClick(o);
                }
            }
        } else {
            onContactClick(o);
        }
    }

    /**
     * 显示联系人菜单
     */
    void showContactMenu(Contact obj) {
        // Only users get this menu. The dialog's item index picks the action in the order the
        // items are listed.
        if (obj == null || !obj.isUser()) {
            return;
        }
        if (isFinishing()) {
            return;
        }
        pendingContact = obj;
        new MaterialDialog.Builder(this).title(obj.getFullName())
                .items("保存到手机", "打电话", "发消息", "发短信").itemsCallback(new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
                switch (i) {
                    case 0:
                        saveToContacts();
                        break;
                    case 1:
                        callUser((UserObj) pendingContact);
                        break;
                    case 2:
                        openChat((UserObj) pendingContact);
                        break;
                    case 3:
                        sendSms((UserObj) pendingContact);
                        break;
                }
            }
        }).build().show();
    }

    /**
     * Without the permission it asks first, and onRequestPermissionsResult saves pendingContact
     * once the permission is granted.
     */
    private void saveToContacts() {
        if (!hasPermission2(Manifest.permission.WRITE_CONTACTS)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_CONTACTS}, WRITE_CONTACTS);
        } else {
            if (pendingContact != null && pendingContact.isUser()) {
                addToContact((UserObj) pendingContact);
            }
        }
    }

    private void callUser(UserObj user) {
        StatisticFacade.trackCustomEvent("M10509");
        AndroidUtils.callPhone(this, user.getMobile());
    }

    private void sendSms(UserObj user) {
        StatisticFacade.trackCustomEvent("M10511");
        AndroidUtils.sendSms(this, user.getMobile(), "");
    }

    /**
     * Builds a view intent from the user's sid, the name and a type string chosen by isWeimi. If
     * no activity handles it, the exception is only printed.
     */
    private void openChat(UserObj user) {
        StatisticFacade.trackCustomEvent("M10510");
        String url = "qywzk://chat/chatroom?id=" + user.getSId() + "&title=" + Uri.encode(user.getFullName())
                + "&type=" + (user.isWeimi() ? "7" : "2");
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            anfe.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, because this code requests a single permission.
        if (requestCode == WRITE_CONTACTS) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (pendingContact != null && pendingContact.isUser()) {
                    addToContact((UserObj) pendingContact);
                }
            } else {
                // 失败了，提示
                showToast("权限被禁止，无法保存联系人到手机通讯录");
            }
        }
    }

    /**
     * Inserts an empty raw contact, then attaches data rows to its id: given name, mobile number,
     * landline only when getPhone is non-empty, and work email. Each insert is a separate call, so
     * rows written before an exception stay. Any exception only switches the toast to the failure
     * message.
     */
    public static void addToContact(UserObj user) {
        try {
            // Create a new, empty contact and get its unique ID
            ContentValues values = new ContentValues();
            Uri contactUri = AppHelper.application.getContentResolver().insert(
                    ContactsContract.RawContacts.CONTENT_URI, values);
            long rawContactId = ContentUris.parseId(contactUri);

            // Write the name to the raw contact
            values.clear();
            values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
            values.put(ContactsContract.Data.MIMETYPE,
                    ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
            values.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, user.getFullName());
            AppHelper.application.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);

            // 手机号码
            values.clear();
            values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
            values.put(ContactsContract.Data.MIMETYPE,
                    ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
            values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, user.getMobile());
            values.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
            AppHelper.application.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
            // 固定电话（可选）
            if (!TextUtils.isEmpty(user.getPhone())) {
                values.clear();
                values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                values.put(ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, user.getPhone());
                values.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_HOME);
                AppHelper.application.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
            }

            // Write the email address to the raw contact
            values.clear();
            values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
            values.put(ContactsContract.Data.MIMETYPE,
                    ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
            values.put(ContactsContract.CommonDataKinds.Email.DATA, user.getEmail());
            values.put(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK);
            AppHelper.application.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);

            AppHelper.showToastRes(R.string.add_contact_succeed);
        } catch (Exception e) {
            AppHelper.showToastRes(R.string.add_contact_failed);
        }
    }

    /**
     * 默认的联系人点击处理
     */
    protected void onContactClick(Contact contact) {
        // Users open their detail page and groups open their chat room. Any other non-company
        // contact opens as a child page of its members, with the source lists cleared so that
        // loadData reads ContactManager for the new parentId. The company node does nothing here.
        if (contact instanceof UserObj) {
            UserContactDetailActivity.runActivity(this, contact.getSId());
        } else if (contact instanceof GroupObj) {
            Router.openChatRoom(this, contact.getSId(), contact.getFullName(), ((GroupObj) contact).getTargetType());
        } else if (!Contact.isCompanyObj(contact)) {
            ContactBookParam param = (ContactBookParam) bookParam.clone();
            param.title = contact.getFullName();
            param.parentId = contact.getId();
            param.sourceItems = null;
            param.sourceSections = null;
            param.selectedIds = selectedIds;
            param.selectedGrayIds = bookParam.selectedGrayIds;
            attachCallbacks(param);
            ContactBookActivity.runActivity(this, param);
        }
    }

    /**
     * Links a child page's param back to this page. selectBack copies the child's selection here.
     * selectDone passes completion up to this page's own selectDone and closes this page when that
     * returns true; on the first page it returns the ids as the result. navigateDepart routes
     * breadcrumb moves to handleNavigate, and close closes the chain upwards. For example, with
     * pages A, B and C opened in turn, confirming on C runs B's selectDone, which runs A's.
     */
    protected void attachCallbacks(ContactBookParam param) {
        // 子级回传
        param.selectBack = new ContactBookParam.SelectCallback() {
            @Override
            public boolean onSelect(List<Long> selectedIds, int callerData) {
                ContactBookActivity.this.selectedIds.clear();
                ContactBookActivity.this.selectedIds.addAll(selectedIds);
                contactAdapter.notifyDataSetChanged();
                refreshAdapters();
                return true;
            }
        };
        // 子级选择完成
        param.selectDone = new ContactBookParam.SelectCallback() {
            @Override
            public boolean onSelect(List<Long> selectedIds, int callerData) {
                boolean handled = true;
                if (bookParam.selectDone != null) {
                    if (bookParam.selectDone.onSelect(selectedIds, callerData)) {
                        finish();
                    } else {
                        handled = false;
                    }
                } else {
                    setSelectionResult(selectedIds);
                    finish();
                }
                return handled;
            }
        };
        // 导航处理权交出去
        param.navigateDepart = new ContactBookParam.DepartNavigator() {
            @Override
            public boolean navigate(long toDepartId, List<Long> departPath, List<Long> selectedIds) {
                return handleNavigate(toDepartId, departPath, selectedIds);
            }
        };
        // 页面关闭请求向上传播
        param.close = new ContactBookParam.CloseListener() {
            @Override
            public void dismiss() {
                if (bookParam.close != null) {
                    bookParam.close.dismiss();
                }
                finish();
            }
        };
    }

    protected void setSelectionResult(List<Long> selectedIds) {
        Intent intent = new Intent();
        intent.putExtra(INTENT_RESULT_NAME, ListUtils.toLongArray(selectedIds));
        setResult(RESULT_OK, intent);
    }

    /**
     * Reuses the ContactUserHolder stored in the row's tag. The underline is hidden on a section's
     * last row, which is when position + 1 is a header position.
     */
    View getUserView(int position, View rowView, ViewGroup parent) {
        ContactUserHolder holder;
        if (rowView != null) {
            holder = (ContactUserHolder) rowView.getTag();
        } else {
            rowView = inflater.inflate(R.layout.contacts_item_new, parent, false);
            holder = new ContactUserHolder(rowView);
            rowView.setTag(holder);
        }
        Object obj = items.get(position);
        if (obj instanceof UserObj) {
            UserObj userObj = (UserObj) obj;
            holder.bindUser(userObj, bookParam.bShowUserLikeGroup);
            loadAvatar(holder.mAvatarView, holder.mDepartText, userObj);
            holder.mManagerView.setVisibility(bookParam.isDepartManager(userObj.getId()) ? View.VISIBLE : View.GONE);
            bindCheckBox(holder.mCheckBox, userObj);
            int sectionIndex = sectionPositions.indexOf(position + 1);
            holder.mUnderlineView.setVisibility(sectionIndex != -1 ? View.GONE : View.VISIBLE);
        }
        return rowView;
    }

    /**
     * Handles every non-user contact. The index column is 20dp wide while the index bar is enabled
     * and 1dp otherwise. As with user rows, the underline hides when the next row is a header.
     */
    protected View getDepartView(int position, View rowView, ViewGroup parent) {
        DepartHolder holder;
        if (rowView != null) {
            holder = (DepartHolder) rowView.getTag();
        } else {
            rowView = inflater.inflate(R.layout.contacts_depart_item, parent, false);
            holder = new DepartHolder(rowView);
            rowView.setTag(holder);
        }
        Object obj = items.get(position);
        if (obj instanceof Contact) {
            final Contact contact = ((Contact) obj);
            holder.bindContact(contact, new ContactManager.MemberCountCallback() {
                @Override
                public void onMemberCount(long tarId, final int count) {
                    final long departId = tarId;
                    AppHelper.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateDepartCount(departId, count);
                        }
                    });
                }
            });

            loadAvatar(holder.mAvatarView, holder.mDepartText, contact);
            bindCheckBox(holder.mCheckbox, contact);
            final ViewGroup.LayoutParams indexParams = holder.indexView.getLayoutParams();
            indexParams.width = AndroidUtils.dipToPx(indexBarEnabled ? 20.0F : 1.0F);
            holder.indexView.setLayoutParams(indexParams);
            int sectionIndex = sectionPositions.indexOf(position + 1);
            holder.mUnderline.setVisibility(sectionIndex == -1 ? View.VISIBLE : View.GONE);
        }
        return rowView;
    }

    /**
     * Searches only the rows currently on screen. The child index is the adapter position minus
     * the first visible position; for example, position 12 with first visible 10 is child 2.
     */
    void updateDepartCount(long departId, int count) {
        for (int i = mListView.getFirstVisiblePosition(); i >= 0 && i <= mListView.getLastVisiblePosition(); i++) {
            if (i >= 0 && i < items.size()) {
                final Object obj = items.get(i);
                if (obj != null && (obj instanceof DepartObj)) {
                    DepartObj depart = (DepartObj) obj;
                    if (depart.getId() == departId) {
                        View view = mListView.getChildAt(i - mListView.getFirstVisiblePosition());
                        if (view != null && view.getTag() != null && (view.getTag() instanceof DepartHolder)) {
                            DepartHolder holder = (DepartHolder) view.getTag();
                            holder.setCount(count);
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Header rows hold plain Strings in items. The cast depends on getItemViewType sending only
     * non-Contact rows here.
     */
    View getSectionView(int position, View rowView, ViewGroup parentView) {
        SectionHolder holder;
        if (rowView != null) {
            holder = (SectionHolder) rowView.getTag();
        } else {
            rowView = inflater.inflate(R.layout.section_row_view, parentView, false);
            holder = new SectionHolder(rowView);
            rowView.setTag(holder);
        }
        Object obj = items.get(position);
        String sectionText = (String) obj;
        holder.rowTitle.setText(sectionText);
        return rowView;
    }

    void loadAvatar(SimpleDraweeView avatarView, TextView smallTextView, Contact contact) {
        long cid = contact.getId();
        smallTextView.setVisibility(View.INVISIBLE);
        if (!contact.isUser()) {
            if (cid == -22) {
                avatarView.setImageURI(Uri.parse("res:///" + R.drawable.contacts_icon_root_group));
            } else if (contact.isGroup() && !((GroupObj) contact).isDepartGroup()) {
                avatarView.setImageURI(Uri.parse("res:///" + R.drawable.contacts_icon_group));
                if (contact.getAvatar() != null && contact.getAvatar().startsWith("res:///")) {
                    avatarView.setImageURI(Uri.parse(contact.getAvatar()));
                } else {
                    avatarView.setImageURI(ImageUtil.getImageUrl(contact.getAvatar(), ImageUtil.ImageType.IAMGAE_SMALL));
                }

            } else {
                avatarView.setImageURI(Uri.parse("res:///" + R.drawable.department_icon_default));
                smallTextView.setVisibility(View.VISIBLE);
                final String fullName = contact.getFullName().trim();
                if (fullName.length() > 0) {
                    String text = String.valueOf(fullName.trim().charAt(0));
                    smallTextView.setText(text);
                } else {
                    smallTextView.setText("部");
                }
                if (contact.getFullName().equals("部门")) {
                    avatarView.setImageURI(Uri.parse("res:///" + R.drawable.department_icon_title));
                    smallTextView.setVisibility(View.GONE);
                }
            }
        } else {
            ContactViews.loadAvatar(avatarView, contact);
        }
    }

    /**
     * The old listener is cleared before setChecked. Rows are recycled, so otherwise the previous
     * contact's listener would fire and toggle the wrong id. Gray ids show a disabled, unchecked
     * box.
     */
    protected void bindCheckBox(CheckBox checkBox, final Contact contact) {
        if (bookParam.isMultiSelect() && isSelectable(contact)) {
            checkBox.setFocusable(false);
            checkBox.setFocusableInTouchMode(false);
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setOnCheckedChangeListener(null);
            if (bookParam.isGraySelected(contact.getId())) {
                // 置灰的联系人不可勾选
                checkBox.setEnabled(false);
                checkBox.setChecked(false);
            } else {
                checkBox.setEnabled(true);
                checkBox.setChecked(isContactSelected(contact));
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        toggleContact(contact);
                    }
                });
            }
        } else {
            checkBox.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the activity's items and sectionPositions directly, and disables header positions so
     * that they can't be clicked. It also serves as the list's scroll listener for the pinned
     * header.
     */
    public class ContactBookAdapter extends BaseAdapter implements AbsListView.OnScrollListener, PinnedHeaderAdapter {
        public static final int TYPE_USER_ITEM = 0;
        public static final int TYPE_DEPART_ITEM = 1;
        public static final int TYPE_SECTION = 2;
        protected int mCurrentSectionPosition = 0;
        protected int mNextSectionPostion = 0;

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return !sectionPositions.contains(position);
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            final Object obj = items.get(position);
            if (obj == null || !(obj instanceof Contact)) {
                return TYPE_SECTION;
            }
            return (obj instanceof UserObj) ? TYPE_USER_ITEM : TYPE_DEPART_ITEM;
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return items.get(position).hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            View rowView = convertView;
            if (type == TYPE_USER_ITEM) {
                rowView = getUserView(position, convertView, parent);
            } else if (type == TYPE_DEPART_ITEM) {
                rowView = getDepartView(position, convertView, parent);
            } else if (type == TYPE_SECTION) {
                rowView = getSectionView(position, convertView, parent);
            }
            return rowView;
        }

        // 向下传递计算，获得当前区域的标题状态
        @Override
        public int getPinnedHeaderState(int position) {
            // Returns 2 only on the row just before the next header. It returns 1 otherwise,
            // including for an empty list, a negative position or a header row. For example, with
            // headers at [3, 7] and position 6, the current header is 3 and the next is 7, and 6
            // == 7 - 1 gives 2.
            if ((getCount() == 0) || (position < 0)) {
                return 1;
            }
            int sectionIndex = sectionPositions.indexOf(position);
            if (sectionIndex != -1) {
                return 1;
            }

            mCurrentSectionPosition = getCurrentSectionPosition(position);
            mNextSectionPostion = getNextSectionPosition(mCurrentSectionPosition);
            if ((mNextSectionPostion != -1) && (position == (mNextSectionPostion - 1))) {
                return 2;
            }
            return 1;
        }

        // 刷新当前区域的标题显示
        @Override
        public void configurePinnedHeader(View header, int position) {
            // Shows the title of the header at or above position; when there is none (-1), the
            // header text is left unchanged.
            TextView sectionView = (TextView) header.findViewById(R.id.row_title);
            mCurrentSectionPosition = getCurrentSectionPosition(position);
            int position2 = mCurrentSectionPosition;
            if (position2 >= 0 && position2 < items.size()) {
                String title = (String) items.get(position2);
                sectionView.setText(title);
            }
        }

        // 帮助方法，主要是返回活动区域标题的ID
        public int getCurrentSectionPosition(int position) {
            // Scans upwards; returns -1 when no header lies at or above position.
            int idx = -1;
            for (int i = position; i >= 0; i--) {
                boolean isSection = sectionPositions.contains(i);
                if (isSection) {
                    idx = i;
                    break;
                }
            }
            return idx;
        }

        // 帮助方法，主要是返回下一个标题的ID，没有下一个时返回传入的位置
        public int getNextSectionPosition(int position) {
            // For -1, or any position not in the list, indexOf is -1, so the first header comes
            // back. For the last header, the same position comes back.
            int idx = sectionPositions.indexOf(position);
            if ((idx + 1) < sectionPositions.size()) {
                return sectionPositions.get(idx + 1);
            }
            return position;
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // On every scroll, hands the first visible row to the list's configureHeaderView.
            if (view instanceof PinnedHeaderListView) {
                ((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }
    }

    /**
     * The current user's name followed by at most the first two contacts, each with a trailing
     * space. For example, user A with contacts [B, C, D] gives "A B C ".
     */
    static String buildGroupTitle(ArrayList<Contact> contacts) {
        StringBuilder sb = new StringBuilder(ContactManager.getCurrentUser().getFullName() + " ");
        int maxCount = contacts.size();
        if (maxCount > 2) {
            maxCount = 2;
        }
        for (int i = 0; i < maxCount; i += 1) {
            sb.append(contacts.get(i).getFullName()).append(" ");
        }
        return sb.toString();
    }

    /**
     * Shows a toast and returns false for an empty list. Otherwise it returns true as soon as the
     * request is posted, before the server answers. On success it stores a local GroupObj with the
     * returned id, name and avatar and the current user as a member, opens the chat room and
     * starts an address book sync. With closeAll it also closes the contact book pages. On failure
     * it shows the error text.
     */
    public static boolean createGroupChat(final BaseActivity activity, final List<Long> contactIds, final boolean closeAll) {
        if (contactIds.size() == 0) {
            AppHelper.showToast("请选择人员来创建群聊");
            return false;
        }
        AppHelper.showProgress("请稍候");
        PelvaraRestClient.ResultCallback cb = new PelvaraRestClient.ResultCallback() {
            @Override
            public void onResult(String error, JSONObject object, JSONArray arr, String timeToken) {
                AppHelper.dismissProgress();
                if (error == null) {
                    EventBus.getDefault().post(AppConfig.getInstance());

                    LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("crm.weibangong.ai.action.finishchatpage"));

                    final String targetId = JsonUtils2.getString(object, "groupId");
                    final String targetTitle = JsonUtils2.getString(object, "fullname");

                    // 构建本地数据模型
                    GroupObj groupObj = new GroupObj();
                    groupObj.id = StringUtils.toLong(targetId);
                    groupObj.targetType = "1";
                    groupObj.avatar = JsonUtils2.getString(object, "avatar");
                    groupObj.fullname = targetTitle;
                    groupObj.addMember(StringUtils.toLong(Account.getInstance().getUserId()));
                    ContactManager.getInstance().putContact(groupObj);

                    // 打开群聊页面
                    Router.openChatRoom(activity, targetId, targetTitle, "1");

                    // 同步通讯录
                    ContactManager.getInstance().syncAddressBook();
                    // 自动关闭自己
                    if (closeAll) {
                        ContactBookActivity.closeAllActivity();
                    }
                } else {
                    AppHelper.showToast(error);
                }
            }
        };

        JSONObject jsonObject = new JSONObject();
        JsonUtils2.putObject(jsonObject, "userIds", Contact.buildJsonIds(contactIds));
        JsonUtils2.putObject(jsonObject, "fullname", buildGroupTitle(ContactManager.getInstance().getContacts(contactIds)));
        PelvaraRestClient.postWithResultCallback(activity, "chats", null, jsonObject.toString(), cb);
        return true;
    }

    /**
     * Horizontal strip of the selected contacts, one item per selectedIds entry by position;
     * tapping an item removes it from the selection.
     */
    public class AvatarListAdapter extends RecyclerView.Adapter {

        class AvatarViewHolder extends RecyclerView.ViewHolder {
            public View rootView;
            public TextView nameView;
            public SimpleDraweeView imageView;
            public TextView imageTextView;

            AvatarViewHolder(View v) {
                super(v);
                rootView = v;
                nameView = (TextView) v.findViewById(R.id.name);
                imageView = (SimpleDraweeView) v.findViewById(R.id.image);
                imageTextView = (TextView) v.findViewById(R.id.image_tx);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindAvatar((AvatarViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createAvatarHolder(parent, viewType);
        }

        /**
         * Looks the id up in ContactManager on every bind. Departments and department groups show
         * a default drawable with the first letter of the name, or "部" when the name is empty.
         * Other groups and users get their own default drawable and load the small avatar. The
         * shared hierarchyBuilder is changed on each bind, so every branch hands it a drawable
         * before building.
         */
        public void bindAvatar(AvatarViewHolder holder, int position) {
            final long id = selectedIds.get(position);
            final Contact contact = ContactManager.getInstance().getContact(id);
            holder.nameView.setText(contact.getFullName());
            if (contact instanceof DepartObj || (contact instanceof GroupObj) && ((GroupObj) contact).isDepartGroup()) {
                hierarchyBuilder.setPlaceholderImage(getResources().getDrawable(R.drawable.department_icon_default), ScalingUtils.ScaleType.FIT_CENTER);
                holder.imageView.setHierarchy(hierarchyBuilder.build());
                holder.imageView.setImageURI("");
                final String fullName = contact.getFullName().trim();
                if (fullName.length() > 0) {
                    String text = String.valueOf(fullName.charAt(0));
                    holder.imageTextView.setText(text);
                } else {
                    holder.imageTextView.setText("部");
                }
            } else {
                holder.imageTextView.setText("");
                if (contact instanceof GroupObj) {
                    hierarchyBuilder.setPlaceholderImage(getResources().getDrawable(R.drawable.contacts_icon_group), ScalingUtils.ScaleType.FIT_CENTER);
                } else {
                    hierarchyBuilder.setPlaceholderImage(getResources().getDrawable(R.drawable.man100), ScalingUtils.ScaleType.FIT_CENTER);
                }
                holder.imageView.setHierarchy(hierarchyBuilder.build());

                holder.imageView.setImageURI(ImageUtil.getImageUrl(contact.getAvatar(), ImageUtil.ImageType.IAMGAE_SMALL));
            }
            holder.rootView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // id is a primitive long, so this removes by value; the main list is refreshed
                    // so the row's checkbox clears.
                    selectedIds.remove(id);
                    refreshAdapters();
                    contactAdapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return selectedIds.size();
        }

        public AvatarViewHolder createAvatarHolder(ViewGroup parent, int viewType) {
            final LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = li.inflate(R.layout.gallery_item, parent, false);
            return new AvatarViewHolder(v);
        }

        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }

        @Override
        public long getItemId(int position) {
            return super.getItemId(position);
        }
    }

    /**
     * Browse pages only. At the root (-1), the create-department button shows only when there are
     * no departments and the user is an admin. On page -22, the create-group button shows only
     * when no sections were loaded.
     */
    protected void updateCreateButtons() {
        if (!bookParam.bSelectMode) {
            // add another controls for department init
            // include action create group and create department
            if (bookParam.parentId == -1L) {
                View btnCreateDepart = findViewById(R.id.createDepBtn);
                if (btnCreateDepart == null) {
                    return;
                }
                // 部门列表为空，同时是管理员才需要显示
                if (ContactManager.getInstance().getDepartCount() == 0 && Account.getInstance().isAdmin()) {
                    btnCreateDepart.setVisibility(View.VISIBLE);
                } else {
                    btnCreateDepart.setVisibility(View.GONE);
                }
            } else if (bookParam.parentId == -22L) {
                View btnCreateGroup = findViewById(R.id.createGroupBtn);
                if (btnCreateGroup == null) {
                    return;
                }
                btnCreateGroup.setVisibility(sections.size() == 0 ? View.VISIBLE : View.GONE);
            }
        }
    }

    void openCreateDepart() {
        DepartmentInfoActivity.runActivity(this, 0L);
    }

    /**
     * Opens a multi-user picker whose confirm creates the chat. createGroupChat returns true once
     * the request is sent, so the picker closes without waiting for the reply, and closeAll is
     * false here.
     */
    void openCreateGroup() {
        ContactBookParam param = ContactBookParam.buildMultiUserSelectParam("发起群聊", new ContactBookParam.SelectCallback() {
            @Override
            public boolean onSelect(List<Long> selectedIds, int callerData) {
                return ContactBookActivity.createGroupChat(ContactBookActivity.this, selectedIds, false);
            }
        });
        runActivity(ContactBookActivity.this, param);
    }

    /**
     * The bar exists only in section mode (see setupListView) and is used only with more than one
     * section. Its letters are the first character of each section name, and its final visibility
     * follows showIndexList.
     */
    protected void updateIndexBar() {
        if ((indexBarView != null) && (sections.size() > 1)) {
            mListView.setIndexBarVisibility(true);
            ArrayList<String> indexs = new ArrayList<String>(sections.size());
            mListView.setIndexBarVisibility(showIndexList);
            for (ContactGroup group : sections) {
                indexs.add(group.name.substring(0, 1));
            }
            indexBarView.setSectionArr(indexs);
        } else if (indexBarView != null) {
            mListView.setIndexBarVisibility(false);
        }
    }

    /**
     * Counts only the user rows of this page; the view exists only in the root page's footer.
     */
    protected void updateUserCount() {
        if (totalCountView != null) {
            int total = 0;
            for (Object obj : items) {
                if (obj instanceof UserObj) {
                    total++;
                }
            }
            totalCountView.setText(total + "位联系人");
        }
    }

    /**
     * When anything is selected, the label includes the count through the submit_count format
     * string.
     */
    protected void updateSubmitButton() {
        if (selectedIds.size() > 0) {
            mSelectOk.setText(String.format(getString(R.string.submit_count), selectedIds.size()));
        } else {
            mSelectOk.setText(getString(R.string.submit));
        }
    }

    /**
     * Any data that isn't department data uses section mode, which turns the index bar on.
     */
    boolean isSectionMode() {
        return !bookParam.isDepartData();
    }

    /**
     * Root browse page: parentId is -1, no selection mode, and not a search page.
     */
    boolean isRootList() {
        return bookParam.parentId == -1 && !bookParam.bSelectMode && !(this instanceof ContactSearchActivity);
    }

    /**
     * The footer with the total count goes only on the root browse page and stays hidden until
     * refreshView sees contacts. The index bar starts with the full letter array from resources
     * and receives items and sectionPositions, the same list objects that loadData refills.
     */
    void setupListView() {
        indexBarEnabled = isSectionMode();
        if (isRootList()) {
            // 根目录
            footerView = View.inflate(this, R.layout.contact_footer, null);
            totalCountView = (TextView) footerView.findViewById(R.id.contact_total);
            totalCountView.setVisibility(View.GONE);
            mListView.addFooterView(footerView);
        }
        contactAdapter = new ContactBookAdapter();
        mListView.setAdapter(contactAdapter);
        View sectionView = inflater.inflate(R.layout.section_row_view, mListView, false);
        mListView.setPinnedHeaderView(sectionView);
        if (indexBarEnabled) {
            final IndexBarView indexBar = (IndexBarView) inflater.inflate(R.layout.index_bar_view, mListView, false);
            List<String> vnav = Arrays.asList(getResources().getStringArray(R.array.sections));
            indexBar.setSectionArr(vnav);
            indexBar.setData(mListView, items, sectionPositions);
            mListView.setIndexBarView(indexBar);
            indexBarView = indexBar;
            View previewView = inflater.inflate(R.layout.preview_view, mListView, false);
            mListView.setPreviewView(previewView);
        }
        mListView.setOnScrollListener(contactAdapter);
    }

    /**
     * Guides run 100 ms after a refresh and only on browse pages: the contact guide at the root
     * and the department guide on page -22.
     */
    private void showGuides() {
        if(!bookParam.bSelectMode) {
            AppHelper.runOnUiThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    if (bookParam.parentId == -1) {
                        //通讯录
                        showContactGuide();
                    } else if (bookParam.parentId == -22) {
                        showDepartGuide();
                    }
                }
            }, 100L);
        }
    }

    /**
     * On the first visit it shows the intro dialog and moves on to the next guide when the dialog
     * closes. Later visits go straight to the admin add-member guide or the long-press guide. Each
     * guide writes its preference flag once shown, so each appears only once.
     */
    private void showContactGuide() {
        if (isResumed) {
            SharedPreferences prefs = getPreferences(0);
            boolean firstLoad = prefs.getBoolean("first_time_load_contact", true);
            if (firstLoad) {
                GuideDialog dialog = new GuideDialog(this);
                dialog.show();
                dialog.setImage(R.drawable.guide_pic_contact).
                        setGuideTitle(R.string.guide_str_contact).
                        setDetail(R.string.guide_str_contact_detail);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (Account.getInstance().isAdmin()) {
                            showAddMemberGuide();
                        } else {
                            showLongCLickGuide();
                        }
                    }
                });
                prefs.edit().putBoolean("first_time_load_contact", false).apply();
            } else {
                if (Account.getInstance().isAdmin()) {
                    showAddMemberGuide();
                } else {
                    showLongCLickGuide();
                }
            }
        }
    }

    private void showDepartGuide() {
        if (isResumed) {
            SharedPreferences prefs = getPreferences(0);
            boolean firstLoad = prefs.getBoolean("first_time_load_doc_center", true);
            if (firstLoad) {
                GuideDialog dialog = new GuideDialog(this);
                dialog.show();
                dialog.setImage(R.drawable.guide_pic_department).
                        setGuideTitle(R.string.guide_str_department).
                        setDetail(R.string.guide_str_department_detail);
                prefs.edit().putBoolean("first_time_load_doc_center", false).apply();
            }
        }
    }

    /**
     * Points at the toolbar's create item, and after it is dismissed continues with the long-press
     * guide.
     */
    public void showAddMemberGuide() {
        if (!isResumed || toolbar == null) {
            return;
        }
        SharedPreferences prefs = getPreferences(0);
        boolean firstLoad = prefs.getBoolean("guide_for_add_member", true);
        if (firstLoad) {
            new UserGuideWindow.Builder(this)
                    .addStep(toolbar.findViewById(R.id.create), 1, getString(R.string.guide_for_contact_add), new UserGuideWindow.DismissListener() {
                        @Override
                        public void onDismiss() {
                            showLongCLickGuide();
                        }
                    })
                    .build().show();
            prefs.edit().putBoolean("guide_for_add_member", false).apply();
        }
    }

    /**
     * Needs at least five rows and a fifth child view on screen. The flag is saved only when the
     * guide actually shows, so a later refresh tries again.
     */
    public void showLongCLickGuide() {
        if (!isResumed) {
            return;
        }
        SharedPreferences prefs = getPreferences(0);
        boolean firstLoad = prefs.getBoolean("guide_for_long_click", true);
        if (firstLoad && items.size() >= 5) {
            View fifthItem = mListView.getChildAt(4);
            if (fifthItem != null) {
                new UserGuideWindow.Builder(this)
                        .addStep(fifthItem, 0, getString(R.string.guide_for_add_contact_to_phone))
                        .build().show();
                prefs.edit().putBoolean("guide_for_long_click", false).apply();
            }
        }
    }
}
