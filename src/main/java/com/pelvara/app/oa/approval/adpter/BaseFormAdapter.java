/*
 * Backs a ListView-style form. setOptions turns the children of an ApprovalOptionsModel into form
 * elements through ElementFactory, stores them in mElements, and posts a MathEvent listing the
 * input elements and function keys. getView then places each element's own view into a reused
 * container row. Lookups by key, position or label, validation and the vacation check all read
 * that same list. mActionEditViewIndex records which row's edit text should hold focus: touches
 * set it and getView restores focus from it.
 */
package com.pelvara.app.oa.approval.adpter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.base.ElementFactory;
import com.pelvara.app.oa.approval.core.ApprovalFormItem;
import com.pelvara.app.oa.approval.core.ElementNotExistException;
import com.pelvara.app.oa.approval.element.FunctionElementView;
import com.pelvara.app.oa.approval.element.SubformElement;
import com.pelvara.app.oa.approval.element.TextInputElement;
import com.pelvara.app.oa.approval.element.TimeGroupElement;
import com.pelvara.app.oa.approval.event.MathEvent;
import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;
import com.pelvara.lib.sdk.utils.ListUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BaseFormAdapter extends BaseAdapter {
    private List<ApprovalFormItem> mElements = new ArrayList<>();
    private Context mContext;
    private LayoutInflater mInflater;
    private ApprovalOptionsModel mOptions;
    /**
     * Row whose edit_textview should hold focus. It starts at 0, so until a touch or
     * setActionEditIndex changes it, row 0's edit text is the one focused on bind.
     */
    private int mActionEditViewIndex;

    public BaseFormAdapter(Context context){
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mElements.size();
    }

    @Override
    public Object getItem(int position) {
        return mElements.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.form_element_container, null);
        }
        final LinearLayout container = (LinearLayout) convertView;
        // The element supplies its own view, so the reused container is emptied rather than
        // refilled from a layout.
        container.removeAllViews();
        final ApprovalFormItem formItem = mElements.get(position);
        View formView = formItem.findView(position);
        // An Android view can have only one parent, so the element view is detached from whatever
        // row held it before being added here.
        ViewParent viewParent = formView.getParent();
        if(viewParent instanceof ViewGroup){
            ((ViewGroup) viewParent).removeView(formView);
        }
        container.addView(formView);

        // Only the first row gets rounded top backgrounds. Period and subform elements set theirs
        // through their own methods, while every other row gets a plain white background.
        if(position == 0){
            if ("period".equals(formItem.getLabel())){
                ((TimeGroupElement)formItem).setBackgroundRes(R.drawable.approval_titlebar_bg_round);
            }else if("subform".equals(formItem.getLabel())){
                ((SubformElement)formItem).setTopBackground(R.drawable.approval_subform_round_bg);
            }else{
                formView.setBackgroundResource(R.drawable.approval_element_round_bg);
            }

            View topLine = convertView.findViewById(R.id.top_line);
            if(topLine != null){
                topLine.setVisibility(View.GONE);
            }

            View tips = convertView.findViewById(R.id.layout_hint);
            if(tips != null){
                View tipsLayout = formView.findViewById(R.id.layout_hint);
                tipsLayout.setBackgroundResource(R.drawable.approval_required_element_round_top);
            }
        }else {
            formView.setBackgroundResource(R.color.color_white);
        }

        final EditText editText = (EditText) container.findViewById(R.id.edit_textview);
        if(editText != null){
            editText.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Only ACTION_UP records this row as the focused one. Returning false lets the
                    // EditText's own touch handling still run.
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        mActionEditViewIndex = position;
                        if (!editText.isFocused()) {
                            editText.requestFocus();
                        }
                    }
                    return false;
                }
            });

            editText.setCursorVisible(false);
            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (hasFocus) {
                        editText.setCursorVisible(true);
                    } else {
                        editText.setCursorVisible(false);
                    }
                }
            });

            // Each bind reconciles focus with the recorded index. The recorded row takes focus and
            // shows its cursor, and any other row that holds focus, such as through a recycled
            // view, gives it up.
            if(position == mActionEditViewIndex){
                if(!editText.isFocused()){
                    editText.requestFocus();
                    editText.setCursorVisible(true);
                }
            }else if(editText.isFocused()){
                editText.clearFocus();
                editText.setCursorVisible(false);
            }
        }
        return convertView;
    }

    /**
     * Calls refresh on every element before emptying the list, so getCount is 0 afterwards.
     */
    public void onDestroy(){
        if(mElements != null){
            for (ApprovalFormItem model : mElements){
                model.refresh();
            }
            mElements.clear();
        }
    }

    public void setActionEditIndex(int index){
        mActionEditViewIndex = index;
    }

    public int getActionEditIndex(){
        return mActionEditViewIndex;
    }

    public void setOptions(ApprovalOptionsModel model, boolean editable){
        mOptions = model;
        // The list is rebuilt only for a model with an id and at least one child; otherwise the
        // old elements stay and the list is still notified.
        if(mOptions != null && !TextUtils.isEmpty(mOptions.getId()) && !ListUtils.isListEmpty(mOptions.getChildren())){
            mElements.clear();
            List<String> mathExpKeys = new ArrayList<>();
            List<ApprovalFormItem> mathExpElements = new ArrayList<>();
            for(ApprovalOptionsModel child:mOptions.getChildren()){
                ApprovalFormItem element = ElementFactory.createElement(mContext, child, editable);
                // TextInputElement and SubformElement instances are collected as math inputs, and
                // the keys of FunctionElementView instances are collected alongside them.
                // instanceof is false for null, so a null element from the factory passes none of
                // these checks and is not added.
                if(element instanceof TextInputElement || element instanceof SubformElement){
                    mathExpElements.add(element);
                }
                if (element instanceof FunctionElementView){
                    mathExpKeys.add(element.getKey());
                }
                if(element != null){
                    mElements.add(element);
                }
            }
            // Posted once per rebuild, even when both lists are empty.
            EventBus.getDefault().post(MathEvent.buildCreate(mathExpElements, mathExpKeys));
        }
        notifyDataSetChanged();
    }

    /**
     * Returns null only if the list is null; a key that is not present throws
     * ElementNotExistException instead.
     */
    public ApprovalFormItem getElementByKey(String key) throws ElementNotExistException{
        if(mElements == null){
            return null;
        }
        int index = indexOfByKey(key);
        if(index == -1){
            throw new ElementNotExistException(key);
        }
        return mElements.get(index);
    }

    public List<ApprovalFormItem> getAllElements(){
        // Returns the adapter's own list, not a copy, so changes made through it show up in
        // getCount and getView.
        return mElements;
    }

    public ApprovalFormItem getElementByPosition(int position){
        return mElements.get(position);
    }

    public List<ApprovalFormItem> getElementByType(String type){
        List<ApprovalFormItem> list = new ArrayList<>();
        for(ApprovalFormItem element : mElements){
            if(TextUtils.equals(element.getLabel(), type)){
                list.add(element);
            }
        }
        return list;
    }

    public boolean containsKey(String key){
        for(ApprovalFormItem element : mElements){
            if(TextUtils.equals(key, element.getKey())){
                return true;
            }
        }
        return false;
    }

    public int indexOfByKey(String key){
        // Matches with TextUtils.equals, so a null key finds an element whose key is null. With
        // duplicate keys the first one wins, and containsKey applies the same matching.
        for(int i = 0; i < mElements.size(); i++){
            if(TextUtils.equals(mElements.get(i).getKey(),key)){
                return i;
            }
        }
        return -1;
    }

    public int getElementCount(){
        return mElements == null ? 0 : mElements.size();
    }

    public ApprovalFormItem checkVacationConfig(){
        if(mElements != null){
            for (ApprovalFormItem element : mElements){
                // Returns the first TimeGroupElement, or null when the form has none.
                if(element instanceof TimeGroupElement){
                    return element;
                }
            }
        }
        return null;
    }

    @Override
    public boolean isEmpty(){
        // Unlike BaseAdapter's count-based meaning, the form counts as empty when no element is
        // required. A form of only optional elements therefore reports empty even though it has
        // rows.
        if(mElements != null){
            for (ApprovalFormItem element : mElements){
                if(element.isRequired()){
                    return false;
                }
            }
            return true;
        }
        return true;
    }

    /**
     * Returns the index of the first element that fails its check,
     * the element count if all pass, or -1 when there are no elements.
     */
    public int checkFormElements(){
        if(mElements == null){
            return -1;
        }
        // Stops at the first element whose validate() fails, so later elements are not validated.
        // With three elements where the second fails it returns 1; if all pass it returns 3, the
        // count; an empty list returns 0.
        int index = 0;
        for(; index < mElements.size(); index++){
            if(!mElements.get(index).validate()){
                break;
            }
        }
        return index;
    }

    private View getEmptyView(){
        return mInflater.inflate(R.layout.approval_empty_layout, null);
    }
}
