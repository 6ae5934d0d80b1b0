/*
 * Renders an approval form as a scrolling list whose rows come from BaseFormAdapter, with an
 * optional related-items footer whose minimum height pads a short form to a target height.
 * onCreate loads options into the adapter, registers with EventBus and takes a snapshot of the
 * form data; onDestroy undoes this. Submitting runs a chain of steps. First come validation and an
 * optional vacation-length check, then a sequential upload of image elements, then attachment
 * elements. Last, the collected FormDataModel goes to the listener. checkChanged compares current
 * data with the last snapshot.
 */
package com.pelvara.app.oa.approval.form;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.adpter.BaseFormAdapter;
import com.pelvara.app.oa.approval.core.ElementExistException;
import com.pelvara.app.oa.approval.core.ElementNotExistException;
import com.pelvara.app.oa.approval.core.ApprovalFormItem;
import com.pelvara.app.oa.approval.core.ApprovalMarker;
import com.pelvara.app.oa.approval.core.OptionsCallback;
import com.pelvara.app.oa.approval.element.AttachmentElement;
import com.pelvara.app.oa.approval.element.ImageElementView;
import com.pelvara.app.oa.approval.element.SubformElement;
import com.pelvara.app.oa.approval.element.TimeGroupElement;
import com.pelvara.app.oa.approval.event.ElementChangedEvent;
import com.pelvara.app.oa.approval.leave.VacationConfig;
import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;
import com.pelvara.app.oa.approval.model.ApprovalOptionsModelTypeAdapter;
import com.pelvara.app.oa.approval.model.FormDataModel;
import com.pelvara.app.oa.approval.view.ApprovalRelateView;
import com.pelvara.app.oa.associate.event.AssociateTypeEvent;
import com.pelvara.app.oa.associate.model.AssociateType;
import com.pelvara.app.oa.associate.model.RelateModel;
import com.pelvara.app.oa.core.elements.LabelView;
import com.lanritor.file.model.CommonFileModel;

import de.greenrobot.event.EventBus;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 审批表单View
 */
public class BaseForm extends ListView implements ApprovalMarker{

    private BaseFormAdapter mFormAdapter;
    /**
     * Null until onCreate runs. onDestroy resets it to null, and onCreate uses that to decide
     * whether the form must be torn down before it is rebuilt.
     */
    private ApprovalOptionsModel mOptions;
    private Context mContext;
    private ApprovalRelateView mAssociateView;
    private View mFooterView;
    /**
     * Stops the footer from being added to the list twice when showFooterView is called again.
     */
    private boolean footerViewShowing = false;
    private VacationConfig config;

    private MaterialDialog vacationAlertDialog;

    // 表单总最小高度
    private int mFormMinimumHeight;

    /**
     * Kept from submit so that getValuePairs can report once the asynchronous upload chain
     * finishes.
     */
    private OptionsCallback<FormDataModel> mListener;
    /**
     * Snapshot that checkChanged compares against. It is set on the first onCreate only and
     * replaced after each completed submit. onDestroy does not clear it.
     */
    private FormDataModel oldData;

    public BaseForm(Context context) {
        super(context);
        initView(context);
    }

    public BaseForm(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void initView(Context context){
        this.mContext = context;
        this.setBackgroundResource(R.drawable.approval_round_bg_top);
        this.setOverScrollMode(View.OVER_SCROLL_NEVER);
        this.setVerticalScrollBarEnabled(false);
        this.setDivider(null);

        // Built once and reused; submit replaces its content text before each show.
        vacationAlertDialog = new MaterialDialog.Builder(mContext)
                .content(R.string.time_item_length_alert)
                .positiveText("确定")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Confirming continues the submit chain even though the vacation length
                        // check failed.
                        dialog.dismiss();
                        uploadImage();
                    }
                })
                .negativeText("修改")
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // The negative button only dismisses, so the user stays on the form to
                        // edit it.
                        dialog.dismiss();
                    }
                })
                .build();
    }

    /**
     * 初始化表单控件,如果重复初始化会进行refresh动作
     * @param options 表单控件模型
     * @param readOnly 是否只读
     */
    public  void onCreate(ApprovalOptionsModel options, boolean readOnly){

        // A repeated call tears down the previous adapter state, footer and event registration
        // first.
        if(mOptions != null){
            onDestroy();
        }
        mOptions = options;
        if(mFormAdapter == null){
            mFormAdapter = new BaseFormAdapter(mContext);
        }
        // Must run before showFooterView, because the footer height is computed by measuring the
        // adapter's rows.
        mFormAdapter.setOptions(mOptions,readOnly);

        // The associate footer appears only for a form with a non-empty id and at least one child
        // element.
        if(options != null && options.getId() != null
                && !TextUtils.isEmpty(options.getId()) && options.getChildren() != null
                && options.getChildren().size() > 0){
            showFooterView();
        }

        setAdapter(mFormAdapter);

        // The guard keeps repeated onCreate calls from registering with EventBus twice.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }

        if(oldData == null){
            oldData = getFormData();
        }

    }

    /**
     * 表单销毁
     */
    public void onDestroy(){
        mOptions = null;
        if(mFormAdapter != null){
            mFormAdapter.onDestroy();
        }

        // Calls submit on the associate view before dropping it; a later showFooterView builds a
        // new one.
        if(mAssociateView != null){
            mAssociateView.submit();
            mAssociateView = null;
        }

        if (mFooterView != null){
            removeFooterView(mFooterView);
        }
        footerViewShowing = false;
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }

        ApprovalOptionsModelTypeAdapter.clearCache();
    }

    /**
     * 显示分类关联
     */
    public void showFooterView() {
        if (mAssociateView == null){
            mAssociateView = new ApprovalRelateView(mContext,mOptions);
        }
        // The footer view is fetched again on every call, so mFooterView tracks the current
        // associate view.
        mFooterView = mAssociateView.getView();
        if (!footerViewShowing){
            addFooterView(mFooterView);
        }
        // Recomputed on each call, so the footer's padding follows the current adapter rows.
        int minHeight = calculateMinimumHeight();
        mAssociateView.setMinimumHeight(minHeight);
        footerViewShowing = true;
    }

    public void hideFooterView(){
        if (footerViewShowing){
            removeFooterView(mFooterView);
        }
        // Clearing the reference means onDestroy will not remove the footer a second time.
        mFooterView = null;
        footerViewShowing = false;
    }

    public void hideAssociate(){
        if (mAssociateView != null){
            mAssociateView.hide();
        }
    }

    public LabelView showLabel(){
        return mAssociateView != null ? mAssociateView.getLabelView(): null;
    }

    public void setAssociateData(RelateModel relateModel){
        if (mAssociateView != null){
            mAssociateView.setRelateModel(relateModel);
        }
    }
    public void setAssociateEditable(boolean editable){
        if(mAssociateView != null){
            mAssociateView.setAddable(editable);
        }
    }

    public void setCalculateMinHeight(int minHeight){
        this.mFormMinimumHeight = minHeight;
    }
    /**
     * 表单元素不超过10个时，返回mFormMinimumHeight减去所有表单元素总高度的差值，否则返回0
     */
    private int calculateMinimumHeight(){
        // Worked example: with a target of 1000 and measured rows totalling 700, the result is
        // 300. The result goes negative when the rows exceed the target, and it is 0 whenever
        // there are more than 10 elements.
        int minHeight = 0;
        if (mFormAdapter.getCount() <= 10){
            int totalHeight = 0;
            for (int i = 0;i < mFormAdapter.getCount(); i++){
                // Each row is built fresh with no recycled view, then measured unconstrained with
                // measure(0,0) to get its natural height.
                View view = mFormAdapter.getView(i,null,BaseForm.this);
                if (view != null){
                    //计算表单的每个View的高度
                    view.measure(0,0);
                    int viewHeight = view.getMeasuredHeight();
                    ApprovalFormItem formItem = mFormAdapter.getElementByPosition(i);
                    //重新计算明细表单的表单高度
                    if (formItem instanceof SubformElement){
                        SubformElement subformElement = (SubformElement) formItem;
                        int childCount = subformElement.childCount();
                        // Scales a subform's measured height by a child-count ratio using integer
                        // division. With 2 children and a measured height of 600, an editable
                        // subform counts as 600*4/6=400 and a read-only one as 600*3/5=360.
                        if (subformElement.isEditable()){
                            //计算子表单的高度（(子表单的父View高度 + (子表单的子View的全高度))/子表单的所有全高度）
                            viewHeight = viewHeight * (childCount + 2) /(childCount * 2 + 2);
                        }else{
                            //计算子表单的高度（(子表单的父View高度 + (子表单的子View的全高度))/子表单的所有全高度）
                            viewHeight = viewHeight * (childCount + 1) /(childCount * 2 + 1);
                        }
                    }
                    totalHeight += viewHeight;
                }

            }
            minHeight = mFormMinimumHeight - totalHeight;
        }
        return minHeight;
    }

    /**
     * 获得表单配置模型
     * @return
     */
    public ApprovalOptionsModel getFormOptions(){
        return mOptions;
    }

    @Override
    public void addElement(ApprovalFormItem element, int position, int count) throws ElementExistException {

    }

    @Override
    public ApprovalFormItem getElementByKey(String key) throws ElementNotExistException {
        return  mFormAdapter.getElementByKey(key);
    }

    @Override
    public List<ApprovalFormItem> getAllElements() {
        return mFormAdapter.getAllElements();
    }

    @Override
    public List<ApprovalFormItem> getElementByType(String type) {
        return  mFormAdapter.getElementByType(type);
    }

    @Override
    public boolean containsKey(String key) {
        return mFormAdapter.containsKey(key);
    }


    @Override
    public int getCount() {
        // Returns the adapter's element count, the value submit compares checkFormElements
        // against. It does not count list rows such as the footer.
        return mFormAdapter.getElementCount();
    }

    /**
     * 提交表单
     * @param listener
     */
    @SuppressWarnings("unchecked")
    public void submit(OptionsCallback listener, boolean checkVacation){
        mListener = listener;
        if(checkVacation){
            // When the returned position equals the element count the form counts as valid. Any
            // other value is the row to scroll to, so the user sees the problem element.
            int position = mFormAdapter.checkFormElements();
            if(position == mFormAdapter.getElementCount()){
                //验证假期时效
                if(checkVacationConfig()){
                    uploadImage();//上传图片
                }else{
                    if(!vacationAlertDialog.isShowing()){
                        // With no config or vacation data, the alert uses the text without a
                        // day-hours figure.
                        if(config!=null&&config.getVacationData()!=null){
                            if(config.getVacationData().isDisplayDayHours()){
                                // Inserts the configured day hours into the alert text template.
                                vacationAlertDialog.setContent(String.format(mContext.getString(R.string.time_item_length_alert),config.getVacationData().getDayHours()+""));
                            }else{
                                vacationAlertDialog.setContent(mContext.getString(R.string.time_item_length_alert_no_hours));
                            }
                        }else{
                            vacationAlertDialog.setContent(mContext.getString(R.string.time_item_length_alert_no_hours));
                        }
                        vacationAlertDialog.show();
                    }
                }
            }else{
                setSelection(position);
            }
        }else {
            uploadImage();//上传图片
        }
    }


    public void notifyDataSetChanged(){
        mFormAdapter.notifyDataSetChanged();
    }

    public boolean isEmpty(){
        return mFormAdapter.isEmpty();
    }

    private boolean checkVacationConfig(){
        boolean result = true;
        // Only a TimeGroupElement returned by the adapter is checked. With none, the check passes.
        // The config it yields is kept for the alert text in submit.
        ApprovalFormItem timeGroupElement = mFormAdapter.checkVacationConfig();
        if(timeGroupElement!=null){
            config = ((TimeGroupElement)timeGroupElement).getVacationConfig();
            result = ((TimeGroupElement)timeGroupElement).isLengthValid();
        }
        return result;
    }

    private void uploadImage(){
        List<ApprovalFormItem> images=getElementByType("img");
        // Starts the sequential upload chain: images, then attachments, then data collection.
        uploadImageImpl(images,0);
    }

    /**
     * Uploads one image element at a time and recurses from the completion callback. Element
     * index+1 starts only after element index has finished. After the last one, or when there are
     * no images, the attachment stage begins.
     */
    private void uploadImageImpl(final List<ApprovalFormItem>elements, final int index){
        if(elements != null && elements.size() > 0){
            // Relies on every element of type "img" being an ImageElementView, otherwise the cast
            // throws.
            ImageElementView imageElement = (ImageElementView) elements.get(index);
            imageElement.uploadFiles(new ImageElementView.UploadCallback(){
                @Override
                public void onFinished() {
                    if(index<elements.size()-1)
                        uploadImageImpl(elements,index+1);
                    else
                        uploadFile();
                }
            });
        }else{
            uploadFile();
        }
    }

    private void uploadFile(){
        List<ApprovalFormItem> files=getElementByType("attachment");
        uploadFileImpl(files,0);
    }

    /**
     * Steps through attachment elements one at a time. Each step installs a submit listener and
     * advances only when that element calls onSubmit. With no attachments it goes straight to data
     * collection.
     */
    private void uploadFileImpl(final List<ApprovalFormItem> elements,final int index){
        if(elements != null && elements.size() > 0){
            AttachmentElement attachmentElement = (AttachmentElement)elements.get(index);
            attachmentElement.setSubmitListener(new AttachmentElement.OnSubmitListener(){
                @Override
                public void onSubmit(String name, List<CommonFileModel> models) {
                    if(index<elements.size()-1)
                        uploadFileImpl(elements,index+1);
                    else
                        getValuePairs();
                }
            });
        }else{
            getValuePairs();
        }
    }

    private void getValuePairs(){
        Map<String,ApprovalOptionsModel> map = new LinkedHashMap<>();
        // Without a listener nothing is collected and oldData stays unchanged.
        if(mListener != null){
            FormDataModel formDataModel = getFormData();
            List<ApprovalFormItem> itemList = getAllElements();
            for(ApprovalFormItem item : itemList){
                // A LinkedHashMap keeps the element order of getAllElements in the map passed to
                // the listener.
                map.put(item.getKey(),item.getOptions());
            }
            // Marks the submitted data as the new baseline, so checkChanged reports false right
            // after a submit.
            oldData = formDataModel;
            mListener.onOptionsChanged(map,formDataModel);
        }
    }

    @SuppressWarnings("unchecked")
    private FormDataModel getFormData(){
        FormDataModel formDataModel = new FormDataModel();
        formDataModel.setId(mOptions == null ? "" : mOptions.getId());
        List<ApprovalFormItem> itemList = getAllElements();
        for(ApprovalFormItem item : itemList){
            Object value = item.getValue();
            // A Map value marks a subform. Each entry becomes a child model built from the
            // properties of that row's child options.
            if(value instanceof Map){
                FormDataModel subModel = new FormDataModel();
                subModel.setId(item.getKey());
                for(Map.Entry<String,ApprovalFormItem<ApprovalOptionsModel>>entry : ((LinkedHashMap<String,ApprovalFormItem<ApprovalOptionsModel>>)value).entrySet()){
                    FormDataModel subModelItem = new FormDataModel();
                    String id = item.getKey();
                    // An entry key such as "detail-3" gives the id "detail", the text before the
                    // first dash. Keys without a dash take the subform element's own key.
                    if(entry.getKey().contains("-")){
                        id = entry.getKey().split("-")[0];
                    }
                    subModelItem.setId(id);
                    List<ApprovalOptionsModel> items = entry.getValue().getValue().getChildren();
                    for(ApprovalOptionsModel iItem : items){
                        // Child fields whose value is null are left out of the row's properties.
                        if(iItem.getValue()!=null){
                            subModelItem.getProperties().put(iItem.getId(),iItem.getValue());
                        }
                    }
                    subModel.getChildren().add(subModelItem);
                }
                // A subform with no rows is left out of the result completely.
                if(subModel.getChildren().size()>0)
                    formDataModel.getChildren().add(subModel);
            }else{
                // A plain field with a null value is stored as an empty string, so every top-level
                // key is present.
                if(item.getValue()==null)
                    formDataModel.getProperties().put(item.getKey(),"");
                else
                    formDataModel.getProperties().put(item.getKey(),item.getValue());
            }
        }
        if(mAssociateView != null){
            formDataModel.setRelate(mAssociateView.getRelateModel());
        }
        return formDataModel;
    }

    public RelateModel getRelatedData(){
        return mAssociateView != null ? mAssociateView.getRelateModel() : null;
    }

    //刷新事件监听
    public void onEvent(ElementChangedEvent event){
        // Event types 0 and 1 both redraw the list; any other type is ignored.
        switch (event.getType()){
            case 0:
                notifyDataSetChanged();
                break;
            case 1:
                notifyDataSetChanged();
                break;
            default:
        }
    }

    //关联客户监听
    public void onEvent(AssociateTypeEvent event){
        // Only "customer" associations are handled, and only while an associate view exists.
        // Non-empty data replaces the customers; empty or null data resets the view.
        if (event != null && event.getAssociateType() != null
                && "customer".equals(event.getAssociateType().type) && mAssociateView != null){
            if (event.getAssociateType().getData() != null && !event.getAssociateType().getData().isEmpty()){
                mAssociateView.setCustomers(event.getAssociateType().getData());
            }else{
                mAssociateView.reset();
            }
        }
    }

    public boolean checkChanged(){
        FormDataModel formData = getFormData();
        // getFormData always returns a new model, so the result depends on whether equals finds a
        // difference from the oldData snapshot.
        return (formData != null || oldData != null) && (formData == null || !formData.equals(oldData));
    }
}
