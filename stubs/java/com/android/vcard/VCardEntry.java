// Stand-in for AOSP's vCard library (com.android.vcard.VCardEntry), not served nor in android-all: one contact built from the properties of a vCard (name, phones, e-mails, addresses, organisations, ...).
package com.android.vcard;

import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.github.mangstadt.vinnie.io.VObjectPropertyValues;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VCardEntry {

    /** The properties that carry an instant messaging address. */
    private static final List<String> IM_PROPERTIES = Arrays.asList("IMPP", "X-AIM", "X-MSN", "X-YAHOO",
            "X-ICQ", "X-JABBER", "X-SKYPE-USERNAME", "X-QQ", "X-GOOGLE-TALK");

    private String formattedName;

    private List<String> structuredName;

    private String birthday;

    private List<PhoneData> phoneList;

    private List<EmailData> emailList;

    private List<PostalData> postalList;

    private List<OrganizationData> organizationList;

    private List<NicknameData> nickNameList;

    private List<WebsiteData> websiteList;

    private List<ImData> imList;

    private List<NoteData> notes;

    public VCardEntry() {
    }

    /**
     * Takes one property of the vCard into the entry; properties it does not know are left out.
     */
    public void addProperty(VCardProperty property) {
        // Only the properties tested below are kept. AOSP's VCardEntry also takes others, such as
        // PHOTO and the phonetic name properties.
        String name = property.getName();
        String raw = property.getRawValue();
        if ("FN".equals(name)) {
            formattedName = VObjectPropertyValues.unescape(raw).trim();
        } else if ("N".equals(name)) {
            structuredName = VObjectPropertyValues.parseSemiStructured(raw);
        } else if ("TEL".equals(name)) {
            String number = raw.trim();
            if (!number.isEmpty()) {
                phoneList = add(phoneList, new PhoneData(number, phoneType(property.getTypes())));
            }
        } else if ("EMAIL".equals(name)) {
            String address = raw.trim();
            if (!address.isEmpty()) {
                emailList = add(emailList, new EmailData(address));
            }
        } else if ("ADR".equals(name)) {
            List<String> label = property.getParameter("LABEL");
            postalList = add(postalList, new PostalData(VObjectPropertyValues.parseSemiStructured(raw),
                    label.isEmpty() ? null : label.get(0)));
        } else if ("ORG".equals(name)) {
            addOrganization(VObjectPropertyValues.parseSemiStructured(raw));
        } else if ("TITLE".equals(name)) {
            addTitle(VObjectPropertyValues.unescape(raw).trim());
        } else if ("NICKNAME".equals(name)) {
            for (String nickname : VObjectPropertyValues.parseList(raw)) {
                if (!nickname.trim().isEmpty()) {
                    nickNameList = add(nickNameList, new NicknameData(nickname.trim()));
                }
            }
        } else if ("URL".equals(name)) {
            String url = raw.trim();
            if (!url.isEmpty()) {
                websiteList = add(websiteList, new WebsiteData(url));
            }
        } else if (IM_PROPERTIES.contains(name)) {
            String address = raw.trim();
            // IMPP values carry a scheme ("xmpp:alice@example.com").
            int colon = address.indexOf(':');
            if ("IMPP".equals(name) && colon >= 0) {
                address = address.substring(colon + 1);
            }
            if (!address.isEmpty()) {
                // Only the address is kept, so the property name that tells which service it
                // belongs to is lost. AOSP's ImData keeps it as the IM protocol.
                imList = add(imList, new ImData(address));
            }
        } else if ("BDAY".equals(name)) {
            birthday = raw.trim();
        } else if ("NOTE".equals(name)) {
            notes = add(notes, new NoteData(VObjectPropertyValues.unescape(raw)));
        }
    }

    private static <T> List<T> add(List<T> list, T item) {
        if (list == null) {
            list = new ArrayList<>();
        }
        list.add(item);
        return list;
    }

    /**
     * The phone type of ContactsContract for the vCard TEL types.
     */
    private static int phoneType(List<String> types) {
        boolean fax = types.contains("FAX");
        if (fax) {
            if (types.contains("WORK")) {
                return Phone.TYPE_FAX_WORK;
            }
            if (types.contains("HOME")) {
                return Phone.TYPE_FAX_HOME;
            }
            return Phone.TYPE_OTHER_FAX;
        }
        if (types.contains("CELL")) {
            return Phone.TYPE_MOBILE;
        }
        if (types.contains("PAGER")) {
            return Phone.TYPE_PAGER;
        }
        if (types.contains("WORK")) {
            return Phone.TYPE_WORK;
        }
        if (types.contains("HOME")) {
            return Phone.TYPE_HOME;
        }
        return Phone.TYPE_OTHER;
    }

    /**
     * ORG is "organisation;unit;unit...": the units make the department.
     */
    private void addOrganization(List<String> parts) {
        String organization = parts.isEmpty() ? "" : parts.get(0).trim();
        StringBuilder department = new StringBuilder();
        for (int i = 1; i < parts.size(); i++) {
            String unit = parts.get(i).trim();
            if (!unit.isEmpty()) {
                if (department.length() > 0) {
                    department.append(' ');
                }
                department.append(unit);
            }
        }
        organizationList = add(organizationList, new OrganizationData(organization, department.toString(), null));
    }

    /**
     * A title goes to the first organisation that has none, or stands as an organisation of its
     * own.
     */
    private void addTitle(String title) {
        if (organizationList != null) {
            for (OrganizationData data : organizationList) {
                if (data.title == null) {
                    data.title = title;
                    return;
                }
            }
        }
        organizationList = add(organizationList, new OrganizationData(null, null, title));
    }

    /**
     * FN, else the name put together from N (family name first when it is written in CJK
     * characters).
     */
    public String getDisplayName() {
        // Returns null when neither FN nor N gives a name. AOSP's VCardEntry instead falls back to
        // other data, such as the e-mail, phone, address or organisation, and gives an empty
        // string at worst.
        if (formattedName != null && !formattedName.isEmpty()) {
            return formattedName;
        }
        if (structuredName == null) {
            return null;
        }
        String family = part(structuredName, 0);
        String given = part(structuredName, 1);
        String middle = part(structuredName, 2);
        if (isCjk(family + given)) {
            return (family + middle + given).trim();
        }
        StringBuilder sb = new StringBuilder();
        for (String p : new String[]{part(structuredName, 3), given, middle, family, part(structuredName, 4)}) {
            if (!p.isEmpty()) {
                if (sb.length() > 0) {
                    sb.append(' ');
                }
                sb.append(p);
            }
        }
        return sb.length() == 0 ? null : sb.toString();
    }

    private static String part(List<String> parts, int index) {
        return index < parts.size() && parts.get(index) != null ? parts.get(index).trim() : "";
    }

    private static boolean isCjk(String s) {
        for (int i = 0; i < s.length(); i++) {
            Character.UnicodeBlock block = Character.UnicodeBlock.of(s.charAt(i));
            if (block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                    || block == Character.UnicodeBlock.HIRAGANA
                    || block == Character.UnicodeBlock.KATAKANA
                    || block == Character.UnicodeBlock.HANGUL_SYLLABLES) {
                return true;
            }
        }
        return false;
    }

    /** BDAY as written in the vCard. */
    public String getBirthday() {
        return birthday;
    }

    /** The lists are null when the vCard has no such property. */
    public List<PhoneData> getPhoneList() {
        return phoneList;
    }

    public List<EmailData> getEmailList() {
        return emailList;
    }

    public List<PostalData> getPostalList() {
        return postalList;
    }

    public List<OrganizationData> getOrganizationList() {
        return organizationList;
    }

    public List<NicknameData> getNickNameList() {
        return nickNameList;
    }

    public List<WebsiteData> getWebsiteList() {
        return websiteList;
    }

    public List<ImData> getImList() {
        return imList;
    }

    public List<NoteData> getNotes() {
        return notes;
    }

    @Override
    public String toString() {
        return "VCardEntry{name=" + getDisplayName() + ", phones=" + size(phoneList) + ", emails=" + size(emailList)
                + ", addresses=" + size(postalList) + ", organizations=" + size(organizationList) + "}";
    }

    private static int size(List<?> list) {
        return list == null ? 0 : list.size();
    }

    public static class PhoneData {
        private final String number;
        private final int type;

        PhoneData(String number, int type) {
            this.number = number;
            this.type = type;
        }

        public String getNumber() {
            return number;
        }

        /** A ContactsContract.CommonDataKinds.Phone TYPE_ value. */
        public int getType() {
            return type;
        }
    }

    public static class EmailData {
        private final String address;

        EmailData(String address) {
            this.address = address;
        }

        public String getAddress() {
            return address;
        }
    }

    public static class PostalData {
        private final List<String> parts;
        private final String label;

        PostalData(List<String> parts, String label) {
            this.parts = parts;
            this.label = label;
        }

        /**
         * The address parts (post office box, extended, street, city, region, postal code,
         * country) that are not empty, joined with spaces.
         */
        public String getFormattedAddress(int vcardType) {
            // The vcardType argument is ignored in this stub. AOSP's PostalData reverses the order
            // of the parts for Japanese vCard types.
            StringBuilder sb = new StringBuilder();
            for (String part : parts) {
                if (part != null && !part.trim().isEmpty()) {
                    if (sb.length() > 0) {
                        sb.append(' ');
                    }
                    sb.append(part.trim());
                }
            }
            return sb.toString();
        }

        /** The LABEL parameter, or null. */
        public String getLabel() {
            return label;
        }
    }

    public static class OrganizationData {
        private final String organizationName;
        private final String departmentName;
        private String title;

        OrganizationData(String organizationName, String departmentName, String title) {
            this.organizationName = organizationName;
            this.departmentName = departmentName;
            this.title = title;
        }

        public String getOrganizationName() {
            return organizationName;
        }

        public String getDepartmentName() {
            return departmentName;
        }

        public String getTitle() {
            return title;
        }

        /** Organisation, department and title that are not empty, joined with ", ". */
        public String getFormattedString() {
            StringBuilder sb = new StringBuilder();
            for (String s : new String[]{organizationName, departmentName, title}) {
                if (s != null && !s.isEmpty()) {
                    if (sb.length() > 0) {
                        sb.append(", ");
                    }
                    sb.append(s);
                }
            }
            return sb.toString();
        }

        @Override
        public String toString() {
            return "organization: " + organizationName + ", department: " + departmentName + ", title: " + title;
        }
    }

    public static class NicknameData {
        private final String nickname;

        NicknameData(String nickname) {
            this.nickname = nickname;
        }

        public String getNickname() {
            return nickname;
        }
    }

    public static class WebsiteData {
        private final String website;

        WebsiteData(String website) {
            this.website = website;
        }

        public String getWebsite() {
            return website;
        }
    }

    public static class ImData {
        private final String address;

        ImData(String address) {
            this.address = address;
        }

        public String getAddress() {
            return address;
        }
    }

    public static class NoteData {
        private final String note;

        NoteData(String note) {
            this.note = note;
        }

        public String getNote() {
            return note;
        }
    }
}
