/*
 * Shows a checkable list of outdoor filter types read from a string-array resource and returns the
 * ids the user checked. A caller starts it with runActivity or runActivityForResult, and both pass
 * a list of ids under the "type" extra. onCreate reads that list, builds MutipleFilter items with
 * loadFilters, pre-checks the matching ones with markChecked and hands them to the nested
 * FilterTypeAdapter. Row clicks flip an item's isCheck in the adapter's items, which hold the only
 * selection state, and report the new count so the confirm button label follows. confirm collects
 * the checked ids and returns them under the same "type" key with RESULT_OK.
 */
package com.pelvara.app.oa.outdoor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.BaseOrientationActivity;
import com.pelvara.app.oa.core.views.recyclerview.DividerItemDecoration;
import com.pelvara.app.oa.networkdisk.client.base.BaseRecyclerAdapter;
import com.pelvara.app.oa.outdoor.model.MutipleFilter;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ODTypeSelectActivity extends BaseOrientationActivity {

    @BindView(R.id.mRecyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.mConfirmBtn)
    Button mConfirmBtn;
    private FilterTypeAdapter adapter;

    /**
     * Ids passed in by the caller. This stays null when the extra is absent or null, and in that
     * case markChecked leaves every item unchecked.
     */
    private List<Long> selectedIds;

    /**
     * Puts the ids of the given MutipleFilter list under "type", matching the List<Long> of ids
     * that onCreate reads from that extra.
     */
    public static void runActivity(Context context, List<MutipleFilter> types){
        if (context != null) {
            Intent intent = new Intent(context, ODTypeSelectActivity.class);
            // Stays null when types is null, so onCreate then reads a null list and nothing starts
            // checked.
            ArrayList<Long> ids = null;
            if (types != null) {
                ids = new ArrayList<>();
                for (MutipleFilter type : types) {
                    ids.add(type.id);
                }
            }
            intent.putExtra("type", ids);
            context.startActivity(intent);
        }
    }

    /**
     * Starts the screen only when context is an Activity, because startActivityForResult is called
     * on the Activity; for any other context nothing happens. The list is put as a Serializable
     * extra, so the passed list must implement Serializable, as ArrayList does.
     */
    public static void runActivityForResult(Context context, List<Long> types, int requestCode){
        if (context != null) {
            Intent intent = new Intent(context, ODTypeSelectActivity.class);
            intent.putExtra("type", (Serializable) types);
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, requestCode);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.od_type_select_activity);
        ButterKnife.bind(this);
        // Unchecked cast of the list written under the "type" key by either launcher; it may be
        // null.
        selectedIds = (List<Long>) getIntent().getSerializableExtra("type");
        initToolbar2();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, 1));
        adapter = new FilterTypeAdapter(this);
        mRecyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new FilterTypeAdapter.OnCountChangedListener() {
            @Override
            public void onCountChanged(int checkedCount) {
                updateConfirmText(checkedCount);
            }
        });
        // The adapter and listener are set before the items, and the label is then set from the
        // pre-checked count, so a preselected list shows, for example, "确定(2)" at once.
        adapter.setItems(markChecked(loadFilters(R.array.od_filter_type)));
        updateConfirmText(adapter.getCheckedCount());
    }

    /**
     * The label shows the count only when it is positive: 3 checked gives "确定(3)", and 0 gives
     * plain "确定".
     */
    private void updateConfirmText(int checkedCount) {
        if (checkedCount > 0) {
            mConfirmBtn.setText("确定" + "(" + String.valueOf(checkedCount) + ")");
        } else {
            mConfirmBtn.setText("确定");
        }
    }

    /**
     * Sets isCheck on each filter whose id appears in selectedIds, comparing every selected id
     * against every filter. It only sets flags and never clears them. It returns the same list,
     * unchanged when the list is null or empty or when nothing was selected.
     */
    private List<MutipleFilter> markChecked(List<MutipleFilter> filters) {
        if (filters == null || filters.isEmpty() || selectedIds == null) {
            return filters;
        }
        for (Long id : selectedIds) {
            for (MutipleFilter filter : filters) {
                if (filter.id == id) {
                    filter.isCheck = true;
                }
            }
        }
        return filters;
    }

    @OnClick(R.id.mConfirmBtn)
    public void confirm(){
        Intent intent = new Intent();
        // getCheckedIds yields null when the adapter has no items and an empty list when none are
        // checked, so the caller may receive either.
        intent.putExtra("type", (Serializable) adapter.getCheckedIds());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Each array entry is read as "id,content". For example, "7,Something" gets its id from
     * StringUtils.toLong("7") and its content "Something". An entry without a comma sets only the
     * id, and text after a second comma is dropped.
     */
    private List<MutipleFilter> loadFilters(int resId){
        List<MutipleFilter> menus = new ArrayList<>();
        String[] types = getResources().getStringArray(resId);
        for (int i = 0; i < types.length; i++) {
            String[] type = types[i].split(",");
            MutipleFilter menu = new MutipleFilter();
            if (type.length > 0) menu.id = StringUtils.toLong(type[0]);
            if (type.length > 1) menu.content = type[1];
            menus.add(menu);
        }
        return menus;
    }

    /**
     * Holds MutipleFilter rows in the base class's items list and keeps the check state on those
     * objects, so toggles survive rebinding.
     */
    public static class FilterTypeAdapter extends BaseRecyclerAdapter {

        public interface OnCountChangedListener {
            void onCountChanged(int checkedCount);
        }

        public FilterTypeAdapter(Context context) {
            super(context);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((FilterViewHolder) holder, position);
        }

        public FilterViewHolder createHolder(ViewGroup parent, int viewType){
            View view = inflater.inflate(R.layout.od_filter_type_select_item, parent, false);
            FilterViewHolder viewHolder = new FilterViewHolder(view);
            return viewHolder;
        }

        public void bindHolder(final FilterViewHolder holder, final int position) {
            final MutipleFilter menuItem = (MutipleFilter)getItem(position);
            if (menuItem != null) {
                holder.checkImg.setSelected(menuItem.isCheck);
                holder.contentText.setText(menuItem.content);
            }
            // The click uses the position captured at bind time. toggleItem calls
            // notifyDataSetChanged, which rebinds every row and so refreshes both the check image
            // and these captured positions.
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleItem(position);
                    if (listener != null) {
                        listener.onCountChanged(getCheckedCount());
                    }
                }
            });
        }

        /**
         * Returns null when items is null or empty; otherwise it returns a new list of checked ids
         * in row order, which may be empty.
         */
        public List<Long> getCheckedIds() {
            List<Long> ids = null;
            if (items != null && !items.isEmpty()) {
                ids = new ArrayList<>();
                for (Object item : items) {
                    MutipleFilter filter = (MutipleFilter) item;
                    if (filter.isCheck) {
                        ids.add(filter.id);
                    }
                }
            }
            return ids;
        }

        public int getCheckedCount() {
            int count = 0;
            if (items != null) {
                for (Object item : items) {
                    MutipleFilter filter = (MutipleFilter) item;
                    if (filter.isCheck) {
                        count++;
                    }
                }
            }
            return count;
        }

        /**
         * Flips the check flag in place, then redraws all rows rather than only the one that
         * changed.
         */
        public void toggleItem(int position) {
            if (items != null && items.size() >= position) {
                ((MutipleFilter)items.get(position)).isCheck = !((MutipleFilter)items.get(position)).isCheck;
            }
            notifyDataSetChanged();
        }

        class FilterViewHolder extends RecyclerView.ViewHolder{

            public LinearLayout layout;
            public ImageView checkImg;
            public TextView contentText;

            public FilterViewHolder(View itemView) {
                super(itemView);
                layout = (LinearLayout) itemView.findViewById(R.id.mLinear);
                checkImg = (ImageView) itemView.findViewById(R.id.mCheckImg);
                contentText = (TextView) itemView.findViewById(R.id.mContentText);
            }
        }

        /**
         * Receives the checked count after each row click. It is set through
         * setOnItemClickListener, and when it is null, clicks only toggle.
         */
        private OnCountChangedListener listener;

        public void setOnItemClickListener(OnCountChangedListener listener) {
            this.listener = listener;
        }
    }
}
