/*
 * Base for form element templates, holding the element model and the editable flag. Its defaults
 * are that no value counts as empty and that toJson and toModel return null, and subclasses
 * override these. setEditable should come before createView, because the subclasses read the flag
 * while building their views. bind stores a settings key and a manager that subclasses can use for
 * default values.
 */
package com.pelvara.app.oa.report.templates.detail;

import android.view.View;
import android.view.ViewGroup;

import com.pelvara.app.oa.core.util.DefaultSettingManager;
import com.pelvara.app.oa.report.model.EModel;
import com.pelvara.app.oa.report.model.ElementModel;

public abstract class ElementTemplate {

    protected boolean editable;
    protected EModel model;

    public ElementTemplate(EModel e){
        model = e;
    }

    public EModel getModel() {
        return model;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public boolean isEditable() {
        return editable;
    }

    public boolean isValueEmpty(){
        return false;
    }

    public abstract View createView(ViewGroup rootView);

    public Object toJson(){
        return null;
    }

    public ElementModel toModel(){
        return null;
    }

    String valueKey;
    DefaultSettingManager saver;
    /**
     * Until this is called, valueKey and saver stay null. ContactTemplate shows its default
     * checkbox only when saver is set.
     */
    public void bind(String valueKey, DefaultSettingManager saver){
        this.valueKey = valueKey;
        this.saver = saver;
    }

    public abstract void hideTitle();
}
