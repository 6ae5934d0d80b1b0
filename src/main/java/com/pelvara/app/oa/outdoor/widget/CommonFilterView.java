/*
 * Shows a full-width filter popup with a people row, a confirm button and a reset button. Each
 * control forwards its tap to the FilterActionListener from setFilterListener when one is set.
 * setPeople writes the chosen people text, and a watcher hides that text view whenever it becomes
 * empty. Confirm also dismisses the popup, while reset and the people row leave it open so the
 * caller can update it.
 */
package com.pelvara.app.oa.outdoor.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.design.SafeClickListener;

public class CommonFilterView extends PopupWindow {

    @BindView(R.id.mPeopleTV)
    TextView mPeopleTV;
    @BindView(R.id.mPeopleView)
    View mPeopleView;//人的公用框
    @BindView(R.id.mOkBtn)
    TextView mOkBtn;//确定
    @BindView(R.id.mResetBtn)
    TextView mResetBtn;//重置


    private FilterActionListener filterListener;

    private Context context;

    public CommonFilterView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    private void initView() {
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable, with a transparent background and outside touches enabled, so a touch outside
        // the popup dismisses it.
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setOutsideTouchable(true);
        // Inflated with a null root, so the layout's own root LayoutParams are not applied and the
        // popup's width and height set above govern its size.
        View mRootView = LayoutInflater.from(context).inflate(R.layout.od_common_filter_view, null);
        this.setContentView(mRootView);
        ButterKnife.bind(this, mRootView);
        // The watcher is registered before any text is set, so every later setPeople call passes
        // through it.
        mPeopleTV.addTextChangedListener(new PeopleTextWatcher(mPeopleTV));
        mPeopleView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (filterListener != null) {
                    filterListener.onPeopleClick();
                }
            }
        });

        mOkBtn.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (filterListener != null) {
                    filterListener.onConfirm();
                }
                // dismiss runs after onConfirm, so the listener handles the confirm while the
                // popup is still showing.
                dismiss();
            }
        });
        mResetBtn.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (filterListener != null) {
                    filterListener.onReset();
                }
            }
        });
    }

    public void setPeople(String people) {
        // Null and empty both clear the text, which makes the watcher hide the people text view;
        // requestLayout then re-measures the wrap-content popup for the changed row.
        if (!TextUtils.isEmpty(people)) {
            mPeopleTV.setText(people);
        } else {
            mPeopleTV.setText("");
        }
        getContentView().requestLayout();
    }

    @Override
    public void update() {
        super.update();
    }

    public void setFilterListener(FilterActionListener listener) {
        filterListener = listener;
    }

    public interface FilterActionListener {
        void onReset();

        void onConfirm();

        void onPeopleClick();
    }

    private static class PeopleTextWatcher implements TextWatcher {

        private TextView textView;

        public PeopleTextWatcher(TextView textView) {
            this.textView = textView;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs after every text change, so the people text view takes space only while it has
            // content.
            textView.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
        }
    }
}
