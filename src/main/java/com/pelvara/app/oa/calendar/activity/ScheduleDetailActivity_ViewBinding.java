/*
 * Binds the schedule-detail layout to ScheduleDetailActivity. The constructor finds each view by
 * id, writes it into the activity's fields, and attaches debounced click listeners that call the
 * activity's navigation handlers. Only views with listeners are also held here, so unbind can
 * detach them after clearing the activity's fields. The constructor belongs on the UI thread after
 * inflation. unbind runs once; a second call throws IllegalStateException.
 */
package com.pelvara.app.oa.calendar.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;

/**
 * Keeps the activity and the eight views that carry listeners. Display-only views are reachable
 * only through the activity's fields.
 */
public class ScheduleDetailActivity_ViewBinding implements Unbinder {
    /**
     * Set in the constructor and nulled only by unbind. The null check at the top of unbind
     * depends on this.
     */
    private ScheduleDetailActivity target;
    private View locLayoutView;
    private View locContentView;
    private View locNavView;
    private View inviteContentView;
    private View notifyContentView;
    private View acceptLayoutView;
    private View refuseLayoutView;
    private View commentLayoutView;

    /**
     * If an id is missing or a view has an unexpected class, the lookup throws
     * IllegalStateException quoting the field or method name. Binding stops at that point, with
     * earlier fields already assigned and earlier listeners attached.
     */
    @UiThread
    public ScheduleDetailActivity_ViewBinding(ScheduleDetailActivity scheduleDetailActivity, View view) {
        this.target = scheduleDetailActivity;
        // v_parent is fetched as a plain View with no class check, so any element type carrying
        // this id satisfies it. v_pointStart below is handled the same way.
        scheduleDetailActivity.v_parent = Utils.findRequiredView(view, R.id.schedule_parent, "field 'v_parent'");
        scheduleDetailActivity.appbar = Utils.findRequiredViewAsType(view, R.id.appbar, "field 'appbar'", AppBarLayout.class);
        scheduleDetailActivity.layout_inviteNotice = Utils.findRequiredViewAsType(view, R.id.schedule_invite_notice_layout, "field 'layout_inviteNotice'", LinearLayout.class);
        scheduleDetailActivity.iv_createAvatar = Utils.findRequiredViewAsType(view, R.id.schedule_creator_avatar, "field 'iv_createAvatar'", SimpleDraweeView.class);
        scheduleDetailActivity.tv_createName = Utils.findRequiredViewAsType(view, R.id.schedule_creator_name, "field 'tv_createName'", TextView.class);
        scheduleDetailActivity.tv_createAt = Utils.findRequiredViewAsType(view, R.id.schedule_create_time, "field 'tv_createAt'", TextView.class);
        scheduleDetailActivity.iv_finished = Utils.findRequiredViewAsType(view, R.id.iv_schedule_finish, "field 'iv_finished'", ImageView.class);
        scheduleDetailActivity.layout_scheduleDetail = Utils.findRequiredViewAsType(view, R.id.detail_layout, "field 'layout_scheduleDetail'", LinearLayout.class);
        scheduleDetailActivity.layout_content = Utils.findRequiredViewAsType(view, R.id.schedule_main_layout, "field 'layout_content'", RelativeLayout.class);
        scheduleDetailActivity.tv_content = Utils.findRequiredViewAsType(view, R.id.schedule_content, "field 'tv_content'", TextView.class);
        scheduleDetailActivity.layout_startAt = Utils.findRequiredViewAsType(view, R.id.schedule_time_start_layout, "field 'layout_startAt'", LinearLayout.class);
        scheduleDetailActivity.layout_endAt = Utils.findRequiredViewAsType(view, R.id.schedule_time_end_layout, "field 'layout_endAt'", LinearLayout.class);
        scheduleDetailActivity.v_pointStart = Utils.findRequiredView(view, R.id.schedule_point_start, "field 'v_pointStart'");
        scheduleDetailActivity.tv_startAt = Utils.findRequiredViewAsType(view, R.id.schedule_time_start, "field 'tv_startAt'", TextView.class);
        scheduleDetailActivity.tv_endAt = Utils.findRequiredViewAsType(view, R.id.schedule_time_end, "field 'tv_endAt'", TextView.class);
        scheduleDetailActivity.layout_note = Utils.findRequiredViewAsType(view, R.id.schedule_note_layout, "field 'layout_note'", LinearLayout.class);
        scheduleDetailActivity.tv_note = Utils.findRequiredViewAsType(view, R.id.schedule_note_content, "field 'tv_note'", TextView.class);
        // Both the location layout and its content text call navConference, so a tap on either
        // reaches the same handler. Each still has its own listener and its own stored reference,
        // so unbind can detach both.
        View locLayoutView = Utils.findRequiredView(view, R.id.schedule_loc_layout, "field 'layout_loc' and method 'navConference'");
        scheduleDetailActivity.layout_loc = Utils.castView(locLayoutView, R.id.schedule_loc_layout, "field 'layout_loc'", LinearLayout.class);
        this.locLayoutView = locLayoutView;
        // The listener captures the constructor's activity parameter, so the view keeps the
        // activity reachable until unbind removes the listener. Debouncing drops a second tap that
        // lands before the main thread re-enables clicks, which also covers tapping the layout and
        // its text in quick succession.
        locLayoutView.setOnClickListener(new DebouncingOnClickListener() {
            @Override // butterknife.internal.DebouncingOnClickListener
            public void doClick(View v) {
                scheduleDetailActivity.navConference();
            }
        });
        View locContentView = Utils.findRequiredView(view, R.id.schedule_loc_content, "field 'tv_loc' and method 'navConference'");
        scheduleDetailActivity.tv_loc = Utils.castView(locContentView, R.id.schedule_loc_content, "field 'tv_loc'", TextView.class);
        this.locContentView = locContentView;
        locContentView.setOnClickListener(new DebouncingOnClickListener() {
            @Override // butterknife.internal.DebouncingOnClickListener
            public void doClick(View v) {
                scheduleDetailActivity.navConference();
            }
        });
        scheduleDetailActivity.tv_conference = Utils.findRequiredViewAsType(view, R.id.schedule_conference, "field 'tv_conference'", TextView.class);
        // v_loc_nav is assigned the raw View directly because its field needs no cast, and the
        // same reference is kept here for unbind. It calls navToMap, a different handler from the
        // two navConference targets above.
        View locNavView = Utils.findRequiredView(view, R.id.schedule_loc_nav, "field 'v_loc_nav' and method 'navToMap'");
        scheduleDetailActivity.v_loc_nav = locNavView;
        this.locNavView = locNavView;
        locNavView.setOnClickListener(new DebouncingOnClickListener() {
            @Override // butterknife.internal.DebouncingOnClickListener
            public void doClick(View v) {
                scheduleDetailActivity.navToMap();
            }
        });
        scheduleDetailActivity.layout_creator = Utils.findRequiredViewAsType(view, R.id.schedule_creator_layout, "field 'layout_creator'", LinearLayout.class);
        scheduleDetailActivity.tv_creator = Utils.findRequiredViewAsType(view, R.id.schedule_creator_content, "field 'tv_creator'", TextView.class);
        scheduleDetailActivity.layout_invite = Utils.findRequiredViewAsType(view, R.id.schedule_invite_layout, "field 'layout_invite'", LinearLayout.class);
        // tv_invite and tv_notify are TextViews that double as tap targets, calling
        // navInviteDetail and navNotify respectively. Their enclosing layouts are bound without
        // listeners.
        View inviteContentView = Utils.findRequiredView(view, R.id.schedule_invite_content, "field 'tv_invite' and method 'navInviteDetail'");
        scheduleDetailActivity.tv_invite = Utils.castView(inviteContentView, R.id.schedule_invite_content, "field 'tv_invite'", TextView.class);
        this.inviteContentView = inviteContentView;
        inviteContentView.setOnClickListener(new DebouncingOnClickListener() {
            @Override // butterknife.internal.DebouncingOnClickListener
            public void doClick(View v) {
                scheduleDetailActivity.navInviteDetail();
            }
        });
        scheduleDetailActivity.layout_notify = Utils.findRequiredViewAsType(view, R.id.schedule_notify_layout, "field 'layout_notify'", LinearLayout.class);
        View notifyContentView = Utils.findRequiredView(view, R.id.schedule_notify_content, "field 'tv_notify' and method 'navNotify'");
        scheduleDetailActivity.tv_notify = Utils.castView(notifyContentView, R.id.schedule_notify_content, "field 'tv_notify'", TextView.class);
        this.notifyContentView = notifyContentView;
        notifyContentView.setOnClickListener(new DebouncingOnClickListener() {
            @Override // butterknife.internal.DebouncingOnClickListener
            public void doClick(View v) {
                scheduleDetailActivity.navNotify();
            }
        });
        // The alert, repeat and associate sections are bound for display only. None of them
        // responds to taps through this class.
        scheduleDetailActivity.layout_alert = Utils.findRequiredViewAsType(view, R.id.schedule_remind_layout, "field 'layout_alert'", LinearLayout.class);
        scheduleDetailActivity.tv_alert = Utils.findRequiredViewAsType(view, R.id.schedule_remind_content, "field 'tv_alert'", TextView.class);
        scheduleDetailActivity.layout_repeat = Utils.findRequiredViewAsType(view, R.id.schedule_repeat_layout, "field 'layout_repeat'", LinearLayout.class);
        scheduleDetailActivity.tv_repeat = Utils.findRequiredViewAsType(view, R.id.schedule_repeat_content, "field 'tv_repeat'", TextView.class);
        scheduleDetailActivity.layout_associate = Utils.findRequiredViewAsType(view, R.id.schedule_associate_layout, "field 'layout_associate'", LinearLayout.class);
        scheduleDetailActivity.layout_bottomLayout = Utils.findRequiredViewAsType(view, R.id.bottom_tool_layout, "field 'layout_bottomLayout'", LinearLayout.class);
        // The accept, refuse and comment layouts must be RelativeLayouts (or subclasses), because
        // castView checks that class. Each forwards taps to its own handler: navAccept, navRefuse
        // and navComment.
        View acceptLayoutView = Utils.findRequiredView(view, R.id.schedule_accept_layout, "field 'layout_accept' and method 'navAccept'");
        scheduleDetailActivity.layout_accept = Utils.castView(acceptLayoutView, R.id.schedule_accept_layout, "field 'layout_accept'", RelativeLayout.class);
        this.acceptLayoutView = acceptLayoutView;
        acceptLayoutView.setOnClickListener(new DebouncingOnClickListener() {
            @Override // butterknife.internal.DebouncingOnClickListener
            public void doClick(View v) {
                scheduleDetailActivity.navAccept();
            }
        });
        View refuseLayoutView = Utils.findRequiredView(view, R.id.schedule_refuse_layout, "field 'layout_refuse' and method 'navRefuse'");
        scheduleDetailActivity.layout_refuse = Utils.castView(refuseLayoutView, R.id.schedule_refuse_layout, "field 'layout_refuse'", RelativeLayout.class);
        this.refuseLayoutView = refuseLayoutView;
        refuseLayoutView.setOnClickListener(new DebouncingOnClickListener() {
            @Override // butterknife.internal.DebouncingOnClickListener
            public void doClick(View v) {
                scheduleDetailActivity.navRefuse();
            }
        });
        View commentLayoutView = Utils.findRequiredView(view, R.id.schedule_comment_layout, "field 'layout_comment' and method 'navComment'");
        scheduleDetailActivity.layout_comment = Utils.castView(commentLayoutView, R.id.schedule_comment_layout, "field 'layout_comment'", RelativeLayout.class);
        this.commentLayoutView = commentLayoutView;
        commentLayoutView.setOnClickListener(new DebouncingOnClickListener() {
            @Override // butterknife.internal.DebouncingOnClickListener
            public void doClick(View v) {
                scheduleDetailActivity.navComment();
            }
        });
        // The empty-state layout, the error text and the attachment container are the last
        // display-only lookups. unbind only clears them on the activity.
        scheduleDetailActivity.layout_empty = Utils.findRequiredViewAsType(view, R.id.schedule_empty_layout, "field 'layout_empty'", LinearLayout.class);
        scheduleDetailActivity.tv_error = Utils.findRequiredViewAsType(view, R.id.content_no_exsit, "field 'tv_error'", TextView.class);
        scheduleDetailActivity.layout_attachment = Utils.findRequiredViewAsType(view, R.id.attachment_container, "field 'layout_attachment'", LinearLayout.class);
    }

    @Override // butterknife.Unbinder
    @CallSuper
    public void unbind() {
        ScheduleDetailActivity scheduleDetailActivity = this.target;
        // Calling unbind a second time finds target already null and throws instead of silently
        // doing nothing.
        if (scheduleDetailActivity == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Nulling target first makes the guard above reject any later call, even though the
        // clearing below continues.
        this.target = null;
        // Every activity field assigned in the constructor is cleared here, including those with
        // listeners. The listeners themselves are removed separately below through this object's
        // stored references.
        scheduleDetailActivity.v_parent = null;
        scheduleDetailActivity.appbar = null;
        scheduleDetailActivity.layout_inviteNotice = null;
        scheduleDetailActivity.iv_createAvatar = null;
        scheduleDetailActivity.tv_createName = null;
        scheduleDetailActivity.tv_createAt = null;
        scheduleDetailActivity.iv_finished = null;
        scheduleDetailActivity.layout_scheduleDetail = null;
        scheduleDetailActivity.layout_content = null;
        scheduleDetailActivity.tv_content = null;
        scheduleDetailActivity.layout_startAt = null;
        scheduleDetailActivity.layout_endAt = null;
        scheduleDetailActivity.v_pointStart = null;
        scheduleDetailActivity.tv_startAt = null;
        scheduleDetailActivity.tv_endAt = null;
        scheduleDetailActivity.layout_note = null;
        scheduleDetailActivity.tv_note = null;
        scheduleDetailActivity.layout_loc = null;
        scheduleDetailActivity.tv_loc = null;
        scheduleDetailActivity.tv_conference = null;
        scheduleDetailActivity.v_loc_nav = null;
        scheduleDetailActivity.layout_creator = null;
        scheduleDetailActivity.tv_creator = null;
        scheduleDetailActivity.layout_invite = null;
        scheduleDetailActivity.tv_invite = null;
        scheduleDetailActivity.layout_notify = null;
        scheduleDetailActivity.tv_notify = null;
        scheduleDetailActivity.layout_alert = null;
        scheduleDetailActivity.tv_alert = null;
        scheduleDetailActivity.layout_repeat = null;
        scheduleDetailActivity.tv_repeat = null;
        scheduleDetailActivity.layout_associate = null;
        scheduleDetailActivity.layout_bottomLayout = null;
        scheduleDetailActivity.layout_accept = null;
        scheduleDetailActivity.layout_refuse = null;
        scheduleDetailActivity.layout_comment = null;
        scheduleDetailActivity.layout_empty = null;
        scheduleDetailActivity.tv_error = null;
        scheduleDetailActivity.layout_attachment = null;
        // Removing each listener drops the listener's captured reference to the activity from the
        // view. Nulling the stored reference then releases the view from this object, so neither
        // side keeps the other alive after unbind.
        this.locLayoutView.setOnClickListener(null);
        this.locLayoutView = null;
        this.locContentView.setOnClickListener(null);
        this.locContentView = null;
        this.locNavView.setOnClickListener(null);
        this.locNavView = null;
        this.inviteContentView.setOnClickListener(null);
        this.inviteContentView = null;
        this.notifyContentView.setOnClickListener(null);
        this.notifyContentView = null;
        this.acceptLayoutView.setOnClickListener(null);
        this.acceptLayoutView = null;
        this.refuseLayoutView.setOnClickListener(null);
        this.refuseLayoutView = null;
        this.commentLayoutView.setOnClickListener(null);
        this.commentLayoutView = null;
    }
}
