/*
 * Shows a popup listing only the phone entries among a clue's contacts, plus two switches for
 * reusing the clue's address and description. The adapter reports the tapped row index into
 * mPhoneIndex. The next-step button turns that index into a phone string, passes it with both
 * switch states to the NextStepCallback and dismisses. The button does nothing until
 * setNextStepCallback has supplied a callback.
 */
package com.pelvara.app.oa.crm.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.adapter.CluePhoneAdapter;
import com.pelvara.app.oa.crm.model.ClueContactModel;
import com.pelvara.app.oa.crm.util.CollectionUtils;
import com.pelvara.design.SafeClickListener;
import com.pelvara.lib.sdk.utils.AndroidUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 转为客户时，手机号选择弹窗
 */
public class ConvertToCustomerPopupWindow extends PopupWindow {

    private Context mContext;
    private List<ClueContactModel> mList;

    private RecyclerView mRecyclerView;
    private ImageView mIvClose;
    private Button mBtnNextStep;
    private SwitchCompat mSwitchAddress;
    private SwitchCompat mSwitchDescription;

    /**
     * -1 means no row chosen yet; the next-step handler then passes a null phone.
     */
    private int mPhoneIndex = -1;

    private NextStepCallback mCallBack;

    public ConvertToCustomerPopupWindow(final Context context, List<ClueContactModel> list) {
        super(context);

        mContext = context;
        // The adapter is built on this filtered list, so mPhoneIndex indexes it and not the list
        // passed in.
        mList = getPhoneList(list);

        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_convert_customer, null);
        mRecyclerView = (RecyclerView) contentView.findViewById(R.id.rv_phone);
        mIvClose = (ImageView) contentView.findViewById(R.id.iv_close);
        mBtnNextStep = (Button) contentView.findViewById(R.id.btn_next_step);
        mSwitchAddress = (SwitchCompat) contentView.findViewById(R.id.switch_address);
        mSwitchDescription = (SwitchCompat) contentView.findViewById(R.id.switch_description);

        mIvClose.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                dismiss();
            }
        });

        CluePhoneAdapter adapter = new CluePhoneAdapter(mContext, mList);
        adapter.setOnSelectionListener(new CluePhoneAdapter.OnPhoneSelectedListener() {
            @Override
            public void onSelected(int index) {
                mPhoneIndex = index;
            }
        });

        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.setAdapter(adapter);
        mBtnNextStep.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Without a callback the tap is ignored and the window stays open.
                if (mCallBack != null) {
                    String contactValue = null;
                    // The range check also yields null when the filtered list is empty or the
                    // reported index falls outside it.
                    if (mPhoneIndex >= 0 && mPhoneIndex < mList.size()) {
                        contactValue = mList.get(mPhoneIndex).contactValue;
                    }
                    mCallBack.convertToCustomer(contactValue,mSwitchAddress.isChecked(),mSwitchDescription.isChecked());
                    dismiss();
                }
            }
        });
        setContentView(contentView);
        //设置宽度，LinearLayout.LayoutParams.MATCH_PARENT表示跟随父视图
        setWidth(-1);
        //设置高度，LinearLayout.LayoutParams.WRAP_CONTENT表示跟随内容视图
        setHeight(-2);

        // Measures the list before showing and caps it at 300 dp: a list measuring 450 dp gets a
        // fixed 300 dp height and scrolls inside it, while one at 200 dp keeps its layout height.
        AndroidUtils.measureView(mRecyclerView);
        ViewGroup.LayoutParams lp = mRecyclerView.getLayoutParams();
        int itemHeight = AndroidUtils.pxToDip(mRecyclerView.getMeasuredHeight());
        if(itemHeight > 300){
            lp.height = AndroidUtils.dipToPx(300);
            mRecyclerView.setLayoutParams(lp);
        }

        setFocusable(true);
        setAnimationStyle(R.style.PopupFromBottom);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    }


    /**
     * Keeps entries whose contactType is 1, in their original order; a null or empty input yields
     * an empty list, never null.
     */
    private List<ClueContactModel> getPhoneList(List<ClueContactModel> list) {
        List<ClueContactModel> phoneList = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(list)) {
            for (ClueContactModel contactModel : list) {
                //如果是电话
                if (contactModel.contactType == 1) {
                    phoneList.add(contactModel);
                }
            }
        }
        return phoneList;
    }

    public void setNextStepCallback(NextStepCallback callback) {
        mCallBack = callback;
    }

    public interface NextStepCallback {
        void convertToCustomer(String phone, boolean isClueAddressAsCustomerAddress, boolean isClueDescriptionAsCustomerDescription);
    }
}
