package com.pelvara.app.oa.projects;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.airbnb.deeplinkdispatch.DeepLink;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.associate.event.AssociateCheckEvent;
import com.pelvara.app.oa.projects.event.OnTaskChangedEvent;
import com.pelvara.app.oa.projects.utils.ProjectRouter;
import com.pelvara.design.SafeClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.JsonUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.statistic.StatisticFacade;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

@DeepLink("qywzk://task/list")
public class TaskHomeActivity extends BaseActivity{
    @BindView(R.id.task_home_all)
    RelativeLayout task_home_all;
    @BindView(R.id.task_all_count)
    TextView  task_all_count;
    @BindView(R.id.task_home_now)
    RelativeLayout task_home_now;
    @BindView(R.id.task_now_count)
    TextView  task_now_count;
    @BindView(R.id.task_home_recent)
    RelativeLayout  task_home_recent;
    @BindView(R.id.task_recent_count)
    TextView task_recent_count;
    @BindView(R.id.task_home_allocat)
    RelativeLayout task_home_allocat;
    @BindView(R.id.task_home_create)
    RelativeLayout task_home_create;
    @BindView(R.id.task_home_copy)
    RelativeLayout task_home_copy;
    @BindView(R.id.task_home_undering)
    RelativeLayout task_home_undering;
    @BindView(R.id.task_home_report)
    RelativeLayout task_home_report;
    @BindView(R.id.fab)
    FloatingActionButton fab;

    /**
     * These keep the raw strings from the last successful response; only the formatted text
     * reaches the views.
     */
    public String todayCount,weekCount,totalCount;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_task_home_layout);
        // Binding has to come before the listener setup below, because the fields are null until
        // then.
        ButterKnife.bind(this);
        // Registering here lets the onEventMainThread methods below reload the counts while the
        // screen is alive.
        EventBus.getDefault().register(this);
        initToolbar2();
        task_home_all.setOnClickListener(clickListener);
        task_home_now.setOnClickListener(clickListener);
        task_home_recent.setOnClickListener(clickListener);
        task_home_allocat.setOnClickListener(clickListener);
        task_home_create.setOnClickListener(clickListener);
        task_home_copy.setOnClickListener(clickListener);
        task_home_undering.setOnClickListener(clickListener);
        task_home_report.setOnClickListener(clickListener);
        fab.setOnClickListener(clickListener);
        // First fetch; it shows nothing until the response arrives, and each of the events handled
        // below repeats it.
        loadEntranceCounts();
    }
    private void loadEntranceCounts() {
        PelvaraRestClient.getWithCallbacks(
                this,
                "project/tasks/entrance",
                null,
                new PelvaraRestClient.JsonCallback() {
                    @Override
                    public void onJsonObject(String requestUrl,JSONObject object) {
                        // A null response is skipped, so the fields and labels keep their earlier
                        // values.
                        if (object != null) {
                            todayCount = JsonUtils.getString(object, "today");
                            weekCount = JsonUtils.getString(object, "week");
                            totalCount = JsonUtils.getString(object, "total");
                            // The response keys go to the entries like this: today to the "now"
                            // entry, week to the "recent" entry, and total to the "all" entry.
                            task_now_count.setText(formatCount(todayCount));
                            task_recent_count.setText(formatCount(weekCount));
                            task_all_count.setText(formatCount(totalCount));
                        }
                    }
                },
                new PelvaraRestClient.FailureCallback() {
                    @Override
                    public void onFailure(Context context,int statusCode,String errorCode, String errorMessage) {
                        // On failure only a toast with the error message is shown; the labels keep
                        // their current text.
                        Toast.makeText(context,errorMessage,Toast.LENGTH_SHORT).show();
                    }
                }
        );
    }
    /**
     * A single listener serves every entry, and the view id picks the action; an id not listed
     * does nothing.
     */
    private SafeClickListener clickListener = new SafeClickListener() {
        @Override
        public void onSingleClick(View v) {
            switch (v.getId()) {
                case R.id.fab:
                    TaskActivity.runActivity(TaskHomeActivity.this);
                    break;
                case R.id.task_home_now:
                    // The list type numbers passed here are 1, 2, 0, 4, 5, 6 and 7; the three
                    // counted entries also log the same statistics event.
                    ProjectRouter.openTaskList(TaskHomeActivity.this,1);
                    StatisticFacade.trackCustomEvent("M00026");
                    break;
                case R.id.task_home_recent:
                    ProjectRouter.openTaskList(TaskHomeActivity.this,2);
                    StatisticFacade.trackCustomEvent("M00026");
                    break;
                case R.id.task_home_all:
                    ProjectRouter.openTaskList(TaskHomeActivity.this,0);
                    StatisticFacade.trackCustomEvent("M00026");
                    break;
                case R.id.task_home_allocat:
                    ProjectRouter.openTaskList(TaskHomeActivity.this,4);
                    break;
                case R.id.task_home_create:
                    ProjectRouter.openTaskList(TaskHomeActivity.this,5);
                    break;
                case R.id.task_home_copy:
                    ProjectRouter.openTaskList(TaskHomeActivity.this,6);
                    break;
                case R.id.task_home_undering:
                    ProjectRouter.openTaskList(TaskHomeActivity.this,7);
                    break;
                case R.id.task_home_report:
                    TaskReportActivity.actionStart(TaskHomeActivity.this);
                    break;

            }
        }
    };
    public void onEventMainThread(AssociateCheckEvent event) {
        // Only value 103 causes a reload; any other value is ignored.
        if (event != null && event.value == 103) {
            loadEntranceCounts();
        }
    }
    public void onEventMainThread(OnTaskChangedEvent event) {
        // Only change types 3 and 4 cause a reload, so other task changes leave the counts as they
        // are.
        if (event != null && (event.type == 3||event.type == 4)) {
            loadEntranceCounts();
        }
    }
    /**
     * Turns a count string into label text: "0" shows the task_no_data string and "15" shows "15".
     * If toInt throws, the raw string is shown unchanged.
     */
    private String formatCount(String s) {
        int v = 0;
        try {
            v = StringUtils.toInt(s);
        } catch (Exception e) {
            return s;
        }
        return v == 0 ? getString(R.string.task_no_data) : String.valueOf(v);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.task_list_menu, menu);
        MenuItem addItem = menu.findItem(R.id.action_create);
        // The create item in the shared menu resource gets a search icon here, and
        // onOptionsItemSelected treats it as search.
        addItem.setIcon(R.drawable.ic_search_black);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handle = true;
        int id = item.getItemId();
        if (id == R.id.action_create) {
            // Sets the inherited searchMode flag before opening the search screen with type 3.
            searchMode = true;
            ProjectRouter.openSearchByType(this,3);
        } else {
            // Other items, such as the home button, are left to BaseActivity, whose result is
            // returned.
            handle = super.onOptionsItemSelected(item);
        }
        return handle;
    }

}
