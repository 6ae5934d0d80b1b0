/*
 * Builds its child rows from a list of NotificationItem that it copies into its own list. setItems
 * clears both the list and the views and inflates one notification_center_item per item, so each
 * call fully redraws. getItems returns that internal list, which NotificationLoader hands to its
 * callback on error. Each row shows the item's name and unread count, and a click routes according
 * to the item's liked flag.
 */
package com.pelvara.app.oa.notification.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.notification.NotificationHelper;
import com.lanritor.module.Router;

import java.util.ArrayList;
import java.util.List;

/**
 * The notification centre: one row per notification kind with its unread count. A row opens the
 * kind's list (qywzk://notify/unread), the like row opens the praise list.
 */
public class NotificationCenterView extends LinearLayout {

    public static class NotificationItem {
        public int type;
        public String key;
        public String name;
        public int count;
        public boolean liked;
    }

    /**
     * Owned by this view: setItems copies into it, so later changes to the caller's list do not
     * show here.
     */
    private final List<NotificationItem> items = new ArrayList<>();

    public NotificationCenterView(Context context) {
        this(context, null);
    }

    public NotificationCenterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public List<NotificationItem> getItems() {
        return items;
    }

    public void setItems(List<NotificationItem> newItems) {
        // Passing null clears every row.
        items.clear();
        if (newItems != null) {
            items.addAll(newItems);
        }
        removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (final NotificationItem item : items) {
            View row = inflater.inflate(R.layout.notification_center_item, this, false);
            ((TextView) row.findViewById(R.id.tv_title)).setText(item.name);
            TextView unread = (TextView) row.findViewById(R.id.tv_unread);
            // A count of 150 shows "99+", while a count of 0 hides the badge entirely.
            unread.setText(item.count > 99 ? "99+" : String.valueOf(item.count));
            unread.setVisibility(item.count > 0 ? VISIBLE : GONE);
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.liked) {
                        NotificationHelper.openLikeList(getContext());
                    } else {
                        // key and name travel as the "type" and "title" link parameters, which
                        // NotificationTypeListActivity reads back.
                        new Router.Builder().setContext(getContext()).setUrl("qywzk://notify/unread")
                                .addParam("type", item.key).addParam("title", item.name).go();
                    }
                }
            });
            addView(row);
        }
    }
}
