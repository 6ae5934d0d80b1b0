/*
 * Base for one row of an approval form: it holds an ApprovalOptionsModel, a typed value and the
 * row's views. Subclasses supply the content view, the value and hint binding, and a click
 * callback. The constructor stores the model and forces read-only mode when the model is
 * forbidden. It then calls onModelBound and onInit before any view exists. findView inflates the
 * shared row layout on its first call and only rebinds the value on later calls, while validate,
 * getValue and getOptions turn the current value into the form's result.
 */
package com.pelvara.app.oa.approval.base;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.core.ApprovalFormItem;
import com.pelvara.app.oa.approval.core.ResultCallback;
import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;

/**
 * 审批form 基础element基类
 */
public abstract class BaseApprovalElement<T, V extends View> implements View.OnClickListener, ApprovalFormItem<T> {
    protected View rootView;
    protected Context context;
    protected LayoutInflater inflater;
    protected TextView titleView;
    protected TextView unitView;
    protected ImageView arrowView;
    protected RelativeLayout containerLayout;
    protected View hintView;
    protected TextView asteriskView;
    protected V contentView; // 可以是TextView，ImageView，或者自定义View；
    /**
     * Null until set through setValue; getValue and validate treat null as empty.
     */
    protected T value;
    /**
     * Recorded only on the first findView call; later positions are ignored.
     */
    protected int position;
    /**
     * Created by the subclass in initView and called with getValue on each click of an editable
     * row.
     */
    protected ResultCallback<T> listener;
    protected boolean required = false;
    /**
     * Starts from the constructor argument but is forced to false for forbidden models.
     */
    protected boolean editable = true;
    protected String displayName = "";
    protected String placeholder = "";
    protected String unit = "";
    protected String id;
    protected ApprovalOptionsModel model;

    public BaseApprovalElement(Context context, ApprovalOptionsModel model, boolean isEditable) {
        this.context = context;
        this.id = model.getId();
        this.editable = isEditable;
        if (model.propertiesForbidden()) {
            this.editable = false;
        }
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setModel(model);
        // Runs here before initView, so the views are still null, and runs again at the end of
        // initView; subclasses must handle both calls.
        onModelBound(model);
        onInit();
    }

    public void onInit() {
    }

    @Override
    public void refresh() {

    }

    @Override
    public View findView(int position) {
        // The row is built once and reused; a later call only pushes the current value into the
        // existing content view.
        if (rootView == null) {
            this.position = position;
            initView();
        } else {
            if (contentView != null) {
                bindValue(contentView, value);
            }
        }
        return rootView;
    }

    protected void initView() {
        rootView = inflater.inflate(R.layout.base_element_layout, null);
        titleView = (TextView) rootView.findViewById(R.id.element_title);
        unitView = (TextView) rootView.findViewById(R.id.element_unit);
        arrowView = (ImageView) rootView.findViewById(R.id.element_arrow);
        asteriskView = (TextView) rootView.findViewById(R.id.tv_asterisk);
        hintView = rootView.findViewById(R.id.layout_hint);
        containerLayout = (RelativeLayout) rootView.findViewById(R.id.element_container);
        // INVISIBLE, unlike GONE, still reserves the arrow's space in the layout.
        if (hasArrow()) {
            arrowView.setVisibility(View.VISIBLE);
        } else {
            arrowView.setVisibility(View.INVISIBLE);
        }

        // The content view must exist before bindModel, which passes it to bindHint.
        contentView = createContentView(context, inflater);
        rootView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        if (contentView != null) {
            containerLayout.addView(contentView);
        }

        listener = createListener();
        // Read-only rows get no click listener, so onClick and the result callback never fire for
        // them.
        if (editable) {
            rootView.setOnClickListener(this);
        }
        bindModel();
        onModelBound(model);

    }

    /**
     * Wrap-content size with the four approval margins read from dimension resources.
     */
    protected RelativeLayout.LayoutParams createLayoutParams() {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        int left = context.getResources().getDimensionPixelOffset(R.dimen.approval_left_margin);
        int top = context.getResources().getDimensionPixelOffset(R.dimen.approval_top_margin);
        int right = context.getResources().getDimensionPixelOffset(R.dimen.approval_right_container_margin);
        int bottom = context.getResources().getDimensionPixelOffset(R.dimen.approval_bottom_margin);
        lp.setMargins(left, top, right, bottom);
        return lp;
    }


    protected TextView createTextView(Context context) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setTextColor(Color.parseColor("#333333"));
        textView.setHintTextColor(Color.parseColor("#999999"));
        // Read-only text is made selectable instead.
        if (!editable) {
            textView.setTextIsSelectable(true);
        }
        // 设置显示行数
        textView.setSingleLine();
        // 超行显示为省略号
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setLayoutParams(createLayoutParams());
        return textView;
    }


    /**
     * 校验该项：必填而无值时提示并闪烁提示区域
     */
    @Override
    public boolean validate() {
        // Required rows fail with a toast and a flash when the value is null or isRequired() is
        // true, pass when isValid, and otherwise fail silently. Rows that are not required pass
        // unless all four hold: the value is set, the model is not forbidden, isRequired() is
        // false and isValid is false.
        boolean result = false;
        if (required) {
            if (value == null || isRequired()) {
                showError("\"" + displayName + "\"" + context.getString(R.string.eleent_required_msg));
                // The flash waits for the next global layout so that rootView has a measured
                // height for the hint overlay; the listener removes itself after one run, and that
                // removal method needs API 16.
                ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                    @TargetApi(16)
                    @Override
                    public void onGlobalLayout() {
                        flashHint();
                        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                };
                rootView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
            } else if (isValid()) {
                result = true;
            }
        } else { // 不是必须的
            if (value == null || model.propertiesForbidden() || isRequired() || isValid()) {
                result = true;
            }
        }
        return result;
    }

    @Override
    public T getValue() {
        // Returns null whenever isRequired() is true, whatever value is stored.
        return isRequired() ? null : value;
    }

    @Override
    public String getKey() {
        return id;
    }

    @Override
    public String getLabel() {
        // The label is the model's type, or an empty string when there is no model.
        return model == null ? "" : model.getType();
    }

    protected void setValue(@Nullable T value) {
        this.value = value;
        // Before the views exist the value is only stored; it reaches the view on a later findView
        // call.
        if (contentView != null) {
            bindValue(contentView, value);
        }
    }

    public void setModel(ApprovalOptionsModel model) {
        this.model = model;
    }

    @Override
    public ApprovalOptionsModel getOptions() {
        // A null value leaves whatever value the model already had.
        if (model != null && value != null) {
            model.setValue(value);
        }
        return model;
    }

    protected void bindModel() {
        if (model != null) {
            // An empty display name falls back to the model name.
            if (model.propertiesDisplayName() != null && !TextUtils.isEmpty(model.propertiesDisplayName())) {
                displayName = model.propertiesDisplayName();
            } else {
                displayName = model.getName();
            }
            required = model.propertiesRequird();
            unit = model.propertiesUnit();
            placeholder = model.propertiesPlaceholder();
            titleView.setText(displayName);
            // The unit view is only ever made visible here; an empty unit leaves its visibility
            // unchanged.
            if (unit != null && !TextUtils.isEmpty(unit)) {
                unitView.setVisibility(View.VISIBLE);
                unitView.setText(String.format(" %s", unit));
            }

            // Forbidden models are read-only after the constructor but still show the asterisk
            // when required; other read-only rows never show it.
            if (editable || model.propertiesForbidden()) {
                asteriskView.setVisibility(required ? View.VISIBLE : View.GONE);
            } else {
                asteriskView.setVisibility(View.GONE);
            }

            bindHint(contentView, placeholder);
        }
    }

    protected abstract V createContentView(Context context, LayoutInflater inflater);

    protected abstract ResultCallback<T> createListener();

    protected abstract void bindValue(V v, @Nullable T value);

    protected abstract void bindHint(V v, String hint);

    protected abstract void onModelBound(ApprovalOptionsModel model);

    protected boolean isValid() {
        return true;
    }

    protected boolean hasArrow() {
        return false;
    }

    protected void showError(String error) {
        Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
    }


    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onResult(getValue());
        }
    }

    /**
     * Sizes the hint overlay to the row height, then plays fade-in and fade-out twice at 100 ms
     * each, about 400 ms in all, after which the overlay is GONE.
     */
    private void flashHint() {
        if (hintView != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) hintView.getLayoutParams();
            layoutParams.height = rootView.getHeight();
            hintView.setLayoutParams(layoutParams);
            hintView.setVisibility(View.VISIBLE);

            final ObjectAnimator fadeIn = ObjectAnimator.ofFloat(hintView, "alpha", 0, 1);
            fadeIn.setDuration(100);

            final ObjectAnimator fadeOut = ObjectAnimator.ofFloat(hintView, "alpha", 1, 0);
            fadeOut.setDuration(100);

            fadeIn.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    fadeOut.start();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }
            });

            fadeOut.addListener(new Animator.AnimatorListener() {
                int count = 0;

                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // count is 0 after the first fade-out, which restarts the fade-in and sets
                    // count to 1; the second fade-out then hides the overlay.
                    if (count == 1) {
                        hintView.setVisibility(View.GONE);
                    } else {
                        fadeIn.start();
                        count++;
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }
            });
            fadeIn.start();
        }
    }
}
