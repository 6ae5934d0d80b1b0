/*
 * Base class for one kind of association. It holds the type key, the list of selected items and a
 * cached row view, and it can build and update that row. Subclasses supply the icons, titles and
 * click action. Identity goes by concrete class and type key, not by data.
 */
package com.pelvara.app.oa.associate.model;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.design.SafeClickListener;

import java.util.ArrayList;
import java.util.List;

public abstract class AssociateType {
    /**
     * Separator that subclasses put between item titles in their detail titles.
     */
    public static final String SPIT = "、";
    public String type;
    public String title;
    public List<AssociateData> data;

    /**
     * Filled once by AssociateManager.refreshViews and reused afterwards.
     */
    public View detailView;//detail中对应这个类型的View

    public AssociateType(String type) {
        this.type = type;
        this.data = new ArrayList<>();
    }

    public abstract int getSelectResId();

    public abstract int getDetailResId();

    public abstract String getSelectTitle();

    public abstract String getDetailTitle();

    /**
     * By default does the same as a row click. The anchor view is ignored here.
     */
    public void onRightIconClick(Context context, View anchorView, AssociateType associateType, boolean isListView) {
        onClick(context, associateType, isListView);
    }

    public int getRightIcon(boolean canEdit) {
        return R.drawable.right_arrow_approval;
    }

    public abstract void onClick(Context context, AssociateType associateType, boolean isListView);

    public List<AssociateData> getData() {
        return data;
    }

    /**
     * Replaces the contents with this single item, or leaves the list empty when the item is null.
     */
    public void setData(AssociateData associateData) {
        clearData();
        if (associateData != null) {
            data.add(associateData);
        }
    }

    /**
     * Fills the existing list object rather than replacing it, so anyone holding this list sees
     * the change.
     */
    public void setDataList(List<AssociateData> dataList) {
        clearData();
        if (dataList == null || dataList.size() == 0) return;
        data.addAll(dataList);
    }

    public void clearData() {
        data.clear();
    }

    /**
     * Inflates the row, fills in the title and both icons, and wires both clicks. The enable value
     * is captured and passed as the last argument of onClick and onRightIconClick.
     */
    public View generateDetailView(final Context context, final boolean enable) {
        View root = View.inflate(context, R.layout.attach_list_item, null);
        ((TextView) root.findViewById(R.id.item_info_name)).setText(getDetailTitle());
        ImageView typeIcon = (ImageView) root.findViewById(R.id.item_type_icon);
        ImageView enterIcon = (ImageView) root.findViewById(R.id.item_enter_icon);
        typeIcon.setImageResource(getDetailResId());
        enterIcon.setImageResource(getRightIcon(enable));
        enterIcon.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                onRightIconClick(context, v, AssociateType.this, enable);
            }
        });
        root.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                AssociateType.this.onClick(context, AssociateType.this, enable);
            }
        });
        return root;
    }

    /**
     * Works on the cached view of associateType, which must already exist. It resets the title,
     * the arrow icon and the row click, but the arrow's click handler keeps the enable value
     * captured when the row was built.
     */
    public void updateDetailView(final Context context, final AssociateType associateType, final boolean enable) {
        View root = associateType.detailView;
        ((TextView) root.findViewById(R.id.item_info_name)).setText(associateType.getDetailTitle());
        ((ImageView) root.findViewById(R.id.item_enter_icon)).setImageResource(associateType.getRightIcon(enable));
        root.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                associateType.onClick(context, associateType, enable);
            }
        });
    }

    /**
     * Equal when both objects have the same concrete class and the same type key. Data and view
     * are ignored, and type must be non-null.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        AssociateType that = (AssociateType) obj;

        return type.equals(that.type);
    }

    @Override
    public int hashCode() {
        return type.hashCode();
    }
}
