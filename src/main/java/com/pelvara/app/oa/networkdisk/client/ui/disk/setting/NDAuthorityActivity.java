/*
 * Offers eight fixed permission presets for a network-disk item and returns the chosen one as a
 * list of Access indexes. The caller passes the current list in an intent extra. onCreate binds
 * the views, loadAuthorities reads the list, and checkSelectedAuthority marks the preset that
 * matches it. Tapping any row clears the shared authorities list, refills it with that preset and
 * finishes at once with result code 402. The OK menu item finishes the same way but returns the
 * list unchanged. Check marks are left compound drawables on plain TextViews.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.util.CollectionUtils;
import com.pelvara.app.oa.networkdisk.client.base.NetDiskBaseActivity;
import com.pelvara.app.oa.networkdisk.model.Access;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.utils.ListUtils;

import java.util.ArrayList;
import java.util.List;

public class NDAuthorityActivity extends NetDiskBaseActivity {
    @BindView(R.id.root_layout)
    LinearLayout mLLRoot;
    @BindView(R.id.upload_only)
    TextView mRBUploadOnly;

    @BindView(R.id.preview_only)
    TextView mRBPreviewOnly;

    @BindView(R.id.preview_upload)
    TextView mRBPreviewUpload;

    @BindView(R.id.preview_download_copy)
    TextView mRBPreviewDownloadCopy;

    @BindView(R.id.upload_preview_copy_download)
    TextView mRBUploadPreviewCopyDownload;

    @BindView(R.id.upload_preview_copy_download_edit)
    TextView mRBUploadPreviewCopyDownloadEdit;

    @BindView(R.id.all_authorities_exclude_edit)
    TextView mRBAllAuthoritiesExcludeEdit;

    @BindView(R.id.all_authorities)
    TextView mRBAllAuthorities;

    /**
     * Access indexes of the current selection. loadAuthorities never leaves it null, and it is
     * always an ArrayList, which the cast in finishWithData relies on.
     */
    private List<Integer> authorities;

    /**
     * A null list becomes an empty one, so the screen opens with no preset marked. The request
     * code is always 401, and a caller that is not an Activity gets an IllegalStateException
     * before anything is started.
     */
    public static void runActivityForResult(Context context, ArrayList<Integer> data) {
        if (data == null) {
            data = new ArrayList<Integer>();
        }

        Intent intent = new Intent(context, NDAuthorityActivity.class);

        intent.putIntegerArrayListExtra("nd_authority_activity_data_authority", data);

        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, 401);
        } else {
            throw new IllegalStateException("startActivityForResult cannot be called through a non-activity context " + context.getClass().getSimpleName());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ndauthority);

        ButterKnife.bind(this);

        // Must run before initViews, which reads authorities to decide which row to mark.
        loadAuthorities(getIntent());

        initViews();
    }

    private void initViews() {
        initTitle("权限", 16);
        setOnMenuItemSelectedListener(this);
        // With no list loaded, the screen would start from the seven non-edit permissions that
        // addAuthoritiesExcludeEdit appends.
        if (authorities == null) {
            authorities = new ArrayList<>();
            addAuthoritiesExcludeEdit();
        }
        checkSelectedAuthority();
    }

    @Override
    public boolean onMenuItemSelected(int id) {
        // No row was tapped if OK is reached, so the list goes back exactly as it was received.
        if (R.id.ok == id) {
            finishWithData();
        }
        return true;
    }

    @OnClick(R.id.upload_only)
    public void uploadOnly(){
        // Every row is unmarked first, so exactly one check mark is left visible.
        resetCheckedViews();
        setCheckedDrawable(mRBUploadOnly, true);

        authorities.clear();
        authorities.add(Access.UPLOAD_Create.getIndex());

        // The screen closes right after the tap, but the log call below still runs because finish
        // does not end this method.
        finishWithData();
        Logger.logCollection(TAG, authorities);
    }

    @OnClick(R.id.preview_only)
    public void previewOnly(){
        resetCheckedViews();
        setCheckedDrawable(mRBPreviewOnly, true);

        authorities.clear();
        authorities.add(Access.PREVIEW.getIndex());

        finishWithData();
        Logger.logCollection(TAG, authorities);
    }

    @OnClick(R.id.preview_upload)
    public void previewUpload(){
        resetCheckedViews();
        setCheckedDrawable(mRBPreviewUpload, true);

        authorities.clear();
        authorities.add(Access.PREVIEW.getIndex());
        // The order differs from the tests in checkSelectedAuthority, but those tests only use
        // contains, so order never affects which row is marked.
        authorities.add(Access.UPLOAD_Create.getIndex());

        finishWithData();
        Logger.logCollection(TAG, authorities);
    }
    @OnClick(R.id.preview_download_copy)
    public void previewDownloadCopy() {
        resetCheckedViews();
        setCheckedDrawable(mRBPreviewDownloadCopy, true);

        authorities.clear();
        authorities.add(Access.PREVIEW.getIndex());
        authorities.add(Access.DOWNLOAD.getIndex());
        authorities.add(Access.COPY.getIndex());

        finishWithData();
        Logger.logCollection(TAG, authorities);
    }

    @OnClick(R.id.upload_preview_copy_download)
    public void uploadPreviewCopyDownload() {
        resetCheckedViews();
        setCheckedDrawable(mRBUploadPreviewCopyDownload, true);

        authorities.clear();
        authorities.add(Access.UPLOAD_Create.getIndex());
        authorities.add(Access.PREVIEW.getIndex());
        authorities.add(Access.COPY.getIndex());
        authorities.add(Access.DOWNLOAD.getIndex());

        finishWithData();
        Logger.logCollection(TAG, authorities);
    }

    @OnClick(R.id.upload_preview_copy_download_edit)
    public void uploadPreviewCopyDownloadEdit() {
        resetCheckedViews();
        setCheckedDrawable(mRBUploadPreviewCopyDownloadEdit, true);

        authorities.clear();
        authorities.add(Access.UPLOAD_Create.getIndex());
        authorities.add(Access.PREVIEW.getIndex());
        authorities.add(Access.COPY.getIndex());
        authorities.add(Access.DOWNLOAD.getIndex());
        authorities.add(Access.EDIT.getIndex());

        finishWithData();
        Logger.logCollection(TAG, authorities);
    }

    @OnClick(R.id.all_authorities_exclude_edit)
    public void allAuthorityExcludeEdit() {
        resetCheckedViews();
        setCheckedDrawable(mRBAllAuthoritiesExcludeEdit, true);

        authorities.clear();
        // Reuses addAuthoritiesExcludeEdit to add the seven permissions other than EDIT.
        addAuthoritiesExcludeEdit();

        finishWithData();
        Logger.logCollection(TAG, authorities);
    }

    @OnClick(R.id.all_authorities)
    public void allAuthorities() {
        resetCheckedViews();
        setCheckedDrawable(mRBAllAuthorities, true);

        authorities.clear();
        // The same seven permissions plus EDIT, eight entries in total.
        addAllAuthorities();

        finishWithData();
        Logger.logCollection(TAG, authorities);
    }

    /**
     * Appends the seven non-edit permissions without clearing first. Callers must clear the list
     * themselves, or the entries repeat and sizes no longer match the presets.
     */
    private void addAuthoritiesExcludeEdit() {
        authorities.add(Access.UPLOAD_Create.getIndex());
        authorities.add(Access.PREVIEW.getIndex());
        authorities.add(Access.DOWNLOAD.getIndex());
        authorities.add(Access.COPY.getIndex());
        authorities.add(Access.MOVE.getIndex());
        authorities.add(Access.DELETE.getIndex());
        authorities.add(Access.RENAME.getIndex());
    }

    /**
     * The same as addAuthoritiesExcludeEdit plus EDIT, and it also appends without clearing.
     */
    private void addAllAuthorities() {
        authorities.add(Access.UPLOAD_Create.getIndex());
        authorities.add(Access.PREVIEW.getIndex());
        authorities.add(Access.DOWNLOAD.getIndex());
        authorities.add(Access.COPY.getIndex());
        authorities.add(Access.MOVE.getIndex());
        authorities.add(Access.DELETE.getIndex());
        authorities.add(Access.RENAME.getIndex());
        authorities.add(Access.EDIT.getIndex());
    }

    /**
     * Marks at most one row. Each branch needs an exact size and all of its listed members; for
     * example, a three-entry list marks preview_download_copy only if it holds PREVIEW, DOWNLOAD
     * and COPY. A list with extra or repeated entries can match no branch, which leaves every row
     * unmarked.
     */
    private void checkSelectedAuthority() {
        resetCheckedViews();

        if (CollectionUtils.sizeOf(authorities) == 1
                && authorities.contains(Access.UPLOAD_Create.getIndex())) {
            setCheckedDrawable(mRBUploadOnly, true);
        } else if (ListUtils.sizeOf(authorities) == 1
                && authorities.contains(Access.PREVIEW.getIndex())) {
            setCheckedDrawable(mRBPreviewOnly, true);
        } else if (ListUtils.sizeOf(authorities) == 2
                && authorities.contains(Access.UPLOAD_Create.getIndex())
                && authorities.contains(Access.PREVIEW.getIndex())) {

            setCheckedDrawable(mRBPreviewUpload, true);
        } else if (ListUtils.sizeOf(authorities) == 3
                && authorities.contains(Access.PREVIEW.getIndex())
                && authorities.contains(Access.DOWNLOAD.getIndex())
                && authorities.contains(Access.COPY.getIndex())) {

            setCheckedDrawable(mRBPreviewDownloadCopy, true);
        } else if (ListUtils.sizeOf(authorities) == 4
                && authorities.contains(Access.UPLOAD_Create.getIndex())
                && authorities.contains(Access.PREVIEW.getIndex())
                && authorities.contains(Access.COPY.getIndex())
                && authorities.contains(Access.DOWNLOAD.getIndex())) {
            setCheckedDrawable(mRBUploadPreviewCopyDownload, true);
        } else if (ListUtils.sizeOf(authorities) == 5
                && authorities.contains(Access.UPLOAD_Create.getIndex())
                && authorities.contains(Access.PREVIEW.getIndex())
                && authorities.contains(Access.COPY.getIndex())
                && authorities.contains(Access.DOWNLOAD.getIndex())
                && authorities.contains(Access.EDIT.getIndex())) {
            setCheckedDrawable(mRBUploadPreviewCopyDownloadEdit, true);
        } else if (CollectionUtils.sizeOf(authorities) == 7
                && authorities.contains(Access.UPLOAD_Create.getIndex())
                && authorities.contains(Access.PREVIEW.getIndex())
                && authorities.contains(Access.DOWNLOAD.getIndex())
                && authorities.contains(Access.COPY.getIndex())
                && authorities.contains(Access.MOVE.getIndex())
                && authorities.contains(Access.DELETE.getIndex())
                && authorities.contains(Access.RENAME.getIndex())) {
            setCheckedDrawable(mRBAllAuthoritiesExcludeEdit, true);
        } else if (authorities.contains(Access.UPLOAD_Create.getIndex())
                && authorities.contains(Access.PREVIEW.getIndex())
                && authorities.contains(Access.DOWNLOAD.getIndex())
                && authorities.contains(Access.COPY.getIndex())
                && authorities.contains(Access.MOVE.getIndex())
                && authorities.contains(Access.DELETE.getIndex())
                && authorities.contains(Access.RENAME.getIndex())
                && authorities.contains(Access.EDIT.getIndex())) {
            // This last test has no size check, so any list holding all eight permissions marks
            // the full preset, even one with extra entries.
            setCheckedDrawable(mRBAllAuthorities, true);
        }
    }

    private void loadAuthorities(Intent intent) {
        // Without the extra, authorities stays null and becomes an empty list below, so no row is
        // marked.
        if (intent.hasExtra("nd_authority_activity_data_authority")) {
            authorities = intent.getIntegerArrayListExtra("nd_authority_activity_data_authority");
        }

        if (authorities == null)
            authorities = new ArrayList<>();
    }

    private void setCheckedDrawable(TextView tv, boolean needCheck) {
        if (tv != null) {
            Drawable check;
            if (needCheck) {
                // As in FileOpenDefaultSettingsActivity, the bounds are set before
                // setCompoundDrawables so the icon gets a size.
                check = getResources().getDrawable(R.drawable.ic_check_blue);
            } else {
                check = getResources().getDrawable(R.drawable.ic_transparent);
            }
            if (check != null) {
                check.setBounds(0, 0, check.getMinimumWidth(), check.getMinimumHeight());
                tv.setCompoundDrawables(check, null, null, null);
            }
        }
    }

    private void resetCheckedViews() {
        // Only direct TextView children of root_layout are reset; rows nested deeper would keep
        // their mark.
        int count = mLLRoot.getChildCount();
        View child;
        for (int i = 0; i < count; i++) {
            child = mLLRoot.getChildAt(i);
            if (child instanceof TextView) {
                setCheckedDrawable((TextView)child, false);
            }
        }
    }

    public void finishWithData() {
        Intent intent = new Intent();

        // The caller reads the list back under the same key it sent. The result code is 402 rather
        // than RESULT_OK, so the caller must test for 402.
        intent.putIntegerArrayListExtra("nd_authority_activity_data_authority", (ArrayList<Integer>) authorities);
        setResult(402, intent);
        super.finish();
    }
}
