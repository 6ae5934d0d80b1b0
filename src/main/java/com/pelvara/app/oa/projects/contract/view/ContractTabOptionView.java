/*
 * Tab bar above a contract list with three tabs: sort by sign date, sort by amount, and search.
 * Every tap first resets all three icons and text states, then marks the tapped tab and tells the
 * listener. The two sort tabs share state: each flips its own order between 1 and 0 and sets the
 * other's to 0. So after tapping one sort tab, the first tap on the other gives 1, the ascending
 * icon.
 */
package com.pelvara.app.oa.projects.contract.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.SafeClickListener;

public class ContractTabOptionView extends FrameLayout {

    ImageView signDateIcon;
    TextView signDateTxt;
    LinearLayout signDateLayout;
    ImageView contractAmountIcon;
    TextView contractAmountTxt;
    LinearLayout contractAmountLayout;
    ImageView contractSearchIcon;
    TextView contractSearchTxt;
    LinearLayout contractSearchLayout;
    private Context mContext;
    /**
     * 1 picks the ascending icon and 0 the descending one. Both start at 1, so the first tap on
     * either sort tab gives 0.
     */
    private int signDateSort = 1;
    private int amountSort = 1;
    private OnTabItemListener onTabItemListener;
    private SafeClickListener onSingleClickListener = new SafeClickListener() {
        @Override
        public void onSingleClick(View view) {
            // Resets all tabs first so only the tapped one stays selected.
            recoverTabView();
            switch (view.getId()) {
                case R.id.sign_date_layout:
                    // Flips between 1 and 0. The amount order is then set to 0, so the next amount
                    // tap flips it to 1.
                    signDateSort = signDateSort == 1 ? 0 : 1;
                    signDateIcon.setImageResource(signDateSort == 1
                            ? R.drawable.contract_sign_date_asc_icon
                            : R.drawable.contract_sign_date_desc_icon);

                    signDateTxt.setSelected(true);
                    amountSort = 0;
                    if (onTabItemListener != null) {
                        onTabItemListener.onSignDateSort(signDateSort);
                    }
                    break;
                case R.id.contract_amount_layout:
                    amountSort = amountSort == 1 ? 0 : 1;
                    signDateSort = 0;

                    contractAmountIcon.setImageResource(amountSort == 1
                            ? R.drawable.contract_amount_asc_icon
                            : R.drawable.contract_amount_desc_icon);
                    contractAmountTxt.setSelected(true);
                    if (onTabItemListener != null) {
                        onTabItemListener.onAmountSort(amountSort);
                    }
                    break;
                case R.id.contract_search_layout:

                    // Search leaves both sort orders unchanged.
                    contractSearchTxt.setSelected(true);
                    contractSearchIcon.setImageResource(R.drawable.contract_search_selected_icon);
                    if (onTabItemListener != null) {
                        onTabItemListener.onSearchClick();
                    }
                    break;
            }
        }
    };

    public ContractTabOptionView(Context context) {
        this(context, null);
    }

    public ContractTabOptionView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (context instanceof BaseActivity) {
            this.mContext = context;
        }
        addView(initView());
    }

    private View initView() {
        // Inflated without attaching and added by the constructor. One listener serves all three
        // tabs and tells them apart by view id.
        View view = LayoutInflater.from(mContext).inflate(R.layout.contract_list_tab_layout, this, false);
        signDateIcon = (ImageView) view.findViewById(R.id.sign_date_icon);
        signDateTxt = (TextView) view.findViewById(R.id.sign_date_txt);
        signDateLayout = (LinearLayout) view.findViewById(R.id.sign_date_layout);

        contractAmountIcon = (ImageView) view.findViewById(R.id.contract_amount_icon);
        contractAmountTxt = (TextView) view.findViewById(R.id.contract_amount_txt);
        contractAmountLayout = (LinearLayout) view.findViewById(R.id.contract_amount_layout);

        contractSearchIcon = (ImageView) view.findViewById(R.id.contract_search_icon);
        contractSearchTxt = (TextView) view.findViewById(R.id.contract_search_txt);
        contractSearchLayout = (LinearLayout) view.findViewById(R.id.contract_search_layout);

        signDateLayout.setOnClickListener(onSingleClickListener);
        contractAmountLayout.setOnClickListener(onSingleClickListener);
        contractSearchLayout.setOnClickListener(onSingleClickListener);
        return view;
    }

    private void recoverTabView() {
        // Only the sign date icon is checked, because initView looks up all these views together.
        if (signDateIcon != null) {
            signDateIcon.setImageResource(R.drawable.contract_sign_date_nomal_icon);
            contractAmountIcon.setImageResource(R.drawable.contract_amount_nomal_icon);
            contractSearchIcon.setImageResource(R.drawable.contract_search_nomal_icon);

            signDateTxt.setSelected(false);
            contractAmountTxt.setSelected(false);
            contractSearchTxt.setSelected(false);
        }
    }

    public void setLeftTabTitle(String title) {
        if (signDateTxt != null) {
            signDateTxt.setText(title);
        }

    }

    public void setMidTabTitle(String title) {
        if (contractAmountTxt != null) {
            contractAmountTxt.setText(title);
        }
    }

    public void isHideRightTab(boolean isHide) {
        if (contractSearchLayout != null) {
            // GONE also removes the search tab's space from the layout.
            contractSearchLayout.setVisibility(isHide ? GONE : VISIBLE);
        }
    }

    public void setOnTabItemListener(OnTabItemListener onTabItemListener) {
        this.onTabItemListener = onTabItemListener;
    }

    /**
     * The sort callbacks receive the new order, 1 or 0, after the icons are updated.
     */
    public interface OnTabItemListener {
        void onSearchClick();

        void onSignDateSort(int sortDate);

        void onAmountSort(int amountSort);
    }
}
