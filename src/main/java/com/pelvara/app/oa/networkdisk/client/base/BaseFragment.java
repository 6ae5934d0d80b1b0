/*
 * Gives fragments lifecycle logging under the concrete class name, a shared "please wait" progress
 * dialog, and request cancellation. The dialog is built on the first showWaitDialog call and
 * reused for the fragment's life. Later calls only change its message and show it again.
 * onDestroyView cancels PelvaraRestClient requests keyed by this fragment instance.
 */
package com.pelvara.app.oa.networkdisk.client.base;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.pelvara.app.oa.R;
import com.pelvara.design.dialog.DelayedProgressDialog;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;

public class BaseFragment extends Fragment {

    /**
     * getClass() resolves at runtime, so each subclass logs under its own simple name, not
     * "BaseFragment".
     */
    public String tag = getClass().getSimpleName();
    private DelayedProgressDialog progressDialog;
    /**
     * Set true only when showDelayed is actually called and false on dismissDialog. Cancelling the
     * dialog leaves it unchanged.
     */
    protected boolean dialogShowing = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log(tag, "onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.log(tag, "onDestroy");
    }

    public void showWaitDialog(){
        // Uses a delay of 200 and the please_wait string.
        showWaitDialog(200L);
    }

    public void showWaitDialog(long delayed){
        showWaitDialog(getResources().getString(R.string.please_wait), delayed);
    }

    public void showWaitDialog(String message, long delayed){
        // The dialog is built once and bound to the activity current at that moment. It is reused
        // on later calls.
        if(progressDialog == null){
            progressDialog = new DelayedProgressDialog(getActivity());
            progressDialog.setMessage(message);
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        // A null or empty message falls back to please_wait, so a message left over from the
        // previous call never sticks.
        if (!TextUtils.isEmpty(message)) {
            progressDialog.setMessage(message);
        } else {
            progressDialog.setMessage(getResources().getString(R.string.please_wait));
        }
        // Needs the fragment to be attached, because getActivity() is dereferenced here.
        if(!getActivity().isFinishing()){
            // The dialog is shown only while getState() returns 1. In any other state, nothing is
            // shown and dialogShowing stays as it was.
            if(progressDialog.getState() == 1){
                progressDialog.showDelayed(delayed);
                dialogShowing = true;
            }
        }
        // Replaced on every call. It dismisses on back-key cancel, since the dialog is cancelable
        // but ignores outside touches.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dialogInterface.dismiss();
            }
        });
    }

    public void dismissDialog(){
        // If the fragment is detached or the activity is finishing, nothing happens and
        // dialogShowing keeps its value.
        if((getActivity() != null) && !getActivity().isFinishing() && progressDialog != null){
            progressDialog.dismiss();
            dialogShowing = false;
        }
    }

    @Override
    public void onDestroyView() {
        // cancel the network requests tied to this fragment
        PelvaraRestClient.cancelRequests(this);
        // Requests are cancelled before the superclass tears down the view.
        super.onDestroyView();
    }
}
