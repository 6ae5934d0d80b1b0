/*
 * ButterKnife view binding for CreateFolderActivity. The constructor looks up each required view
 * by id into the activity's fields, failing if one is absent. It also routes clicks on the add
 * button to addItem through a debouncing listener. unbind nulls those fields, clears the button's
 * listener and throws if called twice.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk.modify.create;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class CreateFolderActivity_ViewBinding implements Unbinder {
    private CreateFolderActivity target;

    private View addItemView;

    @UiThread
    public CreateFolderActivity_ViewBinding(CreateFolderActivity target, View view) {
        this.target = target;

        target.mScrollView = Utils.findRequiredViewAsType(view, R.id.scroll_view, "field 'mScrollView'", NestedScrollView.class);
        target.mNameLayout = Utils.findRequiredView(view, R.id.parent_dep_btn, "field 'mNameLayout'");
        target.mNameEdit = Utils.findRequiredViewAsType(view, R.id.folder_name_et, "field 'mNameEdit'", EditText.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(view, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
        // One lookup serves both the button field and the click method, so its error message names
        // both.
        view = Utils.findRequiredView(view, R.id.add_item_btn, "field 'mAddItemBtn' and method 'addItem'");
        target.mAddItemBtn = Utils.castView(view, R.id.add_item_btn, "field 'mAddItemBtn'", Button.class);
        addItemView = view;
        // DebouncingOnClickListener drops a second click that arrives before the first has been
        // handled, so rapid taps do not add two groups.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.addItem();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        CreateFolderActivity target = this.target;
        // A second unbind finds target already null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mScrollView = null;
        target.mNameLayout = null;
        target.mNameEdit = null;
        target.mRecyclerView = null;
        target.mAddItemBtn = null;

        // Clears the click listener so the button no longer holds this binding and, through it,
        // the activity.
        addItemView.setOnClickListener(null);
        addItemView = null;
    }
}
