/*
 * Base for contract fragments. It keeps the host as a BaseActivity when attached to one and offers
 * null-checked helpers for the loading dialog, a cached inflater and finishing the host. bindClick
 * attaches one shared click listener that forwards each single click to onViewClicked, which
 * subclasses override.
 */
package com.pelvara.app.oa.projects.contract.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

import com.pelvara.design.SafeClickListener;
import com.pelvara.design.app.BaseActivity;

public class ContractBaseFragment extends Fragment {

    /**
     * Stays null if the host is not a BaseActivity, in which case every helper does nothing or
     * returns null.
     */
    protected BaseActivity activity;

    protected LayoutInflater inflater;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof BaseActivity) {
            this.activity = (BaseActivity) context;
        }
    }

    protected void showLoading() {
        if (activity != null) {
            activity.showDialog();
        }
    }

    protected void hideLoading() {
        if (activity != null) {
            activity.dismissDialog();
        }
    }

    /**
     * Created on first use and reused after that; returns null before attach.
     */
    protected LayoutInflater getInflater() {
        if (inflater != null) {
            return inflater;
        }
        if (activity != null) {
            inflater = LayoutInflater.from(activity);
            return inflater;
        }
        return null;
    }

    protected void bindClick(View view) {
        if (view != null) {
            view.setOnClickListener(clickListener);
        }
    }

    /**
     * Empty by default; subclasses override it to handle the views passed to bindClick.
     */
    protected void onViewClicked(View view) {

    }

    public void finishActivity() {
        if (activity != null) {
            activity.finish();
        }
    }

    private View.OnClickListener clickListener = new SafeClickListener() {
        @Override
        public void onSingleClick(View v) {
            onViewClicked(v);
        }
    };

}
