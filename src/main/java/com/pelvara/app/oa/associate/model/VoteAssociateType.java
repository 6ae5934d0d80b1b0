/*
 * Handles the vote kind of association. A click opens the first linked vote's page in a web view
 * instead of a picker. The right-hand icon clears the associated data and announces the change
 * over the default EventBus. Both icons are the same green vote image.
 */
package com.pelvara.app.oa.associate.model;

import android.content.Context;
import android.view.View;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.associate.event.AssociateTypeEvent;
import com.pelvara.app.oa.webactivity.VoteWebActivity;
import com.pelvara.lib.account.store.SettingsStore;
import com.pelvara.lib.sdk.utils.JsonUtils2;

import de.greenrobot.event.EventBus;

/**
 * 投票，点击跳到web。
 */
public class VoteAssociateType extends AssociateType {

    public VoteAssociateType() {
        super(RelateModel.RELATE_TYPE_VOTE);
    }

    @Override
    public int getSelectResId() {
        return R.drawable.icon_vote_green;
    }

    @Override
    public int getDetailResId() {
        return R.drawable.icon_vote_green;
    }

    @Override
    public int getRightIcon(boolean isReadonly) {
        // Read-only mode shows a close icon, whose tap clears the vote in onRightIconClick;
        // otherwise an arrow is shown.
        if (isReadonly) {
            return R.drawable.icon_close_guide_dialog;
        } else {
            return R.drawable.right_arrow_approval;
        }
    }

    @Override
    public String getSelectTitle() {
        return "关联投票";
    }

    @Override
    public String getDetailTitle() {
        StringBuilder builder = new StringBuilder("关联投票 - ");
        for (AssociateData data : getData()) {
            builder.append(data.title).append("、");
        }
        // Drops the trailing "、", so votes A and B give "关联投票 - A、B".
        return builder.substring(0, builder.length() - 1);
    }

    @Override
    public void onClick(Context context, AssociateType type, boolean readOnly) {
        // Only the first item is used: its meta is read for a "url" value. With no items nothing
        // happens.
        if (!getData().isEmpty()) {
            String url = JsonUtils2.getString(getData().get(0).meta, "url");
            // The page is opened only when the settings store reports canVoteUpgrade as false;
            // otherwise the click does nothing.
            if (!SettingsStore.getInstance().canVoteUpgrade()) {
                VoteWebActivity.loadHtml(context, null, url);
            }
        }
    }

    @Override
    public void onRightIconClick(Context context, View view, AssociateType associateType, boolean isReadonly) {
        // Clears the type passed in, not necessarily this object. Posting the event after clearing
        // lets subscribers see the already emptied data when they refresh.
        associateType.clearData();
        AssociateTypeEvent associateTypeEvent = new AssociateTypeEvent(associateType);
        EventBus.getDefault().post(associateTypeEvent);
    }
}
