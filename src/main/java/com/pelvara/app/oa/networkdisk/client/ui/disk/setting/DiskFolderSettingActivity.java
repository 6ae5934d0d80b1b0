/*
 * Lets a user rename an existing network-disk folder and, for a level-1 folder, edit its authority
 * groups, then sends the whole folder object to the server. It reuses CreateFolderActivity's
 * layout, fields and name handling. The folder passed in the "bundle" extra prefills the form, and
 * the OK menu item runs validation and then a PUT request. authorityGroups points at the folder's
 * own list, so changes made through it reach the serialized JSON without any copy.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.networkdisk.client.ui.disk.modify.create.CreateFolderActivity;
import com.pelvara.app.oa.networkdisk.model.FolderModel;
import com.pelvara.lib.sdk.json.JsonUtils;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.pelvara.lib.sdk.utils.ListUtils;

public class DiskFolderSettingActivity extends CreateFolderActivity {

    public static void runActivity(Context context, FolderModel folder) {
        Intent intent = new Intent(context, DiskFolderSettingActivity.class);
        intent.putExtra("bundle", folder);
        context.startActivity(intent);
    }

    /**
     * Does nothing at all when context is not an Activity, since only an Activity can receive a
     * result; no error is raised.
     */
    public static void runActivityForResult(Context context, FolderModel folder, int requestCode) {
        if (context instanceof Activity) {
            Intent intent = new Intent(context, DiskFolderSettingActivity.class);
            intent.putExtra("bundle", folder);
            ((Activity) context).startActivityForResult(intent, requestCode);
        }
    }

    @Override
    protected void initTitleBar() {
        initTitle("设置权限", 16);
        setOnMenuItemSelectedListener(this);

        authorityGroups = folder.authorityGroups;
    }

    @Override
    public boolean onMenuItemSelected(int id) {
        // Every menu id is reported as handled, but only R.id.ok starts the save.
        if (id == R.id.ok) buildDefaultAuthorityGroup();

        return true;
    }

    @Override
    protected void setupViews() {
        super.setupViews();

        mNameEdit.setText(folder.name);
        mNameEdit.setSelection(mNameEdit.getText().length());

        // Authority groups can be edited only on level-1 folders; deeper folders show just the
        // name field.
        if (folder != null && folder.level == 1) {
            showView(mRecyclerView);
            showView(mAddItemBtn);
        } else {
            hideView(mRecyclerView);
            hideView(mAddItemBtn);
        }
    }

    private void buildDefaultAuthorityGroup() {
        // The dialog opens before validation, so the failure branch below must close it itself
        // because no request is sent.
        showDialog(300L);

        final FolderModel folderModel = buildFolderModel();

        if (!validateFolder(folderModel)) {
            dismissDialog();
            return;
        }

        // For a folder id of 42 the path is "onlinedisk/42/update".
        final String url = String.format("onlinedisk/%1$s/update", folderModel.id);

        PelvaraRestClient.putWithJsonCallback(this, url, null, JsonUtils.toJson(folderModel), new ResponseCallback<WbgResponse<Void>>() {
            @Override
            public void onSuccess(WbgResponse<Void> response) {
                showToast("设置成功");
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onError(String errCode, String errMsg) {
                showToast(errMsg);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissDialog();
            }
        });
    }

    private FolderModel buildFolderModel() {
        // No copy is made: the activity's folder is renamed in place, so it keeps the typed name
        // even if the request later fails.
        FolderModel defaultFolder = folder;
        defaultFolder.name = getFolderName();
        return defaultFolder;
    }

    private boolean validateFolder(FolderModel folderModel) {
        // The name is checked first, so an empty name is reported even when scopes are also
        // missing.
        if (TextUtils.isEmpty(getFolderName())) {
            AndroidUtils.shakeView(mNameLayout);
            showToast(R.string.input_folder_name);
            return false;
        } else if (folderModel.level <= 1) {
            // top-level folders need at least one group with a scope
            for (int i = 0; i < ListUtils.sizeOf(folderModel.authorityGroups); i++) {
                // One group with a non-empty getGroups() is enough; groups with 0, 0 and 2 members
                // pass at the third.
                if (ListUtils.sizeOf(authorityGroups.get(i).getGroups()) != 0)
                    return true;
            }

            // Shakes the scope field of the first row on screen to show which input is missing.
            View firstRow = mRecyclerView.getLayoutManager().getChildAt(0);
            if (firstRow != null)
                AndroidUtils.shakeView(firstRow.findViewById(R.id.scope_layout));
            showToast(R.string.choose_folder_scope);
            return false;
        }

        // Folders deeper than level 1 need only a name.
        return true;
    }
}
