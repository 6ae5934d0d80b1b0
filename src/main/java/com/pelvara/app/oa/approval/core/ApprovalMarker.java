/*
 * Contract for a container of form items keyed by string: items are added at a position and found
 * by key or by type, and the whole set can be checked for changes and submitted, with results
 * reported through an OptionsCallback.
 */
package com.pelvara.app.oa.approval.core;

import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;

import java.util.List;

/**
 * Desc: View 标记类，标记View的数据类型，方便对数据做统一处理
 **/
public interface ApprovalMarker {
    void onCreate(ApprovalOptionsModel options, boolean readOnly);

    void onDestroy();

    void addElement(ApprovalFormItem element, int position, int count) throws ElementExistException;

    ApprovalFormItem getElementByKey(String key) throws ElementNotExistException;

    List<ApprovalFormItem> getAllElements();

    List<ApprovalFormItem> getElementByType(String type) throws ElementNotExistException;

    boolean containsKey(String key);

    int getCount();

    boolean isEmpty();

    boolean checkChanged();

    void submit(OptionsCallback listener, boolean checkVacation);
}
