/*
 * Bundles progress stages, custom field definitions and field rules into one serializable object.
 */
package com.pelvara.app.oa.crm.model;

import java.io.Serializable;
import java.util.List;

public class FeedRule implements Serializable {
    private static final long serialVersionUID = -7883744260292345857L;
    public List<ProgressStage> progressView;
    public List<CrmCustomFieldModel> customFieldItems;
    public List<FieldRule> fieldItems;
}
