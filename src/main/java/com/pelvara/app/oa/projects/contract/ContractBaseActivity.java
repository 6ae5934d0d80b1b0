/*
 * Shared base for the contract screens. It configures single-line item views as read-only, routes
 * clicks from any view given to setClickListener into the overridable onViewClick through one
 * SafeClickListener, and clears the background of a support SearchView's search plate by
 * reflection.
 */
package com.pelvara.app.oa.projects.contract;

import android.graphics.Color;
import android.support.v7.widget.SearchView;
import android.view.View;

import com.pelvara.app.oa.projects.contract.view.GeneralSingleItemView;
import com.pelvara.design.SafeClickListener;
import com.pelvara.design.app.BaseActivity;

import java.lang.reflect.Field;

public class ContractBaseActivity extends BaseActivity {

    protected void initItemView(GeneralSingleItemView view, String contractName) {
        view.setTvTitle(contractName);
        view.setEditable(false);
    }

    /**
     * A null view is skipped. Every registered view shares the one listener, so onViewClick must
     * tell them apart by the view passed in.
     */
    protected void setClickListener(View view) {
        if (view != null) {
            view.setOnClickListener(clickListener);
        }
    }

    private View.OnClickListener clickListener = new SafeClickListener() {
        @Override
        public void onSingleClick(View view) {
            onViewClick(view);
        }
    };

    /**
     * Empty by default; subclasses override it to handle clicks.
     */
    protected void onViewClick(View view) {
    }

    protected void hideSearchPlate(SearchView searchView) {
        if (searchView != null) {
            try {
                // Reads the support SearchView's private field mSearchPlate by reflection. Any
                // failure, such as the field not existing, is only printed, and the plate keeps
                // its background.
                Field mSearchPlate = searchView.getClass().getDeclaredField("mSearchPlate");
                mSearchPlate.setAccessible(true);
                View iv = (View) mSearchPlate.get(searchView);
                iv.setBackgroundColor(Color.TRANSPARENT);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
