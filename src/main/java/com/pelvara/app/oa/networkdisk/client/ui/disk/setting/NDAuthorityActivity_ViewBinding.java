/*
 * Connects the layout of NDAuthorityActivity to its fields and click handlers. The root
 * LinearLayout and the eight preset rows are looked up by id and stored in the activity's fields,
 * and a click on a row calls the matching preset method. The row views are also kept here so
 * unbind can detach their listeners after it clears the activity's fields. A missing id or a view
 * of the wrong type makes the constructor throw, so the layout must contain every id listed.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk.setting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class NDAuthorityActivity_ViewBinding implements Unbinder {
  private NDAuthorityActivity target;

  /**
   * Held only so unbind can remove the click listeners; the activity's own fields are nulled
   * separately.
   */
  private View uploadOnlyView;
  private View previewOnlyView;
  private View previewUploadView;
  private View previewDownloadCopyView;
  private View uploadPreviewCopyDownloadView;
  private View uploadPreviewCopyDownloadEditView;
  private View allAuthoritiesExcludeEditView;
  private View allAuthoritiesView;

  @UiThread
  public NDAuthorityActivity_ViewBinding(NDAuthorityActivity target, View source) {
    this.target = target;

    // root_layout gets no listener; resetCheckedViews walks its children to clear marks.
    target.mLLRoot = Utils.findRequiredViewAsType(source, R.id.root_layout, "field 'mLLRoot'", LinearLayout.class);
    View view;
    // Each row is found once as a View and cast to TextView for the field, and that same View gets
    // the listener. A row that is not a TextView therefore fails here rather than on a later
    // click.
    view = Utils.findRequiredView(source, R.id.upload_only, "field 'mRBUploadOnly' and method 'uploadOnly'");
    target.mRBUploadOnly = Utils.castView(view, R.id.upload_only, "field 'mRBUploadOnly'", TextView.class);
    uploadOnlyView = view;
    // DebouncingOnClickListener drops further clicks on every debounced view until the main thread
    // has handled the current one, so a quick double tap cannot run two preset methods back to
    // back.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Replaces the list with UPLOAD_Create alone and finishes.
        target.uploadOnly();
      }
    });
    view = Utils.findRequiredView(source, R.id.preview_only, "field 'mRBPreviewOnly' and method 'previewOnly'");
    target.mRBPreviewOnly = Utils.castView(view, R.id.preview_only, "field 'mRBPreviewOnly'", TextView.class);
    previewOnlyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Replaces the list with PREVIEW alone and finishes.
        target.previewOnly();
      }
    });
    view = Utils.findRequiredView(source, R.id.preview_upload, "field 'mRBPreviewUpload' and method 'previewUpload'");
    target.mRBPreviewUpload = Utils.castView(view, R.id.preview_upload, "field 'mRBPreviewUpload'", TextView.class);
    previewUploadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Replaces the list with PREVIEW and UPLOAD_Create and finishes.
        target.previewUpload();
      }
    });
    view = Utils.findRequiredView(source, R.id.preview_download_copy, "field 'mRBPreviewDownloadCopy' and method 'previewDownloadCopy'");
    target.mRBPreviewDownloadCopy = Utils.castView(view, R.id.preview_download_copy, "field 'mRBPreviewDownloadCopy'", TextView.class);
    previewDownloadCopyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Replaces the list with PREVIEW, DOWNLOAD and COPY and finishes.
        target.previewDownloadCopy();
      }
    });
    view = Utils.findRequiredView(source, R.id.upload_preview_copy_download, "field 'mRBUploadPreviewCopyDownload' and method 'uploadPreviewCopyDownload'");
    target.mRBUploadPreviewCopyDownload = Utils.castView(view, R.id.upload_preview_copy_download, "field 'mRBUploadPreviewCopyDownload'", TextView.class);
    uploadPreviewCopyDownloadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Replaces the list with the upload, preview, copy and download permissions, without EDIT.
        target.uploadPreviewCopyDownload();
      }
    });
    view = Utils.findRequiredView(source, R.id.upload_preview_copy_download_edit, "field 'mRBUploadPreviewCopyDownloadEdit' and method 'uploadPreviewCopyDownloadEdit'");
    target.mRBUploadPreviewCopyDownloadEdit = Utils.castView(view, R.id.upload_preview_copy_download_edit, "field 'mRBUploadPreviewCopyDownloadEdit'", TextView.class);
    uploadPreviewCopyDownloadEditView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Replaces the list with the same four permissions plus EDIT.
        target.uploadPreviewCopyDownloadEdit();
      }
    });
    view = Utils.findRequiredView(source, R.id.all_authorities_exclude_edit, "field 'mRBAllAuthoritiesExcludeEdit' and method 'allAuthorityExcludeEdit'");
    target.mRBAllAuthoritiesExcludeEdit = Utils.castView(view, R.id.all_authorities_exclude_edit, "field 'mRBAllAuthoritiesExcludeEdit'", TextView.class);
    allAuthoritiesExcludeEditView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Replaces the list with the seven permissions other than EDIT.
        target.allAuthorityExcludeEdit();
      }
    });
    view = Utils.findRequiredView(source, R.id.all_authorities, "field 'mRBAllAuthorities' and method 'allAuthorities'");
    target.mRBAllAuthorities = Utils.castView(view, R.id.all_authorities, "field 'mRBAllAuthorities'", TextView.class);
    allAuthoritiesView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Replaces the list with all eight permissions, EDIT included.
        target.allAuthorities();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    NDAuthorityActivity target = this.target;
    // The first unbind nulls target, so a second call throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLLRoot = null;
    target.mRBUploadOnly = null;
    target.mRBPreviewOnly = null;
    target.mRBPreviewUpload = null;
    target.mRBPreviewDownloadCopy = null;
    target.mRBUploadPreviewCopyDownload = null;
    target.mRBUploadPreviewCopyDownloadEdit = null;
    target.mRBAllAuthoritiesExcludeEdit = null;
    target.mRBAllAuthorities = null;

    // Removing the listeners drops the anonymous classes, which capture target, so the rows no
    // longer refer to the activity.
    uploadOnlyView.setOnClickListener(null);
    uploadOnlyView = null;
    previewOnlyView.setOnClickListener(null);
    previewOnlyView = null;
    previewUploadView.setOnClickListener(null);
    previewUploadView = null;
    previewDownloadCopyView.setOnClickListener(null);
    previewDownloadCopyView = null;
    uploadPreviewCopyDownloadView.setOnClickListener(null);
    uploadPreviewCopyDownloadView = null;
    uploadPreviewCopyDownloadEditView.setOnClickListener(null);
    uploadPreviewCopyDownloadEditView = null;
    allAuthoritiesExcludeEditView.setOnClickListener(null);
    allAuthoritiesExcludeEditView = null;
    allAuthoritiesView.setOnClickListener(null);
    allAuthoritiesView = null;
  }
}
