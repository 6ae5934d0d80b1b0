/*
 * Shows FileInfo groups as grid cells, each with a square thumbnail, a title and a count label,
 * recycling cells through GroupViewHolder. The thumbnail is read from the local file path held in
 * fileInfo.type and decoded at 70 dp per side.
 */
package com.lanritor.file.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.lanritor.file.R;
import com.lanritor.file.model.FileInfo;

import java.util.List;

public class GroupAdapter extends BaseAdapter {

    public static class GroupViewHolder {
        public SimpleDraweeView image;
        public TextView title;
        public TextView count;
    }

    /**
     * Stored as given, so the adapter reads the caller's list on each call and changes appear
     * after notifyDataSetChanged.
     */
    private List<FileInfo> list;
    private int size;
    protected LayoutInflater mInflater;

    public GroupAdapter(Context context, List<FileInfo> list) {
        this.list = list;
        this.mInflater = LayoutInflater.from(context);
        // Thumbnail decode size in pixels, computed once as 70 dp for the device density.
        this.size = AndroidUtils.dipToPx(70.0f);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        FileInfo fileInfo = list.get(i);
        GroupViewHolder holder;
        if (convertView == null) {
            holder = new GroupViewHolder();
            convertView = mInflater.inflate(R.layout.grid_group_item,
                    viewGroup, false);
            holder.image = (SimpleDraweeView) convertView
                    .findViewById(R.id.group_image);
            holder.title = (TextView) convertView
                    .findViewById(R.id.group_title);
            holder.count = (TextView) convertView
                    .findViewById(R.id.group_count);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        // Fields are shown as stored: id as the title, name in the count view, and type as both
        // the image tag and the image path.
        holder.title.setText(fileInfo.id);
        holder.count.setText(fileInfo.name);
        holder.image.setTag(fileInfo.type);

        // Resizing to size keeps decoded bitmaps small, and passing the holder's old controller
        // lets Fresco reuse it when a recycled cell is rebound.
        ImageRequest request = ImageRequestBuilder
                .newBuilderWithSource(Uri.parse("file://"+ fileInfo.type))
                .setResizeOptions(new ResizeOptions(size, size)).build();
        AbstractDraweeController controller = Fresco
                .newDraweeControllerBuilder().setOldController(holder.image.getController())
                .setImageRequest(request).setAutoPlayAnimations(true).build();
        holder.image.setController(controller);

        return convertView;
    }

}
