/*
 * Bottom popup that shows two groups of phone numbers, each in its own RecyclerView under its own
 * title. Tapping a row either dials that number or opens an SMS to it. The constructor does all
 * the work: it inflates the layout, hides each title whose list is null or empty, binds a
 * CrmPhoneAdapter for each non-null list and sizes the window. The mode is fixed at construction
 * by type. callback is read at click time, so setCallback may be called at any point before the
 * user taps.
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
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.adapter.CrmPhoneAdapter;
import com.pelvara.app.oa.crm.callback.ItemClickListener;
import com.pelvara.app.oa.crm.model.CustomerAndContactPhone;
import com.pelvara.lib.sdk.utils.AndroidUtils;

import java.util.List;

/**
 *  拨打和发送短信弹框
 */
public class CallPhonePopupWindow extends PopupWindow {

    private RecyclerView recyclerView1;
    private RecyclerView recyclerView2;
    /**
     * Optional listener told after each dial or SMS action. It is package-private and stays null
     * until setCallback is called.
     */
    PopCallback callback;
    private Context mContext;
    private TextView title1;
    private TextView title2;

    /**
     *
     * @param type: 1 电话 / 2 短信
     */
    public CallPhonePopupWindow(final Context context, final List<CustomerAndContactPhone> list1, final List<CustomerAndContactPhone> list2, int type ) {
        super(context);
        this.mContext = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.call_phone_popup_window, null);

        recyclerView1 = (RecyclerView) view.findViewById(R.id.rv_1);
        recyclerView2 = (RecyclerView) view.findViewById(R.id.rv_2);

        recyclerView1.setLayoutManager(new LinearLayoutManager(context));
        recyclerView2.setLayoutManager(new LinearLayoutManager(context));

        title1 = (TextView) view.findViewById(R.id.call_phone_title1);
        title2 = (TextView) view.findViewById(R.id.call_phone_title2);

        // A null or empty list hides only its title. Its RecyclerView stays in place but shows
        // nothing, because it gets no adapter when the list is null and no rows when the list is
        // empty.
        if (list1 == null || list1.size() == 0) title1.setVisibility(View.GONE);
        if (list2 == null || list2.size() == 0) title2.setVisibility(View.GONE);

        // Any type other than 1 or 2 binds no adapter, so both lists stay blank even when they
        // hold numbers.
        if (type == 1) { //拨打电话
            if (list1 != null) {
                CrmPhoneAdapter adapter1 = new CrmPhoneAdapter(mContext, list1);
                recyclerView1.setAdapter(adapter1);
                adapter1.setItemClickListener(new ItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // The click position is used as an index into list1, the same list handed
                        // to adapter1, so the row tapped and the number dialed match.
                        AndroidUtils.callPhone(mContext, list1.get(position).getPhone());
                        if (callback != null) callback.call();
                    }
                });
            }
            if (list2 != null) {
                CrmPhoneAdapter adapter2 = new CrmPhoneAdapter(mContext, list2);
                recyclerView2.setAdapter(adapter2);
                adapter2.setItemClickListener(new ItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        AndroidUtils.callPhone(mContext, list2.get(position).getPhone());
                        if (callback != null) callback.call();
                    }
                });
            }
        }else if (type == 2) { //发送短信
            if (list1 != null) {
                CrmPhoneAdapter adapter1 = new CrmPhoneAdapter(mContext, list1);
                recyclerView1.setAdapter(adapter1);
                adapter1.setItemClickListener(new ItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // Same flow as the dial branch, but the number goes to sendSms with null
                        // as the third argument.
                        AndroidUtils.sendSms(mContext, list1.get(position).getPhone(), null);
                        if (callback != null) callback.call();
                    }
                });
            }
            if (list2 != null) {
                CrmPhoneAdapter adapter2 = new CrmPhoneAdapter(mContext, list2);
                recyclerView2.setAdapter(adapter2);
                adapter2.setItemClickListener(new ItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        AndroidUtils.sendSms(mContext, list2.get(position).getPhone(), null);
                        if (callback != null) callback.call();
                    }
                });
            }
        }


        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // The view is measured before the window is shown, so its natural height is known here.
        // Above 350 dp the window height is capped at 350 dp; for example, a 500 dp measurement
        // gives a 350 dp window, while 200 dp stays wrap_content.
        AndroidUtils.measureView(view);
        if (AndroidUtils.pxToDip(view.getMeasuredHeight()) > 350) {
            setHeight(AndroidUtils.dipToPx(350));
        }else {
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Focusable so the popup receives key events while open; the background is fully
        // transparent, so only the inflated layout is visible.
        setFocusable(true);
        setAnimationStyle(R.style.PopupFromBottom);
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        setBackgroundDrawable(dw);

    }

    /**
     * Sets both header texts at once; a title hidden in the constructor stays hidden.
     */
    public void setTitle(String title1, String title2) {
        this.title1.setText(title1);
        this.title2.setText(title2);
    }

    public void setCallback(PopCallback callback) {
        this.callback = callback;
    }

    /**
     * Single notification, fired right after a number is dialed or an SMS is started, in either
     * mode.
     */
    public interface PopCallback {
        void call();
    }
}
