/*
 * Lists an approval's attachments on one screen: images appear in a grid inside a list header, and
 * other files appear as list rows. The launcher stores both lists as serializable extras. onCreate
 * builds the views and the adapter, then copies the extras into the files and images fields, and
 * then sets visibility, which depends on both lists already being filled. The adapter and the row
 * click handler both read the files field, so its order decides what each row shows and which file
 * a tap opens.
 */
package com.pelvara.app.oa.approval.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.file.preview.FilePreviewHelper;
import com.pelvara.app.oa.networkdisk.util.FileUtils;
import com.pelvara.design.AdapterItemClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.file.model.FileListBuilder;
import com.lanritor.file.view.AttachmentContainer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 审批相关附件
 *
 */

public class ApprovalHistoryAttachmentsActivity extends BaseActivity {

    /**
     * Backs both the list rows and the click handler; it is filled once, in onCreate, from the
     * intent.
     */
    private List<CommonFileModel> files = new ArrayList<>();
    /**
     * Shown only through the grid in the header, never as list rows.
     */
    private List<CommonFileModel> images = new ArrayList<>();

    private ListView listView;
    private View emptyView;

    private TextView imagesText;
    private TextView filesText;

    private LinearLayout attachmentContainer;

    private LayoutInflater inflater;

    private AttachmentAdapter adapter;

    public static void navApprovalHistoryAttachmentsActivity(Context context,
                                                             List<CommonFileModel> file,
                                                             List<CommonFileModel> image) {
        Intent intent = new Intent(context, ApprovalHistoryAttachmentsActivity.class);
        // Both lists are cast to Serializable so they can be stored as extras. onCreate reads them
        // back under these same two keys.
        intent.putExtra("_intent_file", (Serializable) file);
        intent.putExtra("_intent_image", (Serializable) image);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.approval_history_attachments_layout);
        initToolbar2();
        setTitle("查看附件");
        initViews();
        // Must run after initViews, whose views updateVisibility touches, and before
        // updateVisibility, which decides everything from whether files and images are empty.
        initData();
        updateVisibility();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rows are redrawn every time the screen resumes.
        if(adapter!=null){
            adapter.notifyDataSetChanged();
        }
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.listview);
        emptyView = findViewById(R.id.empty_view);
        inflater = LayoutInflater.from(this);
        // The header is inflated against the list without being attached, then added as a header
        // view. It becomes list position 0 and shifts every file row down by one.
        View headerView = inflater.inflate(R.layout.header_task_attachments, listView, false);
        attachmentContainer = (LinearLayout) headerView.findViewById(R.id.container);
        filesText = (TextView) headerView.findViewById(R.id.tv_files);
        imagesText = (TextView) headerView.findViewById(R.id.tv_imgs);
        listView.addHeaderView(headerView);
        adapter = new AttachmentAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterItemClickListener() {
            @Override
            public void onSingleItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position > 0 && !files.isEmpty()) {
                    // Undoes the header offset: a tap at list position 3 opens files index 2.
                    CommonFileModel model = files.get(position > 0 ? position - 1 : position);
                    FilePreviewHelper.preview(ApprovalHistoryAttachmentsActivity.this,
                            FileListBuilder.create().addFile(model)); //预览文件
                }
            }
        });
    }

    /**
     * Copies each extra into its field element by element and keeps only CommonFileModel
     * instances. A missing extra, a value that is not a List, or foreign elements leave the list
     * shorter or empty instead of throwing.
     */
    private void initData() {
        if (getIntent().hasExtra("_intent_file")) {
            Serializable serializable = getIntent().getSerializableExtra("_intent_file");
            if (serializable instanceof List) {
                List<Object> tmp = (List<Object>) serializable;
                for (Object o : tmp) {
                    if (o instanceof CommonFileModel) {
                        files.add((CommonFileModel) o);
                    }
                }
            }
        }
        if (getIntent().hasExtra("_intent_image")) {
            Serializable serializable = getIntent().getSerializableExtra("_intent_image");
            if (serializable instanceof List) {
                List<Object> tmp = (List<Object>) serializable;
                for (Object o : tmp) {
                    if (o instanceof CommonFileModel) {
                        images.add((CommonFileModel) o);
                    }
                }
            }
        }
    }

    private void updateVisibility() {
        // Both lists empty shows only the empty view. Otherwise the images label and grid appear
        // only when there are images, and the files label only when there are files.
        if (images.isEmpty() && files.isEmpty()) {
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            if (images.isEmpty()) {
                imagesText.setVisibility(View.GONE);
                attachmentContainer.setVisibility(View.GONE);
            } else {

                imagesText.setVisibility(View.VISIBLE);
                attachmentContainer.setVisibility(View.VISIBLE);
                // The old grid is removed before a new one is added, so calling this again does
                // not stack grids.
                attachmentContainer.removeAllViews();

                // Only the container's grid view goes into the layout; the container object itself
                // is used to hand over the images.
                AttachmentContainer container = new AttachmentContainer(this, false);
                attachmentContainer.addView(container.getGridView());
                container.setFiles(images);
            }
            if (files.isEmpty()) {
                filesText.setVisibility(View.GONE);
            } else {
                filesText.setVisibility(View.VISIBLE);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Holds the four views of one file row; the constructor fills them through ButterKnife.
     */
    static class ViewHolder {
        @BindView(R.id.file_image)
        ImageView fileImage;
        @BindView(R.id.file_name)
        TextView fileName;
        @BindView(R.id.right_button)
        ImageView rightButton;
        @BindView(R.id.file_time)
        TextView fileTime;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Counts only files, at positions 0 to size-1. The ListView places the header above these rows
     * on its own.
     */
    private class AttachmentAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return files.size();
        }

        @Override
        public Object getItem(int position) {
            return files.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // New rows are inflated and get a holder stored in their tag. Recycled rows reuse that
            // holder, so view binding runs once per row view.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_task_new_attachment, viewGroup, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            CommonFileModel model = files.get(position);
            bindFileItem(model, viewHolder);
            return convertView;
        }

        private void bindFileItem(final CommonFileModel model, final ViewHolder holder) {
            holder.fileName.setText(model.name);
            // Shows the creation time formatted to the minute, three spaces, then the size.
            // createdAt is turned into a string first, and length is parsed as a long, so it is
            // expected to hold a plain integer string.
            holder.fileTime.setText(DateUtils.formatDateMinute(String.valueOf(model.createdAt)) + "   "
                    + FileUtils.formatFileSize(Long.parseLong(model.length))); //显示相应文件大小
            holder.fileImage.setImageResource(FileUtils.getFileIconRes(model.name));
            // Every row gets the same downloaded icon, whatever the file is.
            holder.rightButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_approval_downloaded));
        }
    }
}
