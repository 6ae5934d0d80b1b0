/*
 * Turns an action code and two flags into the matching show or choose call on a DiskPresent view.
 * It then shows a guide view the first time, tracked by a boolean in SharedPreferences.
 */
package com.pelvara.app.oa.networkdisk.client.mvp.impl;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelvara.app.oa.networkdisk.client.mvp.presenter.DiskPresent;

/**
 * 列表管理实现类
 */

public class DiskListPresenter extends BasePresenter {

	public DiskListPresenter(Context context) {
		super(context);
	}

	public void updateViewState(int action, boolean isContent, boolean isProjectFolder, DiskPresent view) {
		// A null view returns before the guide check, so the first-time flag stays unset.
		if (view == null) {
			return;
		}
		// 800 shows the disk without the refresh flag, 803 with it (except for the project folder
		// list). 801 shows the pickers, 804/806/807 the action view, 802 the chat group files.
		if (action == 800) {
			if (isProjectFolder) {
				if (isContent) {
					view.showProjectContentView(false);
				} else {
					view.showProjectRootView(false);
				}
			} else {
				if (isContent) {
					view.showDiskContentView(false);
				} else {
					view.showDiskView(false);
				}
			}
		} else if (action == 803) {
			if (isProjectFolder) {
				if (isContent) {
					view.showProjectContentView(true);
				} else {
					view.showProjectRootView(false);
				}
			} else {
				if (isContent) {
					view.showDiskContentView(true);
				} else {
					view.showDiskView(true);
				}
			}
		} else if (action == 801) {
			if (isContent) {
				view.chooseDiskContentView();
			} else {
				view.chooseDiskView();
			}
		} else if (action == 806 ||
				action == 807 ||
				action == 804) {
			view.showActionView();
		} else if (action == 802) {
			view.showChatGroupView();
		}
		// 首次进入网盘时展示引导
		SharedPreferences sp = context.getSharedPreferences("disk_share", 0);
		// The flag defaults to true, so the guide appears until the flag is written; any action
		// code, even one not listed above, reaches this check.
		boolean firstTime = sp.getBoolean("first_time_load_disk_center", true);
		if (firstTime) {
			view.showGuideView();
			// commit() writes synchronously, so the flag is stored before the method returns and
			// later calls skip the guide.
			sp.edit().putBoolean("first_time_load_disk_center", false).commit();
		}
	}
}
