/*
 * Shows groups of images in a RecyclerView as one flat list: each group adds a header row followed
 * by its items, and a single footer row closes the list. getItemViewType, getHeadNameAt and
 * getItemAt each recompute the position mapping by walking the groups, so the group lists must not
 * change between a count and a bind without a notify. In preview mode a tap opens the image for
 * preview. After setSelectMode(1), taps toggle each item's isSelected flag up to a cap of 8, and
 * the running count is shown in the external count view. getSelectedItems gathers the flagged
 * items across all groups.
 */
package com.pelvara.app.oa.chat.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.chat.model.ImgItem;
import com.pelvara.app.oa.chat.model.ImgItemGroup;
import com.pelvara.app.oa.file.activity.ScanImagesActivity;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.sdk.utils.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class ImgScanAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<ImgItemGroup> groups;
    // 0: preview mode, 1: select mode
    private int selectMode = 0;
    /**
     * Counts selections made through taps since the last switch into select mode; it is not
     * recounted from the item flags.
     */
    private int selectedCount = 0;
    private TextView selectCountView;
    /**
     * Empty text hides the footer row, but the footer still takes the last position in the list.
     */
    private String footerText = "";

    public ImgScanAdapter(Context context, List<ImgItemGroup> groups, TextView selectCountView) {
        this.context = context;
        this.groups = groups;
        this.selectCountView = selectCountView;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // 0 is a group header, 1 an image item, and any other value the footer, matching what
        // getItemViewType returns.
        if (viewType == 0) {
            View headerView = LayoutInflater.from(context).inflate(R.layout.img_scan_header, parent, false);
            viewHolder = new HeaderHolder(headerView);
        } else if (viewType == 1) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.img_scan_item, parent, false);
            viewHolder = new ItemHolder(itemView);
        } else {
            View footerView = LayoutInflater.from(context).inflate(R.layout.img_scan_footer, parent, false);
            viewHolder = new FooterHolder(footerView);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == 0) {
            String headName = getHeadNameAt(position);
            ((HeaderHolder) holder).headerView.setText(headName);
        } else if (viewType == 1) {
            final ImgItem item = getItemAt(position);
            if (item != null) {
                final ItemHolder itemHolder = (ItemHolder) holder;
                itemHolder.picView.setImageURI(ImageUtil.getImageUrl(item.getUrl(), ImageUtil.ImageType.IAMGAE_SMALL));

                if (item.isSelected) {
                    itemHolder.checkbox.setImageResource(R.drawable.im_pic_pressed);
                } else {
                    itemHolder.checkbox.setImageResource(R.drawable.im_pic_normal);
                }
                // Visibility is set on every bind because recycled holders may carry the state of
                // the other mode.
                if (selectMode == 0) {
                    itemHolder.checkbox.setVisibility(View.GONE);
                } else if (selectMode == 1) {
                    itemHolder.checkbox.setVisibility(View.VISIBLE);
                }
                // The listener is rebound each time so that it captures this position's item and
                // holder rather than a recycled one.
                itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (selectMode == 0) {
                            ScanImagesActivity.ActionForPreview(context, item.getUrl());
                        } else if (selectMode == 1) {
                            if (item.isSelected) {
                                item.isSelected = false;
                                selectedCount--;
                            } else {
                                // A ninth selection is refused before any state changes, so the
                                // flag and the counter stay in step.
                                if (selectedCount >= 8) {
                                    AppHelper.showToast(context.getString(R.string.photo_max_select_tip, 8));
                                    return;
                                }
                                item.isSelected = true;
                                selectedCount++;
                            }
                            if (item.isSelected) {
                                itemHolder.checkbox.setImageResource(R.drawable.im_pic_pressed);
                            } else {
                                itemHolder.checkbox.setImageResource(R.drawable.im_pic_normal);
                            }
                            // The count view is hidden again once the last selection is removed.
                            if (selectedCount > 0) {
                                selectCountView.setVisibility(View.VISIBLE);
                                selectCountView.setText("" + selectedCount);
                            } else {
                                selectCountView.setVisibility(View.GONE);
                            }
                        }
                    }
                });
            }
        } else {
            FooterHolder footerHolder = (FooterHolder) holder;
            if (TextUtils.isEmpty(footerText)) {
                footerHolder.itemView.setVisibility(View.GONE);
            } else {
                footerHolder.itemView.setVisibility(View.VISIBLE);
                footerHolder.footerView.setText(footerText);
            }
        }
    }

    @Override
    public int getItemCount() {
        // One row for each group header, one for each item and one footer: groups of 3 and 2 items
        // give 2 + 5 + 1 = 8 rows.
        int count = groups.size();
        for (ImgItemGroup group : groups) {
            count += group.getAllList().size();
        }
        count += 1;
        return count;
    }


    public String getHeadNameAt(int position) {
        int index = 0;
        for (ImgItemGroup group : groups) {
            // A group's header sits at index and its items at index+1 through index+size. With
            // sizes 3 and 2, positions 0–3 belong to the first group and 4–6 to the second, and
            // the footer at 7 falls through to "".
            if (position <= group.getAllList().size() + index) {
                return group.getHeadName();
            }
            index += group.getAllList().size() + 1;
        }
        return "";
    }

    @Nullable
    public ImgItem getItemAt(int position) {
        int index = 0;
        for (ImgItemGroup group : groups) {
            // The lower bound excludes the header itself: position 2 with index 0 maps to list
            // element 1.
            if (index < position && position <= group.getAllList().size() + index) {
                return group.getAllList().get(position - index - 1);
            }
            index += group.getAllList().size() + 1;
        }
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        int index = 0;
        int itemType = 1;
        for (ImgItemGroup group : groups) {

            // Only header positions match here, and after the loop index equals the footer
            // position.
            if (index == position) {
                return 0;
            }
            index += group.getAllList().size() + 1;
        }
        // Only the last row is the footer; every other position that is not a header is an item.
        if (getItemCount() == position + 1) {
            itemType = 2;
        }
        return itemType;
    }


    public void setSelectMode(int selectMode) {
        this.selectMode = selectMode;
        // Entering select mode clears all earlier flags with resetAll and zeroes the counter, so
        // the count starts in step with the items.
        if (selectMode == 1) {
            for (ImgItemGroup group : groups) {
                group.resetAll();
            }
            selectedCount = 0;
            selectCountView.setVisibility(View.GONE);
        }
        notifyDataSetChanged();
    }

    public void setFooterText(String text) {
        footerText = text;
        // Rebinds only the footer, which is always the last row.
        notifyItemChanged(getItemCount() - 1);
    }

    /**
     * Walks the groups in order, so the result follows the display order.
     */
    public List<ImgItem> getSelectedItems() {
        List<ImgItem> items = new ArrayList<>();
        for (ImgItemGroup group : groups) {
            for (ImgItem item : group.getAllList()) {
                if (item.isSelected) {
                    items.add(item);
                }
            }
        }
        return items;
    }

    private static class FooterHolder extends RecyclerView.ViewHolder {
        TextView footerView;

        FooterHolder(View view) {
            super(view);
            footerView = (TextView) view.findViewById(R.id.tvFooter);
        }
    }

    private static class HeaderHolder extends RecyclerView.ViewHolder {
        TextView headerView;

        HeaderHolder(View view) {
            super(view);
            headerView = (TextView) view.findViewById(R.id.tvHeader);
        }
    }

    private static class ItemHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView picView;
        ImageView checkbox;

        ItemHolder(View view) {
            super(view);
            picView = (SimpleDraweeView) view.findViewById(R.id.ivPic);
            checkbox = (ImageView) view.findViewById(R.id.checkbox);
        }
    }
}
