/*
 * A contact book tuned for approvals. Tapping a department opens a new instance of this screen
 * scoped to that department. Department rows show how many child departments they have. In
 * single-select mode the screen completes as soon as one contact is checked. Parameters travel
 * through AppHelper.stashByClass under the ContactBookActivity class key, not under this class.
 */
package com.pelvara.app.oa.approval.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.pelvara.lib.sdk.utils.AppHelper;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactManager;
import com.lanritor.contact.DepartObj;

/**
 * 通讯录联系人列表页面
 */

public class ApprovalContactBook extends ContactBookActivity {

    /**
     * Stashes param under ContactBookActivity.class and then starts this subclass. onContactClick
     * reuses this method to open nested department levels.
     */
    public static void runActivity(Context context, ContactBookParam param) {
        AppHelper.stashByClass(ContactBookActivity.class, param);
        context.startActivity(new Intent(context, ApprovalContactBook.class));
    }


    @Override
    protected void onContactRowClick(Contact contact) {
        // In select mode, a department row with at least one subdepartment is opened and a leaf
        // department is picked, never the company object. Plain contacts do nothing here.
        if (bookParam.bSelectMode && contact instanceof DepartObj) {
            if (!Contact.isCompanyObj(contact)) {
                if (!ContactManager.getInstance().getDepartsByParentId(contact.getId()).isEmpty()) {
                    onContactClick(contact);
                } else if (isSelectable(contact)) {
                    toggleContact(contact);
                }
            }
        }
    }

    @Override
    protected void onContactClick(Contact contact) {
        if (!Contact.isCompanyObj(contact)) {
            //进入子部门
            ContactBookParam param = (ContactBookParam) bookParam.clone();
            param.title = contact.getFullName();
            param.parentId = contact.getId();
            //重置数据源
            param.sourceItems = null;
            param.sourceSections = null;
            param.selectedIds = selectedIds;
            param.selectedGrayIds = bookParam.selectedGrayIds;
            attachCallbacks(param);
            runActivity(this, param);
        }
    }

    @Override
    protected void bindCheckBox(CheckBox cbSelect, final Contact contact) {
        // Rows that cannot be selected hide the checkbox entirely.
        if (isSelectable(contact)) {
            cbSelect.setFocusable(false);
            cbSelect.setFocusableInTouchMode(false);
            cbSelect.setVisibility(View.VISIBLE);
            // The old listener is removed before setChecked. Otherwise binding a recycled row
            // would fire toggleContact for its previous contact.
            cbSelect.setOnCheckedChangeListener(null);

            // Gray-selected ids show a disabled, unchecked box with no listener, so they can never
            // be toggled.
            if (bookParam.isGraySelected(contact.getId())) {
                //灰色已选
                cbSelect.setEnabled(false);
                cbSelect.setChecked(false);
            } else {
                cbSelect.setEnabled(true);
                cbSelect.setChecked(isContactSelected(contact));
                cbSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        toggleContact(contact);
                    }
                });
            }
        } else {
            cbSelect.setVisibility(View.GONE);
        }
    }

    @Override
    protected void toggleContact(Contact contact) {
        if (bookParam.isMultiSelect()) {
            super.toggleContact(contact);
        } else {
            //单选模式
            if (!bookParam.isGraySelected(contact.getId())) {
                long id = contact.getId();
                // Tapping the current pick clears it, and tapping another contact replaces it, so
                // selectedIds holds at most one id. For example, [5] then tap 7 gives [7], and
                // tapping 7 again gives [].
                if (selectedIds.contains(id)) {
                    selectedIds.remove(Long.valueOf(id));
                } else {
                    selectedIds.clear();
                    selectedIds.add(Long.valueOf(id));
                }
                //改变状态
                int index = items.indexOf(contact);
                // The whole list is refreshed because the previously selected row changes too.
                // index only guards the refresh.
                if (index != -1 && contactAdapter != null) {
                    contactAdapter.notifyDataSetChanged();
                }
                if (bookParam.selectDone != null) {
                    // The callback receives nCallerData as its count, and the screen closes only
                    // when the callback returns true.
                    if (bookParam.selectDone.onSelect(selectedIds, bookParam.nCallerData)) {
                        finish();
                    }
                } else {
                    // With no callback, the screen returns result code -1 (RESULT_OK) and closes.
                    setSelectionResult(selectedIds);
                    finish();
                }
            }

        }
    }

    @Override
    protected View getDepartView(int position, View convertView, ViewGroup parent) {
        // Reuses the base row, then replaces the number with the count of child departments. The
        // arrow and the number are hidden when the count is 0.
        View view = super.getDepartView(position, convertView, parent);
        DepartHolder holder = (DepartHolder) view.getTag();
        if (holder != null) {
            Object o = items.get(position);
            if (o instanceof DepartObj) {
                int size = ContactManager.getInstance().getChildDeparts(((DepartObj) o).getId()).size();
                holder.mNumber.setText(String.valueOf(size));
                holder.mRightArrow.setVisibility(size > 0 ? View.VISIBLE : View.GONE);
                holder.mNumber.setVisibility(size > 0 ? View.VISIBLE : View.GONE);
            }
        }
        return view;
    }

}
