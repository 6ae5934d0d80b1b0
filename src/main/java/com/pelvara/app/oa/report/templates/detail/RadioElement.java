/*
 * Inherits all checkbox behaviour and only reports single-choice mode to the selection activity.
 */
package com.pelvara.app.oa.report.templates.detail;

import com.pelvara.app.oa.report.model.EModel;

public class RadioElement extends CheckboxElement {

    public RadioElement(EModel model) {
        super(model);
    }

    @Override
    protected boolean isSingle() {
        return true;
    }
}
