/*
 * Shows email contacts as tappable chips. In editable mode an AutoCompleteContactView is added as
 * the last child so the user can type more addresses. contactDatas and contactViews run in
 * parallel: each accepted contact gets one chip, and while editable the edit field stays behind
 * every chip, so inserts and clears work on the children before the last one. Contacts arrive from
 * the dropdown, from a typed separator, or from leftover text when the field loses focus, and all
 * of these go through addContactData. Backspace on an empty field first checks the last chip, and
 * a second backspace removes it.
 */
package com.pelvara.app.oa.mail.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.mail.model.PersonalContact;
import com.pelvara.app.oa.mail.util.MailUtils;
import com.pelvara.app.oa.projects.view.AutoLinearLayout;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 可以自动换行的联系人View,添加尾行哟额外的EditText,用于让用户输入
 */
public class ContactAutoLayout extends AutoLinearLayout {
    /**
     * Height shared by the chips and the edit field so that they line up in a row.
     */
    private int contactItemHeight = AndroidUtils.dipToPx(22.0F);

    /**
     * Holds the caller's listener, because setOnClickListener is overridden to store it here
     * instead of on the view.
     */
    private View.OnClickListener mClickLis;         //外部Click监听
    private AutoCompleteContactView autoCompleteEt;    //用来添加和提醒用户邮件地址的EditText
    private ContactAutoLayout.SelectCallback mSelectCallback;
    private EditFocusListener mEditFocusLis;

    private boolean isEditable = false;
    private List<ContactTextView> contactViews = new ArrayList<>();
    private List<PersonalContact> contactDatas = new ArrayList<>();

    public ContactAutoLayout(Context context) {
        super(context);
    }

    public ContactAutoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContactAutoLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setContactSelectLis(ContactAutoLayout.SelectCallback selectCallback) {
        this.mSelectCallback = selectCallback;
    }

    /**
     * Returns a new list holding the same contact objects, so adding to it or removing from it
     * leaves the layout unchanged.
     */
    public List<PersonalContact> getContactDatas() {
        List<PersonalContact> tmp = new ArrayList<>();
        tmp.addAll(contactDatas);
        return tmp;
    }

    /**
     * Returns an empty string when the layout is not editable and has no edit field.
     */
    public String getEditText() {
        return autoCompleteEt != null ? autoCompleteEt.getText().toString() : "";
    }

    /**
     * 设置文本框编辑焦点变化的监听
     */
    public void setEditFocusListener(EditFocusListener listener) {
        this.mEditFocusLis = listener;
    }

    /**
     * Re-enables the field first, because tapping a chip disables it.
     */
    public void requestEditFocus() {
        if (autoCompleteEt != null) {
            autoCompleteEt.setEnabled(true);
            autoCompleteEt.requestFocus();
        }
    }

    /**
     * Rebuilds everything from the given list. In editable mode the edit field survives, because
     * clearViews keeps the last child.
     */
    public void setContactDatas(List<PersonalContact> datas) {
        clearDatas();
        clearViews();
        addContactData(datas);
    }

    public void addContactData(List<PersonalContact> datas) {
        if (datas != null) {
            for (PersonalContact data : datas) {
                addContactData(data);
            }
        }
    }

    /**
     * Rejects an invalid address with a toast and skips a contact that contactDatas already
     * contains under equals, so a duplicate adds no second chip.
     */
    public void addContactData(PersonalContact data) {
        if (!StringUtils.isEmail(data.getEmailAddr())) {
            Toast.makeText(getContext(), R.string.mail_invalid_address, Toast.LENGTH_SHORT).show();
        } else if (!contactDatas.contains(data)) {
            contactDatas.add(data);
            addContactView(data);
        }
    }

    /**
     * Call this before adding contacts: buildContactView decides between the edit and read-only
     * chip behaviour when the chip is made. The popup anchor is the parent this layout has at the
     * moment editable is turned on.
     */
    public void setEditable(boolean editable) {
        if (editable && !isEditable) {
            addView(buildEditView());
            // super is called because this class's own setOnClickListener only stores the
            // listener. A tap focuses the field, unchecks the chips and shows the keyboard, then
            // calls the caller's listener.
            super.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestEditFocus();
                    clearChecked();
                    MailUtils.showKeyboard(getContext(), autoCompleteEt);
                    if (mClickLis != null) {
                        mClickLis.onClick(v);
                    }
                }
            });
        } else if (!editable && isEditable) {
            super.setOnClickListener(null);
            removeView(autoCompleteEt);
            autoCompleteEt = null;
        }
        isEditable = editable;
    }

    private void addContactView(final PersonalContact data) {
        ContactTextView contactView = buildContactView(data);
        contactViews.add(contactView);
        if (isEditable) {
            // Inserting at getChildCount() - 1 puts the chip before the edit field, which must
            // stay last.
            addView(contactView, getChildCount() - 1);
        } else {
            addView(contactView);
        }
    }

    /**
     * These plain text views are not tracked in contactViews or contactDatas, so clearViews and
     * reAddView remove them and do not restore them.
     */
    public void addNormalContact(List<PersonalContact> contacts) {
        if (contacts != null) {
            for (PersonalContact contact : contacts) {
                TextView textView = new TextView(getContext());
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.mail_text_size_view_detail));
                textView.setPadding(0, 0, 0, 0);
                textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                textView.setGravity(Gravity.LEFT);
                textView.setTextColor(getResources().getColor(R.color.mail_text));
                // Shows the name followed by the address in angle brackets, with the address in
                // grey; the brackets are written as HTML entities so they are not read as tags.
                textView.setText(Html.fromHtml(contact.getContactName() + "<font color='#999999'>&lt;" + contact.getEmailAddr() + "&gt;</font>"));
                addView(textView);
            }
        }

    }

    /**
     * 使用带有间距的居中对齐TextView代替RadioButton,使得按钮处于中间位置
     */
    private ContactTextView buildContactView(final PersonalContact data) {
        ContactTextView contactView = new ContactTextView(getContext());
        contactView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, contactItemHeight));
        contactView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.mail_text_size_view_detail));
        contactView.setGravity(Gravity.CENTER);
        contactView.setPadding(5, 0, 5, 0);
        contactView.setSingleLine();
        contactView.setText(data.getContactName() + ";");
        contactView.setTag(data);
        if (isEditable) {
            // An editable chip is only ever checked here, never unchecked. The field keeps focus
            // but is disabled, so a backspace goes unconsumed and reaches dispatchKeyEvent, which
            // removes the chip.
            contactView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger.log("--contact click-->", v.toString());
                    if (autoCompleteEt == null) {
                        return;
                    }
                    ContactTextView tv = (ContactTextView) v;
                    if (!tv.isChecked()) {        //更换按钮状态
                        setViewChecked(tv);
                        autoCompleteEt.requestFocus();
                        autoCompleteEt.setEnabled(false);
                        MailUtils.showKeyboard(getContext(), autoCompleteEt);
                    }
                }
            });
        } else {
            contactView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ContactTextView tv = (ContactTextView) v;
                    PersonalContact data = (PersonalContact) v.getTag();
                    // The chip starts out as the name plus ";", which does not equal the name, so
                    // the first tap sets the bare name. After that, taps switch between the
                    // address and the name.
                    if (data.getContactName().equals(tv.getText())) {
                        tv.setText(data.getEmailAddr());
                    } else {
                        tv.setText(data.getContactName());
                    }
                }
            });
        }
        return contactView;
    }

    /**
     * 用于输入联系人邮件地址的文本框
     */
    private AutoCompleteContactView buildEditView() {

        autoCompleteEt = new AutoCompleteContactView(getContext());
        autoCompleteEt.setSingleLine();
        autoCompleteEt.setBackgroundColor(Color.TRANSPARENT);
        autoCompleteEt.setPadding(0, 0, 0, 0);
        autoCompleteEt.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, contactItemHeight));
        autoCompleteEt.setMinWidth(AndroidUtils.dipToPx(30.0F));
        // The action label and id are handed straight to the IME.
        autoCompleteEt.setImeActionLabel("custom action", KeyEvent.KEYCODE_ENTER);
        autoCompleteEt.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // With chips A and B and an empty field, the first backspace checks B and the
                // second removes it. The event is consumed in both cases, so the empty field sees
                // no delete.
                if (event.getAction() == KeyEvent.ACTION_DOWN
                        && keyCode == KeyEvent.KEYCODE_DEL
                        && autoCompleteEt.length() == 0
                        && contactViews.size() > 0) {
                    if (!hasItemChecked()) {
                        setViewChecked(contactViews.get(contactViews.size() - 1));
                    } else {
                        removeCheckedItem();
                    }
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getAction() == KeyEvent.ACTION_UP
                        && autoCompleteEt.isPopupShowing()) {   //返回键关闭下拉列表
                    autoCompleteEt.dismissPopup();
                    return true;
                }
                return false;
            }
        });

        autoCompleteEt.setDropDownClickListener(new AutoCompleteContactView.DropDownClickListener() {
            @Override
            public void onContactPicked(PersonalContact contact) {
                // Runs for taps in the popup and for typed addresses alike. The callback still
                // fires when addContactData rejects the contact or finds it already present.
                addContactData(contact);
                if (mSelectCallback != null) {
                    mSelectCallback.onContactSelected(autoCompleteEt, contact);
                }
            }
        });

        autoCompleteEt.setPopAnchor((View) getParent());

        autoCompleteEt.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Logger.log("--edit focus-->", hasFocus + "");
                if (!hasFocus) {
                    // On losing focus, any leftover trimmed text is committed as a contact whose
                    // name and address are both that text. An invalid entry gets the toast, and
                    // the field is cleared in either case.
                    String mail = autoCompleteEt.getText().toString().trim();
                    if (!TextUtils.isEmpty(mail)) {
                        addContactData(new PersonalContact(mail, mail));
                        autoCompleteEt.setText("");
                    }
                    if (hasItemChecked()) {
                        clearChecked();
                    }
                }
                // The listener hears about both gaining and losing focus, after any leftover text
                // has been committed.
                if (mEditFocusLis != null) {
                    mEditFocusLis.onEditFocusChanged(hasFocus);
                }
            }
        });
        return autoCompleteEt;
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        mClickLis = l;
    }

    /**
     * DEL is only handled here when no child consumed it, as happens while a chip is checked and
     * the edit field is disabled. Focus then goes back to the field.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean ret = super.dispatchKeyEvent(event);
        if (!ret && event.getKeyCode() == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN && hasItemChecked()) {
            removeCheckedItem();
            requestEditFocus();
            return true;
        }
        return ret;
    }

    public void removeCheckedItem() {
        if (contactViews != null) {
            Iterator<ContactTextView> iterator = contactViews.iterator();
            // Removing through the iterator lets the chip leave contactViews while the loop runs.
            // Each removed contact is reported as removed and then as unchecked.
            while (iterator.hasNext()) {
                ContactTextView v = iterator.next();
                if (v.isChecked()) {
                    removeView(v);
                    iterator.remove();
                    PersonalContact mData = (PersonalContact) v.getTag();
                    contactDatas.remove(mData);
                    if (mSelectCallback != null) {
                        mSelectCallback.onContactRemoved(this, (PersonalContact) v.getTag());
                        mSelectCallback.onContactChecked(this, (PersonalContact) v.getTag(), false);
                    }
                }
            }
            // Restores the remaining chips to their unchecked look. By now none of them is
            // checked, so no further unchecked callbacks fire.
            clearChecked();
        }
    }

    /**
     * Every chip is set to the bare name on a light background and the target gets a dark one.
     * Padding is set again after each setBackgroundResource, because a background drawable can
     * replace the view's padding.
     */
    public void setViewChecked(ContactTextView textView) {
        for (ContactTextView tv : contactViews) {
            PersonalContact data = (PersonalContact) tv.getTag();
            tv.setChecked(false);
            tv.setText(data.getContactName());
            tv.setBackgroundResource(R.drawable.mail_contact_light_blue_back);
            tv.setPadding(5, 0, 5, 0);
        }
        textView.setChecked(true);
        textView.setBackgroundResource(R.drawable.mail_contact_dark_blue_back);
        textView.setPadding(5, 0, 5, 0);

        // Rebuilds the children from contactViews in order, keeping the edit field last.
        reAddView();

        if (mSelectCallback != null) {
            mSelectCallback.onContactChecked(this, (PersonalContact) textView.getTag(), true);
        }
    }

    /**
     * Puts the ";" back on every chip and clears its background. Only chips that were checked
     * report onContactChecked(false).
     */
    public void clearChecked() {
        if (contactViews != null) {
            for (ContactTextView tv : contactViews) {
                PersonalContact data = (PersonalContact) tv.getTag();
                if (tv.isChecked() && mSelectCallback != null) {
                    mSelectCallback.onContactChecked(this, data, false);
                }
                String tmp = data.getContactName() + ";";
                tv.setChecked(false);
                tv.setText(tmp);
                tv.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    public boolean hasItemChecked() {
        if (contactViews != null) {
            for (ContactTextView tv : contactViews) {
                if (tv.isChecked()) {
                    return true;
                }
            }
        }
        return false;
    }

    public void clearDatas() {
        contactDatas.clear();
    }

    /**
     * Leaves contactDatas alone; setContactDatas pairs this with clearDatas.
     */
    public void clearViews() {
        contactViews.clear();
        if (isEditable) {
            removeViews(0, getChildCount() - 1);
        } else {
            removeAllViews();
        }
    }

    public void reAddView() {
        if (isEditable) {
            removeViews(0, getChildCount() - 1);
            for (View view : contactViews) {
                addView(view, getChildCount() - 1);
            }
        } else {
            removeAllViews();
            for (View view : contactViews) {
                addView(view);
            }
        }
    }

    /**
     * 选中联系人回调方法
     */
    public interface SelectCallback {
        void onContactSelected(View view, PersonalContact contact);   //有联系人选择，无论是来自下拉框还是点击列表（文本输入框视为一种联系人，输入回车选择）

        /**
         * Fired with true from setViewChecked, and with false from clearChecked and
         * removeCheckedItem.
         */
        void onContactChecked(View view, PersonalContact contact, boolean isChecked);

        /**
         * Fired only when a checked chip is removed, not by clearDatas or setContactDatas.
         */
        void onContactRemoved(View view, PersonalContact contact);
    }

    /**
     * 编辑焦点改变之后的监听
     */
    public interface EditFocusListener {
        void onEditFocusChanged(boolean hasFocus);
    }

}
