/*
 * Bottom popup that lists clue contacts in a RecyclerView through ClueContactAdapter, with a close
 * icon that dismisses it. The list is measured once at construction. If it is taller than 300 dp,
 * the list's own layout height is fixed at 300 dp, while the window itself still wraps content.
 */
package com.pelvara.app.oa.crm.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.adapter.ClueContactAdapter;
import com.pelvara.app.oa.crm.model.ClueContactModel;
import com.pelvara.design.SafeClickListener;
import com.pelvara.lib.sdk.utils.AndroidUtils;

import java.util.List;

public class ClueContactPopupWindow extends PopupWindow {

    private Context mContext;
    private RecyclerView mRecyclerView;
    private ImageView mIvClose;

    public ClueContactPopupWindow(Context context, List<ClueContactModel> mList) {
        super(context);
        mContext = context;
        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_saleslead_contact, null);
        mRecyclerView = (RecyclerView) contentView.findViewById(R.id.rv_list);
        mIvClose = (ImageView) contentView.findViewById(R.id.iv_close);
        mIvClose.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                dismiss();
            }
        });
        ClueContactAdapter clueContactAdapter = new ClueContactAdapter(mContext, mList);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.setAdapter(clueContactAdapter);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // The RecyclerView is measured after its adapter is set, so the height reflects its rows.
        // For example, a 420 dp result sets the list's layout height to 300 dp, while a 250 dp
        // result leaves its layout params untouched.
        AndroidUtils.measureView(mRecyclerView);
        ViewGroup.LayoutParams layoutParams = mRecyclerView.getLayoutParams();
        int height = mRecyclerView.getMeasuredHeight();
        int temp = AndroidUtils.pxToDip(height);
        if (temp > 300) {
            layoutParams.height = AndroidUtils.dipToPx(300);
            mRecyclerView.setLayoutParams(layoutParams);
        }
        // Same window setup as the other bottom popups here: focusable, the PopupFromBottom
        // animation and a transparent background.
        setFocusable(true);
        setAnimationStyle(R.style.PopupFromBottom);
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        setBackgroundDrawable(dw);
    }
}
