/*
 * Base for the contract creation screens. It sets up item views, and it shows a date-time picker
 * whose choice comes back through onDateSelected with the caller's type tag. When showMenu is set,
 * it adds a create action to the toolbar. Picking a menu item goes through a repeat-click guard
 * and then checkInput, then sets uploadState to 0 and calls loadBlacklistStatus. The action
 * sheet's draft option does the same with uploadState 1 and skips checkInput. uploadState and
 * loadBlacklistStatus come from BaseCreateActivity, so the state must be set before that call.
 */
package com.pelvara.app.oa.projects.contract;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.BaseCreateActivity;
import com.pelvara.app.oa.projects.contract.view.GeneralItemView;
import com.pelvara.design.dialog.TimePickerDialog;
import com.pelvara.design.dialog.actionsheet.ActionSheetDialog;
import com.pelvara.design.dialog.actionsheet.ActionSheetItem;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ContractBaseCreateActivity extends BaseCreateActivity {

    /**
     * Read in both onCreateOptionsMenu and onOptionsItemSelected, so subclasses must set it before
     * the menu is created.
     */
    protected boolean showMenu = false;
    /**
     * Replaces both the title and the icon of the action_create item.
     */
    protected String createLabel = "创建";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected void initItemView(GeneralItemView view, String title, String hint, int type, boolean necessary) {
        view.setTitle(title);
        view.setContentHide(hint);
        view.showNecessaryMark(necessary);
        view.setItemViewType(type);
    }

    protected void showDatePicker(final int type, long date) {
        TimePickerDialog.Builder selectBuilder = new TimePickerDialog.Builder(this);
        selectBuilder.addFlags(7);

        selectBuilder.setPositiveListener(new TimePickerDialog.OnTimeClickListener() {
            @Override
            public void onClick(View view, int year, int month, int day, int hour, int minute, int second, int extra) {
                // Passes the picked time on with the type tag unchanged, so one callback can serve
                // several date fields.
                long dueTime = TimePickerDialog.toTimeMillis(year, month, day, hour, minute, second);
                onDateSelected(type, dueTime);
            }
        });

        // A date of 0 counts as unset, and the picker opens at the current time instead.
        if (date != 0) {
            selectBuilder.setDateMillis(date);
        } else {
            selectBuilder.setDateMillis(System.currentTimeMillis());
        }

        TimePickerDialog selectDialog = selectBuilder.build();
        selectDialog.show();
    }

    /**
     * 选择日期之后的回调
     * @param type
     * @param dueTime
     */
    protected void onDateSelected(int type, long dueTime) {}

    protected void showActionSheet() {
        List<ActionSheetItem> sheetItemList = new ArrayList<>();
        sheetItemList.add(new ActionSheetItem("保存草稿",new ActionSheetItem.ClickListener() {
            @Override
            public void onItemClick(View view, Dialog dialog) {
                dialog.dismiss();
                // The draft path sets uploadState to 1 before the blacklist check, while the menu
                // path sets 0.
                uploadState = 1;
                loadBlacklistStatus();
            }
        }));
        sheetItemList.add(new ActionSheetItem("取消创建", R.color.red_text,new ActionSheetItem.ClickListener() {
            @Override
            public void onItemClick(View view, Dialog dialog) {
                dialog.dismiss();
                finish();
            }
        }));
        sheetItemList.add(new ActionSheetItem("取消", R.color.official_blue,new ActionSheetItem.ClickListener() {
            @Override
            public void onItemClick(View view, Dialog dialog) {
                dialog.dismiss();
            }
        }));
        new ActionSheetDialog(this, sheetItemList, true).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is inflated only when showMenu is true; otherwise only the superclass's items
        // appear.
        if (showMenu) {
            getMenuInflater().inflate(R.menu.menu_contract, menu);
            menu.findItem(R.id.action_create).setTitle(createLabel);
            menu.findItem(R.id.action_create).setIcon(null);
            menu.findItem(R.id.action_create).setVisible(true);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (showMenu) {
            // A click blocked by StringUtils.canTrigger is consumed, returning true without
            // reaching the superclass.
            if (!StringUtils.canTrigger()) {
                return true;
            }
            // No item id is checked, so while showMenu is true, any selected item goes through
            // checkInput and submission. A false result from checkInput skips submission and
            // leaves uploadState unchanged.
            if (checkInput()) {
                uploadState = 0;
                loadBlacklistStatus();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * @return true 正常上传
     */
    protected boolean checkInput() {
        // The default reports success, so subclasses without images go straight to submission.
        return true;
    }
}
