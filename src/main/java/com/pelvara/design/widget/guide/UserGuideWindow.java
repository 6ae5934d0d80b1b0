/*
 * Draws guide bubbles with arrows that point at anchor views, inside a full-screen transparent
 * window added through the activity's WindowManager. The Builder records steps in a LinkedHashMap
 * keyed by anchor view, so steps run in insertion order and adding the same view again replaces
 * its step. A first-show key kept in SharedPreferences can switch recording off after the first
 * run. show() empties the overlay and lays out either every step or only the first, creating the
 * window on demand and removing it when nothing was drawn. Tapping a step removes it and shows the
 * next; after the last one the window is removed and the complete listener runs.
 */
package com.pelvara.design.widget.guide;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvara.lib.design.R;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 功能引导框
 */
public class UserGuideWindow {

    // Arrow directions
    private static final int UP = 0;
    /**
     * These private codes name the side of the anchor where the arrow and bubble are placed, so
     * Builder callers pass the raw values 0 to 3. Any other value keeps the up arrow and leaves
     * all margins at zero.
     */
    private static final int DOWN = 1;
    private static final int LEFT = 2;
    private static final int RIGHT = 3;

    /**
     * Shared by all instances and used only below API 17.
     */
    private static final AtomicInteger idCounter = new AtomicInteger(1);
    /**
     * Subtracted from positive top margins in showStep, which are computed from screen
     * coordinates.
     */
    private int statusBarHeight;
    /**
     * Read in the constructor and again on every refresh; used for right and bottom alignment and
     * for overflow checks.
     */
    private int screenWidth;
    private int screenHeight;
    private WindowManager windowManager;
    /**
     * One container per shown step is placed in this window. It is null whenever no window is
     * attached, and show() and showStep check for that before using it.
     */
    private FrameLayout overlay;
    private Context context;
    private CompleteListener completeListener;
    /**
     * Registered once, on the view tree of the first anchor that reaches showStep.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    /**
     * When false, no layout listener is added, so bubbles keep their first positions even if
     * anchors move.
     */
    private boolean refreshOnLayout = true;
    /**
     * Whether the back key dismisses the guide; off by default, so the guide ends only by tapping
     * through its steps.
     */
    private boolean cancelable = false;
    /**
     * Keyed by anchor; in one-by-one mode a tapped step is removed here, so the first entry left
     * is always the next step.
     */
    private LinkedHashMap<View, GuideStep> steps = new LinkedHashMap<>();
    private DisplayMode displayMode;

    /**
     * Provides view IDs so RelativeLayout rules can refer to the arrow. Below API 17 the
     * compare-and-set loop retries whenever another thread changed the counter between get and
     * set. It wraps from 0x00FFFFFF back to 1 and returns the value read before the increment, so
     * the first IDs are 1, 2, 3. From API 17 on it calls View.generateViewId().
     */
    public static int generateId() {
        int result, newValue;
        if (Build.VERSION.SDK_INT < 17) {
            do {
                result = idCounter.get();
                newValue = result + 1;
                if (newValue > 0x00FFFFFF) newValue = 1;
            } while (!idCounter.compareAndSet(result, newValue));
        } else {
            result = View.generateViewId();
        }
        return result;
    }

    /**
     * Only the Builder creates instances. The status bar height is measured once here, while the
     * screen size is read again on each refresh.
     */
    private UserGuideWindow(Activity activity) {
        this.context = activity;
        this.displayMode = DisplayMode.DISPLAY_ONE_BY_ONE;
        this.windowManager = activity.getWindowManager();
        this.statusBarHeight = getStatusBarHeight(activity);
        updateScreenSize();
    }

    /**
     * The cast holds because the constructor stores only an Activity as context.
     */
    private void updateScreenSize() {
        DisplayMetrics outMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        this.screenHeight = outMetrics.heightPixels;
        this.screenWidth = outMetrics.widthPixels;
    }

    /**
     * A null anchor, or one not shown when the step is added, is skipped silently and never
     * registered. Each step gets its own transparent RelativeLayout container, which is reused
     * across refreshes.
     */
    private UserGuideWindow addStep(View view, int arrowDirection, int margin, String message, DismissListener dismissListener) {
        boolean viewInvalid = view == null || !view.isShown();
        if (viewInvalid) {
            return this;
        }
        ViewGroup container = new RelativeLayout(context);
        container.setBackgroundColor(Color.TRANSPARENT);
        GuideStep step = new GuideStep(message, arrowDirection, margin, container, dismissListener);
        steps.put(view, step);
        return this;
    }

    /**
     * Runs both for the first display and for each refresh, so it empties the overlay first to
     * stop containers from piling up.
     */
    public void show() {
        if (overlay != null) {
            overlay.removeAllViews();
        }

        if (displayMode == DisplayMode.DISPLAY_ALL_TOGETHER) {
            for (Map.Entry<View, GuideStep> entry : steps.entrySet()) {
                showStep(entry.getKey(), entry.getValue());
            }
        } else if (displayMode == DisplayMode.DISPLAY_ONE_BY_ONE) {
            // Only the first remaining entry is drawn; later steps appear as earlier ones are
            // tapped away.
            Iterator<Map.Entry<View, GuideStep>> it = steps.entrySet().iterator();
            if (it.hasNext()) {
                Map.Entry<View, GuideStep> entry = it.next();
                showStep(entry.getKey(), entry.getValue());
            }
        } else {
            throw new IllegalArgumentException("this display mode not supported!");
        }
        // With every shown anchor clipped, the empty window is removed so it does not block touches;
        // a later refresh adds it again.
        if (overlay != null && overlay.getChildCount() == 0) {
            windowManager.removeView(overlay);
            overlay = null;
        }
    }

    /**
     * Lays out one step: it computes the anchor's visible rectangle on screen, then places the
     * arrow and the bubble in the step's container with margins chosen by the arrow direction.
     */
    private void showStep(final View anchor, final GuideStep step) {
        // The listener is added only once, so later anchors never register a second one.
        if (refreshOnLayout && layoutListener == null) {
            layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    refreshWindow();
                }
            };

            anchor.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }

        // The clipped size comes from the local visible rect and the offset from the screen
        // location. Example: an anchor at screen (100, 500) with a local visible rect of 200 by 80
        // gives (100, 500, 300, 580).
        int[] locationOnScreen = new int[2];
        anchor.getLocationOnScreen(locationOnScreen);

        Rect visibleRect = new Rect();
        anchor.getLocalVisibleRect(visibleRect);

        visibleRect.set(locationOnScreen[0], locationOnScreen[1],
                locationOnScreen[0] + visibleRect.width(),
                locationOnScreen[1] + visibleRect.height());

        // A fully clipped or zero-size anchor draws nothing in this pass. In one-by-one mode that
        // leaves the overlay empty, and show() then removes it.
        boolean viewInvalid = visibleRect.width() <= 0 || visibleRect.height() <= 0;
        if (viewInvalid) {
            return;
        }

        // The window is created only when there is something to draw.
        if (overlay == null) {
            addOverlay();
        }
        // A refresh lays the step out anew in its container.
        step.container.removeAllViews();

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with the container as parent but without attaching it gives the item its
        // layout params; it is added explicitly below.
        View itemView = inflater.inflate(R.layout.user_guide_item, step.container, false);
        itemView.setId(generateId());

        // The listener is replaced on every pass and captures this anchor and step. Removing the
        // step from the map comes before show(), so the next entry becomes the first one.
        step.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (displayMode == DisplayMode.DISPLAY_ALL_TOGETHER) {
                    dismissAll();
                } else {
                    steps.remove(anchor);
                    overlay.removeView(step.container);
                    if (step.dismissListener != null) {
                        step.dismissListener.onDismiss();
                    }
                    if (steps.size() == 0) {
                        windowManager.removeView(overlay);
                        overlay = null;

                        if (completeListener != null) {
                            completeListener.onComplete();
                        }
                        anchor.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
                    } else {
                        show();
                    }
                }
            }
        });

        ((TextView) itemView.findViewById(R.id.guide_message)).setText(step.message);

        // Zero specs mean UNSPECIFIED in both directions, giving the natural size that the
        // centering below depends on.
        itemView.measure(0, 0);

        LayoutInflater inflater1 = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // This up arrow is the default when the direction matches none of the four codes.
        View arrowView = inflater1.inflate(R.layout.guide_arrow_up, null);

        if (step.arrowDirection == UP) {
            arrowView = inflater1.inflate(R.layout.guide_arrow_up, null);
        } else if (step.arrowDirection == DOWN) {
            arrowView = inflater1.inflate(R.layout.guide_arrow_down, null);
        } else if (step.arrowDirection == LEFT) {
            arrowView = inflater1.inflate(R.layout.guide_arrow_left, null);
        } else if (step.arrowDirection == RIGHT) {
            arrowView = inflater1.inflate(R.layout.guide_arrow_right, null);
        }

        int arrowId = generateId();
        arrowView.setId(arrowId);

        arrowView.measure(0, 0);

        int arrowMarginLeft = 0;
        int arrowMarginTop = 0;
        int arrowMarginRight = 0;
        int arrowMarginBottom = 0;

        int itemMarginLeft = 0;
        int itemMarginTop = 0;
        int itemMarginRight = 0;
        int itemMarginBottom = 0;

        RelativeLayout.LayoutParams arrowLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams itemLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // LEFT: the arrow is right-aligned so that its right edge sits margin pixels left of the
        // anchor. Example: screen width 1080, anchor left 600, margin 10 gives a right margin of
        // 490, so the arrow ends at x 590. The arrow and the bubble are each centered on the
        // anchor's height.
        if (step.arrowDirection == LEFT) {
            arrowLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            arrowMarginRight = this.screenWidth - visibleRect.left + step.margin;
            arrowMarginTop = visibleRect.top + (visibleRect.height() - arrowView.getMeasuredHeight()) / 2;
            itemMarginTop = visibleRect.top + (visibleRect.height() - itemView.getMeasuredHeight()) / 2;
            // A bubble that would run past the bottom is bottom-aligned 6 px above the edge; a
            // negative top is clamped to 6.
            if (itemView.getMeasuredHeight() + itemMarginTop > screenHeight) {
                itemMarginTop = 0;
                itemLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                itemMarginBottom = 6;
            }
            if (itemMarginTop < 0) {
                itemMarginTop = 6;
            }
            itemLayoutParams.addRule(RelativeLayout.LEFT_OF, arrowId);
        } else if (step.arrowDirection == RIGHT) {
            // RIGHT: the arrow's left edge sits margin pixels right of the anchor, and the bubble
            // follows to its right.
            arrowMarginLeft = visibleRect.right + step.margin;
            arrowMarginTop = visibleRect.top + (visibleRect.height() - arrowView.getMeasuredHeight()) / 2;
            itemLayoutParams.addRule(RelativeLayout.RIGHT_OF, arrowId);
            itemMarginTop = visibleRect.top + (visibleRect.height() - itemView.getMeasuredHeight()) / 2;
            if (itemView.getMeasuredHeight() + itemMarginTop > screenHeight) {
                itemMarginTop = 0;
                itemLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                itemMarginBottom = 6;
            }
            if (itemMarginTop < 0) {
                itemMarginTop = 6;
            }
        } else if (step.arrowDirection == UP) {
            // UP: the arrow is bottom-aligned so that its bottom edge sits margin pixels above the
            // anchor. Example: screen height 1920, anchor top 800, margin 0 gives a bottom margin
            // of 1120, so the arrow ends at y 800. The bubble goes above the arrow.
            arrowLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            arrowMarginLeft = visibleRect.left + (visibleRect.width() - arrowView.getMeasuredWidth()) / 2;
            arrowMarginBottom = this.screenHeight - visibleRect.top + step.margin;
            // Centers the bubble on the anchor. Example: anchor left 100, width 200, bubble width
            // 300 gives 100 + (200 - 300) / 2 = 50.
            itemMarginLeft = visibleRect.left + (visibleRect.width() - itemView.getMeasuredWidth()) / 2;

            // A bubble that would run past the right edge is right-aligned 6 px from the edge; a
            // negative left is clamped to 6.
            if (itemView.getMeasuredWidth() + itemMarginLeft > screenWidth) {
                itemMarginLeft = 0;
                itemLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                itemMarginRight = 6;
            }
            if (itemMarginLeft < 0) {
                itemMarginLeft = 6;
            }
            itemLayoutParams.addRule(RelativeLayout.ABOVE, arrowId);
        } else if (step.arrowDirection == DOWN) {
            // DOWN: the arrow's top sits margin pixels below the anchor's bottom, and the bubble
            // goes below the arrow with the same horizontal clamping as UP.
            arrowMarginLeft = visibleRect.left + (visibleRect.width() - arrowView.getMeasuredWidth()) / 2;
            arrowMarginTop = visibleRect.bottom + step.margin;
            itemMarginLeft = visibleRect.left + (visibleRect.width() - itemView.getMeasuredWidth()) / 2;
            itemLayoutParams.addRule(RelativeLayout.BELOW, arrowId);

            if (itemView.getMeasuredWidth() + itemMarginLeft > screenWidth) {
                itemMarginLeft = 0;
                itemLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                itemMarginRight = 6;
            }
            if (itemMarginLeft < 0) {
                itemMarginLeft = 6;
            }
        }

        // Only positive tops are shifted, because zero means the view is placed by a
        // parent-alignment rule. Example: a top of 500 with a 72 px status bar becomes 428.
        int marginTop = arrowMarginTop > 0 ? arrowMarginTop - statusBarHeight : arrowMarginTop;
        arrowLayoutParams.setMargins(arrowMarginLeft, marginTop, arrowMarginRight, arrowMarginBottom);

        int topMarginItem = itemMarginTop > 0 ? itemMarginTop - statusBarHeight : itemMarginTop;
        itemLayoutParams.setMargins(itemMarginLeft, topMarginItem, itemMarginRight, itemMarginBottom);

        // The arrow is added first, and the bubble's LEFT_OF, RIGHT_OF, ABOVE or BELOW rule refers
        // to it by ID.
        step.container.addView(arrowView, arrowLayoutParams);
        step.container.addView(itemView, itemLayoutParams);

        overlay.addView(step.container);
    }

    /**
     * Calls every remaining step's dismiss listener in order, then clears the map and removes the
     * window at once; the complete listener is not called. Later calls to refreshWindow return
     * early because the map is empty.
     */
    public void dismissAll() {
        for (final Map.Entry<View, GuideStep> entry : steps.entrySet()) {
            DismissListener listener = entry.getValue().dismissListener;
            if (listener != null) {
                listener.onDismiss();
            }
        }
        steps.clear();
        if (overlay != null) {
            overlay.removeAllViews();
            windowManager.removeViewImmediate(overlay);
            overlay = null;
        }
    }

    /**
     * Called from the global layout listener. It does nothing once no steps remain; otherwise it
     * rereads the screen size and lays everything out again through show().
     */
    public void refreshWindow() {
        if (steps == null || steps.size() <= 0) {
            return;
        }
        Log.i("&&&&& -> ", "refreshWindow");
        updateScreenSize();
        show();
    }

    /**
     * Adds a full-screen, top-left, transparent window. No type or flags are set, so it is an
     * application window that takes focus and touches, which is why the back key is handled here.
     */
    private void addOverlay() {
        WindowManager.LayoutParams localLayoutParams = new WindowManager.LayoutParams();
        {
            localLayoutParams.format = PixelFormat.TRANSPARENT;
            localLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
            localLayoutParams.x = 0;
            localLayoutParams.y = 0;
            localLayoutParams.alpha = 1.0f;
            localLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            localLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }

        overlay = new FrameLayout(context) {
            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                // While cancelable, both the down and up events of the back key are consumed, but
                // dismissal happens only on up. Other keys, and the back key when not cancelable,
                // go to the default handling.
                if (cancelable && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        // Removed after this event is handled, not while its window dispatches it.
                        post(new Runnable() {
                            @Override
                            public void run() {
                                dismissAll();
                            }
                        });
                    }
                    return true;
                }
                return super.dispatchKeyEvent(event);
            }
        };
        overlay.setBackgroundColor(Color.TRANSPARENT);
        windowManager.addView(overlay, localLayoutParams);
    }

    /**
     * Uses the top of the visible display frame. If that is 0, it reads the status_bar_height
     * resource ID from the internal dimen class by reflection, converts it through
     * StringUtils.toInt and resolves it to pixels. On any failure it logs and returns 0.
     */
    private static int getStatusBarHeight(Activity activity) {
        Rect r = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        int statusBarHeight = r.top;
        if (statusBarHeight == 0) {
            Object obj;
            Field field;
            try {
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                obj = c.newInstance();
                field = c.getField("status_bar_height");
                int x = StringUtils.toInt(field.get(obj).toString());
                statusBarHeight = activity.getResources().getDimensionPixelSize(x);
            } catch (Exception ex) {
                Logger.printStackIfErrorEnabled(ex);
            }
        }
        return statusBarHeight;
    }

    /**
     * Settings for one anchor, plus the container that holds its arrow and bubble.
     */
    private class GuideStep {
        public String message;
        public int arrowDirection;
        public int margin;
        public ViewGroup container;
        public DismissListener dismissListener;

        public GuideStep(String message, int arrowDirection, int margin, ViewGroup container, DismissListener dismissListener) {
            this.message = message;
            this.arrowDirection = arrowDirection;
            this.margin = margin;
            this.container = container;
            this.dismissListener = dismissListener;
        }
    }

    public interface DismissListener {
        void onDismiss();
    }

    public interface CompleteListener {
        void onComplete();
    }

    public enum DisplayMode {
        DISPLAY_ONE_BY_ONE, DISPLAY_ALL_TOGETHER
    }

    /**
     * Creates the window immediately and passes settings straight into it; build() returns that
     * same instance, and the caller must still call show().
     */
    public static class Builder {

        private UserGuideWindow window;
        /**
         * When false, addStep records nothing, so show() draws nothing and adds no window.
         */
        private boolean enabled = true;

        public Builder(Activity activity) {
            this(activity, "");
        }

        /**
         * An empty key always enables steps. Otherwise steps are enabled only if the stored flag
         * is missing or true, and the flag is set to false right here, before anything is shown.
         * Example: the first Builder with key "home" records steps and stores false; every later
         * Builder with that key ignores them.
         */
        public Builder(Activity activity, String keyForFirstShowing) {
            window = new UserGuideWindow(activity);

            if (!TextUtils.isEmpty(keyForFirstShowing)) {
                enabled = false;

                SharedPreferences pref = activity.getSharedPreferences(UserGuideWindow.class.getCanonicalName(), 0);
                if (pref.getBoolean(keyForFirstShowing, true)) {
                    enabled = true;
                    pref.edit().putBoolean(keyForFirstShowing, false).apply();
                }
            }

        }

        public UserGuideWindow build() {
            return window;
        }

        /**
         * Takes effect only if set before the first showStep, which is when the listener is
         * registered.
         */
        public Builder setRefreshOnLayout(boolean refreshOnLayout) {
            window.refreshOnLayout = refreshOnLayout;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            window.cancelable = cancelable;
            return this;
        }

        /**
         * The shorter overloads default to a margin of 0 and no dismiss listener.
         */
        public Builder addStep(View view, int arrowDirection, String message) {
            return addStep(view, arrowDirection, 0, message, null);
        }

        public Builder addStep(View view, int arrowDirection, String message, DismissListener dismissListener) {
            return addStep(view, arrowDirection, 0, message, dismissListener);
        }


        public Builder addStep(View view, int arrowDirection, int margin, String message) {
            return addStep(view, arrowDirection, margin, message, null);
        }

        public Builder addStep(View view, int arrowDirection, int margin, String message, DismissListener dismissListener) {
            if (enabled) {
                window.addStep(view, arrowDirection, margin, message, dismissListener);
            }
            return this;
        }

    }
}
