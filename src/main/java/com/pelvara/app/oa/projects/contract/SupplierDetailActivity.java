/*
 * Shows one supplier or customer record read-only. onCreate takes the SupplierCustomer passed in
 * by startAction and sets the row labels from its type. It then copies each field into the bound
 * rows and builds one tappable row per contact. Tapping a contact row opens
 * SupplierContactDetailActivity for that contact.
 */
package com.pelvara.app.oa.projects.contract;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.contract.model.SupplierContacts;
import com.pelvara.app.oa.projects.contract.model.SupplierCustomer;
import com.pelvara.app.oa.projects.contract.view.GeneralSingleItemView;
import com.pelvara.design.SafeClickListener;

public class SupplierDetailActivity extends ContractBaseActivity {

    /**
     * Copied from customer.type in onCreate; initLabels chooses each label by whether it is 0.
     */
    private int customerType;
    private SupplierCustomer customer;
    @BindView(R.id.supplier_name)
    GeneralSingleItemView supplierName;
    @BindView(R.id.supplier_number)
    GeneralSingleItemView supplierNumber;
    @BindView(R.id.supplier_type)
    GeneralSingleItemView supplierType;
    @BindView(R.id.supplier_type1)
    GeneralSingleItemView supplierType1;
    @BindView(R.id.supplier_tel)
    GeneralSingleItemView supplierTel;
    @BindView(R.id.supplier_idc)
    GeneralSingleItemView supplierIdc;
    @BindView(R.id.supplier_back)
    GeneralSingleItemView supplierBack;
    @BindView(R.id.supplier_back_id)
    GeneralSingleItemView supplierBackId;
    @BindView(R.id.supplier_remark)
    TextView supplierRemark;
    @BindView(R.id.contactsContainer)
    LinearLayout contactsContainer;
    @BindView(R.id.contacts_layout)
    LinearLayout contactsLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.supplier_detail_activity);
        // Binding must follow setContentView because the views are looked up in the inflated
        // layout. initLabels and bindContent run after it because they use the bound fields.
        ButterKnife.bind(this);
        // The extra must be present, and startAction is what puts it there. The next line reads
        // customer.type straight away.
        customer = (SupplierCustomer) getIntent().getSerializableExtra("SUPPLIER_MODEL_KEY");
        customerType = customer.type;
        initToolbar2();
        initLabels();
        bindContent();
    }

    private void initLabels() {
        setTitle(customerType == 0 ? "" : "");

        initItemView(supplierName, customerType == 0 ? "" : "");
        initItemView(supplierNumber, customerType == 0 ? "" : "");
        initItemView(supplierType, customerType == 0 ? "" : "");
        initItemView(supplierType1, customerType == 0 ? "" : "");
        initItemView(supplierTel, "");
        initItemView(supplierIdc, "\u7eb3\u7a0e\u4eba\u8bc6\u522b\u53f7");
        initItemView(supplierBack, "");
        initItemView(supplierBackId, "");
    }


    private void bindContent() {
        supplierName.setContent(customer.name);
        supplierNumber.setContent(customer.number);
        supplierType.setContent(customer.type == 0 ? "" : "");
        supplierType1.setContent(customer.supplierType);
        supplierTel.setContent(customer.phoneNumber);
        supplierIdc.setContent(customer.taxpayerNumber);
        supplierBack.setContent(customer.accountBank);
        supplierBackId.setContent(customer.accountNumber);
        supplierRemark.setText(customer.remark);
        // A null contacts list leaves the container as the layout defines it. Otherwise the
        // container is cleared first, so calling bindContent again does not duplicate rows.
        if (customer.contacts != null) {
            contactsContainer.removeAllViews();
            for (final SupplierContacts contact : customer.contacts) {
                contactsContainer.addView(createContactView(contact));
            }
        }
    }

    /**
     * 创建联系人布局
     */
    private View createContactView(final SupplierContacts contact) {
        // Inflating against the container with attachToRoot false gives the row the container's
        // layout params. The row is not attached here; bindContent adds it explicitly.
        View contactView = LayoutInflater.from(this).inflate(R.layout.contract_single_line_item, contactsContainer, false);
        // A null contact yields an unfilled row with no click handler.
        if (contactView != null && contact != null) {
            TextView name = (TextView) contactView.findViewById(R.id.tv_title);
            TextView phone = (TextView) contactView.findViewById(R.id.tv_content1);
            name.setText(contact.name);
            phone.setText(contact.phone);
            phone.setVisibility(View.VISIBLE);
            contactView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // contact is final so the anonymous listener can capture it, which means each
                    // row opens its own contact.
                    SupplierContactDetailActivity.startAction(SupplierDetailActivity.this, contact);
                }
            });
        }
        return contactView;
    }

    /**
     * Opening the screen through here guarantees the SUPPLIER_MODEL_KEY extra that onCreate reads
     * without checking.
     */
    public static void startAction(Context context, SupplierCustomer customer) {
        Intent intent = new Intent(context, SupplierDetailActivity.class);
        intent.putExtra("SUPPLIER_MODEL_KEY", customer);
        context.startActivity(intent);
    }
}
