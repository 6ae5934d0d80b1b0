/*
 * Shows a read-only list of mail contacts passed in through the launching intent. startContact
 * packs parallel name and address arrays plus a title into extras. onCreate reads them back, pairs
 * the entries by index into PersonalContact objects and hands the list to a ContactAutoLayout. The
 * navigation bar's back button just finishes the activity.
 */
package com.pelvara.app.oa.mail.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.mail.model.PersonalContact;
import com.pelvara.app.oa.mail.view.ContactAutoLayout;
import com.pelvara.design.SafeClickListener;

import java.util.ArrayList;

public class DisplayContactActivity extends EmailBaseActivity {

    public static final String CONTACT_TITLE = "contact_title";
    public static final String CONTACT_NAMES = "contact_names";
    public static final String CONTACT_ADDRS = "contact_addrs";

    /**
     * Callers must pass non-null arrays of equal length, with element i of each belonging to the
     * same contact; names {"A","B"} with addresses {"a@x"} would be rejected in onCreate.
     */
    public static void startContact(Context context, String[] contactNames, String[] contactAddrs, String title) {
        Intent intent = new Intent(context, DisplayContactActivity.class);
        intent.putExtra(CONTACT_NAMES, contactNames);
        intent.putExtra(CONTACT_ADDRS, contactAddrs);
        intent.putExtra(CONTACT_TITLE, title);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_view_contacts);

        setNaviTitle(getIntent().getStringExtra(CONTACT_TITLE));
        setNaviLeftListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                finish();
            }
        });

        String[] contactNames = getIntent().getStringArrayExtra(CONTACT_NAMES);
        final String[] contactAddrs = getIntent().getStringArrayExtra(CONTACT_ADDRS);
        // A length mismatch shows a toast and stops before the contacts are paired by index.
        if (contactNames.length != contactAddrs.length) {
            showToast("数据错误");
            return;
        }

        ContactAutoLayout contactAutoLayout = (ContactAutoLayout) findViewById(R.id.contact_container);
        // Sized to the name count, which equals the address count once the check above has passed.
        ArrayList<PersonalContact> list = new ArrayList<>(contactNames.length);
        for (int i = 0; i < contactNames.length; i++) {
            list.add(new PersonalContact(contactNames[i], contactAddrs[i]));
        }
        contactAutoLayout.addNormalContact(list);
    }
}
