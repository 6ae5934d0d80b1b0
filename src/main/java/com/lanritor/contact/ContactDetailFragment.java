/*
 * Shows one user's contact details: each row appears only when its value is non-empty, and three
 * buttons dial or text the numbers on screen. bindViews renders whatever user is stored once the
 * views are found, so setUser is expected before the view is created. showUser can re-render at
 * any time. onEventMainThread re-reads the same user from ContactManager when given a
 * ContactChangedEvent. The click handlers read the text views rather than the user, so they act on
 * exactly what showUser displayed.
 */
package com.lanritor.contact;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelvara.design.app.BaseFragment;
import com.pelvara.lib.account.store.SettingsStore;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.statistic.StatisticFacade;

import java.util.ArrayList;

/**
 * 我的通讯详情界面
 */
public class ContactDetailFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Kept so showUser can look up the row containers it shows and hides.
     */
    private View rootView;
    private TextView mailText;
    private TextView phoneText;
    private TextView departmentText;
    private TextView entryTimeText;
    private TextView snText;
    private ImageButton mobileBtn;
    private ImageButton telBtn;
    private ImageButton messageBtn;
    private TextView telText;
    private TextView qqText;
    /**
     * Replaced by every showUser call, including a call with null.
     */
    private UserObj user;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so nothing is attached here; the returned view is attached
        // by the container.
        View view = inflater.inflate(R.layout.contactdetailfragment_layout, null);
        bindViews(view);
        return view;
    }

    public void onEventMainThread(ContactChangedEvent event) {
        // Looks up a fresh copy by the current user's id so that changes appear; this relies on a
        // user having been set.
        showUser(ContactManager.getInstance().getUser(this.user.getId()));
    }

    /**
     * rootView must be stored before showUser runs, because showUser uses it for every row lookup.
     */
    private void bindViews(View rootView) {
        this.rootView = rootView;
        snText = (TextView) rootView.findViewById(R.id.detail_sn);
        mailText = (TextView) rootView.findViewById(R.id.detail_mail);
        phoneText = (TextView) rootView.findViewById(R.id.detail_phone);
        departmentText = (TextView) rootView.findViewById(R.id.detail_department);
        entryTimeText = (TextView) rootView.findViewById(R.id.detail_entrytime);
        telText = (TextView) rootView.findViewById(R.id.tel_num_tv);
        qqText = (TextView) rootView.findViewById(R.id.qq_detail_tv);
        mobileBtn = (ImageButton) rootView.findViewById(R.id.mobile_btn);
        telBtn = (ImageButton) rootView.findViewById(R.id.tel_btn);
        messageBtn = (ImageButton) rootView.findViewById(R.id.messag_btn);
        mobileBtn.setOnClickListener(this);
        telBtn.setOnClickListener(this);
        messageBtn.setOnClickListener(this);
        showUser(user);
    }

    public void setUser(UserObj user) {
        this.user = user;
    }

    /**
     * 获得部门名
     **/
    public static String getDepartPaths(long id) {
        // Joins the full path of each of the member's departments with "、". Paths P1 and P2 yield
        // "P1、P2". No departments yields an empty string, which hides the department row.
        ArrayList<DepartObj> departs = ContactManager.getInstance().getDepartsOfMember(id);
        StringBuilder builder;
        String ret;
        if (departs.size() == 0) {
            ret = "";
        } else {
            builder = new StringBuilder();
            for (int i = 0; i < departs.size(); i++) {
                builder.append(departs.get(i).getFullDepartPath());
                if (i < departs.size() - 1) {
                    builder.append("、");
                }
            }
            ret = builder.toString();
        }
        return ret;
    }

    /**
     * Each optional row follows one pattern: hide the container when the value is empty, otherwise
     * show it and fill its text. Visibility is set both ways, so re-rendering for another user
     * leaves no stale rows. A null user leaves every view as it was.
     */
    public void showUser(UserObj user) {
        this.user = user;
        if (this.user != null) {
            String email = this.user.getEmail();
            String mobile = this.user.getMobile();
            String phone = this.user.getPhone();
            String qq = this.user.getQqId();
            String sn = this.user.getSn();
            if (TextUtils.isEmpty(sn)) {
                rootView.findViewById(R.id.sn_layout).setVisibility(View.GONE);
            } else {
                rootView.findViewById(R.id.sn_layout).setVisibility(View.VISIBLE);
                snText.setText(sn);
            }

            if (TextUtils.isEmpty(email)) {
                rootView.findViewById(R.id.email_layout).setVisibility(View.GONE);
            } else {
                rootView.findViewById(R.id.email_layout).setVisibility(View.VISIBLE);
                mailText.setText(email);
            }

            if (TextUtils.isEmpty(mobile)) {
                rootView.findViewById(R.id.about_mobile).setVisibility(View.GONE);
            } else {
                rootView.findViewById(R.id.about_mobile).setVisibility(View.VISIBLE);
                // When getUserStatus() is false, the literal is shown instead of the mobile
                // number. The mobile and SMS buttons read phoneText, so they use that literal too.
                if (SettingsStore.getInstance().getUserStatus()){
                    phoneText.setText(mobile);
                }else {
                    phoneText.setText("10000000000");
                }
            }
            if (TextUtils.isEmpty(phone)) {
                rootView.findViewById(R.id.tel_layout).setVisibility(View.GONE);
            } else {
                rootView.findViewById(R.id.tel_layout).setVisibility(View.VISIBLE);
                telText.setText(phone);
            }
            if (TextUtils.isEmpty(qq)) {
                rootView.findViewById(R.id.qq_layout).setVisibility(View.GONE);
            } else {
                rootView.findViewById(R.id.qq_layout).setVisibility(View.VISIBLE);
                qqText.setText(qq);
            }
            // Here the parameter user is the same object as this.user, because it was just
            // assigned.
            String depart = getDepartPaths(user.getId());
            if (TextUtils.isEmpty(depart)) {
                rootView.findViewById(R.id.department_layout).setVisibility(View.GONE);
            } else {
                rootView.findViewById(R.id.department_layout).setVisibility(View.VISIBLE);
                departmentText.setText(depart);
            }
            String entryDate = user.getJoinAt();
            // A date of "0" is treated as missing; any other value is formatted by
            // DateUtils.formatDateIso.
            if (TextUtils.isEmpty(entryDate) || "0".equals(entryDate)) {
                rootView.findViewById(R.id.entrydate_layout).setVisibility(View.GONE);
            } else {
                rootView.findViewById(R.id.entrydate_layout).setVisibility(View.VISIBLE);
                entryTimeText.setText(DateUtils.formatDateIso(entryDate));
            }
            String birthday = user.getBirthday();
            if (TextUtils.isEmpty(birthday) || "0".equals(birthday)) {
                rootView.findViewById(R.id.birthday_layout).setVisibility(View.GONE);
            } else {
                rootView.findViewById(R.id.birthday_layout).setVisibility(View.VISIBLE);
                TextView birthdayText = (TextView) rootView.findViewById(R.id.birthday_detail_tv);
                birthdayText.setText(DateUtils.formatDateIso(birthday));
            }
            if (TextUtils.isEmpty(this.user.getIntroduction())) {
                rootView.findViewById(R.id.personal_note_layout).setVisibility(View.GONE);
            } else {
                rootView.findViewById(R.id.personal_note_layout).setVisibility(View.VISIBLE);
                TextView personalNoteText = (TextView) rootView.findViewById(R.id.personal_note_detail_tv);
                personalNoteText.setText(this.user.getIntroduction());
            }

            // The contact heading hides only when phone, mobile and email are all empty.
            if (TextUtils.isEmpty(phone) && TextUtils.isEmpty(mobile) && TextUtils.isEmpty(email)) {
                rootView.findViewById(R.id.tv_title_mobile).setVisibility(View.GONE);
            } else {
                rootView.findViewById(R.id.tv_title_mobile).setVisibility(View.VISIBLE);
            }

            // This checks the same conditions as the rows above, so a date of "0" counts as empty
            // here too.
            if (TextUtils.isEmpty(sn) && TextUtils.isEmpty(depart) &&
                    (TextUtils.isEmpty(entryDate) || "0".equals(entryDate)) &&
                    (TextUtils.isEmpty(birthday) || "0".equals(birthday)) &&
                    TextUtils.isEmpty(qq) && TextUtils.isEmpty(this.user.getIntroduction())) {
                rootView.findViewById(R.id.tv_title_personal_info).setVisibility(View.GONE);
            } else {
                rootView.findViewById(R.id.tv_title_personal_info).setVisibility(View.VISIBLE);
            }
            // Runs last, so it overrides the rows above. The personal-info heading and department
            // row hide, and the tel row shows a string resource whatever the user's phone was,
            // which the tel button then dials.
            if (this.user.isWeimi()) {
                View personalInfoTitile = rootView.findViewById(R.id.tv_title_personal_info);
                if (personalInfoTitile != null) {
                    personalInfoTitile.setVisibility(View.GONE);
                }
                rootView.findViewById(R.id.tel_layout).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.department_layout).setVisibility(View.GONE);
                telText.setText(R.string.weimi_phone);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Buttons are told apart by identity. Both call buttons log M10509, the SMS button logs
        // M10511, and the SMS body is empty.
        if (v == mobileBtn) {
            StatisticFacade.trackCustomEvent("M10509");
            AndroidUtils.callPhone(getActivity(), phoneText.getText().toString());
        } else if (v == telBtn) {
            StatisticFacade.trackCustomEvent("M10509");
            AndroidUtils.callPhone(getActivity(), telText.getText().toString());
        } else if (v == messageBtn) {
            StatisticFacade.trackCustomEvent("M10511");
            AndroidUtils.sendSms(getActivity(), phoneText.getText().toString(), "");
        }
    }
}
