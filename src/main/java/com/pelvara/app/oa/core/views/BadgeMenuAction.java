/*
 * Controller for a menu item that has an icon and a number or text badge, attached to an already
 * inflated item view through bindView. A click listener can be set before or after binding, and
 * whichever call comes second attaches it to the view. The badge methods do nothing until bindView
 * has run, and binding starts with the badge hidden.
 */
package com.pelvara.app.oa.core.views;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.common.internal.DoNotStrip;
import com.pelvara.app.oa.R;

@DoNotStrip
public class BadgeMenuAction {
    private View itemView;
    private ImageView icon;
    private TextView badgeText;
    private FrameLayout badgeLayout;
    private View.OnClickListener clickListener;

    public void bindView(View itemView) {
        this.itemView = itemView;
        icon = (ImageView) itemView.findViewById(R.id.iv_icon);
        badgeText = (TextView) itemView.findViewById(R.id.tv_badge);
        badgeLayout = (FrameLayout) itemView.findViewById(R.id.badge_layout);
        badgeLayout.setVisibility(View.GONE);
        if (clickListener != null) {
            itemView.setOnClickListener(clickListener);
        }
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        if (itemView != null) {
            itemView.setOnClickListener(clickListener);
        }
    }

    /**
     * Calling showBadge first means that setting a count also makes the badge visible. A count of
     * zero still displays "0".
     */
    public void setBadgeCount(int count) {
        if (itemView != null) {
            showBadge();
            badgeText.setText(String.valueOf(count));
        }
    }

    public void setBadgeText(String text) {
        if (itemView != null) {
            showBadge();
            badgeText.setText(text);
        }
    }

    public void showBadge() {
        if (itemView != null) {
            badgeLayout.setVisibility(View.VISIBLE);
        }
    }

    public void hideBadge() {
        if (itemView != null) {
            badgeLayout.setVisibility(View.GONE);
        }
    }
}
