/*
 * Builds a popup menu at runtime. addMenuItem adds a TextView for each item to the inflated root,
 * puts a divider before every item except the first, and tags each view with its action id. A
 * click reads that tag back, passes it to the listener set through setOnMenuItemClickListener, and
 * always dismisses the popup. Every show method applies the content view, wrap-content size,
 * background and focus before showing, so items can be added before any show. showAboveAnchor
 * measures the content so it can centre the popup over the anchor.
 */
package com.pelvara.app.oa.comment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelvara.app.oa.R;

import java.util.ArrayList;
import java.util.List;

public class PopupMenu extends PopupWindow {
    private View contentView;
    private Context context;
    private LinearLayout menuRoot;
    /**
     * Mirrors the added items. Its size is read only to decide whether a divider is needed, and
     * clearItems empties it together with the views.
     */
    private List<MenuItem> menuItems = new ArrayList<MenuItem>();
    private LinearLayout.LayoutParams dividerParams;
    private int textSize = 16;
    private int paddingX;
    private int paddingY;

    private OnMenuItemSelectedListener itemClickListener;

    public PopupMenu(Context context) {
        super(context);
        this.context = context;
        this.contentView = LayoutInflater.from(context).inflate(R.layout.popup_menu_layout, null);
        this.menuRoot = (LinearLayout)contentView.findViewById(R.id.popup_menu_root);
        // Every divider view shares this one params object, which is 1 pixel wide and full height.
        this.dividerParams = new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT);
        paddingX = Math.round(context.getResources().getDimension(R.dimen.click_padding_x));
        paddingY = Math.round(context.getResources().getDimension(R.dimen.click_padding_y));
        super.setOutsideTouchable(true);
    }

    public void addMenuItem(MenuItem menuItem) {
        if (menuItem != null) {
            // Dividers go only between items, so three items give item, divider, item, divider,
            // item.
            if (menuItems.size() > 0) {
                View view = new View(context);
                view.setBackgroundColor(Color.WHITE);
                view.setLayoutParams(dividerParams);
                menuRoot.addView(view);
            }
            menuItems.add(menuItem);

            TextView itemView = new TextView(context);
            itemView.setTextColor(Color.WHITE);
            itemView.setTextSize(textSize);
            itemView.setPadding(paddingX, paddingY, paddingX, paddingY);
            itemView.setGravity(Gravity.CENTER);
            itemView.setText(menuItem.getLabel());
            // The action id is stored on the view itself so the click handler can recover it from
            // whichever view was clicked.
            itemView.setTag(R.id.action_id, menuItem.getActionId());
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        // The int tag was autoboxed when stored, so it is cast back to Integer and
                        // unboxed for the listener. With no listener set, the click still
                        // dismisses the popup.
                        itemClickListener.onMenuItemSelected(PopupMenu.this, (Integer) v.getTag(R.id.action_id));
                    }
                    PopupMenu.this.dismiss();
                }
            });
            menuRoot.addView(itemView);
        }
    }

    public void setOnMenuItemClickListener(OnMenuItemSelectedListener listener) {
        itemClickListener = listener;
    }

    private void applyPopupSettings() {
        super.setContentView(contentView);
        super.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        super.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        super.setBackgroundDrawable(new BitmapDrawable());
        super.setFocusable(true);
    }

    @Override
    public void showAsDropDown(View anchor) {
        // The settings are applied at each show rather than in the constructor, so an earlier
        // setContentView or setWidth call on this popup is overridden here.
        applyPopupSettings();
        super.showAsDropDown(anchor);
    }



    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        applyPopupSettings();
        super.showAsDropDown(anchor, xoff, yoff);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        applyPopupSettings();
        super.showAsDropDown(anchor, xoff, yoff, gravity);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        applyPopupSettings();
        super.showAtLocation(parent, gravity, x, y);
    }

    public void showAboveAnchor(View anchor) {
        // measure(0, 0) passes UNSPECIFIED specs, so the content reports its natural size even
        // before it is shown.
        contentView.measure(0, 0);
        // Example: a 200x50 anchor and 120x80 content give xoff (200-120)/2 = 40 and yoff -50-80 =
        // -130, which centres the popup directly above the anchor. The call goes through the
        // overridden showAsDropDown, so the settings are applied too.
        this.showAsDropDown(anchor, (anchor.getWidth() - contentView.getMeasuredWidth()) / 2,
                -anchor.getHeight() - contentView.getMeasuredHeight());
    }

    public void clearItems() {
        menuItems.clear();
        // Removing all views also drops the dividers, so the next added item again starts without
        // a leading divider.
        menuRoot.removeAllViews();
    }

    public interface OnMenuItemSelectedListener {
        void onMenuItemSelected(PopupMenu popupMenu, int actionId);
    }
}
