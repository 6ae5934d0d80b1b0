/*
 * Groups custom field definitions, a list of progress stage sets and field rules into one
 * serializable object.
 */
package com.pelvara.app.oa.crm.model;

import java.io.Serializable;
import java.util.List;

public class PreModel implements Serializable {
    private static final long serialVersionUID = -8867857369423800547L;
    public List<CrmCustomFieldModel> customFieldView;
    public List<ProgressStage> progressView;
    public FieldRuleModel fieldRule;
}
