/*
 * Screen for creating a sub-project from an existing project, reusing the project form of
 * ProjectActivity. Boolean extras in the starting intent decide how much of the parent fills the
 * form: initData asks the presenter to load the parent in both branches, and most of the view
 * callbacks the presenter calls back into are overridden so they reach the form only when
 * containBasicInfo is set, with members gated separately by containMembers. On submit,
 * buildCreateJson gathers the form and the four contain flags, and submitCreate sends them with
 * the parent's id through presenter.createSubProject. Some project-change events close the screen.
 */
package com.pelvara.app.oa.projects;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.event.OnProjectChangedEvent;
import com.pelvara.app.oa.projects.model.ProjectFieldValue;
import com.pelvara.app.oa.projects.model.ProjectModel;
import com.pelvara.lib.sdk.json.JsonConverter;
import com.pelvara.lib.sdk.utils.JsonUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProjectSubCreateActivity extends ProjectActivity {

    /**
     * Each stays true until the first owner or visibility update passes through; that first value
     * is handed to the form as 0, and later ones pass unchanged.
     */
    protected boolean firstOwnerUpdate = true;
    protected boolean firstVisibleUpdate = true;
    boolean containBasicInfo;
    boolean containMembers;

    /**
     * The parent id goes under project_id, and the bundle is expected to carry the contain flags
     * that initData and buildCreateJson read back from the intent.
     */
    public static Intent getIntent(Context from, String parentId, Bundle bundle) {
        Intent intent = new Intent(from, ProjectSubCreateActivity.class);
        intent.putExtra("project_id", parentId);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    protected void initData() {
        setTitle(getString(R.string.project_copy));

        // The flag is read under the key containBasinInfo, so callers must put it under exactly
        // that spelling.
        containBasicInfo = getIntent().getBooleanExtra("containBasinInfo", false);
        containMembers = getIntent().getBooleanExtra("containMembers", false);

        // When members are not copied, the members row shows the optional hint instead of being
        // filled from the parent.
        if (!containMembers) membersItem.setContent(getString(R.string.optional));

        // With basic info, the form is left for the loaded parent to fill through the gated
        // overrides below.
        if (containBasicInfo) {
            mode = 2;
            presenter.loadProject(projectId);
        } else {
            mode = 0;
            menuTitle = getString(R.string.project_copy_create);
            // These calls go through super, bypassing the gated overrides, so the form starts from
            // this screen's own owner and visibility; focus then goes to the title with the cursor
            // at its end.
            super.updateOwnerView(ownerId, ownerName);
            super.updateVisibleView(visible);
            titleEdit.requestFocus();
            titleEdit.setSelection(titleEdit.getText().length());
            presenter.loadProject(projectId);
        }
    }

    protected boolean isContainBasicInfo() {
        return containBasicInfo;
    }

    @Override
    protected String buildCreateJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            // A zero projectId is treated as no id, and the key is left out.
            if (projectId != 0) {
                jsonObject.put("id", String.valueOf(projectId));
            }
            jsonObject.put("title", titleEdit.getText().toString().trim());
            jsonObject.put("ownerId", ownerId);
            jsonObject.put("visible", visible);
            jsonObject.put("description", descriptionEdit.getText().toString().trim());
            // Dates of 0 count as unset and are left out of the request.
            if (beginDate != 0) {
                jsonObject.put("beginDate", beginDate);
            }
            if (dueDate != 0) {
                jsonObject.put("dueDate", dueDate);
            }

            JSONArray jsonArray = new JSONArray();
            // Participators are copied in order by index; an empty list still sends an empty
            // array.
            if (participators.size() > 0) {
                for (int i = 0; i < participators.size(); i++) {
                    jsonArray.put(i, participators.get(i));
                }
            }
            jsonObject.put("participators", jsonArray);
            // Without a chosen background, bgType 0 is sent.
            jsonObject.put("bgType", background != null ? background.bgType : 0);

            if (fieldValue != null) {
                JSONObject _fValue = new JSONObject();
                // The item list is serialized to a string and parsed back so it nests as a real
                // JSON array rather than as a quoted string.
                JSONArray _fArray = JsonUtils.parseJSONArray(JsonConverter.toJson(fieldValue.fieldItemList));
                _fValue.put("fieldItemList", _fArray);
                jsonObject.put("projectFieldValue", _fValue);
                jsonObject.put("projectState", fieldValue.projectState);
                jsonObject.put("projectLevel", fieldValue.projectLevel);
                jsonObject.put("projectStage", fieldValue.projectStage);
                jsonObject.put("projectCategory", fieldValue.projectCategory);
                jsonObject.put("type", fieldValue.type);
            }

            // 新建子项目的4个选项属性
            jsonObject.put("containTaskBoard", getIntent().getBooleanExtra("containTaskBoard", false));
            jsonObject.put("containMembers", getIntent().getBooleanExtra("containMembers", false));
            jsonObject.put("containOnlineDisk", getIntent().getBooleanExtra("containOnlineDisk", false));
            jsonObject.put("containTaskPrincipals", getIntent().getBooleanExtra("containTaskPrincipals", false));
        } catch (JSONException e) {
            // A JSON error is only logged; the keys put before it are still returned in the
            // string.
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    @Override
    public void resetModeToNormal(int toggleTaskList) {
        if (isContainBasicInfo()) super.resetModeToNormal(toggleTaskList);
    }

    @Override
    public void setTitleName(String name, String desc) {
        if (isContainBasicInfo()) super.setTitleName(name, desc);
    }

    @Override
    public void setDateSwitch(long start, long end) {
        if (isContainBasicInfo()) super.setDateSwitch(start, end);
    }

    @Override
    public void updateOwnerView(long ownerId, String ownerName) {
        if (isContainBasicInfo()) {
            // While copying, the first owner to arrive is passed on as 0, so the parent's owner is
            // not carried over; later owner changes pass through.
            super.updateOwnerView(firstOwnerUpdate ? 0 : ownerId, ownerName);
            firstOwnerUpdate = false;
        }
    }

    @Override
    public void updateVisibleView(int visible) {
        if (isContainBasicInfo()) {
            super.updateVisibleView(firstVisibleUpdate ? 0 : visible);
            firstVisibleUpdate = false;
        }
    }

    @Override
    public void setProjectBgImg(String bgimg, int bgType) {
        if (isContainBasicInfo()) super.setProjectBgImg(bgimg, bgType);
    }

    @Override
    public void setProjectTypeName(String projectTypeName) {
        if (isContainBasicInfo()) super.setProjectTypeName(projectTypeName);
    }

    @Override
    public void setProjectFieldValue(ProjectFieldValue value) {
        if (isContainBasicInfo()) {
            super.setProjectFieldValue(value);
            refreshFieldViews();
            menuTitle = getString(R.string.project_copy_create);
            invalidateOptionsMenu();
            // When the type may not be edited, the copied field values are cleared and the type
            // name blanked right after being shown.
            if (fieldValue != null && !fieldValue.canEditType) {
                fieldValue.clear();
                super.setProjectTypeName("");
            }
        }
    }

    @Override
    public void setProjectMember(List<Long> members) {
        if (containMembers) {
            updateMembers(members);
        }
    }

    @Override
    public void finishSelf() {
        finish();
    }

    @Override
    public void finishSelf(ProjectModel projectModel) {

    }

    @Override
    public void onEventMainThread(final OnProjectChangedEvent event) {
        if (event == null) return;

        // A type 2 event closes the screen only when its projectId equals this parent's id; a type
        // 9 event closes it in every case.
        if (event.type == 2) {

            if (event.projectId == projectId) {
                finish();
            }

        } else if (event.type == 9) {
            finish();
        }
    }

    @Override
    protected void submitCreate() {
        // Nothing is sent when checkValue rejects the form; the parent id travels as its own
        // argument beside the JSON body.
        if (checkValue()) {
            presenter.createSubProject(projectId, buildCreateJson());
        }
    }
}
