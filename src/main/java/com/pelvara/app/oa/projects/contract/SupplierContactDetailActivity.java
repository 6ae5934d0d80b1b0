/*
 * Shows a supplier contact passed in through the launch intent and lets the user call its phone
 * number. startAction puts the SupplierContacts object under CONTACT_MODEL_KEY. onCreate binds the
 * views, reads the object back, and bindContactInfo copies name, phone, email and remark into text
 * views. The call button records a statistic event, then dials whatever number the tel view shows.
 */
package com.pelvara.app.oa.projects.contract;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.views.AvatarView;
import com.pelvara.app.oa.projects.contract.model.SupplierContacts;
import com.pelvara.design.SingleClickListener;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.pelvara.lib.statistic.StatisticFacade;

/**
 * 供应商的联系人
 */

public class SupplierContactDetailActivity extends ContractBaseActivity {
    @BindView(R.id.photoView)
    AvatarView photoView;
    @BindView(R.id.username)
    TextView username;
    @BindView(R.id.user_layout)
    RelativeLayout userLayout;
    @BindView(R.id.tel)
    TextView tel;
    @BindView(R.id.mobile_btn)
    ImageButton mobileBtn;
    @BindView(R.id.email)
    TextView email;
    @BindView(R.id.supplier_remark)
    TextView supplierRemark;

    private SupplierContacts contact;

    public static void startAction(Context context, SupplierContacts contacts) {
        Intent intent = new Intent(context, SupplierContactDetailActivity.class);
        intent.putExtra("CONTACT_MODEL_KEY", contacts);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.supplier_contact_detail_activity);
        ButterKnife.bind(this);

        // Read after the views are bound and before bindContactInfo, which depends on it.
        contact = (SupplierContacts) getIntent().getSerializableExtra("CONTACT_MODEL_KEY");

        initToolbar2();
        setTitle("联系人");
        bindContactInfo();
    }

    /**
     * Assumes the intent carried a contact; a missing extra makes contact null and this throws.
     * The photo view keeps its placeholder: a supplier contact has no avatar.
     */
    private void bindContactInfo() {
        username.setText(contact.name);
        tel.setText(contact.phone);
        email.setText(contact.email);
        supplierRemark.setText(contact.remark);

        // The number comes from the tel view at tap time instead of from contact, so the dialed
        // number matches the one on screen.
        mobileBtn.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                StatisticFacade.trackCustomEvent("M10509");
                AndroidUtils.callPhone(SupplierContactDetailActivity.this, tel.getText().toString());
            }
        });
    }
}
