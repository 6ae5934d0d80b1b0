/*
 * Backs a list of project cards, each showing a title, a medium-sized cover and due days, on a
 * background tinted with the project's client color. setData replaces the adapter's own list with
 * the given items and refreshes. getView binds each card and sends clicks to the project detail
 * screen. ItemHolder keeps the card's original background so that an untinted project can get it
 * back after the view was recolored for another project.
 */
package com.pelvara.app.oa.projects.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.model.ProjectModel;
import com.pelvara.app.oa.projects.statistic.TaskItemBinder;
import com.pelvara.app.oa.projects.utils.ProjectRouter;
import com.pelvara.design.SafeClickListener;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class StarProjectAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Owned list: setData copies items into it, so the caller's list object is not kept.
     */
    private List<ProjectModel> mData = null;

    public StarProjectAdapter(Context context) {
        mContext = context;
        mData = new ArrayList<>();
    }

    /**
     * A null argument is ignored and leaves the current items and display unchanged; an empty list
     * clears all cards.
     */
    public void setData(List<ProjectModel> datas) {
        if (datas != null) {
            mData.clear();
            mData.addAll(datas);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ItemHolder holder;
        if (convertView == null) {
            view = LayoutInflater.from(mContext)
                    .inflate(R.layout.project_home_header_item, parent, false);
            holder = new ItemHolder(view);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ItemHolder) view.getTag();
        }

        // For a null entry nothing is bound and the view is returned as it was.
        final ProjectModel project = mData.get(position);
        if (project != null) {
            holder.titleView.setText(project.title);
            TaskItemBinder.loadImage(holder.imageView,
                    ImageUtil.getImageUrl(project.bgMiddleUrl, ImageUtil.ImageType.IMAGE_MID));
            if (!TextUtils.isEmpty(project.clientColor)) {
                // mutate() gives this view's background its own state, so setting the color does
                // not change other views built from the same drawable resource. clientColor must
                // be a string Color.parseColor accepts, or it throws IllegalArgumentException.
                Drawable drawable = view.getBackground();
                if (drawable instanceof GradientDrawable) {
                    GradientDrawable gradientDrawable = (GradientDrawable) drawable.mutate();
                    gradientDrawable.setColor(Color.parseColor(project.clientColor));
                    gradientDrawable.setStroke(AndroidUtils.dipToPx(1f), Color.parseColor("#08000000"));
                }
            } else if (holder.background != null) {
                view.setBackground(holder.background.newDrawable());
            }
            TaskItemBinder.bindDueDays(holder.dueDateView, project.dueDate, false);

            view.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSingleClick(View v) {
                    ProjectRouter.openProjectDetail(String.valueOf(project.id));
                }
            });
        }
        return view;
    }

    static class ItemHolder {
        SimpleDraweeView imageView;
        TextView titleView;
        TextView dueDateView;
        Drawable.ConstantState background;

        public ItemHolder(View view) {
            Drawable bg = view.getBackground();
            // Captured right after inflation, before getView can tint it, so this state is the
            // card's default look.
            background = bg != null ? bg.getConstantState() : null;
            imageView = (SimpleDraweeView) view.findViewById(R.id.project_bg);
            titleView = (TextView) view.findViewById(R.id.project_title);
            dueDateView = (TextView) view.findViewById(R.id.project_due_date);
        }
    }

}
