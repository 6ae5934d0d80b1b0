/*
 * Shows a department's ancestry as a horizontal breadcrumb of text cells, root first, and reports
 * taps on any crumb. setCurrentDepartId builds the path by walking parent links through
 * ContactManager, stores it in mOrganizationList, and rebuilds every child view from it. The click
 * handlers read that same field when tapped, so they see the path that was last built.
 */
package com.lanritor.contact;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class DepartNaviView extends LinearLayout {

    /**
     * Callback for a crumb tap: departId is the tapped contact's id, and departPath holds the ids
     * of all crumbs shown, in display order.
     */
    public static interface NavClickListener {
        public void onNavClick(long departId, List<Long> departPath);
    }

    private NavClickListener mNavOnClickListener;

    public NavClickListener getNavOnClickListener() {
        return mNavOnClickListener;
    }

    public void setNavOnClickListener(NavClickListener listener) {
        this.mNavOnClickListener = listener;
    }

    public void setCurrentDepartId(long id) {
        List<Contact> arrContacts = new ArrayList<>();
        getDepartPath(id, arrContacts);
        mOrganizationList = arrContacts;
        refreshView();
    }


    /**
     * Recursively prepends each department and then its parent, so the list ends up ordered root
     * first. At the organization id or -21 it prepends two special contacts, leaving -102 at index
     * 0 and -101 at index 1. It stops silently at any id that does not give a valid DepartObj.
     * Example: depart 7 with parent 3, whose parent is the organization id, gives [-102, -101, 3,
     * 7].
     */
    void getDepartPath(long id, List<Contact> arrContacts) {

        if (id == ContactManager.getOrganizationIdLong()
                || id == -21) {
            arrContacts.add(0, Contact.buildSpecialContact(-101L));
            arrContacts.add(0, Contact.buildSpecialContact(-102L));
            return;
        }
        DepartObj departObj = ContactManager.getInstance().getDepart(id);

        if (DepartObj.isValidDepart(departObj)) {
            arrContacts.add(0, departObj);

            long parentId = departObj.getParentId();
            getDepartPath(parentId, arrContacts);
        }
    }

    private List<Contact> mOrganizationList;

    public DepartNaviView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public DepartNaviView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        mOrganizationList = new ArrayList<>();
    }


    private void refreshView() {
        // Views are rebuilt from scratch on each call, so old crumbs and their listeners are
        // dropped.
        removeAllViews();
        for (int i = 0; i < mOrganizationList.size(); i++) {
            Contact contact = mOrganizationList.get(i);
            TextView button = new TextView(getContext());
            button.setText(contact.getFullName());
            button.setTag(contact);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mNavOnClickListener != null) {
                        List<Long> arrIds = new ArrayList<>();
                        for (Contact c : mOrganizationList) {
                            arrIds.add(c.getId());
                        }
                        mNavOnClickListener.onNavClick(((Contact) v.getTag()).getId(), arrIds);
                    }
                }
            });

            // The last crumb is the current department and gets the selected color; earlier ones
            // use the link color.
            if (i == mOrganizationList.size() - 1) {
                button.setTextColor(getContext().getResources().getColor(R.color.department_nav_selected_color));
            } else {
                button.setTextColor(getContext().getResources().getColor(R.color.official_blue));
            }
            button.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            addView(button, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);

            // Separators go only between crumbs, so n crumbs get n-1 of them.
            if (i < mOrganizationList.size() - 1) {
                TextView seperatorTextView = new TextView(getContext());
                seperatorTextView.setText(" > ");
                seperatorTextView.setTextColor(getResources().
                        getColor(R.color.department_nav_selected_color));
                seperatorTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                addView(seperatorTextView, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            }
        }
    }
}
