/*
 * Lays out one quoted comment in a RecyclerView as a flat list of (item type, payload) pairs:
 * author name and time, text, image attachments, file attachments and a view-all/collapse toggle.
 * Building happens in two passes. At first only the name and text are listed; then, when the text
 * row is bound, a LineCountTask measures the text and buildItems rebuilds the list with per-type
 * limits looked up in SPAN_TABLE. Tapping the toggle flips displayMode and rebuilds. getItems
 * hands this same list object to CommentReferenceSpanSizeLookUp, and because buildItems refills it
 * in place, the two stay in step.
 */
package com.pelvara.app.oa.comment;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.comment.model.Comment;
import com.pelvara.app.oa.core.util.UserMetaUtils;
import com.pelvara.app.oa.file.activity.ScanImagesActivity;
import com.pelvara.design.SafeClickListener;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.ListUtils;
import com.lanritor.contact.ContactSpanHelper;
import com.lanritor.file.model.CommonFileModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论引用recycler view adapter.
 */
public class CommentReferenceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements View.OnClickListener {

    private static final String TAG = CommentReferenceAdapter.class.getSimpleName();

    /**
     * Receives taps on the name/time, text and file rows, always with the whole comment rather
     * than the tapped item.
     */
    public static interface OnCommentClickListener {
        public void onCommentClick(View v, Comment comment);
    }

    private Context context;
    private Comment comment;
    /**
     * Refilled in place by buildItems and never replaced, because getItems shares this exact
     * object.
     */
    private List<Pair<Integer, Object>> items;
    /**
     * -1 means the text has not been measured yet; 0 is set up front when there is no text, which
     * skips measurement.
     */
    private int lineCount = -1;
    private int displayMode = MODE_COLLAPSE;
    private OnCommentClickListener listener;
    private View.OnClickListener itemClickListener;

    /**
     * Each type is a distinct bit, and the value is used directly as the RecyclerView view type
     * and in the bind switch.
     */
    private static final int ITEM_TYPE_NAME_TIME      = 1 << 0;
    private static final int ITEM_TYPE_CONTENT        = 1 << 1;
    /**
     * Package-visible so that CommentReferenceSpanSizeLookUp can give images their own span size.
     */
    static final int ITEM_TYPE_IMAGE                  = 1 << 2;
    private static final int ITEM_TYPE_ATTACHMENT     = 1 << 3;
    private static final int ITEM_TYPE_VIEW_ALL       = 1 << 4;

    /**
     * Indexed as [text-line bucket][image bucket][file bucket]. buildItems reads each record as
     * three 4-bit counts: bits 8-11 for lines, bits 4-7 for images and bits 0-3 for files.
     */
    private static final int[][][] SPAN_TABLE = {
            {
                    {0x000, 0x00F, 0x002},
                    {0x0F0, 0x0FF, 0x0F1},
                    {0x050, 0x050, 0x050},
            },
            {
                    {0xF00, 0xF0F, 0xF02},
                    {0xFF0, 0xFFF, 0xFF0},
                    {0xF50, 0xF50, 0xF50},
            },
            {
                    {0x200, 0x201, 0x200},
                    {0x200, 0x200, 0x200},
                    {0x200, 0x200, 0x200},
            },
    };

    // 默认只显示2行，2个附件
    public static final int MODE_COLLAPSE = 0;
    public static final int MODE_EXPAND   = 1;

    public CommentReferenceAdapter(Context context, Comment comment) {
        this.context = context;
        this.comment = comment;
        // Every clickable row except images and the toggle reports through this one listener; taps
        // are dropped while no listener is set.
        this.itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCommentClick(v, CommentReferenceAdapter.this.comment);
                }
            }
        };

        prepareItems();
    }

    /**
     * Null or empty content has no lines, so lineCount is set to 0 and the first build already
     * applies the limits; otherwise lineCount stays -1 and the first build is the short one.
     */
    private void prepareItems() {
        if (items == null) {
            items = new ArrayList<>();
        }

        // 说明是评论只发文件
        if (TextUtils.isEmpty(comment.content)) {
            lineCount = 0;
            buildItems();
        } else {
            buildItems();
        }
    }

    public void setOnCommentClickListener(OnCommentClickListener listener) {
        this.listener = listener;
    }

    private void buildItems() {

        // Before measurement, only the name and text are listed, with no attachments and no
        // toggle. A LineCountTask posted when the text row binds later calls this again with a
        // real count.
        if (lineCount < 0) {
            items.clear();
            // 名字+时间
            items.add(Pair.<Integer, Object>create(ITEM_TYPE_NAME_TIME, UserMetaUtils.getDisplayName(comment.createdByIdInfo)));
            // 内容
            items.add(Pair.<Integer, Object>create(ITEM_TYPE_CONTENT, comment.content));
            return;
        }

        items.clear();
        // 名字+时间
        items.add(Pair.<Integer, Object>create(ITEM_TYPE_NAME_TIME, UserMetaUtils.getDisplayName(comment.createdByIdInfo)));
        // 按行数、图片数、附件数分档，查表得到折叠时各自的显示数量
        int lineCountBy = lineCount == 0 ? 0 : lineCount <= 2 ? 1 : 2;
        int attachmentsCountBy = ListUtils.sizeOf(comment.attachments) == 0 ? 0
                : ListUtils.sizeOf(comment.attachments) <= 5 ? 1 : 2;
        int newAttachmentsCountBy = ListUtils.sizeOf(comment.newAttachments) == 0 ? 0
                : ListUtils.sizeOf(comment.newAttachments) <= 2 ? 1 : 2;
        int record = SPAN_TABLE[lineCountBy][attachmentsCountBy][newAttachmentsCountBy];
        int lineCount2Display = (0xF00 & record) >> 8;
        int attachmentsCount2Display = (0x0F0 & record) >> 4;
        int newAttachmentsCount2Display = (0x00F & record);

        // 内容
        boolean displayContent = !TextUtils.isEmpty(comment.content);

        int attachmentSize;
        int newAttachmentSize;
        // Expanded mode shows every attachment. Collapsed mode shows the table's count but never
        // more than exist, for example min(limit, 7) for seven images.
        if (displayMode == MODE_EXPAND) {
            attachmentSize = ListUtils.sizeOf(comment.attachments);
            newAttachmentSize = ListUtils.sizeOf(comment.newAttachments);
        } else {
            attachmentSize = Math.min(attachmentsCount2Display, ListUtils.sizeOf(comment.attachments));
            newAttachmentSize = Math.min(newAttachmentsCount2Display, ListUtils.sizeOf(comment.newAttachments));
        }

        if (displayContent) {
            items.add(Pair.<Integer, Object>create(ITEM_TYPE_CONTENT, comment.content));
        }
        // Images come from attachments as URL strings and files from newAttachments as
        // CommonFileModel, matching how onBindViewHolder reads each payload.
        for (int i = 0; i < attachmentSize; i++) {
            items.add(Pair.<Integer, Object>create(ITEM_TYPE_IMAGE, comment.attachments.get(i)));
        }

        for (int i = 0; i < newAttachmentSize; i++) {
            items.add(Pair.<Integer, Object>create(ITEM_TYPE_ATTACHMENT, comment.newAttachments.get(i)));
        }

        // The toggle is added only when some part passes its middle bucket; its label is 查看全部
        // while collapsed and 收起 while expanded.
        if (lineCount > 2
                || ListUtils.sizeOf(comment.attachments) > 5
                || ListUtils.sizeOf(comment.newAttachments) > 2) {
            Pair<Integer, Object> last = items.get(items.size() - 1);
            if (last.first == ITEM_TYPE_VIEW_ALL) {
                items.remove(last);
            }

            if (displayMode == MODE_COLLAPSE) {
                items.add(Pair.<Integer, Object>create(ITEM_TYPE_VIEW_ALL, "查看全部"));
            } else {
                items.add(Pair.<Integer, Object>create(ITEM_TYPE_VIEW_ALL, "收起"));
            }
        }
    }

    /**
     * 用于"查看全部"和"收起"的切换，必须调用 {@link #buildItems()}重新build items，才能保证正确显示.
     */
    private synchronized void toggleDisplayMode() {
        // Any value other than the two modes is logged and reset to collapsed. The list is then
        // rebuilt and every row rebound, because the number of rows changes.
        if (displayMode == MODE_COLLAPSE) {
            displayMode = MODE_EXPAND;
        } else if (displayMode == MODE_EXPAND) {
            displayMode = MODE_COLLAPSE;
        } else {
            Logger.log(TAG, "display mode can only be set to MODE_EXPAND or MODE_COLLAPSE. Please check your parameter");
            displayMode = MODE_COLLAPSE;
        }

        buildItems();
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Inflates one layout per item type; an unknown type yields a null holder, which
        // onBindViewHolder skips.
        if (viewType == ITEM_TYPE_NAME_TIME) {
            View view = LayoutInflater.from(context).inflate(R.layout.comment_item_reference_name_time, parent, false);
            holder = new NameTimeViewHolder(view);
        } else if (viewType == ITEM_TYPE_CONTENT) {
            View view = LayoutInflater.from(context).inflate(R.layout.comment_item_reference_content, parent, false);
            holder = new ContentViewHolder(view);
        } else if (viewType == ITEM_TYPE_IMAGE) {
            View view = LayoutInflater.from(context).inflate(R.layout.comment_item_reference_image, parent, false);
            holder = new ImageViewHolder(view);
        } else if (viewType == ITEM_TYPE_ATTACHMENT) {
            View view = LayoutInflater.from(context).inflate(R.layout.comment_item_reference_attachment, parent, false);
            holder = new AttachmentViewHolder(view);
        } else if (viewType == ITEM_TYPE_VIEW_ALL) {
            View view = LayoutInflater.from(context).inflate(R.layout.comment_item_reference_view_all, parent, false);
            holder = new ViewAllViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder == null) {
            return ;
        }

        Logger.log(TAG, "pos: %d", position);

        switch (getItemViewType(position)) {
            case ITEM_TYPE_NAME_TIME:
                ((NameTimeViewHolder) holder).nameView.setText(UserMetaUtils.getDisplayName(comment.createdByIdInfo));
                ((NameTimeViewHolder) holder).timeView.setText(DateUtils.formatSmartDate(comment.createdAt));
                ((NameTimeViewHolder) holder).itemView.setOnClickListener(itemClickListener);
                break;
            case ITEM_TYPE_CONTENT:
                TextView textView = ((ContentViewHolder) holder).textView;
                // Measurement is posted rather than done here because the view's width is only
                // known after layout; a task is posted on every bind until LineCountTask sets
                // lineCount.
                if (lineCount < 0) {
                    textView.post(new LineCountTask(textView));
                }
                // Collapsed text is cut to two lines with an ellipsis; expanded text has no line
                // limit.
                if (displayMode == MODE_COLLAPSE) {
                    ((ContentViewHolder) holder).textView.setMaxLines(2);
                    ((ContentViewHolder) holder).textView.setEllipsize(TextUtils.TruncateAt.END);
                } else {
                    ((ContentViewHolder) holder).textView.setMaxLines(Integer.MAX_VALUE);
                }
                // Passes the content, the comment's atUserInfo and atGroupInfo, and the
                // replay_to_color colour to ContactSpanHelper, which sets the text.
                ContactSpanHelper.setHighlightedText(context, ((ContentViewHolder) holder).textView,
                        context.getResources().getColor(R.color.replay_to_color),
                        comment.content, comment.atUserInfo, comment.atGroupInfo);
                ((ContentViewHolder) holder).itemView.setOnClickListener(itemClickListener);
                break;
            case ITEM_TYPE_IMAGE: {
                final Pair<Integer, Object> pair = items.get(position);
                SimpleDraweeView imageView = ((ImageViewHolder) holder).imageView;
                // Loads the small-size image URL and decodes it to a square of 13.3% of the screen
                // width, for example (int)(1080 * 0.133) = 143 pixels on a 1080-pixel screen.
                // Passing the old controller lets a recycled view reuse it.
                Uri uri = Uri.parse(ImageUtil.getImageUrl(pair.second.toString(), ImageUtil.ImageType.IAMGAE_SMALL));
                int width = (int) (AndroidUtils.getScreenWidth(context) * 0.133);
                ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                        .setResizeOptions(new ResizeOptions(width, width)).build();
                PipelineDraweeController controller = (PipelineDraweeController)
                        Fresco.newDraweeControllerBuilder()
                                .setOldController(imageView.getController())
                                .setImageRequest(request)
                                .build();
                imageView.setController(controller);

                imageView.setOnClickListener(new SafeClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        List<String> imageList = new ArrayList<>();
                        imageList.addAll(comment.attachments);

                        // Opens the viewer over all image attachments, not only the ones shown,
                        // starting at this image. indexOf finds the first equal URL, so a repeated
                        // URL opens at its first copy.
                        ScanImagesActivity.ActionForPreview(context, imageList, imageList.indexOf(pair.second.toString()));
                    }
                });
                break;
            }
            case ITEM_TYPE_ATTACHMENT: {
                // Only the file name is shown; a tap goes to the comment listener rather than
                // opening the file.
                Pair<Integer, Object> pair = items.get(position);
                ((AttachmentViewHolder) holder).textView.setText(((CommonFileModel) pair.second).name);
                ((AttachmentViewHolder) holder).itemView.setOnClickListener(itemClickListener);
                break;
            }
            case ITEM_TYPE_VIEW_ALL: {
                // The adapter itself handles the tap, through onClick and toggleDisplayMode.
                Pair<Integer, Object> pair = items.get(position);
                ((ViewAllViewHolder) holder).textView.setText(pair.second.toString());
                ((ViewAllViewHolder) holder).textView.setOnClickListener(this);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        Logger.trace(TAG, "item size: %d", ListUtils.sizeOf(items));
        return ListUtils.sizeOf(items);
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the bit constant stored with the item, so onCreateViewHolder and the bind switch
        // see the same values.
        return items.get(position).first;
    }

    private static class NameTimeViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView timeView;

        NameTimeViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_comment_ref_name);
            timeView = (TextView) itemView.findViewById(R.id.tv_comment_ref_time);
        }
    }

    private static class ContentViewHolder extends RecyclerView.ViewHolder {
        TextView textView;

        ContentViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.tv_comment_ref_content);
        }
    }

    private static class ImageViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView imageView;

        ImageViewHolder(View itemView) {
            super(itemView);
            imageView = (SimpleDraweeView) itemView.findViewById(R.id.sdv_comment_ref_image);
        }
    }

    private static class AttachmentViewHolder extends RecyclerView.ViewHolder {
        TextView textView;

        AttachmentViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.tv_comment_ref_attachment);
        }
    }

    private static class ViewAllViewHolder extends RecyclerView.ViewHolder {
        TextView textView;

        ViewAllViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.tv_comment_ref_display_all);
        }
    }

    /**
     * Returns the live list, not a copy; its contents change every time buildItems runs.
     */
    public List<Pair<Integer, Object>> getItems() {
        return items;
    }

    @Override
    public void onClick(View v) {
        toggleDisplayMode();
    }

    /**
     * 计算文本行数的任务.
     * 如果使用static layout计算行数，必须要在text view measure完毕之后展开，否则算出来的行数不准
     */
    private class LineCountTask implements Runnable {
        /**
         * The bound text row, whose paint and measured width define the line count.
         */
        private TextView textView;

        LineCountTask(TextView textView) {
            this.textView = textView;
        }

        @Override
        public void run() {
            // Lays out the raw content with the view's paint and width, no extra line spacing and
            // no font padding, then counts the lines. The count is stored in the adapter so no
            // further tasks are posted, and the list is rebuilt and rebound.
            TextPaint paint = textView.getPaint();
            int lineCount = new StaticLayout(comment.content, paint, textView.getWidth(),
                    Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false).getLineCount();

            Logger.trace(TAG, "static layout: %d", lineCount);
            CommentReferenceAdapter.this.lineCount = lineCount;
            buildItems();
            notifyDataSetChanged();
        }
    }
}
