/*
 * Shows the opportunity funnel statistics for a chosen department or person scope and time period.
 * The scope ids and the period index are stored in per-user SharedPreferences and restored at
 * start; a deep link can supply the scope instead. Changing the scope in the contact picker or the
 * period in the popup saves the choice and calls loadFunnel. loadFunnel posts the saved scope and
 * period key and fills the funnel view and the win and loss counts. Tapping a funnel stage shows
 * its details. Opportunity change events reload the data.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.airbnb.deeplinkdispatch.DeepLink;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.controller.ContactScopeLoader;
import com.pelvara.app.oa.crm.event.OnFunnelStatisticChangedEvent;
import com.pelvara.app.oa.crm.event.OnOpportunityChangedEvent;
import com.pelvara.app.oa.crm.model.FunnelData;
import com.pelvara.app.oa.crm.model.FunnelModel;
import com.pelvara.app.oa.crm.util.CollectionUtils;
import com.pelvara.app.oa.crm.view.FunnelView;
import com.pelvara.app.oa.crm.view.OneLinkagePopupWindow;
import com.pelvara.design.SafeClickListener;
import com.pelvara.design.widget.iconview.IconCompoundText;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactGroup;
import com.lanritor.contact.ContactManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import de.greenrobot.event.EventBus;

/**
 * 商机漏斗
 */
@DeepLink("qywzk://crm/statistics/opportunityfunnel")
public class FunnelStatisticsActivity extends RootActivity {

    @BindView(R.id.layout_funnel)
    FunnelView layout_funnel;
    @BindView(R.id.textview_funnel_name)
    TextView textview_funnel_name;
    @BindView(R.id.textview_funnel_percentage)
    TextView textview_funnel_percentage;
    @BindView(R.id.textview_funnel_countnumber)
    TextView textview_funnel_countnumber;
    @BindView(R.id.textview_funnel_stageAmount)
    TextView textview_funnel_stageAmount;
    @BindView(R.id.textview_funnel_wincount)
    TextView textview_funnel_wincount;
    @BindView(R.id.textview_funnel_lostcount)
    TextView textview_funnel_lostcount;
    @BindView(R.id.textview_funnel_nodata)
    TextView textview_funnel_nodata;

    public static Intent getIntent(Context context){
        return new Intent(context, FunnelStatisticsActivity.class);
    }

    private Drawable arrowDownDrawable;

    /**
     * The last successful response; the stage select listener reads its items.
     */
    private FunnelData funnelData;
    private FunnelModel selectedFunnel;
    /**
     * The current scope ids. They are restored from prefs or the deep link, pre-selected in the
     * contact picker, and replaced when a new selection is made.
     */
    private ArrayList<Long> selectedDeptIds = new ArrayList<>();
    @BindView(R.id.condition_department_choosedata)
    public IconCompoundText condition_department_choosedata;
    @BindView(R.id.cover_layout)
    public View cover_layout;
    private OneLinkagePopupWindow periodPopup;
    /**
     * Index 0 to 5 into the parallel periodKey and periodLabel switches.
     */
    private int periodIndex;
    private IconCompoundText departmentText;
    private ContactScopeLoader departmentPicker;

    /**
     * The preference file name includes the user id, so each account keeps its own filters.
     */
    private SharedPreferences prefs;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_funnel_statistics);
        setupToolbar();
        EventBus.getDefault().register(this);
        setTitle("商机漏斗");
        ButterKnife.bind(this);
        // Must run before initFunnelView, because the period filter reads periodIndex and the
        // scope restore reads prefs.
        loadPrefs();
        initFunnelView();
        loadFunnel();
    }

    private void loadPrefs(){
        prefs = getApplicationContext().getSharedPreferences("crm_statistic_" + Account.getInstance().getUserId(), Context.MODE_PRIVATE);
        // The key "cc_funnel_data" holds the period index; the default 1 maps to "MONTH_THIS".
        periodIndex = prefs.getInt("cc_funnel_data", 1);
    }

    private void initFunnelView(){
        initPeriodFilter();
        initDepartmentFilter();
        layout_funnel.setOnSelectListener(new FunnelView.OnSelectListener() {
            @Override
            public void onSelect(int pos) {
                // Ignores taps until data has loaded, then shows the chosen stage's name, win
                // rate, count and formatted amount.
                if(funnelData!=null && CollectionUtils.isNotEmpty(funnelData.getItems())){
                    List<FunnelModel> stages = new ArrayList<>();
                    for (FunnelModel model : funnelData.getItems()) {
                        if ("DEFAULT".equals(model.type)) {
                            stages.add(model);
                        }
                    }
                    selectedFunnel = stages.get(pos);
                    textview_funnel_name.setText(selectedFunnel.name);
                    textview_funnel_percentage.setText("(赢率"+selectedFunnel.percentage+"%)");
                    textview_funnel_countnumber.setText(selectedFunnel.count+"");
                    // stageAmount is a string and is parsed to a double here before formatAmount.
                    textview_funnel_stageAmount.setText(formatAmount(Double.valueOf(selectedFunnel.stageAmount)));
                }
            }
        });


        // A deep-link launch takes its scope from the "scope" extra; otherwise the ids saved under
        // "funnelDepContacts" are restored.
        if(getIntent().getBooleanExtra("is_deep_link_flag" ,false)){
            loadDeepLinkScope();
        }else {
            String depText = prefs.getString("funnelDepContacts", "");
            if (!TextUtils.isEmpty(depText)) {
                // Splits the saved ids on '、', resolves them to contacts and shows their names as
                // the filter label.
                List<String> contactIdsS = Arrays.asList(depText.split("、"));
                selectedDeptIds.addAll(Contact.toLongIds(contactIdsS));
                ArrayList<Contact> contacts = ContactManager.getInstance().getContacts(selectedDeptIds);
                departmentText.setText(describeContacts(contacts));
            }
        }
    }

    private void initDepartmentFilter(){
        findViewById(R.id.condition_department).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The loader and its callback are built on the first tap only; every tap after
                // that just loads the principal scope again.
                if (departmentPicker == null) {
                    departmentPicker = new ContactScopeLoader(FunnelStatisticsActivity.this);
                    departmentPicker.setCallback(new ContactScopeLoader.ScopeCallback() {
                        @Override
                        public void onScopeResolved(List<Long> selectedIds, List<Long> validIds) {
                            ContactBookParam param = ContactBookParam.buildMultiSelectParam("选择部门或人员",
                                    selectedDeptIds, new ContactBookParam.SelectCallback() {
                                        @Override
                                        public boolean onSelect(List<Long> ids, int status) {
                                            // Replaces the whole selection, updates the label,
                                            // saves the ids and reloads. Returning true accepts
                                            // the selection.
                                            selectedDeptIds.clear();
                                            selectedDeptIds.addAll(ids);
                                            FunnelStatisticsActivity.this.departmentText.setText(describeContacts(ContactManager.getInstance()
                                                    .getContacts(ids)));

                                            prefs.edit().putString("funnelDepContacts", StringUtils.joinIds(ids)).apply();
                                            loadFunnel();
                                            return true;
                                        }
                                    });
                            ArrayList<ContactGroup> sections = new ArrayList<>();
                            ArrayList<ContactGroup> sectionList = new ArrayList<>();
                            if (!selectedIds.isEmpty()) {
                                ContactGroup section = new ContactGroup();
                                section.selected = true;
                                section.name = "部门";
                                section.contacts = ContactManager.getInstance().getContacts(selectedIds);
                                sectionList.add(section);
                            }

                            ArrayList<ContactGroup> postSections = new ArrayList<>();
                            ContactManager.buildSections(ContactManager.getInstance().getContacts(validIds), postSections);


                            sections.addAll(sectionList);
                            sections.addAll(postSections);
                            param.sourceSections = sections;
                            param.bGlobalSearch = false;
                            ContactBookActivity.runActivity(FunnelStatisticsActivity.this, param);
                        }
                    });
                }
                departmentPicker.loadPrincipalScope();
            }
        });
        // The label view is the same view that carries the click listener above.
        departmentText = (IconCompoundText) findViewById(R.id.condition_department);

        arrowDownDrawable = getResources().getDrawable(R.drawable.icon_crm_arrow_down);
        // setCompoundDrawables draws a drawable only with explicit bounds, so the arrow is sized
        // to 6 by 4 dp here.
        arrowDownDrawable.setBounds(0, 0, AndroidUtils.dipToPx(6.0F), AndroidUtils.dipToPx(4.0F));
        departmentText.setCompoundDrawablePadding(AndroidUtils.dipToPx(5.0F));
        departmentText.setCompoundDrawables(null, null, arrowDownDrawable, null);
    }

    private void initPeriodFilter(){
        condition_department_choosedata.setCompoundDrawables(null, null, getResources().getDrawable(R.drawable.icon_crm_arrow_down), null);
        condition_department_choosedata.setText(periodLabel(periodIndex));
        List<String> periods = new ArrayList<>();
        // Six entries, index 0 to 5, matching the cases of periodLabel and periodKey.
        for (int i = 0; i < 6; i++) {
            periods.add(periodLabel(i));
        }


        periodPopup = new OneLinkagePopupWindow(this, periods, periodLabel(periodIndex),
                new OneLinkagePopupWindow.OnSelectListener() {
                    @Override
                    public void onSelect(int position, String value) {
                        // Picking only stores the index and closes the popup; the reload happens
                        // in the dismiss listener.
                        periodIndex = position;
                        prefs.edit().putInt("cc_funnel_data", periodIndex).apply();
                        periodPopup.dismiss();
                    }
                });
        // Every dismissal, with or without a new pick, restores the down arrow, hides the cover,
        // refreshes the label and reloads.
        periodPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                condition_department_choosedata.setCompoundDrawables(null, null,
                        getResources().getDrawable(R.drawable.icon_crm_arrow_down), null);
                cover_layout.setVisibility(View.GONE);
                condition_department_choosedata.setText(periodLabel(periodIndex));
                loadFunnel();
            }
        });

    }

    /**
     * Maps a period index to the time key sent in the request; an index outside 0 to 5 yields
     * "error".
     */
    private String periodKey(int index) {
        switch (index) {
            case 0:
                return "MONTH_LAST";
            case 1:
                return "MONTH_THIS";
            case 2:
                return "QUARTER_LAST";
            case 3:
                return "QUARTER_THIS";
            case 4:
                return "YEAR_LAST";
            case 5:
                return "YEAR_THIS";
            default:
                return "error";
        }
    }

    /**
     * Display labels in the same index order as periodKey.
     */
    private String periodLabel(int index) {
        switch (index) {
            case 0:
                return "上月";
            case 1:
                return "本月";
            case 2:
                return "上季度";
            case 3:
                return "本季度";
            case 4:
                return "上年";
            case 5:
                return "本年";
            default:
                return "error";
        }
    }

    @OnClick(R.id.condition_department_choosedata)
    public void condition_department_choosedata_Click(){
        // Shows the up arrow and the dimming cover, then opens the popup below the top divider;
        // onDismiss undoes both.
        condition_department_choosedata.setCompoundDrawables(null, null, getResources().getDrawable(R.drawable.icon_crm_arrow_up), null);
        cover_layout.setVisibility(View.VISIBLE);
        periodPopup.showAsDropDown(findView(R.id.top_divider));
    }

    private void loadDeepLinkScope(){
        // The deep-link scope is comma separated. It fills selectedDeptIds and the label only and
        // does not write "funnelDepContacts".
        String depText = getIntent().getStringExtra("scope");
        if (!TextUtils.isEmpty(depText)) {
            List<String> contactIdsS = Arrays.asList(depText.split(","));
            selectedDeptIds.addAll(Contact.toLongIds(contactIdsS));
            ArrayList<Contact> contacts = ContactManager.getInstance().getContacts(selectedDeptIds);
            departmentText.setText(describeContacts(contacts));
        }
    }

    /**
     * Besides building the label, this sets the label colour: grey with the prompt text when
     * empty, orange when contacts are chosen.
     */
    private String describeContacts(List<Contact> contacts) {
        String result;
        if (contacts.isEmpty()) {
            departmentText.setTextColor(getResources().getColor(R.color.color_333333));
            result = "选择部门或人员";
        } else {
            departmentText.setTextColor(getResources().getColor(R.color.crm_color_orange));
            StringBuilder builder = new StringBuilder();
            for (Contact contact : contacts) {
                builder.append(contact.getFullName()).append('、');
            }
            // Drops the trailing '、' that the loop adds after the last name.
            if (builder.length() > 1 && builder.charAt(builder.length() - 1) == '、') {
                builder.deleteCharAt(builder.length() - 1);
            }

            // Labels longer than 8 characters are cut. For example, "Alice、Bob" is 9 characters
            // and becomes "Alice、Bo...".
            if (builder.length() > 8) {
                result = builder.subSequence(0, 8).toString() + "...";
            } else {
                result = builder.toString();
            }
        }
        return result;
    }

    private void loadFunnel() {
        showLoading();
        // The request scope is selectedDeptIds, which a deep link fills without saving it.
        String depText = StringUtils.joinIds(selectedDeptIds);
        // With no scope no request is sent; placeholders are shown and the funnel is
        // cleared.
        if (!TextUtils.isEmpty(depText)) {

            List<String> contactIdsS = Arrays.asList(depText.split("、"));


            JSONObject requestBody = new JSONObject();
            try {

                JSONArray scopes = new JSONArray();
                for (int i = 0; i < contactIdsS.size(); i++) {
                    scopes.put(contactIdsS.get(i));
                }
                requestBody.put("scope", scopes);
                // Sends the server key for the current period, such as "MONTH_THIS" for index 1.
                requestBody.put("time", periodKey(periodIndex));
            } catch (JSONException e1) {
                e1.printStackTrace();
            }


            // The request is tagged with this activity.
            PelvaraRestClient.postBuilder("crm/opportunity/statics/funnel").jsonBody(String.valueOf(requestBody)).tag(this).execute(new ResponseCallback<WbgResponse<FunnelData>>() {
                @Override
                public void onSuccess(WbgResponse<FunnelData> response) {
                    funnelData = response.data;
                    showFunnel(funnelData);
                    dismissLoading();
                    textview_funnel_nodata.setVisibility(View.GONE);
                    // Broadcasts all items, including the win and loss entries, to other EventBus
                    // subscribers.
                    EventBus.getDefault().post(new OnFunnelStatisticChangedEvent(funnelData.getItems()));
                }

                @Override
                public void onError(String code, String msg) {
                    Toast.makeText(FunnelStatisticsActivity.this, msg, Toast.LENGTH_SHORT).show();
                    dismissLoading();
                    textview_funnel_nodata.setVisibility(View.VISIBLE);
                }
            });
        } else{

            dismissLoading();
            textview_funnel_nodata.setVisibility(View.VISIBLE);
            textview_funnel_name.setText("暂无数据");
            textview_funnel_percentage.setText("暂无数据");
            textview_funnel_countnumber.setText("-");
            textview_funnel_stageAmount.setText("-");
            textview_funnel_wincount.setText("-");
            textview_funnel_lostcount.setText("-");


            // An empty list clears any funnel drawn by an earlier load.
            List<FunnelModel> funnelList = new ArrayList<>();
            layout_funnel.setFunnelList(funnelList , false);
        }
    }

    private void showFunnel(FunnelData funnelData) {
        List<FunnelModel> models = funnelData.getItems();
        // Only stages of type "DEFAULT" are drawn; the win and loss totals come from the full list
        // below.
        List<FunnelModel> funnelModels = new ArrayList<>();
        for (int i = 0; i < models.size(); i++) {
            FunnelModel model = models.get(i);
            if (model.type.equals("DEFAULT")) {
                funnelModels.add(model);
            }
        }

        // A blank item with zero count is appended after the real stages before the list is passed
        // to the funnel view.
        FunnelModel lastItem = new FunnelModel();
        lastItem.name = "";
        lastItem.count = 0;
        lastItem.percentage = 0;
        lastItem.type = "";
        lastItem.stageAmount = "";
        funnelModels.add(lastItem);
        layout_funnel.setFunnelList(funnelModels , false);

        textview_funnel_wincount.setText(String.valueOf(countByType(models, "SUCCESS")));
        textview_funnel_lostcount.setText(String.valueOf(countByType(models, "FAIL")));

        // Highlights the first stage.
        layout_funnel.highLightTouch(0);
    }

    /**
     * Scales to plain, 万 (10^4) or 亿 (10^8) units with two decimals. For example, 9999 gives
     * "9999.00", 12345 gives "1.23万" and 250000000 gives "2.50亿".
     */
    private String formatAmount(double amount) {
        double base;
        String unit;
        if (amount < 10_000) {
            base = amount ;
            unit = "";
        } else if (amount < 100_000_000) {
            base = amount /10_000;
            unit = "万";
        } else {
            base = amount / 10_000.0 /10_000.0;
            unit = "亿";
        }
        // String.format uses the default locale, so the decimal separator can vary.
        return String.format("%.2f", base) + unit;
    }

    /**
     * Returns the count of the first item whose type matches, or 0 when none does.
     */
    private int countByType(List<FunnelModel> list, String type) {
        int result = 0;
        for (int i = 0; i < list.size(); i++) {
            FunnelModel model = list.get(i);
            if (type.equals(model.type)) {
                result = model.count;
                break;
            }
        }
        return result;
    }

    /**
     * Any opportunity change reloads the funnel with the saved filters.
     */
    public void onEvent(OnOpportunityChangedEvent changedEvent) {
        loadFunnel();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
