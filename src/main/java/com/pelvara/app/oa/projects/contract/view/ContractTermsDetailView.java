/*
 * Renders one contract term as a header block. The constructor inflates a layout once and caches
 * its child views. setData stores the type and the ContractSpec, then fills every label and value
 * through ContractFormatter. The stored type also decides the label in setRecordCount, so setData
 * should run first. initCreateMode and initDetailMode then hide or reveal rows for two display
 * modes, and initCreateMode attaches the listener from setOnClick only if setOnClick was called
 * before it.
 */
package com.pelvara.app.oa.projects.contract.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.contract.model.ContractSpec;
import com.pelvara.app.oa.projects.contract.util.ContractFormatter;

import java.math.BigDecimal;

public class ContractTermsDetailView extends LinearLayout {

    /**
     * refreshTermsView casts this to Activity, so the view must be built with an Activity context
     * or those casts throw ClassCastException.
     */
    private Context mContext;
    TextView title;
    TextView amountTxt;
    TextView amountValue;
    TextView wayTxt;
    TextView wayValue;
    TextView conditionTxt;
    TextView conditionValue;
    TextView moneyInTxt;
    TextView moneyValue;
    TextView moneyOtherTxt;
    TextView moneyOtherValue;
    CompletedDegreeView completeDegress;
    TextView completed;
    TextView recordTitle;

    TextView line1Txt;
    TextView line1Value;
    ImageView arrow_right;
    View line1;
    /**
     * Set only by setData; the value 2 selects one set of labels and any other value selects the
     * other.
     */
    private int type;
    TextView perentTxt;
    TextView perent;
    RelativeLayout line1_layout;

    /**
     * Stored by setOnClick and read only in initCreateMode; a listener set after that call is
     * never attached.
     */
    private View.OnClickListener onClickListener;

    public ContractTermsDetailView(Context context) {
        this(context, null);
    }

    /**
     * The inflated header becomes this layout's single child, and every field below points into
     * it.
     */
    public ContractTermsDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        addView(initTermsDetailView());
    }

    private View initTermsDetailView() {

        // attachToRoot is false because the constructor adds the returned view itself; the lookups
        // work on the detached view because they search it directly.
        View view = LayoutInflater.from(mContext).inflate(R.layout.contract_terms_detail_header, this, false);
        title = (TextView) view.findViewById(R.id.title);
        amountTxt = (TextView) view.findViewById(R.id.amount_txt);
        amountValue = (TextView) view.findViewById(R.id.amount_value);
        wayTxt = (TextView) view.findViewById(R.id.way_txt);
        wayValue = (TextView) view.findViewById(R.id.way_value);
        perentTxt = (TextView) view.findViewById(R.id.perent_txt);
        perent = (TextView) view.findViewById(R.id.perent);
        conditionTxt = (TextView) view.findViewById(R.id.condition_txt);
        conditionValue = (TextView) view.findViewById(R.id.condition_value);
        moneyInTxt = (TextView) view.findViewById(R.id.money_in_txt);
        moneyValue = (TextView) view.findViewById(R.id.money_value);
        moneyOtherTxt = (TextView) view.findViewById(R.id.money_other_txt);
        moneyOtherValue = (TextView) view.findViewById(R.id.money_other_value);
        completed = (TextView) view.findViewById(R.id.completed);
        recordTitle = (TextView) view.findViewById(R.id.record_title);
        completeDegress = (CompletedDegreeView) view.findViewById(R.id.complete_degress);
        line1_layout = (RelativeLayout) view.findViewById(R.id.line1_layout);
        line1Txt = (TextView) view.findViewById(R.id.line1_txt);
        line1Value = (TextView) view.findViewById(R.id.line1_value);
        arrow_right = (ImageView) view.findViewById(R.id.arrow_right);
        line1 = view.findViewById(R.id.line1);
        return view;
    }

    private ContractSpec mContractSpec;

    /**
     * Every call redraws at once, so calling it again with a new spec or type overwrites all
     * texts, colours and visibilities.
     */
    public void setData(int type, ContractSpec contractSpec) {
        this.mContractSpec = contractSpec;
        this.type = type;
        refreshTermsView(contractSpec);
    }

    private void refreshTermsView(ContractSpec contractSpec) {

        // A null spec leaves every view exactly as it was, including whatever an earlier call
        // showed.
        if (contractSpec != null) {
            // Title text is the period string formatted with the term's order, then two spaces,
            // then the date text chosen by type.
            title.setText(getResources().getString(R.string.contract_period, contractSpec.order) + "  " + contractSpec.getDateStr((Activity) mContext, type));
            amountTxt.setText(ContractFormatter.getAmountInLabel((Activity) mContext, type));
            wayTxt.setText(ContractFormatter.getWayLabel((Activity) mContext, type, 3));
            // Here and in the next two lines, type 2 picks one label and any other type picks the
            // alternative.
            conditionTxt.setText(type == 2 ? mContext.getString(R.string.contract_amount_condition) : mContext.getString(R.string.contract_payment_condition));
            moneyInTxt.setText(type == 2 ? mContext.getString(R.string.contract_money_in) : mContext.getString(R.string.contract_money_f));
            moneyOtherTxt.setText(type == 2 ? mContext.getString(R.string.contract_money_w) : mContext.getString(R.string.contract_money_wf));

            amountValue.setText(ContractFormatter.formatPercentText(contractSpec.amount));
            wayValue.setText(contractSpec.payType);
            perent.setText(ContractFormatter.appendPercent(contractSpec.percent));

            // Both null and empty payTerms show the no-data placeholder instead of a blank.
            conditionValue.setText(TextUtils.isEmpty(contractSpec.payTerms) ? getResources().getString(R.string.task_no_data) : contractSpec.payTerms);
            moneyValue.setText(ContractFormatter.formatPercentText(contractSpec.received));
            moneyOtherValue.setText(ContractFormatter.formatPercentText(contractSpec.receivables));

            // Text and value of the remaining-money row share the colour chosen by type.
            moneyOtherValue.setTextColor(ContractFormatter.getProjectColor(getResources(), type));
            moneyOtherTxt.setTextColor(ContractFormatter.getProjectColor(getResources(), type));

            // The progress view is filled even when the branch below then hides it because the
            // term is complete.
            ContractFormatter.updateProgressView(getResources(), completeDegress, contractSpec.amount, contractSpec.received, contractSpec.executeDate);

            // A term is treated as complete when the received and amount values are equal, so
            // "100" and "100.00" count as complete.
            if (isSameAmount(contractSpec.received, contractSpec.amount)) {
                moneyOtherTxt.setVisibility(View.GONE);
                moneyOtherValue.setVisibility(View.GONE);
                completeDegress.setVisibility(View.GONE);
                // Looks up the same view held in the completed field.
                findViewById(R.id.completed).setVisibility(View.VISIBLE);
            } else {
                moneyOtherTxt.setVisibility(View.VISIBLE);
                moneyOtherValue.setVisibility(View.VISIBLE);
                completeDegress.setVisibility(View.VISIBLE);
                findViewById(R.id.completed).setVisibility(View.GONE);
            }
            // setContractName can later replace this label, since it writes to the same line1Txt.
            line1Txt.setText(getResources().getString(R.string.contract_terms));
            line1Value.setText(getResources().getString(R.string.contract_period, contractSpec.order) + "  " + contractSpec.getDateStr((Activity) mContext, type));
        }
    }

    /**
     * Texts match when equal as strings (two nulls included); otherwise null or empty on either
     * side fails, and the rest compare as trimmed decimals ignoring scale, e.g. " 50" and "50.0"
     * match while "abc" and "50" fail on the parse error.
     */
    private static boolean isSameAmount(String a, String b) {
        if (TextUtils.equals(a, b)) {
            return true;
        }
        if (TextUtils.isEmpty(a) || TextUtils.isEmpty(b)) {
            return false;
        }
        try {
            return new BigDecimal(a.trim()).compareTo(new BigDecimal(b.trim())) == 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * The label depends on the type from setData, followed by a space and the count, so count "3"
     * ends the text with " 3".
     */
    public void setRecordCount(String count) {
        if (recordTitle != null) {
            recordTitle.setText(ContractFormatter.getRecordLabel(getResources(), type) + " " + count);
        }
    }


    public void setContractName(String name) {
        if (line1Txt != null) {
            line1Txt.setText(name);
        }
    }

    /**
     * Hides the title and record title and shows the line1 row with its two text colours and the
     * arrow; the click listener is attached only if setOnClick ran earlier.
     */
    public void initCreateMode() {
        if (title != null) {
            title.setVisibility(View.GONE);
        }

        if (recordTitle != null) {
            recordTitle.setVisibility(View.GONE);
        }

        if (line1_layout != null) {
            line1_layout.setVisibility(View.VISIBLE);
            line1Txt.setTextColor(getResources().getColor(R.color.color_666666));
            line1Value.setTextColor(getResources().getColor(R.color.color_333333));
            if (onClickListener != null) {
                line1_layout.setOnClickListener(onClickListener);
            }
            arrow_right.setVisibility(View.VISIBLE);
        }
    }

    public void initDetailMode() {
        if (title != null) {
            title.setVisibility(View.GONE);
        }

        if (recordTitle != null) {
            recordTitle.setVisibility(View.GONE);
            // The money rows, progress view and divider are hidden only when recordTitle was found
            // in the layout.
            moneyInTxt.setVisibility(View.GONE);
            moneyValue.setVisibility(View.GONE);
            moneyOtherTxt.setVisibility(View.GONE);
            moneyOtherValue.setVisibility(View.GONE);
            completeDegress.setVisibility(View.GONE);
            line1.setVisibility(View.GONE);
        }

        if (line1_layout != null) {
            line1_layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Must be called before initCreateMode, which is the only place the listener is attached.
     */
    public void setOnClick(View.OnClickListener listener) {
        this.onClickListener = listener;
    }
}
