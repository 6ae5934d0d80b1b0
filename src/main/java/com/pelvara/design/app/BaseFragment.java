/*
 * Cancels REST requests associated with this fragment when its view is destroyed, before super's
 * teardown.
 */
package com.pelvara.design.app;

import android.support.v4.app.Fragment;

import com.pelvara.lib.sdk.net.http.PelvaraRestClient;

public abstract class BaseFragment extends Fragment {

    @Override
    public void onDestroyView() {
        PelvaraRestClient.cancelRequests(this);
        super.onDestroyView();
    }
}
