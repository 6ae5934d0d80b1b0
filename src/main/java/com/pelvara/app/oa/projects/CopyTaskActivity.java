/*
 * Lets the user copy the task named by the taskId extra, under a new name, into a project and
 * board picked on another screen. The activity registers with EventBus in onCreate and unregisters
 * in onDestroy, and receives the pick as a SelectProjectModel event. The menu's create item is
 * relabelled as the copy action and calls copyTask. copyTask validates the name, fires a board
 * request, then posts the copy; on a non-null reply it announces the change on the bus and closes.
 */
package com.pelvara.app.oa.projects;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.event.OnTaskListChengeEvent;
import com.pelvara.app.oa.projects.model.SelectProjectModel;
import com.pelvara.design.SafeClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CopyTaskActivity extends BaseActivity {
    @BindView(R.id.select_project)
    TextView selectProject;
    @BindView(R.id.select_project_board)
    TextView selectProjectBoard;
    @BindView(R.id.et_name)
    EditText et_name;

    /**
     * Last project picked; null until an event arrives, in which case the copy request carries no
     * project or board.
     */
    private SelectProjectModel selectedProject;

    public static void startAction(Context context, String taskId) {
        Intent intent = new Intent(context, CopyTaskActivity.class);
        intent.putExtra("taskId",taskId);
        context.startActivity(intent);
    }

    /**
     * Opens the selection screen with the current pick, which may still be null.
     */
    private View.OnClickListener selectClickListener = new SafeClickListener() {
        @Override
        public void onSingleClick(View v) {
            TaskSelectProjectActivity.actionStart(CopyTaskActivity.this,selectedProject);
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_copy_task);
        ButterKnife.bind(this);
        initToolbar2();
        EventBus.getDefault().register(this);
        findViewById(R.id.select_project_layout).setOnClickListener(selectClickListener);
    }

    /**
     * Null events are ignored, and a new pick replaces the previous one. The board label is shown
     * even when it is empty because no board was chosen.
     */
    public void onEventMainThread(SelectProjectModel selectedProject) {
        if (selectedProject != null) {
            this.selectedProject = selectedProject;
            selectProject.setText(this.selectedProject.title);
            selectProjectBoard.setText(this.selectedProject.board != null ? this.selectedProject.board.title : "");
            selectProjectBoard.setVisibility(View.VISIBLE);
        }
    }

    private void copyTask() {
        // A blank or whitespace-only name stops here with a toast, and nothing is sent.
        if (TextUtils.isEmpty(et_name.getText().toString().trim())){
            Toast.makeText(this, "任务名称不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        // Fires the board request first; its reply is ignored and not awaited, so both requests
        // are in flight together.
        loadProjectBoard();
        JSONObject jsonObject = new JSONObject();
        try {
            if(selectedProject!=null) {
                jsonObject.put("id", selectedProject.id);
                // JSONObject.put with a null value removes the key, so with no board the body
                // holds only id, title and sourceId. With no project at all it holds only title
                // and sourceId.
                jsonObject.put("taskBoardId",selectedProject.board!=null?selectedProject.board.id:null);
            }
            jsonObject.put("title", et_name.getText().toString().trim());

            jsonObject.put("sourceId", getIntent().getStringExtra("taskId"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        showDialog();
        PelvaraRestClient.postWithResultCallback(this, "project/projects/tasks/copy", null, jsonObject.toString(), new PelvaraRestClient.ResultCallback() {
            @Override
            public void onResult(String resultCode, JSONObject jsonObject, JSONArray jsonArray, String pageInfo) {
                dismissDialog();
                // Only a non-null object counts as success: it shows a toast, posts
                // OnTaskListChengeEvent(1) and closes the screen. Otherwise the dialog closes and
                // the screen stays open for another try.
                if (jsonObject != null) {
                    Toast.makeText(CopyTaskActivity.this, "复制成功!", Toast.LENGTH_SHORT).show();
                    EventBus.getDefault().post(new OnTaskListChengeEvent(1));
                    finish();
                }
            }
        });
    }

    /**
     * True only when both a project and its board have been picked.
     */
    private boolean hasSelectedBoard() {
        if (selectedProject == null || selectedProject.board == null) {
            return false;
        }
        return true;
    }

    private void loadProjectBoard() {
        if (hasSelectedBoard()) {
            JSONObject jsonObject = new JSONObject();
            try {
                // Both ids are sent as strings here, whereas the copy body puts the project id as
                // it is.
                jsonObject.put("projectId", String.valueOf(selectedProject.id));
                jsonObject.put("taskBoardId", String.valueOf(selectedProject.board.id));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            PelvaraRestClient.postWithResultCallback(this, "project/projects/action/board", null, jsonObject.toString(), new PelvaraRestClient.ResultCallback() {
                @Override
                public void onResult(String resultCode, JSONObject jsonObject, JSONArray jsonArray, String pageInfo) {
                }
            });
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Reuses the task list menu, removing the create item's icon and renaming that item to the
     * copy-to label.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.task_list_menu, menu);
        menu.findItem(R.id.action_create).setIcon(0);
        menu.findItem(R.id.action_create).setTitle(getString(R.string.folder_actionsheet_copyto));
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The create item triggers copyTask, and the event is still passed on to the base class.
        if (item.getItemId() == R.id.action_create) {
            copyTask();
        }
        return super.onOptionsItemSelected(item);

    }
}
