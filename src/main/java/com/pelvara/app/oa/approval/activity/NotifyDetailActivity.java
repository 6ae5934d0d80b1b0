/*
 * Shows a list of contacts whose IDs arrive as strings in the intent. Each ID is resolved with
 * Contact.fromId, and IDs that fail Contact.isValidContact are dropped. Department contacts show
 * their first name character over a fixed image, and others load a small avatar from ImageUtil.
 * With no IDs, onNoContacts runs instead, and neither the title nor the adapter is set.
 */
package com.pelvara.app.oa.approval.activity;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.lanritor.contact.Contact;

import java.util.ArrayList;
import java.util.List;

public class NotifyDetailActivity extends BaseActivity {
    public static final String INTENT_DATA = "_intent_data";
    public static final String INTENT_TITLE = "_intent_title";

    /**
     * Null until loadContacts runs. The adapter reads it directly, so it is only created after
     * this list is built and found non-empty.
     */
    private List<Contact> contacts;
    /**
     * Only String entries from the intent list are kept; other entries are skipped.
     */
    private List<String> contactIds = new ArrayList<String>();
    private LayoutInflater inflater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notifydetail_layout);
        initToolbar2();
        if (getIntent().hasExtra(INTENT_DATA)
                && getIntent().getSerializableExtra(INTENT_DATA) instanceof List) {

            for (Object object : (List<?>) getIntent().getSerializableExtra(INTENT_DATA)) {
                if (object instanceof String) {
                    contactIds.add((String) object);
                }
            }
        }
        inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The contacts must be loaded before initViews, which checks them to decide whether to
        // attach an adapter.
        if (contactIds != null && !contactIds.isEmpty()) {
            loadContacts();
            initViews();
        } else {
            onNoContacts();
        }
    }

    private void initViews() {
        ListView listView = (ListView) findViewById(R.id.list);
        // The title is set before the empty check, so it shows even when every ID turns out
        // invalid and no list is attached.
        this.setTitle(getIntent().getStringExtra(INTENT_TITLE));
        if (contacts == null || contacts.isEmpty()) {
            return;
        }

        ContactAdapter adapter = new ContactAdapter();
        if (listView != null) {
            listView.setAdapter(adapter);
        }
    }

    private void onNoContacts() {

    }

    /**
     * Keeps intent order and skips invalid contacts; IDs "a", "b", "c" with "b" invalid give two
     * rows.
     */
    private void loadContacts() {
        contacts = new ArrayList<Contact>();
        for (String contactId : contactIds) {
            Contact contact = Contact.fromId(contactId);
            if (!Contact.isValidContact(contact)) {
                continue;
            }
            contacts.add(contact);
        }
    }

    class ContactAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return contacts.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself as an Integer, not the Contact.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ContactHolder viewHolder = null;
            View view;
            if (convertView == null) {
                view = inflater.inflate(R.layout.notifydetail_item_layout, null);
                viewHolder = new ContactHolder();
                viewHolder.avatarView = (SimpleDraweeView) view.findViewById(R.id.avatar_icon);
                viewHolder.avatarText = (TextView) view.findViewById(R.id.avatar_text);
                viewHolder.nameView = (TextView) view.findViewById(R.id.name);
                view.setTag(viewHolder);
            } else {
                view = convertView;
                viewHolder = (ContactHolder) convertView.getTag();
            }
            // Both branches set a background because recycled rows would otherwise keep the
            // rounded top background of row 0.
            if (position == 0) {
                view.setBackgroundResource(R.drawable.approval_round_bg);
            } else {
                view.setBackgroundResource(R.color.color_white);
            }

            Contact contact = contacts.get(position);
            String name = contact.getFullName();

            if (contact.isDepart()) {
                viewHolder.avatarText.setVisibility(View.VISIBLE);
                viewHolder.avatarView.setImageURI(Uri.parse("res:///2130838085"));
                // Uses the first character of the name as the avatar text, with a fixed
                // one-character fallback for an empty name.
                if (name.length() > 0) {
                    String text = String.valueOf(name.charAt(0));
                    viewHolder.avatarText.setText(text);
                } else {
                    viewHolder.avatarText.setText("部");
                }
            } else {
                viewHolder.avatarText.setVisibility(View.GONE);
                // Non-department rows hide the text overlay and request the small image size for
                // the contact's avatar.
                viewHolder.avatarView.setImageURI(ImageUtil.getImageUrl(contact.getAvatar(),
                        ImageUtil.ImageType.IAMGAE_SMALL));
            }
            viewHolder.nameView.setText(name);
            return view;
        }
    }

    class ContactHolder {
        TextView nameView;
        TextView avatarText;
        SimpleDraweeView avatarView;
    }
}
