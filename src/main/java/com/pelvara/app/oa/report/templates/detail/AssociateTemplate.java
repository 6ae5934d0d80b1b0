/*
 * Shows an associate row whose body is the detail view of an AssociateManager, and takes emptiness
 * from that manager. createView builds the row once and caches it. In editable mode the row shows
 * a hint, an icon and an add arrow, and a tap calls associate.refresh(). In read-only mode the
 * title is greyed and those parts are hidden. The template stores no value of its own, so toJson
 * and toModel keep the base class's null results.
 */
package com.pelvara.app.oa.report.templates.detail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.associate.AssociateManager;
import com.pelvara.app.oa.report.model.EModel;
import com.pelvara.lib.sdk.utils.AndroidUtils;

public class AssociateTemplate extends ElementTemplate {
    AssociateManager associate;
    transient View view;

    public AssociateTemplate(EModel model, AssociateManager associate) {
        super(model);
        this.associate = associate;
    }

    @Override
    public boolean isValueEmpty() {
        return associate.isEmpty();
    }

    @Override
    public View createView(final ViewGroup rootView) {
        // Returning the cached row matters, because the associate detail view below is added to
        // the container only once.
        if (view != null) {
            return view;
        }

        Context context = rootView.getContext();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.layout_detail_item_common, rootView, false);
        TextView title = (TextView) view.findViewById(R.id.item_title);
        if (!isEditable()) {
            title.setTextColor(context.getResources().getColor(R.color.color_999999));
        }
        title.setText(model.getName());
        View tvAsterisk = view.findViewById(R.id.tv_asterisk);
        if (model.isRequired()) {
            tvAsterisk.setVisibility(View.VISIBLE);
        } else {
            tvAsterisk.setVisibility(View.GONE);
        }

        TextView detail = (TextView) view.findViewById(R.id.item_detail);
        if (isEditable()) {
            detail.setHint(R.string.schedule_add_associate);
        } else {
            detail.setVisibility(View.GONE);
        }

        ImageView icon = (ImageView) view.findViewById(R.id.item_img);
        if (isEditable()) {
            icon.setImageResource(R.drawable.schedule_associate);
        } else {
            icon.setVisibility(View.GONE);
        }

        ImageView arrow = (ImageView) view.findViewById(R.id.item_option_icon);
        if (isEditable()) {
            arrow.setImageResource(R.drawable.schedule_associate_add);
        } else {
            arrow.setVisibility(View.GONE);
        }

        FrameLayout container = (FrameLayout) view.findViewById(R.id.associate_container);
        if(isEditable()) {
            // Editable rows get 16dp of horizontal padding around the associate content, while
            // read-only rows keep the layout's own padding.
            int padding = AndroidUtils.dipToPx(16.0F);
            container.setPadding(padding, 0, padding, 0);
        }
        container.addView(associate.getDetailView().getView());
        container.setVisibility(View.VISIBLE);

        if (isEditable()) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This listener is attached only if the template was editable when the row was
                    // first built. Changing editable later neither adds nor removes it.
                    associate.refresh();
                }
            });
        }

        return view;
    }

    @Override
    public void hideTitle(){
        if(view != null) {
            // Shakes the whole items_layout row, since this layout is used without a separate
            // title layout.
            AndroidUtils.shakeView(view.findViewById(R.id.items_layout));
        }
    }

}
