package com.pelvara.app.oa.upgrade.listener;

/**
 * 版本关联监听器
 */

public interface UpgradeListener {

}
