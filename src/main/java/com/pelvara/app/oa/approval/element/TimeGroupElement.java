/*
 * Shows an approval-form field that holds a list of time ranges and a running total in days or
 * hours. The constructor reads any saved value from the options into `items`. `findView` builds
 * the layout once, turning those slots into row views. After that, `container` and not `items` is
 * the source of data. `getModel` and `validate` therefore take different paths depending on
 * whether the view exists. `isLengthValid`, `setBackgroundRes`, `removeItem` and the
 * required-field hint use `container` or `rootView` without a null check, so they rely on
 * `findView` having been called first.
 */
package com.pelvara.app.oa.approval.element;

import android.animation.Animator;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.core.ApprovalFormItem;
import com.pelvara.app.oa.approval.core.ResultListener;
import com.pelvara.app.oa.approval.event.ElementChangedEvent;
import com.pelvara.app.oa.approval.leave.VacationConfig;
import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;
import com.pelvara.app.oa.approval.model.TimeGroupItemModel;
import com.pelvara.app.oa.approval.model.TimeValuePair;
import com.pelvara.app.oa.approval.view.TimeGroupItemView;
import com.pelvara.lib.sdk.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 时间组件
 */
public class TimeGroupElement implements View.OnClickListener, ApprovalFormItem {
    /**
     * Set only in `initView`, from the display name or else the plain name, and used in the
     * required-field toasts.
     */
    private String name;
    private Context context;
    /**
     * Built from the constructor's `editable` argument, so it does not see the switch to read-only
     * that forbidden properties cause.
     */
    private VacationConfig vacationConfig;
    private ApprovalOptionsModel options;
    private LinearLayout container;
    private TextView titleView, totalView, unitView, asteriskView, configView;
    private View addButton;
    private View hintLayout;
    /**
     * Slots loaded by `loadItems`, each indexed by its position in the saved value. Rows added or
     * deleted later are not mirrored here.
     */
    private List<TimeGroupItemView.TimeSlot> items = new ArrayList<>();
    private View rootView;
    private TimeGroupItemView.TimeGroupListener listener;
    private boolean editable;
    /**
     * Passed to every row and written into the model; `updateTotal` and `updateUnit` instead
     * re-read accuracy from the options and compare it with "day".
     */
    private String accuracy;


    /**
     * Forbidden properties override the caller's flag, so the field is read-only whenever the
     * options forbid editing.
     */
    public TimeGroupElement(Context context, ApprovalOptionsModel options, boolean editable) {
        this.context = context;
        this.options = options;
        this.editable = editable;
        if (options != null && options.propertiesForbidden()) {
            this.editable = false;
        }
        this.listener = new ItemChangeListener();
        if (options != null) accuracy = options.propertiesAccuracy();
        vacationConfig = new VacationConfig(editable);
        loadItems();
    }

    public VacationConfig getVacationConfig() {
        return vacationConfig;
    }

    /**
     * Builds a fresh model on each call rather than caching one.
     */
    public TimeGroupItemModel getModel() {
        TimeGroupItemModel model = new TimeGroupItemModel();
        model.setAccuracy(accuracy);
        double total = 0;
        // 视图尚未创建时，直接使用已加载的数据
        if (container == null) {
            // An empty list gets a placeholder slot whose start and end are both the current time.
            // This changes `items`, so later `items.size()` checks see one entry.
            if (items.isEmpty()) {
                items.add(new TimeGroupItemView.TimeSlot(0, new TimeValuePair(System.currentTimeMillis(), System.currentTimeMillis())));
            }
            for (TimeGroupItemView.TimeSlot item : items) {
                model.getItems().add(item.timeValue);
                // 时间转化为单位换算结果，单位为天或小时，取决于用户配置
                total += item.getTotalTimeFor(accuracy);
            }
        } else {
            // Only rows whose start and end are both above zero count. For example, rows worth 2.0
            // and 1.5 plus a row with start 0 give two pairs and a sum of 3.5.
            for (int i = 0; i < container.getChildCount(); i++) {
                View view = container.getChildAt(i);
                if (view instanceof TimeGroupItemView) {
                    TimeGroupItemView itemView = (TimeGroupItemView) view;
                    if (itemView.getData() != null) {
                        if (itemView.getData().timeValue != null && itemView.getData().timeValue.getStart() > 0 && itemView.getData().timeValue.getEnd() > 0) {
                            model.getItems().add(new TimeValuePair(itemView.getData().timeValue.getStart(), itemView.getData().timeValue.getEnd()));
                            total += itemView.getTotalTime();
                        }
                    }
                }
            }
        }
        model.setSum(total);
        return model;
    }

    @Override
    public Object getValue() {
        return getModel();
    }

    @Override
    public String getLabel() {
        return options == null ? "" : options.getType();
    }

    @Override
    public boolean validate() {
        // Before the view exists, the count comes from the loaded items. After that it comes from
        // the filled-in rows that getModel returns, so empty rows are not counted.
        int itemCount = container == null ? items.size() : getModel().getItems().size();
        // On failure the toast shows at once, but the flash waits for the next layout pass, when
        // the hint area has a measured height. The listener removes itself so the flash runs once
        // per failed call. A call with `rootView` unset would fail here.
        if (options != null && options.propertiesRequird() && itemCount <= 0) {
            Toast.makeText(context, "\"" + name + "\"" + context.getString(R.string.eleent_required_msg), Toast.LENGTH_SHORT).show();
            ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                @Override
                public void onGlobalLayout() {
                    showHintAnimation();
                    TimeGroupElement.this.rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            };
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);
            return false;
        }
        // Only when the required check passes does the vacation config get the final say, using a
        // newly built model.
        return vacationConfig.validate(context, getModel());
    }


    /**
     * Applies only to annual or off-day leave. It returns false as soon as any row's `checkLength`
     * reports true.
     */
    public boolean isLengthValid() {
        if (vacationConfig == null || !vacationConfig.isAnnualOrOffDay())
            return true;
        int itemCount = container.getChildCount();
        for (int i = 0; i < itemCount; i++) {
            View view = container.getChildAt(i);
            if (view instanceof TimeGroupItemView) {
                TimeGroupItemView item = (TimeGroupItemView) view;
                if (item.checkLength())
                    return false;
            }
        }
        return true;
    }

    @Override
    public boolean isRequired() {
        TimeGroupItemModel model = getModel();
        // Before the view exists, `getModel` adds a placeholder slot, so in that state this
        // returns false even with no saved data.
        return editable && (model == null || model.getItems() == null || model.getItems().size() == 0);
    }

    @Override
    public String getKey() {
        return options == null ? "" : options.getId();
    }

    @Override
    public View findView(int resourceId) {
        // The layout is built on the first call only, and later calls return the same root view.
        // The config listener is registered before `initView` looks up `configView`, so `onResult`
        // guards against it being null.
        if (rootView == null) {
            bindConfigHint();
            initView();
        }
        return rootView;
    }

    @Override
    public ApprovalOptionsModel getOptions() {
        if (options != null) {
            // Writes the current model back into the options so callers get the latest entries.
            options.setValue(getModel());
        }
        return options;
    }

    public void bindConfigHint() {
        if (vacationConfig != null) {
            vacationConfig.register(new ResultListener<String>() {
                @Override
                public void onStart() {
                    configView.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onResult(String info) {
                    if (configView != null) {
                        // `INVISIBLE` rather than `GONE` keeps the hint's space, so the layout
                        // does not jump when text comes and goes.
                        if (TextUtils.isEmpty(info)) {
                            configView.setVisibility(View.INVISIBLE);
                        } else {
                            configView.setVisibility(View.VISIBLE);
                            configView.setText(info);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void refresh() {
        // Drops the listener registered in `bindConfigHint`.
        if (vacationConfig != null)
            vacationConfig.unregister();
    }

    @Override
    public void onClick(View view) {
        if (R.id.add_btn == view.getId()) {
            addEmptyItem(true);
            // The new row changes the field's height, so the parent is told to lay out again.
            EventBus.getDefault().post(ElementChangedEvent.buildHeightChangedEvent());
        }
    }

    public void setBackgroundRes(int resourceId) {
        rootView.findViewById(R.id.top_layout).setBackgroundResource(resourceId);
    }

    public void addItem(TimeGroupItemView.TimeSlot item) {
        if (container != null) {
            // Uses the current child count as the row index. The total is not updated here;
            // `initView` calls `updateTotal` once after adding every loaded slot.
            TimeGroupItemView view = new TimeGroupItemView(context, item.timeValue, listener, accuracy, options.propertiesLabel1(), options.propertiesLabel2(), container.getChildCount(), editable);
            view.setVacationConfig(vacationConfig);
            container.addView(view);
        }
    }

    public void addEmptyItem(boolean showDeleteBtn) {
        // Does nothing for a read-only field or before the view is built.
        if (editable && container != null) {
            TimeGroupItemView view = new TimeGroupItemView(context, listener, accuracy, options == null ? "" : options.propertiesLabel1(), options == null ? "" : options.propertiesLabel2(), container.getChildCount());
            view.setVacationConfig(vacationConfig);
            view.setDeleteViewVisiable(showDeleteBtn);
            view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            container.addView(view);
            updateTotal();
        }
    }

    public void removeItem(TimeGroupItemView.TimeSlot item) {
        if (container.getChildCount() > 0) {
            for (int i = 0; i < container.getChildCount(); i++) {
                View view = container.getChildAt(i);
                // Matches on the slot's `equals` and removes only the first matching row.
                if (view instanceof TimeGroupItemView && item != null && item.equals(((TimeGroupItemView) view).getData())) {
                    container.removeViewAt(i);
                    break;
                }
            }
            updateTotal();
        } else if (options != null && options.getProperties() != null && options.propertiesRequird()) {
            Toast.makeText(context, "\"" + name + "\"" + context.getString(R.string.eleent_required_msg), Toast.LENGTH_SHORT).show();
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void initView() {
        // Inflated without a parent, so the caller attaches the returned root itself.
        rootView = LayoutInflater.from(context).inflate(R.layout.time_group_element_layout, null);
        container = (LinearLayout) rootView.findViewById(R.id.container);
        if (container != null) {
            // Animates rows as they are added or removed.
            container.setLayoutTransition(new LayoutTransition());
        }
        titleView = (TextView) rootView.findViewById(R.id.vacate_time_title);
        totalView = (TextView) rootView.findViewById(R.id.vacate_time_total);
        unitView = (TextView) rootView.findViewById(R.id.unit_hint);
        asteriskView = (TextView) rootView.findViewById(R.id.tv_asterisk);
        addButton = rootView.findViewById(R.id.add_btn);
        hintLayout = rootView.findViewById(R.id.layout_hint);
        configView = (TextView) rootView.findViewById(R.id.vacation_config);
        if (options != null && options.getProperties() != null) {
            if (options.propertiesDisplayName() == null || TextUtils.isEmpty(options.propertiesDisplayName()))
                name = options.getName();
            else
                name = options.propertiesDisplayName();
        }
        // A saved value shows its slots; if its type was not recognised, `items` stays empty and
        // no rows appear. Without a saved value one empty row is added, but only when editable.
        if (options != null && options.getValue() != null) {
            for (TimeGroupItemView.TimeSlot timeSlot : items) {
                addItem(timeSlot);
            }
            updateTotal();
        } else
            addEmptyItem(true);
        if (editable) {
            addButton.setOnClickListener(this);
        } else {
            addButton.setVisibility(View.GONE);
        }
        updateTitle();
        updateAsterisk();
        updateUnit();
    }

    /**
     * Accepts two saved shapes: a `TimeGroupItemModel`, or a `Map` whose "items" list holds maps
     * with string "start" and "end" values parsed by `StringUtils.toLong`.
     */
    @SuppressWarnings("unchecked")
    private void loadItems() {
        if (options != null) {
            if (options.getValue() != null) {
                if (options.getValue() instanceof TimeGroupItemModel) {
                    TimeGroupItemModel value = (TimeGroupItemModel) options.getValue();
                    for (int i = 0; value != null && value.getItems() != null && i < value.getItems().size(); i++) {
                        items.add(new TimeGroupItemView.TimeSlot(i, value.getItems().get(i)));
                    }
                } else if (options.getValue() instanceof Map) {
                    List itemList = (List) ((Map) options.getValue()).get("items");
                    if (itemList != null) {
                        for (int i = 0; i < itemList.size(); i++) {
                            items.add(new TimeGroupItemView.TimeSlot(i, new TimeValuePair(
                                    StringUtils.toLong((String) ((Map) itemList.get(i)).get("start")),
                                    StringUtils.toLong((String) ((Map) itemList.get(i)).get("end")))));
                        }
                    }
                }
            }
        }
    }

    /**
     * Sums every row, including unfilled ones, unlike `getModel`, which skips them.
     * `String.valueOf` prints doubles such as 3.5 as "3.5" and 2 as "2.0".
     */
    private void updateTotal() {
        double total = 0;
        for (int i = 0; i < container.getChildCount(); i++) {
            View view = container.getChildAt(i);
            if (view instanceof TimeGroupItemView)
                total += ((TimeGroupItemView) view).getTotalTime();
        }
        // Any accuracy other than "day", null included, is shown in hours.
        if (options != null && "day".equals(options.propertiesAccuracy())) {
            totalView.setText(String.valueOf(total));
            unitView.setText(context.getString(R.string.day_unit));
        } else {
            totalView.setText(String.valueOf(total));
            unitView.setText(context.getString(R.string.hour_unit));
        }
    }

    private void updateUnit() {
        if (options != null && "day".equals(options.propertiesAccuracy())) {
            unitView.setText(context.getString(R.string.day_unit));
        } else {
            unitView.setText(context.getString(R.string.hour_unit));
        }
    }

    private void updateTitle() {
        if (options != null) {
            if (options.propertiesDisplayName() == null || TextUtils.isEmpty(options.propertiesDisplayName()))
                titleView.setText(options.getName());
            else
                titleView.setText(options.propertiesDisplayName());
        }
    }

    private void updateAsterisk() {
        // A read-only field never shows the asterisk. Otherwise it follows the required flag, and
        // `INVISIBLE` keeps its width.
        if (!editable) {
            asteriskView.setVisibility(View.INVISIBLE);
        } else if (options != null && options.getProperties() != null) {
            asteriskView.setVisibility(options.propertiesRequird() ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Receives callbacks from every row view, so edits and deletes flow back into the total and
     * into layout events.
     */
    private class ItemChangeListener implements TimeGroupItemView.TimeGroupListener {

        @Override
        public void onItemDelete(TimeGroupItemView.TimeSlot item) {
            TimeGroupElement.this.removeItem(item);
            // Carries this element's key, unlike the add-button event.
            EventBus.getDefault().post(ElementChangedEvent.buildHeightChangedEvent(getKey()));
        }

        @Override
        public void onTimeChanged() {
            updateTotal();
        }
    }

    /**
     * Sizes the overlay to the top area's current height, then flashes it: fade in for 100 ms,
     * then fade out for 100 ms.
     */
    private void showHintAnimation() {
        if (hintLayout != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) hintLayout.getLayoutParams();
            params.height = rootView.findViewById(R.id.top_layout).getHeight();
            hintLayout.setLayoutParams(params);
            hintLayout.setVisibility(View.VISIBLE);
            final ObjectAnimator fadeIn = ObjectAnimator.ofFloat(hintLayout, "alpha", 0.0f, 1.0f);
            fadeIn.setDuration(100);
            final ObjectAnimator fadeOut = ObjectAnimator.ofFloat(hintLayout, "alpha", 1.0f, 0.0f);
            fadeOut.setDuration(100);
            fadeIn.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    fadeOut.start();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            fadeOut.addListener(new Animator.AnimatorListener() {
                // Kept per call, because each call builds new animators and listeners.
                int count = 0;

                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // 闪烁两遍后隐藏
                    if (count == 1) {
                        hintLayout.setVisibility(View.GONE);
                    } else {
                        fadeIn.start();
                        count++;
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            fadeIn.start();
        }
    }
}
