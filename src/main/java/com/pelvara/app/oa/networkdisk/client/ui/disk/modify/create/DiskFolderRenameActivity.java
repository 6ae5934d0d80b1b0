/*
 * Renames either a folder or a file passed in the "bundle" extra. For a file, the last extension
 * is split off so that only the base name is edited. The presenter then receives the original
 * object, that extension and the trimmed name. The presenter reports back through
 * onSuccessRenameFolder, which returns RESULT_OK and closes the screen, or through onEmptyName,
 * which shakes the name field.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk.modify.create;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.networkdisk.client.mvp.BasePresenter;
import com.pelvara.app.oa.networkdisk.client.mvp.MVPBaseActivity;
import com.pelvara.app.oa.networkdisk.client.mvp.presenter.RenamePresenter;
import com.pelvara.app.oa.networkdisk.client.mvp.view.RenameView;
import com.pelvara.app.oa.networkdisk.model.FolderModel;
import com.pelvara.app.oa.networkdisk.model.NetDiskFileModel;
import com.pelvara.lib.sdk.utils.AndroidUtils;

import java.io.Serializable;

public class DiskFolderRenameActivity extends MVPBaseActivity implements RenameView {

    @BindView(R.id.folder_name_et)
    EditText mEditTextName;

    @BindView(R.id.name_layout)
    View mNameLayout;

    /**
     * Holds whatever was passed in, a FolderModel or a NetDiskFileModel, so it is typed as Object.
     */
    private Object folderModel;

    /**
     * Stays null for folders and for file names that have no usable extension.
     */
    private String fileExtension;

    @Override
    protected BasePresenter createPresenter() {
        return buildPresenter();
    }

    public static void runActivityForResult(Context context, Serializable model, int requestCode) {
        Intent intent = new Intent(context, DiskFolderRenameActivity.class);
        // context is cast to Activity without a check, so a non-Activity context throws
        // ClassCastException.
        intent.putExtra("bundle", model);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.net_disk_folder_rename_activity);
        folderModel = getIntent().getSerializableExtra("bundle");
        ButterKnife.bind(this);
        initViews();
    }

    protected RenamePresenter buildPresenter() {
        return new RenamePresenter(this, this);
    }

    private void initViews() {
        initTitle("重命名", 16);
        setOnMenuItemSelectedListener(this);
        if (folderModel != null) {
            if (folderModel instanceof FolderModel) {
                FolderModel folder = (FolderModel) folderModel;
                mEditTextName.setText(folder.name);
            } else if (folderModel instanceof NetDiskFileModel) {
                NetDiskFileModel file = (NetDiskFileModel) folderModel;
                String showName = file.name;
                String extension;
                int index = showName.lastIndexOf('.');
                // Splits at the last dot only when it is neither first nor last. "report.pdf"
                // gives "report" and ".pdf"; "a.tar.gz" gives "a.tar" and ".gz". ".bashrc" and
                // "notes." stay whole with no extension.
                if (index > 0 && index < showName.length() - 1) {
                    extension = showName.substring(index);
                    showName = showName.substring(0, index);
                    fileExtension = extension;
                }
                mEditTextName.setText(showName);
            }
            // Puts the caret at the end of the prefilled name.
            mEditTextName.setSelection(mEditTextName.getText().length());
        }
        mEditTextName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Editable editable = mEditTextName.getText();
                // Same 50-character cut as the create screen. For a file it applies to the base
                // name only, since the extension is held apart.
                if (editable.length() > 50) {
                    int selEndIndex = Selection.getSelectionEnd(editable);
                    String str = editable.toString().substring(0, 50);
                    mEditTextName.setText(str);
                    editable = mEditTextName.getText();

                    int newLen = editable.length();
                    if (selEndIndex > newLen) {
                        selEndIndex = editable.length();
                    }
                    Selection.setSelection(editable, selEndIndex);
                    showToast(getString(R.string.folder_name_too_long, 50));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public boolean onMenuItemSelected(int itemId) {
        // Passes the object, the held extension and the trimmed name. The presenter reports an
        // empty name through onEmptyName.
        if (itemId == R.id.ok) {
            ((RenamePresenter) presenter).renameFolder(folderModel, fileExtension, mEditTextName.getText().toString().trim());
        }
        return false;
    }

    @Override
    public void onSuccessRenameFolder() {
        setResult(Activity.RESULT_OK, new Intent());
        finish();
    }

    @Override
    public void onEmptyName() {
        // Shakes the name field and shows a prompt to enter a name; the screen stays open for
        // another try.
        AndroidUtils.shakeView(mNameLayout);
        showToast("请输入名称");
    }
}
