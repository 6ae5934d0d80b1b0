/*
 * Shows a drop-down popup of sort options in which one row is highlighted with an ascending or
 * descending icon. Tapping the highlighted row flips its direction, and tapping another row
 * selects it with that row's preferred first direction. Either tap then dismisses the popup and
 * calls the listener. Rows are looked up by orderType, and the first match wins. Hidden rows stay
 * in the list as empty placeholder views, so adapter positions always match indexes in sorts. The
 * popup height is capped at 370 dp and measured again after rows are shown, hidden or added.
 */
package com.pelvara.app.oa.crm.controller;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.model.Sort;
import com.pelvara.app.oa.crm.util.CollectionUtils;
import com.pelvara.design.SafeClickListener;
import com.pelvara.lib.sdk.utils.AndroidUtils;

import java.util.ArrayList;
import java.util.List;

public class SortPanel {
    private Context context;
    private SortPopup popup;
    private SortAdapter adapter;
    private List<Sort> sorts = new ArrayList<>();
    private SortChangeListener listener;

    public SortPanel(Context context, List<Sort> sorts, String orderType, String order) {
        this.context = context;
        this.sorts = sorts;
        // The adapter must exist before the popup, because the SortPopup constructor attaches it
        // to the list and measures the content.
        adapter = new SortAdapter(orderType, order);
        popup = new SortPopup(context);
    }

    public void setListener(SortChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Showing or hiding a row changes its view type between item and placeholder, so the popup
     * height is measured again afterwards.
     */
    public void showSortItem(String orderType) {
        int index = indexOfOrderType(orderType);
        if (index >= 0) {
            sorts.get(index).visibility = View.VISIBLE;
            adapter.notifyItemChanged(index);
            popup.adjustHeight();
        }
    }

    public void hideSortItem(String orderType) {
        int index = indexOfOrderType(orderType);
        if (index >= 0) {
            sorts.get(index).visibility = View.GONE;
            adapter.notifyItemChanged(index);
            popup.adjustHeight();
        }
    }

    /**
     * The row shows content, which is rebuilt as the new title followed by a fixed suffix.
     */
    public void updateSortTitle(String orderType, String title) {
        int index = indexOfOrderType(orderType);
        if (index >= 0) {
            Sort sort = sorts.get(index);
            sort.title = title;
            sort.content = title + "排序";
            adapter.notifyItemChanged(index);
        }
    }

    /**
     * Appends to the same list instance the caller passed in and can read back through getSorts.
     */
    public void addSorts(List<Sort> newSorts) {
        if (CollectionUtils.isNotEmpty(newSorts)) {
            sorts.addAll(newSorts);
            adapter.notifyDataSetChanged();
            popup.adjustHeight();
        }
    }

    /**
     * Moves the highlight without calling the listener.
     */
    public void selectSort(String orderType, String orderBy) {
        popup.highlightSort(orderType, orderBy);
    }

    public List<Sort> getSorts() {
        return sorts;
    }

    public void showAt(View view) {
        popup.showAsDropDown(view);
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        popup.setOnDismissListener(listener);
    }

    private int indexOfOrderType(String orderType) {
        for (int i = 0, size = sorts.size(); i < size; i++) {
            if (TextUtils.equals(sorts.get(i).orderType, orderType)) {
                return i;
            }
        }
        return -1;
    }

    private class SortPopup extends PopupWindow {

        private View contentView;
        private RecyclerView sortList;

        private SortPopup(Context context) {
            super(context);
            setFocusable(true);
            setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
            setAnimationStyle(R.style.PopupFromTop);

            contentView = LayoutInflater.from(context).inflate(R.layout.popup_crm_sort, null);
            sortList = (RecyclerView) contentView.findViewById(R.id.rv_sort_list);
            sortList.setLayoutManager(new LinearLayoutManager(SortPanel.this.context));
            sortList.setAdapter(adapter);

            setContentView(contentView);
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            adjustHeight();
        }

        /**
         * Measures the whole content view. Above 370 dp the height is fixed, so a 400 dp content
         * becomes 370 dp, and otherwise the popup wraps its content.
         */
        public void adjustHeight() {
            AndroidUtils.measureView(contentView);
            int actualHeight = contentView.getMeasuredHeight();
            if (AndroidUtils.pxToDip(actualHeight) > 370) {
                setHeight(AndroidUtils.dipToPx(370.0F));
            } else {
                setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }

        /**
         * The old selected row is redrawn first so that it loses its highlight. If no row has this
         * orderType, nothing changes.
         */
        public void highlightSort(String orderType, String orderBy) {
            for (int i = 0, size = sorts.size(); i < size; i++) {
                if (TextUtils.equals(sorts.get(i).orderType, orderType)) {
                    adapter.notifyItemChanged(adapter.selectedPosition);
                    adapter.selectedPosition = i;
                    adapter.sortOrder = orderBy;
                    adapter.notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    private class SortAdapter extends RecyclerView.Adapter {

        private int TYPE_ITEM = 0;
        private int TYPE_EMPTY = 1;
        /**
         * Stays at the int default of 0 when the constructor finds no matching orderType, so the
         * first row is highlighted.
         */
        private int selectedPosition;
        /**
         * Only "ASC" shows the ascending icon. Any other value, including null, shows the
         * descending icon.
         */
        private String sortOrder;

        public SortAdapter(String orderType, String order) {
            for (int i = 0, size = sorts.size(); i < size; i++) {
                if (TextUtils.equals(sorts.get(i).orderType, orderType)) {
                    selectedPosition = i;
                    break;
                }
            }
            this.sortOrder = order;
        }

        @Override
        public int getItemCount() {
            return sorts == null ? 0 : sorts.size();
        }

        @Override
        public int getItemViewType(int position) {
            // INVISIBLE and GONE both map to the placeholder type.
            Sort sort = sorts.get(position);
            if (sort.visibility == View.INVISIBLE || sort.visibility == View.GONE) {
                return TYPE_EMPTY;
            } else {
                return TYPE_ITEM;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;

            if (viewType == TYPE_ITEM) {
                View view = LayoutInflater.from(context).inflate(R.layout.item_customer_sort_window, parent, false);
                holder = new SortViewHolder(view);
            } else {
                // Placeholder for hidden rows. It is a bare View with nothing bound and no click
                // listener.
                holder = new RecyclerView.ViewHolder(new View(context)) {};

            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            if (holder instanceof SortViewHolder) {
                SortViewHolder sortHolder = (SortViewHolder) holder;
                final Sort sort = sorts.get(position);
                sortHolder.nameText.setText(sort.content);

                // Only the selected row gets the highlight color and a direction icon. All other
                // rows get the neutral icon.
                if (position == selectedPosition) {
                    sortHolder.nameText.setTextColor(context.getResources().getColor(R.color.crm_color_orange));
                    if (TextUtils.equals(sortOrder, "ASC")) {
                        sortHolder.orderIcon.setImageResource(R.drawable.crm_order_asc);
                    } else {
                        sortHolder.orderIcon.setImageResource(R.drawable.crm_order_desc);
                    }
                } else {
                    sortHolder.nameText.setTextColor(context.getResources().getColor(R.color.color_666666));
                    sortHolder.orderIcon.setImageResource(R.drawable.crm_order_null);
                }

                sortHolder.itemView.setOnClickListener(new SafeClickListener() {
                    @Override
                    public void onSingleClick(View view) {
                        // position is the value captured when the row was bound. A tap on the
                        // selected row flips ASC to DESC and anything else to ASC. A tap on
                        // another row starts at DESC when its isDescFirstSelected is set, and at
                        // ASC otherwise.
                        if (position == selectedPosition) {
                            // 切换升降序
                            if (TextUtils.equals(sortOrder, "ASC")) {
                                sortOrder = "DESC";
                            } else {
                                sortOrder = "ASC";
                            }
                        } else {
                            sortOrder = sort.isDescFirstSelected ? "DESC" : "ASC";
                            selectedPosition = position;
                        }
                        notifyDataSetChanged();
                        popup.dismiss();
                        // The listener is called without a null check, so setListener must be
                        // called before the popup can be tapped.
                        listener.onSortChanged(sort, sortOrder);
                    }
                });
            }
        }

        private class SortViewHolder extends RecyclerView.ViewHolder {
            public TextView nameText;
            public ImageView orderIcon;

            public SortViewHolder(View itemView) {
                super(itemView);
                orderIcon = (ImageView) itemView.findViewById(R.id.img_order);
                nameText = (TextView) itemView.findViewById(R.id.tv_name);
            }
        }
    }

    public interface SortChangeListener {
        void onSortChanged(Sort sort, String order);
    }
}
