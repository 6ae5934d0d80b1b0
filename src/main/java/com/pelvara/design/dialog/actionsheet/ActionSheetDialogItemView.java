/*
 * Builds one action sheet row by inflating the item layout into this LinearLayout and styling its
 * title TextView from an ActionSheetItem. Colour and size are applied only when their resource ids
 * are non-zero. Tags set on the row are forwarded to that TextView, which is the view
 * ActionSheetDialog attaches click listeners to.
 */
package com.pelvara.design.dialog.actionsheet;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvara.lib.design.R;

/**
 * Item view of the action sheet
 */
public class ActionSheetDialogItemView extends LinearLayout {

    private ActionSheetItem mActionSheetItem;
    private TextView mTextViewTitle;

    public ActionSheetDialogItemView(Context context, ActionSheetItem actionSheetItem) {
        super(context);
        this.mActionSheetItem = actionSheetItem;
        initView(context);
    }

    public ActionSheetDialogItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.actionsheet_alertdialog_item, this, false);
        mTextViewTitle = (TextView) layout.findViewById(R.id.action_sheet_item);
        if (mActionSheetItem.textColorRes != 0) {
            mTextViewTitle.setTextColor(context.getResources().getColor(mActionSheetItem.textColorRes));
        }
        // The dimension is read in pixels and applied with COMPLEX_UNIT_PX, so the resource value
        // is not scaled a second time.
        if (mActionSheetItem.textSizeRes != 0) {
            mTextViewTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(mActionSheetItem.textSizeRes));
        }
        mTextViewTitle.setText(mActionSheetItem.title);
        addView(layout);
    }

    public TextView getTextViewTitle(){
        return mTextViewTitle;
    }

    @Override
    public void setTag(Object object){
        if(mTextViewTitle != null){
            mTextViewTitle.setTag(object);
        }
    }

    @Override
    public void setTag(int key, final Object tag){
        if(mTextViewTitle != null){
            mTextViewTitle.setTag(key,tag);
        }
    }

}
