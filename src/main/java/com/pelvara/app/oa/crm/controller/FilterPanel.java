/*
 * Shows a drop-down popup of filter rows. Tapping a row opens a picker chosen by the row's type,
 * or by its key for the "scope" row, and the picker's result is written into that Filter's value
 * and desc before the row is redrawn. Most pickers report back through callbacks handed to the
 * launched screen. Dictionary and scene results arrive as EventBus events, which the constructor
 * registers for, and release() must be called to unregister. The filters list, the current scene
 * and the isFieldRuleCopied flag are shared by all pickers: an edit that differs from the old
 * value sets the flag, and refreshClearButton then drops the scene and clears the scene row.
 * Confirm hands the same list, already changed in place, to the listener, while cancel only
 * dismisses.
 */
package com.pelvara.app.oa.crm.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.activity.CrmDictsActivity;
import com.pelvara.app.oa.crm.activity.CrmUpdateActivity;
import com.pelvara.app.oa.crm.activity.SceneManagerListActivity;
import com.pelvara.app.oa.crm.activity.SelectTimeActivity;
import com.pelvara.app.oa.crm.adapter.FilterAdapter;
import com.pelvara.app.oa.crm.callback.ItemClickListener;
import com.pelvara.app.oa.crm.event.OnSelectDictEvent;
import com.pelvara.app.oa.crm.event.OnSelectSceneEvent;
import com.pelvara.app.oa.crm.model.CustomerSceneModel;
import com.pelvara.app.oa.crm.model.DictItem;
import com.pelvara.app.oa.crm.model.Filter;
import com.pelvara.app.oa.crm.util.CollectionUtils;
import com.pelvara.app.oa.crm.util.CrmFilters;
import com.pelvara.app.oa.crm.util.CustomerModeSwitch;
import com.pelvara.design.SafeClickListener;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactGroup;
import com.lanritor.contact.ContactManager;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

public class FilterPanel {
    private Context context;
    private FilterPopup filterPopup;
    private List<Filter> filters;
    private FilterChangeListener filterChangeListener;
    /**
     * Created on the first tap of the scope row and kept for the panel's lifetime. Creating it
     * casts the context to Activity, so the panel needs an Activity context to open that row.
     */
    private ContactScopeLoader scopeSelector;
    /**
     * The scene currently applied. Its id is passed to the scene manager, or -1 when it is null.
     * It is reset by the clear button and by any hand edit once isFieldRuleCopied is set.
     */
    private CustomerSceneModel scene;

    // 筛选条件是否被手动修改过
    private boolean isFieldRuleCopied;

    /**
     * The popup and its adapter are built here from the list given now. A later list must come
     * through updateFilters, which also hands it to the adapter.
     */
    public FilterPanel(Context context, List<Filter> filters) {
        this.context = context;
        this.filters = filters;
        filterPopup = new FilterPopup(context);

        // From here until release(), EventBus delivers OnSelectDictEvent and OnSelectSceneEvent to
        // the onEvent overloads below, which it matches by parameter type.
        EventBus.getDefault().register(this);
    }

    public void setListener(FilterChangeListener listener) {
        filterChangeListener = listener;
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        filterPopup.setOnDismissListener(listener);
    }

    public void showAt(View view) {
        filterPopup.showAsDropDown(view);
    }

    /**
     * The adapter keeps its own reference, so refreshList passes the new list to it through
     * setFilters. The row click handler reads this field directly, so taps see the new list at
     * once.
     */
    public void updateFilters(List<Filter> filters) {
        this.filters = filters;
        filterPopup.refreshList();
    }

    public void release() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Results of the dictionary screen opened by openDictSelector arrive here and are applied to
     * that popup's pendingFilter.
     */
    public void onEvent(OnSelectDictEvent event) {
        filterPopup.onDictSelected(event.selectedItems);
    }

    /**
     * Sent when a scene is picked in the scene manager. It replaces the filter values with the
     * scene's values and clears the hand-edit flag.
     */
    public void onEvent(OnSelectSceneEvent event) {
        filterPopup.onSceneSelected(event.model);
    }

    private class FilterPopup extends PopupWindow {
        private View contentView;
        private RecyclerView filterList;
        private FilterAdapter adapter;
        private TextView clearButton;
        private TextView cancelButton;
        private Button confirmButton;

        /**
         * Set each time a dictionary row is opened and never cleared, so any later dictionary
         * event is applied to the last row opened.
         */
        private Filter pendingFilter; // 外部页面返回数据时标记
        private Filter scopeFilter;
        private int scopePosition;

        public FilterPopup(Context context) {
            super(context);
            setFocusable(true);
            setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
            setAnimationStyle(R.style.PopupFromTop);

            contentView = LayoutInflater.from(context).inflate(R.layout.popup_crm_filter, null);
            clearButton = (TextView) contentView.findViewById(R.id.btn_clear);
            cancelButton = (TextView) contentView.findViewById(R.id.btn_cancel);
            confirmButton = (Button) contentView.findViewById(R.id.btn_confirm);
            filterList = (RecyclerView) contentView.findViewById(R.id.rv_filter_list);
            filterList.setLayoutManager(new LinearLayoutManager(FilterPanel.this.context));
            adapter = new FilterAdapter(FilterPanel.this.context, FilterPanel.this.filters);
            filterList.setAdapter(adapter);

            setContentView(contentView);
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

            // The list height is measured once and converted to dp. Above 380 dp it is pinned, so
            // a 500 dp list becomes 380 dp tall and scrolls, while a 200 dp list keeps its natural
            // height. Lists set later through updateFilters are not measured again.
            AndroidUtils.measureView(filterList);
            ViewGroup.LayoutParams params = filterList.getLayoutParams();
            int height = AndroidUtils.pxToDip(filterList.getMeasuredHeight());
            if (height > 380) {
                params.height = AndroidUtils.dipToPx(380.0F);
                filterList.setLayoutParams(params);
            }

            adapter.setOnItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(View view, final int position) {
                    // The checks run in order. A scene-type row always opens the scene manager.
                    // Otherwise any row keyed "scope" opens the scope selector even if its type is
                    // TYPE_CONTACT. A type with no branch does nothing.
                    final Filter filter = filters.get(position);
                    if (filter.type == Filter.TYPE_SCENE) {
                        openSceneManager();

                    } else if (TextUtils.equals(filter.key, "scope")) {
                        openContactSelector(filter, position);

                    } else if (filter.type == Filter.TYPE_CONTACT) {
                        openUserSelector(filter, position);

                    } else if (filter.type == Filter.TYPE_TEXT) {
                        openTextInput(filter, position);

                    } else if (filter.type == Filter.TYPE_SELECT) {
                        openDictSelector(filter);

                    } else if (filter.type == Filter.TYPE_TIME) {
                        openTimePicker(filter, position);
                    }
                }
            });

            clearButton.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSingleClick(View view) {
                    // Clears every filter and the scene together, then hides the clear button.
                    // isFieldRuleCopied is left as it was.
                    CrmFilters.clearFilters(filters);
                    scene = null;
                    adapter.notifyDataSetChanged();
                    clearButton.setVisibility(View.GONE);
                }
            });

            confirmButton.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSingleClick(View view) {
                    // The listener is optional. The list passed on is the live one the pickers
                    // have already changed.
                    if (filterChangeListener != null) {
                        filterChangeListener.onFiltersChanged(filters);
                    }
                    dismiss();
                }
            });

            cancelButton.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSingleClick(View view) {
                    dismiss();
                }
            });
        }

        private void openSceneManager() {
            // -1 tells the scene manager that no scene is selected.
            Intent intent = SceneManagerListActivity.buildIntent(FilterPanel.this.context, scene == null ? -1 : scene.id);
            FilterPanel.this.context.startActivity(intent);
        }

        /**
         * The loader and its callback are created once and then reused. The callback reads the
         * filter and position of the latest call, so the current row is updated.
         */
        private void openContactSelector(final Filter filter, final int position) {
            if (scopeSelector == null) {
                scopeSelector = new ContactScopeLoader((Activity) FilterPanel.this.context);
                scopeSelector.setIncludeCurrentUser(false);
                scopeSelector.setCallback(new ContactScopeLoader.ScopeCallback() {
                    @Override
                    public void onScopeResolved(List<Long> departIds, List<Long> userIds) {
                        final Filter filter = scopeFilter;
                        final int position = scopePosition;
                        // The picker opens with the current scope ids preselected. On select, the
                        // ids are stored comma-joined and the names become desc. Scope changes do
                        // not set isFieldRuleCopied themselves, so they clear the scene row only
                        // if the flag was already set.
                        ContactBookParam param = ContactBookParam.buildMultiSelectParam("选择部门或人员", Contact.toIds(filter.value), new ContactBookParam.SelectCallback() {
                            @Override
                            public boolean onSelect(List<Long> selected, int tag) {
                                ArrayList<Contact> contacts = ContactManager.getInstance().getContacts(selected);
                                filter.value = StringUtils.joinIds(selected, ",");
                                filter.desc = Contact.buildContactsString(contacts, "、");
                                adapter.notifyItemChanged(position);
                                refreshClearButton();
                                return true;
                            }
                        });

                        // The picker only offers contacts from the resolved scope. One preselected
                        // department group comes first, only when departIds is not empty, followed
                        // by the user sections that ContactManager.buildSections builds, and
                        // bGlobalSearch is switched off.
                        ArrayList<ContactGroup> sections = new ArrayList<>();
                        ArrayList<ContactGroup> departSections = new ArrayList<>();
                        if (!departIds.isEmpty()) {
                            ContactGroup group = new ContactGroup();
                            group.selected = true;
                            group.name = "部门";
                            group.contacts = ContactManager.getInstance().getContacts(departIds);
                            departSections.add(group);
                        }
                        ArrayList<ContactGroup> userSections = new ArrayList<>();
                        ContactManager.buildSections(ContactManager.getInstance().getContacts(userIds), userSections);
                        sections.addAll(departSections);
                        sections.addAll(userSections);
                        param.sourceSections = sections;
                        param.bGlobalSearch = false;
                        ContactBookActivity.runActivity(context, param);
                    }
                });
            }
            scopeFilter = filter;
            scopePosition = position;
            scopeSelector.loadPrincipalScope();
        }

        private void openUserSelector(final Filter filter, final int position) {
            // The old ids are parsed once before launch, both to preselect them and to compare
            // against the result.
            final List<Long> originals = Contact.toIds(filter.value);
            ContactBookParam param = ContactBookParam.buildMultiUserSelectParam(filter.title, new ContactBookParam.SelectCallback() {
                @Override
                public boolean onSelect(List<Long> selected, int tag) {
                    // A false result from sameLongLists marks the conditions as changed by hand,
                    // and that later resets the scene row.
                    if (!CustomerModeSwitch.sameLongLists(originals, selected)) {
                        isFieldRuleCopied = true;
                    }

                    ArrayList<Contact> contacts = ContactManager.getInstance().getContacts(selected);
                    filter.value = StringUtils.joinIds(selected, ",");
                    filter.desc = Contact.buildContactsString(contacts, "、");
                    adapter.notifyItemChanged(position);
                    refreshClearButton();
                    return true;
                }
            });
            param.selectedIds = originals;
            ContactBookActivity.runActivity(context, param);
        }

        private void openTextInput(final Filter filter, final int position) {
            int inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
            Intent intent = CrmUpdateActivity.getIntent(FilterPanel.this.context, filter.title, 5000, false, filter.value, inputType, new CrmUpdateActivity.CrmTextCallback() {
                @Override
                public void onResult(String desc) {
                    // desc is compared because value and desc always hold the same text for text
                    // rows.
                    if (!TextUtils.equals(filter.desc, desc)) {
                        isFieldRuleCopied = true;
                    }

                    filter.desc = desc;
                    filter.value = desc;
                    adapter.notifyItemChanged(position);
                    refreshClearButton();
                }
            });
            context.startActivity(intent);
        }

        private void openDictSelector(Filter filter) {
            pendingFilter = filter;
            // The two casts throw ClassCastException unless the filter's lists are ArrayList
            // instances. The result comes back as OnSelectDictEvent and not to this call.
            Intent intent = CrmDictsActivity.getIntent(context, (ArrayList<DictItem>) filter.selectedItems, (ArrayList<DictItem>) filter.allItems, false, filter.title, false, -1);
            ((Activity) context).startActivityForResult(intent, 4135);
        }

        private void openTimePicker(final Filter filter, final int position) {
            // value is "start,end" in milliseconds, with "*" for an open bound. For example,
            // "*,500" gives start 0 and end 500. Both are kept so the callback can tell whether
            // the range changed.
            final long start = parseStartTime(filter.value);
            final long end = parseEndTime(filter.value);
            Intent intent = SelectTimeActivity.getIntent(context, filter.title, start, end, new SelectTimeActivity.TimeRangeListener() {
                @Override
                public void onRangeSelected(long startMs, long endMs) {
                    if (start != startMs || end != endMs) {
                        isFieldRuleCopied = true;
                    }

                    // formatTimeRange returns null when both bounds are 0, so an unset range
                    // leaves desc null.
                    filter.desc = formatTimeRange(startMs, endMs);
                    // 0 means that bound is open. Start 100 with end 0 is stored as "100,*", start
                    // 0 with end 500 as "*,500", and both 0 as an empty string.
                    if (startMs == 0 && endMs == 0) {
                        filter.value = "";

                    } else if (startMs == 0) {
                        filter.value = "*," + endMs;

                    } else if (endMs == 0) {
                        filter.value = startMs + ",*";

                    } else {
                        filter.value = startMs + "," + endMs;
                    }
                    adapter.notifyItemChanged(position);
                    refreshClearButton();
                }
            });
            context.startActivity(intent);
        }

        private long parseStartTime(String value) {
            return parseTimeAt(value, 0);
        }

        private long parseEndTime(String value) {
            return parseTimeAt(value, 1);
        }

        /**
         * Returns 0 for a null or empty value, for anything that does not split into exactly two
         * parts, for an index of 2 or more, and for "*". Otherwise the part is converted with
         * StringUtils.toLong. For "100,*", index 0 gives 100 and index 1 gives 0, while "1,2,3"
         * gives 0 for both.
         */
        private long parseTimeAt(String value, int index) {
            if (!TextUtils.isEmpty(value)) {
                String[] times = value.split(",");
                if (times.length != 2 || index >= 2) {
                    return 0L;
                }

                String timeStr = times[index];
                if (TextUtils.equals(timeStr, "*")) {
                    return 0L;
                }

                return StringUtils.toLong(timeStr);
            }
            return 0L;
        }

        /**
         * Called after every row change. The clear button is hidden when
         * CrmFilters.isAllFiltersFilled returns true and shown otherwise. The flag is only reset
         * by onSceneSelected, so once it is set, every later refresh drops the scene again and
         * clears the first scene-type row.
         */
        private void refreshClearButton() {
            if (CrmFilters.isAllFiltersFilled(filters)) {
                clearButton.setVisibility(View.GONE);
            } else {
                clearButton.setVisibility(View.VISIBLE);
            }
            if (isFieldRuleCopied) {
                scene = null;
                if (CollectionUtils.isNotEmpty(filters)) {
                    // 条件已改动，清空场景筛选项
                    for (int i = 0, size = filters.size(); i < size; i++) {
                        if (filters.get(i).type == Filter.TYPE_SCENE) {
                            filters.get(i).clear();
                            adapter.notifyItemChanged(i);
                            break;
                        }
                    }
                }
            }
        }

        /**
         * The old and new selections are compared before setSelectedItems replaces the old ones.
         * The row is found by indexOf because no position was stored. It stays -1 if the filter is
         * no longer in the list, for example after updateFilters, and then only the clear button
         * is refreshed.
         */
        private void onDictSelected(List<DictItem> selectedItems) {
            if (pendingFilter != null) {
                if (!CustomerModeSwitch.sameDictItems(pendingFilter.selectedItems, selectedItems)) {
                    isFieldRuleCopied = true;
                }
                pendingFilter.setSelectedItems(selectedItems);
                pendingFilter.desc = joinDictNames(selectedItems);
                pendingFilter.value = joinDictIds(selectedItems);
                int position = filters.indexOf(pendingFilter);
                if (position != -1) {
                    adapter.notifyItemChanged(position);
                }
                refreshClearButton();
            }
        }

        /**
         * Returns "" for a null or empty list. Names are joined with the "、" separator and the
         * trailing one is removed, so A and B give "A、B" and a single A gives "A".
         */
        private String joinDictNames(List<DictItem> items) {
            if (!CollectionUtils.isNotEmpty(items)) {
                return "";
            }
            StringBuilder builder = new StringBuilder();
            for (DictItem item : items) {
                builder.append(item.getName()).append('\u3001');
            }
            if (builder.length() > 1 && builder.charAt(builder.length() - 1) == '\u3001') {
                builder.deleteCharAt(builder.length() - 1);
            }
            return builder.toString();
        }

        /**
         * Same shape as joinDictNames but with ids and commas, so ids 3 and 7 give "3,7". This is
         * the format that value holds for dictionary rows.
         */
        private String joinDictIds(List<DictItem> items) {
            if (!CollectionUtils.isNotEmpty(items)) {
                return "";
            }
            StringBuilder builder = new StringBuilder();
            for (DictItem item : items) {
                builder.append(item.getId()).append(',');
            }
            if (builder.length() > 1 && builder.charAt(builder.length() - 1) == ',') {
                builder.deleteCharAt(builder.length() - 1);
            }
            return builder.toString();
        }

        /**
         * Returns null when both bounds are 0. Otherwise it returns one of three fixed text forms,
         * chosen by which bound is 0, around the formatted dates.
         */
        private String formatTimeRange(long start, long end) {
            String beginTime = DateUtils.formatFullDateTime(String.valueOf(start));
            String endTime = DateUtils.formatFullDateTime(String.valueOf(end));
            if (start == 0 && end == 0) {
                return null;

            } else if (start == 0) {
                return "早于" + endTime;

            } else if (end == 0) {
                return "晚于" + beginTime;

            } else {
                return beginTime + "至" + endTime;
            }
        }

        /**
         * The flag is reset before the scene is applied, so refreshClearButton inside refreshList
         * keeps the new scene row instead of clearing it.
         */
        private void onSceneSelected(CustomerSceneModel model) {
            scene = model;
            isFieldRuleCopied = false;

            CrmFilters.applyScene(filters, model);
            refreshList();
        }

        /**
         * Rebinds every row to the current list, then updates the clear button and the scene
         * state.
         */
        private void refreshList() {
            adapter.setFilters(filters);
            adapter.notifyDataSetChanged();
            refreshClearButton();
        }
    }

    /**
     * Called by the confirm button only, with the panel's live filter list.
     */
    public interface FilterChangeListener {
        void onFiltersChanged(List<Filter> filters);
    }

}
