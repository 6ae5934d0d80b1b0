/*
 * Builds a VCardModel in one of two ways, either by parsing vCard text or by mapping the scanner
 * client's typed items. Both entry points then pass it to openCustomerForm, which splits it into
 * an unsaved CustomerModel and at most one ContactModel. openCustomerForm then asks CustomerApi
 * for create info and opens CrmCustomerActivity. For single-valued properties, firstOf keeps the
 * first non-empty value, while phone numbers pile up in tels in the order they arrive.
 */
package com.pelvara.app.oa.crm.util;

import android.text.TextUtils;
import android.widget.Toast;

import com.pelrofen.BCR_Service_SDK.BcrClient;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.activity.CrmCustomerActivity;
import com.pelvara.app.oa.crm.controller.CustomerApi;
import com.pelvara.app.oa.crm.model.ContactModel;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.crm.model.VCardModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Turns a recognized business card into a new customer (the card's company) with one new contact
 * (the card's person), and opens the customer form filled with them.
 */
public class CardResultHelper {

    /**
     * The card as vCard text, from the card app.
     */
    public static void onCardRecognized(RootActivity activity, String vcf, String imagePath) {
        // A null or empty vcf shows a toast and builds nothing.
        if (TextUtils.isEmpty(vcf)) {
            Toast.makeText(activity, "未识别出名片信息", Toast.LENGTH_SHORT).show();
            return;
        }
        openCustomerForm(activity, parseVCard(vcf), imagePath);
    }

    /**
     * The card as the recognized items of the scanner client.
     */
    public static void onCardRecognized(RootActivity activity, List<BcrClient.ContactItem> items, String imagePath) {
        VCardModel card = new VCardModel();
        for (BcrClient.ContactItem item : items) {
            String value = item.getValue();
            // Empty items are dropped here, so no blank number reaches tels and no blank value can
            // fill a field.
            if (TextUtils.isEmpty(value)) {
                continue;
            }
            switch (item.getType()) {
                case 0:
                    // Only the first name item counts, because later ones pass through firstOf and
                    // lose to the value already set.
                    card.fullname = firstOf(card.fullname, value);
                    break;
                case 3:
                case 4:
                case 6:
                    // These three codes all append to the same list, and the first entry later
                    // becomes the contact's phone.
                    card.tels.add(value);
                    break;
                case 5:
                    card.telFax = firstOf(card.telFax, value);
                    break;
                case 7:
                    card.email = firstOf(card.email, value);
                    break;
                case 8:
                    card.website = firstOf(card.website, value);
                    break;
                case 9:
                    card.title = firstOf(card.title, value);
                    break;
                case 10:
                    card.company = firstOf(card.company, value);
                    break;
                case 11:
                    card.address = firstOf(card.address, value);
                    break;
                case 14:
                case 15:
                    card.im = firstOf(card.im, value);
                    break;
                case 16:
                    card.department = firstOf(card.department, value);
                    break;
                // Any code not listed above is ignored.
                default:
                    break;
            }
        }
        openCustomerForm(activity, card, imagePath);
    }

    /**
     * Reads the properties a card carries from vCard 2.1 or 3.0 text. Folded lines are joined;
     * property parameters other than the TEL types are ignored.
     */
    public static VCardModel parseVCard(String vcf) {
        VCardModel card = new VCardModel();
        // Unfolding turns CRLF into LF and then deletes a newline that is followed by a space or
        // tab, so "NOTE:ab\r\n cd" becomes "NOTE:abcd".
        String unfolded = vcf.replace("\r\n", "\n").replace("\n ", "").replace("\n\t", "");
        for (String line : unfolded.split("\n")) {
            int colon = line.indexOf(':');
            // Lines with no colon, or with a colon as their first character, carry no property
            // name and are skipped.
            if (colon <= 0) {
                continue;
            }
            String[] head = line.substring(0, colon).split(";");
            String name = head[0].toUpperCase();
            // A group prefix is stripped, so "item1.TEL" is handled as "TEL".
            int dot = name.indexOf('.');
            if (dot >= 0) {
                name = name.substring(dot + 1);
            }
            String value = line.substring(colon + 1).trim();
            if (value.isEmpty()) {
                continue;
            }
            // The whole header is upper-cased, so FAX is found in any parameter, as in
            // "TEL;TYPE=WORK,FAX".
            String params = line.substring(0, colon).toUpperCase();
            // FN overwrites any earlier name, including one built from N.
            if ("FN".equals(name)) {
                card.fullname = value;
            } else if ("N".equals(name)) {
                if (TextUtils.isEmpty(card.fullname)) {
                    String[] parts = value.split(";");
                    // Family and given name are joined with no space between them, so "A;B;;;"
                    // gives "AB".
                    card.fullname = (parts[0] + (parts.length > 1 ? parts[1] : "")).trim();
                }
            } else if ("ORG".equals(name)) {
                String[] parts = value.split(";");
                // A later ORG replaces the company, but it replaces the department only when it
                // carries a non-empty second part.
                card.company = parts[0];
                if (parts.length > 1 && !TextUtils.isEmpty(parts[1])) {
                    card.department = parts[1];
                }
            } else if ("TITLE".equals(name)) {
                card.title = value;
            } else if ("TEL".equals(name)) {
                if (params.contains("FAX")) {
                    card.telFax = firstOf(card.telFax, value);
                } else {
                    card.tels.add(value);
                }
            } else if ("EMAIL".equals(name)) {
                card.email = firstOf(card.email, value);
            } else if ("ADR".equals(name)) {
                // The limit -1 keeps trailing empty parts, so that index 5 stays the postal code
                // even when the country is empty.
                String[] parts = value.split(";", -1);
                StringBuilder address = new StringBuilder();
                // PO box, extended, street, locality, region, postal code, country
                for (int i = parts.length - 1; i >= 0; i--) {
                    if (i != 5 && !TextUtils.isEmpty(parts[i])) {
                        address.append(parts[i]);
                    }
                }
                card.address = firstOf(card.address, address.toString());
                if (parts.length > 5 && !TextUtils.isEmpty(parts[5])) {
                    card.zipcode = firstOf(card.zipcode, parts[5]);
                }
            } else if ("URL".equals(name)) {
                card.website = firstOf(card.website, value);
            } else if ("NOTE".equals(name)) {
                card.note = firstOf(card.note, value);
            } else if (name.startsWith("X-") && name.contains("IM")) {
                card.im = firstOf(card.im, value);
            }
        }
        return card;
    }

    private static String firstOf(String current, String value) {
        // Returns current unless it is null or empty, so the first non-empty value wins.
        return TextUtils.isEmpty(current) ? value : current;
    }

    /**
     * The company becomes the customer (with the card's first number, fax, address, website,
     * zip code and note), the person its new contact; then the create form opens, if the user
     * may create customers.
     */
    private static void openCustomerForm(final RootActivity activity, VCardModel card, String imagePath) {
        final CustomerModel customer = new CustomerModel();
        customer.setId(-1L);
        customer.setName(card.company);
        customer.setFax(card.telFax);
        customer.setAddress(card.address);
        customer.setUrl(card.website);
        customer.setZipcode(card.zipcode);
        customer.setDescription(card.note);

        ContactModel contact = new ContactModel();
        contact.setId(-1L);
        contact.setName(card.fullname);
        contact.setTitle(card.title);
        contact.setDepartment(card.department);
        contact.setEmail(card.email);
        // The card's address goes to the contact as well as the customer.
        contact.setAddress(card.address);
        contact.setCard(imagePath);
        // With one number, both records get it. With two or more, the contact gets the first and
        // the customer gets the second, so [A, B, C] gives contact A and customer B.
        if (!card.tels.isEmpty()) {
            contact.setPhone(card.tels.get(0));
            customer.setPhone(card.tels.size() > 1 ? card.tels.get(1) : card.tels.get(0));
        }
        List<ContactModel> contacts = new ArrayList<>();
        // A card without a person's name leaves the customer with an empty contact list.
        if (!TextUtils.isEmpty(contact.getName())) {
            contacts.add(contact);
        }
        customer.setContact(contacts);

        // Both callbacks dismiss this loading indicator before they do anything else.
        activity.showLoading();
        CustomerApi.loadCreateInfo(activity, new CustomerApi.Callback() {
            @Override
            public void onResult(Object... data) {
                activity.dismissLoading();
                // data[0] tells whether creating is allowed, data[1] holds a field layout that may
                // be null and is passed on as text, and data[2] holds the field rule.
                if ((Boolean) data[0]) {
                    JSONArray customFieldView = (JSONArray) data[1];
                    String fieldRule = (String) data[2];
                    activity.startActivity(CrmCustomerActivity.getIntent(activity, customer,
                            customFieldView != null ? customFieldView.toString() : null, fieldRule, true, true));
                } else {
                    Toast.makeText(activity, R.string.crm_no_permission_create_customer, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String message) {
                activity.dismissLoading();
                // The server's message is shown as it is, and no form opens.
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
