package com.pelvara.app.oa.crm.util;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.design.dialog.actionsheet.ActionSheetDialog;
import com.pelvara.design.dialog.actionsheet.ActionSheetItem;
import com.pelvara.design.link.LinkTouchMovementMethod;
import com.pelvara.lib.sdk.utils.AndroidUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Text helpers of the CRM detail screens: the long-press copy menu and tappable links.
 */
public class CrmTextUtil {

    /**
     * A long press on anchor opens a sheet, headed by title, that copies the text textView shows
     * at that moment. An empty text leaves the long press unhandled.
     */
    public static void bindTextMenu(final Activity activity, View anchor, final TextView textView, final String title) {
        anchor.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                final CharSequence text = textView.getText();
                if (TextUtils.isEmpty(text)) {
                    return false;
                }
                List<ActionSheetItem> items = new ArrayList<>();
                items.add(new ActionSheetItem(activity.getString(R.string.message_action_copy), new ActionSheetItem.ClickListener() {
                    @Override
                    public void onItemClick(View view, Dialog dialog) {
                        AndroidUtils.copyToClipboard(text.toString());
                        dialog.dismiss();
                    }
                }));
                new ActionSheetDialog(activity, items, title).show();
                return true;
            }
        });
    }

    /**
     * Lets the links that LinkUtils.linkify puts into textView take taps, and binds the copy menu
     * to anchor.
     */
    public static void setupRichText(Activity activity, TextView textView, TextView anchor, String title) {
        textView.setMovementMethod(LinkTouchMovementMethod.getInstance());
        bindTextMenu(activity, anchor, textView, title);
    }
}
