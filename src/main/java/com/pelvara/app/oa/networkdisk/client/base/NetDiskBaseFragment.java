/*
 * Fulfils the BaseView contract for fragments by mapping startDialog and stopDialog onto
 * BaseFragment's wait dialog and showing messages as short toasts.
 */
package com.pelvara.app.oa.networkdisk.client.base;

import android.text.TextUtils;
import android.widget.Toast;

import com.pelvara.app.oa.networkdisk.client.mvp.view.BaseView;

public class NetDiskBaseFragment extends BaseFragment implements BaseView {

    /**
     * Views弹出加载框
     */
    @Override
    public void startDialog() {
        showWaitDialog();
    }

    /**
     * Views关闭加载框
     */
    @Override
    public void stopDialog() {
        dismissDialog();
    }

    /**
     * Views消息提示
     */
    @Override
    public void showToastMessage(String message) {
        // Skips null or empty messages, and detached fragments that have no activity to toast on.
        if (!TextUtils.isEmpty(message)&&getActivity()!=null) {
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        }
    }
}
