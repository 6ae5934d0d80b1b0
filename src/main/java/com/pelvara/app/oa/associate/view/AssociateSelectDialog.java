/*
 * Turns the map of association types into a single-choice list dialog. Each call with a non-empty
 * map shows a new dialog, and picking a row hands control to that type's onClick.
 */
package com.pelvara.app.oa.associate.view;

import android.content.Context;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.associate.model.AssociateType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Lists the association types by their select titles; picking one starts that type's selection
 * screen.
 */
public class AssociateSelectDialog implements AssociateTypeListener {
    private Context context;

    public AssociateSelectDialog(Context context) {
        this.context = context;
    }

    @Override
    public void updateTypes(Map<String, AssociateType> types) {
        // A null or empty map shows no dialog at all.
        if (types == null || types.isEmpty()) {
            return;
        }
        // The values are copied once so that titles and typeList follow the same iteration order;
        // the position a row reports then indexes the matching type.
        final List<AssociateType> typeList = new ArrayList<>(types.values());
        List<CharSequence> titles = new ArrayList<>();
        for (AssociateType type : typeList) {
            titles.add(type.getSelectTitle());
        }
        new MaterialDialog.Builder(context)
                .items(titles.toArray(new CharSequence[titles.size()]))
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        // For example, the third title picked gives position 2, which is
                        // typeList.get(2), the type that produced that title.
                        AssociateType type = typeList.get(position);
                        type.onClick(context, type, true);
                    }
                })
                .show();
    }
}
