/*
 * Shows a dialog that compares four customer fields (fax, address, URL, zip code) with replacement
 * values and lets the user choose, per field, which value to keep. The constructor stores the
 * customer, the four new values and a field-rule map. onCreate builds one row per field, each with
 * a title, the current value, the new value and a checkbox that starts checked. On confirm, each
 * checked field yields the new value and each unchecked one yields the customer's current value;
 * the four results go to the confirm listener before the dialog closes.
 */
package com.pelvara.app.oa.crm.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.crm.model.FieldRule;
import com.pelvara.design.SafeClickListener;
import com.pelvara.lib.sdk.utils.AndroidUtils;

import java.util.Map;

public class UpdateCustomerInfoDialog extends Dialog {
    private OnConfirmListener confirmListener;
    private CustomerModel customer;
    /**
     * Keyed by field name; a rule whose hidden is 1 hides that field's row. Must not be null,
     * since onCreate calls containsKey on it.
     */
    private Map<String, FieldRule> fieldRules;
    /**
     * The replacement values; the confirm handler reads them when it builds its result.
     */
    String fax, address, url, zipcode;
    public UpdateCustomerInfoDialog(Context context, CustomerModel customer, String fax, String address, String url,
                                    String zipcode, @NonNull Map<String, FieldRule> rules) {
        super(context, R.style.CustomerDialog);

        this.customer = customer;
        this.fax = fax;
        this.address = address;
        this.url = url;
        this.zipcode = zipcode;

        this.fieldRules = rules;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutInflater.from(getContext()).inflate(R.layout.dialog_crm_update_customer_info, null));

        Window window = getWindow();
        window.setWindowAnimations(0);

        findViewById(R.id.btn_dialog_cancel).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                dismiss();
            }
        });

        View layoutFax = findViewById(R.id.layout_fax);
        // A row is hidden only when its key is present and that rule's hidden is 1; a missing key
        // leaves the row visible.
        layoutFax.setVisibility(fieldRules.containsKey("fax")
                && fieldRules.get("fax").hidden == 1 ? View.GONE : View.VISIBLE);
        ((TextView) layoutFax.findViewById(R.id.tv_title)).setText("传真");
        ((TextView) layoutFax.findViewById(R.id.tv_old)).setText("当前：" + formatValue(customer.getFax()));
        ((TextView) layoutFax.findViewById(R.id.tv_new)).setText("替换：" + formatValue(fax));

        final CheckBox faxCheck = (CheckBox) layoutFax.findViewById(R.id.checkbox);
        // Every row starts checked, so confirming without changes takes all four new values.
        faxCheck.setChecked(true);

        View layoutAddress = findViewById(R.id.layout_address);
        layoutAddress.setVisibility(fieldRules.containsKey("address")
                && fieldRules.get("address").hidden == 1 ? View.GONE : View.VISIBLE);
        ((TextView) layoutAddress.findViewById(R.id.tv_title)).setText("地址");
        ((TextView) layoutAddress.findViewById(R.id.tv_old)).setText("当前：" + formatValue(customer.getAddress()));
        ((TextView) layoutAddress.findViewById(R.id.tv_new)).setText("替换：" + formatValue(address));

        final CheckBox addressCheck = (CheckBox) layoutAddress.findViewById(R.id.checkbox);
        addressCheck.setChecked(true);

        View layoutUrl = findViewById(R.id.layout_url);
        layoutUrl.setVisibility(fieldRules.containsKey("url")
                && fieldRules.get("url").hidden == 1 ? View.GONE : View.VISIBLE);
        ((TextView) layoutUrl.findViewById(R.id.tv_title)).setText("网址");
        ((TextView) layoutUrl.findViewById(R.id.tv_old)).setText("当前：" + formatValue(customer.getUrl()));
        ((TextView) layoutUrl.findViewById(R.id.tv_new)).setText("替换：" + formatValue(url));

        final CheckBox urlCheck = (CheckBox) layoutUrl.findViewById(R.id.checkbox);
        urlCheck.setChecked(true);

        View layoutZipcode = findViewById(R.id.layout_zipcode);
        layoutZipcode.setVisibility(fieldRules.containsKey("zipcode")
                && fieldRules.get("zipcode").hidden == 1 ? View.GONE : View.VISIBLE);
        ((TextView) layoutZipcode.findViewById(R.id.tv_title)).setText("邮编");
        ((TextView) layoutZipcode.findViewById(R.id.tv_old)).setText("当前：" + formatValue(customer.getZipcode()));
        ((TextView) layoutZipcode.findViewById(R.id.tv_new)).setText("替换：" + formatValue(zipcode));

        final CheckBox zipcodeCheck = (CheckBox) layoutZipcode.findViewById(R.id.checkbox);
        zipcodeCheck.setChecked(true);

        findViewById(R.id.btn_dialog_confirm).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (confirmListener != null) {
                    // For example, with the fax box unchecked and the others checked, the listener
                    // gets the customer's current fax together with the new address, URL and zip
                    // code.
                    String faxTarget = faxCheck.isChecked() ? fax : customer.getFax();
                    String addressTarget = addressCheck.isChecked() ? address : customer.getAddress();
                    String urlTarget = urlCheck.isChecked() ? url : customer.getUrl();
                    String zipcodeTarget = zipcodeCheck.isChecked() ? zipcode : customer.getZipcode();

                    confirmListener.onConfirm(faxTarget, addressTarget, urlTarget, zipcodeTarget);
                }
                // Dismisses even when no listener is set, so confirm always closes the dialog.
                dismiss();
            }
        });

        // Window sizing runs after setContentView: 70% of the screen width and a fixed height of
        // 370 dp converted to pixels.
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        params.width = (int) (AndroidUtils.getScreenWidth(getContext()) * 0.7);
        params.height = AndroidUtils.dipToPx(370.0F);
        window.setAttributes(params);
    }

    private String formatValue(String source) {
        // TextUtils.isEmpty treats both null and "" as empty.
        return TextUtils.isEmpty(source) ? "无" : source;
    }

    public void setConfirmListener(OnConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    public interface OnConfirmListener {
        /**
         * Each argument is either the replacement or the current value, chosen by that field's
         * checkbox.
         */
        void onConfirm(String fax, String address, String url, String zipcode);
    }
}
