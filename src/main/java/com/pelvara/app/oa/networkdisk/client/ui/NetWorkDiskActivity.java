/*
 * Hosts the network-disk screen and acts as the NetDiskView for a DiskPresenter, swapping between
 * a disk, a project and a recent-files fragment in one content frame. onCreate reads the launch
 * intent into fields, builds the views and shows the disk fragment, then asks the presenter to
 * load content; the presenter's view callbacks then set the title, the menu and the bottom
 * selection bar. The selected-file list, the current fragment and the stored sort type are shared
 * state that the title menu, toolbar menu, sort popup, selection dialog and result paths all read
 * or update. The selection leaves the screen as an extra on the result intent, through submit,
 * back or cancel.
 */
package com.pelvara.app.oa.networkdisk.client.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.airbnb.deeplinkdispatch.DeepLink;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.views.QuickMenu;
import com.pelvara.app.oa.networkdisk.NetDiskNavigator;
import com.pelvara.app.oa.networkdisk.client.mvp.BasePresenter;
import com.pelvara.app.oa.networkdisk.client.mvp.MVPBaseActivity;
import com.pelvara.app.oa.networkdisk.client.mvp.presenter.DiskPresenter;
import com.pelvara.app.oa.networkdisk.client.mvp.view.FileOperationView;
import com.pelvara.app.oa.networkdisk.client.mvp.view.NetDiskView;
import com.pelvara.app.oa.networkdisk.client.ui.disk.ActivityResultHandler;
import com.pelvara.app.oa.networkdisk.client.ui.disk.DiskFragment;
import com.pelvara.app.oa.networkdisk.client.ui.project.ProjectFragment;
import com.pelvara.app.oa.networkdisk.client.ui.recent.RecentFragment;
import com.pelvara.app.oa.networkdisk.model.Access;
import com.pelvara.app.oa.networkdisk.model.FolderModel;
import com.pelvara.app.oa.networkdisk.view.dialog.FileCheckedAdapter;
import com.pelvara.app.oa.networkdisk.view.dialog.FileCheckedDialog;
import com.pelvara.app.oa.networkdisk.view.widget.OnMenuItemSelectedListener;
import com.pelvara.lib.account.store.SettingsStore;
import com.pelvara.lib.statistic.StatisticFacade;
import com.lanritor.file.model.CommonFileModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@DeepLink({"qywzk://netdisk"})
public class NetWorkDiskActivity extends MVPBaseActivity implements NetDiskView, ActivityResultHandler.ResultCallback {

    // Settings key under which the chosen sort type, 0 or 2, is kept per user and read again on
    // the next launch.
    private static final String SORT_ACCESS_TYPE = "key_disk_sort_type";

    private FolderModel folder;
    // Mode read from the "action" extra, 800 when absent; it picks the back-press result, which
    // menu showDiskFragment sets, and is passed to every fragment.
    private int action;
    private boolean folderType;
    private boolean projectType;

    private View titleView;
    private TextView titleText;
    private ListPopupWindow sortPopup;
    private View bottomChooseView;
    private TextView chooseBtn;
    private TextView submitBtn;


    // Either 0 or 2, the same values the sort popup writes; it marks the checked row and is handed
    // to new disk and project fragments as "disk_sort_type".
    private int sortType = 0;
    private String chatTitle;

    // Selected files shared by the submit button, the selection dialog, back press and the current
    // fragment; it may be null when the intent carries no list.
    private List<CommonFileModel> checkedFiles;

    private ActivityResultHandler diskHelper;

    // The fragment switchFragment last attached, or null before the first switch; every menu and
    // result path casts it by type.
    private Fragment currentFragment;

    // The base class stores this in presenter; onCreate casts that field to DiskPresenter, so a
    // subclass overriding createDiskPresenter keeps the cast valid.
    @Override
    protected BasePresenter createPresenter() {
        return createDiskPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.net_disk_activity);

        // Created before anything else so onActivityResult can always forward to it.
        diskHelper = new ActivityResultHandler(this, this);

        // Intent fields must be read first: initViews shows the disk fragment, whose arguments and
        // menu depend on action, folderType and sortType.
        readIntentExtras(getIntent());
        initViews();
        ((DiskPresenter) presenter).loadDiskContent(action, folderType, projectType);
        trackProjectEntry();
    }

    private void trackProjectEntry() {
        // Checking hasExtra first keeps equals from being called on a missing extra; the event is
        // recorded only for the "_from_project" source.
        if (this.getIntent().hasExtra("_from") && this.getIntent().getStringExtra("_from").equals("_from_project")) {
            StatisticFacade.trackEvent("M00068");
        }
    }

    private void readIntentExtras(Intent intent) {
        folder = (FolderModel) intent.getSerializableExtra("bundle");
        action = intent.getIntExtra("action", 800);
        folderType = intent.getBooleanExtra("type_folder", false);
        projectType = intent.getBooleanExtra("type_project", false);
        // Unchecked cast; the list is used as-is, so later changes made through the dialog alter
        // this same object.
        checkedFiles = (List<CommonFileModel>) intent.getSerializableExtra("checked_file_list");
        chatTitle = intent.getStringExtra("chat_title_key");

        sortType = SettingsStore.getInstance().getUserInt(SORT_ACCESS_TYPE, 0);
    }

    private void initViews() {
        bottomChooseView = findViewById(R.id.bottom_choose_view);
        // Hidden until a choose-mode callback shows it.
        bottomChooseView.setVisibility(View.GONE);
        chooseBtn = (TextView) findViewById(R.id.choosed_btn);
        submitBtn = (TextView) findViewById(R.id.submit_btn);

        titleView = LayoutInflater.from(this).inflate(R.layout.net_disk_title_selector_view, null);
        titleText = (TextView) titleView.findViewById(R.id.title);
        // Ids match those from buildTitleItems: 1 opens the disk fragment and 3 the recent one; id
        // 2 opens the project fragment.
        new QuickMenu(this, titleText, buildTitleItems(), new QuickMenu.OnMenuItemSelectedListener() {
            @Override
            public void onItemSelected(int resId, String title) {
                if (1 == resId) {
                    showDiskFragment();
                } else if (2 == resId) {
                    showProjectFragment();
                } else if (3 == resId) {
                    showRecentFragment();
                }
            }
        }).setExpanded(true);

        // Shown at once, so currentFragment is set before the presenter callbacks that test its
        // type.
        showDiskFragment();

        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty or missing selection shows a toast and leaves the screen open.
                if (checkedFiles == null || checkedFiles.size() == 0) {
                    showToastMessage("请选择文件");
                    return;
                }

                Intent intent = new Intent();
                // The cast is needed because putExtra takes a Serializable, not a List; the same
                // key is used by the back-press path.
                intent.putExtra("on_result_checked_file_list", (Serializable) checkedFiles);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        chooseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileCheckedDialog dialog = new FileCheckedDialog(NetWorkDiskActivity.this,
                        R.style.Theme_at_her, checkedFiles,
                        new FileCheckedAdapter.OnFileCheckedChangeListener() {
                            @Override
                            public void onFileChecked(CommonFileModel model, boolean isChecked) {
                                // After each change the two button labels are reformatted with the
                                // new count, e.g. three files give disk_choosed formatted with 3,
                                // and the list is pushed to the fragment on screen.
                                if (isChecked) {
                                    checkedFiles.remove(model);
                                } else {
                                    checkedFiles.add(model);
                                }
                                chooseBtn.setText(String.format(getString(R.string.disk_choosed), checkedFiles.size()));
                                submitBtn.setText(String.format(getString(R.string.choose_file_submit), checkedFiles.size()));

                                // A fragment that is a FileOperationView gets onFilesLoaded;
                                // RecentFragment has its own update method.
                                if (currentFragment instanceof FileOperationView) {
                                    ((FileOperationView) currentFragment).onFilesLoaded(checkedFiles);
                                } else if (currentFragment instanceof RecentFragment) {
                                    ((RecentFragment) currentFragment).updateCheckedFiles(checkedFiles);
                                }
                            }
                        });
                dialog.show();
            }
        });

        setupMenu();
    }

    private List<QuickMenu.MenuItem> buildTitleItems() {
        ArrayList<QuickMenu.MenuItem> menuItems = new ArrayList<>();
        menuItems.add(new QuickMenu.MenuItem(1, "知识库"));
        menuItems.add(new QuickMenu.MenuItem(3, "最近"));
        return menuItems;
    }

    protected DiskPresenter createDiskPresenter() {
        return new DiskPresenter(this, this);
    }

    @Override
    protected void configureMenu(Menu menu) {
        super.configureMenu(menu);
    }

    // The listener returns true when it consumed the item; the rank case leaves result false after
    // opening the popup.
    private void setupMenu() {
        setOnMenuItemSelectedListener(new OnMenuItemSelectedListener() {
            @Override
            public boolean onMenuItemSelected(int featureId) {
                boolean result = false;
                switch (featureId) {
                    case R.id.netdisk_search: {
                        if (currentFragment instanceof DiskFragment) {
                            ((DiskFragment) currentFragment).openSearch();
                        } else if (currentFragment instanceof ProjectFragment) {
                            ((ProjectFragment) currentFragment).openSearch();
                        } else if (currentFragment instanceof RecentFragment) {
                            ((RecentFragment) currentFragment).openSearch();
                        }
                        result = true;
                        break;
                    }
                    case R.id.netdisk_transmission_list: {
                        if (currentFragment instanceof DiskFragment) {
                            // Opened only when the disk fragment is shown, yet the item counts as
                            // handled for other fragments too.
                            NetDiskNavigator.getInstance().openTransmissionList(NetWorkDiskActivity.this, "key_netdisk", 0);
                        }
                        result = true;
                        break;
                    }
                    case R.id.rank: {
                        showSortMenu();
                        break;
                    }
                    case R.id.create_folder: {
                        if (currentFragment instanceof DiskFragment) {
                            ((DiskFragment) currentFragment).dismissTransfer();
                        }
                        result = true;
                        break;
                    }
                    case R.id.cancel: {
                        // An empty intent with result code 207 reports the cancel to the caller;
                        // no selection is returned.
                        Intent intent = new Intent();
                        setResult(207, intent);
                        finish();
                        result = true;
                        break;
                    }
                }
                return result;
            }
        });
    }

    // The popup is built once and cached, so its anchor, width and offsets come from the sizes at
    // first opening.
    private void showSortMenu() {
        if (sortPopup == null) {
            // The sort menu item's view in the toolbar.
            View sortAnchor = findViewById(R.id.rank);
            sortPopup = new ListPopupWindow(this);
            sortPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            sortPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

            sortPopup.setAdapter(new ArrayAdapter<String>(this,
                    R.layout.net_disk_options_menu_sort_layout, new String[]{"按名称排序", "按时间排序"}) {

                // the view type doubles as the sort type: 0 by name, 2 by time
                @Override
                public int getItemViewType(int position) {
                    return position == 1 ? 2 : 0;
                }

                @NonNull
                @Override
                public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    TextView title = (TextView) view.findViewById(R.id.rank_by);
                    // Each row's check mark is recomputed from sortType whenever the list draws,
                    // so the mark follows the last choice.
                    setCheckIcon(title, sortType == getItemViewType(position));
                    return view;
                }
            });

            sortPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Row 0 maps to sort type 0 and row 1 to 2; the disk fragment takes it through
                    // setPage and the project fragment through setSortType, while the recent
                    // fragment gets nothing.
                    switch (position) {
                        case 0: {
                            if (currentFragment instanceof DiskFragment) {
                                ((DiskFragment) currentFragment).setPage(0);
                            } else if (currentFragment instanceof ProjectFragment) {
                                ((ProjectFragment) currentFragment).setSortType(0);
                            }
                            // Stored and cached together, so the check mark, the next launch and
                            // new fragment arguments agree.
                            SettingsStore.getInstance().putUserInt(SORT_ACCESS_TYPE, 0);
                            sortType = 0;
                            break;
                        }
                        case 1: {
                            if (currentFragment instanceof DiskFragment) {
                                ((DiskFragment) currentFragment).setPage(2);
                            } else if (currentFragment instanceof ProjectFragment) {
                                ((ProjectFragment) currentFragment).setSortType(2);
                            }
                            SettingsStore.getInstance().putUserInt(SORT_ACCESS_TYPE, 2);
                            sortType = 2;
                            break;
                        }
                    }
                    if (sortPopup != null) {
                        sortPopup.dismiss();
                    }
                }
            });
            sortPopup.setAnchorView(sortAnchor);
            sortPopup.setModal(true);
            // This second width replaces WRAP_CONTENT and is the width the horizontal offset below
            // uses.
            sortPopup.setWidth((int) getResources().getDimension(R.dimen.action_button_min_width_overlay));
            // Moves the popup left by its extra width plus a margin: an anchor 120 wide, a popup
            // 200 wide and a dimension of 8 give 120 - 200 - 8 = -88.
            sortPopup.setHorizontalOffset((int) (sortAnchor.getWidth() - sortPopup.getWidth() - getResources().getDimension(R.dimen.options_menu_top_offset)));
            // A negative anchor height lifts the popup over the menu item, then the dimension
            // pushes it back down a little.
            sortPopup.setVerticalOffset((int) (-sortAnchor.getHeight() + getResources().getDimension(R.dimen.options_menu_right_offset)));
        }
        sortPopup.show();
    }

    private void setCheckIcon(TextView title, boolean isCheck) {
        if (title == null) return;

        Drawable checkIcon;
        if (isCheck) {
            // The transparent drawable for unchecked rows keeps every row's text at the same
            // indent.
            checkIcon = getResources().getDrawable(R.drawable.ic_check_blue);
        } else {
            checkIcon = getResources().getDrawable(R.drawable.ic_transparent);
        }

        if (checkIcon != null) {
            // setCompoundDrawables, unlike the intrinsic-bounds variant, draws nothing unless
            // bounds are set first.
            checkIcon.setBounds(0, 0, checkIcon.getMinimumWidth(), checkIcon.getMinimumHeight());
            title.setCompoundDrawables(checkIcon, null, null, null);
        }
    }

    @Override
    public void showGuideView() {
    }

    // Only the initTitle argument depends on the flag, 10 when true and 142 when false; the bottom
    // bar stays hidden either way.
    @Override
    public void normalDiskView(boolean isShowBottomView) {
        bottomChooseView.setVisibility(View.GONE);
        if (isShowBottomView) {
            initTitle(titleView, 10);
        } else {
            initTitle(titleView, 142);
        }
    }

    @Override
    public void normalDiskContentView(boolean isShowBottomView) {
        bottomChooseView.setVisibility(View.GONE);
        if (currentFragment instanceof DiskFragment) {
            ((DiskFragment) currentFragment).setVisibility(View.VISIBLE);
        }
        // Inside a folder the title is the folder name, or empty when no folder came with the
        // intent.
        initTitle(folder == null ? "" : folder.name, 142);
    }

    @Override
    public void normalProjectRootView(boolean isShowBottom) {
        bottomChooseView.setVisibility(View.GONE);
        initTitle(titleView, 10);
    }

    @Override
    public void normalProjectContentView(boolean isShowBottom) {
        bottomChooseView.setVisibility(View.GONE);
        if (currentFragment instanceof ProjectFragment) {
            ((ProjectFragment) currentFragment).setFabVisibility(View.VISIBLE);
        }
        initTitle(folder == null ? "" : folder.name, 14);
    }

    @Override
    public void chooseDiskView() {
        bottomChooseView.setVisibility(View.VISIBLE);
        initTitle(titleView, 10);

        // Refreshes both button counts and hands the current list to the fragment now that the bar
        // is visible.
        setChooseFiles(checkedFiles);
    }

    @Override
    public void chooseDiskContentView() {
        bottomChooseView.setVisibility(View.VISIBLE);
        initTitle(folder == null ? "" : folder.name, 10);

        setChooseFiles(checkedFiles);
    }

    @Override
    public void chooseMiddleFileCancel(List<CommonFileModel> files) {
        // Replaces the shared selection with the list given, through the same label and fragment
        // refresh.
        setChooseFiles(files);
    }

    @Override
    public void actionView() {
        bottomChooseView.setVisibility(View.GONE);
        // A separate title view, local to this method; the field titleView and its titleText are
        // not used here.
        View titleView = LayoutInflater.from(this).inflate(R.layout.net_disk_action_title_view, null);
        initTitle(titleView, 32);

        TextView titleText = ((TextView) titleView.findViewById(R.id.subtitle));
        // Falls back to "知识库" when no folder was passed.
        titleText.setText(folder == null ? "知识库" : folder.name);

        showDiskFragment();
    }

    @Override
    public void chatGroupView() {
        bottomChooseView.setVisibility(View.GONE);
        // Uses the "chat_title_key" extra when present and a fixed "群文档" otherwise.
        initTitle(TextUtils.isEmpty(chatTitle) ? "群文档" : chatTitle, 8);

        showRecentFragment();
    }

    // A non-null list becomes the shared selection; with null the stored list is kept but both
    // labels show 0, and the fragment still receives the stored list.
    public void setChooseFiles(@Nullable List<CommonFileModel> checkedList) {
        if (checkedList != null) {
            checkedFiles = checkedList;
            chooseBtn.setText(String.format(getString(R.string.disk_choosed), checkedFiles.size()));
            submitBtn.setText(String.format(getString(R.string.choose_file_submit), checkedFiles.size()));
        } else {
            chooseBtn.setText(String.format(getString(R.string.disk_choosed), 0));
            submitBtn.setText(String.format(getString(R.string.choose_file_submit), 0));
        }

        if (currentFragment instanceof DiskFragment) {
            ((DiskFragment) currentFragment).onFilesLoaded(checkedFiles);
        } else if (currentFragment instanceof RecentFragment) {
            ((RecentFragment) currentFragment).updateCheckedFiles(checkedFiles);
        }
    }

    public void showDiskFragment() {
        titleText.setText("知识库");
        // For actions 804, 806 and 807 the menu is left as it was; every other action gets
        // initMenu(142).
        if (action != 806 && action != 807 && action != 804) {
            initMenu(142);
        }
        switchFragment(1, DiskFragment.class.getName());
    }

    public void showProjectFragment() {
        titleText.setText("项目");
        switchFragment(2, ProjectFragment.class.getName());
        // The menu is chosen after the switch and depends only on folderType: 14 inside a folder,
        // 10 otherwise.
        if (folderType) {
            initMenu(14);
        } else {
            initMenu(10);
        }
    }

    public void showRecentFragment() {
        titleText.setText("最近");
        initMenu(8);
        switchFragment(3, RecentFragment.class.getName());
    }

    @Override
    public void onActionSuccess(Intent data, int accessType) {
        // Only an upload-create success with the disk fragment on screen hides that fragment;
        // other results change nothing here.
        if (accessType == Access.UPLOAD_Create.getIndex() && currentFragment instanceof DiskFragment) {
            ((DiskFragment) currentFragment).setVisibility(View.GONE);
        }
    }

    // The first int picks the argument bundle and the tag names the fragment class; an empty tag
    // does nothing.
    private void switchFragment(int fragment, String tag) {
        if (!TextUtils.isEmpty(tag)) {
            Fragment fragmentByTag = getSupportFragmentManager().findFragmentByTag(tag);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // The old fragment is detached, not removed, so its instance stays in the manager and
            // can be re-attached by tag with its state.
            if (currentFragment != null) {
                transaction.detach(currentFragment);
            }
            // A fragment is built with arguments only the first time; later switches re-attach the
            // existing one, so its arguments stay as they were at creation.
            if (fragmentByTag == null) {
                fragmentByTag = Fragment.instantiate(this, tag);
                if (fragment == 3) {
                    fragmentByTag.setArguments(buildChatArguments());
                } else if (fragment == 2) {
                    fragmentByTag.setArguments(buildProjectArguments());
                } else if (fragment == 1) {
                    fragmentByTag.setArguments(buildDiskArguments());
                }
                transaction.add(R.id.content_frame, fragmentByTag, tag);
            } else {
                transaction.attach(fragmentByTag);
            }
            currentFragment = fragmentByTag;
            transaction.commit();
            // Runs the transaction at once, so the fragment is attached before callers use
            // currentFragment right after the switch.
            getSupportFragmentManager().executePendingTransactions();
        }
    }

    private Bundle buildDiskArguments() {
        Bundle args = new Bundle();
        args.putInt("action", action);
        args.putBoolean("type_folder", folderType);
        args.putSerializable("bundle", folder);
        args.putSerializable("folder_list", getIntent().getSerializableExtra("folder_list"));
        args.putSerializable("file_list", getIntent().getSerializableExtra("file_list"));
        // Read again from the intent, so a fragment created later starts from the launch
        // selection, not the current checkedFiles.
        args.putSerializable("checked_file_list", getIntent().getSerializableExtra("checked_file_list"));
        args.putInt("max_choose_size", getIntent().getIntExtra("max_choose_size", 0));
        args.putSerializable("folder_path_list", getIntent().getSerializableExtra("folder_path_list"));
        args.putInt("disk_sort_type", sortType);
        return args;
    }

    // Carries the same keys and values as buildDiskArguments.
    private Bundle buildProjectArguments() {
        Bundle args = new Bundle();
        args.putInt("action", action);
        args.putBoolean("type_folder", folderType);
        args.putSerializable("bundle", folder);
        args.putSerializable("folder_list", getIntent().getSerializableExtra("folder_list"));
        args.putSerializable("file_list", getIntent().getSerializableExtra("file_list"));
        args.putSerializable("checked_file_list", getIntent().getSerializableExtra("checked_file_list"));
        args.putInt("max_choose_size", getIntent().getIntExtra("max_choose_size", 0));
        args.putSerializable("folder_path_list", getIntent().getSerializableExtra("folder_path_list"));
        args.putInt("disk_sort_type", sortType);

        return args;
    }

    // Unlike the disk and project bundles it has no folder, folder type, path list or sort type,
    // but adds "chat_group_single".
    private Bundle buildChatArguments() {
        Bundle args = new Bundle();
        args.putInt("action", action);
        args.putString("chat_group_single", getIntent().getStringExtra("chat_group_single"));
        args.putSerializable("folder_list", getIntent().getSerializableExtra("folder_list"));
        args.putSerializable("file_list", getIntent().getSerializableExtra("file_list"));
        args.putSerializable("checked_file_list", getIntent().getSerializableExtra("checked_file_list"));
        args.putInt("max_choose_size", getIntent().getIntExtra("max_choose_size", 0));
        return args;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The helper sees the result first, then the current fragment; other detached fragments
        // never get it.
        diskHelper.handleActivityResult(requestCode, resultCode, data);
        if (currentFragment != null) {
            currentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // In action 801 back returns the selection with result code 212 and finishes, skipping the
        // fab collapse and the default back handling.
        if (action == 801) {
            Intent intent = new Intent();
            intent.putExtra("on_result_checked_file_list", (Serializable) checkedFiles);
            setResult(212, intent);
            finish();
            return;
        }
        if (currentFragment instanceof DiskFragment) {
            ((DiskFragment) currentFragment).collapseFab();
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // commitAllowingStateLoss is used because state may already be saved by the time the
        // activity is destroyed, when a plain commit would throw.
        if (currentFragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.remove(currentFragment).commitAllowingStateLoss();
            getSupportFragmentManager().executePendingTransactions();
        }
        super.onDestroy();
    }

}
