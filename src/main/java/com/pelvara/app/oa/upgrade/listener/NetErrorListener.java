/*
 * Callback reporting a network failure with its data source and message.
 */
package com.pelvara.app.oa.upgrade.listener;

public interface NetErrorListener {

    /**
     * 处理网络错误的问题
     *
     * @param dataSource 某项数据具体是什么资源文件
     */
    public void onNetError(final String dataSource, final String errorMsg);

}
