/*
 * Checks a new folder's name and scope, then posts the folder as JSON to onlinedisk/create and
 * reports the dialog state, toasts and the created folder to a FolderCreatePresent view.
 */
package com.pelvara.app.oa.networkdisk.client.mvp.impl;

import android.content.Context;
import android.text.TextUtils;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.networkdisk.client.mvp.presenter.FolderCreatePresent;
import com.pelvara.app.oa.networkdisk.model.FolderModel;
import com.pelvara.lib.sdk.json.JsonUtils;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.net.http.WbgResponse;

/**
 * 创建文件夹
 */

public class CreateFolderPresenter extends BasePresenter {


	public CreateFolderPresenter(Context context) {
		super(context);
	}

	/**
	 * 创建文件夹
	 */
	public void createFolder(FolderModel currentFolder, FolderModel folder, final FolderCreatePresent view) {
		// A null view or folder ends the call silently, because there is nothing to report to and
		// nothing to send.
		if (view == null || folder == null) {
			return;
		}
		if (TextUtils.isEmpty(folder.name)) {
			view.showToastMessage(context.getApplicationContext().getString(R.string.input_folder_name));
			return;
		}
		// At the top level (currentFolder.level 0) a folder needs at least one authority group; a
		// null currentFolder skips this check.
		if (currentFolder != null && currentFolder.level == 0 &&
				(folder.authorityGroups == null || folder.authorityGroups.isEmpty())) {
			view.showToastMessage(context.getString(R.string.choose_folder_scope));
			return;
		}
		view.startDialog();
		PelvaraRestClient.postBuilder("onlinedisk/create")
				.tag(context)
				.body(JsonUtils.toJson(folder))
				.execute(new ResponseCallback<WbgResponse<FolderModel>>() {
					@Override
					public void onSuccess(WbgResponse<FolderModel> response) {
						view.stopDialog();
						// A null response shows a failure toast; otherwise the returned folder has
						// its children set up before it is handed to onFolderCreated.
						if (response != null) {
							FolderModel folderModel = response.data;
							FolderModel.initChildren(folderModel);
							if (folderModel != null) {
								view.onFolderCreated(folderModel);
							}
						} else {
							view.showToastMessage("创建失败");
						}
					}

					@Override
					public void onError(String errorCode, String msg) {
						view.stopDialog();
						view.showToastMessage(msg);
					}
				});
	}
}
