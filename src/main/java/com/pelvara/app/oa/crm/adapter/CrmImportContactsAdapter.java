/*
 * Feeds a sectioned ListView of phone contacts for import. mListItems mixes String section titles
 * with PhoneContact rows, and mListSectionPos lists the indices of the title rows, which decides
 * each row's view type and whether it can be clicked. toggleSelected and addImportedContacts both
 * change the shared selection state and then redraw. Imported contacts are taken out of the
 * selection and shown with a disabled icon. While scrolling, onScroll hands the first visible
 * position to a PinnedHeaderListView, and the pinned header methods map any position back to its
 * section's title row through the contact's first pinyin letter.
 */
package com.pelvara.app.oa.crm.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.model.PhoneContact;
import com.pelvara.design.widget.listviewfilter.PinnedHeaderAdapter;
import com.pelvara.design.widget.listviewfilter.ui.PinnedHeaderListView;
import com.pelvara.lib.sdk.utils.ImageUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class CrmImportContactsAdapter extends BaseAdapter implements
        AbsListView.OnScrollListener, PinnedHeaderAdapter {
    /**
     * Two view types, so ListView recycles contact rows and title rows in separate pools and
     * getView can trust the holder type found on convertView.
     */
    private final static int TYPE_MAX_COUNT = 2;
    public final static int TYPE_ITEM = 0;
    public final static int TYPE_SECTION = 1;

    private int mCurrentSectionPosition;
    private LayoutInflater mInflater;
    /**
     * Entries are either String titles or PhoneContact objects; the casts in getView,
     * toggleSelected and getCurrentSectionPosition depend on mListSectionPos marking exactly the
     * String entries.
     */
    private ArrayList<Object> mListItems;
    private ArrayList<Integer> mListSectionPos;
    private OnItemSelectListener mOnItemSelectListener;
    /**
     * Letters that have a title row; a contact whose letter is missing here is filed under "#".
     */
    private List<String> sectionArr;
    /**
     * Kept in click order; List.contains and remove compare contacts by PhoneContact equality.
     */
    private List<PhoneContact> mSelectedContacts = new ArrayList<>();
    /**
     * Ids marked by addImportedContacts; their rows show the disabled icon whatever the selection
     * says.
     */
    private Set<String> mImportedContactIds = new HashSet<>();

    public interface OnItemSelectListener {
        void onItemSelected(PhoneContact contact, int position, boolean isSelected);
    }

    public CrmImportContactsAdapter(Context context, ArrayList<Object> listItems,
                                    ArrayList<Integer> listSectionPos, List<String> sectionArr) {
        super();
        mListItems = listItems;
        mListSectionPos = listSectionPos;
        this.sectionArr = sectionArr;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * Title rows are not clickable; areAllItemsEnabled returning false is what makes ListView ask
     * this per position.
     */
    @Override
    public boolean isEnabled(int position) {
        return !mListSectionPos.contains(position);
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_MAX_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        return (mListSectionPos.contains(position) ? TYPE_SECTION : TYPE_ITEM);
    }

    @Override
    public int getCount() {
        return mListItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mListItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View resultView = convertView;
        ItemViewHolder holder;
        int type = getItemViewType(position);

        if (convertView == null) {
            switch (type) {
                case TYPE_ITEM:
                    resultView = mInflater.inflate(R.layout.item_crm_phone_contact, parent, false);
                    holder = new ContactViewHolder();
                    holder.bindView(resultView);
                    break;
                case TYPE_SECTION:
                    resultView = mInflater.inflate(R.layout.section_row_view, parent, false);
                    holder = new SectionViewHolder();
                    holder.bindView(resultView);
                    break;
                default:
                    holder = null;
            }
        } else {
            holder = (ItemViewHolder) resultView.getTag();
        }

        switch (type) {
            case TYPE_ITEM:
                if (mListItems.get(position) != null &&
                        mListItems.get(position) instanceof PhoneContact) {
                    ContactViewHolder contactViewHolder = (ContactViewHolder) holder;
                    PhoneContact contact = (PhoneContact) mListItems.get(position);
                    if (TextUtils.isEmpty(contact.mTitle)) {
                        contactViewHolder.nameView.setText(contact.mDisplayName);
                    } else {
                        // Example: name "Ann" and title "CEO" give "Ann  CEO"; start is 3 + 2 = 5
                        // for the two spaces and end is 8, so only "CEO" gets the color and the
                        // 0.67 size.
                        String content = contact.mDisplayName + "  " + contact.mTitle;
                        int start = contact.mDisplayName.length() + 2;
                        int end = content.length();
                        SpannableString styledText = new SpannableString(content);
                        styledText.setSpan(new ForegroundColorSpan(Color.
                                parseColor("#1d1d1d")), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        styledText.setSpan(new RelativeSizeSpan(0.67f), start, end,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        contactViewHolder.nameView.setText(styledText);
                    }
                    if (TextUtils.isEmpty(contact.mCompany)) {
                        contactViewHolder.companyView.setVisibility(View.GONE);
                    } else {
                        contactViewHolder.companyView.setVisibility(View.VISIBLE);
                        contactViewHolder.companyView.setText(contact.mCompany);
                    }
                    // Imported wins over selected: such a row gets the disabled icon even if the
                    // contact is still in mSelectedContacts.
                    boolean imported = mImportedContactIds.contains(contact.mContactId);
                    contactViewHolder.statusView.setVisibility(imported ? View.VISIBLE : View.GONE);
                    // Stored under a key, so it sits beside the holder tag from bindView instead
                    // of replacing it.
                    resultView.setTag(R.id.crm_contact_import, imported);
                    if (imported) {
                        contactViewHolder.statusIcon.setImageResource(R.drawable.icon_crm_contacts_disable);
                    } else {
                        if (mSelectedContacts.contains(contact)) {
                            contactViewHolder.statusIcon.setImageResource(R.drawable.contacts_icon_select_pressed);
                        } else {
                            contactViewHolder.statusIcon.setImageResource(R.drawable.contacts_icon_select_normal);
                        }
                    }
                    contactViewHolder.avatarView.setImageURI(TextUtils.isEmpty(contact.mAvatarUri)
                            ? null
                            : ImageUtil.getImageUrl(contact.mAvatarUri, ImageUtil.ImageType.IAMGAE_NOMARL));
                    // The divider is hidden under the last row of each section, where the next row
                    // is a title or there is no next row. Example: with titles at 0 and 4, row 3
                    // has no divider. The position < getCount() - 1 test keeps position + 1 inside
                    // the list.
                    if ((position < getCount() - 1 && getItemViewType(position + 1) == TYPE_SECTION) || (position == getCount() - 1)) {
                        contactViewHolder.dividerView.setVisibility(View.GONE);
                    } else {
                        contactViewHolder.dividerView.setVisibility(View.VISIBLE);
                    }

                }
                break;
            case TYPE_SECTION:
                if (mListItems.get(position) != null &&
                        mListItems.get(position) instanceof String) {
                    SectionViewHolder sectionViewHolder = (SectionViewHolder) holder;
                    String item = (String) mListItems.get(position);
                    sectionViewHolder.titleView.setText(item);
                }
                break;
            default:
                break;
        }

        return (resultView);
    }

    /**
     * Title positions are ignored. The listener hears the new state before notifyDataSetChanged
     * redraws the icons.
     */
    public void toggleSelected(int position) {
        int type = getItemViewType(position);
        if (type == TYPE_ITEM) {
            PhoneContact contact = (PhoneContact) mListItems.get(position);
            boolean isSelected;
            if (mSelectedContacts.contains(contact)) {
                mSelectedContacts.remove(contact);
                isSelected = false;
            } else {
                mSelectedContacts.add(contact);
                isSelected = true;
            }
            if (mOnItemSelectListener != null) {
                mOnItemSelectListener.onItemSelected(contact, position, isSelected);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Marks the ids imported, drops any selected contact with one of those ids so getSelectedCount
     * excludes them, and redraws once.
     */
    public void addImportedContacts(List<String> contactIds) {
        mImportedContactIds.addAll(contactIds);
        cleanSelectedContacts(contactIds);
        notifyDataSetChanged();
    }

    /**
     * Walks backwards so remove(i) only shifts entries already checked. Example: selected [A, B,
     * C] with A and C in contactIds: i=2 removes C, i=1 keeps B, i=0 removes A, leaving [B].
     */
    private void cleanSelectedContacts(List<String> contactIds) {
        int size = mSelectedContacts.size();
        for (int i = size - 1; i >= 0; i--) {
            PhoneContact contact = mSelectedContacts.get(i);
            if (contactIds.contains(contact.mContactId)) {
                mSelectedContacts.remove(i);
            }
        }
    }

    /**
     * This is the adapter's own list, so a caller that changes it changes what getView shows as
     * selected.
     */
    public List<PhoneContact> getSelectedContacts() {
        return mSelectedContacts;
    }


    public int getSelectedCount() {
        return mSelectedContacts.size();
    }

    public void setOnItemSelectListener(OnItemSelectListener onItemSelectListener) {
        mOnItemSelectListener = onItemSelectListener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        //Do nothing
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        if (view instanceof PinnedHeaderListView) {
            ((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
        }
    }

    // 2 when the header is pushed up by the next section, 1 otherwise
    @Override
    public int getPinnedHeaderState(int position) {
        // Example: with titles at 0 and 4, position 3 maps to title 0, whose next title is 4, and
        // 3 == 4 - 1 gives 2, while position 2 gives 1. For the last section the next position is
        // the section itself, which lies before any of its rows, so those rows get 1.
        if (getCount() == 0 || (position < 0))
            return 1;

        if (mListSectionPos.indexOf(position) != -1)
            return 1;

        mCurrentSectionPosition = getCurrentSectionPosition(position);
        int nextSectionPosition = getNextSectionPosition(mCurrentSectionPosition);

        if (nextSectionPosition != -1 &&
                position == nextSectionPosition - 1) {
            return 2;
        }

        return 1;
    }

    @Override
    public void configurePinnedHeader(View header, int position) {
        // The header shows the same string as the section's title row; when no title is found
        // (-1), the header keeps its previous text.
        TextView tView = (TextView) header.findViewById(R.id.row_title);
        mCurrentSectionPosition = getCurrentSectionPosition(position);

        if (mCurrentSectionPosition != -1) {
            String title = (String) mListItems.get(mCurrentSectionPosition);
            tView.setText(title);
        }
    }

    /**
     * Maps a position to the index of its section's title row, or to -1 for an empty list. A
     * contact uses the first letter of mPinyinName uppercased in Locale.US, so mPinyinName must be
     * non-empty or substring throws. A letter that is neither A–Z nor a digit becomes "#", as does
     * any letter missing from sectionArr. indexOf matches only String entries, since String.equals
     * is false for other types, so it finds the title row, or -1 when there is none. Example:
     * "zhang" gives "Z", which gives the index of the "Z" title.
     */
    public int getCurrentSectionPosition(int position) {
        String listChar = "";

        int type = getItemViewType(position);
        if (!mListItems.isEmpty()) {
            switch (type) {
                case TYPE_ITEM:
                    PhoneContact contact = (PhoneContact) mListItems.get(position);
                    listChar = contact.mPinyinName.substring(0, 1).toUpperCase(Locale.US);
                    if (!listChar.matches("[A-Z]") && !TextUtils.isDigitsOnly(listChar)) {
                        listChar = "#";
                    }
                    break;
                case TYPE_SECTION:
                    listChar = mListItems.get(position).toString().substring(0, 1).toUpperCase(Locale.getDefault());
                    break;
            }

            if (!sectionArr.contains(listChar)) {
                listChar = "#";
            }

            position = mListItems.indexOf(listChar);
            return position;
        }

        return -1;
    }

    /**
     * Returns the title position after the given one, or the same position for the last section.
     * Example: with titles [0, 4, 9], 4 gives 9 and 9 gives 9. The argument must be a title
     * position.
     */
    public int getNextSectionPosition(int currentSectionPosition) {
        int listPos = mListSectionPos.indexOf(currentSectionPosition);

        if (listPos + 1 < mListSectionPos.size()) {
            currentSectionPosition = mListSectionPos.get(listPos + 1);
        } else {
            currentSectionPosition = mListSectionPos.get(listPos);
        }

        return currentSectionPosition;
    }

    /**
     * Common type for both holders, so getView can read either back from the view tag with one
     * cast.
     */
    private interface ItemViewHolder {
        void bindView(View view);
    }

    private static class SectionViewHolder implements ItemViewHolder {
        private TextView titleView;

        @Override
        public void bindView(View view) {
            titleView = (TextView) view.findViewById(R.id.row_title);
            view.setTag(this);
        }
    }

    private static class ContactViewHolder implements ItemViewHolder {
        private ImageView statusIcon;
        private SimpleDraweeView avatarView;
        private TextView nameView;
        private TextView companyView;
        private TextView statusView;
        private View dividerView;

        @Override
        public void bindView(View view) {
            statusIcon = (ImageView) view.findViewById(R.id.img_status);
            avatarView = (SimpleDraweeView) view.findViewById(R.id.img_avatar);
            nameView = (TextView) view.findViewById(R.id.tv_name);
            companyView = (TextView) view.findViewById(R.id.tv_company);
            statusView = (TextView) view.findViewById(R.id.tv_status);
            dividerView = view.findViewById(R.id.divider);
            view.setTag(this);
        }
    }
}
