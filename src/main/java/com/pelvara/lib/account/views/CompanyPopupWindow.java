/*
 * Builds a full-screen popup that tells the user how many joined companies a change will affect,
 * with the count highlighted, and closes when its button is tapped. The caller's from value picks
 * the account-change or password-change message. Everything is configured in the constructor, so
 * the caller only needs to show it.
 */
package com.pelvara.lib.account.views;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.account.R;
import com.pelvara.lib.account.activity.ChangeLoginAccountActivity;
import com.pelvara.lib.account.activity.ChangePwdActivity;
import com.pelvara.lib.sdk.utils.SpanUtils;

public class CompanyPopupWindow extends PopupWindow {
    public CompanyPopupWindow(Activity context, int numberOfCompany, int from) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null parent drops the root's layout params, so match-parent params are
        // set on the view right after.
        View reportBlockPopupView = inflater.inflate(R.layout.activity_change_account_popup_note_layout, null);

        reportBlockPopupView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        TextView completeButton = (TextView) reportBlockPopupView.findViewById(R.id.complete_btn);
        TextView noteTextView = (TextView) reportBlockPopupView.findViewById(R.id.notify_note);

        // A from value that matches neither activity constant leaves the note with whatever text
        // the layout defines.
        if (from == ChangeLoginAccountActivity.mFromChangeAccount) {
            String notifyStr = "你加入的%d家公司将使用新账号登陆";
            // With numberOfCompany 3 the note reads 你加入的3家公司将使用新账号登陆, and 3家公司 is the part passed
            // for highlighting in the blue color.
            noteTextView.setText(SpanUtils.highlight(context.getResources().getColor(R.color.official_blue),
                    String.format(notifyStr, numberOfCompany), String.format("%d家公司", numberOfCompany)));
        } else if (from == ChangePwdActivity.mFromChangePwd) {
            String notifyStr = "你加入的%d家公司将使用新密码登陆";
            noteTextView.setText(SpanUtils.highlight(context.getResources().getColor(R.color.official_blue),
                    String.format(notifyStr, numberOfCompany), String.format("%d家公司", numberOfCompany)));
        }

        completeButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                CompanyPopupWindow.this.dismiss();
            }
        });

        this.setWindowLayoutMode(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.setContentView(reportBlockPopupView);
        this.setFocusable(true);
        // Background 0x7F000000 is black at alpha 0x7F, about half opacity, which dims the screen
        // behind the note.
        this.setBackgroundDrawable(new ColorDrawable(0x7F000000));
    }
}
