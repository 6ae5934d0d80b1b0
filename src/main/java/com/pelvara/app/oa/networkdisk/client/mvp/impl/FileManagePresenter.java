/*
 * Drives the network-disk file screens. It picks endpoints for listing folders, builds JSON bodies
 * for copy, move, upload, duplicate-check and delete requests, and routes each response to
 * callbacks on a FileOperationPresenter view. Every request goes through PelvaraRestClient, most
 * of them tagged with the owning Fragment, and most calls open the view's dialog before sending
 * and close it in a callback. Local and OA uploads first compare file names with the destination
 * folder's files. With no clash they start UploadService and open the transmission list; otherwise
 * the view is asked to resolve the clash.
 */
package com.pelvara.app.oa.networkdisk.client.mvp.impl;

import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.pelvara.app.oa.networkdisk.NetDiskNavigator;
import com.pelvara.app.oa.networkdisk.client.mvp.presenter.FileOperationPresenter;
import com.pelvara.app.oa.networkdisk.client.ui.disk.upload.UploadFileWrapper;
import com.pelvara.app.oa.networkdisk.client.ui.disk.upload.UploadService;
import com.pelvara.app.oa.networkdisk.model.CopyFilesResponseModel;
import com.pelvara.app.oa.networkdisk.model.DeleteParameter;
import com.pelvara.app.oa.networkdisk.model.FolderModel;
import com.pelvara.app.oa.networkdisk.model.FolderMoveParameter;
import com.pelvara.app.oa.networkdisk.model.IdMeta;
import com.pelvara.app.oa.networkdisk.model.NetDiskFileModel;
import com.pelvara.app.oa.networkdisk.model.UploadFilesResponseModel;
import com.pelvara.lib.sdk.json.JsonUtils;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.sdk.utils.FileUtils;
import com.pelvara.lib.sdk.utils.ListUtils;
import com.lanritor.file.model.CommonFileModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 管理文件
 */

@SuppressWarnings("unchecked")
public class FileManagePresenter {

	/**
	 * The owning Fragment tags requests and supplies the Activity for uploads and navigation; the
	 * upload paths do nothing when it is null or has no Activity.
	 */
	private Fragment fragment;

	public FileManagePresenter(Fragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * 处理部分code对应的事件
	 *
	 * @param code code
	 * @param view 回调对象
	 */
	public void applyActionMode(int code, final FileOperationPresenter view) {
		// 800 (browse) and 801 (pick files) hide the bottom bar, 801 also tracks the selection; 804, 806
		// and 807 (pick a target) show it.
		if (code == 800) {
			view.hideBottomBar();
		} else if (code == 801) {
			view.trackFileSelection();
		} else if (code == 807 ||
				code == 806 ||
				code == 804) {
			// Any other code, 803 included, changes nothing here.
			view.showBottomBar();
		}
	}

	/**
	 * 加载文件夹
	 *
	 * @param personalFolder 是否是个人文件文件夹
	 * @param folder         文件夹数据
	 * @param position       排序方式
	 * @param view           回调对象
	 */
	public void loadFolder(final boolean personalFolder, final FolderModel folder,
						   final int position, final FileOperationPresenter view, int flag) {
		if (view == null) {
			return;
		}
		view.startDialog();
		String url;
		// Without a folder id the root is listed: onlinedisk/show for the personal disk,
		// onlinedisk/show/tenant otherwise. With an id, a personal folder becomes
		// onlinedisk/show/<id> (id 42 gives onlinedisk/show/42), while the non-personal case keeps
		// the tenant path.
		if (folder == null || TextUtils.isEmpty(folder.id)) {
			if (personalFolder) {
				url = "onlinedisk/show";
			} else {
				url = "onlinedisk/show/tenant";
			}
		} else {
			if (personalFolder) {
				url = "onlinedisk/show/" + folder.id;
			} else {
				url = "onlinedisk/show/tenant";
			}
		}

		// The folder goes along as the parent, so the loaded result can record where it was opened
		// from.
		requestFolderList(personalFolder, position, view, flag, url, folder);
	}

	/**
	 * 加载工作文件夹
	 *
	 * @param personalFolder 是否是个人文件
	 * @param folder         文件夹数据
	 * @param position       排序方式
	 * @param view           回调对象
	 */
	public void loadProjectFolder(final boolean personalFolder, final FolderModel folder,
								  final int position, final FileOperationPresenter view, int flag) {
		if (view == null) {
			return;
		}
		view.startDialog();
		// The project root path is the default; a folder with an id is listed through the same
		// onlinedisk/show/<id> path that personal folders use.
		String url = "onlinedisk/show/project";
		if (folder != null && !TextUtils.isEmpty(folder.id)) {
			url = "onlinedisk/show/" + folder.id;
		}

		requestFolderList(personalFolder, position, view, flag, url, folder);
	}

	/**
	 * 发送请求加载数据列表
	 */
	private void requestFolderList(final boolean personalFolder, final int position,
								   final FileOperationPresenter view, final int flag,
								   String url, final FolderModel parent) {
		// The sort order and the flag become query parameters through buildListParams; the dialog
		// the caller started is closed in both callbacks.
		PelvaraRestClient.getBuilder(url).tag(fragment)
				.params(buildListParams(position, flag))
				.execute(new ResponseCallback<WbgResponse<FolderModel>>() {
					@Override
					public void onSuccess(WbgResponse<FolderModel> response) {
						view.stopDialog();
						FolderModel folderModel = response.data;
						// Null data only closes the dialog and leaves the list as it was.
						if (folderModel != null) {
							// The parent's id becomes parentId, but parentName is copied from the
							// parent's own parentName, not its name; with no parent both are empty
							// strings.
							folderModel.parentName = (parent == null ? "" : parent.parentName);
							folderModel.parentId = (parent == null ? "" : parent.id);
							FolderModel.initChildren(folderModel);
							view.onFolderLoaded(folderModel);
							// Subfolders come first, and file entries are appended after them only
							// when personalFolder is true.
							List<Object> files = new ArrayList<>();
							files.addAll(folderModel.children);
							if (personalFolder) {
								if (folderModel.fileMetaDataDTOs != null) {
									files.addAll(files.size(), folderModel.fileMetaDataDTOs);
								}
							}
							// An empty combined list calls onIdle rather than passing an empty
							// list to setFileData.
							if (files.isEmpty()) {
								view.onIdle();
							} else {
								view.setFileData(files);
							}
						}
					}

					@Override
					public void onError(String errorCode, String msg) {
						view.stopDialog();
						view.showToastMessage(msg);
					}
				});
	}

	/**
	 * 复制文件, 此处目标类型为Object, 但仅支持FolderModel
	 */
	public void copyFiles(List<FolderModel> targetFolders, List<CommonFileModel> targetFiles,
						  Object dest, final FileOperationPresenter view) {
		if (view == null) {
			return;
		}
		// The dialog opened here is closed in onFinish rather than in onSuccess or onError.
		view.startDialog();
		PelvaraRestClient.postBuilder("onlinedisk/copy")
				.tag(fragment)
				.body(buildMoveBody(targetFolders, targetFiles, dest))
				.execute(new ResponseCallback<WbgResponse<CopyFilesResponseModel>>() {
					@Override
					public void onSuccess(WbgResponse<CopyFilesResponseModel> response) {
						CopyFilesResponseModel model = response.data;
						if (model != null) {
							// hasDuplicate decides the outcome: 0 reports a finished copy, 1 hands
							// the response to onShareSuccess, and any other value shows a failure
							// toast; null data shows nothing.
							switch (model.hasDuplicate) {
								case "0":
									view.showToastMessage("复制成功");
									view.onCopySuccess(model);
									break;

								case "1":
									view.onShareSuccess(model);
									break;

								default:
									view.showToastMessage("复制失败");
									break;
							}
						}
					}

					@Override
					public void onError(String errorCode, String msg) {
						view.showToastMessage(msg);
					}

					@Override
					public void onFinish() {
						super.onFinish();
						view.stopDialog();
					}
				});
	}

	/**
	 * 覆盖扩展复制文件, 此处目标类型为Object, 但仅支持FolderModel
	 */
	public void copyFilesOptional(List<FolderModel> targetFolders, List<CommonFileModel> targetFiles,
								  Object dest, int flag, final FileOperationPresenter view) {
		if (view == null) {
			return;
		}
		view.startDialog();
		// The flag is sent as the option query parameter with the same body that copyFiles builds;
		// success does not read the response and always calls onCopySuccess with null.
		PelvaraRestClient.postBuilder("onlinedisk/copy/optional")
				.tag(fragment)
				.param("option", String.valueOf(flag))
				.body(buildMoveBody(targetFolders, targetFiles, dest))
				.execute(new ResponseCallback<WbgResponse<CopyFilesResponseModel>>() {
					@Override
					public void onSuccess(WbgResponse<CopyFilesResponseModel> response) {
						view.showToastMessage("复制成功");
						view.onCopySuccess((CopyFilesResponseModel) null);
					}

					@Override
					public void onError(String errorCode, String msg) {
						super.onError(errorCode, msg);
						view.showToastMessage(msg);
					}

					@Override
					public void onFinish() {
						super.onFinish();
						view.stopDialog();
					}
				});
	}


	/**
	 * 移动文件, 此处目标类型为Object, 但仅支持FolderModel
	 */
	public void moveFiles(List<FolderModel> targetFolders, List<CommonFileModel> targetFiles,
						  Object dest, final FileOperationPresenter view) {
		if (view == null) {
			return;
		}
		view.startDialog();
		PelvaraRestClient.postBuilder("onlinedisk/move")
				.tag(fragment)
				.body(buildMoveBody(targetFolders, targetFiles, dest))
				.execute(new ResponseCallback<WbgResponse<CopyFilesResponseModel>>() {
					@Override
					public void onSuccess(WbgResponse<CopyFilesResponseModel> response) {
						super.onSuccess(response);
						CopyFilesResponseModel model = response.data;
						if (model != null) {
							// The hasDuplicate values work as in copyFiles: 0 reports a finished
							// move, 1 is passed to onDeleteSuccess, and anything else shows a
							// failure toast.
							switch (model.hasDuplicate) {
								case "0":
									view.showToastMessage("移动成功");
									view.onMoveSuccess(model);
									break;

								case "1":
									view.onDeleteSuccess(model);
									break;

								default:
									view.showToastMessage("移动失败");
									break;
							}
						}
					}

					@Override
					public void onError(String errorCode, String msg) {
						super.onError(errorCode, msg);
						view.showToastMessage(msg);
					}

					@Override
					public void onFinish() {
						super.onFinish();
						view.stopDialog();
					}
				});

	}

	/**
	 * 覆盖扩展移动文件, 此处目标类型为Object, 但仅支持FolderModel
	 */
	public void moveFilesOptional(List<FolderModel> targetFolders, List<CommonFileModel> targetFiles,
								  Object dest, int flag, final FileOperationPresenter view) {
		if (view == null) {
			return;
		}
		view.startDialog();
		PelvaraRestClient.postBuilder("onlinedisk/move/optional")
				.tag(fragment)
				.param("option", String.valueOf(flag))
				.body(buildMoveBody(targetFolders, targetFiles, dest))
				.execute(new ResponseCallback<WbgResponse<CopyFilesResponseModel>>() {
					@Override
					public void onSuccess(WbgResponse<CopyFilesResponseModel> response) {
						// The response is not read: success shows the move toast and calls
						// onCopySuccess with null, the same callback the optional copy uses.
						view.showToastMessage("移动成功");
						view.onCopySuccess((CopyFilesResponseModel) null);
					}

					@Override
					public void onError(String errorCode, String msg) {
						super.onError(errorCode, msg);
						view.showToastMessage(msg);
					}

					@Override
					public void onFinish() {
						super.onFinish();
						view.stopDialog();
					}
				});
	}

	/**
	 * 上传文件
	 */
	public void uploadFiles(List<String> filePath, int flag, String folderId, final FileOperationPresenter view) {
		// A null view or a path list of size 0 sends nothing.
		if (view == null || ListUtils.sizeOf(filePath) == 0) {
			return;
		}
		view.startDialog();
		PelvaraRestClient.postBuilder("onlinedisk/upload")
				.tag(fragment)
				.param("option", String.valueOf(flag))
				.body(buildUploadBody(folderId, filePath, new ItemNameMapper<String>() {
					@Override
					public String toKey(String s) {
						return s;
					}
				}))
				.execute(new ResponseCallback<WbgResponse<FolderModel>>() {
					@Override
					public void onSuccess(WbgResponse<FolderModel> response) {
						super.onSuccess(response);
						view.stopDialog();
						view.showToastMessage("保存成功");
						// The returned folder is passed to onFolderDeleted, the same callback
						// checkDuplicate uses after a save without clashes.
						view.onFolderDeleted(response.data);
					}

					@Override
					public void onError(String errorCode, String msg) {
						// The dialog is stopped on error as well, so it closes after a failed
						// upload.
						view.stopDialog();
						view.showToastMessage("保存失败：" + msg);
					}
				});
	}

	/**
	 * 删除文件, 此处类型为Object, 但仅限于FolderModel和NetDiskFileModel
	 */
	public void deleteFiles(final Object data, final FileOperationPresenter view) {
		if (view == null) {
			return;
		}
		view.startDialog();
		// buildDeleteParameter yields null for any type other than FolderModel or
		// NetDiskFileModel, so those types send a null body.
		PelvaraRestClient.deleteBuilder("onlinedisk/delete")
				.tag(fragment)
				.body(buildDeleteParameter(data))
				.execute(new ResponseCallback<WbgResponse<FolderModel>>() {
					@Override
					public void onSuccess(WbgResponse<FolderModel> response) {
						view.stopDialog();
						FolderModel folderModel = response.data;
						// Returned data counts as success: its children are set up and it goes to
						// onFolderRenamed, while null data shows a failure toast.
						if (folderModel != null) {
							FolderModel.initChildren(folderModel);
							view.showToastMessage("删除成功");
							view.onFolderRenamed(folderModel);
						} else {
							view.showToastMessage("删除失败");
						}
					}

					@Override
					public void onError(String errorCode, String msg) {
						view.stopDialog();
						view.showToastMessage(msg);
					}
				});
	}

	/**
	 * 检查目标文件是否有冲突
	 */
	public void checkDuplicate(List<FolderModel> targetFolders, List<CommonFileModel> targetFiles,
							   Object dest, String folderId, final FileOperationPresenter view) {
		if (view == null) {
			return;
		}
		view.startDialog();
		// This request carries no Fragment tag; fileList holds each file's id through the
		// anonymous mapper, and folderId is added when non-empty.
		PelvaraRestClient.postBuilder("onlinedisk/upload/checkDuplicate")
				.body(buildUploadBody(folderId, targetFiles, new ItemNameMapper<CommonFileModel>() {
					@Override
					public String toKey(CommonFileModel fm) {
						return fm.id;
					}
				}))
				.execute(new ResponseCallback<WbgResponse<UploadFilesResponseModel>>() {
					@Override
					public void onSuccess(WbgResponse<UploadFilesResponseModel> response) {
						view.stopDialog();
						UploadFilesResponseModel model = response.data;
						// hasDuplicate 1 hands the clash details to onOperationSuccess, 0 means
						// the files were saved and passes newFolder on, and a null model or any
						// other value shows the server-data error toast.
						if (model != null && TextUtils.equals(model.hasDuplicate, "1")) {
							view.onOperationSuccess(model);
						} else if (model != null && TextUtils.equals(model.hasDuplicate, "0")) {
							view.showToastMessage("保存成功");
							view.onFolderDeleted(model.newFolder);
						} else {
							view.showToastMessage("服务器数据错误，保存失败～");
						}
					}

					@Override
					public void onError(String errorCode, String msg) {
						view.stopDialog();
						view.showToastMessage(msg);
					}
				});
	}

	/**
	 * 处理相关操作事件
	 */
	public void handleItemAction(int action, FolderModel source, FileOperationPresenter view) {
		// Same codes as applyActionMode: 800 opens the folder, 803 its detail, 804/806/807 go on picking
		// a target inside it, 801 goes on picking files inside it.
		if (action == 800) {
			view.showFolder(source, false);
		} else if (action == 803) {
			view.showFolder(source, true);
		} else if (action == 807 ||
				action == 806 ||
				action == 804) {
			view.onFolderShared(source);
		} else if (action == 801) {
			view.onFolderCreated(source);
		}
	}

	/**
	 * 上传本地文件
	 *
	 * @param localFiles 本地文件
	 * @param dest       目标文件夹
	 * @param requestId  请求id
	 * @param view       回调
	 */
	public void uploadLocalFiles(List<String> localFiles,
								 FolderModel dest, int requestId, FileOperationPresenter view) {
		if (ListUtils.isListEmpty(localFiles) || dest == null) {
			return;
		}
		// The paths become File objects through FileUtils.filterExistingFiles and are then matched
		// by name against the destination's file entries.
		List<NetDiskFileModel> files = dest.fileMetaDataDTOs;
		List<File> realFiles = FileUtils.filterExistingFiles(localFiles);
		// The comparator only tests equality: compare(a.pdf, entry named a.pdf) gives 0 and
		// compare(a.pdf, entry named b.doc) gives -1, never a positive value; the result is
		// treated as the list of name clashes.
		List<File> duplicateFiles = ListUtils.intersect(realFiles, files, new Comparator<Object>() {
			@Override
			public int compare(Object o, Object o2) {
				boolean equal = TextUtils.equals(((File) o).getName(), ((NetDiskFileModel) o2).name);
				return equal ? 0 : -1;
			}
		});
		// The full file list goes on as normalFiles, next to the clash list.
		resolveUploadConflicts(duplicateFiles, realFiles, dest, requestId, view);
	}

	/**
	 * 上传oa文件
	 *
	 * @param oaFiles   oa文件
	 * @param dest      目标文件夹
	 * @param requestId 请求id
	 * @param view      回调
	 */
	public void uploadCommonFiles(List<CommonFileModel> oaFiles,
								  FolderModel dest, int requestId, FileOperationPresenter view) {
		if (ListUtils.isListEmpty(oaFiles) || dest == null) {
			return;
		}
		List<NetDiskFileModel> files = dest.fileMetaDataDTOs;
		// OA files are turned into File objects by CommonFileModel.convert2FileList and then
		// checked for name clashes as in uploadLocalFiles.
		List<File> realFiles = CommonFileModel.convert2FileList(oaFiles);
		List<File> duplicateFiles = ListUtils.intersect(realFiles, files, new Comparator<Object>() {
			@Override
			public int compare(Object o, Object o2) {
				boolean equal = TextUtils.equals(((File) o).getName(), ((NetDiskFileModel) o2).name);
				return equal ? 0 : -1;
			}
		});
		resolveUploadConflicts(duplicateFiles, realFiles, dest, requestId, view);
	}

	/**
	 * 开始上传文件
	 *
	 * @param files     上传文件
	 * @param dest      目标对象
	 * @param requestId 请求id
	 */
	public void startUpload(List<UploadFileWrapper> files, FolderModel dest, int requestId) {
		if (fragment == null || fragment.getActivity() == null) {
			return;
		}
		// An ArrayList is passed as it is; any other List is first copied into a new ArrayList.
		if (files instanceof ArrayList) {
			UploadService.startUpload(fragment.getActivity(),
					(ArrayList<UploadFileWrapper>) files, dest.id, 0);
		} else {
			UploadService.startUpload(fragment.getActivity(),
					new ArrayList<UploadFileWrapper>(files), dest.id, 0);
		}
		// The transmission list is opened for a result with requestId after the upload has been
		// started; a ClassCastException here is logged and shown as a parameter-error toast.
		try {
			NetDiskNavigator.getInstance().openTransmissionListForResult(fragment.getActivity(),
					"", 0, requestId);
		} catch (ClassCastException e) {
			Logger.logException(e);
			AppHelper.showToast("参数异常");
		}
	}

	/**
	 * 处理文件置顶和取消置顶
	 */
	public void toggleTopMark(FolderModel data, final FileOperationPresenter view) {
		// Without an id nothing is sent and a state-error toast is shown.
		if (data.id != null) {
			// onTop is sent as the negation of topMarked, so a pinned folder is unpinned and an
			// unpinned one is pinned; the toast text follows the boolean the server returns.
			PelvaraRestClient.putBuilder(String.format("onlinedisk/topMark/%1$s", data.id))
					.param("onTop", String.valueOf(!data.topMarked))
					.body("").execute(new ResponseCallback<WbgResponse<Boolean>>() {
				@Override
				public void onSuccess(WbgResponse<Boolean> response) {
					AppHelper.showToast(response.data ? "已置顶" : "已取消置顶");
					view.showFileOperationDone();
				}

				@Override
				public void onError(String errorCode, String msg) {
					AppHelper.showToast(msg);
				}
			});
		} else {
			AppHelper.showToast("状态异常");
		}
	}

	// 处理上传冲突
	private void resolveUploadConflicts(List<File> duplicateFiles, List<File> normalFiles,
										FolderModel dest, int requestId, FileOperationPresenter view) {
		if (fragment == null || fragment.getActivity() == null) {
			return;
		}
		// With no clashes each file is wrapped by UploadFileWrapper.create, the upload starts into
		// dest.id and the transmission list opens. With any clash nothing is uploaded here, and
		// the view gets both lists plus the destination's existing entries.
		if (ListUtils.isListEmpty(duplicateFiles)) {
			ArrayList<UploadFileWrapper> wrappers = new ArrayList<>();
			for (int i = 0; i < normalFiles.size(); i++) {
				wrappers.add(UploadFileWrapper.create(normalFiles.get(i)));
			}
			UploadService.startUpload(fragment.getActivity(), wrappers, dest.id, 0);
			try {
				NetDiskNavigator.getInstance().openTransmissionListForResult(fragment.getActivity(),
						"", 0, requestId);
			} catch (ClassCastException e) {
				AppHelper.showToast("参数异常");
			}
		} else {
			view.onUploadFiles(normalFiles, duplicateFiles, dest.fileMetaDataDTOs, requestId);
		}
	}

	// 构建删除参数
	private String buildDeleteParameter(Object object) {
		String json = null;
		// A folder is deleted by id, with its parentId as the parent; a file is described by
		// IdMeta.from, with its folderId as the parent. Each body names exactly one item, and any
		// other type returns null.
		if (object instanceof FolderModel) {
			FolderModel parameter = (FolderModel) object;
			DeleteParameter delete = new DeleteParameter();
			delete.parentId = parameter.parentId;
			List<String> ids = new ArrayList<>();
			ids.add(parameter.id);
			delete.folderIds = ids;
			json = JsonUtils.toJson(delete);
		} else if (object instanceof NetDiskFileModel) {
			NetDiskFileModel fileModel = (NetDiskFileModel) object;
			DeleteParameter delete = new DeleteParameter();
			delete.parentId = fileModel.folderId;
			List<IdMeta> files = new ArrayList<>();
			files.add(IdMeta.from(fileModel));
			delete.files = files;
			json = JsonUtils.toJson(delete);
		}
		return json;
	}

	private HashMap<String, String> buildListParams(int position, int flag) {
		HashMap<String, String> params = new HashMap<>();
		params.put("sortType", String.valueOf(position));
		// newApi is sent for every flag except 801; position 2 with flag 800 gives sortType=2 and
		// newApi=1.0.1, while flag 801 gives only sortType=2.
		if (flag != 801) {
			params.put("newApi", "1.0.1");
		}
		return params;
	}

	// 移动操作的body构建
	private String buildMoveBody(List<FolderModel> targetFolders,
								 List<CommonFileModel> targetFiles, Object dest) {
		String json = null;
		// Only a FolderModel destination produces a body; any other dest returns null.
		if (dest instanceof FolderModel) {
			FolderModel destFolder = (FolderModel) dest;
			FolderMoveParameter parameter = new FolderMoveParameter();
			// Folder ids and file IdMeta entries are collected in the order given.
			List<String> folderIds = new ArrayList<>();
			for (FolderModel fm : targetFolders) {
				folderIds.add(fm.id);
			}
			parameter.setFolderIds(folderIds);
			List<IdMeta> fileIds = new ArrayList<>();
			for (CommonFileModel cm : targetFiles) {
				fileIds.add(IdMeta.from(cm));
			}
			parameter.setFiles(fileIds);
			parameter.setTo(destFolder.id);
			// The source is the first target folder's parentId. With no folders it comes from the
			// first file, which must be a NetDiskFileModel to supply a folderId; otherwise the
			// failure is logged and from stays unset.
			if (targetFolders.size() > 0) {
				parameter.setFrom(targetFolders.get(0).parentId);
			} else {
				try {
					NetDiskFileModel fileModel = (NetDiskFileModel) targetFiles.get(0);
					parameter.setFrom(fileModel.folderId);
				} catch (Exception e) {
					Logger.log(getClass(), "ClassCastException " + targetFiles.get(0).getClass() + " cannot be cast to " + NetDiskFileModel.class);
				}
			}
			json = JsonUtils.toJson(parameter);
		}
		return json;
	}

	private <FM> String buildUploadBody(String fromFolderId, List<FM> files,
										ItemNameMapper<FM> mapper) {
		// Builds {"folderId": ..., "fileList": [...]} with one mapped key per item; folderId is
		// left out when empty, and a null list gives an empty array. A JSONException is logged and
		// whatever was built so far is returned.
		JSONObject body = new JSONObject();
		try {
			if (!TextUtils.isEmpty(fromFolderId)) {
				body.put("folderId", fromFolderId);
			}
			JSONArray array = new JSONArray();
			if (files != null) {
				for (FM fm : files) {
					array.put(mapper.toKey(fm));
				}
			}
			body.put("fileList", array);
		} catch (JSONException e) {
			Logger.logException(e);
		}
		return body.toString();
	}


	/**
	 * Turns one item into the string placed in fileList, so buildUploadBody serves both path
	 * strings and CommonFileModel ids.
	 */
	private interface ItemNameMapper<FM> {
		String toKey(FM fm);
	}

}
