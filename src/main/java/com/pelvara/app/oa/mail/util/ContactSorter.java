/*
 * Groups mail contacts into a recent-contacts section followed by lettered sections A to Z and a
 * final "#" section, each sorted by full name. buildSections puts each contact into a bucket by
 * its first index character, keeps only the non-empty lettered buckets in order, then places the
 * recent section in front; sortByName does the per-section ordering with one shared Chinese-locale
 * Collator.
 */
package com.pelvara.app.oa.mail.util;

import com.pelvara.app.oa.mail.model.MailContactBeanSetion;
import com.pelvara.app.oa.mail.model.MailUserContactBean;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * 通讯录排序
 */

public class ContactSorter {

    private static Comparator collator;
    static {
        collator = Collator.getInstance(Locale.CHINA);
    }

    public static void buildSections(List<MailUserContactBean> mailContacts, List<MailContactBeanSetion> mailContactBeanSetions) {
        if (mailContacts == null || mailContactBeanSetions == null) {
            return;
        }

        // The output list is emptied first, so a second call rebuilds the sections instead of
        // appending to them.
        mailContactBeanSetions.clear();

        List<MailContactBeanSetion> buildSections = new ArrayList<MailContactBeanSetion>(27);

        final String RECENT_CONTACT = "最近联系人";
        MailContactBeanSetion recentSection = MailContactBeanSetion.buildContactBeanScetion(RECENT_CONTACT);

        int i;
        char letter;
        // Builds 27 buckets: indexes 0 to 25 are titled A to Z, and index 26, whose letter would
        // be '[', is retitled "#" just below.
        for (i = 0; i < 27; i++) {
            letter = (char)('A' + i);

            String section = String.valueOf(letter);
            buildSections.add(MailContactBeanSetion.buildContactBeanScetion(section));
        }
        buildSections.get(buildSections.size() - 1).showTitle = "#";

        MailUserContactBean mailContact;
        for (i = 0; i < mailContacts.size(); i++) {
            mailContact = mailContacts.get(i);

            // Contacts in group "100" go only to the recent section and are never also filed under
            // a letter.
            if ("100".equals(mailContact.getCgroupid())) {
                recentSection.items.add(mailContact);
            } else {
                // A lowercase first index maps to its letter, e.g. 'c' - 'a' = 2 gives section C;
                // uppercase letters, digits and other characters fall outside 0..26 and land in
                // "#".
                int arrayIndex = mailContact.getFirstIndex() - 'a';
                if (arrayIndex > 26 || arrayIndex < 0) {
                    arrayIndex = buildSections.size() - 1;
                }

                MailContactBeanSetion beanSource = buildSections.get(arrayIndex);
                beanSource.items.add(mailContact);
            }
        }

        for (MailContactBeanSetion beanSource : buildSections) {
            if (beanSource.items.size() > 0) {
                sortByName(beanSource.items);
                mailContactBeanSetions.add(beanSource);
            }
        }

        sortByName(recentSection.items);
        // The recent section is inserted at index 0 even when it holds no contacts, unlike the
        // lettered sections.
        mailContactBeanSetions.add(0, recentSection);
    }

    //按名称首字母从a~z排序
    public static void sortByName(List<MailUserContactBean> contacts) {
        if (contacts != null){
            Collections.sort(contacts, new Comparator<MailUserContactBean>() {
                @Override
                public int compare(MailUserContactBean lhs, MailUserContactBean rhs) {
                    return compareFullname(lhs, rhs);
                }

                public int compareFullname(MailUserContactBean lhs, MailUserContactBean rhs) {
                    String lhsName = lhs.getFullname();
                    String rhsName = rhs.getFullname();
                    return collator.compare(lhsName, rhsName);
                }
            });
        }
    }
}
