/*
 * Settings screen for the customer module: it shows and changes the business-card recognition
 * mode, and lets the user re-fetch the full customer data. The three modes are built in onCreate
 * as DictItems with ids 1, 2 and 0, and the stored id is shown by name. Picking a mode opens
 * CrmDictsActivity with request code 4107, and the choice comes back as an OnSelectDictEvent
 * through EventBus. The EventBus calls in onCreate and onDestroy bracket the period in which
 * events reach this activity. The data re-fetch is confirmed in a dialog and shows a loading state
 * that ends when an OnSyncAllDataEvent with flag 2 arrives.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.cache.CustomerDictSync;
import com.pelvara.app.oa.crm.cache.VersionTable;
import com.pelvara.app.oa.crm.controller.BusinessCardController;
import com.pelvara.app.oa.crm.event.OnSelectDictEvent;
import com.pelvara.app.oa.crm.event.OnSyncAllDataEvent;
import com.pelvara.app.oa.crm.model.DictItem;
import com.pelvara.design.SafeClickListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class CrmSetupActivity extends RootActivity implements View.OnClickListener {

    /**
     * Built on the first click and reused after that.
     */
    private MaterialDialog clearDialog;
    private ArrayList<DictItem> dictItems = new ArrayList<>();
    /**
     * Shows the name of the stored recognition mode; updated by showSelected.
     */
    private TextView selectText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crm_setup);
        initToolbar();

        EventBus.getDefault().register(this);
        setTitle("设置");

        findViewById(R.id.crm_setup_btn).setOnClickListener(this);
        selectText = (TextView) findViewById(R.id.setup_select);

        DictItem item = new DictItem("本地识别", 1);
        // Checked once at creation, so the description does not change if the third-party app is
        // installed while this screen is open.
        boolean hasZbarInstalled = new BusinessCardController(this).isScanSupported();
        item.setDescription("需要安装第三方APP（" + (hasZbarInstalled ? "已安装" : "尚未安装") + "）");
        dictItems.add(item);

        DictItem item2 = new DictItem("网络识别", 2);
        item2.setDescription("无需安装第三方APP，建议wifi环境下使用");
        dictItems.add(item2);

        DictItem item3 = new DictItem("总是询问", 0);
        item3.setDescription("每次使用时询问识别方式");
        dictItems.add(item3);

        // If the stored id matches none of 0, 1 or 2, showSelected leaves selectText unchanged.
        int id = BusinessCardController.getRecognizeSetting();
        showSelected(id);

        findViewById(R.id.clear_data_btn).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (clearDialog == null) {
                    clearDialog = new MaterialDialog.Builder(CrmSetupActivity.this)
                            .content("获取客户管理完整数据")
                            .positiveText(getString(R.string.confirm))
                            .negativeText(getString(R.string.cancel))
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    // After dismissing, the loading state stays up until
                                    // onEvent(OnSyncAllDataEvent) sees flag 2.
                                    if (clearDialog.isShowing()) clearDialog.dismiss();
                                    showLoading();
                                    VersionTable.getInstance().initDefaults();
                                    CustomerDictSync.getInstance().refresh();
                                }
                            })
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    if (clearDialog.isShowing()) clearDialog.dismiss();
                                }
                            })
                            .build();
                }
                // The guard keeps repeated clicks from showing the same dialog twice.
                if (!clearDialog.isShowing()) clearDialog.show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.crm_setup_btn:
                // Holds a fresh copy of the stored choice so the picker opens with it marked; an
                // unknown stored id leaves this list empty.
                ArrayList<DictItem> selectedItems = new ArrayList<>();
                int id = BusinessCardController.getRecognizeSetting();
                for (DictItem item : dictItems) {
                    if (item.getId() == id) {
                        selectedItems.add(new DictItem(item.getName(), item.getId()));
                    }
                }
                // 4107 tags this request, so onEvent(OnSelectDictEvent) ignores selections made
                // for other screens.
                startActivity(CrmDictsActivity.getIntent(this,
                        selectedItems, dictItems, true, "选择拍名片方式", true, 4107));
                break;
            default:
                break;
        }
    }

    public static Intent buildIntent(Context context) {
        return new Intent(context, CrmSetupActivity.class);
    }

    private void showSelected(int id) {
        for (DictItem item : dictItems) {
            if (item.getId() == id) {
                selectText.setText(item.getName());
            }
        }
    }

    public void onEvent(OnSelectDictEvent event) {
        if (event.requestCode == 4107) {
            // Only the first selected item is used, and at least one must be present. The id is
            // saved first, then the label is updated.
            int id = event.selectedItems.get(0).getId();
            BusinessCardController.saveRecognizeSetting(id);
            showSelected(id);
        }
    }

    @Override
    protected void onDestroy() {
        // Paired with the EventBus call in onCreate, so events stop reaching this activity once it
        // is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 用户手动刷新数据
     */
    public void onEvent(OnSyncAllDataEvent event) {
        // Only flag 2 ends the loading state and shows the toast; other flags are ignored here.
        if (event.flag == 2) {
            dismissLoading();
            Toast.makeText(CrmSetupActivity.this, "手动同步数据成功", Toast.LENGTH_SHORT).show();
        }
    }
}
