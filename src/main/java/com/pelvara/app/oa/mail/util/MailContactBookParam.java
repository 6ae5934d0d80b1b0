/*
 * Extends ContactBookParam with a list of preselected PersonalContact entries and a callback that
 * receives the chosen contacts.
 */
package com.pelvara.app.oa.mail.util;

import com.pelvara.app.oa.mail.model.PersonalContact;
import com.lanritor.contact.ContactBookParam;

import java.util.List;

public class MailContactBookParam extends ContactBookParam {
    public List<PersonalContact> selectedObj = null;
    /**
     * Builds a multi-select parameter with selectable departments and parentId -2. The given list
     * is stored by reference in selectedObj.
     */
    public static MailContactBookParam mailBuildMultiSelectParam(String title, List<PersonalContact> selectData, MailSelectCallback backCall) {
        MailContactBookParam param = new MailContactBookParam();
        param.title = title;
        param.parentId = -2;
        param.bSelectMode = true;
        param.bMultiSelect = true;
        param.bDepartSelectable = true;
        param.mailSelectBack = backCall;
        param.selectedObj = selectData;
        return param;
    }
    public MailSelectCallback mailSelectBack;

    public interface MailSelectCallback {
        boolean onSelect(List<PersonalContact> selectList, int from);
    }
}
