/*
 * Lets a user write a text update with attachments for one project and post it to the server. The
 * project id comes from the launching intent. The publish menu item first checks that there is
 * something to send. submitNews then builds a ProjectActivityCreate from the editor text and the
 * attachment container and posts it as JSON. An in-progress flag blocks a second post while one is
 * pending. On success an OnProjectChangedEvent for the project is posted and the screen closes.
 */
package com.pelvara.app.oa.projects;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.BaseCreateActivity;
import com.pelvara.app.oa.core.model.BasicCreateModel;
import com.pelvara.app.oa.projects.event.OnProjectChangedEvent;
import com.pelvara.app.oa.projects.model.ProjectActivityCreate;
import com.pelvara.lib.sdk.json.JsonUtils;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.RequestConfig;

import de.greenrobot.event.EventBus;

public class ProjectNewsCreateActivity extends BaseCreateActivity {
    public static final String REQUEST_PROJECT_ID = "request_project_id";
    private EditText contentEdit;
    private long projectId;

    /**
     * The bundle is copied whole into the intent, so callers put the project id under
     * REQUEST_PROJECT_ID in it.
     */
    public static void runActivity(Context context, Bundle bundle) {
        Intent intent = new Intent(context, ProjectNewsCreateActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.project_news_create_layout);
        enableTouchHideKeyboard();
        initToolbar2();
        setTitle("发布动态");
        initViews();

        // initViews must run before this block: bindInput is handed contentEdit, which is only
        // assigned there.
        ViewGroup linearContainer = (ViewGroup) findViewById(R.id.attachment_container);
        setupAttachmentButtons(findViewById(R.id.bottom_bar), 0);
        bindInput(contentEdit);
        addBottomView(linearContainer);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.simplie_create_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The shared menu's next_step item is relabelled here instead of in the menu resource; the
        // invalidateOptionsMenu call in initViews makes this run again.
        MenuItem editBtn = menu.findItem(R.id.next_step);
        editBtn.setTitle("发布");
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.next_step) {
            // Only when hasContent finds content are uploadState reset to 0 and
            // loadBlacklistStatus called; an empty post stops at the toast.
            if (hasContent()) {
                uploadState = 0;
                loadBlacklistStatus();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    protected void initViews() {
        // Without the extra, projectId is 0 and the request is sent with id "0".
        projectId = getIntent().getLongExtra(REQUEST_PROJECT_ID, 0);
        contentEdit = (EditText) findViewById(R.id.report_content);
        contentEdit.setHint("请输入动态内容");
        invalidateOptionsMenu();
    }

    @Override
    protected RequestConfig getApi() {
        // The post is started directly from here and null is returned instead of a RequestConfig;
        // submitNews returns early if a post is already in progress.
        submitNews();
        return null;
    }

    /**
     * No network call happens here: the model is filled from the editor text, the attachment URIs,
     * the already uploaded pending files and the inherited elements object.
     */
    private BasicCreateModel buildContent() {
        BasicCreateModel content = new BasicCreateModel();
        content.content = contentEdit.getText().toString();
        content.attachments = attachmentContainer.getFileUris();
        content.newAttachments = attachmentContainer.getUploadedPendingFiles();
        content.elementsObject = elements;
        return content;
    }

    /**
     * Posting is blocked only when all three are empty: blank text, no pending files and no files.
     * Text alone, or one attachment with no text, is enough to continue.
     */
    private boolean hasContent() {
        if (TextUtils.isEmpty(contentEdit.getText().toString()) &&
                attachmentContainer.getPendingFiles().isEmpty() &&
                attachmentContainer.getFiles().isEmpty()) {
            Toast.makeText(this, getResources().getString(R.string.no_share_content), Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    private void submitNews() {
        // The flag is set before the request and cleared in both callbacks, so repeated taps while
        // a post is pending do nothing.
        if (isInProgress()) {
            return;
        }
        setInProgress(true);
        showDialog();
        ProjectActivityCreate create = new ProjectActivityCreate();
        create.id = String.valueOf(projectId);
        create.projectNews = buildContent();

        PelvaraRestClient.postWithCallbacks(this, "project/projects/news/create", null, JsonUtils.toJson(create), new PelvaraRestClient.JsonCallback() {
            @Override
            public void onJsonValue(String raw, Object response) {
                setInProgress(false);
                dismissDialog();
                Toast.makeText(ProjectNewsCreateActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
                // The event carries projectId, the same id that was sent in the request body.
                EventBus.getDefault().post(OnProjectChangedEvent.projectCreateNews(projectId));
                finish();
            }
        }, new PelvaraRestClient.FailureCallback() {
            @Override
            public void onFailure(Context context, int status, String errCode, String message) {
                setInProgress(false);
                dismissDialog();
                // The failure toast shows the server message using the callback's context, and the
                // screen stays open so the user can retry.
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
