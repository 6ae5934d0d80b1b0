/*
 * Shows the registered business record for one company name. onCreate reads the name and an action
 * code from the intent, initViews sets up the collapsing header and the action button, and
 * loadBusiness fetches the record and hands it to bindBusinessInfo. The action code decides what
 * the button does: it stays hidden, it posts the record at once, or it asks for confirmation in a
 * dialog first. Confirming posts a ReplaceCustomerEvent with the loaded record on the default
 * EventBus and closes this screen, and BusinessSearchActivity listens for the same event and
 * closes too. The button does nothing until a fetch has succeeded and set business.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.callback.ResultCallback;
import com.pelvara.app.oa.crm.controller.CompanySearchApi;
import com.pelvara.app.oa.crm.event.ReplaceCustomerEvent;
import com.pelvara.app.oa.crm.model.BusinessModel;
import com.pelvara.app.oa.webactivity.WebActivity;
import com.pelvara.design.SafeClickListener;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.pelvara.lib.sdk.utils.AppHelper;

import de.greenrobot.event.EventBus;

public class BusinessDetailActivity extends RootActivity {

    @BindView(R.id.appbar)
    AppBarLayout mAppBarLayout;
    @BindView(R.id.collapsing_toolbar)
    CollapsingToolbarLayout mCollapsingToolbarLayout;
    @BindView(R.id.tv_replace_customer)
    TextView tvReplaceCustomer;
    @BindView(R.id.tv_company_name)
    TextView tvCompanyTop;
    @BindView(R.id.tv_legal_person)
    TextView tvLegalPerson;
    @BindView(R.id.tv_register_money)
    TextView tvRegisterMoney;
    @BindView(R.id.tv_register_date)
    TextView tvRegisterDate;
    @BindView(R.id.tv_company)
    TextView tvCompany;
    @BindView(R.id.tv_address)
    TextView tvAddress;
    @BindView(R.id.tv_business_scope)
    TextView tvBusinessScope;
    @BindView(R.id.tv_goto_shuidi)
    TextView tvGotoShuidi;

    /**
     * Intent extra keys read back in onCreate; BusinessSearchActivity reuses ACTION to forward its
     * own action code to this screen.
     */
    public static final String COMPANY_NAME = "company_name";
    public static final String ACTION = "action";

    // 不执行任何操作
    public static int CAN_DO_NOTHING = 0;
    // 替换当前客户的中文名称显示
    public static int REPLACE_CUSTOMER = 1;
    //替换客户中文名称
    public static int CHANGE_NAME = 2;

    /**
     * Set only by a successful fetch; it stays null after an error, which keeps the action button
     * inert.
     */
    private BusinessModel business;
    /**
     * Built on the first change-name request and reused afterwards, so its message keeps the
     * company name from that first build.
     */
    private MaterialDialog dialog;

    private String companyName;
    /**
     * Holds CAN_DO_NOTHING, REPLACE_CUSTOMER or CHANGE_NAME. Any other value behaves like
     * CAN_DO_NOTHING, because initViews and the click handler test only for the two active codes.
     */
    private int action;

    /**
     * Builds the launch intent, where value is the action code; if the extra is missing, onCreate
     * falls back to CAN_DO_NOTHING.
     */
    public static Intent buildIntent(Context context, String companyName, int value) {
        Intent intent = new Intent();
        intent.setClass(context, BusinessDetailActivity.class);
        intent.putExtra(COMPANY_NAME, companyName);
        intent.putExtra(ACTION, value);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_detail);
        // Binding has to come before initViews and loadBusiness, because both use the bound views.
        ButterKnife.bind(this);
        companyName = getIntent().getStringExtra(COMPANY_NAME);
        action = getIntent().getIntExtra(ACTION, CAN_DO_NOTHING);
        initViews();
        loadBusiness();
    }

    private void initViews() {
        setupToolbar();
        // 随折叠偏移调整公司名称字号
        final int offset = AndroidUtils.dipToPx(50.0F);
        mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // verticalOffset is 0 when the bar is fully expanded and becomes more negative as
                // it collapses, so the size starts at 20 and drops by 3 for each offset pixels of
                // travel. For example, collapsing by half of offset gives 20 - 1.5 = 18.5, which
                // is truncated to 18.
                int offLabel = (int) (20.0 + 3.0 * verticalOffset / offset);
                tvCompanyTop.setTextSize(offLabel);
            }
        });
        mCollapsingToolbarLayout.setScrimsShown(true, true);
        // Only the two active codes show the button, each with its own label; both use
        // clickListener, which checks action again to choose the behaviour.
        if (action == REPLACE_CUSTOMER) {
            tvReplaceCustomer.setText("确认客户");
            tvReplaceCustomer.setVisibility(View.VISIBLE);
            tvReplaceCustomer.setOnClickListener(clickListener);
        } else if (action == CHANGE_NAME) {
            tvReplaceCustomer.setText("替换名称");
            tvReplaceCustomer.setVisibility(View.VISIBLE);
            tvReplaceCustomer.setOnClickListener(clickListener);
        } else {
            tvReplaceCustomer.setVisibility(View.GONE);
        }
        tvGotoShuidi.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Opens a fixed external page in WebActivity with a fixed title, whether or not
                // the record has loaded.
                WebActivity.navWebActivity(BusinessDetailActivity.this, "http://www.shuidixy.com", "水滴信用");
            }
        });
    }

    private void loadBusiness() {
        // The loading indicator is dismissed on both the success path and the error path.
        showLoading();
        CompanySearchApi.searchCompanyDetail(this, companyName, new ResultCallback() {
            @Override
            public void onSuccess(Object... args) {
                dismissLoading();
                // The first callback argument is expected to be the BusinessModel; the cast throws
                // if it is anything else.
                business = (BusinessModel) args[0];
                bindBusinessInfo();
            }

            @Override
            public void onError(String message) {
                dismissLoading();
                // On failure only a toast is shown, and this screen offers no retry.
                Toast.makeText(BusinessDetailActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void bindBusinessInfo() {
        if (business != null) {
            tvCompany.setText(business.companyName);
            tvCompanyTop.setText(business.companyName);
            // An empty amount, or the literal text "None", is replaced by the unknown placeholder.
            // The model itself is overwritten, so a later ReplaceCustomerEvent carries the
            // placeholder as well.
            if (TextUtils.isEmpty(business.registerMoney) || TextUtils.equals(business.registerMoney, "None")) {
                business.registerMoney = "未知";
            }
            tvRegisterMoney.setText(business.registerMoney);
            // A value longer than 10 characters keeps only its first 10, which drops any time
            // part, and becomes the placeholder if that leaves the zero epoch date. A value of 10
            // characters or fewer is shown unchanged, and an empty value becomes the placeholder.
            if (!TextUtils.isEmpty(business.registerDate) && business.registerDate.length() > 10) {
                business.registerDate = business.registerDate.substring(0, 10);
                if (TextUtils.equals(business.registerDate, "1970-01-01")) {
                    business.registerDate = "未知";
                }
            } else if (TextUtils.isEmpty(business.registerDate)) {
                business.registerDate = "未知";
            }
            tvRegisterDate.setText(business.registerDate);
            if (TextUtils.isEmpty(business.legalPerson)) {
                business.legalPerson = "未知";
            }
            tvLegalPerson.setText(business.legalPerson);
            // Address and scope are shown exactly as received, with no placeholder for empty
            // values.
            tvAddress.setText(business.address);
            tvBusinessScope.setText(business.operatingScope);
        }
    }

    /**
     * Acts only on the replace button and only after the record has loaded: REPLACE_CUSTOMER posts
     * at once, while CHANGE_NAME asks for confirmation first.
     */
    private SafeClickListener clickListener = new SafeClickListener() {
        @Override
        public void onSingleClick(View view) {
            switch (view.getId()) {
                case R.id.tv_replace_customer:
                    if (business != null) {
                        if (action == REPLACE_CUSTOMER) {
                            replaceCustomer();
                        } else if (action == CHANGE_NAME) {
                            showChangeNameDialog();
                        }
                    }
                    break;
            }
        }
    };

    private void showChangeNameDialog() {
        if (dialog == null) {
            dialog = new MaterialDialog.Builder(this)
                    .content("是否修改客户名称为" + business.companyName)
                    .positiveText(getString(R.string.confirm))
                    .negativeText(getString(R.string.cancel))
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // The callback argument and the cached field are the same dialog; once
                            // it is dismissed, the confirmed replacement is posted.
                            if (BusinessDetailActivity.this.dialog.isShowing()) {
                                BusinessDetailActivity.this.dialog.dismiss();
                            }
                            replaceCustomer();
                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            if (BusinessDetailActivity.this.dialog.isShowing()) {
                                BusinessDetailActivity.this.dialog.dismiss();
                            }
                        }
                    })
                    .build();
        }
        // Keeps repeated taps from showing the cached dialog twice.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Posts the loaded record so that listeners such as BusinessSearchActivity can act on it and
     * close, then finishes this screen through AppHelper.runOnUiThread.
     */
    private void replaceCustomer() {
        ReplaceCustomerEvent event = new ReplaceCustomerEvent();
        event.model = business;
        EventBus.getDefault().post(event);
        AppHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }


}
