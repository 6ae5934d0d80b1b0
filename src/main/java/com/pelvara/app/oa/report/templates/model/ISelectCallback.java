/*
 * Callback that hands back the list of items chosen in a selection.
 */
package com.pelvara.app.oa.report.templates.model;

import java.util.List;

public interface ISelectCallback {
    void onSelect(List<ISelectable> values);
}
