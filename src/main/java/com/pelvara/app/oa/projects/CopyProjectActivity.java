/*
 * Shows the result screen after a project is copied (mode 1) or archived (mode 2), then routes
 * onward and tells other screens through EventBus. startAction packs the ids, title and mode into
 * the intent, and onCreate reads them back and fills the success page. In modes 1 and 2, both the
 * button and the back key post an OnProjectChangedEvent before leaving, chosen by mode. With any
 * other mode the page stays as laid out, the button only closes the screen and back posts nothing.
 */
package com.pelvara.app.oa.projects;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.event.OnProjectChangedEvent;
import com.pelvara.app.oa.projects.utils.ProjectRouter;
import com.pelvara.design.SafeClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.utils.StringUtils;

import de.greenrobot.event.EventBus;

public class CopyProjectActivity extends BaseActivity {


    private String projectId;
    private String oldId;
    private String title;
    /**
     * Stays 0 unless the intent supplies 1 (copy) or 2 (archive).
     */
    private int mode = 0;


    @BindView(R.id.et_name)
    EditText et_name;

    @BindView(R.id.successPage)
    RelativeLayout successPage;

    @BindView(R.id.btn)
    Button btn;

    @BindView(R.id.copy_txt2)
    TextView copy_txt2;

    @BindView(R.id.img)
    ImageView img;

    @BindView(R.id.copy_txt1)
    TextView copyTxt1;


    /**
     * The old project id comes before the new one; swapping them would open the wrong project and
     * report the wrong one as deleted.
     */
    public static void startAction(Context context, String oldprojectId, String projectId, String title, int mode) {

        Intent intent = new Intent(context, CopyProjectActivity.class);
        intent.putExtra("projectId", projectId);
        intent.putExtra("oldId", oldprojectId);

        intent.putExtra("title", title);
        intent.putExtra("mode", mode);
        context.startActivity(intent);

    }

    private View.OnClickListener clickListener = new SafeClickListener() {

        @Override
        public void onSingleClick(View v) {
            // Mode 1 opens the new project and mode 2 opens the public project list; both then
            // post projectDeleted for the old id, parsed with StringUtils.toLong. The screen
            // finishes in every mode.
            if (v == btn) {
                if (mode == 1) {
                    ProjectRouter.openProjectDetail(projectId);
                    EventBus.getDefault().post(OnProjectChangedEvent.projectDeleted(StringUtils.toLong(oldId)));

                } else if (mode == 2) {
                    PublicProjectListActivity.invoke(CopyProjectActivity.this, 2);
                    EventBus.getDefault().post(OnProjectChangedEvent.projectDeleted(StringUtils.toLong(oldId)));

                }
                finish();
            }

        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_copy_project);
        ButterKnife.bind(this);
        initToolbar2();
        projectId = getIntent().getStringExtra("projectId");
        oldId = getIntent().getStringExtra("oldId");
        title = getIntent().getStringExtra("title");
        mode = getIntent().getIntExtra("mode", 0);
        // Set to the copy text first; showArchiveSuccess overwrites it in mode 2, so this order
        // matters.
        copyTxt1.setText(getString(R.string.project_copy_success));
        if (mode == 1) {
            setTitle(getString(R.string.project_copy_txt));
            copy_txt2.setText(getString(R.string.project_copy_txt1, title));
            successPage.setVisibility(View.VISIBLE);
        } else if (mode == 2) {
            showArchiveSuccess();
        }
        btn.setOnClickListener(clickListener);
    }

    /**
     * Turns the copy layout into the archive result: the title, image, button text and both labels
     * change before the page is shown.
     */
    private void showArchiveSuccess() {
        setTitle(getString(R.string.project_archive_success));
        img.setImageResource(R.drawable.project_archive_success_bg);
        btn.setText(getString(R.string.project_archive_txt2));
        copyTxt1.setText(getString(R.string.project_archive_sucess));
        copy_txt2.setText(getString(R.string.project_copy_txt1, title));
        successPage.setVisibility(View.VISIBLE);
    }


    /**
     * In mode 2, leaving with back reports the old project as deleted, just as the button does. In
     * mode 1 it posts projectCopyedBack instead of the deletion.
     */
    @Override
    public void onBackPressed() {
        if (mode == 2) {
            EventBus.getDefault().post(OnProjectChangedEvent.projectDeleted(StringUtils.toLong(oldId)));
        } else if (mode == 1) {
            EventBus.getDefault().post(OnProjectChangedEvent.projectCopyedBack());
        }
        super.onBackPressed();
    }
}
