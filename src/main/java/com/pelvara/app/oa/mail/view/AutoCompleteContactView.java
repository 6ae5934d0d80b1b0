/*
 * An email address edit field that shows matching contacts in a dropdown popup as the user types.
 * Every text change clears the suggestion list and then either fills it from the contact cache and
 * shows the popup, or hides the popup. Text ending in a separator that forms a valid address is
 * reported as a picked contact. Tapping a suggestion reports that contact, empties the field and
 * closes the popup. The popup drops down under an anchor view, which is this field unless
 * setPopAnchor replaces it.
 */
package com.pelvara.app.oa.mail.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.mail.model.PersonalContact;
import com.pelvara.app.oa.mail.util.MailContactCache;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 带下拉联想邮件地址的编辑框
 */
public class AutoCompleteContactView extends AppCompatEditText {
    private PopupWindow mPopup;
    private ArrayList<PersonalContact> mContacts;
    private DropDownClickListener mItemClickLis;
    private SuggestionAdapter mAdapter;
    private Context mContext;
    private View mAnchor;
    /**
     * Kept in step with setEnabled so dispatchTouchEvent can refuse touches while the field is
     * disabled.
     */
    private boolean isEnable = true;

    public AutoCompleteContactView(Context context) {
        super(context);
        init(context);
    }

    public AutoCompleteContactView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AutoCompleteContactView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        isEnable = enabled;
    }

    private void init(Context context) {
        mContext = context;
        mAnchor = this;
        mContacts = new ArrayList<>();
        mAdapter = new SuggestionAdapter();
        RecyclerView recyclerView = new RecyclerView(context);
        LinearLayoutManager lm = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(lm);
        recyclerView.setPadding(AndroidUtils.dipToPx(16.0F), 0, 0, 0);
        recyclerView.setAdapter(mAdapter);
        // The popup fills the width and height it is given and takes its rows from mContacts
        // through mAdapter.
        mPopup = new PopupWindow(recyclerView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mPopup.setBackgroundDrawable(new ColorDrawable(mContext.getResources().getColor(R.color.mail_list_gray_back)));
        // With a background drawable set, touches outside the popup dismiss it.
        mPopup.setOutsideTouchable(true);
        // INPUT_METHOD_NEEDED lets the soft keyboard stay usable while the popup is up.
        mPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        mPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                doAfterTextChanged(s.toString());
            }
        });
    }

    private void performItemClick(PersonalContact contact) {
        if (mItemClickLis != null) {
            mItemClickLis.onContactPicked(contact);
        }
        // Clearing the text fires afterTextChanged with an empty string, which also takes the
        // dismissPopup path.
        setText("");
        mPopup.dismiss();
    }

    /**
     * 选中下拉框条目后回调
     */
    interface DropDownClickListener {
        void onContactPicked(PersonalContact contact);
    }

    /**
     * Both a tapped suggestion and a typed address ending in a separator reach this listener.
     */
    public void setDropDownClickListener(DropDownClickListener listener) {
        mItemClickLis = listener;
    }

    /**
     * 弹框需要保证在软键盘的上方,所以需要一个View作为其at
     *
     * @param anchor 一个在软键盘上方的VIew(换言之只要其不设置为GONE或者INVISIBLE就可以了
     */
    public void setPopAnchor(View anchor) {
        mAnchor = anchor;
    }

    /**
     * The list is emptied and the adapter notified before anything else, so stale rows never
     * remain visible while the branches below decide what to show.
     */
    private void doAfterTextChanged(String text) {
        Logger.log("--->>", "|| " + text);
        mContacts.clear();
        mAdapter.notifyDataSetChanged();
        // While the window is hidden the list stays empty and the popup is dismissed.
        if (getWindowVisibility() == View.GONE) {
            dismissPopup();
            return;
        }
        if (TextUtils.isEmpty(text)) {
            dismissPopup();
        } else if (!hasEmail(text)) {
            // Only runs when hasEmail returned false, so a just-committed address never triggers a
            // search.
            List<PersonalContact> contacts = MailContactCache.getInstance().searchContacts(text);
            if (!contacts.isEmpty()) {
                mContacts.addAll(contacts);
                mAdapter.notifyDataSetChanged();
                showPopup();
            } else {
                dismissPopup();
            }
        } else {
            dismissPopup();
        }
    }

    public boolean hasEmail(String text) {
        if (text.endsWith(" ")
                || text.endsWith(";")
                || text.endsWith(",")
                || text.endsWith("；")
                || text.endsWith("，")
                || text.endsWith("\n")
                ) {
            String mail = text.replace(" ", "").replace(";", "").replace("；", "").replace(",", "").replace("，", "")
                    .replace("\n", "");
            if (StringUtils.isEmail(mail)) {
                // The address is used as both name and email because nothing else is known about a
                // typed entry.
                PersonalContact contact = new PersonalContact(mail, mail);
                if (mItemClickLis != null) {
                    mItemClickLis.onContactPicked(contact);
                    setText("");
                }
                return true;
            }
        }
        return false;
    }

    private void notifyDataSetChanged() {
        mAdapter.notifyDataSetChanged();
        showPopup();
    }

    public void dismissPopup() {
        if (mPopup.isShowing()) {
            mPopup.dismiss();
        }
    }

    public void showPopup() {
        if (!mPopup.isShowing()) {
            mPopup.showAsDropDown(mAnchor);
        }
    }

    public boolean isPopupShowing() {
        return mPopup != null && mPopup.isShowing();
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Returning false leaves a touch unconsumed while the field is disabled, so an enclosing
        // view can handle it.
        return isEnable && super.dispatchTouchEvent(event);

    }

    /**
     * 邮件地址下拉适配器
     */
    class SuggestionAdapter extends RecyclerView.Adapter<SuggestionAdapter.SuggestionViewHolder> {

        @Override
        public void onBindViewHolder(SuggestionViewHolder holder, int position) {
            bindContactView(holder, position);
        }

        @Override
        public SuggestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return buildViewHolder(parent, viewType);

        }

        public SuggestionViewHolder buildViewHolder(ViewGroup parent, int viewType) {
            return new SuggestionViewHolder(LayoutInflater.from(mContext)
                    .inflate(R.layout.mail_associate_item, parent, false));
        }

        public void bindContactView(SuggestionViewHolder holder, int position) {
            Logger.log("-->>", "bind " + position);
            // The contact is taken as final so the click listener bound to this reused holder
            // reports the row shown now.
            final PersonalContact contact = mContacts.get(position);
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    performItemClick(contact);
                }
            });
            holder.nameText.setText(contact.getContactName());
            holder.mailText.setText(contact.getEmailAddr());
        }

        @Override
        public int getItemCount() {
            return mContacts.size();
        }

        class SuggestionViewHolder extends RecyclerView.ViewHolder {
            TextView nameText;
            TextView mailText;
            View itemView;

            public SuggestionViewHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                nameText = (TextView) itemView.findViewById(R.id.tv_name);
                mailText = (TextView) itemView.findViewById(R.id.tv_mail);
            }
        }
    }
}
