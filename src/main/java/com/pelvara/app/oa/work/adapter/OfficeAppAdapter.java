/*
 * Adapts one WorkbenchSection's apps to a draggable four-column grid, optionally followed by a
 * synthetic "more" cell and padded with empty cells so the last row is full. Drag callbacks from
 * DragGridView (onChange, hideItem, getMaxValidPosition) reorder the section's list and hide one
 * cell for a single redraw through hidePosition. Moves and removals are reported to an
 * OnGridItemPositionListener, and removals also set a dirty flag on an
 * OnGridItemPositionChangedListener. Each cell view carries its item as a tag, which the nested
 * GridItemClickListener reads to open the app and later clear its badges. The "new" badge is
 * suppressed once more than seven days have passed since a time recorded in a private preference
 * file on first construction.
 */
package com.pelvara.app.oa.work.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.views.sortablegridview.DragGridView;
import com.pelvara.app.oa.work.WorkbenchHelper;
import com.pelvara.app.oa.work.listener.OnGridItemPositionChangedListener;
import com.pelvara.app.oa.work.listener.OnGridItemPositionListener;
import com.pelvara.app.oa.work.model.OfficeAppItem;
import com.pelvara.app.oa.work.model.UnReadChangedEvent;
import com.pelvara.app.oa.work.settings.WorkPreferences;
import com.pelvara.app.oa.work.view.WorkbenchSection;
import com.pelvara.design.AdapterItemClickListener;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.sdk.utils.ListUtils;
import com.lanritor.module.UpgradeDialog;

import de.greenrobot.event.EventBus;

import java.util.List;

public class OfficeAppAdapter extends BaseAdapter implements DragGridView.PositionChangeListener {

    /**
     * Receives each move and removal together with the section's group id.
     */
    private OnGridItemPositionListener mOnGridItemPositionListener;
    /**
     * Only told that the order is dirty, after a removal.
     */
    private OnGridItemPositionChangedListener mOnOrderChangedListener;
    private Context mContext;
    private WorkbenchSection mData;
    /**
     * When true, a More cell follows the real items at index items.size().
     */
    private boolean mShowMore = false;

    /**
     * Set by judgeExpireForNewFunction at construction; when true no cell shows the new badge.
     */
    private boolean isExpired = false;

    /**
     * Column count used by getCount to round the cell total up to whole rows.
     */
    public static final int COLUMNS = 4;

    public OfficeAppAdapter(Context context, WorkbenchSection section) {
        mContext = context;
        mData = section;
        isExpired = judgeExpireForNewFunction(mContext);
    }

    public OfficeAppAdapter(Context context, WorkbenchSection section, boolean ready) {
        mContext = context;
        mData = section;
        mShowMore = ready;
        isExpired = judgeExpireForNewFunction(mContext);
    }

    @Override
    public int getCount() {
        int size = 0;
        if (mData != null && mData.getItems() != null) {
            List<OfficeAppItem> items = mData.getItems();
            size = mShowMore ? items.size() + 1 : items.size();
            Logger.info("work", "size: %d", size);
            // Rounds up to a whole number of rows: 5 items plus the More cell give 6, and 6 % 4 =
            // 2, so 6 + 4 - 2 = 8 cells, the last two empty.
            size = (size % COLUMNS == 0) ? size : size + COLUMNS - (size % COLUMNS);
        }
        return size;
    }

    @Override
    public OfficeAppItem getItem(int position) {
        List<OfficeAppItem> items = mData.getItems();
        // Index items.size() is the More cell only when mShowMore is set; any other index at or
        // past the list end is a padding cell and yields null. A fresh More item is built on each
        // call.
        return position == items.size() && mShowMore ? new OfficeAppItem.Builder()
                .code(MORE_APP)
                .title("更多")
                .isNew(0)
                .build() : position >= items.size() ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Each call inflates a new row and builds a new holder, so no state carries over between
        // calls.
        View view = LayoutInflater.from(mContext).inflate(R.layout.office_app_item, parent, false);
        final ItemViewHolder holder = new ItemViewHolder();
        holder.icon = (SimpleDraweeView) view.findViewById(R.id.iv_app_icon);
        holder.optionIcon = (ImageView) view.findViewById(R.id.option_icon);
        holder.nameText = (TextView) view.findViewById(R.id.tv_app_name);
        holder.unreadIcon = (ImageView) view.findViewById(R.id.mail_unread);
        holder.newIcon = (ImageView) view.findViewById(R.id.img_app_new);

        // Minimum height is 4/15 of the screen width, for example 288 px on a 1080 px screen.
        view.setMinimumHeight((int) ((AndroidUtils.getScreenWidth(mContext) * 4) / 15f));

        final OfficeAppItem item = getItem(position);

        if (item != null) {
            holder.optionIcon.setTag(item);

            holder.optionIcon.setImageResource(R.drawable.icon_delete_workbench);
            holder.optionIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The item is read back from the tag set on this icon above.
                    OfficeAppItem entity = (OfficeAppItem) holder.optionIcon.getTag();
                    removeItem(entity);
                    AppHelper.showToastRes(R.string.out_workbench_text);
                }
            });

            int padding = 0;
            // Titles longer than four trimmed characters get side padding of 10% of the cell
            // height, about 28 px on a 1080 px screen.
            if (TextUtils.getTrimmedLength(item.getDisplayTitle()) > 4) {
                padding = (int) ((AndroidUtils.getScreenWidth(mContext) * 4) / 15f * 0.1);
            }
            holder.nameText.setPadding(padding, 0, padding, 0);
            holder.nameText.setText(item.getDisplayTitle());
            WorkbenchHelper.loadIcon(holder.icon, item);

            // One-shot hide: the position set by onChange or hideItem is drawn invisible once,
            // then cleared so later redraws show it.
            if (hidePosition == position) {
                view.setVisibility(View.INVISIBLE);
                hidePosition = -1;
            }

            // The badge shows only while the seven-day window is open, the item is flagged new
            // with 1, and the preference keyed by title plus code still marks it new.
            if (isExpired || item.getIsNew() != 1 || !WorkPreferences.isNewApp(item.getTitle() + item.getCode())) {
                holder.newIcon.setVisibility(View.INVISIBLE);
            } else {
                Logger.info("workbench", "set new label" + item.getDisplayTitle());
                holder.newIcon.setVisibility(View.VISIBLE);
            }
            // Only mail and questionnaire apps get an unread marker; mail shows it for a positive
            // unread count, the questionnaire for a positive update flag.
            if (EMAIL == item.getCode()) {
                int count = WorkPreferences.getMailUnreadCount();
                holder.unreadIcon.setImageResource(R.drawable.mail_new_tip);
                holder.unreadIcon.setVisibility(count <= 0 ? View.GONE : View.VISIBLE);
            } else if (VOTE == item.getCode()) {
                holder.unreadIcon.setImageResource(R.drawable.bg_circle_red_with_white_border);
                int count = WorkPreferences.getQuestionnaireUpdateFlag();
                holder.unreadIcon.setVisibility(count <= 0 ? View.GONE : View.VISIBLE);
            } else {
                holder.unreadIcon.setVisibility(View.INVISIBLE);
            }
        } else {
            Logger.info("work", "null object in Collection: " + position);
        }

        // Padding cells get a null tag, which GridItemClickListener treats as a click to ignore.
        view.setTag(R.id.office_app_id, item);
        return view;
    }

    @Override
    public int getMaxValidPosition() {
        List<OfficeAppItem> items = mData.getItems();
        // Highest index a dragged item may land on; the More cell counts when shown, padding cells
        // never do, so 5 items give 5 with the More cell and 4 without.
        return mShowMore ? items.size() : items.size() - 1;
    }

    /** 下次绘制时需要隐藏的位置，-1 表示不隐藏 */
    private int hidePosition = -1;

    @Override
    public void onChange(int from, int hidePosition) {
        // The listener hears the move before the local list is reordered, so both use the same
        // indices; afterwards the item sits at hidePosition, kept in the field so that cell is
        // drawn hidden on the redraw.
        moveItem(from, hidePosition);
        ListUtils.moveItem(mData.getItems(), from, hidePosition);
        this.hidePosition = hidePosition;
        notifyDataSetChanged();
    }

    private void removeItem(OfficeAppItem item) {
        if (mOnGridItemPositionListener != null) {
            // Removal is handed to the listener with the item's index and group id; this method
            // does not change mData's list itself. Without a listener nothing is removed, yet the
            // dirty flag is still set.
            mOnGridItemPositionListener.removeItem(mData.getItems().indexOf(item), mData.getGroupId());
        }
        notifyDataSetChanged();
        changeOrder();
    }

    public void setOnGridOrderChangedListener(OnGridItemPositionChangedListener listener) {
        this.mOnOrderChangedListener = listener;
    }

    private void moveItem(int position1, int position2) {
        if (mOnGridItemPositionListener != null) {
            mOnGridItemPositionListener.moveItem(position1, position2, mData.getGroupId());
        }
    }

    private void changeOrder() {
        if (mOnOrderChangedListener != null) {
            mOnOrderChangedListener.setDirtyFlag(true);
        }
    }

    public void setOnGridItemPositionChangedListener(OnGridItemPositionListener listener) {
        this.mOnGridItemPositionListener = listener;
    }

    @Override
    public void hideItem(int position) {
        // Hides the cell at position on the next draw only.
        hidePosition = position;
        notifyDataSetChanged();
    }

    class ItemViewHolder {
        SimpleDraweeView icon;
        ImageView optionIcon;
        TextView nameText;
        ImageView unreadIcon;
        ImageView newIcon;
    }

    public static final int OUTDOOR_WORK = 1; // 外勤
    public static final int REPORT = 2;
    public static final int TASK = 3;
    public static final int CRM = 4; // 云客户
    public static final int SCHEDULE = 5;   // 日程
    public static final int APPROVAL = 6;   // 审批
    public static final int ANNOUNCEMENT = 7;   // 公告
    public static final int CLOUD_DISK = 8; // 网盘
    public static final int EMAIL = 9;  // 邮件
    public static final int VOTE = 10;  // 问卷调查
    public static final int ATTENDANCE = 11;    // 考勤
    public static final int PROJECT = 12; // 项目
    public static final int HRM = 13;   //HRM
    public static final int DIDI = 14; // 滴滴
    public static final int AGORA = 15; // 会议系统
    public static final int MEETING_ASSISTANCE = 16; // 会议助手
    /**
     * Code of the synthetic More cell, kept apart from the positive app codes above.
     */
    public static final int MORE_APP = Integer.MIN_VALUE;

    public void setData(WorkbenchSection section) {
        // Replaces the section without resetting mShowMore or hidePosition.
        mData = section;
        notifyDataSetChanged();
    }

    public static class GridItemClickListener extends AdapterItemClickListener {

        private Activity activity;
        /**
         * Bound to the Looper of the thread that constructs the listener; runs the delayed badge
         * clear-up.
         */
        private Handler handler = new Handler();

        public GridItemClickListener(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onSingleItemClick(final AdapterView<?> parent, View view, int position, long l) {
            // getChildAt counts only visible children, so the adapter position is offset by the
            // first visible position; the item comes from the tag set in getView.
            final OfficeAppItem officeAppItem = (OfficeAppItem) parent.getChildAt(position - parent.getFirstVisiblePosition()).getTag(R.id.office_app_id);
            // A null tag means a padding cell, so the click is ignored.
            if (officeAppItem == null) {
                Logger.error(OfficeAppAdapter.class.getName(), "on ItemClick: position = " + (position - parent.getFirstVisiblePosition()));
                return;
            }

            // 已下架的应用
            if (WorkbenchHelper.isComponentDisabled(officeAppItem.getCode())) {
                new UpgradeDialog(activity).show();
            } else {
                // openApp
                WorkbenchHelper.openOfficeApp(activity, officeAppItem);
                // After a one-second delay, clears the questionnaire flag for VOTE and the item's
                // new-app flag, then redraws the grid so both badges disappear.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 对问卷红点处理
                        if (officeAppItem.getCode() == VOTE) {
                            WorkPreferences.setQuestionnaireUpdateFlag(0);
                            EventBus.getDefault().post(new UnReadChangedEvent(80));
                        }
                        // 对新应用标记处理
                        WorkPreferences.clearNewAppFlag(officeAppItem.getTitle() + officeAppItem.getCode());
                        ((BaseAdapter) parent.getAdapter()).notifyDataSetChanged();
                    }
                }, 1000);
            }
        }
    }

    private boolean judgeExpireForNewFunction(Context context) {
        SharedPreferences sp = context.getSharedPreferences("new_function_183", Context.MODE_PRIVATE);
        boolean isFirstOpen = sp.getBoolean("isFirst", true);
        // First call: wipe the file, record the current time and mark it seen; commit writes
        // synchronously, so an adapter created right after reads the stored time. The result is
        // not expired.
        if (isFirstOpen) {
            sp.edit().clear()
                    .putLong("first_time", System.currentTimeMillis())
                    .putBoolean("isFirst", false).commit();
            isExpired = false;
        } else {
            long firstTime = sp.getLong("first_time", System.currentTimeMillis());
            long duration = System.currentTimeMillis() - firstTime;
            // Expired once more than 604,800,000 ms (seven days) have passed; a missing first_time
            // defaults to now and so reads as not expired.
            isExpired = duration > 1000 * 60 * 60 * 24 * 7;
        }
        // The field is also written here as a side effect; the constructors assign the same value
        // again.
        return isExpired;
    }

}
