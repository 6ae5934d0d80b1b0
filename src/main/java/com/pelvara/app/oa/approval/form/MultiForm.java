/*
 * Shows reimbursement sub-forms stacked vertically in a LinearLayout, with animated add and
 * remove, and keeps them in insertion order keyed by element key. onCreate builds elements from
 * the options' children through ElementFactory and adds them, keeping only ReimburseFormElement
 * instances. getFormData turns them into a FormDataModel tree with a BigDecimal amount total. A
 * registered FormEmptyListener is told whether the map is empty after each element is added or
 * removed.
 */
package com.pelvara.app.oa.approval.form;

import android.animation.LayoutTransition;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.base.BaseElement;
import com.pelvara.app.oa.approval.base.ElementFactory;
import com.pelvara.app.oa.approval.core.ElementExistException;
import com.pelvara.app.oa.approval.core.ElementNotExistException;
import com.pelvara.app.oa.approval.core.ApprovalFormItem;
import com.pelvara.app.oa.approval.core.ApprovalMarker;
import com.pelvara.app.oa.approval.core.ApprovalViewFactory;
import com.pelvara.app.oa.approval.core.OptionsCallback;
import com.pelvara.app.oa.approval.element.ChildFormElement;
import com.pelvara.app.oa.approval.element.ReimburseFormElement;
import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;
import com.pelvara.app.oa.approval.model.ApprovalOptionsModelTypeAdapter;
import com.pelvara.app.oa.approval.model.FormDataModel;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MultiForm extends LinearLayout implements ApprovalMarker {

    /**
     * When set before onCreate, it is applied to every BaseElement passed to addElement.
     */
    private ApprovalViewFactory mSimplification;                                    //元素视图工厂,用于控制显示效果
    private Context mContext;
    /**
     * Holds the form's only stored elements, in insertion order. That order sets both view order
     * and data order.
     */
    private Map<String,ReimburseFormElement> mElememtMap=new LinkedHashMap<>();
    private ApprovalOptionsModel mOptions;
    private FormEmptyListener formEmptyListener;
    /**
     * Baseline for checkChanged. It is set on the first onCreate and replaced by each submit.
     */
    private FormDataModel oldData;

    @Override
    public int getCount() {
        return mElememtMap.size();
    }

    public interface FormEmptyListener{
        void empty(boolean isEmpty);
    }
    public void setFormEmptyListener(FormEmptyListener formEmptyListener) {
        this.formEmptyListener = formEmptyListener;
    }

    @SuppressWarnings("ResourceType")
    public MultiForm(Context context) {
        super(context);
        mContext=context;
        this.setOrientation(VERTICAL);

        // LayoutTransition animates the remaining children whenever a view is added or removed.
        this.setBackgroundDrawable(getResources().getDrawable(R.drawable.approval_round_bg_bottom));
        //设置子View添加、删除时，其它View动画效果
        this.setLayoutTransition(new LayoutTransition());
    }

    @Override
    public boolean isEmpty() {
        // Returns false as soon as any element is not required. The result is true for an empty
        // map or when every element is required.
        boolean empty = true;
        for(Map.Entry<String,ReimburseFormElement> element : mElememtMap.entrySet()){
            if(!element.getValue().isRequired()){
                empty = false;
                break;
            }
        }
        return empty;
    }

    @Override
    public boolean checkChanged(){
        FormDataModel formData = getFormData();
        return (formData != null || oldData != null) && (formData == null || !formData.equals(oldData));
    }

    @SuppressWarnings("unchecked")
    @Override
    public void submit(OptionsCallback listener, boolean checkVacation) {
        // Submitting needs no validation or uploads. It snapshots the data and reports it with a
        // null options map. Without a listener the snapshot is not updated.
        if(listener != null){
            oldData = getFormData();
            listener.onOptionsChanged(null,oldData);
        }
    }

    @Override
    public  void onCreate(ApprovalOptionsModel options, boolean readOnly) {
        // A second onCreate clears the existing elements and views before rebuilding.
        if(!mElememtMap.isEmpty()){
            onDestroy();
        }
        mOptions = options;
        if(null!=mOptions&&null!=mOptions.getChildren()) {
            int index =0;
            for (ApprovalOptionsModel elementModel : mOptions.getChildren()) {
                try {
                    // A duplicate key throws ElementExistException, which is logged and skipped so
                    // the rest of the children still load. The index grows only for non-null
                    // elements.
                    ApprovalFormItem element = ElementFactory.createElement(mContext, elementModel,readOnly);
                    if (null != element) {
                        if("reimbursechildform".equals(element.getLabel())){
                            ((ReimburseFormElement)element).setReadOnly(readOnly);
                        }
                        addElement(element, index++,mOptions.getChildren().size());
                    }
                } catch (ElementExistException e) {
                    e.printStackTrace();
                }
            }
        }
        if(oldData == null){
            oldData = getFormData();
        }
    }

    @Override
    public  void onDestroy() {
        for(Map.Entry<String,ReimburseFormElement> element : mElememtMap.entrySet()){
            if(element.getValue() != null){
                element.getValue().refresh();
            }
        }
        mElememtMap.clear();
        removeAllViews();
        ApprovalOptionsModelTypeAdapter.clearCache();
    }

    @Override
    public void addElement(ApprovalFormItem element, int position, int count) throws ElementExistException {
        // The view factory is applied before the duplicate check, so a rejected duplicate still
        // gets it.
        if(element!=null){
            if (mSimplification != null && element instanceof BaseElement){
                ((BaseElement)element).setViewFactory(mSimplification);
            }
            if(!(mElememtMap.containsKey(element.getKey()))){
                // Other element types are neither stored nor shown, but the empty listener still
                // fires.
                if(element instanceof ReimburseFormElement){
                    mElememtMap.put(element.getKey(),(ReimburseFormElement)element);

                    LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
                    // The position passed to findView is the element's place among the options'
                    // children.
                    View elementView = element.findView(position);
                    elementView.setLayoutParams(lp);
                    addView(elementView);
                }

                if(formEmptyListener!=null){
                    formEmptyListener.empty(mElememtMap.isEmpty());
                }

            }else{
                //存在相同元素，且不允许两个相同元素同时存在时，抛出异常
                throw new ElementExistException(element.getKey());
            }
        }
    }

    @Override
    public List<ApprovalFormItem> getAllElements() {
        List<ApprovalFormItem> elementList=new ArrayList<>();
        for(Map.Entry<String,ReimburseFormElement> entry:mElememtMap.entrySet()){
            ApprovalFormItem element=entry.getValue();
            if(null!=element)
                elementList.add(element);
        }
        return elementList;
    }

    @Override
    public List<ApprovalFormItem> getElementByType(String label) throws ElementNotExistException {
        List<ApprovalFormItem> elementList=new ArrayList<>();
        for(Map.Entry<String,ReimburseFormElement> entry:mElememtMap.entrySet()){
            ApprovalFormItem element=entry.getValue();
            if(null!=element&&label.equals(element.getLabel()))
                elementList.add(element);
        }
        return elementList;
    }

    @Override
    public ApprovalFormItem getElementByKey(String key) {
        if(mElememtMap.containsKey(key)){
            return mElememtMap.get(key);
        }
        return null;
    }

    /**
     * 根据key移除element
     * @param key
     */
    public void removeElementByKey(String key) {
        // The key must be present, because the element is fetched and refreshed before removal.
        mElememtMap.get(key).refresh();
        mElememtMap.remove(key);

        //重新构建元素及顺序
        removeAllViews();
        int position = 0;
        for(Map.Entry<String,ReimburseFormElement> entry : mElememtMap.entrySet()){
            entry.getValue().refresh();
            View reimburseView = entry.getValue().findView(position);
            addView(reimburseView);
            position++;
        }

        //更新表单空状态
        if(formEmptyListener!=null){
            formEmptyListener.empty(mElememtMap.isEmpty());
        }
    }

    /**
     * 判断元素集合中是否存在相同key
     * @param key
     * @return
     */
    public boolean containsKey(String key){
        return mElememtMap.containsKey(key);
    }

    public void setSimplification(ApprovalViewFactory factory) {
        this.mSimplification = factory;
    }

    public void setOptions(ApprovalOptionsModel options){
        mOptions = options;
    }

    public FormDataModel getFormData(){
        // Adds the amounts as BigDecimal from their strings, so "12.50" and "3" give "15.50" with
        // no floating-point rounding. Each amount must parse as a decimal number.
        BigDecimal total = new BigDecimal("0");
        FormDataModel formData = new FormDataModel();
        formData.setId(mOptions == null ? "" : mOptions.getId());
        for(Map.Entry<String,ReimburseFormElement> entry : mElememtMap.entrySet()){
            ApprovalFormItem item = entry.getValue();
            if(item != null){
                ReimburseFormElement reimburseFormElement = (ReimburseFormElement) item;
                FormDataModel subModel = new FormDataModel();
                subModel.setId(reimburseFormElement.getKey());
                subModel.setAmount(reimburseFormElement.getOptions().getAmount());
                total = total.add(new BigDecimal(subModel.getAmount()));
                Map<String,ApprovalFormItem<ApprovalOptionsModel>> children = reimburseFormElement.getChildren();
                for(Map.Entry<String,ApprovalFormItem<ApprovalOptionsModel>> subFiled : children.entrySet()){
                    FormDataModel subModelItem = new FormDataModel();
                    ApprovalFormItem childItem = subFiled.getValue();
                    // A child that is not a ChildFormElement still adds an empty row model.
                    ChildFormElement childFormElement =childItem instanceof ChildFormElement ? (ChildFormElement)childItem:null;
                    if(childFormElement != null){
                        subModelItem.setId(childFormElement.getKey());
                        subModelItem.setAmount(childFormElement.getOptions().getAmount());
                        ApprovalOptionsModel optionsModel = childFormElement.getModel();
                        // The row id is the model id before the first dash; it overwrites the key
                        // set just above. The model's amount likewise replaces the element's
                        // amount.
                        String id = optionsModel.getId().split("-")[0];

                        subModelItem.setAmount(optionsModel.getAmount());
                        subModelItem.setId(id);
                        subModelItem.setRelate(optionsModel.getRelateModel());
                        List<ApprovalOptionsModel> items = optionsModel.getChildren();
                        for(ApprovalOptionsModel iItem : items){
                            // The internal "_@amount_pre_add" field is never exported.
                            if("_@amount_pre_add".equals(iItem.getId())){
                                continue;
                            }
                            // Null values and the strings "null" and "[]" are stored as empty
                            // strings, so every field key is present.
                            if(iItem.getValue()!=null && !"null".equals(iItem.getValue()) && !"[]".equals(iItem.getValue())){
                                subModelItem.getProperties().put(iItem.getId(),iItem.getValue());
                            }else{
                                subModelItem.getProperties().put(iItem.getId(),"");
                            }
                        }
                    }
                    subModel.getChildren().add(subModelItem);
                }
                formData.getChildren().add(subModel);
            }
        }
        formData.setAmount(total.toPlainString());
        return formData;
    }

    /**
     * 获取所有费用总和
     * @return
     */
    public String calAmount() {
        // Returns the same total that getFormData stores, summed over getAllElements, as a plain
        // string with no exponent.
        BigDecimal total = new BigDecimal(0);;
        for(ApprovalFormItem item : getAllElements()){
            BigDecimal sb = new BigDecimal(item.getOptions().getAmount());
            total = total.add(sb);
        }
        return total.toPlainString();
    }
}
