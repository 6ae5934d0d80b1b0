/*
 * Shows one sales opportunity, either as a blank form for creating it or as a record for viewing
 * and editing it, and syncs it with the server through OpportunityApi. The launch extras decide
 * the mode: an id of -1 builds an editable form from a PreModel, and any other id loads the record
 * and allows edits one field at a time. fieldViews holds the six fixed field views first and the
 * generated custom field views after them. The opportunity model and these views are copied both
 * ways by fillOpportunityFromViews and fillViewsFromOpportunity. Picker screens return their
 * choices through EventBus events handled in the onEvent methods, and these save at once when the
 * page is not in create mode.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.associate.event.AssociateTypeEvent;
import com.pelvara.app.oa.associate.model.AssociateData;
import com.pelvara.app.oa.associate.model.AssociateType;
import com.pelvara.app.oa.associate.model.CustomerAssociateType;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.cache.OpportunityDictTable;
import com.pelvara.app.oa.crm.controller.CustomFieldViewBuilder;
import com.pelvara.app.oa.crm.controller.OpportunityApi;
import com.pelvara.app.oa.crm.event.OnOpportunityChangedEvent;
import com.pelvara.app.oa.crm.event.OnSelectDictEvent;
import com.pelvara.app.oa.crm.model.CrmCustomFieldModel;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.crm.model.DictItem;
import com.pelvara.app.oa.crm.model.FieldRule;
import com.pelvara.app.oa.crm.model.Opportunity;
import com.pelvara.app.oa.crm.model.PreModel;
import com.pelvara.app.oa.crm.util.CollectionUtils;
import com.pelvara.app.oa.crm.view.CanVerifyView;
import com.pelvara.app.oa.crm.view.CrmCustomEditText;
import com.pelvara.app.oa.crm.view.CrmCustomSelectItemView;
import com.pelvara.design.SafeClickListener;
import com.pelvara.design.dialog.TimePickerDialog;
import com.pelvara.design.widget.selectitem.EditableItem;
import com.pelvara.lib.sdk.utils.ActionThrottle;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.JsonUtils2;
import com.pelvara.lib.sdk.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 创建和查看商机页面
 */
public class CrmOpportunityActivity extends RootActivity {

    /**
     * Fixed form views bound by ButterKnife in onCreate; initData puts them first in fieldViews,
     * in a fixed order.
     */
    @BindView(R.id.et_amount)
    CrmCustomEditText mEtAmount;
    @BindView(R.id.et_name)
    CrmCustomEditText mEtOpportunityName;
    @BindView(R.id.item_customer)
    CrmCustomSelectItemView mItemCustomer;
    @BindView(R.id.item_expected_time)
    CrmCustomSelectItemView mItemTime;
    @BindView(R.id.item_level)
    CrmCustomSelectItemView mItemLevel;
    @BindView(R.id.et_desc)
    CrmCustomEditText mEtDesc;
    @BindView(R.id.scroll_layout)
    ScrollView mScrollLayout;
    @BindView(R.id.my_define_view_parent)
    LinearLayout customFieldLayoutParent;
    /**
     * Customer the opportunity belongs to; it is set from the launch extra or from the customer
     * event, and cleared when that event carries no data.
     */
    private CustomerModel customer;
    /**
     * Starts as an empty model so the create path can fill it from the PreModel; loadOpportunity
     * replaces it with the server copy.
     */
    private Opportunity opportunity;

    private boolean editable = true;            // 可以编辑，属于一个权限
    private boolean editMode = false;               // 页面是否处于可编辑模式
    private MaterialDialog exitDialog;      // 退出对话框
    /**
     * Whether the date dialog opened on a stored time (non-zero); the negative and cancel handlers
     * blank the label when it is false.
     */
    private boolean expectedTimeSet;
    private CustomFieldViewBuilder customFieldHelper;

    private ActionThrottle clickThrottle;  // 点击保存按钮的节流

    /**
     * All field views in form order: indexes below baseFieldCount are the fixed fields, and the
     * rest are custom fields in customFieldList order.
     */
    private List<View> fieldViews = new ArrayList<>();
    /**
     * Number of fixed fields (six); refreshCustomFields removes every view from this index onward.
     */
    private int baseFieldCount;
    /**
     * Level choices taken from the "level" field rule; their ids are matched against the
     * opportunity's level.
     */
    private ArrayList<DictItem> levelOptions = new ArrayList<>();
    /**
     * Holds only custom field views, mapped to their index in customFieldList, so a null lookup
     * marks a fixed field view.
     */
    private Map<View, Integer> viewIndexMap = new HashMap<>();
    /**
     * Reverse of viewIndexMap, from custom field index to view; collectCustomFieldValues reads
     * text values through it.
     */
    private SparseArray<View> indexViewMap = new SparseArray<>();
    private int selectedFieldIndex;              // 在自定义字段中被点击的字段在集合中的位置
    /**
     * Index in fieldViews, so it is offset by the fixed fields: with six fixed fields, custom
     * field 2 gives selectedFieldIndex 2 and selectedViewIndex 8.
     */
    private int selectedViewIndex;              // 被点击的视图的位置
    /**
     * The field the last validateForm stopped at, its message already shown; the form is
     * checked once per save, so the message shows once.
     */
    private View invalidView;

    /**
     * 跳转到商机详情页面
     *
     * @param oppid 用于查看或编辑
     */
    public static Intent getIntent(Context context, long oppid) {
        // No PreModel or customer; the real id makes initData take the view path.
        return getIntent(context, null, null, oppid);
    }

    /**
     * 跳转到创建商机页面
     *
     * @param model 用于创建商机
     */
    public static Intent getIntent(Context context, PreModel model) {
        return getIntent(context, model, null);
    }

    /**
     * 跳转到创建商机->添加客户情况
     */
    public static Intent getIntent(Context context, PreModel model, CustomerModel customer) {
        // An id of -1 is what initData treats as create mode.
        return getIntent(context, model, customer, -1L);
    }

    /**
     * 跳转到商机详情页面
     *
     * @param model    用于创建商机
     * @param customer 默认机会归属的客户
     * @param id       查看商机时需要
     */
    public static Intent getIntent(Context context, PreModel model, CustomerModel customer, long id) {
        // The extra keys here must match the keys initData reads back.
        Intent intent = new Intent(context, CrmOpportunityActivity.class);
        intent.putExtra("preModel", model);
        intent.putExtra("customer", customer);
        intent.putExtra("opportunityId", id);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crm_opportunity);
        ButterKnife.bind(this);
        // Pairs with the call in onDestroy; the onEvent methods below receive picker results
        // through this bus.
        EventBus.getDefault().register(this);
        // Save taps closer than 500 ms apart are dropped in onOptionsItemSelected.
        clickThrottle = new ActionThrottle(500L);
        opportunity = Opportunity.createEmpty();
        setupToolbar();
        initData();
    }

    /**
     * Sets up field keys and the field list, reads the launch extras, and then picks create or
     * view mode. Everything that reads fieldViews depends on the six fixed views being added
     * first.
     */
    private void initData() {
        // Only these four views get a field key here; applyFieldRules skips any view whose key is
        // empty.
        mEtAmount.setParamsField("expectedAmount");
        mItemTime.setParamsField("expectedTime");
        mItemLevel.setParamsField("level");
        mEtDesc.setParamsField("description");
        fieldViews.add(mEtOpportunityName);
        fieldViews.add(mItemCustomer);
        fieldViews.add(mEtAmount);
        fieldViews.add(mItemTime);
        fieldViews.add(mItemLevel);
        fieldViews.add(mEtDesc);
        // Must be taken before addCustomFields appends custom views.
        baseFieldCount = fieldViews.size(); // 记录基本字段的个数
        // Missing extra defaults to -1, which means create.
        long opportunityId = getIntent().getLongExtra("opportunityId", -1L);
        customer = (CustomerModel) getIntent().getSerializableExtra("customer");
        PreModel preModel = (PreModel) getIntent().getSerializableExtra("preModel");
        if (preModel != null) {
            opportunity.item.customFieldList = preModel.customFieldView;
            opportunity.fieldRule = preModel.fieldRule;
            // Uses only the first progress; its stage items are sorted first so the default stage
            // is the first item in sorted order.
            if (preModel.progressView != null && preModel.progressView.size() > 0) {
                opportunity.progressStage = preModel.progressView.get(0);
                Collections.sort(opportunity.progressStage.progressStageItem);
                opportunity.item.progressId = opportunity.progressStage.id;
                // 设置默认的阶段
                opportunity.item.stageId = opportunity.progressStage.progressStageItem.get(0).id;
            }
        }
        // Create path order: setEditMode runs first so addCustomFields builds editable custom
        // views with click listeners, and rules and level are applied after all views exist.
        if (opportunityId == -1L) {
            // 创建商机
            setTitle("添加商机");
            setEditMode(true);
            addCustomFields();
            applyFieldRules();
            bindLevel();
            // A customer passed in is fixed and cannot be changed; otherwise tapping the row opens
            // the customer picker.
            if (customer != null) {
                mItemCustomer.setContent(customer.getName());
                mItemCustomer.setEditable(false);
                mItemCustomer.setEnabled(false);
            } else {
                mItemCustomer.setEditable(true);
                mItemCustomer.setOnClickListener(itemClickListener);
            }
        } else {
            // 查看商机信息
            setTitle("商机信息");
            setEditMode(false);
            // Rules, level and field values are applied only after the record arrives in
            // loadOpportunity.
            loadOpportunity(opportunityId);
        }
    }

    /**
     * Fetches the record under a loading indicator. A missing record or one without
     * OPPORTUNITY_ACCESS shows a toast and closes the page. Otherwise it becomes the current
     * model, edit permission comes from OPPORTUNITY_EDIT, and rules, level and views are refreshed
     * in that order.
     */
    private void loadOpportunity(long opportunityId) {
        showLoading();
        OpportunityApi.getOpportunityView(this, opportunityId, new OpportunityApi.OpportunityCallback() {
            @Override
            public void onSuccess(Object data) {
                dismissLoading();
                Opportunity oppo = (Opportunity) data;
                if (oppo == null || oppo.operations == null || !oppo.operations.contains("OPPORTUNITY_ACCESS")) {
                    Toast.makeText(CrmOpportunityActivity.this, R.string.crm_no_permission_view_opportunity,
                            Toast.LENGTH_SHORT).show();
                    CrmOpportunityActivity.this.finish();
                } else {
                    opportunity = oppo;
                    editable = opportunity.operations.contains("OPPORTUNITY_EDIT");
                    applyFieldRules();
                    bindLevel();
                    fillViewsFromOpportunity();
                }
            }

            @Override
            public void onFailed(String error) {
                dismissLoading();
                // On failure only a toast is shown, and the page keeps whatever it showed before.
                Toast.makeText(CrmOpportunityActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Sends the new item to the server. On success it stores the returned id, notifies listeners
     * after a short delay, and optionally returns a result before closing.
     */
    private void createOpportunity() {
        showLoading();
        OpportunityApi.createOpportunity(this, opportunity.item, new OpportunityApi.OpportunityCallback() {
            @Override
            public void onSuccess(Object data) {
                dismissLoading();
                // In the create callback, data is taken as the new id (a Long).
                opportunity.item.setId((Long) data);
                Toast.makeText(CrmOpportunityActivity.this, "创建商机成功", Toast.LENGTH_SHORT).show();
                AppHelper.runOnUiThreadShortDelay(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new OnOpportunityChangedEvent());
                    }
                });
                // A caller that set create_need_result gets back a JSON string with the new id and
                // name under create_result_data.
                if (getIntent().getBooleanExtra("create_need_result", false)) {
                    JSONObject jsonObject = new JSONObject();
                    JsonUtils2.putObject(jsonObject, "id", opportunity.item.getId());
                    JsonUtils2.putObject(jsonObject, "name", opportunity.item.getName());
                    Intent data2 = new Intent();
                    data2.putExtra("create_result_data", jsonObject.toString());
                    setResult(RESULT_OK, data2);
                }
                CrmOpportunityActivity.this.finish();
            }

            @Override
            public void onFailed(String error) {
                dismissLoading();
                Toast.makeText(CrmOpportunityActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Sends the edited item. A zero result counts as success: listeners are notified and the
     * record is reloaded so the views show the server state.
     */
    private void updateOpportunity() {
        showLoading();
        OpportunityApi.updateOpportunity(this, opportunity.item, new OpportunityApi.OpportunityCallback() {
            @Override
            public void onSuccess(Object data) {
                dismissLoading();
                int result = (int) data;
                // A non-zero result returns quietly, with no toast and no reload.
                if (result != 0) {
                    return;
                }
                Toast.makeText(CrmOpportunityActivity.this, "修改商机成功", Toast.LENGTH_SHORT).show();
                AppHelper.runOnUiThreadShortDelay(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new OnOpportunityChangedEvent());
                    }
                });
                loadOpportunity(opportunity.item.id);
            }

            @Override
            public void onFailed(String error) {
                dismissLoading();
                Toast.makeText(CrmOpportunityActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Edit texts are switched on or off, but select views are only switched on here. In initData
     * this runs before custom fields exist, so it touches only the fixed views.
     */
    private void setEditMode(boolean isEditMode) {
        editMode = isEditMode;
        for (View edit2 : fieldViews) {
            if (edit2 instanceof CrmCustomEditText) {
                ((EditableItem) edit2).setEditable(editMode);
            }
            if (editMode && edit2 instanceof CrmCustomSelectItemView) {
                ((CrmCustomSelectItemView) edit2).setEditable(true);
                edit2.setOnClickListener(itemClickListener);
            }
        }
    }

    /**
     * 应用字段规则, 确定隐藏或显示, 以及必不必填
     */
    private void applyFieldRules() {
        List<FieldRule> fieldRules = opportunity.fieldRule.items;
        Map<String, Object> fieldMap = new HashMap<>();
        if (fieldRules != null) {
            for (FieldRule fr : fieldRules) {
                // If two rules share a field key, the later rule replaces the earlier one.
                fieldMap.put(fr.field, fr);
            }
        }
        for (View view : fieldViews) {
            if (view instanceof CrmCustomEditText) {
                CrmCustomEditText editText = (CrmCustomEditText) view;
                String field = editText.getParamsField();
                if (!TextUtils.isEmpty(field)) {
                    boolean required = fieldMap.containsKey(field) && ((FieldRule) fieldMap.get(field)).hidden == 0 && ((FieldRule) fieldMap.get(field)).required == 1;
                    editText.setRequired(required);
                    editText.setVisibility(fieldMap.containsKey(field) && ((FieldRule) fieldMap.get(field)).hidden == 1 ? View.GONE : View.VISIBLE);
                    // 更新标题
                    if (fieldMap.containsKey(field) && !TextUtils.isEmpty(((FieldRule) fieldMap.get(field)).fieldName)) {
                        editText.setTitle(((FieldRule) fieldMap.get(field)).fieldName);
                    }
                }
            } else if (view instanceof CrmCustomSelectItemView) {
                CrmCustomSelectItemView selectItemView = (CrmCustomSelectItemView) view;
                String field = selectItemView.getParamsField();
                if (!TextUtils.isEmpty(field)) {
                    boolean required = fieldMap.containsKey(field) && ((FieldRule) fieldMap.get(field)).hidden == 0 && fieldMap.containsKey(field) && ((FieldRule) fieldMap.get(field)).required == 1;
                    selectItemView.setRequired(required);
                    selectItemView.setVisibility(fieldMap.containsKey(field) && ((FieldRule) fieldMap.get(field)).hidden == 1 ? View.GONE : View.VISIBLE);
                    // 更新标题
                    if (fieldMap.containsKey(field) && !TextUtils.isEmpty(((FieldRule) fieldMap.get(field)).fieldName)) {
                        selectItemView.setTitle(((FieldRule) fieldMap.get(field)).fieldName);
                    }
                }

            }
        }
    }

    /**
     * Fills levelOptions from the options of the "level" rule and shares them with
     * OpportunityDictTable. It then shows the name of the option whose id equals the current
     * level. When no rule supplies options, any earlier options are kept.
     */
    private void bindLevel() {
        List<FieldRule> fieldRules = opportunity.fieldRule.items;
        if (CollectionUtils.isNotEmpty(fieldRules)) {
            for (FieldRule fr : fieldRules) {
                if (TextUtils.equals(fr.field, "level")) {
                    if (CollectionUtils.isNotEmpty(fr.options)) {
                        levelOptions.clear();
                        levelOptions.addAll(fr.options);
                    }
                }
            }
            OpportunityDictTable.getInstance().setStages(levelOptions);
        }

        // Example: level 2 shows the name of the option with id 2; if no option has that id, the
        // label is left unchanged.
        for (DictItem item : levelOptions) {
            if (opportunity.item.getLevel() == item.getId()) {
                mItemLevel.setContent(item.getName());
                break;
            }
        }

    }

    /**
     * 为自定义字段创建视图并加入字段列表
     */
    private void addCustomFields() {
        List<CrmCustomFieldModel> customFields = opportunity.item.customFieldList;
        if (customFields != null) {
            if (customFieldHelper == null) {
                customFieldHelper = new CustomFieldViewBuilder(this, customFieldLayoutParent);
            }
            customFieldHelper.setEditable(editMode);
            int size = customFields.size();
            for (int i = 0; i < size; i++) {
                CrmCustomFieldModel field = customFields.get(i);
                View fieldView;
                if (i == 0) {
                    if (size == 1) {
                        fieldView = customFieldHelper.createFirstUndividedField(field);
                    } else {
                        fieldView = customFieldHelper.createFirstField(field);
                    }
                } else if (i == size - 1) {
                    fieldView = customFieldHelper.createFieldHidingDivider(field);
                } else {
                    fieldView = customFieldHelper.createField(field);
                }
                // In edit mode only select views get the listener, since edit texts are typed into
                // directly. In view mode any view gets it when editing is allowed.
                if (editMode && fieldView instanceof CrmCustomSelectItemView) {
                    fieldView.setOnClickListener(itemClickListener);
                } else if (!editMode && editable) {
                    fieldView.setOnClickListener(itemClickListener);
                }
                // Appended after the fixed fields, and registered under index i in both lookup
                // maps.
                fieldViews.add(fieldView);
                viewIndexMap.put(fieldView, i);
                indexViewMap.put(i, fieldView);
            }
        }
    }

    /**
     * 去掉自定义字段的视图, 然后重新添加
     */
    private void refreshCustomFields() {
        int size = fieldViews.size();
        if (size > baseFieldCount) {
            for (int i = size - 1; i >= baseFieldCount; i--) {
                customFieldLayoutParent.removeView(fieldViews.get(i));
                fieldViews.remove(i);
            }
        }
        addCustomFields();
    }

    /**
     * Matches by identity and returns -1 when the view is not in fieldViews.
     */
    private int indexOfView(View view) {
        if (view == null || fieldViews == null) return -1;
        int size = fieldViews.size();
        for (int i = 0; i < size; i++) {
            if (view == fieldViews.get(i)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Shared tap handler. The fixed select views are matched by id first; other edit texts open a
     * full-screen text editor; other select views are custom fields handled by their type.
     */
    private View.OnClickListener itemClickListener = new SafeClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (v.getId() == R.id.item_expected_time) {
                showDateTimePicker(mItemTime);
            } else if (v.getId() == R.id.item_level) { // 商机级别
                if (CollectionUtils.isNotEmpty(levelOptions)) {
                    ArrayList<DictItem> selectedLevelItemList = new ArrayList<>();
                    // Preselects the current level in the picker when that level matches an
                    // option.
                    DictItem item = findDictItem(levelOptions, opportunity.item.getLevel());
                    if (item != null) {
                        selectedLevelItemList.add(item);
                    }
                    Intent intent = CrmDictsActivity.getIntent(CrmOpportunityActivity.this, selectedLevelItemList, levelOptions, true,
                            "商机级别", true, 4098);
                    startActivity(intent);
                }
            } else if (v.getId() == R.id.item_customer) { // 选择客户
                List selectedData = new ArrayList<>();
                if (customer != null) {
                    selectedData.add(customer);
                }
                // Passes the current customer, if any, as the preselected entry.
                SelectCustomerActivity.runActivity(CrmOpportunityActivity.this, SelectCustomerActivity.SINGLE_SELECT_CUSTOMER,
                        SelectCustomerActivity.CUSTOMER_ME_RESPONSIBLE, selectedData, null);
            } else if (v instanceof CrmCustomEditText) {
                final CrmCustomEditText editText = (CrmCustomEditText) v;
                String text = editText.getContent();
                // The amount is shown with grouping commas, so they are removed before editing:
                // "1,234.50" becomes "1234.50".
                if (!text.isEmpty() && v == mEtAmount) {
                    text = text.replace(",", ""); // 为编辑内容去掉特殊符号
                }
                Intent intent = CrmUpdateActivity.getIntent(CrmOpportunityActivity.this, editText.getTitle(), editText.maxLength(),
                        editText.isRequired(), text, editText.getInputType(), new CrmUpdateActivity.CrmTextCallback() {
                            @Override
                            public void onResult(String text) {
                                editText.setText(text);
                                fillOpportunityFromViews();
                                if (validateForm()) {
                                    fillOpportunityFromViews();
                                    updateOpportunity();
                                } else {
                                    clickInvalidField();
                                }
                            }
                        });
                startActivity(intent);
            } else if (v instanceof CrmCustomSelectItemView) {
                // Only custom select views reach here, so the map lookup finds them; both indexes
                // are kept for the 4135 result in onEvent.
                selectedFieldIndex = viewIndexMap.get(v);
                CrmCustomFieldModel field = opportunity.item.customFieldList.get(selectedFieldIndex);
                selectedViewIndex = indexOfView(v);
                // Type 7 fields use the date picker; other types use the option picker, with
                // multiple choice only for type 10.
                if (field.type == 7) {
                    showDateTimePicker((CrmCustomSelectItemView) v);
                } else {
                    boolean isMultiple = field.type == 10;
                    String title = field.name;
                    Intent intent = CrmDictsActivity.getIntent(CrmOpportunityActivity.this, field.optionList.selectedItemList, field.optionList.optionItemList,
                            isMultiple, title, field.required == 1, 4135);
                    startActivity(intent);
                }
            }
        }
    };

    /**
     * Opens the date dialog for the expected-time row or a custom date field. Choosing a date only
     * changes the label. Confirm or clear writes to the model and, outside create mode, saves at
     * once after validation.
     */
    private void showDateTimePicker(final CrmCustomSelectItemView selectView) {
        AndroidUtils.hideKeyboard(this);
        final TimePickerDialog.Builder dateDialog = new TimePickerDialog.Builder(this)
                .addFlags(7)
                .setDateSetListener(new TimePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(int year, int month, int day, int hour, int minute, int second, int halfDay) {
                        long time = TimePickerDialog.toTimeMillis(year, month, day, hour, minute, second);
                        // This updates only the label; the model is left unchanged.
                        selectView.setContent(DateUtils.formatDateIso(String.valueOf(time)));
                    }
                })
                .setNegativeListener(new TimePickerDialog.OnTimeClickListener() {
                    @Override
                    public void onClick(View v,
                                        int year, int month, int day, int hour, int minute, int second, int halfDay) {
                        long time = TimePickerDialog.toTimeMillis(year, month, day, hour, minute, second);
                        // Labels the picker's current time if the dialog opened on a stored time,
                        // and blanks the label otherwise; cancel below does the same.
                        if (expectedTimeSet) {
                            selectView.setContent(DateUtils.formatDateIso(String.valueOf(time)));
                        } else {
                            selectView.setContent("");
                        }
                    }
                })
                .setPositiveListener(new TimePickerDialog.OnTimeClickListener() {
                    @Override
                    public void onClick(View v,
                                        int year, int month, int day, int hour, int minute, int second, int halfDay) {
                        long time = TimePickerDialog.toTimeMillis(year, month, day, hour, minute, second);
                        // Outside create mode a confirmed date is saved at once, but only when the
                        // whole form is valid; in create mode it just waits for Save.
                        if (!editMode) {
                            if (validateForm()) {
                                setFieldTime(selectView, time);
                                updateOpportunity();
                            } else {
                                clickInvalidField();
                            }
                        } else {
                            setFieldTime(selectView, time);
                        }
                    }
                })
                .setCancelListener(new TimePickerDialog.OnTimeCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog, int year, int month, int day, int hour, int minute, int second, int halfDay) {
                        long time = TimePickerDialog.toTimeMillis(year, month, day, hour, minute, second);
                        if (expectedTimeSet) {
                            selectView.setContent(DateUtils.formatDateIso(String.valueOf(time)));
                        } else {
                            selectView.setContent("");
                        }
                    }
                });
        // Only custom fields are in viewIndexMap, so only they offer clear; the expected-time row
        // does not.
        if (viewIndexMap.get(selectView) != null) { // 字段可清空
            dateDialog.setClearListener(new TimePickerDialog.OnClearListener() {
                @Override
                public void onClear() {
                    selectView.setContent("");
                    if (!editMode) {
                        if (validateForm()) {
                            // -1 marks a cleared time; setFieldTime turns it into an empty value.
                            setFieldTime(selectView, -1L);
                            updateOpportunity();
                        } else {
                            clickInvalidField();
                        }
                    } else {
                        setFieldTime(selectView, -1L);
                    }
                }
            });
        }
        if (selectView.getId() == R.id.item_expected_time) {
            // The initial time comes from expectedTime or from the custom field's stored value
            // parsed as a long.
            initDateDialog(selectView, dateDialog, opportunity.item.getExpectedTime());
        } else {
            initDateDialog(selectView, dateDialog, StringUtils.toLong(opportunity.item.customFieldList.get(viewIndexMap.get(selectView)).value));
        }
        dateDialog.build().show();
    }

    /**
     * A time of 0 means unset: the dialog and the label start at the current time and
     * expectedTimeSet is false, so a negative or cancel blanks the label again. Any other value is
     * shown as given.
     */
    private void initDateDialog(CrmCustomSelectItemView selectView, TimePickerDialog.Builder dateDialog, long initMills) {
        if (initMills == 0) { // 时间没给
            expectedTimeSet = false;
            long now = System.currentTimeMillis();
            dateDialog.setDateMillis(now);
            selectView.setContent(DateUtils.formatDateIso(String.valueOf(now)));
        } else {
            expectedTimeSet = true;
            selectView.setContent(DateUtils.formatDateIso(String.valueOf(initMills)));
            dateDialog.setDateMillis(initMills);
        }
    }

    /**
     * Custom fields store the time as a millisecond string, or "" for -1. The expected time stores
     * the value as given.
     */
    private void setFieldTime(CrmCustomSelectItemView field, long time) {
        if (field.getId() == R.id.item_expected_time) { // 预计成交时间
            opportunity.item.setExpectedTime(time);
        } else { // 自定义字段的时间
            CrmCustomFieldModel t = opportunity.item.customFieldList.get(viewIndexMap.get(field));
            if (time == -1L) { // 时间被清空
                t.value = "";
            } else {
                t.value = String.valueOf(time);
            }
        }
    }

    /**
     * Returns the first option with a matching id, or null when the list is empty or has no match.
     */
    private DictItem findDictItem(List<DictItem> options, int id) {
        if (CollectionUtils.isNotEmpty(options)) {
            for (DictItem item : options) {
                if (item.getId() == id) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Copies the fixed text fields and the custom text values into the model. Dates and choices
     * are written when they are picked, so they are not read here.
     */
    private void fillOpportunityFromViews() {
        opportunity.item.setName(mEtOpportunityName.getContent());
        if (TextUtils.isEmpty(mEtAmount.getContent())) {
            opportunity.item.setExpectedAmount(0.0);
        } else {
            // Grouping commas are removed before parsing: "1,234.50" gives 1234.5; an empty amount
            // gives 0.0.
            opportunity.item.setExpectedAmount(StringUtils.toDouble(mEtAmount.getContent().replace(",", "")));
        }
        opportunity.item.setDescription(mEtDesc.getContent());
        // A customer id of 0 is ignored, so the model keeps its current customer id.
        if (customer != null && customer.getId() != 0) {
            opportunity.item.setCustomerId(customer.getId());
        }
        collectCustomFieldValues();
    }

    /**
     * Reads the text of custom fields of type 1 and type 4 into their models; other types are left
     * as they are.
     */
    private void collectCustomFieldValues() {
        List<CrmCustomFieldModel> fields = opportunity.item.customFieldList;
        if (fields != null) {
            int size = fields.size();
            for (int i = 0; i < size; i++) {
                View view = indexViewMap.get(i);
                CrmCustomFieldModel field = fields.get(i);
                if (field.type == 1) {
                    field.value = ((CrmCustomEditText) view).getText();
                } else if (field.type == 4) {
                    String content = ((CrmCustomEditText) view).getText();
                    // Type 4 input loses a trailing dot: "12." is stored as "12".
                    if (content.endsWith(".")) {
                        content = content.substring(0, content.length() - 1);
                    }
                    field.value = content;
                }
            }
        }
    }

    private void fillViewsFromOpportunity() {
        mEtOpportunityName.setText(opportunity.item.getName());
        mItemCustomer.setContent(opportunity.item.customerName);
        // Example: 1234.5 shows as "1,234.50" and 1234567.891 as "1,234,567.89";
        // fillOpportunityFromViews removes the commas again.
        DecimalFormat format = new DecimalFormat("###,###.##");
        format.setMinimumFractionDigits(2);
        String amount = format.format(opportunity.item.getExpectedAmount());
        mEtAmount.setText(amount);
        if (opportunity.item.getExpectedTime() != 0) {
            mItemTime.setContent(DateUtils.formatDateIso(String.valueOf(opportunity.item.getExpectedTime())));
        }
        mEtDesc.setText(opportunity.item.getDescription());
        // Custom views are rebuilt for the loaded fields, then their text is read back so the
        // models match what the views show.
        refreshCustomFields();
        collectCustomFieldValues();
        updateEditState();
    }

    /**
     * Without edit permission, edit texts are disabled and select views made read-only. With
     * permission, every view except the customer row opens its per-field editor when tapped.
     */
    private void updateEditState() {
        if (!editable) {
            for (View view : fieldViews) {
                if (view instanceof CrmCustomEditText) {
                    view.setEnabled(false);
                } else if (view instanceof CrmCustomSelectItemView) {
                    ((CrmCustomSelectItemView) view).setEditable(false);
                }
            }
        } else {
            for (View view : fieldViews) {
                if (view == mItemCustomer) { // 编辑商机不能改客户
                    mItemCustomer.setEditable(false);
                } else {
                    view.setOnClickListener(itemClickListener);
                }
            }
        }
    }

    /**
     * Checks visible fields only. The amount's integer part may have at most 12 characters and its
     * decimal part at most 2: "1234567890123" fails the first rule and "12.345" fails the second.
     */
    private boolean validateForm() {
        for (View view : fieldViews) {
            invalidView = view;
            if (view instanceof CanVerifyView && view.getVisibility() == View.VISIBLE && !((CanVerifyView) view).verify()) {
                return false;
            }
            if (view == mEtAmount && mEtAmount.getVisibility() == View.VISIBLE) {
                String content = mEtAmount.getContent().replace(",", "");
                // An empty amount splits to a single empty part and passes both checks.
                String[] numbers = content.split("\\.");
                if (numbers[0].length() > 12) {
                    Toast.makeText(this, "商机成交金额整数位不能超过12位", Toast.LENGTH_SHORT).show();
                    return false;
                }
                if (numbers.length > 1 && numbers[1].length() > 2) {
                    Toast.makeText(this, "商机成交金额小数位不能超过2位", Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
        }
        invalidView = null;
        return true;
    }

    /**
     * Opens the first invalid field's editor after a 100 ms delay by simulating a tap on it.
     */
    private void clickInvalidField() {
        final View invalid = invalidView;
        if (invalid != null) {
            AppHelper.runOnUiThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    invalid.performClick();
                }
            }, 100L);
        }
    }

    /**
     * Custom views are positioned inside customFieldLayoutParent, so their offset is added to get
     * the scroll position. Fixed views use their own top.
     */
    private void scrollToInvalidField() {
        View invalid = invalidView;
        if (invalid != null) {
            if (viewIndexMap.get(invalid) == null) {
                mScrollLayout.scrollTo(0, invalid.getTop());
            } else {
                mScrollLayout.scrollTo(0, invalid.getTop() + customFieldLayoutParent.getTop());
            }
            // Select views are made focusable so requestFocus can land on them, and the keyboard
            // is hidden first.
            if (invalid instanceof CrmCustomSelectItemView) {
                AndroidUtils.hideKeyboard(this);
                invalid.setFocusable(true);
                invalid.setFocusableInTouchMode(true);
            }
            invalid.requestFocus();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The Save item exists only in create mode; view mode saves each field separately.
        if (editMode) {
            getMenuInflater().inflate(R.menu.crm_right_text, menu);
            MenuItem item = menu.findItem(R.id.tv_right);
            item.setTitle("保存");
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.tv_right) {
            if (clickThrottle.isThrottled()) {
                return super.onOptionsItemSelected(item);
            }
            // Save only ever creates a record; edits to an existing record are saved from the
            // per-field handlers.
            if (editMode) {
                if (validateForm()) {
                    fillOpportunityFromViews();
                    createOpportunity();
                } else {
                    scrollToInvalidField();
                }
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Asks before leaving create mode when any edit text has content; select views are not
        // checked.
        if (editMode && hasFormInput()) {
            showExitDialog();
        } else {
            super.onBackPressed();
        }
    }

    private boolean hasFormInput() {
        for (View view : fieldViews) {
            if (view instanceof CrmCustomEditText) {
                CrmCustomEditText editText = (CrmCustomEditText) view;
                if (!TextUtils.isEmpty(editText.getContent())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The dialog is built once and reused. Confirm dismisses it and closes the page; the other
     * button only dismisses it.
     */
    private void showExitDialog() {
        if (exitDialog == null) {
            exitDialog = new MaterialDialog.Builder(this)
                    .content("是否确定退出编辑?")
                    .positiveText(getString(R.string.confirm))
                    .negativeText(getString(R.string.cancel))
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            if (exitDialog.isShowing()) {
                                exitDialog.dismiss();
                            }
                            finish();
                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            if (exitDialog.isShowing()) {
                                exitDialog.dismiss();
                            }
                        }
                    })
                    .build();
        }
        if (!exitDialog.isShowing()) {
            exitDialog.show();
        }
    }

    /**
     * Handles picker results: 4098 sets the level and 4135 replaces a custom field's selected
     * options. Outside create mode the form is then saved when valid.
     */
    public void onEvent(OnSelectDictEvent event) {
        int requestCode = event.requestCode;
        List<DictItem> selectedItems = event.selectedItems;
        if (requestCode == 4098) { // 级别
            opportunity.item.setLevel(selectedItems.get(0).getId());
            // 按级别id在选项中查找
            if (!levelOptions.isEmpty()) {
                DictItem levelItem = findDictItem(levelOptions, opportunity.item.getLevel());
                if (opportunity.item.getLevel() > 0 && levelItem != null) {
                    mItemLevel.setContent(levelItem.getName());
                } else {
                    mItemLevel.setContent("");
                }
            }

            // The first selected item's name is the label finally shown.
            if (CollectionUtils.isNotEmpty(selectedItems)) {
                mItemLevel.setContent(selectedItems.get(0).getName());
            }

        } else if (requestCode == 4135) { // 自定义字段
            List<CrmCustomFieldModel> fields = opportunity.item.customFieldList;
            // selectedViewIndex is -1 when the tapped view was not found in fieldViews, so the
            // result is ignored.
            if (selectedViewIndex != -1) {
                if (fields.get(selectedFieldIndex).optionList.selectedItemList == null) {
                    fields.get(selectedFieldIndex).optionList.selectedItemList = new ArrayList<>();
                }
                if (selectedItems != null) {
                    fields.get(selectedFieldIndex).optionList.selectedItemList.clear();
                    if (!selectedItems.isEmpty()) {
                        fields.get(selectedFieldIndex).optionList.selectedItemList.addAll(selectedItems);
                    }
                    setDictContent((CrmCustomSelectItemView) fieldViews.get(selectedViewIndex), selectedItems);
                }
            }
        }
        // In create mode the choice is only kept in the model until Save is pressed.
        if (!editMode) {
            if (validateForm()) {
                fillOpportunityFromViews();
                updateOpportunity();
            } else {
                clickInvalidField();
            }
        }
    }

    /**
     * Applies a customer choice: the first entry becomes the customer, and an empty list clears
     * the customer and sets its id to 0.
     */
    public void onEvent(AssociateTypeEvent event) {
        AssociateType type = event.getAssociateType();
        if (type instanceof CustomerAssociateType) { // 客户类型
            List<AssociateData> data = type.getData();
            if (!data.isEmpty()) {
                customer = CustomerModel.convertAssociate(data.get(0));
                mItemCustomer.setContent(customer.getName());
                opportunity.item.setCustomerId(customer.getId());
            } else {
                customer = null;
                mItemCustomer.setContent("");
                opportunity.item.setCustomerId(0L);
            }
        }
    }

    /**
     * Joins the selected names with "、" and drops the trailing separator: A and B show as "A、B".
     * Items with id -1 add no text. The tag ends up holding the last item (an empty-name copy for
     * id -1).
     */
    private void setDictContent(CrmCustomSelectItemView mItemDic, List<DictItem> selectedItemList) {
        StringBuilder sb = new StringBuilder();
        if (!selectedItemList.isEmpty()) {
            DictItem item;
            for (int i = 0, size = selectedItemList.size(); i < size; i++) {
                item = selectedItemList.get(i);
                if (item.getId() == -1) {
                    sb.append("");
                    mItemDic.setTag(new DictItem("", item.getId()));
                } else {
                    sb.append(item.getName());
                    sb.append("、");
                    mItemDic.setTag(item);
                }
            }
            // 去掉末尾的分隔符
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
            }
        }
        mItemDic.setContent(sb.toString());
    }

    @Override
    protected void onDestroy() {
        // Undoes the registration made in onCreate, so no more events reach this page after it is
        // destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

}
