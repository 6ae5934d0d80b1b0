/*
 * Screen listing an organization's departments as an indented tree for picking one department, or
 * several when multiSelect is set. The caller's ChooseParentOrgParam is handed over through
 * AppHelper, keyed by the activity class, and read once in onCreate. Row taps and the OK menu item
 * change the shared selectedIds list and pass it to the callback. The screen closes when the
 * callback returns true or when no callback is set.
 */
package com.lanritor.contact;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.utils.AppHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChooseParentOrgActivity extends BaseActivity {
    protected ListView listView;
    ChooseParentOrgParam config;
    /**
     * Holds boxed ids, so contains and remove match by value; remove(long) autoboxes to
     * remove(Object) because long cannot narrow to the int index overload.
     */
    protected ArrayList<Long> selectedIds = new ArrayList<Long>();
    /**
     * Row order here is the list order, so adapter positions and click positions index this list
     * directly.
     */
    private List<DepartObj> departs;

    public static class ChooseParentOrgParam {
        public boolean multiSelect = false;
        public boolean showRoot = true;
        public List<Long> initialIds = null;
        public ParentOrgSelectListener callback = null;
        public List<DepartObj> preloadedDeparts = null;
    }

    public interface ParentOrgSelectListener {
        // return true if you want to close the select UI, otherwise false
        boolean onSelected(List<Long> selectedIds);
    }

    public static void runActivity(Context context, ChooseParentOrgParam param) {
        // The param object travels outside the Intent, which lets a non-serializable callback
        // reach the new activity.
        AppHelper.stashByClass(ChooseParentOrgActivity.class, param);
        Intent intent = new Intent(context, ChooseParentOrgActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        config = (ChooseParentOrgParam) AppHelper.takeByClass(ChooseParentOrgActivity.class);
        // If no param was stashed, the defaults apply: single select with no initial ids and no
        // callback.
        if (config == null) {
            config = new ChooseParentOrgParam();
        }

        if (config.initialIds != null) {
            selectedIds.addAll(config.initialIds);
        }

        setContentView(R.layout.choose_parentorg_layout);

        initToolbar2();
        if (config.multiSelect) {
            setTitle(R.string.department);
        } else {
            setTitle(R.string.create_department);
        }
        listView = findViewById(R.id.list_view);

        // The root row is built on every path but is only added in single-select mode.
        long departId = ContactManager.getOrganizationIdLong();
        DepartObj rootDepart = new DepartObj();
        rootDepart.nLevel = 0;
        rootDepart.setId(departId);
        rootDepart.setName(Account.getInstance().getOrganizationName());

        departs = new ArrayList<>();
        if (config.preloadedDeparts != null) {
            // This assigns the caller's list itself rather than a copy, so the screen shows and
            // indexes exactly those rows.
            departs = config.preloadedDeparts;
        } else if (config.multiSelect) {
            // In multi-select mode the organization root is not offered as a row; only the tree
            // from getDepartTree(id, 0) is listed.
            departs.addAll(ContactManager.getInstance().getDepartTree(rootDepart.getId(), 0));
        } else {
            // In single-select mode the root is listed first with nLevel 0, followed by
            // getDepartTree(id, 1).
            departs.add(rootDepart);
            departs.addAll(ContactManager.getInstance().getDepartTree(rootDepart.getId(), 1));
        }

        DepAdapater depAdapater = new DepAdapater();
        listView.setAdapter(depAdapater);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DepartObj depart = departs.get(position);
                long departId = depart.getId();

                if (config.multiSelect) {
                    if (selectedIds.contains(departId)) {
                        // Multi-select toggles the tapped id and ticks the row's checkbox
                        // directly, so the list needs no redraw.
                        selectedIds.remove(departId);
                        ((CheckBox) view.findViewById(R.id.checkbox)).setChecked(false);
                    } else {
                        selectedIds.add(departId);
                        ((CheckBox) view.findViewById(R.id.checkbox)).setChecked(true);
                    }

                } else {
                    // Single select keeps exactly one id: the tapped department replaces any
                    // earlier or initial choice.
                    selectedIds.clear();
                    selectedIds.add(departId);
                    if (config.callback != null) {
                        if (config.callback.onSelected(ChooseParentOrgActivity.this.selectedIds)) {
                            ChooseParentOrgActivity.this.finish();
                        }
                    } else {
                        ChooseParentOrgActivity.this.finish();
                    }
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int resId = menuItem.getItemId();
        // OK confirms the current selection, which matters mainly in multi-select mode; as with
        // taps, a callback returning false keeps the screen open.
        if (resId == R.id.ok) {
            if (config.callback != null) {
                if (config.callback.onSelected(ChooseParentOrgActivity.this.selectedIds)) {
                    ChooseParentOrgActivity.this.finish();
                }
            } else {
                ChooseParentOrgActivity.this.finish();
            }
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.contact_menu, menu);
        // The OK item is forced visible whatever contact_menu declares for it.
        menu.findItem(R.id.ok).setVisible(true);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Caches one row's child views and is stored as the row's tag, so recycled rows skip
     * findViewById.
     */
    public class ViewHolder {
        public TextView title;
        public TextView retract;
        //文件夹有三个可能的状态：空，实心，透明
        public ImageView dot;
        public CheckBox checkBox;
    }

    public class DepAdapater extends BaseAdapter {
        @Override
        public int getCount() {
            return departs.size();
        }

        @Override
        public Object getItem(int i) {
            return departs.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            // Rows are recycled, so every field below is reset on each bind, whatever the row
            // showed before.
            final DepartObj depart = (DepartObj) getItem(position);
            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.choose_parentdep_item, viewGroup, false);
                holder.title = convertView.findViewById(R.id.row_title);
                holder.retract = convertView.findViewById(R.id.textview_retract);
                holder.dot = convertView.findViewById(R.id.dot_img);
                holder.checkBox = convertView.findViewById( R.id.checkbox);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            HashMap<String, String> levelAndRetract = getLevelAndRetract(depart);
            boolean hasSubDepart = TextUtils.equals(levelAndRetract.get("hasSubDepart"), "1");
            // Level 0 rows (the root) hide the dot and take up no space. Deeper rows show it only
            // when they have sub-departments; otherwise it is INVISIBLE, keeping its space so
            // titles stay aligned.
            if (TextUtils.equals(levelAndRetract.get("level"), "0")) {
                holder.dot.setVisibility(View.GONE);
            } else if (hasSubDepart) {
                holder.dot.setVisibility(View.VISIBLE);
            } else {
                holder.dot.setVisibility(View.INVISIBLE);
            }
            if (TextUtils.equals(levelAndRetract.get("level"), "0")) {
                holder.title.setTextColor(getResources().getColor(R.color.color_333333));
            } else {
                holder.title.setTextColor(getResources().getColor(R.color.color_666666));
            }
            holder.title.setText(levelAndRetract.get("fullname"));
            holder.retract.setText(levelAndRetract.get("retract"));

            holder.checkBox.setVisibility( config.multiSelect ? View.VISIBLE : View.GONE);

            if (config.multiSelect) {
                boolean isChecked = selectedIds.contains(depart.getId());
                holder.checkBox.setChecked( isChecked );

                // The listener is set again on each bind so that it captures this position's
                // depart and holder rather than those of a recycled row.
                holder.checkBox.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // The checkbox toggles only on ACTION_UP, and returning true consumes
                        // every touch event, so the CheckBox's own toggle never runs and cannot
                        // undo this change.
                        if( event.getAction() == MotionEvent.ACTION_UP ) {
                            long departId = depart.getId();
                            if (selectedIds.contains(departId)) {
                                selectedIds.remove(departId);
                                holder.checkBox.setChecked(false);
                            } else {
                                selectedIds.add(departId);
                                holder.checkBox.setChecked(true);
                            }
                        }
                        return true;
                    }
                });
            }

            return convertView;
        }

        /**
         * Builds the indent by repeating the prefix string level times: level 3 gives three
         * prefixes, and level 0 or a negative level gives an empty string.
         */
        private String getDepFullname(int level) {
            String retractValue = "";
            for (int i = 0; i < level; i++) {
                retractValue = getResources().getString(R.string.prefix) + retractValue;
            }
            return retractValue;
        }

        /**
         * Packs the row data into string values: the level as text compared against "0", the
         * indent, the full name, and "1" or "0" for whether sub-departments exist.
         */
        private HashMap<String, String> getLevelAndRetract(DepartObj depart) {
            HashMap<String, String> levelRetract = new HashMap<>();
            levelRetract.put("level", String.valueOf(depart.nLevel));
            levelRetract.put("retract", getDepFullname(depart.nLevel));
            levelRetract.put("fullname", depart.getFullName());
            levelRetract.put("hasSubDepart", depart.hasSubDepart() ? "1" : "0");
            return levelRetract;
        }
    }

}
