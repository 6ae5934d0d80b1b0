/*
 * Keeps an editable list of ContractSpec terms and rebuilds one inflated row per term on each
 * redraw. setData replaces the list and redraws. onActivityResult reads a ContractSpec from a
 * result Intent: it appends the spec when its clientId is -1, otherwise replaces or removes the
 * entry with the same clientId, then redraws. Each redraw renumbers clientId to the list index,
 * and refreshSpec matches on that key. Row amounts come from totalAmount and each term's percent,
 * and a click reports the term together with the percent held by all other terms.
 */
package com.pelvara.app.oa.projects.contract.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.contract.model.ContractSpec;
import com.pelvara.app.oa.projects.contract.util.ContractFormatter;
import com.pelvara.design.SafeClickListener;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ContractTermsView extends LinearLayout {

    private Context mContext;
    /**
     * getData hands out this same list, so changes a caller makes show up in the next redraw.
     */
    private List<ContractSpec> mData = new ArrayList<>();
    private String totalAmount;
    /**
     * true puts only the date in each row title, false prefixes the order; it is read at redraw
     * time, so setMode must come before the redraw.
     */
    private boolean mode = true;
    private int type;

    public ContractTermsView(Context context) {
        this(context, null);
    }

    public ContractTermsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }


    /**
     * Copies the given elements into the internal list, so later changes to the caller's list
     * don't reach this view; a null list throws NullPointerException in addAll.
     */
    public void setData(int type, String totalAmount, List<ContractSpec> data) {
        this.totalAmount = totalAmount;
        this.type = type;
        mData.clear();
        mData.addAll(data);
        refreshTermsView(mData);
    }

    /**
     * Only specs with clientId -1 are added, anything else is ignored, and nothing is redrawn
     * until refreshTermsView runs.
     */
    public void add(ContractSpec contractSpec) {
        if (contractSpec != null) {
            if (mData == null) {
                mData = new ArrayList<>();
            }
            if (contractSpec.clientId == -1) {
                mData.add(contractSpec);
            }
        }
    }

    /**
     * Replaces the entry with the same clientId, or removes it when delete is true; no redraw
     * happens here.
     */
    public void update(ContractSpec contractSpec, boolean delete) {
        if (contractSpec != null) {
            if (mData == null) {
                mData = new ArrayList<>();
            }
            refreshSpec(contractSpec, delete);
        }
    }

    public void refreshTermsView() {
        refreshTermsView(mData);
    }

    /**
     * Rebuilds every row from scratch and rewrites clientId as the list index: three terms get 0,
     * 1, 2, and after the middle one is deleted the next redraw renumbers them 0, 1.
     */
    private void refreshTermsView(List<ContractSpec> data) {
        removeAllViews();
        if (data != null && data.size() > 0) {
            for (int i = 0; i < data.size(); i++) {
                final ContractSpec spec = data.get(i);
                spec.clientId = i;
                addView(generateTermsView(spec));
            }
        }
    }

    public OnTermsClickListener mOnTermsClickListener;

    private View generateTermsView(final ContractSpec contractSpec) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.contract_terms_layout, this, false);

        TextView title = (TextView) view.findViewById(R.id.contract_terms_title);
        if (mode) {
            title.setText(contractSpec.getDateStr((Activity) mContext, type));
        } else {
            title.setText(contractSpec.order + "期" + "  " + contractSpec.getDateStr((Activity) mContext, type));
        }
        TextView perent = (TextView) view.findViewById(R.id.contract_percentage);
        perent.setText(ContractFormatter.appendPercent(contractSpec.percent));
        TextView amount = (TextView) view.findViewById(R.id.contract_amount);
        // Row amount = totalAmount × percent / 100, e.g. total "2000" and percent 15 give 300,
        // formatted to two decimals.
        String money = ContractFormatter.formatTwoDecimals(StringUtils.toDouble(totalAmount) * contractSpec.getPercent() / 100);
        amount.setText(money);
        TextView amountType = (TextView) view.findViewById(R.id.contract_amount_type);
        amountType.setText(contractSpec.payType);
        TextView conditon = (TextView) view.findViewById(R.id.contract_condition);
        conditon.setText(contractSpec.payTerms);
        View condition = view.findViewById(R.id.contract_condition_layout);
        // The condition row is hidden when the term has no payment terms text.
        condition.setVisibility(TextUtils.isEmpty(contractSpec.payTerms) ? View.GONE : View.VISIBLE);

        view.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (mOnTermsClickListener != null) {
                    // The third argument is the summed percent of all other terms: with terms at
                    // 30, 50 and 20, clicking the 50 one passes 50.
                    mOnTermsClickListener.onTermsItemClick(contractSpec, totalAmount, countPercent() - contractSpec.getPercent());
                }
            }
        });
        return view;
    }

    /**
     * Sums getPercent over the current list and returns 0 when the list is empty.
     */
    public double countPercent() {

        double result = 0;
        if (mData != null) {
            for (ContractSpec contractSpec : mData) {
                result += contractSpec.getPercent();
            }
        }
        return result;
    }


    public void setMode(boolean mode) {
        this.mode = mode;
    }

    public void setType(int type) {
        this.type = type;
    }


    public double countAmount() {

        double result = 0;
        if (mData != null) {
            for (ContractSpec contractSpec : mData) {
                result += StringUtils.toDouble(contractSpec.amount);
            }
        }
        return result;
    }

    /**
     * The remainder is added to the last term with its sign: lex 5 adds 5 and lex -5 subtracts 5,
     * so a negative lex lowers the amount.
     */
    public void setLex(double lex) {
        // Only the last term changes, and an empty list makes this a no-op.
        if (mData != null && mData.size() > 0) {
            ContractSpec contractSpec = mData.get(mData.size() - 1);
            if (lex > 0) {
                contractSpec.amount = String.valueOf(StringUtils.toDouble(contractSpec.amount) + lex);
            } else {
                contractSpec.amount = String.valueOf(StringUtils.toDouble(contractSpec.amount) + lex);
            }
        }
    }

    /**
     * Finds the first entry whose clientId matches and removes it; unless delete is true, the new
     * spec goes back in at the same index, so order is kept. With no match the list stays as it
     * is.
     */
    private void refreshSpec(ContractSpec contractSpec, boolean delete) {
        int index = -1;
        if (mData != null) {
            for (int i = 0; i < mData.size(); i++) {
                ContractSpec spec = mData.get(i);
                if (spec.clientId == contractSpec.clientId) {
                    index = i;
                    break;
                }
            }

            if (index != -1) {
                mData.remove(index);
                if (!delete) {
                    mData.add(index, contractSpec);
                }
            }
        }
    }

    public List<ContractSpec> getData() {
        return mData;
    }

    /**
     * requestCode and resultCode are not consulted; the spec comes from the "ContractSpec" extra
     * and deletion from the "delete" extra, which defaults to false.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (data != null) {
            ContractSpec serializableExtra = (ContractSpec) data.getSerializableExtra("ContractSpec");
            if (serializableExtra != null) {
                if (serializableExtra.clientId == -1) {
                    add(serializableExtra);
                } else {
                    update(serializableExtra, data.getBooleanExtra("delete", false));
                }
                refreshTermsView();
            }
        }
    }

    /**
     * Only rows built by a later redraw use the new total.
     */
    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    public void setmOnTermsClickListener(OnTermsClickListener mOnTermsClickListener) {
        this.mOnTermsClickListener = mOnTermsClickListener;
    }

    public interface OnTermsClickListener {
        void onTermsItemClick(ContractSpec contractSpec, String totalAmount, double percent);
    }

}
