/*
 * Holds the association types of one form and keeps a selection dialog and a detail view in step
 * with them. A Builder seeds the types. build() then subscribes the manager to the default
 * EventBus and draws the detail rows, and the owner must call unregister() when finished. An
 * AssociateTypeEvent received from the bus is merged into the stored type of the same key before
 * the rows are redrawn. Contents move out to a RelateModel through getCreateModel or buildModel,
 * and back in through loadModel.
 */
package com.pelvara.app.oa.associate;

import android.content.Context;
import android.view.View;

import com.pelvara.app.oa.associate.event.AssociateTypeEvent;
import com.pelvara.app.oa.associate.model.AssociateData;
import com.pelvara.app.oa.associate.model.AssociateType;
import com.pelvara.app.oa.associate.model.RelateModel;
import com.pelvara.app.oa.associate.view.AssociateDetailViewImpl;
import com.pelvara.app.oa.associate.view.AssociateSelectDialog;
import com.pelvara.app.oa.associate.view.AssociateTypeListener;
import com.pelvara.app.oa.associate.view.AssociateView;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;

public class AssociateManager {
    /**
     * Insertion-ordered map from type key to type, so the dialog and the detail rows keep the
     * order in which types were added.
     */
    private Map<String, AssociateType> types;
    /**
     * When false, refresh, showTypes and onEvent do nothing, and refreshViews passes false to the
     * rows and the detail view.
     */
    private boolean enabled = true;
    private Context context;

    private AssociateTypeListener listView;
    private AssociateView detailView;
    /**
     * Names given to addTypes. When set, refresh limits the dialog to these types.
     */
    private String[] typeNames;

    private AssociateManager(Context context) {
        this.context = context;
        this.types = new LinkedHashMap<>();
        this.listView = new AssociateSelectDialog(context);
        this.detailView = new AssociateDetailViewImpl(context);
    }

    public void register() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Returns true when no type holds data, which includes the case where no types are registered.
     */
    public boolean isEmpty() {
        boolean empty = true;
        Collection<AssociateType> values = types.values();
        for (AssociateType associate : values) {
            if (!associate.data.isEmpty()) {
                empty = false;
                break;
            }
        }
        return empty;
    }

    public boolean isTypeEmpty(String type) {
        AssociateType associate = types.get(type);
        return associate == null || associate.data.isEmpty();
    }

    /**
     * Example: after addTypes("customer", "contract"), refresh shows only those two types, in that
     * order, even if addType registered others.
     */
    public void refresh() {
        if (listView != null && enabled) {
            if (typeNames == null) {
                listView.updateTypes(types);
            } else {
                showTypes(typeNames);
            }
        }
    }

    /**
     * Names that are not registered are skipped silently. The order of the arguments decides the
     * order in the dialog.
     */
    public void showTypes(String... types) {
        Map<String, AssociateType> showTypes = new LinkedHashMap<>();
        for (String type : types) {
            if (this.types.get(type) != null) {
                showTypes.put(type, this.types.get(type));
            }
        }

        if (listView != null && enabled) {
            listView.updateTypes(showTypes);
        }
    }

    public void clickType(String type) {
        AssociateType associateType = this.types.get(type);
        if (associateType != null) {
            associateType.onClick(context, associateType, true);
        }
    }

    public AssociateView getDetailView() {
        return detailView;
    }

    public AssociateType getType(String type) {
        return this.types.get(type);
    }

    /**
     * Redraws every detail row so each one gets the new flag. Rows already cached on a type are
     * reused, not rebuilt.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        refreshViews();
    }

    /**
     * Records the names for refresh and creates a default type through RelateModel for each name
     * that is missing. Entries already present, such as those from addType, are kept.
     */
    private void initTypes(String... types) {
        this.typeNames = types;
        for (String type : types) {
            if (this.types.get(type) == null) {
                this.types.put(type, RelateModel.createType(type));
            }
        }
    }

    /**
     * With isListView true and an existing entry, the stored object stays and only its data list
     * is replaced, so its cached row survives. In every other case the incoming object replaces
     * the entry. For example, an event carrying a new customer type with two items leaves the
     * stored customer instance in place, now holding those two items.
     */
    private void mergeType(AssociateType type, boolean isListView) {
        AssociateType associateType = this.types.get(type.type);
        if (associateType == null || !isListView) {
            associateType = type;
        }
        associateType.data = type.data;
        this.types.put(associateType.type, associateType);
    }

    public RelateModel getCreateModel() {
        RelateModel model = RelateModel.MapToRelatedModel(types);
        return model.buildCreateJson(false);
    }

    public RelateModel buildModel(boolean clear) {
        RelateModel model = RelateModel.MapToRelatedModel(types);
        return model.buildCreateJson(clear);
    }

    /**
     * Empties every existing type first, then overwrites entries with those built from the model.
     * Types absent from the model stay registered but empty.
     */
    public void loadModel(RelateModel model) {
        clearData();
        types.putAll(RelateModel.RelatedModelToMap(this, model));
        refreshViews();
    }

    private void clearData() {
        Collection<AssociateType> values = types.values();
        for (AssociateType type : values) {
            type.data.clear();
        }
    }

    /**
     * Clears the container and builds each type's row only once, caching it on the type. It then
     * hands each type to the detail view with the current enabled flag.
     */
    private void refreshViews() {
        detailView.clearAllViews();
        Collection<AssociateType> types = this.types.values();
        for (AssociateType associate : types) {
            if (associate.detailView == null) {
                // The row's click handlers capture the enabled value at the moment the row is
                // built.
                View detailView = associate.generateDetailView(context, enabled);
                associate.detailView = detailView;
            }
            this.detailView.updateAssociateType(associate, enabled);
        }
    }

    /**
     * EventBus handler. Events that arrive while the manager is disabled are dropped, so nothing
     * is merged or redrawn.
     */
    public void onEvent(AssociateTypeEvent event) {
        if (enabled) {
            mergeType(event.getAssociateType(), true);
            refreshViews();
        }
    }

    /**
     * Only sets the flag on the items. No view is refreshed here.
     */
    public void setMetaVisible(String type, boolean visible) {
        AssociateType associateType = this.types.get(type);
        if (associateType != null) {
            List<AssociateData> data = associateType.getData();
            for (AssociateData item : data) {
                item.showMeta = visible;
            }
        }
    }

    /**
     * Configures the manager before build(). addType keeps the instance it is given, while
     * addTypes only creates defaults for names not yet present.
     */
    public static class Builder {
        private AssociateManager manager;

        public Builder(Context context) {
            manager = new AssociateManager(context);
        }

        public Builder setEnabled(boolean enabled) {
            manager.enabled = enabled;
            return this;
        }

        public Builder addType(AssociateType type) {
            manager.mergeType(type, false);
            return this;
        }

        public Builder addTypes(String... types) {
            manager.initTypes(types);
            return this;
        }

        /**
         * Subscribes the manager to the bus and draws the detail rows. unregister must be called
         * later to end the subscription.
         */
        public AssociateManager build() {
            manager.register();
            manager.refreshViews();
            return manager;
        }
    }
}
