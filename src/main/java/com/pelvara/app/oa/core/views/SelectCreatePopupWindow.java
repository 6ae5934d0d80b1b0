/*
 * Shows a full-screen popup over an Activity with a grid of shortcuts for creating tasks, reports,
 * approvals, schedules and announcements, plus a QR code scanner. The constructor builds the item
 * list once, and the adapter and view holders read from that same list, so a grid position is also
 * an index into it. After the first layout pass, an enter animation fades in the mask and slides
 * the grid and its cells down. dismiss is overridden so closing plays a reverse animation and only
 * then calls PopupWindow's own dismiss. A tapped shortcut opens an upgrade dialog if it is
 * disabled. Otherwise it starts its screen, records a statistic and closes the popup at once,
 * without the exit animation.
 */
package com.pelvara.app.oa.core.views;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.OvershootInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.activity.ApprovalSelectListActivity;
import com.pelvara.app.oa.calendar.activity.ScheduleCreateActivity;
import com.pelvara.app.oa.outdoor.OutdoorNavigator;
import com.pelvara.app.oa.projects.TaskActivity;
import com.pelvara.app.oa.report.templates.SelectTemplateActivity;
import com.pelvara.app.oa.work.WorkbenchHelper;
import com.pelvara.app.oa.work.activity.ZXingScanActivity;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.model.ProductVersionConfig;
import com.pelvara.lib.statistic.StatisticFacade;
import com.qiyu.wbg.AnimUtils;
import com.lanritor.module.Router;
import com.lanritor.module.UpgradeDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class SelectCreatePopupWindow extends PopupWindow implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Receives the events of the grid's slide animator: one callback for showing and one for
     * dismissing, each null-checked before use.
     */
    public interface AnimationCallback {
        void onStart(Animator animation);
        void onEnd(Animator ainmaion);
        void onCancel(Animator animation);
        void onRepeat(Animator animation);
    }

    /**
     * One grid cell. Disabled cells are still shown, but tapping them opens an upgrade dialog
     * instead of running clickListener.
     */
    private class ActionItem {
        public int iconRes;
        public String label;
        public boolean disabled;
        public View.OnClickListener clickListener;
    }

    private GridView gridView;
    private AnimationCallback showCallback, dismissCallback;
    private View rootView, maskView;
    private ArrayList<ActionItem> items;
    private Context context;

    /**
     * Inner rather than static, so bind can read the outer items list by position.
     */
    public class ViewHolder {

        @BindView(R.id.iv_image)
        ImageView iv_image;
        @BindView(R.id.tv_text)
        TextView tv_text;

        public ViewHolder(View itemView) {
            ButterKnife.bind(this, itemView);
        }

        public void bind(int position) {
            ActionItem item = items.get(position);
            iv_image.setImageResource(item.iconRes);
            tv_text.setText(item.label);
        }
    }

    private class ItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        public ActionItem getItemAt(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, since positions index items directly.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a cell only when there is none to reuse and keeps its holder in the tag.
            // Reused cells are rebound to the new position.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.pop_windown_work_item, null);
                convertView.setTag(new ViewHolder(convertView));
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            holder.bind(position);
            return convertView;
        }
    }

    public SelectCreatePopupWindow(Activity context) {
        super(context);
        this.context = context;
        // The layout must contain views with ids masker and gridView, which the animations fade
        // and slide.
        rootView = View.inflate(context, R.layout.plusentry, null);
        maskView = rootView.findViewById(R.id.masker);
        gridView = (GridView) rootView.findViewById(R.id.gridView);
        gridView.setOnItemClickListener(this);
        // Taps on the root view start the exit animation rather than closing at once.
        rootView.setOnClickListener(this);
        // Runs before setContentView; initItems also sets the grid's adapter.
        initItems();
        setContentView(rootView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable, so the popup gets the back key. Because dismiss is overridden, the back key's
        // dismissal also runs the exit animation.
        setFocusable(true);
        setOutsideTouchable(true);
        // Turns off the window animation so only the property animations below play.
        setAnimationStyle(0);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Removes itself first so the enter animation runs only after the first layout,
                // when the grid and its cells have real heights for the slide offsets.
                rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                startEnterAnimation();
            }

        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ActionItem item = items.get(position);
        if (item.disabled){
            new UpgradeDialog(context).show();
        }else {
            // Every item built in initItems is given a clickListener, so this call has a target.
            item.clickListener.onClick(view);
        }
    }

    @Override
    public void onClick(View v) {
        startExitAnimation();
    }


    private void initItems() {
        items = new ArrayList<>();
        Resources resources = context.getResources();
        Account account = Account.getInstance();

        ActionItem item1 = new ActionItem();
        item1.iconRes = R.drawable.plus_icon_task;
        item1.label = resources.getString(R.string.plus_task);
        item1.disabled = ProductVersionConfig.isTaskDisable();
        item1.clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sets the flag before starting the screen and posts the push-left animation
                // resources afterwards. The other shortcuts follow the same order, except the
                // report shortcut, which closes the popup first.
                BaseActivity.sNeedSpecAnim = true;
                TaskActivity.runActivity(context);
                EventBus.getDefault().post(new BaseActivity.AnimationParams(AnimUtils.getAnimRes("push_left_in"), AnimUtils.getAnimRes("no_anim")));
                StatisticFacade.trackEvent("M10546");
                // Calls PopupWindow.dismiss directly, so the popup closes at once with no exit
                // animation.
                SelectCreatePopupWindow.super.dismiss();
            }

        };
        // Each shortcut is added only when WorkbenchHelper.containsCode returns true for its code,
        // and the order of these checks is the grid's order. For example, with only codes 2 and 6
        // present and no announcement admin, the grid shows report, approval and QR code.
        if (WorkbenchHelper.containsCode(3))
            items.add(item1);

        ActionItem item2 = new ActionItem();
        item2.iconRes = R.drawable.plus_icon_business;
        item2.label = resources.getString(R.string.plus_sign_outside);
        item2.disabled = ProductVersionConfig.isOutdoorDisable();
        item2.clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                BaseActivity.sNeedSpecAnim = true;
                OutdoorNavigator.openEnter(context);
                EventBus.getDefault().post(new BaseActivity.AnimationParams(AnimUtils.getAnimRes("push_left_in"), AnimUtils.getAnimRes("no_anim")));
                StatisticFacade.trackEvent("M10051");
                SelectCreatePopupWindow.super.dismiss();
            }

        };
        if (WorkbenchHelper.containsCode(1))
            items.add(item2);

        ActionItem item3 = new ActionItem();
        item3.iconRes = R.drawable.plus_icon_report;
        item3.label = resources.getString(R.string.plus_report);
        item3.disabled = ProductVersionConfig.isReportDisable();
        item3.clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Unlike the other shortcuts, this one closes the popup before starting its
                // screen.
                SelectCreatePopupWindow.super.dismiss();
                BaseActivity.sNeedSpecAnim = true;
                SelectTemplateActivity.runActivity(context);
                EventBus.getDefault().post(new BaseActivity.AnimationParams(AnimUtils.getAnimRes("push_left_in"), AnimUtils.getAnimRes("no_anim")));
                StatisticFacade.trackEvent("M10052");
            }
        };
        if (WorkbenchHelper.containsCode(2))
            items.add(item3);

        ActionItem item5 = new ActionItem();
        item5.iconRes = R.drawable.plus_icon_approval;
        item5.label = resources.getString(R.string.plus_approval);
        item5.disabled = ProductVersionConfig.isApprovalDisable();
        item5.clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ApprovalSelectListActivity.class);
                BaseActivity.sNeedSpecAnim = true;
                context.startActivity(intent);
                EventBus.getDefault().post(new BaseActivity.AnimationParams(AnimUtils.getAnimRes("push_left_in"), AnimUtils.getAnimRes("no_anim")));
                StatisticFacade.trackEvent("M10110");
                SelectCreatePopupWindow.super.dismiss();
            }

        };
        if (WorkbenchHelper.containsCode(6))
            items.add(item5);

        ActionItem item6 = new ActionItem();
        item6.iconRes = R.drawable.plus_icon_schedule;
        item6.label = resources.getString(R.string.plus_schedule);
        item6.disabled = ProductVersionConfig.isScheduleDisable();
        item6.clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                BaseActivity.sNeedSpecAnim = true;
                ScheduleCreateActivity.runActivity(context, System.currentTimeMillis());
                EventBus.getDefault().post(new BaseActivity.AnimationParams(AnimUtils.getAnimRes("push_left_in"), AnimUtils.getAnimRes("no_anim")));
                StatisticFacade.trackEvent("M10535");
                SelectCreatePopupWindow.super.dismiss();
            }

        };
        if (WorkbenchHelper.containsCode(5))
            items.add(item6);

        // The announcement shortcut needs both announcement-admin rights and code 7.
        if (account.isAnnounceAdmin()) {
            ActionItem item4 = new ActionItem();
            item4.iconRes = R.drawable.plus_icon_annoucement;
            item4.label = resources.getString(R.string.plus_placard);
            item4.disabled = ProductVersionConfig.isAnnounceDisable();
            item4.clickListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    BaseActivity.sNeedSpecAnim = true;
                    Router.builder(context).setUrl("qywzk://announce/create").go();
                    EventBus.getDefault().post(new BaseActivity.AnimationParams(AnimUtils.getAnimRes("push_left_in"), AnimUtils.getAnimRes("no_anim")));
                    StatisticFacade.trackEvent("M10054");
                    SelectCreatePopupWindow.super.dismiss();
                }

            };
            if (WorkbenchHelper.containsCode(7))
                items.add(item4);
        }

        ActionItem item7 = new ActionItem();
        item7.iconRes = R.drawable.plus_icon_qrcode;
        item7.label = resources.getString(R.string.plus_qrcode);
        // The QR code scanner is never disabled and is added unconditionally, so the grid always
        // has at least one cell and this one is last.
        item7.disabled = false;
        item7.clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                BaseActivity.sNeedSpecAnim = true;
                ZXingScanActivity.runActivity(context);
                EventBus.getDefault().post(new BaseActivity.AnimationParams(AnimUtils.getAnimRes("push_left_in"), AnimUtils.getAnimRes("no_anim")));
                StatisticFacade.trackEvent("");
                SelectCreatePopupWindow.super.dismiss();
            }

        };
        items.add(item7);

        // Set only after the list is complete, so the adapter's count matches items.
        gridView.setAdapter(new ItemAdapter());
    }

    private void startEnterAnimation() {
        ObjectAnimator maskAnimator = ObjectAnimator.ofFloat(maskView, "alpha", 0f, 1f);
        maskAnimator.setDuration(300);
        // Slides the grid down from one full grid height above its resting place to 0 over 300 ms,
        // while the mask fades in.
        ObjectAnimator parentAnimator = ObjectAnimator.ofFloat(gridView, "translationY", -gridView.getHeight(), 0f);
        parentAnimator.setDuration(300);
        maskAnimator.start();
        // Forwards the grid animator's events to showCallback when one is set.
        parentAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                if (showCallback != null) {
                    showCallback.onStart(animation);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (showCallback != null) {
                    showCallback.onEnd(animation);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if (showCallback != null) {
                    showCallback.onCancel(animation);
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                if (showCallback != null) {
                    showCallback.onRepeat(animation);
                }
            }

        });
        parentAnimator.start();
        // Only the cells the GridView currently holds as children are animated. Each drops from
        // one full grid height above, with an overshoot.
        int count = gridView.getChildCount();
        OvershootInterpolator overshootInterpolator = new OvershootInterpolator();
        int animationDelay = 50;
        int itemHeight = gridView.getHeight();
        // Delays grow by 50 ms per cell. With four cells they start at 50, 100, 150 and 200 ms; at
        // 250 ms each, the last one settles at 450 ms.
        for (int i = 0; i < count; i++) {
            final View child = gridView.getChildAt(i);
            ObjectAnimator childAnimator = ObjectAnimator.ofFloat(child, "translationY", -itemHeight, 0f);
            childAnimator.setDuration(250);
            childAnimator.setStartDelay(animationDelay);
            childAnimator.setInterpolator(overshootInterpolator);
            childAnimator.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                    // Forces each cell visible as soon as its own drop begins.
                    child.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            childAnimator.start();
            animationDelay += 50;
        }
    }

    @Override
    public void dismiss() {
        // Every dismiss request plays the exit animation; the real dismissal happens when the mask
        // fade ends.
        startExitAnimation();
    }

    public void startExitAnimation() {
        // Fades the mask out over 200 ms. The end of this fade, not of the grid's, triggers the
        // real dismissal.
        ObjectAnimator maskAnimator = ObjectAnimator.ofFloat(maskView, "alpha", 1f, 0f);
        maskAnimator.setDuration(200);
        maskAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Must call the superclass method. Calling dismiss() here would reach the override
                // and start the exit animation again without closing.
                SelectCreatePopupWindow.super.dismiss();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // Slides the grid back up by its full height in the same 200 ms as the mask fade.
        ObjectAnimator parentAnimator = ObjectAnimator.ofFloat(gridView, "translationY", 0f, -gridView.getHeight());
        parentAnimator.setDuration(200);
        maskAnimator.start();
        // Forwards the grid animator's events to dismissCallback when one is set.
        parentAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (dismissCallback != null) {
                    dismissCallback.onStart(animation);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (dismissCallback != null) {
                    dismissCallback.onEnd(animation);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if (dismissCallback != null) {
                        dismissCallback.onCancel(animation);
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                if (dismissCallback != null) {
                        dismissCallback.onRepeat(animation);
                }
            }
        });
        parentAnimator.start();
    }
}
