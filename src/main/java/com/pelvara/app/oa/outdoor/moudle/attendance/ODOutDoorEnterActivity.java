/*
 * Entry screen offering three actions, which slide in with a staggered animation once the first
 * layout pass is done. The three static launchers and the deep-link path all arrive at onCreate,
 * which derives typeFlag, relateModel and runType from the intent. Those values then decide the
 * close label and whether the mOutPlan option is shown. Tapping an action starts the matching
 * screen and finishes this one, and deep-link launches forward their own intent to
 * ODAttendanceActivity.
 */
package com.pelvara.app.oa.outdoor.moudle.attendance;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.airbnb.deeplinkdispatch.DeepLink;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.associate.model.RelateModel;
import com.pelvara.app.oa.core.activity.BaseOrientationActivity;
import com.pelvara.app.oa.outdoor.moudle.plan.ODPlanNewActivity;

/**
 * 外出动画入口
 */
@DeepLink("qywzk://outdoor/create")
public class ODOutDoorEnterActivity extends BaseOrientationActivity implements View.OnClickListener {

    /**
     * Set in onCreate; when true, or when relateModel is non-null, animateViews hides the mOutPlan
     * option.
     */
    private boolean typeFlag = false;// false 新增外出 true 不是
    private RelateModel relateModel;
    /**
     * Only compared against its default in initViews to choose the close button's label.
     */
    private int runType = 4369;

    /**
     * When true, onCreate reads typeFlag from the pattern string extra, and the first two actions
     * reuse this activity's own intent.
     */
    private boolean isDeepLink;//是否是深度链接进来的，默认不是


    @BindView(R.id.root_view)
    View mRootView;
    @BindView(R.id.title)
    TextView mTitle;
    @BindView(R.id.mCloseText)
    TextView mFabClose;
    @BindView(R.id.mOutDoor)
    View mOutDoor;
    @BindView(R.id.mOutIn)
    View mOutIn;
    @BindView(R.id.mOutPlan)
    View mOutPlan;

    /**
     * Sets type true, so the mOutPlan option stays hidden.
     */
    public static void runOutdoorActivity(Context context){
        if (context==null){
            return;
        }
        Intent intent = new Intent(context,ODOutDoorEnterActivity.class);
        intent.putExtra("type", true);
        context.startActivity(intent);
    }

    /**
     * Passes no extras: typeFlag is false and relateModel null, so all three options appear.
     */
    public static void runActivity(Context context){
        if (context==null){
            return;
        }
        Intent intent = new Intent(context,ODOutDoorEnterActivity.class);
        context.startActivity(intent);
    }

    /**
     * 打开外出
     */
    public static void runRelateActivity(final Context context,RelateModel relateModel) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, ODOutDoorEnterActivity.class);
        intent.putExtra("relateModel", relateModel);
        intent.putExtra("type",true);
        // runType equals the default onCreate falls back to, so the close label is the same as
        // without it; type true and a non-null relateModel each hide the mOutPlan option.
        intent.putExtra("runType", 4369);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.od_outdoor_activity);
        ButterKnife.bind(this);
        // A missing flag defaults to false, the normal launch path.
        isDeepLink = getIntent().getBooleanExtra("is_deep_link_flag",false);

        if (isDeepLink) {
            // Only an exact "1" sets typeFlag; a missing or different pattern value leaves it
            // false.
            typeFlag = "1".equals(getIntent().getStringExtra("pattern"));
        } else {
            typeFlag = this.getIntent().getBooleanExtra("type", false);
        }
        relateModel = (RelateModel) this.getIntent().getSerializableExtra("relateModel");
        // Any value other than the default switches the close label in initViews.
        runType = this.getIntent().getIntExtra("runType", 4369);
        initViews();
    }

    private void initViews() {
        mFabClose.setOnClickListener(this);
        mOutDoor.setOnClickListener(this);
        mOutIn.setOnClickListener(this);
        mOutPlan.setOnClickListener(this);
        if (runType == 4369) {
            mFabClose.setText("返回");
        } else {
            mFabClose.setText("关闭");
        }
        // INVISIBLE rather than GONE keeps each view's space, so the layout is final before
        // animateViews moves them.
        mTitle.setVisibility(View.INVISIBLE);
        mOutDoor.setVisibility(View.INVISIBLE);
        mOutIn.setVisibility(View.INVISIBLE);
        mOutPlan.setVisibility(View.INVISIBLE);

        ViewTreeObserver vto = mRootView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on its first call so the entrance animation runs
                // once, using the renamed remove method from API 16 on and the older name before
                // it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    mRootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                //需要延迟300ms去动画
                mRootView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        animateViews(new View[]{mTitle, mOutDoor, mOutIn, mOutPlan});
                    }
                }, 300);

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each of the four buttons finishes this screen; the first three start their target first.
        switch (v.getId()) {
            case R.id.mOutDoor:
                if (!isDeepLink) {
                    ODAttendanceActivity.runOutDoorActivity(this, relateModel);
                }else {
                    // Reuses the incoming intent, keeping its extras, adds deep_link_uri and
                    // retargets it to ODAttendanceActivity. When this screen was started for a
                    // result, FLAG_ACTIVITY_FORWARD_RESULT passes that duty to the new activity so
                    // the reply reaches the original caller; setFlags replaces any flags the
                    // intent already had.
                    Intent intent = getIntent();
                    intent.putExtra("deep_link_uri", "qywzk://outdoor/signIn");
                    intent.setClass(this,ODAttendanceActivity.class);
                    if (getCallingActivity()!=null){
                        intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                    }
                    startActivity(intent);
                }
                finish();
                break;
            case R.id.mOutIn:
                if (!isDeepLink) {
                    ODAttendanceActivity.runOutInActivity(this,relateModel);
                }else{
                    Intent intent = getIntent();
                    intent.putExtra("deep_link_uri", "qywzk://outdoor/signInOut");
                    intent.setClass(this,ODAttendanceActivity.class);
                    if (getCallingActivity()!=null){
                        intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                    }
                    startActivity(intent);
                }
                finish();
                break;
            case R.id.mOutPlan:
                // The plan screen receives the current time in milliseconds.
                ODPlanNewActivity.runActivity(this,System.currentTimeMillis());
                finish();
                break;
            case R.id.mCloseText:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Resets all four views to visible, hides mOutPlan in the cases above, then reveals the views
     * in array order.
     */
    private void animateViews(final View[] views) {
        mTitle.setVisibility(View.VISIBLE);
        mOutDoor.setVisibility(View.VISIBLE);
        mOutIn.setVisibility(View.VISIBLE);
        mOutPlan.setVisibility(View.VISIBLE);

        //新增状态，显示计划，编辑状态不显示计划
        if (typeFlag || relateModel != null) {
            mOutPlan.setVisibility(View.GONE);
        } else {
            mOutPlan.setVisibility(View.VISIBLE);
        }

        for (int i = 0; i < views.length; i++) {
            final View view = views[i];
            // Stops at the first view that is not visible. With the order title, mOutDoor, mOutIn,
            // mOutPlan and only mOutPlan possibly GONE, typeFlag true animates indices 0 to 2 and
            // leaves mOutPlan hidden.
            if (view.getVisibility() != View.VISIBLE) break;
            view.setVisibility(View.INVISIBLE);
            // Each view stays invisible until its delay of i times 50 ms elapses: 0, 50, 100 and
            // 150 ms for the four views.
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.setVisibility(View.VISIBLE);
                    // The title fades from alpha 0 to 1 in 300 ms; the other views slide up from
                    // 2000 px below to their laid-out place with a slight overshoot.
                    if (view.getId() == R.id.title) {
                        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
                        animator.setDuration(300);
                        animator.start();
                    } else {
                        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", 2000, 0);
                        animator.setDuration(300);
                        animator.setInterpolator(new OvershootInterpolator(1.2f));
                        animator.start();
                    }
                }
            }, (i - 0) * 50);
        }
    }
}
