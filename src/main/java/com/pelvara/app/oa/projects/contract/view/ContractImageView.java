/*
 * Wraps a DeleteableListView that shows a contract's images in either an editable or a read-only
 * mode. The isEdit flag decides three things: which scheme goes to the list when URLs are set,
 * whether tapping an image opens the delete screen or a preview, and whether the add button
 * reacts. setAddMode updates the flag and the list's own add mode together.
 */
package com.pelvara.app.oa.projects.contract.view;

import android.content.Context;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.file.activity.ScanImagesActivity;
import com.pelvara.design.widget.DeleteableListView.DeleteableListView;
import com.pelvara.lib.sdk.utils.ResultCallback;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.util.List;

public class ContractImageView extends LinearLayout {

    private static final String SCHEME = "file://";

    private Context mContext;
    private ResultCallback callback;
    DeleteableListView deleteableListView;

    /**
     * Public, but assigning it directly leaves the list's add mode unchanged; setAddMode updates
     * both.
     */
    public boolean isEdit = true;

    public ContractImageView(Context context) {
        this(context, null);
    }


    public ContractImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        addView(generalView());
    }

    /**
     * Clears the old images first, so repeated calls replace the images instead of appending. Call
     * setAddMode before this, because the scheme is chosen from isEdit at call time.
     */
    public void setImageUrls(List<String> urls) {
        if (deleteableListView != null) {
            deleteableListView.clearImages();
            if (isEdit) {
                deleteableListView.addImageView(urls, SCHEME);
            } else {
                deleteableListView.addImageView(urls, null);
            }
        }
    }

    private DeleteableListView generalView() {
        deleteableListView = new DeleteableListView(mContext);
        deleteableListView.setImageListener(new DeleteableListView.ImageClickListener() {
            @Override
            public void onImageClick(View view, int position) {
                //预览或者删除图片
                List<String> pathList = deleteableListView.getPathList();
                // Taps are ignored while the list holds no paths.
                if (pathList != null && pathList.size() > 0) {
                    if (isEdit) {
                        ScanImagesActivity.ActionForDelete(mContext, StringUtils.toFileUris(pathList), position, "CONTRACT_IMG_KEY", true, false);
                    } else {
                        ScanImagesActivity.ActionForPreview(mContext, StringUtils.toFileUris(pathList), position);
                    }

                }
            }
        });
        deleteableListView.setImageAddListener(new DeleteableListView.ImageAddListener() {
            @Override
            public void onAddClick(View view) {
                //点击添加图片
                if (isEdit) {
                    // Once eight or more paths are present, shows a notice instead of asking for
                    // more. Otherwise the callback gets the current image count, and nothing
                    // happens if no callback is set.
                    if (deleteableListView.getPathList().size() >= 8) {
                        showAttachmentAlermDialog(R.string.image_max_size);
                    } else if (callback != null) {
                        callback.callback(deleteableListView.getImageNum());
                    }
                }


            }
        });
        return deleteableListView;
    }

    // 温馨提示的dialog
    private void showAttachmentAlermDialog(@StringRes int messageResId) {
        new MaterialDialog.Builder(mContext)
                .content(messageResId)
                .positiveText("知道了")
                .build()
                .show();
    }

    /**
     * Stores the flag before passing it on, so later taps and the list use the same mode.
     */
    public void setAddMode(boolean isEdit) {
        this.isEdit = isEdit;
        if (deleteableListView != null) {
            deleteableListView.setAddMode(this.isEdit);
        }
    }

    public void setCallback(ResultCallback callback) {
        this.callback = callback;
    }
}
