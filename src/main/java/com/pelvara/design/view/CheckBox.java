/*
 * An ImageView used as a two-state toggle: a tap flips the checked flag, shows the matching
 * drawable and then tells an optional listener. Each constructor seeds both drawable ids with one
 * default, lets XML attributes override them when an AttributeSet is passed, and then calls setUp
 * to show the unchecked image and install the click handler. Calling setChecked directly changes
 * only the flag and the image; the listener hears only about taps.
 */
package com.pelvara.design.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.pelvara.lib.design.R;

public class CheckBox extends ImageView {

    /**
     * Current state; the click handler reads it to compute the toggled value.
     */
    boolean mChecked ;
    int checkedDrawableId ;
    int unCheckedDrawableId ;
    OnCheckedChangeListener stateListener ;

    public CheckBox(Context context) {
        super(context);
        {
            checkedDrawableId = R.drawable.attachment_del_icon;
            unCheckedDrawableId = R.drawable.attachment_del_icon;
        }
        setUp();
    }

    public CheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        {
            checkedDrawableId = R.drawable.attachment_del_icon;
            unCheckedDrawableId = R.drawable.attachment_del_icon;
        }
        // Must run before setUp so that setChecked(false) already shows the unchecked drawable
        // read from XML.
        initAttr(context, attrs);
        setUp();
    }


    public CheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        {
            checkedDrawableId = R.drawable.attachment_del_icon;
            unCheckedDrawableId = R.drawable.attachment_del_icon;
        }
        initAttr(context, attrs);
        setUp();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CheckBox(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        {
            checkedDrawableId = R.drawable.attachment_del_icon;
            unCheckedDrawableId = R.drawable.attachment_del_icon;
        }
        initAttr(context, attrs);
        setUp();
    }

    private void initAttr(Context context, AttributeSet attrs){
        // A missing attribute falls back to the same default drawable, so without XML both states
        // show one image.
        final TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.CheckBox);
        {
            checkedDrawableId = attributes.getResourceId(R.styleable.CheckBox_checkedDrawable ,
                    R.drawable.attachment_del_icon);
            unCheckedDrawableId = attributes.getResourceId(R.styleable.CheckBox_unCheckedDrawable ,
                    R.drawable.attachment_del_icon) ;
        }
        attributes.recycle();
    }


    private void setUp(){
        setChecked(false);
        // Registered through super because this class's own setOnClickListener discards its
        // argument.
        super.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                // The flag flips before the listener runs, so the listener's checked argument
                // equals isChecked().
                setChecked(!mChecked);
                if(stateListener != null){
                    stateListener.onCheckedChanged(CheckBox.this ,mChecked);
                }
            }
        });

    }

    // External click listeners are ignored; clicks only toggle the checked state.
    @Deprecated
    @Override
    public void setOnClickListener(OnClickListener l) {
    }

    public boolean isChecked() {
        return mChecked;
    }

    /**
     * The image is reloaded on every call, even when the state does not change.
     */
    public void setChecked(boolean checked) {
        mChecked = checked;
        if(checked){
            setImageResource(checkedDrawableId);
        }else{
            setImageResource(unCheckedDrawableId);
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener){
        stateListener = listener ;
    }

    public interface OnCheckedChangeListener{
        void onCheckedChanged(CheckBox box ,boolean checked);
    }
}
