/*
 * Connects the schedule-creation layout to ScheduleCreateActivity. The constructor looks up each
 * view by resource id, writes it into the activity's fields, and attaches debounced click
 * listeners that forward taps to the activity's click methods. Every view that gets a listener is
 * also kept in this object's own fields, so unbind can later detach the listener as well as clear
 * the activity's reference. The constructor runs on the UI thread once the layout is inflated.
 * unbind must then be called exactly once; afterwards the activity's view fields are null and taps
 * no longer reach it, and a second call throws.
 */
package com.pelvara.app.oa.calendar.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.views.items.CommonItemView;
import com.pelvara.app.oa.core.views.items.EditableItemView;

/**
 * Holds the bound activity plus every view that received a click listener. Views looked up only
 * for a field are not stored here, because undoing them needs nothing more than clearing the
 * activity's field.
 */
public class ScheduleCreateActivity_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind. unbind reads a null value here as proof that the
     * bindings were already cleared.
     */
    private ScheduleCreateActivity target;
    private View itemLocationView;
    private View itemInviteView;
    private View itemNotifyView;
    private View suggestTitleView;
    private View suggestCheckView;
    private View itemRemindView;
    private View itemRepeatTypeView;
    private View itemRepeatFrequencyView;
    private View itemRepeatEndTypeView;
    private View moreLayoutView;
    private View noteLayoutView;
    private View startDateTimeView;
    private View endDateTimeView;
    private View itemAssociateView;

    /**
     * Each Utils lookup throws IllegalStateException, with a message quoting the field or method
     * name, if the id is absent from the given view tree or the view is of another type. A layout
     * missing any of these ids therefore fails here rather than at first use, and lookups done
     * before the failing one keep their assignments.
     */
    @UiThread
    public ScheduleCreateActivity_ViewBinding(ScheduleCreateActivity scheduleCreateActivity, View view) {
        this.target = scheduleCreateActivity;
        scheduleCreateActivity.scroll_view = Utils.findRequiredViewAsType(view, R.id.scroll_view, "field 'scroll_view'", ScrollView.class);
        scheduleCreateActivity.linear_layout = Utils.findRequiredViewAsType(view, R.id.linear_layout, "field 'linear_layout'", LinearLayout.class);
        scheduleCreateActivity.item_content = Utils.findRequiredViewAsType(view, R.id.item_content, "field 'item_content'", EditableItemView.class);
        // A view that is both a field and a click target is fetched first as a plain View and then
        // cast. The activity gets the typed CommonItemView, while the untyped reference is stored
        // here so unbind can remove the listener.
        View itemLocationView = Utils.findRequiredView(view, R.id.item_location, "field 'item_location' and method 'clickLocation'");
        scheduleCreateActivity.item_location = Utils.castView(itemLocationView, R.id.item_location, "field 'item_location'", CommonItemView.class);
        this.itemLocationView = itemLocationView;
        // The listener captures the constructor's activity parameter, not this.target, so nulling
        // target alone would not stop clicks reaching the activity; unbind removes the listener
        // itself for that reason. DebouncingOnClickListener ignores clicks that arrive before the
        // main thread re-enables it, and that flag is shared across all such listeners. Two taps
        // in one frame on this or any other debounced view therefore run only one handler.
        itemLocationView.setOnClickListener(new DebouncingOnClickListener() {
            @Override // butterknife.internal.DebouncingOnClickListener
            public void doClick(View v) {
                scheduleCreateActivity.clickLocation();
            }
        });
        // The start and end date and time texts are bound for display only and get no listener.
        // Taps on the dates are caught by the enclosing date-time layouts bound near the end of
        // this constructor.
        scheduleCreateActivity.tv_start = Utils.findRequiredViewAsType(view, R.id.start_text, "field 'tv_start'", TextView.class);
        scheduleCreateActivity.tv_startDate = Utils.findRequiredViewAsType(view, R.id.start_date_content, "field 'tv_startDate'", TextView.class);
        scheduleCreateActivity.tv_startTime = Utils.findRequiredViewAsType(view, R.id.start_time_content, "field 'tv_startTime'", TextView.class);
        scheduleCreateActivity.tv_endDate = Utils.findRequiredViewAsType(view, R.id.end_date_content, "field 'tv_endDate'", TextView.class);
        scheduleCreateActivity.tv_endTime = Utils.findRequiredViewAsType(view, R.id.end_time_content, "field 'tv_endTime'", TextView.class);
        // The invite row follows the same fetch, cast, store and listen sequence as the location
        // row. Tapping it calls clickInvite.
        View itemInviteView = Utils.findRequiredView(view, R.id.item_invite_content, "field 'item_invite' and method 'clickInvite'");
        scheduleCreateActivity.item_invite = Utils.castView(itemInviteView, R.id.item_invite_content, "field 'item_invite'", CommonItemView.class);
        this.itemInviteView = itemInviteView;
        itemInviteView.setOnClickListener(new DebouncingOnClickListener() {
            @Override // butterknife.internal.DebouncingOnClickListener
            public void doClick(View v) {
                scheduleCreateActivity.clickInvite();
            }
        });
        View itemNotifyView = Utils.findRequiredView(view, R.id.item_notify_content, "field 'item_notify' and method 'clickNotify'");
        scheduleCreateActivity.item_notify = Utils.castView(itemNotifyView, R.id.item_notify_content, "field 'item_notify'", CommonItemView.class);
        this.itemNotifyView = itemNotifyView;
        itemNotifyView.setOnClickListener(new DebouncingOnClickListener() {
            @Override // butterknife.internal.DebouncingOnClickListener
            public void doClick(View v) {
                scheduleCreateActivity.clickNotify();
            }
        });
        // tv_suggest_title and tv_suggest_check are plain TextViews rather than CommonItemView.
        // castView checks the class, so changing the layout element to something that is not a
        // TextView breaks binding at this line.
        View suggestTitleView = Utils.findRequiredView(view, R.id.suggest_title, "field 'tv_suggest_title' and method 'clickSuggestTitle'");
        scheduleCreateActivity.tv_suggest_title = Utils.castView(suggestTitleView, R.id.suggest_title, "field 'tv_suggest_title'", TextView.class);
        this.suggestTitleView = suggestTitleView;
        suggestTitleView.setOnClickListener(new DebouncingOnClickListener() {
            @Override // butterknife.internal.DebouncingOnClickListener
            public void doClick(View v) {
                scheduleCreateActivity.clickSuggestTitle();
            }
        });
        // The handler name differs from the field: tapping suggest_check calls clickSuggestTime,
        // so searching for a method named after "check" will not find it.
        View suggestCheckView = Utils.findRequiredView(view, R.id.suggest_check, "field 'tv_suggest_check' and method 'clickSuggestTime'");
        scheduleCreateActivity.tv_suggest_check = Utils.castView(suggestCheckView, R.id.suggest_check, "field 'tv_suggest_check'", TextView.class);
        this.suggestCheckView = suggestCheckView;
        suggestCheckView.setOnClickListener(new DebouncingOnClickListener() {
            @Override // butterknife.internal.DebouncingOnClickListener
            public void doClick(View v) {
                scheduleCreateActivity.clickSuggestTime();
            }
        });
        // The remind row's field is item_remind but its handler is clickAlert. Both names refer to
        // the same view, item_remind_content.
        View itemRemindView = Utils.findRequiredView(view, R.id.item_remind_content, "field 'item_remind' and method 'clickAlert'");
        scheduleCreateActivity.item_remind = Utils.castView(itemRemindView, R.id.item_remind_content, "field 'item_remind'", CommonItemView.class);
        this.itemRemindView = itemRemindView;
        itemRemindView.setOnClickListener(new DebouncingOnClickListener() {
            @Override // butterknife.internal.DebouncingOnClickListener
            public void doClick(View v) {
                scheduleCreateActivity.clickAlert();
            }
        });
        // The three repeat rows (type, step, end type) each get their own listener and stored
        // reference. Each one calls a distinct handler on the activity.
        View itemRepeatTypeView = Utils.findRequiredView(view, R.id.item_repeat_content, "field 'item_repeatType' and method 'clickRepeatType'");
        scheduleCreateActivity.item_repeatType = Utils.castView(itemRepeatTypeView, R.id.item_repeat_content, "field 'item_repeatType'", CommonItemView.class);
        this.itemRepeatTypeView = itemRepeatTypeView;
        itemRepeatTypeView.setOnClickListener(new DebouncingOnClickListener() {
            @Override // butterknife.internal.DebouncingOnClickListener
            public void doClick(View v) {
                scheduleCreateActivity.clickRepeatType();
            }
        });
        View itemRepeatFrequencyView = Utils.findRequiredView(view, R.id.item_repeat_step, "field 'item_repeatFrequency' and method 'clickRepeatFrequency'");
        scheduleCreateActivity.item_repeatFrequency = Utils.castView(itemRepeatFrequencyView, R.id.item_repeat_step, "field 'item_repeatFrequency'", CommonItemView.class);
        this.itemRepeatFrequencyView = itemRepeatFrequencyView;
        itemRepeatFrequencyView.setOnClickListener(new DebouncingOnClickListener() {
            @Override // butterknife.internal.DebouncingOnClickListener
            public void doClick(View v) {
                scheduleCreateActivity.clickRepeatFrequency();
            }
        });
        View itemRepeatEndTypeView = Utils.findRequiredView(view, R.id.item_repeat_end_type, "field 'item_repeatEndType' and method 'clickRepeatEnd'");
        scheduleCreateActivity.item_repeatEndType = Utils.castView(itemRepeatEndTypeView, R.id.item_repeat_end_type, "field 'item_repeatEndType'", CommonItemView.class);
        this.itemRepeatEndTypeView = itemRepeatEndTypeView;
        itemRepeatEndTypeView.setOnClickListener(new DebouncingOnClickListener() {
            @Override // butterknife.internal.DebouncingOnClickListener
            public void doClick(View v) {
                scheduleCreateActivity.clickRepeatEnd();
            }
        });
        // et_note and layout_suggest are bound without listeners, so they have no field in this
        // class. unbind only clears them on the activity.
        scheduleCreateActivity.et_note = Utils.findRequiredViewAsType(view, R.id.note_content, "field 'et_note'", EditText.class);
        scheduleCreateActivity.layout_suggest = Utils.findRequiredViewAsType(view, R.id.suggest_content_layout, "field 'layout_suggest'", LinearLayout.class);
        // The more and note layouts are LinearLayouts that also act as tap targets. castView
        // requires that class, or a subclass, in the layout.
        View moreLayoutView = Utils.findRequiredView(view, R.id.more_layout, "field 'layout_more' and method 'clickMore'");
        scheduleCreateActivity.layout_more = Utils.castView(moreLayoutView, R.id.more_layout, "field 'layout_more'", LinearLayout.class);
        this.moreLayoutView = moreLayoutView;
        moreLayoutView.setOnClickListener(new DebouncingOnClickListener() {
            @Override // butterknife.internal.DebouncingOnClickListener
            public void doClick(View v) {
                scheduleCreateActivity.clickMore();
            }
        });
        // layout_associate and associate_container are display-only bindings. Taps on the
        // associate item are routed through item_associate below instead.
        scheduleCreateActivity.layout_associate = Utils.findRequiredViewAsType(view, R.id.associate_layout, "field 'layout_associate'", LinearLayout.class);
        scheduleCreateActivity.associate_container = Utils.findRequiredViewAsType(view, R.id.associate_container, "field 'associate_container'", FrameLayout.class);
        View noteLayoutView = Utils.findRequiredView(view, R.id.note_layout, "field 'layout_note' and method 'clickNote'");
        scheduleCreateActivity.layout_note = Utils.castView(noteLayoutView, R.id.note_layout, "field 'layout_note'", LinearLayout.class);
        this.noteLayoutView = noteLayoutView;
        noteLayoutView.setOnClickListener(new DebouncingOnClickListener() {
            @Override // butterknife.internal.DebouncingOnClickListener
            public void doClick(View v) {
                scheduleCreateActivity.clickNote();
            }
        });
        // The start and end date-time layouts and item_associate are bound for their click only:
        // no activity field receives them. They are looked up as plain Views with no type check,
        // and only this object holds them, so unbind can detach their listeners.
        View startDateTimeView = Utils.findRequiredView(view, R.id.start_date_time_layout, "method 'clickStartAt'");
        this.startDateTimeView = startDateTimeView;
        startDateTimeView.setOnClickListener(new DebouncingOnClickListener() {
            @Override // butterknife.internal.DebouncingOnClickListener
            public void doClick(View v) {
                scheduleCreateActivity.clickStartAt();
            }
        });
        View endDateTimeView = Utils.findRequiredView(view, R.id.end_date_time_layout, "method 'clickEndAt'");
        this.endDateTimeView = endDateTimeView;
        endDateTimeView.setOnClickListener(new DebouncingOnClickListener() {
            @Override // butterknife.internal.DebouncingOnClickListener
            public void doClick(View v) {
                scheduleCreateActivity.clickEndAt();
            }
        });
        View itemAssociateView = Utils.findRequiredView(view, R.id.item_associate, "method 'clickAssociate'");
        this.itemAssociateView = itemAssociateView;
        itemAssociateView.setOnClickListener(new DebouncingOnClickListener() {
            @Override // butterknife.internal.DebouncingOnClickListener
            public void doClick(View v) {
                scheduleCreateActivity.clickAssociate();
            }
        });
    }

    @Override // butterknife.Unbinder
    @CallSuper
    public void unbind() {
        ScheduleCreateActivity scheduleCreateActivity = this.target;
        // A second call finds target null and throws, so each binding may be unbound only once.
        if (scheduleCreateActivity == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target before anything else marks this binding as spent, so the guard above
        // rejects every later call.
        this.target = null;
        // Nulling the activity's fields drops its references to the view tree. Any activity code
        // that touches these fields after unbind will see null.
        scheduleCreateActivity.scroll_view = null;
        scheduleCreateActivity.linear_layout = null;
        scheduleCreateActivity.item_content = null;
        scheduleCreateActivity.item_location = null;
        scheduleCreateActivity.tv_start = null;
        scheduleCreateActivity.tv_startDate = null;
        scheduleCreateActivity.tv_startTime = null;
        scheduleCreateActivity.tv_endDate = null;
        scheduleCreateActivity.tv_endTime = null;
        scheduleCreateActivity.item_invite = null;
        scheduleCreateActivity.item_notify = null;
        scheduleCreateActivity.tv_suggest_title = null;
        scheduleCreateActivity.tv_suggest_check = null;
        scheduleCreateActivity.item_remind = null;
        scheduleCreateActivity.item_repeatType = null;
        scheduleCreateActivity.item_repeatFrequency = null;
        scheduleCreateActivity.item_repeatEndType = null;
        scheduleCreateActivity.et_note = null;
        scheduleCreateActivity.layout_suggest = null;
        scheduleCreateActivity.layout_more = null;
        scheduleCreateActivity.layout_associate = null;
        scheduleCreateActivity.associate_container = null;
        scheduleCreateActivity.layout_note = null;
        // Detaching each listener releases the reference to the activity that the anonymous
        // listener holds through the view. Nulling the stored view afterward lets this object drop
        // the view too. Both steps are needed for every listener-bearing view, including the three
        // that have no activity field.
        this.itemLocationView.setOnClickListener(null);
        this.itemLocationView = null;
        this.itemInviteView.setOnClickListener(null);
        this.itemInviteView = null;
        this.itemNotifyView.setOnClickListener(null);
        this.itemNotifyView = null;
        this.suggestTitleView.setOnClickListener(null);
        this.suggestTitleView = null;
        this.suggestCheckView.setOnClickListener(null);
        this.suggestCheckView = null;
        this.itemRemindView.setOnClickListener(null);
        this.itemRemindView = null;
        this.itemRepeatTypeView.setOnClickListener(null);
        this.itemRepeatTypeView = null;
        this.itemRepeatFrequencyView.setOnClickListener(null);
        this.itemRepeatFrequencyView = null;
        this.itemRepeatEndTypeView.setOnClickListener(null);
        this.itemRepeatEndTypeView = null;
        this.moreLayoutView.setOnClickListener(null);
        this.moreLayoutView = null;
        this.noteLayoutView.setOnClickListener(null);
        this.noteLayoutView = null;
        this.startDateTimeView.setOnClickListener(null);
        this.startDateTimeView = null;
        this.endDateTimeView.setOnClickListener(null);
        this.endDateTimeView = null;
        this.itemAssociateView.setOnClickListener(null);
        this.itemAssociateView = null;
    }
}
