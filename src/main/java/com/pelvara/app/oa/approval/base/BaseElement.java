/*
 * Base for approval form controls that hold an ordered set of child items built from their own
 * options model. The element keeps those children in step with add, delete and edit events from
 * the EventBus. The view is created lazily by findView, which then calls rebuild to clear and
 * rebuild the children, run the subclass hooks and set the title. Each event is acted on only when
 * its key matches this element's key. Removals and updates also post a ReimburseDataChangeEvent so
 * that dependent totals can be recomputed.
 */
package com.pelvara.app.oa.approval.base;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.core.ApprovalFormItem;
import com.pelvara.app.oa.approval.core.ApprovalViewFactory;
import com.pelvara.app.oa.approval.element.ChildFormElement;
import com.pelvara.app.oa.approval.event.ChildItemAddEvent;
import com.pelvara.app.oa.approval.event.MultiDelEvent;
import com.pelvara.app.oa.approval.event.MultiEditEvent;
import com.pelvara.app.oa.approval.event.ReimburseDataChangeEvent;
import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;

import de.greenrobot.event.EventBus;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 基础控件，基于Factory方法模式的延伸，对子元素均来源于本身的options
 */

public abstract class BaseElement implements ApprovalFormItem {

    protected String title;
    protected boolean readOnly;
    protected Context context;
    protected String key;//最外层的key
    protected boolean editable = true;
    protected ApprovalViewFactory viewFactory;
    protected LayoutInflater inflater;
    protected boolean required;

    protected ApprovalOptionsModel model;
    /**
     * Keyed by child id; the LinkedHashMap keeps insertion order, so iteration and position
     * numbers follow the order in which children were added.
     */
    protected Map<String, ApprovalFormItem<ApprovalOptionsModel>> children = new LinkedHashMap<>();

    protected View rootView;
    protected boolean populated = false;//是否已经被动态填充

    /**
     * 子类的子元素的id逐一递增
     */
    protected int childCounter = 0;

    /**
     * A model marked forbidden makes the element read-only even when editable is passed as true.
     * Registration with the EventBus happens here, so the element receives child events as soon as
     * it is constructed.
     */
    public BaseElement(Context context, ApprovalOptionsModel model, boolean editable) {
        this.context = context;
        this.model = model;
        this.key = model.getId();
        this.editable = editable;
        if (model.propertiesForbidden()) {
            this.editable = false;
        }

        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Default factory; setViewFactory must be called before children are added, because
        // addChild hands the current factory to each new ChildFormElement.
        this.viewFactory = new TextViewFactory(this.context);
        register();
    }

    /**
     * Subclass hooks run in a fixed order: clearChildren, then buildChildren only while populated
     * is false, then onChildrenReady, and only after that setTitle.
     */
    protected void rebuild() {
        children.clear();

        clearChildren();
        if (model != null && !populated) {
            buildChildren();
        }

        if (children != null && !children.isEmpty() && populated) {
            int position = 0;
            for (Map.Entry<String, ApprovalFormItem<ApprovalOptionsModel>> item : children.entrySet()) {
                item.getValue().refresh();
                bindChild(item.getValue().getValue(), item.getValue().findView(position));
                position++;
            }
        }

        onChildrenReady();

        if (model != null) {
            if (model.propertiesDisplayName() != null && !TextUtils.isEmpty(model.propertiesDisplayName())) {
                title = model.propertiesDisplayName();
                setTitle(model.propertiesDisplayName());
            } else {
                title = model.getName();
                setTitle(model.getName());
            }

        }

    }

    public boolean isEditable() {
        return editable;
    }

    /**
     * 获取子节点
     */
    public Map<String, ApprovalFormItem<ApprovalOptionsModel>> getChildren() {
        return children;
    }

    @Override
    public Object getValue() {
        return getChildren();
    }

    @Override
    public boolean validate() {
        // It shows a toast and fails when a required field has no children.
        if (model != null && model.propertiesRequird() && children.size() <= 0) {
            String content = "\"" + title + "\"" + context.getString(R.string.eleent_required_msg);
            Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    @Override
    public boolean isRequired() {
        return editable && (children == null || children.isEmpty());
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public View findView(int position) {
        // The view and the children are built once; later calls return the same rootView and
        // ignore position.
        if (rootView == null) {
            rootView = createView(inflater);
            rebuild();
        }
        return rootView;
    }

    @Override
    public ApprovalOptionsModel getOptions() {
        return model;
    }

    public void register() {
        EventBus.getDefault().register(this);
    }

    @Override
    public void refresh() {
        childCounter = 0;
        EventBus.getDefault().unregister(this);
    }

    public void addItem(ApprovalOptionsModel model) {
        addChild(model);
    }

    public int childCount() {
        return children.size();
    }

    public void setViewFactory(ApprovalViewFactory viewFactory) {
        this.viewFactory = viewFactory;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    /**
     * An id not in the map is ignored; the stored child must be a ChildFormElement, since it is
     * cast before setModel.
     */
    private void updateChild(ApprovalOptionsModel model) {
        if (model != null) {
            //只是更新元素，不增加计数器
            if (children.containsKey(model.getId())) {
                ChildFormElement element = (ChildFormElement) children.get(model.getId());
                element.setModel(model);
                onChildUpdated(model);

                //通知总体的计算重新发生
                EventBus.getDefault().post(new ReimburseDataChangeEvent(key));
            }

        }
    }

    /**
     * Missing ids are ignored, so a repeated delete event posts no second change event.
     */
    protected void removeChild(ApprovalOptionsModel model) {
        if (model != null) {
            if (children.containsKey(model.getId())) {
                children.remove(model.getId());
                onChildRemoved();

                //通知总体的计算重新发生
                EventBus.getDefault().post(new ReimburseDataChangeEvent(key));
            }
        }
    }

    protected void addChild(ApprovalOptionsModel model) {
        if (model != null) {
            // The model's own id is rewritten before it is stored: id "fee" with childCounter 2
            // becomes "fee-2", so models sharing an id get distinct keys. readOnly and required
            // are read at this point, so later setReadOnly calls do not affect existing children.
            model.setId(model.getId() + "-" + childCounter);
            final ChildFormElement item = new ChildFormElement(context, viewFactory, model, key, required, readOnly);
            children.put(model.getId(), item);
            // The child view is created with the current counter as its position before the
            // counter advances, so the first child is bound at position 0.
            bindChild(model, (item).findView(childCounter));

            childCounter++;
        }
    }

    /**
     * EventBus finds these three handlers by the onEvent name and the event type; the event's data
     * model is passed on unchanged.
     */
    public void onEvent(ChildItemAddEvent event) {
        //同key的才接收
        if (key.equals(event.key)) {
            addChild(event.data);
        }
    }

    public void onEvent(MultiDelEvent event) {
        if (key.equals(event.key)) {
            removeChild(event.data);
        }
    }

    public void onEvent(MultiEditEvent event) {
        if (key.equals(event.key)) {
            updateChild(event.data);
        }
    }


    //=======================abstract===========================

    protected abstract void setTitle(String title);

    protected abstract View createView(LayoutInflater inflater);

    protected abstract void clearChildren();

    protected abstract void buildChildren();

    protected abstract void bindChild(ApprovalOptionsModel model, View child);

    protected abstract void onChildUpdated(ApprovalOptionsModel model);

    protected abstract void onChildRemoved();

    protected abstract void onChildrenReady();

}
