/*
 * Holds the grid's ImageInfo list, which is never null, and supplies the cell views, while
 * subclasses decide what a tap does. NineGridView asks generateImageView once per cell index and
 * reuses that view. It calls onImageItemClick only when the grid has no OnImageItemClickListener.
 */
package com.pelvara.design.widget.AttachmentView;

import android.content.Context;
import android.widget.ImageView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures of a {@link NineGridView} and what a tap on one does.
 */
public abstract class NineGridViewAdapter {

    protected Context context;
    private List<ImageInfo> imageInfo;

    public NineGridViewAdapter(Context context, List<ImageInfo> imageInfo) {
        this.context = context;
        setImageInfoList(imageInfo);
    }

    /**
     * Called when the picture at index is tapped.
     */
    protected abstract void onImageItemClick(Context context, NineGridView nineGridView, int index,
                                             List<ImageInfo> imageInfo);

    /**
     * The view of one cell.
     */
    protected ImageView generateImageView(Context context) {
        // A Fresco view that crops the picture to fill the square cell, with a flat colour shown
        // until the picture loads.
        SimpleDraweeView imageView = new SimpleDraweeView(context,
                new GenericDraweeHierarchyBuilder(context.getResources())
                        .setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                        .setPlaceholderImage(new android.graphics.drawable.ColorDrawable(0xFFEEEEEE))
                        .build());
        return imageView;
    }

    public List<ImageInfo> getImageInfo() {
        return imageInfo;
    }

    public void setImageInfoList(List<ImageInfo> imageInfo) {
        // A null list becomes an empty one; any other list is kept by reference, so later changes
        // to it appear at the grid's next refresh.
        this.imageInfo = imageInfo == null ? new ArrayList<ImageInfo>() : imageInfo;
    }
}
