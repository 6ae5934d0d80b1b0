package com.pelvara.app.oa.upgrade.listener;

public interface CodeListener {

    /**
     * 回调赋码的结果
     *
     * @param resultCode 赋码的结果
     */
    public void onCodeReceived(final int resultCode);

}
