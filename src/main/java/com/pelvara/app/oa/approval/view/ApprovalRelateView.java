/*
 * Builds the view for an approval form's related-items element. An AssociateManager handles linked
 * approvals, reports, contracts and customers, and its detail view is placed inside an inflated
 * layout. The constructor does all setup and loads the options' relate model into the manager;
 * setRelateModel can load another model later, and getRelateModel reads the edited state back.
 * Below that, a customer section has a checkbox that decides whether customer meta information is
 * shown, and showMeta keeps that choice in step with the manager's customer meta visibility.
 * setAddable switches the section between an editable layout and a read-only layout.
 */
package com.pelvara.app.oa.approval.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.adpter.AssociateCustomerAdapter;
import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;
import com.pelvara.app.oa.associate.AssociateManager;
import com.pelvara.app.oa.associate.model.AssociateData;
import com.pelvara.app.oa.associate.model.CustomerAssociateType;
import com.pelvara.app.oa.associate.model.RelateModel;
import com.pelvara.app.oa.core.elements.LabelView;
import com.pelvara.app.oa.crm.model.CustomerModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 审批流关联元素控件
 */

public class ApprovalRelateView {
    private Context context;
    private ApprovalOptionsModel options;
    private AssociateManager associate;

    private View rootView;
    private View dividerView;
    private LabelView labelView;
    private FrameLayout elementContent;
    private View associateAddButton;

    private CheckBox customerInfoCheckbox;
    private TextView customerInfoTip;
    private TextView customerInfoDescription;
    private TextView customerInfoHint;
    private NestedListView customerList;
    private RelativeLayout customerInfo;
    /**
     * Whether customer meta information is shown. It is taken from the first related customer's
     * showMeta flag and then updated by the checkbox.
     */
    private boolean showMeta = false;
    /**
     * Holds the last value passed to setAddable, so setCustomers redraws the customer section in
     * the same mode. It starts as editable.
     */
    private boolean addHintVisible = true;

    /**
     * Holds the customer rows shown in customerList. The same list instance goes to the adapter,
     * and setCustomers refills it in place.
     */
    private List<CustomerModel> customers = new ArrayList<>();
    private AssociateCustomerAdapter customerAdapter;

    public ApprovalRelateView(Context context, ApprovalOptionsModel options) {
        this.context = context;
        this.options = options;
        initViews();
    }

    private void initViews() {

        // The customer type is added as its own object so it can be set to need a contact; the
        // other four types are added by name.
        CustomerAssociateType customerType = new CustomerAssociateType();
        customerType.setNeedContact(true);
        associate = new AssociateManager.Builder(context)
                .addTypes(
                        "approval",
                        "report",
                        "contract",
                        "customer")
                .addType(customerType)
                .build();

        // With no options, the manager starts with no loaded model.
        if (null != options) {
            associate.loadModel(options.getRelateModel());
        }
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.associate_element_layout, null);
        dividerView = rootView.findViewById(R.id.divider_between_label_and_associate);
        labelView = (LabelView) rootView.findViewById(R.id.label_view);
        View div = rootView.findViewById(R.id.dash_mid_line);
        if (div != null) {
            div.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        elementContent = (FrameLayout) rootView.findViewById(R.id.element_content);
        associateAddButton = rootView.findViewById(R.id.associate_add_btn);

        if (null != associate) {
            View view = associate.getDetailView().getView();
            if (null != view && null != elementContent) {
                elementContent.addView(view);
            }
            if (null != associateAddButton) {
                associateAddButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (null != associate) {
                            associate.refresh();
                        }
                    }
                });
            }
        }

        customerInfo = (RelativeLayout) rootView.findViewById(R.id.customer_info);
        customerInfoCheckbox = (CheckBox) rootView.findViewById(R.id.customer_info_checkbox);
        customerInfoTip = (TextView) rootView.findViewById(R.id.customer_info_tip);
        customerInfoDescription = (TextView) rootView.findViewById(R.id.customer_info_description);
        customerInfoHint = (TextView) rootView.findViewById(R.id.customer_info_hint);
        customerList = (NestedListView) rootView.findViewById(R.id.customer_list);
        // Toggling keeps four things in step: the manager's customer meta visibility, showMeta and
        // the two customer views. Checked shows the list and hides the description; unchecked does
        // the reverse. The listener also runs when updateCustomerVisibility or reset change the
        // checked state in code.
        customerInfoCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                associate.setMetaVisible("customer", isChecked);
                showMeta = isChecked;
                if (isChecked) {
                    customerInfoDescription.setVisibility(View.GONE);
                    customerList.setVisibility(View.VISIBLE);
                } else {
                    customerInfoDescription.setVisibility(View.VISIBLE);
                    customerList.setVisibility(View.GONE);
                }
            }
        });

        customerAdapter = new AssociateCustomerAdapter(context, customers);
        customerList.setAdapter(customerAdapter);

        // Customer meta is restored only when the first related customer has non-empty meta. Its
        // showMeta flag sets the starting checkbox state, and a null flag counts as false.
        // Otherwise setCustomers is not called and the customer section is left as inflated.
        if (null != options && null != options.getRelateModel()
                && null != options.getRelateModel().customer
                && !options.getRelateModel().customer.isEmpty()
                && !TextUtils.isEmpty(options.getRelateModel().customer.get(0).meta)) {
            showMeta = null != options.getRelateModel().customer.get(0).showMeta && options.getRelateModel().customer.get(0).showMeta;
            setCustomers(options.getRelateModel().customer);
        }
    }

    /**
     * Submitting only unregisters the association manager; nothing is read or stored here.
     */
    public void submit() {
        if (null != associate) {
            associate.unregister();
        }
    }

    /**
     * Follows the same rule as initViews: a null model is ignored, and customers are shown only
     * when the first one carries meta.
     */
    public void setRelateModel(RelateModel relateModel) {
        if (null != relateModel) {
            associate.loadModel(relateModel);
            if (null != relateModel.customer && !relateModel.customer.isEmpty()
                    && !TextUtils.isEmpty(relateModel.customer.get(0).meta)) {
                showMeta = null != relateModel.customer.get(0).showMeta && relateModel.customer.get(0).showMeta;
                setCustomers(relateModel.customer);
            }
        }
    }

    /**
     * Shows or hides the add hint, enables or disables the manager and redraws the customer
     * section in the matching mode. The flag is kept so later setCustomers calls use the same
     * mode.
     */
    public void setAddable(boolean add) {
        addHintVisible = add;
        if (null != rootView) {
            View addHint = rootView.findViewById(R.id.associate_add_hint);
            if (addHint != null) addHint.setVisibility(add ? View.VISIBLE : View.GONE);
        }
        associate.setEnabled(add);
        updateCustomerVisibility(add);
    }

    public void setMinimumHeight(int height) {
        if (null != rootView) {
            rootView.setMinimumHeight(height);
        }
    }

    /**
     * Each call builds a new model from the manager's current state.
     */
    public RelateModel getRelateModel() {
        return associate.buildModel(true);
    }

    /**
     * Replaces the shown customers with CustomerModel conversions of the given entries; a null
     * list keeps the current rows. In both cases the customer section is made visible and redrawn
     * in the last setAddable mode.
     */
    public void setCustomers(List<AssociateData> customers) {
        if (null != customers) {
            this.customers.clear();
            for (AssociateData associateData : customers) {
                CustomerModel customerModel = CustomerModel.convertAssociate(associateData);
                this.customers.add(customerModel);
            }
            customerAdapter.setItems(this.customers);
            customerList.notifyDataSetChanged();
        }
        customerInfo.setVisibility(View.VISIBLE);
        updateCustomerVisibility(addHintVisible);
    }

    /**
     * Editable mode (add true) shows the checkbox and tip and sets the checkbox from showMeta;
     * when checked, the list replaces the description. Read-only mode hides the checkbox, tip and
     * description, and shows the hint and list only when showMeta is true. For example, showMeta
     * true with add false leaves only the hint and list visible.
     */
    private void updateCustomerVisibility(boolean add) {
        if (add) {
            customerInfoCheckbox.setVisibility(View.VISIBLE);
            customerInfoTip.setVisibility(View.VISIBLE);
            // If this changes the checked state, it also fires the checkbox listener, which
            // updates the manager and showMeta.
            customerInfoCheckbox.setChecked(showMeta);
            if (customerInfoCheckbox.isChecked()) {
                customerList.setVisibility(View.VISIBLE);
                customerInfoDescription.setVisibility(View.GONE);
                // Needed when setChecked left the state unchanged, because then the listener does
                // not run.
                if (null != associate) {
                    associate.setMetaVisible("customer", true);
                }
            } else {
                customerInfoDescription.setVisibility(View.VISIBLE);
                customerList.setVisibility(View.GONE);
            }
            customerInfoHint.setVisibility(View.GONE);
        } else {
            if (showMeta) {
                customerInfoHint.setVisibility(View.VISIBLE);
                customerList.setVisibility(View.VISIBLE);
            } else {
                customerInfoHint.setVisibility(View.GONE);
                customerList.setVisibility(View.GONE);
            }
            customerInfoCheckbox.setVisibility(View.GONE);
            customerInfoTip.setVisibility(View.GONE);
            customerInfoDescription.setVisibility(View.GONE);
        }
    }

    /**
     * Fetching the label also makes the label and its divider visible.
     */
    public LabelView getLabelView() {
        if (null != labelView) {
            labelView.setVisibility(View.VISIBLE);
        }
        if (null != dividerView) {
            dividerView.setVisibility(View.VISIBLE);
        }
        return labelView;
    }

    /**
     * Hides everything except the label view. In this class only getLabelView shows the divider
     * again and only setCustomers shows the customer section again.
     */
    public void hide() {
        if (null != dividerView) {
            dividerView.setVisibility(View.GONE);
        }
        if (null != associateAddButton) {
            associateAddButton.setVisibility(View.GONE);
        }
        if (null != elementContent) {
            elementContent.setVisibility(View.GONE);
        }
        if (null != customerInfo) {
            customerInfo.setVisibility(View.GONE);
        }
    }

    /**
     * Clears the meta choice and hides the customer section. Unchecking a checked box also fires
     * the listener, which turns customer meta off in the manager and swaps the list for the
     * description.
     */
    public void reset() {
        showMeta = false;
        if (null != customerInfoCheckbox) {
            customerInfoCheckbox.setChecked(false);
        }
        if (null != customerInfo) {
            customerInfo.setVisibility(View.GONE);
        }
    }

    public View getView() {
        return rootView;
    }
}
