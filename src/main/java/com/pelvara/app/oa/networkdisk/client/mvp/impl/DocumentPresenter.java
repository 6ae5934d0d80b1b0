/*
 * Fetches an online document's URL by id with a GET request and hands it to a WebFilePresent view,
 * keeping a loading dialog open until the request finishes.
 */
package com.pelvara.app.oa.networkdisk.client.mvp.impl;

import android.content.Context;

import com.pelvara.app.oa.networkdisk.client.mvp.presenter.WebFilePresent;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.lanritor.file.model.CommonFileModel;

/**
 * 在线文档
 */

public class DocumentPresenter extends BasePresenter {

	private CommonFileModel commonFile;

	public DocumentPresenter(Context context) {
		super(context);
	}

	/**
	 * 发现文件信息
	 */
	public void showDocument(CommonFileModel file, final WebFilePresent view) {
		this.commonFile = file;
		fetchDocument(commonFile.id, view);
		view.setTitle(commonFile.name);
	}

	public void fetchDocument(String docId, final WebFilePresent view) {
		view.startDialog();
		// The id fills %1$s in the path, so docId abc requests yiqixie/document/abc; a null id
		// becomes the text null.
		PelvaraRestClient.getBuilder(String.format("yiqixie/document/%1$s", docId))
				.tag(context).execute(new ResponseCallback<WbgResponse<String>>() {
			@Override
			public void onSuccess(WbgResponse<String> response) {
				super.onSuccess(response);
				view.onUrlReceived(response.data);
			}

			@Override
			public void onError(String errorCode, String msg) {
				super.onError(errorCode, msg);
				view.loadErrorPage(msg);
			}

			@Override
			public void onFinish() {
				// The dialog opened at the start of fetchDocument is closed here, not in onSuccess
				// or onError.
				super.onFinish();
				view.stopDialog();
			}
		});
	}

	public void cancelLoading(WebFilePresent view) {
		view.onSaveSuccess();
	}
}
