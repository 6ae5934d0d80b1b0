/*
 * onCreate binds the three profile views, wires seven entries to one click listener, registers
 * with EventBus and fills the profile from the Account singleton. Each click goes through open,
 * which maps the view id to a screen or an in-app link. ProfileMessages events fill the profile
 * again.
 */
package com.pelvara.app.oa.work.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lanritor.module.Router;
import com.pelvara.app.oa.R;
import com.pelvara.design.SafeClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.activity.InviteMembersActivity;
import com.pelvara.lib.account.event.ProfileMessages;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.utils.ImageUtil;

import de.greenrobot.event.EventBus;

/**
 * The "me" page (qywzk://setting, and the last tab of the main screen): who is logged in and into
 * which company, and the way to the profile, drafts, favourites, colleagues' invitation, help,
 * feedback and the settings.
 */
public class MeInfoActivity extends BaseActivity {

    private SimpleDraweeView avatarView;
    private TextView nameView;
    private TextView companyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_info);
        initToolbar2();
        setTitle(R.string.me_info_title);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The up arrow shows only when the screen stands alone; OAActivity sets this extra to
            // true when it hosts the screen as a tab.
            actionBar.setDisplayHomeAsUpEnabled(!getIntent().getBooleanExtra("in_main_tab_activity", false));
        }

        avatarView = (SimpleDraweeView) findViewById(R.id.me_avatar);
        nameView = (TextView) findViewById(R.id.me_name);
        companyView = (TextView) findViewById(R.id.me_company);

        // One listener instance serves every entry; open tells them apart by view id.
        SafeClickListener listener = new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                open(v.getId());
            }
        };
        int[] entries = {R.id.me_header, R.id.me_draft, R.id.me_collection, R.id.me_invite,
                R.id.me_help, R.id.me_feedback, R.id.me_settings};
        // Each id must exist in the layout: for a missing one findViewById returns null and this
        // line throws.
        for (int id : entries) {
            findViewById(id).setOnClickListener(listener);
        }
        EventBus.getDefault().register(this);
        showProfile();
    }

    /**
     * Ids other than the seven listed do nothing; drafts and favourites open through the router by
     * link, the rest start activities directly.
     */
    private void open(int id) {
        if (id == R.id.me_header) {
            startActivity(new Intent(this, MeDetailAcitvity.class));
        } else if (id == R.id.me_draft) {
            Router.openUrl(this, "qywzk://setting/draft");
        } else if (id == R.id.me_collection) {
            Router.openUrl(this, "qywzk://setting/collection");
        } else if (id == R.id.me_invite) {
            startActivity(new Intent(this, InviteMembersActivity.class));
        } else if (id == R.id.me_help) {
            startActivity(new Intent(this, FaqActivity.class));
        } else if (id == R.id.me_feedback) {
            startActivity(new Intent(this, FeedBackActivity.class));
        } else if (id == R.id.me_settings) {
            startActivity(new Intent(this, MeSettingActivity.class));
        }
    }

    private void showProfile() {
        Account account = Account.getInstance();
        nameView.setText(account.getUserName());
        companyView.setText(account.getOrganizationName());
        // The avatar is requested in its small size through ImageUtil's URL.
        avatarView.setImageURI(ImageUtil.getImageUrl(account.getAvatar(), ImageUtil.ImageType.IAMGAE_SMALL));
    }

    /** The stored profile changed (after an edit, a login or a company switch). */
    public void onEventMainThread(ProfileMessages event) {
        // Reads Account again, so the page shows whatever the singleton holds when the event
        // arrives.
        showProfile();
    }
}
