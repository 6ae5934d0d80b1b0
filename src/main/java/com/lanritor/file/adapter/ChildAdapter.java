/*
 * Backs a grid of local image paths in which the user ticks pictures. Each cell loads a Fresco
 * thumbnail and routes taps on its checkbox and its image to selectAction, which first rejects
 * zero-length files. Selection is held twice: mSelectMap, keyed by list position, sets the
 * checkbox drawable on each bind, and selectPicPathStrings keeps the chosen paths in pick order.
 * After each toggle the shared picNumText shows the count and picEdit changes colour, and
 * getSelectPhotoPaths returns the path list.
 */
package com.lanritor.file.adapter;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.lanritor.file.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ChildAdapter extends BaseAdapter {
    /**
     * Upper bound for one selection; the room left is maxSize minus selectednum, so with
     * selectednum 3 at most 5 new paths can be ticked.
     */
    private final int          maxSize         = 8;
    private TextView           picNumText;
    private Context            context;
    private TextView           picEdit;

    private List<String>       list;

    protected LayoutInflater   mInflater;
    /**
     * Keyed by index into list, so entries only stay correct while list keeps its order; a false
     * entry and a missing key both mean unselected.
     */
    private SparseBooleanArray mSelectMap      = new SparseBooleanArray();
    private ArrayList<String>  selectPicPathStrings = new ArrayList<>();

    /**
     * Count already chosen elsewhere, subtracted from maxSize when checking the limit.
     */
    private int                selectednum     = 0;
    private boolean            mBoolIsNetworkDisk;

    public ChildAdapter(Context context, List<String> list, int selectednum,
            TextView picNumText, TextView picEdit) {
        this.list = list;
        this.picNumText = picNumText;
        this.context = context;
        this.selectednum = selectednum;
        this.picEdit = picEdit;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Paths absent from list are ignored, and for a path listed twice only its first index is
     * marked, because indexOf is used.
     */
    public void initSelectMap(ArrayList<String> imagePaths) {
        for (String path : imagePaths) {
            int index = list.indexOf(path);
            if (index != -1) {
                mSelectMap.put(index, true);
            }
        }
    }

    /**
     * Adds to the held paths without clearing them; the label shows the size of selectPathList.
     */
    public void setSelectPicPathStrings(ArrayList<String> selectPathList) {
        selectPicPathStrings.addAll(selectPathList);
        picNumText.setVisibility(View.VISIBLE);
        picNumText.setText(selectPathList.size() + "");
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
    public View getView(final int position, View convertView,
            ViewGroup viewGroup) {
        final String path = list.get(position);
        final ChildViewHolder holder;

        if (convertView == null) {
            holder = new ChildViewHolder();
            convertView = mInflater.inflate(R.layout.grid_child_item,
                    viewGroup, false);
            holder.image = (SimpleDraweeView) convertView
                    .findViewById(R.id.child_image);
            holder.checkbox = (ImageView) convertView
                    .findViewById(R.id.child_checkbox);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
            holder.checkbox.setBackgroundResource(R.drawable.im_pic_normal);
            holder.checkbox.setVisibility(View.VISIBLE);
        }

        holder.image.setTag(path);
        // Listeners are replaced on every bind so their captured position, holder and path belong
        // to the row now shown.
        holder.checkbox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // File.length returns 0 for both empty and missing files, so either case shows the
                // error toast instead of selecting.
                if (new File(path).length()==0){
                    Toast.makeText(context, context.getString(R.string.file_length_error), Toast.LENGTH_SHORT).show();
                } else {
                    selectAction(position, holder, path);
                }
            }

        });
        holder.image.setOnClickListener(new View.OnClickListener() {//当点击空间时候的时候回调用这里的代码

            @Override
            public void onClick(View v) {
                // Image taps only toggle selection while the checkbox is visible.
                if (holder.checkbox.getVisibility() == View.VISIBLE){
                    if (new File(path).length()==0){
                        Toast.makeText(context, context.getString(R.string.file_length_error), Toast.LENGTH_SHORT).show();
                    } else {
                        selectAction(position, holder, path);
                    }
                }
            }
        });

        if (mSelectMap.indexOfKey(position) >= 0
                && mSelectMap.get(position)) {
            holder.checkbox.setBackgroundResource(R.drawable.im_pic_pressed);
        } else {
            holder.checkbox.setBackgroundResource(R.drawable.im_pic_normal);
        }

        // One third of the screen width less 15, used for both sides: a 1080 wide screen gives
        // (1080 - 15) / 3 = 355 as the square decode size.
        int width = (int) ((AndroidUtils.getScreenWidth(context)
                - 15.0f) / 3.0f);
        int height = (int) ((AndroidUtils.getScreenWidth(context)
                - 15.0f) / 3.0f);
        ResizeOptions resizeOptions = new ResizeOptions(width, height);
        ImageRequest request = ImageRequestBuilder
                .newBuilderWithSource(Uri.parse("file://" + path))
                .setResizeOptions(resizeOptions).build();
        AbstractDraweeController controller = Fresco
                .newDraweeControllerBuilder()
                .setOldController(holder.image.getController()).setImageRequest(request).setAutoPlayAnimations(true)
                .build();
        holder.image.setController(controller);

        return convertView;
    }

    /**
     * A selected row is cleared from both mSelectMap and the path list; an unselected row is added
     * unless the limit is hit, e.g. maxSize 8, selectednum 3 and 5 paths held shows the tip with 5
     * and returns before any state changes.
     */
    private void selectAction(final int position, final ChildViewHolder holder, final String path) {
        if (mSelectMap.indexOfKey(position) >= 0
                && mSelectMap.get(position)) {
            holder.checkbox.setBackgroundResource(R.drawable.im_pic_normal);
            mSelectMap.put(position, false);
            selectPicPathStrings.remove(path);
        } else {
            if (selectPicPathStrings.size() >= (maxSize
                    - selectednum) && !mBoolIsNetworkDisk) {
                Toast.makeText(
                        context,
                        context.getString(
                                R.string.photo_max_select_tip,
                                maxSize - selectednum),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            holder.checkbox.setBackgroundResource(R.drawable.im_pic_pressed);
            mSelectMap.put(position, true);
            if (!selectPicPathStrings.contains(path)) {
                selectPicPathStrings.add(path);
            }
        }

        if (selectPicPathStrings.size() > 0) {
            picNumText.setVisibility(View.VISIBLE);
            picNumText.setText(String.valueOf(selectPicPathStrings.size()));
        } else {
            picNumText.setVisibility(View.GONE);
        }
        // picEdit gets one colour only when exactly one picture is selected, and the other for
        // zero or several.
        if (selectPicPathStrings.size() == 1) {
            picEdit.setTextColor(Color.parseColor("#606568"));
        } else {
            picEdit.setTextColor(Color.parseColor("#999999"));
        }
    }

    /**
     * Returns the adapter's own list rather than a copy, so the caller's changes alter the
     * selection the adapter sees.
     */
    public ArrayList<String> getSelectPhotoPaths() {
        return selectPicPathStrings;
    }

    public static class ChildViewHolder {
        public SimpleDraweeView image;
        public ImageView checkbox;
    }

    public void setIsNetworkDisk(boolean boolIsNetworkDisk) {
        mBoolIsNetworkDisk = boolIsNetworkDisk;
    }
}
