/*
 * The constructor sets up the whole window and wires tab clicks to switch the grid's data. The
 * window sits at the bottom, spans the full width and takes 70% of the screen height. setData
 * stores both lists, writes their sizes into the tab labels and opens the unread tab. One adapter
 * serves both tabs; showTab swaps its list and refreshes it, so the grid shows the users of the
 * selected tab.
 */
package com.pelvara.app.oa.core.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lanritor.contact.UserContactDetailActivity;
import com.lanritor.contact.UserMeta;
import com.pelvara.app.oa.R;
import com.pelvara.design.SafeClickListener;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Who has read an item that asked for a read receipt and who has not: a bottom dialog with a
 * "read" and an "unread" tab over a grid of users; a user opens their contact card.
 */
public class ReceiptDialog extends Dialog {

    private final Activity activity;
    private final TextView readTab;
    private final TextView unreadTab;
    private final UserAdapter adapter = new UserAdapter();
    /**
     * Start empty so the tabs work before setData is called.
     */
    private List<UserMeta> readUsers = new ArrayList<>();
    private List<UserMeta> unreadUsers = new ArrayList<>();

    public ReceiptDialog(Activity activity) {
        super(activity, R.style.Theme_at_her);
        this.activity = activity;
        setContentView(R.layout.dialog_receipt);
        Window window = getWindow();
        window.setWindowAnimations(R.style.Theme_animation);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // For example, a 1920 px tall screen gives a dialog 1344 px tall.
        lp.height = (int) (0.7 * AndroidUtils.getScreenHeight(activity));
        window.setAttributes(lp);

        readTab = (TextView) findViewById(R.id.receipt_tab_read);
        unreadTab = (TextView) findViewById(R.id.receipt_tab_unread);
        ((GridView) findViewById(R.id.receipt_users)).setAdapter(adapter);
        readTab.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                showTab(true);
            }
        });
        unreadTab.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                showTab(false);
            }
        });
        findViewById(R.id.btn_close).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Fills both tabs and opens the unread one.
     */
    public void setData(ArrayList<UserMeta> read, ArrayList<UserMeta> unread) {
        // Null lists become empty ones, so the counts read 0 and the grid is empty.
        readUsers = read == null ? new ArrayList<UserMeta>() : read;
        unreadUsers = unread == null ? new ArrayList<UserMeta>() : unread;
        readTab.setText(activity.getString(R.string.receipt_read_count, readUsers.size()));
        unreadTab.setText(activity.getString(R.string.receipt_unread_count, unreadUsers.size()));
        showTab(false);
    }

    private void showTab(boolean read) {
        readTab.setSelected(read);
        unreadTab.setSelected(!read);
        // The adapter gets the same list object, so it shows whatever that list holds when the
        // grid redraws.
        adapter.users = read ? readUsers : unreadUsers;
        adapter.notifyDataSetChanged();
    }

    private class UserAdapter extends BaseAdapter {
        List<UserMeta> users = new ArrayList<>();

        @Override
        public int getCount() {
            return users.size();
        }

        @Override
        public Object getItem(int position) {
            return users.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused. A recycled view has its avatar, name and click listener replaced,
            // so the listener points at the user now in that position.
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(R.layout.like_grid_item, parent, false);
            }
            // Final so the click listener below can capture this row's user.
            final UserMeta user = users.get(position);
            ((SimpleDraweeView) convertView.findViewById(R.id.image_avatar))
                    .setImageURI(ImageUtil.getImageUrl(user.avatar, ImageUtil.ImageType.IAMGAE_SMALL));
            ((TextView) convertView.findViewById(R.id.textview_name)).setText(user.fullname);
            convertView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // Opens the contact card for this user's id.
                    UserContactDetailActivity.runActivity(activity, user.id);
                }
            });
            return convertView;
        }
    }
}
