/*
 * Lets the user pick contacts for a report field and keeps the selection in two lists: raw member
 * ids and UserMeta entries. Tapping an editable row opens the multi-select contact book. Its
 * callback replaces the ids, drops the UserMeta entries and refreshes the detail text. When bind
 * supplied a DefaultSettingManager, a checkbox saves the current ids as the default under
 * valueKey, and onSettingLoaded restores that default into an empty selection. isValueEmpty and
 * getAllIds look at both lists, while toJson and refreshDetail use only the ids.
 */
package com.pelvara.app.oa.report.templates.detail;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.AttachmentChooseActivity;
import com.pelvara.app.oa.core.util.DefaultSettingManager;
import com.pelvara.app.oa.report.model.EModel;
import com.pelvara.design.view.CheckBox;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.pelvara.lib.sdk.utils.JsonUtils2;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactManager;
import com.lanritor.contact.UserMeta;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactTemplate extends ElementTemplate implements DefaultSettingManager.SettingLoadListener {

    /**
     * Drawable for the left icon. bindViews reads it on each createView, so a change shows up on
     * the next createView.
     */
    int iconRes;
    List<Long> selectedIds = new ArrayList<Long>();
    List<UserMeta> selectedUsers = new ArrayList<>();

    transient View rootView;
    transient TextView detailView;
    transient CheckBox defaultCheckBox;

    public ContactTemplate(EModel model) {
        super(model);
        selectedIds = new ArrayList<>();
    }

    public void setIconRes(@DrawableRes int res) {
        iconRes = res;
    }

    public void setSelectedIds(List<Long> ids) {
        if (ids == null) {
            selectedIds = new ArrayList<>();
        } else {
            // The caller's list is kept as given and not copied, so addSelectedIds and a picker
            // selection change that same list.
            selectedIds = ids;
        }
    }

    public void addSelectedIds(List<Long> ids){
        if(ids != null) {
            selectedIds.addAll(ids);
        }
    }

    public void setSelectedUsers(List<UserMeta> userMetaList) {
        selectedUsers.clear();
        if (userMetaList != null) {
            selectedUsers.addAll(userMetaList);
        }

    }

    /**
     * Ids come first, followed by each UserMeta id converted with StringUtils.toLong. For example,
     * ids [5, 7] plus one user with id "9" give [5, 7, 9]. Ids present in both lists appear twice.
     */
    public List<Long> getAllIds() {
        List<Long> result = new ArrayList<>();
        result.addAll(selectedIds);
        for (UserMeta userMeta : selectedUsers) {
            result.add(StringUtils.toLong(userMeta.id));
        }
        return result;
    }

    @Override
    public boolean isValueEmpty() {
        // True only when both lists are empty, so a selection made only of UserMeta entries counts
        // as a value.
        return (selectedIds == null || selectedIds.isEmpty())
                && (selectedUsers == null || selectedUsers.isEmpty());
    }

    @Override
    public Object toJson() {
        // Writes only selectedIds as a flat array of longs, e.g. [5,7]. UserMeta entries are not
        // included here.
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < selectedIds.size(); i++) {
            JsonUtils2.addLong(jsonArray, selectedIds.get(i));
        }
        return jsonArray;
    }

    @Override
    public View createView(final ViewGroup parent) {
        if (rootView == null) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rootView = inflater.inflate(R.layout.layout_detail_item_common, parent, false);

            if (editable) {
                // Attached only on the first build, and only if editable was already true at that
                // point.
                rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ContactBookParam.SelectCallback callback = new ContactBookParam.SelectCallback() {
                            @Override
                            public boolean onSelect(List<Long> selectedMemberIds, int selectedIds) {
                                ContactTemplate.this.selectedIds.clear();
                                // Clearing selectedUsers makes the picker result the whole
                                // selection. As a result, the text shown by refreshDetail matches
                                // what isValueEmpty and getAllIds see.
                                ContactTemplate.this.selectedUsers.clear();
                                ContactTemplate.this.selectedIds.addAll(selectedMemberIds);
                                refreshDetail();
                                return true;
                            }
                        };
                        ContactBookParam param = ContactBookParam
                                .buildMultiSelectParam(model.getName(), selectedIds, callback);
                        boolean isAtBlackList =
                                (parent.getContext() instanceof AttachmentChooseActivity)
                                        &&
                                        ((AttachmentChooseActivity) parent.getContext()).isAtBlackList();
                        // Inside an AttachmentChooseActivity whose isAtBlackList is true, the
                        // organization id is passed to the picker as excluded.
                        if (isAtBlackList) {
                            param.excludeIds = new ArrayList<>();
                            param.excludeIds.add(ContactManager.getOrganizationIdLong());
                        }
                        ContactBookActivity.runActivity(parent.getContext(), param);
                    }
                });
            }
        }

        // Runs on every createView, so the icon, title, hint, detail text and checkbox listener
        // are set again each time while the inflated row is reused.
        bindViews();

        return rootView;
    }

    @Override
    public void hideTitle() {
        if (rootView != null) {
            AndroidUtils.shakeView(rootView.findViewById(R.id.items_layout));
        }
    }

    public void setLocked(boolean isLocked) {
        // Only the true case changes anything, and passing false does not undo an earlier lock.
        // Both views are looked up by bindViews, so a call before createView has no effect.
        if (isLocked) {
            if (defaultCheckBox != null) {
                defaultCheckBox.setVisibility(View.GONE);
            }
            if (detailView != null) {
                int padding = AndroidUtils.dipToPx(3.0F);
                detailView.setPadding(padding, padding, padding, padding);
                Resources resources = detailView.getContext().getResources();
                detailView.setBackgroundDrawable(AndroidUtils.createRoundedDrawable(
                        5, resources.getColor(R.color.color_F3F9FF)));
                Drawable image = resources.getDrawable(R.drawable.ic_admin_lock);
                image.setBounds(0, 0, image.getMinimumWidth(), image.getMinimumHeight());
                detailView.setCompoundDrawables(image, null, null, null);
            }
        }
    }

    void bindViews() {

        ImageView icon = (ImageView) rootView.findViewById(R.id.item_img);
        TextView title = (TextView) rootView.findViewById(R.id.item_title);
        ImageView arrow = (ImageView) rootView.findViewById(R.id.item_option_icon);
        detailView = (TextView) rootView.findViewById(R.id.item_detail);

        icon.setImageResource(iconRes);
        title.setText(model.getName());
        if (!TextUtils.isEmpty(model.getSimpleProperty())) {
            detailView.setHint(model.getSimpleProperty());
        }
        if (!selectedIds.isEmpty()) {
            detailView.setText(Contact.buildIdsString(selectedIds));
        }
        // When both lists are filled, the joined UserMeta names replace the id text set just
        // above.
        if (!selectedUsers.isEmpty()) {
            detailView.setText(joinUserNames());
        }

        View tvAsterisk = rootView.findViewById(R.id.tv_asterisk);
        if (model.isRequired()) {
            tvAsterisk.setVisibility(View.VISIBLE);
        } else {
            tvAsterisk.setVisibility(View.GONE);
        }

        if (saver != null) {
            defaultCheckBox = (CheckBox) rootView.findViewById(R.id.btn_set_default);
            defaultCheckBox.setVisibility(View.VISIBLE);
            defaultCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CheckBox checkBox, boolean isChecked) {
                    // Checking saves the current ids as the default, and unchecking saves an empty
                    // array. CheckBoxResultCallback receives the checkbox itself.
                    saver.saveSetting(valueKey, isChecked ? new JSONArray(selectedIds) : new JSONArray(),
                            new DefaultSettingManager.CheckBoxResultCallback(checkBox));
                }
            });
        }

        if (editable) {
            arrow.setImageResource(R.drawable.schedule_arrow_right);
        } else {
            arrow.setVisibility(View.GONE);
        }
    }

    /**
     * Puts "、" between full names, so A, B and C become "A、B、C". An empty list gives "".
     */
    private String joinUserNames() {
        StringBuilder stringBuilder = new StringBuilder();

        int index = 0;
        for (UserMeta userMeta : selectedUsers) {
            if (index == 0) {
                stringBuilder.append(userMeta.fullname);
            } else {
                stringBuilder.append("、").append(userMeta.fullname);
            }
            index++;
        }

        return stringBuilder.toString();
    }

    void refreshDetail() {
        if (detailView != null) {
            // Shows only the ids, replacing any UserMeta names on screen. Does nothing before
            // createView has run.
            detailView.setText(Contact.buildIdsString(selectedIds));
        }
    }

    @Override
    public void onSettingLoaded(JSONObject settings) {
        // A saved default is applied only while no ids are selected, so ids that are already
        // chosen are left as they are.
        if (selectedIds.size() <= 0) {
            try {
                // A missing key or a non-numeric entry raises JSONException, which is ignored. Ids
                // read before the failure stay in the list, but the detail text is not refreshed.
                JSONArray array = settings.getJSONArray(valueKey);
                for (int i = 0; i < array.length(); i++) {
                    selectedIds.add(array.getLong(i));
                }
                refreshDetail();
                // The checkbox exists only after bindViews has run with a saver, and it is ticked
                // only for a non-empty default.
                if (array.length() > 0 && defaultCheckBox != null) {
                    defaultCheckBox.setChecked(true);
                }
            } catch (JSONException e) {
            }
        }
    }
}
