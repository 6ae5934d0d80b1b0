/*
 * Row whose content is typed into an EditText. A watcher added at bind time copies each edit back
 * into content, so getContent and later initView calls see what the user typed. The other methods
 * pass selection, focus, filters and extra watchers through to that field.
 */
package com.pelvara.app.oa.core.views.items;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.EditText;

import com.pelvara.app.oa.R;

/**
 * 带有编辑框的ItemView
 */
public class EditableItemView extends BaseItemView {
    protected EditText mETContent;

    public EditableItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public EditableItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditableItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public EditableItemView(Context context) {
        super(context);
    }

    @Override
    int getLayoutId() {
        return R.layout.editable_item_view_layout;
    }


    @Override
    public void onBindView(ViewGroup group) {
        super.onBindView(group);
        mETContent = (EditText) findViewById(R.id.et_content);
        // The watcher is registered before initView runs, so initView's own setText also passes
        // through here and turns content into a plain String.
        mETContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                content = s.toString();
            }
        });
    }

    @Override
    public void initView() {
        super.initView();
        mETContent.setText(content);
        mETContent.setHint(hint);
    }

    @Override
    public void initListener() {
        super.initListener();
    }

    @Override
    public void setContent(SpannableStringBuilder content) {
        // Only the field is set; the watcher then stores the text as a String in content, so spans
        // are not kept there.
        mETContent.setText(content);
    }

    public void addTextChangedListener(TextWatcher textWatcher){
        if(mETContent != null){
            mETContent.addTextChangedListener(textWatcher);
        }
    }

    public void setSelection(int index){
        // The index must lie within the current text length, as EditText rejects positions outside
        // it.
        mETContent.setSelection(index);
    }
    public void setSelection(int start,int stop){
        mETContent.setSelection(start,stop);
    }
    public void getFocus(){
        // Makes the field focusable by touch as well before asking for focus, so requestFocus can
        // succeed even if the layout turned focus off.
        mETContent.setFocusable(true);
        mETContent.setFocusableInTouchMode(true);
        mETContent.requestFocus();
    }

    public EditText getEditableView(){
        return  mETContent;
    }

    public void setInputFilter(InputFilter[] filter){
        // setFilters replaces the whole filter array, so any filter already on the field is
        // dropped unless it is included in the new array.
        mETContent.setFilters(filter);
    }

}
