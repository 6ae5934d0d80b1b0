/*
 * Shows one project's task boards in a drag-enabled pager, lets the user reorder boards and tasks,
 * and filters tasks through a tag-based search bar. onCreate starts loadProject and loadTaskBoards
 * together, and whichever finishes last renders the boards through showBoards; dataPending covers
 * the case where boards arrive before the project. The drag callbacks record the first source and
 * last target indices, and onDragEnded sends either a board move or a task move, then reloads the
 * boards. In search mode, typed keywords and panel picks become SearchTag entries in searchTags.
 * Every change to that list rebuilds the chip views and runs filterTasks, which narrows
 * allTaskBoards into taskBoards, the list the adapter draws.
 */
package com.pelvara.app.oa.projects;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.pelvara.app.oa.projects.api.ProjectStatisticApi;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.adapter.TaskBoardAdapter;
import com.pelvara.app.oa.projects.draggedviewpager.DraggedViewPager;
import com.pelvara.app.oa.projects.draggedviewpager.DragListener;
import com.pelvara.app.oa.projects.draggedviewpager.PageDragSetting;
import com.pelvara.app.oa.projects.event.OnInputMethodManagerHideEvent;
import com.pelvara.app.oa.projects.event.OnProjectChangedEvent;
import com.pelvara.app.oa.projects.event.OnTaskChangedEvent;
import com.pelvara.app.oa.projects.model.ProjectCalendarParams;
import com.pelvara.app.oa.projects.model.ProjectModel;
import com.pelvara.app.oa.projects.model.SelectProjectModel;
import com.pelvara.app.oa.projects.model.TaskBoardModel;
import com.pelvara.app.oa.projects.model.TaskDetail;
import com.pelvara.app.oa.projects.utils.ProjectPermissions;
import com.pelvara.app.oa.projects.utils.ProjectRouter;
import com.pelvara.app.oa.projects.view.AutoLinearLayout;
import com.pelvara.design.SafeClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.store.WatermarkUtil;
import com.pelvara.lib.sdk.json.JsonUtils;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.statistic.StatisticFacade;
import com.lanritor.contact.ContactManager;
import com.lanritor.contact.UserMeta;
import com.lanritor.contact.UserObj;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class ProjectDetailActivity extends BaseActivity {

    private static final String TAG = ProjectDetailActivity.class.getSimpleName();
    public static final String REQUEST_ID = "request_id";
    public static final String REQUEST_NAME = "request_name";
    /**
     * One toast reused by showMeToast, so a new message replaces the one on screen instead of
     * queuing behind it.
     */
    Toast toast;
    private TaskBoardAdapter boardAdapter;
    /**
     * 1 while the search bar is open, 0 otherwise; loadTaskBoards reads it to leave search mode
     * after a reload.
     */
    public int mode;
    /**
     * The list the adapter was built with and draws from: either allTaskBoards or a filtered copy,
     * plus a trailing id -1 entry when the user may create boards.
     */
    private ArrayList<TaskBoardModel> taskBoards = new ArrayList<>();
    /**
     * Every board from the last server load, sorted by sequence; the source for filtering,
     * principal counts and the calendar's hasTaskBoard flag.
     */
    private ArrayList<TaskBoardModel> allTaskBoards = new ArrayList<>();
    private View emptyView;
    private long projectId;
    /**
     * Number of requests still in flight; showLoading and hideLoading keep one dialog open until
     * it drops back to zero.
     */
    private int loadingCount;

    private DraggedViewPager taskPager;

    private ProjectModel project;
    private ArrayList<UserMeta> leaderUsers = new ArrayList<>();
    private ArrayList<UserMeta> participatorUsers = new ArrayList<>();
    /**
     * Active filter tags, with all keyword tags kept ahead of the other kinds by addSearchTag and
     * addSearchTags.
     */
    private List<SearchTag> searchTags = new ArrayList<>();
    /**
     * Set when boards load before the project, so loadProject's success path knows it still has to
     * render them; it is never cleared.
     */
    private boolean dataPending;

    /**
     * Adapter callbacks: adding a task opens the task editor preset to that board, and a refresh
     * request reloads every board from the server.
     */
    private TaskBoardAdapter.BoardActionListener boardListener = new TaskBoardAdapter.BoardActionListener() {
        @Override
        public void onCreateTask(TaskBoardModel board) {
            openTaskForBoard(board.id, board.title);
        }

        @Override
        public void onBoardsChanged() {
            loadTaskBoards();
        }
    };

    /**
     * Needs the project to fill the SelectProjectModel passed to TaskActivity; with no project
     * yet, it shows a network-error toast and opens nothing.
     */
    private void openTaskForBoard(long boardId, String boardName) {
        if (project == null) {
            Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
        } else {
            Bundle bundle = new Bundle();
            SelectProjectModel projectModel = new SelectProjectModel();
            projectModel.id = project.id;
            projectModel.title = project.title;
            projectModel.bgSmallUrl = project.bgSmallUrl;
            projectModel.board = new SelectProjectModel.Board(boardId, boardName);
            bundle.putSerializable("selectProjectModel", projectModel);
            // The task editor also receives the project's leader and participator ids from
            // getParticipatorIds.
            TaskActivity.runActivity(this, bundle, getParticipatorIds());
            StatisticFacade.trackCustomEvent("M10548");
        }
    }

    /**
     * Collects leader ids, then participator ids, into one array; either list may be null and is
     * then skipped, so the result can be empty but is never null. An id in both lists appears
     * twice.
     */
    private Long[] getParticipatorIds() {
        List<Long> participators = new ArrayList<>();
        if (project != null && project.leaders != null) {
            participators.addAll(Arrays.asList(project.leaders));
        }
        if (project != null && project.participators != null) {
            participators.addAll(Arrays.asList(project.participators));
        }
        return participators.toArray(new Long[participators.size()]);
    }

    /**
     * Opens the project calendar with the project title, background, member details, permission
     * bits and all member ids; like openTaskForBoard, it shows a network-error toast if the
     * project has not loaded.
     */
    private void openProjectCalendar() {
        if (project == null) {
            Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
        } else {
            ProjectCalendarParams params = new ProjectCalendarParams();
            params.projectId = projectId;
            params.title = project.title;
            params.bgSmallUrl = project.bgSmallUrl;
            ArrayList<UserMeta> users = new ArrayList<>();
            if (project.leadersInfo != null) users.addAll(project.leadersInfo);
            if (project.participatorsInfo != null) users.addAll(project.participatorsInfo);
            params.users = users;
            params.userPermission = project.userPermission;
            params.allParticipators = getParticipatorIds();
            // Counts the unfiltered boards, so neither a filter nor the trailing id -1 entry
            // changes this flag.
            params.hasTaskBoard = (allTaskBoards.size() != 0);
            ProjectRouter.openProjectCalendar(this, params);
        }
    }

    /**
     * Shows exactly one sub-panel for the chosen filter type and hides the other four.
     * TYPE_KEYWORD shows the main tag-type menu, titled with the board count, for example "3个任务板"
     * for three loaded boards. Focus always returns to the search input.
     */
    private void showSearchPanel(int type) {
        switch (type) {
            case SearchTag.TYPE_KEYWORD:
                findViewById(R.id.layout_pan_main).setVisibility(View.VISIBLE);
                findViewById(R.id.layout_pan_status).setVisibility(View.GONE);
                findViewById(R.id.layout_principal).setVisibility(View.GONE);
                findViewById(R.id.layout_pan_priority).setVisibility(View.GONE);
                findViewById(R.id.layout_pan_due_time).setVisibility(View.GONE);
                panelTitle.setText(allTaskBoards.size() + "个任务板");
                break;
            case SearchTag.TYPE_PRINCIPAL:
                findViewById(R.id.layout_pan_main).setVisibility(View.GONE);
                findViewById(R.id.layout_pan_status).setVisibility(View.GONE);
                findViewById(R.id.layout_principal).setVisibility(View.VISIBLE);
                findViewById(R.id.layout_pan_priority).setVisibility(View.GONE);
                findViewById(R.id.layout_pan_due_time).setVisibility(View.GONE);
                panelTitle.setText("负责人");
                break;
            case SearchTag.TYPE_PRIORITY:
                findViewById(R.id.layout_pan_main).setVisibility(View.GONE);
                findViewById(R.id.layout_pan_status).setVisibility(View.GONE);
                findViewById(R.id.layout_principal).setVisibility(View.GONE);
                findViewById(R.id.layout_pan_priority).setVisibility(View.VISIBLE);
                findViewById(R.id.layout_pan_due_time).setVisibility(View.GONE);
                panelTitle.setText("优先级");
                break;
            case SearchTag.TYPE_STATUS:
                findViewById(R.id.layout_pan_main).setVisibility(View.GONE);
                findViewById(R.id.layout_pan_status).setVisibility(View.VISIBLE);
                findViewById(R.id.layout_principal).setVisibility(View.GONE);
                findViewById(R.id.layout_pan_priority).setVisibility(View.GONE);
                findViewById(R.id.layout_pan_due_time).setVisibility(View.GONE);
                panelTitle.setText("状态");
                break;
            case SearchTag.TYPE_DUE_TIME:
                findViewById(R.id.layout_pan_main).setVisibility(View.GONE);
                findViewById(R.id.layout_pan_status).setVisibility(View.GONE);
                findViewById(R.id.layout_principal).setVisibility(View.GONE);
                findViewById(R.id.layout_pan_priority).setVisibility(View.GONE);
                findViewById(R.id.layout_pan_due_time).setVisibility(View.VISIBLE);
                panelTitle.setText("截止日期");
                break;
        }
        searchInput.requestFocus();
    }

    /**
     * Replaces the title bar with the search bar and shows the overlay and main panel. Panel click
     * listeners are bound here, each time search opens, rather than in initSearchViews.
     */
    private void enterSearchMode() {
        mode = 1;
        findViewById(R.id.title_bar).setVisibility(View.GONE);
        searchBar.setVisibility(View.VISIBLE);
        //底吧黑色遮罩层
        bottomLayout.setVisibility(View.VISIBLE);
        // Returning true consumes every touch on the overlay, so the boards beneath cannot be
        // tapped or dragged while searching.
        bottomLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        findViewById(R.id.layout_pan_main).setVisibility(View.VISIBLE);
        findViewById(R.id.tag_type_status).setOnClickListener(clickListener);
        findViewById(R.id.tag_type_principal).setOnClickListener(clickListener);
        findViewById(R.id.tag_type_priority).setOnClickListener(clickListener);
        findViewById(R.id.tag_type_due_time).setOnClickListener(clickListener);
        //返回
        findViewById(R.id.btn_back_due_time).setOnClickListener(clickListener);
        findViewById(R.id.btn_back_principal).setOnClickListener(clickListener);
        findViewById(R.id.btn_back_priority).setOnClickListener(clickListener);
        findViewById(R.id.btn_back_status).setOnClickListener(clickListener);
        showSearchPanel(SearchTag.TYPE_KEYWORD);
        searchInput.setFocusable(true);
        searchInput.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(searchInput, 0);
    }

    /**
     * Clears all tags and chips, puts the input back as the container's only child, and redraws
     * the unfiltered boards with the current permissions.
     */
    private void exitSearchMode() {
        AndroidUtils.hideSoftInput(this, searchInput);
        findViewById(R.id.title_bar).setVisibility(View.VISIBLE);
        searchBar.setVisibility(View.GONE);
        //底吧黑色遮罩层
        bottomLayout.setVisibility(View.GONE);
        tagContainer.removeAllViews();
        tagContainer.addView(searchInput);
        searchTags.clear();
        mode = 0;
        searchInput.setText("");
        searchInput.setHint("搜索任务");
        // Redraws directly rather than through filterTasks, because searchTags was just cleared.
        showBoards(allTaskBoards, getUserPermission());
    }

    private View searchBar;
    private View closeSearchButton;
    private AutoLinearLayout tagContainer;
    private EditText searchInput;
    private View bottomLayout;
    private LinearLayout principalContainer;
    private TextView panelTitle;

    /**
     * Builds the launch intent; onCreate reads REQUEST_ID (defaulting to 0) and REQUEST_NAME as
     * the provisional title until the project loads.
     */
    public static Intent getIntent(Context context, long projectId, String projectTitle) {
        Intent intent = new Intent(context, ProjectDetailActivity.class);
        intent.putExtra(REQUEST_ID, projectId);
        intent.putExtra(REQUEST_NAME, projectTitle);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        setContentView(R.layout.activity_project_detail);
        EventBus.getDefault().register(this);
        initToolbar2();
        // Provisional title from the intent; applyProjectSettings replaces it with the loaded
        // project's title.
        setTitle(getIntent().getStringExtra(REQUEST_NAME));
        emptyView = findViewById(R.id.empty_view);
        projectId = getIntent().getLongExtra(REQUEST_ID, 0L);
        taskPager = (DraggedViewPager) findViewById(R.id.draggable_view_pager);
        // Drag timing for the pager, in milliseconds: one delay for moving items and a longer one
        // for swapping pages.
        taskPager.setItemMoveDelay(200);
        taskPager.setPageSwapDelay(400);
        taskPager.setDraggedViewPagerListener(new DragListener() {
            @Override
            public void onDragStarted() {
                Logger.info(TAG, "onDragStarted");
            }

            // No recorded task index means only pages moved, so the drag is sent as a board move.
            // The indices are reset afterwards so the next drag starts clean.
            @Override
            public void onDragEnded() {
                Logger.info(TAG, "onDragEnded");
                if (dragStartTask == -1 && dragEndTask == -1) {
                    submitBoardMove();
                } else {
                    submitTaskMove();
                }
                dragStartBoard = -1;
                dragEndBoard = -1;
                dragStartTask = -1;
                dragEndTask = -1;
            }

            @Override
            public void onPageMoved(int fromPage, int toPage) {
                Logger.error("taskboard", "from " + fromPage + " to " + toPage);
                if (dragStartBoard == -1) {
                    dragStartBoard = fromPage;
                }
                dragEndBoard = toPage;
            }

            @Override
            public void onItemMoved(int fromPage, int fromPos, int toPage, int toPos) {
                Logger.error("task", "from page " + fromPage + " index " + fromPos + " to page " + toPage + " index " + toPos);
                if (dragStartBoard == -1) {
                    dragStartBoard = fromPage;
                }
                dragEndBoard = toPage;
                if (dragStartTask == -1) {
                    dragStartTask = fromPos;
                }
                dragEndTask = toPos;
            }
        });
        ButterKnife.bind(this);
        // The adapter shares the taskBoards list, so showBoards refills it in place and then
        // notifies the pager.
        boardAdapter = new TaskBoardAdapter(this, taskBoards, R.layout.item_project_taskboard, R.layout.item_project_task, 0);
        boardAdapter.setBoardListener(boardListener);
        taskPager.setController(boardAdapter);
        initSearchViews();
        // Both loads raise loadingCount, so the dialog appears once and closes only after both
        // requests return.
        loadProject();
        loadTaskBoards();
        // Posted so the toolbar is measured first; the watermark starts 30dp below the toolbar's
        // bottom edge.
        toolbar.post(new Runnable() {
            @Override
            public void run() {
                WatermarkUtil.addWatermark(ProjectDetailActivity.this, toolbar.getHeight() + AndroidUtils.dipToPx(30), 0);
            }
        });
    }


    /**
     * Rebuilds the leader and participator lists from the project's info lists, which may be null
     * or empty, then rebuilds the principal filter buttons.
     */
    private void loadMembers() {
        leaderUsers.clear();
        participatorUsers.clear();
        if (project != null && project.leadersInfo != null && !project.leadersInfo.isEmpty()) {
            leaderUsers.addAll(project.leadersInfo);
        }
        if (project != null && project.participatorsInfo != null && !project.participatorsInfo.isEmpty()) {
            participatorUsers.addAll(project.participatorsInfo);
        }
        showPrincipalFilters();
    }

    private void initSearchViews() {
        searchBar = findViewById(R.id.layout_search_bar);
        closeSearchButton = findViewById(R.id.btn_close_search);
        closeSearchButton.setOnClickListener(clickListener);
        tagContainer = (AutoLinearLayout) findViewById(R.id.layout_tagview_container);
        // Tapping the chip area focuses the hidden-cursor input, raises the keyboard and shows the
        // overlay again if a tap had hidden it.
        tagContainer.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                searchInput.requestFocus();
                imm.showSoftInput(searchInput, 0);
                bottomLayout.setVisibility(View.VISIBLE);
            }
        });

        searchInput = (EditText) findViewById(R.id.et_search);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Only non-empty text is parsed, so the setText("") calls inside parseSearchTags and
            // the ENTER handler do not loop back into tag creation.
            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s)) {
                    parseSearchTags();
                }
            }
        });
        searchInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = false;
                // Backspace on an empty input deletes the last chip, whatever its type; with text
                // present, the key is left to the EditText.
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN
                        && !searchTags.isEmpty() && TextUtils.isEmpty(searchInput.getText())) {
                    removeSearchTag(searchTags.get(searchTags.size() - 1));
                    handled = true;
                } else if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (!TextUtils.isEmpty(searchInput.getText())) {
                        SearchTag inputTag = new SearchTag();
                        inputTag.type = SearchTag.TYPE_KEYWORD;
                        inputTag.value = searchInput.getText().toString().trim();
                        inputTag.label = inputTag.value;
                        addSearchTag(inputTag);
                        searchInput.setText("");
                    }
                    handled = true;
                }
                return handled;
            }
        });
        searchInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchInput.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.showSoftInput(searchInput, 0);
                bottomLayout.setVisibility(View.VISIBLE);
            }
        });
        panelTitle = (TextView) findViewById(R.id.tv_pan_title);
        bottomLayout = findViewById(R.id.layout_bottom);
        principalContainer = (LinearLayout) findViewById(R.id.layout_principal_container);
        //bind listener
        View.OnClickListener priorityClickListener = new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                SearchTag tag = new SearchTag();
                tag.type = SearchTag.TYPE_PRIORITY;
                tag.label = ((TextView) v).getText().toString();
                if (v.getId() == R.id.tag_priority_low) {
                    tag.value = "0";
                } else if (v.getId() == R.id.tag_priority_mid) {
                    tag.value = "1";
                } else if (v.getId() == R.id.tag_priority_high) {
                    tag.value = "2";
                }
                addSearchTag(tag);
                showSearchPanel(SearchTag.TYPE_KEYWORD);
            }
        };
        findViewById(R.id.tag_priority_low).setOnClickListener(priorityClickListener);
        findViewById(R.id.tag_priority_mid).setOnClickListener(priorityClickListener);
        findViewById(R.id.tag_priority_high).setOnClickListener(priorityClickListener);

        // Due-time chips carry "0" to "3" for the over, tomorrow, week and month buttons;
        // matchesFilters turns each code into a time window.
        View.OnClickListener dueTimeClickListener = new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                SearchTag tag = new SearchTag();
                tag.type = SearchTag.TYPE_DUE_TIME;
                tag.label = ((TextView) v).getText().toString();
                switch (v.getId()) {
                    case R.id.tag_due_time_over:
                        tag.value = "0";
                        break;
                    case R.id.tag_due_time_tomorrow:
                        tag.value = "1";
                        break;
                    case R.id.tag_due_time_week:
                        tag.value = "2";
                        break;
                    case R.id.tag_due_time_month:
                        tag.value = "3";
                        break;
                }
                addSearchTag(tag);
                showSearchPanel(SearchTag.TYPE_KEYWORD);
            }
        };
        findViewById(R.id.tag_due_time_over).setOnClickListener(dueTimeClickListener);
        findViewById(R.id.tag_due_time_tomorrow).setOnClickListener(dueTimeClickListener);
        findViewById(R.id.tag_due_time_week).setOnClickListener(dueTimeClickListener);
        findViewById(R.id.tag_due_time_month).setOnClickListener(dueTimeClickListener);

        // Status chips carry "1" for completed and "0" for uncompleted; matchesFilters treats any
        // task status other than "0" as completed.
        View.OnClickListener statusClickListener = new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                SearchTag tag = new SearchTag();
                tag.type = SearchTag.TYPE_STATUS;
                tag.label = ((TextView) v).getText().toString();
                switch (v.getId()) {
                    case R.id.tag_status_completed:
                        tag.value = "1";
                        break;
                    case R.id.tag_status_uncompleted:
                        tag.value = "0";
                        break;
                }
                addSearchTag(tag);
                showSearchPanel(SearchTag.TYPE_KEYWORD);
            }
        };
        findViewById(R.id.tag_status_completed).setOnClickListener(statusClickListener);
        findViewById(R.id.tag_status_uncompleted).setOnClickListener(statusClickListener);

    }

    /**
     * Splits typed text at spaces into keyword tags as the user types. Text ending in a space
     * becomes tags entirely and the field is cleared: "foo bar " gives tags foo and bar. Otherwise
     * the last piece stays in the field: "foo ba" gives tag foo and leaves "ba". Because setText
     * re-enters afterTextChanged with text holding no space, or no text at all, the recursion
     * stops after one step.
     */
    private void parseSearchTags() {
        String content = searchInput.getText().toString();
        if (TextUtils.indexOf(content, ' ') != -1) {
            String[] keywords ;
            if (content.lastIndexOf(" ") == content.length() - 1) {
                searchInput.setText("");
                String temp[] = content.trim().split(" ");
                keywords = Arrays.copyOfRange(temp, 0, temp.length);
            } else {
                String temp[] = content.split(" ");
                searchInput.setText(temp[temp.length - 1]);
                keywords = Arrays.copyOfRange(temp, 0, temp.length - 1);
            }
            ArrayList<SearchTag> tags = new ArrayList<>(keywords.length);
            for (String key : keywords) {
                if (TextUtils.isEmpty(key)) continue;
                SearchTag keyTag = new SearchTag();
                keyTag.label = key;
                keyTag.type = SearchTag.TYPE_KEYWORD;
                keyTag.value = key;
                tags.add(keyTag);
            }
            addSearchTags(tags);
        }
    }

    /**
     * Board and task indices from the current drag, -1 when unset; the drag listener fills them
     * and onDragEnded resets them.
     */
    private int dragStartBoard = -1, dragEndBoard = -1, dragStartTask = -1, dragEndTask = -1;

    /**
     * Sends nothing when the task returned to its original board and slot. The task id is read at
     * the destination slot of taskBoards, so the list is expected to already show the dropped
     * order.
     */
    private void submitTaskMove() {
        if (dragStartBoard != dragEndBoard || dragStartTask != dragEndTask) {
            showLoading();
            JSONObject obj = new JSONObject();
            try {
                obj.put("id", projectId);
                obj.put("taskBoardId", taskBoards.get(dragStartBoard).id);
                obj.put("destinationBoardId", taskBoards.get(dragEndBoard).id);
                obj.put("taskId", taskBoards.get(dragEndBoard).getData().get(dragEndTask).id);
                TaskBoardModel board = taskBoards.get(dragEndBoard);
                // The server places the task before its new successor: "-1" when it is now last on
                // the board, otherwise the id of the next task. Example: a task dropped at index 0
                // of a three-task board sends the id of the task at index 1.
                obj.put("destinationPositionNext", (board.getData().isEmpty() || dragEndTask == board.getData().size() - 1) ? "-1" : board.getData().get(dragEndTask + 1).id);
                obj.put("millis", System.currentTimeMillis());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // On success the boards are reloaded, which also leaves search mode; on failure only
            // the server message is shown, and the local order stays as dragged.
            PelvaraRestClient.putWithCallbacks(this, "project/projects/tasks/move", null, obj.toString(), new PelvaraRestClient.JsonCallback() {
                @Override
                public void onJsonValue(String resId, Object response) {
                    hideLoading();
                    loadTaskBoards();
                }
            }, new PelvaraRestClient.FailureCallback() {
                @Override
                public void onFailure(Context context, int code, String resId, String msg) {
                    hideLoading();
                    showMeToast(msg);
                }
            });
        }
    }

    /**
     * A board returned to its original index sends nothing. Otherwise it sends the moved board's
     * id and, as destinationPositionLast, the sequence of the board now before it, or -1 when it
     * lands first. Example: a board dropped at index 2 sends the sequence of the board at index 1.
     */
    private void submitBoardMove() {
        if (dragEndBoard != dragStartBoard) {
            showLoading();
            JSONObject obj = new JSONObject();
            try {
                obj.put("id", projectId);
                obj.put("taskBoardId", taskBoards.get(dragEndBoard).id);
                obj.put("destinationPositionLast", dragEndBoard == 0 ? -1 : taskBoards.get(dragEndBoard - 1).sequence);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            PelvaraRestClient.putWithCallbacks(this, "project/projects/board/move", null, obj.toString(), new PelvaraRestClient.JsonCallback() {
                @Override
                public void onJsonValue(String resId, Object response) {
                    hideLoading();
                    loadTaskBoards();
                }
            }, new PelvaraRestClient.FailureCallback() {
                @Override
                public void onFailure(Context context, int code, String resId, String msg) {
                    hideLoading();
                    showMeToast(msg);
                }
            });
        }
    }


    /**
     * Loads the project, then renders any boards that arrived first and applies its title and drag
     * permissions. On failure, an empty ProjectModel is put in place so later board loads render
     * instead of waiting.
     */
    private void loadProject() {
        showLoading();
        PelvaraRestClient.getWithCallbacks(this, "project/projects/" + projectId, null, new PelvaraRestClient.JsonCallback() {
                    @Override
                    public void onJsonObject(String resId, JSONObject response) {
                        hideLoading();
                        project = JsonUtils.fromJson(response.toString(), ProjectModel.class);
                        if (dataPending) {
                            showBoards(allTaskBoards, getUserPermission());
                        }
                        applyProjectSettings();
                    }
                },
                new PelvaraRestClient.FailureCallback() {
                    @Override
                    public void onFailure(Context context, int code, String resId, String msg) {
                        hideLoading();
                        showMeToast(msg);
                        if (project == null) {
                            project = new ProjectModel();
                        }
                    }
                });
    }

    /**
     * Reference-counted loading dialog: only the 0-to-1 step shows it and only the 1-to-0 step
     * dismisses it, so every showLoading must be matched by one hideLoading on each callback path.
     */
    private void showLoading() {
        if (loadingCount == 0) {
            showDialog();
        }
        loadingCount++;
    }

    private void hideLoading() {
        loadingCount--;
        if (loadingCount == 0) {
            dismissDialog();
        }
    }

    public void showMeToast(String msg) {
        if (toast == null) {
            toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        } else {
            toast.setText(msg);
        }
        toast.show();
    }

    /**
     * Board dragging follows the move-board permission, while dropping is always allowed; task
     * dragging is enabled only with the move-task permission. Before the project loads,
     * getUserPermission returns 0 for both checks.
     */
    private void applyProjectSettings() {
        if (project != null) {
            setTitle(project.title);
        }
        final boolean hasMovePermission = ProjectPermissions.hasMoveTaskBoardPermission(getUserPermission());
        taskPager.setPageDragSetting(new PageDragSetting() {
            @Override
            public boolean canDragPage(int i) {
                return hasMovePermission;
            }

            @Override
            public boolean canDropPage(int i) {
                return true;
            }
        });
        taskPager.setIsDragEnabled(ProjectPermissions.hasMoveTaskInTaskBoardPermission(getUserPermission()));
        loadMembers();
    }

    /**
     * Replaces allTaskBoards with the server list sorted by ascending sequence, stamps each board
     * with this projectId and renders it once the project is known. A reload while searching ends
     * search mode, so filters are cleared after any move or refresh.
     */
    private void loadTaskBoards() {
        showLoading();
        PelvaraRestClient.getBuilder(ProjectStatisticApi.getTaskListUrl(projectId)).execute(new ResponseCallback<WbgResponse<ArrayList<TaskBoardModel>>>() {
            @Override
            public void onSuccess(WbgResponse<ArrayList<TaskBoardModel>> response) {
                allTaskBoards.clear();
                hideLoading();
                // A null response or data list leaves allTaskBoards empty, which showBoards turns
                // into the empty view unless a create-board entry is appended.
                if (response != null && response.data != null) {
                    allTaskBoards.addAll(response.data);
                }

                Collections.sort(allTaskBoards, new Comparator<TaskBoardModel>() {
                    @Override
                    public int compare(TaskBoardModel lhs, TaskBoardModel rhs) {
                        return lhs.sequence - rhs.sequence;
                    }
                });
                for (TaskBoardModel model : allTaskBoards) {
                    model.projectId = projectId;
                }
                if (project != null) {
                    showBoards(allTaskBoards, getUserPermission());
                    showPrincipalFilters();
                } else {
                    dataPending = true;
                }
                if (mode == 1) {
                    exitSearchMode();
                }
            }

            @Override
            public void onError(String resId, String msg) {
                hideLoading();
                showMeToast(msg);
                // For these three result codes the activity closes after showing the message; any
                // other error only shows the message.
                if (TextUtils.equals(resId, "60000") || TextUtils.equals(resId, "60001") || TextUtils.equals(resId, "60019")) {
                    finish();
                }
            }
        });
    }

    /**
     * Copies the given boards into the adapter's list and, with create-board permission, appends
     * one entry with id -1. The draggable count excludes that trailing entry. Example: 3 boards
     * plus the entry gives a count of 3; without the permission, 3 boards give 3.
     */
    private void showBoards(List<TaskBoardModel> boards, int userPermission) {
        taskBoards.clear();
        taskBoards.addAll(boards);

        if (ProjectPermissions.hasCreateTaskBoardPermission(userPermission)) {
            // Appends only when the last entry is not already the id -1 entry, so the list never
            // ends with two of them.
            if (taskBoards.isEmpty() || taskBoards.get(taskBoards.size() - 1).id != -1) {
                TaskBoardModel model = new TaskBoardModel();
                model.id = -1;
                model.projectId = projectId;
                taskBoards.add(model);
            }
        }
        boardAdapter.setMode(userPermission);
        if (taskBoards.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            taskPager.setCanDragedCount(0);
        } else {
            emptyView.setVisibility(View.GONE);
            if (ProjectPermissions.hasCreateTaskBoardPermission(userPermission)) {
                taskPager.setCanDragedCount(boardAdapter.getBoards().size() - 1);
            } else {
                taskPager.setCanDragedCount(boardAdapter.getBoards().size());
            }
        }
        taskPager.notifyDataSetChanged();
    }


    /**
     * On a press, a focused search input loses the keyboard and overlay when the tap falls between
     * the search bar's bottom and the overlay's top. Any other focused EditText loses the keyboard
     * when the tap is outside it, and an OnInputMethodManagerHideEvent carries that field. The
     * press is then dispatched normally; other actions go to the window first and fall back to
     * onTouchEvent.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean retMe = false;
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (v != null && v == searchInput) {
                int[] contentLoc = new int[2];
                searchBar.getLocationOnScreen(contentLoc);
                int[] bottomLoc = new int[2];
                bottomLayout.getLocationOnScreen(bottomLoc);
                if (ev.getY() > contentLoc[1] + searchBar.getHeight() && ev.getY() < bottomLoc[1]) {
                    AndroidUtils.hideSoftInput(this, searchInput);
                    bottomLayout.setVisibility(View.GONE);
                }
            } else if (v != null && isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    // The cast holds because isShouldHideInput returns true only for an EditText.
                    EventBus.getDefault().post(new OnInputMethodManagerHideEvent((EditText) v));
                }
            }

            retMe = super.dispatchTouchEvent(ev);
        } else if (getWindow().superDispatchTouchEvent(ev)) {
            retMe = true;
        } else {
            retMe = onTouchEvent(ev);
        }
        return retMe;
    }

    /**
     * Builds a filtered board list holding only boards with at least one matching task, each as a
     * copy that receives just its matching tasks in their original order. Boards with no tasks or
     * no matches are left out. With no tags, the full list is shown.
     */
    private void filterTasks() {
        ArrayList<TaskBoardModel> filteredBoards = new ArrayList<>();
        if (!searchTags.isEmpty()) {
            for (TaskBoardModel model : allTaskBoards) {
                if (model.getData() == null || model.getData().isEmpty()) {
                    continue;
                }
                List<TaskDetail> details = model.getData();
                TaskBoardModel copyBoard = null;
                for (TaskDetail one : details) {
                    if (matchesFilters(one)) {
                        if (copyBoard == null) {
                            copyBoard = new TaskBoardModel(model, false);
                            filteredBoards.add(copyBoard);
                        }
                        copyBoard.getData().add(one);
                    }
                }
            }
            showBoards(filteredBoards, getUserPermission());
        } else {
            showBoards(allTaskBoards, getUserPermission());
        }
    }

    /**
     * 0 before the project loads, which the permission checks treat as having no permission bits.
     */
    private int getUserPermission() {
        return project != null ? project.userPermission : 0;
    }

    /**
     * A task passes if any single tag matches it, so tags of all kinds combine with OR. Keyword
     * matching is a case-sensitive substring test on the title. Principal matching compares each
     * principal's full name with the tag value and returns at once.
     */
    private boolean matchesFilters(TaskDetail task) {
        boolean matched = false;
        for (SearchTag tag : searchTags) {
            if (tag.type == SearchTag.TYPE_STATUS) {
                if ((TextUtils.equals(tag.value, "0") && TextUtils.equals(task.status, tag.value))
                        || (TextUtils.equals(tag.value, "1") && !TextUtils.equals(task.status, "0"))) {
                    matched = true;
                    break;
                }
            } else if (tag.type == SearchTag.TYPE_KEYWORD) {
                if (task.title.contains(tag.label)) {
                    matched = true;
                    break;
                }
            } else if (tag.type == SearchTag.TYPE_PRIORITY) {
                if (TextUtils.equals(tag.value, Integer.toString(task.priority))) {
                    matched = true;
                    break;
                }
            } else if (tag.type == SearchTag.TYPE_PRINCIPAL) {
                if (task.principalIds != null && task.principalIds.length > 0) {
                    for (Long id : task.principalIds) {
                        UserObj user = UserObj.fromUserId(id);
                        if (UserObj.isValidUser(user) && TextUtils.equals(user.getFullName(), tag.value)) {
                            return true;
                        }
                    }
                }
            } else if (tag.type == SearchTag.TYPE_DUE_TIME && !TextUtils.isEmpty(task.dueDate)) {
                // dueDate holds epoch milliseconds as text; tasks with an empty dueDate never
                // match a due-time tag.
                long due = Long.valueOf(task.dueDate);
                if (due < System.currentTimeMillis() && TextUtils.equals(tag.value, "0")) {
                    matched = true;
                    break;
                }
                long time = System.currentTimeMillis();
                // mil is the time since the last UTC midnight, so time minus mil is that midnight.
                // Each window ends N days later and also includes overdue tasks. Example: with
                // today's UTC midnight at T, "tomorrow" matches due dates before T + 2 days,
                // "week" before T + 8 days and "month" before T + 31 days.
                long mil = time % DateUtils.DAY_IN_MILLIS;
                //明天
                if (time + 2 * DateUtils.DAY_IN_MILLIS - mil > due && TextUtils.equals(tag.value, "1")) {
                    matched = true;
                    break;
                }
                //一周
                if (time + 8 * DateUtils.DAY_IN_MILLIS - mil > due && TextUtils.equals(tag.value, "2")) {
                    matched = true;
                    break;
                }
                //一月
                if (time + 31 * DateUtils.DAY_IN_MILLIS - mil > due && TextUtils.equals(tag.value, "3")) {
                    matched = true;
                    break;
                }
            }
        }
        return matched;
    }

    /**
     * True when v is an EditText and the touch lies outside its on-window bounds; the strict
     * comparisons count a touch exactly on an edge as outside. Non-EditText views always return
     * false.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().post(OnProjectChangedEvent.projectDetailDestory());
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Event types 1, 2 and 4 act only for this project: the single task is updated in place when
     * the event carries its detail, and otherwise all boards are reloaded. Type 3 refreshes the
     * adapter for any project.
     */
    public void onEventMainThread(OnTaskChangedEvent event) {
        if (event != null) {
            switch (event.type) {
                case 1:
                case 2:
                case 4:
                    if (projectId == StringUtils.toLong(event.projectId)) {
                        if (event.taskDetail != null) {
                            boardAdapter.updateTask(event.taskDetail);
                        } else {
                            loadTaskBoards();
                        }
                    }
                    break;
                case 3:
                    boardAdapter.refresh();
                    break;
            }
        }
    }

    /**
     * Closes this screen for type 2 events about the loaded project; before the project loads,
     * every event is ignored.
     */
    public void onEventMainThread(OnProjectChangedEvent event) {
        if (event != null && project != null && event.type == 2 && event.projectId == project.id) {
            finish();
        }
    }

    /**
     * Adds several tags but rebuilds the chips and re-filters only once, and only if at least one
     * tag was new. Duplicates are skipped by type, label and value. Each keyword goes right after
     * the existing run of keywords. Example: [a(keyword), high(priority)] plus keyword b gives [a,
     * b, high].
     */
    private void addSearchTags(List<SearchTag> tags) {
        boolean changed = false;
        for (SearchTag tag : tags) {
            if (searchTags.contains(tag)) continue;
            if (tag.type == SearchTag.TYPE_KEYWORD) {
                // keyword tags stay in front of all other tags
                int i = 0;
                // Counts the leading keyword tags; the loop stops at the first other kind, so i is
                // the insertion index at the end of that run.
                for (Iterator<SearchTag> it = searchTags.iterator(); it.hasNext() && it.next().type == SearchTag.TYPE_KEYWORD; i++)
                    ;
                searchTags.add(i, tag);
                changed = true;
            } else {
                searchTags.add(tag);
                changed = true;
            }
        }
        if (changed) {
            refreshTagViews();
            updateSearchHint();
        }
    }

    /**
     * Single-tag form of addSearchTags with the same ordering and duplicate rules; a duplicate
     * changes nothing, not even the chips or the filter.
     */
    private void addSearchTag(SearchTag tag) {
        if (!searchTags.contains(tag)) {
            if (tag.type != SearchTag.TYPE_KEYWORD) {
                searchTags.add(tag);
            } else {
                int i = 0;
                for (Iterator<SearchTag> it = searchTags.iterator(); it.hasNext() && it.next().type == SearchTag.TYPE_KEYWORD; i++)
                    ;
                searchTags.add(i, tag);
            }
            refreshTagViews();
            updateSearchHint();
        }
    }

    /**
     * With chips present, a one-space hint stands in for the "搜索任务" prompt so the prompt does not
     * appear beside the chips.
     */
    private void updateSearchHint() {
        if (searchTags.isEmpty()) {
            searchInput.setHint("搜索任务");
        } else {
            searchInput.setHint(" ");
        }
    }

    /**
     * Rebuilds every chip from searchTags and then re-adds the input last, so the text field
     * always follows the chips. It also re-runs the filter, so every tag change updates the
     * boards.
     */
    private void refreshTagViews() {
        tagContainer.removeAllViews();
        for (SearchTag tag : searchTags) {
            addTagView(tag);
        }
        tagContainer.addView(searchInput);
        searchInput.requestFocus();
        filterTasks();
    }

    /**
     * Keyword chips are white with green text; priority chips are colored by level ("2", "1", then
     * anything else); status, principal and due-time chips share one style.
     */
    private void addTagView(SearchTag tag) {
        TextView textView = new TextView(this);
        textView.setPadding(AndroidUtils.dipToPx(6), AndroidUtils.dipToPx(4), AndroidUtils.dipToPx(6), AndroidUtils.dipToPx(4));
        textView.setTextSize(12);
        if (tag.type == SearchTag.TYPE_KEYWORD) {
            textView.setBackgroundResource(R.drawable.shape_ffffff_radius_2);
            textView.setTextColor(getResources().getColor(R.color.project_green));
        } else if (tag.type == SearchTag.TYPE_PRIORITY) {
            if (TextUtils.equals(tag.value, "2")) {
                textView.setBackgroundResource(R.drawable.shape_fd9797_radius_2);
                textView.setTextColor(getResources().getColor(R.color.color_white));
            } else if (TextUtils.equals(tag.value, "1")) {
                textView.setBackgroundResource(R.drawable.shape_ffc83a_radius_2);
                textView.setTextColor(getResources().getColor(R.color.color_white));
            } else {
                textView.setBackgroundResource(R.drawable.shape_cccccc_radius_2);
                textView.setTextColor(getResources().getColor(R.color.color_white));
            }
        } else {
            textView.setBackgroundResource(R.drawable.shape_1ab394_radius_2);
            textView.setTextColor(getResources().getColor(R.color.color_white));
        }
        textView.setText(tag.label);
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.rightMargin = AndroidUtils.dipToPx(6);
        tagContainer.addView(textView, params);
    }

    /**
     * Removes one tag and redraws; the hint is updated even when the tag was not present.
     */
    private void removeSearchTag(SearchTag tag) {
        if (searchTags.contains(tag)) {
            searchTags.remove(tag);
            refreshTagViews();
            filterTasks();
        }
        updateSearchHint();
    }

    /**
     * Orders the principal filter buttons: the current user is pinned first with a count of
     * Integer.MAX_VALUE, and the other members follow by how many tasks the current user created
     * with them as a principal. Example: a member on three such tasks sorts ahead of one on a
     * single task.
     */
    private void showPrincipalFilters() {
        ArrayList<UserMeta> users;
        try {
            users = new ArrayList<>(leaderUsers.size() + participatorUsers.size());
            users.addAll(leaderUsers);
            users.addAll(participatorUsers);
            Long currentUserId = ContactManager.getCurrentUserIdLong();
            ArrayList<PrincipalCount> counts = new ArrayList<>(leaderUsers.size() + participatorUsers.size());
            for (UserMeta user : users) {
                PrincipalCount pcount = new PrincipalCount();
                pcount.user = user;
                // A member listed as both leader and participator gets two buttons; the counting
                // loop credits only the first of them.
                if (user != null && StringUtils.toLong(user.id) == currentUserId.longValue()) {
                    pcount.count = Integer.MAX_VALUE;
                } else {
                    pcount.count = 0;
                }
                counts.add(pcount);
            }
            // count how often the current user assigned each member as principal
            for (TaskBoardModel board : allTaskBoards) {
                if (board.getData() == null || board.getData().isEmpty()) {
                    continue;
                }
                for (TaskDetail task : board.getData()) {
                    if (StringUtils.toLong(task.createdById) == currentUserId.longValue()) {
                        if (task.principalIds == null || task.principalIds.length <= 0) {
                            continue;
                        }
                        for (Long id : task.principalIds) {
                            for (PrincipalCount count : counts) {
                                if (count.user != null && id == StringUtils.toLong(count.user.id)) {
                                    if (count.count < Integer.MAX_VALUE) {
                                        count.count++;
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }
            }

            // PrincipalCount sorts by descending count; members with equal counts keep their
            // leader-then-participator order, because Collections.sort is stable.
            Collections.sort(counts);
            users.clear();
            principalContainer.removeAllViews();
            for (final PrincipalCount p : counts) {

                TextView textView = new TextView(this);
                textView.setPadding(AndroidUtils.dipToPx(7), AndroidUtils.dipToPx(7), AndroidUtils.dipToPx(7), AndroidUtils.dipToPx(7));
                textView.setTextSize(14);
                textView.setBackgroundResource(R.drawable.bg_project_search_principal);
                textView.setTextColor(getResources().getColorStateList(R.color.bg_project_search_principal_txt_selector));
                textView.setText(p.user != null ? p.user.fullname : "");
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.leftMargin = AndroidUtils.dipToPx(10);
                principalContainer.addView(textView, params);

                //setlistner
                textView.setOnClickListener(new SafeClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        SearchTag principal = new SearchTag();
                        principal.type = SearchTag.TYPE_PRINCIPAL;
                        // The tag keeps the full name as both label and value, and matchesFilters
                        // compares it with each principal's full name; a member without user data
                        // gives an empty name.
                        principal.label = p.user != null ? p.user.fullname : "";
                        principal.value = p.user != null ? p.user.fullname : "";
                        addSearchTag(principal);
                        showSearchPanel(SearchTag.TYPE_KEYWORD);
                    }
                });
            }
        } catch (Exception e) {
            Logger.debug(ProjectDetailActivity.class.getSimpleName(), e.getMessage());
            e.printStackTrace();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.project_home_menu, menu);
        menu.findItem(R.id.action_search).setIcon(R.drawable.ic_project_board_search);
        menu.findItem(R.id.action_message).setIcon(R.drawable.ic_project_board_calendar_icon);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The search item opens search mode and the message item opens the project calendar; both then
     * fall through to the base handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_search) {
            enterSearchMode();
        } else if (item.getItemId() == R.id.action_message) {
            openProjectCalendar();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shared handler for the close button, the four tag-type entries and the four panel back
     * buttons; every back button returns to the main tag-type menu.
     */
    private SafeClickListener clickListener = new SafeClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (v == closeSearchButton) {
                exitSearchMode();
            } else if (v.getId() == R.id.tag_type_status) {
                showSearchPanel(SearchTag.TYPE_STATUS);
            } else if (v.getId() == R.id.tag_type_principal) {
                showSearchPanel(SearchTag.TYPE_PRINCIPAL);

            } else if (v.getId() == R.id.tag_type_priority) {
                showSearchPanel(SearchTag.TYPE_PRIORITY);
            } else if (v.getId() == R.id.tag_type_due_time) {
                showSearchPanel(SearchTag.TYPE_DUE_TIME);
            } else if (v.getId() == R.id.btn_back_due_time || v.getId() == R.id.btn_back_principal
                    || v.getId() == R.id.btn_back_priority || v.getId() == R.id.btn_back_status) {
                showSearchPanel(SearchTag.TYPE_KEYWORD);
            }
        }
    };

    /**
     * One filter chip. label is the shown text, and value is what matchesFilters compares: a
     * keyword, a full name, or a numeric code for priority, status or due time. equals compares
     * type, label and value, which lets contains and remove find duplicates.
     */
    private static class SearchTag {
        public static final int TYPE_KEYWORD = 0;
        public static final int TYPE_STATUS = 3;
        public static final int TYPE_PRINCIPAL = 1;
        public static final int TYPE_PRIORITY = 2;
        public static final int TYPE_DUE_TIME = 4;
        String label;
        String value;
        int type;

        @Override
        public boolean equals(Object o) {
            return o instanceof SearchTag && type == ((SearchTag) o).type &&
                    TextUtils.equals(label, ((SearchTag) o).label) && TextUtils.equals(value, ((SearchTag) o).value);
        }
    }

    /**
     * Pairs a member with a principal count; compareTo orders higher counts first. It throws
     * ClassCastException for anything that is not a PrincipalCount.
     */
    private static class PrincipalCount implements Comparable {
        UserMeta user;
        int count;

        @Override
        public int compareTo(Object another) {
            return compareByCount((PrincipalCount) another);
        }

        public int compareByCount(PrincipalCount another) {
            return another.count - count;
        }
    }

}
