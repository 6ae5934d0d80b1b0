/*
 * Turns a list of addresses into ImageInfo items, each using its address for both the thumbnail
 * and the full picture, and installs a new adapter on every call. A tap hands the listener the
 * tapped cell's view, a copy of the addresses and the index.
 */
package com.pelvara.design.widget.AttachmentView;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@link NineGridView} of picture addresses; a tap reports the addresses and the tapped index.
 */
public class ImageGridView extends NineGridView {

    private final List<String> urls = new ArrayList<>();
    private ImageItemListener imageItemListener;

    public ImageGridView(Context context) {
        super(context);
    }

    public ImageGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageUrls(List<String> imageUrls) {
        // Kept apart from the adapter's list so a tap can hand out the addresses; a null list
        // leaves both empty, which hides the grid.
        urls.clear();
        List<ImageInfo> infos = new ArrayList<>();
        if (imageUrls != null) {
            for (String url : imageUrls) {
                urls.add(url);
                ImageInfo info = new ImageInfo();
                info.setThumbnailUrl(url);
                info.setBigImageUrl(url);
                infos.add(info);
            }
        }
        setAdapter(new NineGridViewAdapter(getContext(), infos) {
            @Override
            protected void onImageItemClick(Context context, NineGridView nineGridView, int index, List<ImageInfo> imageInfo) {
                // Read at tap time, so a listener set after setImageUrls still gets taps; this
                // runs only while the grid has no OnImageItemClickListener.
                if (imageItemListener != null) {
                    imageItemListener.onImageClick(nineGridView.getChildAt(index), new ArrayList<>(urls), index);
                }
            }
        });
    }

    public void setOnImageClickListener(ImageItemListener listener) {
        imageItemListener = listener;
    }

    public interface ImageItemListener {
        void onImageClick(android.view.View view, List<String> urls, int position);
    }
}
