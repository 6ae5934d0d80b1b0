/*
 * Shows a task list split into an unfinished and a finished tab, each a TaskListFragment that is
 * swapped into R.id.fragment when its header is tapped. The launch mode decides the title, whether
 * the FAB is shown (hidden in mode 8, which sets fromProject) and the menu icons. In mode 7 it
 * also loads subordinate ids from the server and offers a filter dialog. Filter and sort choices
 * are not applied here but posted as OnTaskListChengeEvent on the default EventBus. onCreate's
 * order matters: mode must be resolved before initProjectFilter and initViews read it, and the
 * fragments must exist before switchTab shows one.
 */
package com.pelvara.app.oa.projects;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.airbnb.deeplinkdispatch.DeepLink;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.dialog.BottomDialog;
import com.pelvara.app.oa.projects.dialog.SubordinateTaskDialog;
import com.pelvara.app.oa.projects.event.OnTaskListChengeEvent;
import com.pelvara.app.oa.projects.fragment.TaskListFragment;
import com.pelvara.app.oa.projects.model.BottomDialogModel;
import com.pelvara.app.oa.projects.utils.ProjectRouter;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.SafeClickListener;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.sdk.utils.JsonUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.statistic.StatisticFacade;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import de.greenrobot.event.EventBus;

/**
 * 任务列表页，分未完成和已完成两个标签
 */
@DeepLink("qywzk://task/lists")
public class TaskListNActivity extends BaseActivity {

    private FragmentManager fragmentManager;
    /**
     * Each is created once in createFragments and reused on every tab switch rather than
     * recreated.
     */
    private TaskListFragment doingFragment, completedFragment; //未完成,已完成
    private FloatingActionButton fab;
    /**
     * Comes from the intent, either as a parsed deep-link string or an int extra; mode 7 and mode
     * 8 switch on extra behaviour in this class.
     */
    private int mode;
    private boolean fromProject;
    private long projectId;

    private SubordinateTaskDialog subordinateDialog;
    private BottomDialog sortDialog;
    /**
     * The last map submitted through the subordinate dialog; it is only forwarded in an event,
     * never read back here.
     */
    private Map<String, String> selectedFilter;
    /**
     * Filled by loadSubordinates; the same list object is handed to the dialog at construction and
     * again through setPrincipals.
     */
    private ArrayList<Long> subordinateIds = new ArrayList<>();
    /**
     * Stays false until loadSubordinates finds at least one id; it drives the mode-7 visibility of
     * action_create and the result of isUnderMember.
     */
    private boolean hasSubordinates = false;
    /**
     * Starts true so the switchTab(false) call at the end of onCreate gets past the equality guard
     * and shows the unfinished tab; starting false would make that call return early with no
     * fragment shown.
     */
    private boolean showingCompleted = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_list_layout);
        // A deep link carries "mode" as a string extra, and readDeepLinkMode parses it. A normal
        // launch carries it as an int extra with 0 as the default, so the int read runs only when
        // the deep-link flag is absent.
        if (!readDeepLinkMode()) {
            mode = getIntent().getIntExtra("mode", 0);
        }
        fragmentManager = getSupportFragmentManager();
        initToolbar2();
        setTitle(ProjectRouter.getBacklogTitle(this, mode));
        // Must run after mode is known, because fromProject is derived from it.
        initProjectFilter();
        // Runs after initProjectFilter because the FAB visibility reads fromProject.
        initViews();
        initSortDialog();
        createFragments();

        if (mode == 7) { //下属待办
            // Built before loadSubordinates starts, because the load callback calls setPrincipals
            // on this dialog.
            subordinateDialog = new SubordinateTaskDialog(this, subordinateIds,
                    new SubordinateTaskDialog.FilterSubmitCallback() {
                        @Override
                        public void onFilterSubmit(Map<String, String> filters) {
                            selectedFilter = filters;
                            // Both int slots carry -1 and the third argument carries the chosen
                            // filters, whereas the sort path fills the second slot and leaves the
                            // map null.
                            EventBus.getDefault().post(new OnTaskListChengeEvent(-1, -1, selectedFilter));
                        }
                    });
            loadSubordinates();
        }
        switchTab(false);
    }

    /**
     * Returns whether the deep-link flag is set; only then is mode parsed from the string extra,
     * so the flag, not the presence of the string, picks which extra is read.
     */
    private boolean readDeepLinkMode() {
        boolean deepLink = getIntent().getBooleanExtra("is_deep_link_flag", false);
        if (deepLink) {
            mode = StringUtils.toInt(getIntent().getStringExtra("mode"));
        }
        return deepLink;
    }

    /**
     * fromProject is true only for mode 8, while projectId is taken from AppHelper regardless of
     * mode and stays 0 when no value is stored. If the stored value is not a Long, the cast
     * throws, the exception is logged, and projectId keeps 0 while fromProject is already set.
     */
    private void initProjectFilter() {
        try {
            fromProject = this.mode == 8;
            Object object = AppHelper.takeValue("projectId");
            if (object != null) {
                this.projectId = (Long) object;
            }
        } catch (Exception exception) {
            Logger.error("TaskListNActivity", exception.getMessage());
        }
    }

    private void initViews() {
        fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(clickListener);
        findViewById(R.id.doing_layout).setOnClickListener(clickListener);
        findViewById(R.id.complete_layout).setOnClickListener(clickListener);
        fab.setVisibility(fromProject ? View.GONE : View.VISIBLE);
    }

    /**
     * replace removes whatever fragment is in the container; commitAllowingStateLoss lets the
     * commit go through even after state is saved instead of throwing, at the cost of the change
     * possibly not being restored.
     */
    private void showFragment(Fragment fragment) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fragment, fragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Does nothing when the requested tab is already showing; otherwise it recolours both labels,
     * swaps the indicators and replaces the fragment.
     */
    private void switchTab(boolean isCompleted) {
        if (showingCompleted == isCompleted) {
            return;
        }
        showingCompleted = isCompleted;
        TextView doingTxt = (TextView) findViewById(R.id.doing_txt);
        TextView completeTxt = (TextView) findViewById(R.id.complete_txt);
        if (isCompleted) {
            completeTxt.setTextColor(getResources().getColor(R.color.official_blue));
            doingTxt.setTextColor(getResources().getColor(R.color.task_home_txt_color_gray));
            findViewById(R.id.indicator_complete).setVisibility(View.VISIBLE);
            findViewById(R.id.indicator_doing).setVisibility(View.GONE);
            showFragment(completedFragment);
        } else {
            doingTxt.setTextColor(getResources().getColor(R.color.official_blue));
            completeTxt.setTextColor(getResources().getColor(R.color.task_home_txt_color_gray));
            findViewById(R.id.indicator_complete).setVisibility(View.GONE);
            findViewById(R.id.indicator_doing).setVisibility(View.VISIBLE);
            showFragment(doingFragment);
        }
    }

    /**
     * The two fragments differ only in the isCompleted argument.
     */
    private void createFragments() {
        doingFragment = new TaskListFragment();
        Bundle bundle1 = new Bundle();
        bundle1.putBoolean("isCompleted", false);
        doingFragment.setArguments(bundle1);

        completedFragment = new TaskListFragment();
        Bundle bundle2 = new Bundle();
        bundle2.putBoolean("isCompleted", true);
        completedFragment.setArguments(bundle2);
    }

    private void initSortDialog() {
        sortDialog = new BottomDialog(this, new BottomDialog.Listener() {
            @Override
            public void onItemSelected(BottomDialogModel model) {
                // 将底部弹窗的选项映射为列表排序方式
                int sort = -1;
                // Maps the chosen option to a sort value; for example state 5 gives 126 and state
                // 3 gives 4. Any state not listed leaves sort at -1, and that value is still
                // posted.
                switch (model.state) {
                    case 4:
                        sort = 0;
                        break;
                    case 5:
                        sort = 126;
                        break;
                    case 3:
                        sort = 4;
                        break;
                    case 6:
                        sort = 10;
                        break;
                    case 7:
                        sort = 6;
                        break;
                }
                // The first slot is -1 and the filter map is null, so only the sort value changes
                // in this event.
                EventBus.getDefault().post(new OnTaskListChengeEvent(-1, sort, null));
            }
        });
    }

    private SafeClickListener clickListener = new SafeClickListener() {
        @Override
        public void onSingleClick(View v) {
            switch (v.getId()) {
                case R.id.fab:
                    // The FAB opens TaskActivity and records a custom statistics event.
                    TaskActivity.runActivity(TaskListNActivity.this);
                    StatisticFacade.trackCustomEvent("M10547");
                    break;
                case R.id.doing_layout:
                    switchTab(false);
                    break;
                case R.id.complete_layout:
                    switchTab(true);
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        // super.onDestroy runs first, then each fragment's onDestroy is called directly and the
        // references are dropped; any exception is printed instead of propagating.
        try {
            super.onDestroy();
            if (doingFragment != null) {
                doingFragment.onDestroy();
                doingFragment = null;
            }
            if (completedFragment != null) {
                completedFragment.onDestroy();
                completedFragment = null;
            }
            fragmentManager = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs again after each invalidateOptionsMenu from loadSubordinates. In mode 7, action_create
     * appears only once hasSubordinates is true and uses a different icon; in other modes it is
     * always shown with the search icon.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.task_list_menu, menu);
        if (mode == 7) {
            menu.findItem(R.id.action_create).setVisible(hasSubordinates);
            menu.findItem(R.id.action_create).setIcon(R.drawable.ic_taskgrade_search_black);
            menu.findItem(R.id.action_grade_search).setVisible(true);
            menu.findItem(R.id.action_grade_search).setIcon(R.drawable.ic_sort_black);
        } else {
            menu.findItem(R.id.action_create).setVisible(true);
            menu.findItem(R.id.action_create).setIcon(R.drawable.ic_search_black);
            menu.findItem(R.id.action_grade_search).setVisible(true);
            menu.findItem(R.id.action_grade_search).setIcon(R.drawable.ic_sort_black);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // In mode 7 action_create opens the subordinate filter dialog; in other modes it opens
        // search. Both handled items return true, and only other items reach super.
        if (item.getItemId() == R.id.action_create) {
            if (mode == 7) { //下属待办
                if (subordinateDialog != null) {
                    subordinateDialog.show();
                }
            } else {
                ProjectRouter.openSearchByType(this, 3);
            }
        } else if (item.getItemId() == R.id.action_grade_search) {
            if (sortDialog != null) {
                sortDialog.show(2);
            }
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Requests "sub/task/detail" with no parameters and reads the "user" array from the result
     * object; a null object leaves all state unchanged. Each element is read as a long, and an
     * element that fails is printed and skipped.
     */
    private void loadSubordinates() {
        PelvaraRestClient.getWithResultCallback(this, "sub/task/detail", null, new PelvaraRestClient.ResultCallback() {
            @Override
            public void onResult(String code, JSONObject jsonObject, JSONArray jsonArray, String msg) {
                if (jsonObject != null) {
                    JSONArray array = JsonUtils.getJSONArray(jsonObject, "user");
                    for (int i = 0; i < array.length(); i++) {
                        try {
                            subordinateIds.add(array.getLong(i));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // For example, [12, 34] gives two ids, so the dialog gets them,
                    // hasSubordinates becomes true and the rebuilt menu shows action_create. An
                    // empty array hides it instead and posts an event with 0 in the first slot.
                    if (subordinateIds.size() > 0) {
                        subordinateDialog.setPrincipals(subordinateIds);
                        hasSubordinates = true;
                        TaskListNActivity.this.invalidateOptionsMenu();
                    } else {
                        hasSubordinates = false;
                        TaskListNActivity.this.invalidateOptionsMenu();
                        EventBus.getDefault().post(new OnTaskListChengeEvent(0, -1, null));
                    }
                }
            }
        });
    }

    /**
     * Also true while the subordinate request is still pending, since hasSubordinates starts
     * false.
     */
    public boolean isUnderMember() {
        return mode == 7 && !hasSubordinates;
    }

    public boolean isFromProject() {
        return fromProject;
    }

    public long getProjectId() {
        return projectId;
    }

    public int getMode() {
        return mode;
    }
}
