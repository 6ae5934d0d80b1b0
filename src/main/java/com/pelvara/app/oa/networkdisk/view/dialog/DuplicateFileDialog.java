/*
 * Walks through a holder's duplicated folders and then its files, one clash at a time, letting the
 * user persist or replace each one, or apply the same choice to every remaining clash when the
 * checkbox is checked. currentIndex is a single cursor over the folders followed by the files.
 * bindData renders the item at the cursor and the count of items after it. Each button tap goes to
 * handleAction, which records the decision in the holder, advances the cursor, and either
 * re-renders or, once the cursor reaches the end, passes the holder's folder and file results to
 * the DuplicateFileCallback through notifyResult.
 */
package com.pelvara.app.oa.networkdisk.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.networkdisk.model.DuplicateFileHolder;
import com.pelvara.app.oa.networkdisk.util.FileUtils;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.ListUtils;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.util.List;

/**
 * Duplicate的file和folder对话框
 */
public class DuplicateFileDialog<FOLDER, FILE> extends Dialog implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	private ImageView moveFileIcon;
	private ImageView sameFileIcon;
	private TextView moveFileName;
	private TextView moveFileDes;
	private TextView moveFileLength;
	private TextView moveFileTime;
	private TextView sameFileName;
	private TextView sameFileDes;
	private TextView sameFileLength;
	private TextView sameFileTime;
	private TextView titleText;
	private TextView countText;
	private RelativeLayout chooseLayout;
	private Button replaceButton;
	private Button persistButton;
	private Button cancelButton;
	private CheckBox checkBox;

	/**
	 * Supplies the duplicate lists and collects the decisions; the dialog writes to it through the
	 * add*ToResult calls.
	 */
	private DuplicateFileHolder<FOLDER,FILE> holder;
	private DuplicateFileCallback<FOLDER, FILE> callback;

	/**
	 * Starts at 0. Values below the folder count index folders; values from there up to the folder
	 * count plus the file count index files at currentIndex minus the folder count. A value equal
	 * to the total means every clash has been decided.
	 */
	private int currentIndex;

	public DuplicateFileDialog(Context context, DuplicateFileHolder<FOLDER, FILE> holder) {
		super(context,R.style.myalertdialog);
		this.holder = holder;
		Window window = getWindow();
		if(window != null) window.setGravity(Gravity.CENTER);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Uses the same layout as the single-item confirm dialog, so the same view ids are looked
		// up.
		setContentView(R.layout.copyfileconfirmdialog);

		initViews();
		bindData();
	}

	private void initViews(){
		moveFileIcon = (ImageView) findViewById(R.id.iv_movefile_icon);
		sameFileIcon = (ImageView) findViewById(R.id.iv_samefile_icon);
		moveFileName = (TextView) findViewById(R.id.tv_movefile_name);
		moveFileDes = (TextView) findViewById(R.id.tv_movefile_des);
		moveFileLength = (TextView) findViewById(R.id.tv_movefile_length);
		moveFileTime = (TextView) findViewById(R.id.tv_movefile_time);
		sameFileName = (TextView) findViewById(R.id.tv_samefile_name);
		sameFileDes = (TextView) findViewById(R.id.tv_samefile_des);
		sameFileLength = (TextView) findViewById(R.id.tv_samefile_length);
		sameFileTime = (TextView) findViewById(R.id.tv_samefile_time);
		titleText = (TextView) findViewById(R.id.tv_title);
		chooseLayout = (RelativeLayout) findViewById(R.id.ll_choose);
		replaceButton = (Button) findViewById(R.id.replace);
		persistButton = (Button) findViewById(R.id.persist);
		cancelButton = (Button) findViewById(R.id.cancell);
		checkBox = (CheckBox) findViewById(R.id.iv_checkbox);
		countText = (TextView) findViewById(R.id.tv_count);
		checkBox.setChecked(true);
		persistButton.setOnClickListener(this);
		replaceButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}

	private void bindData() {
		// A folder is shown while the cursor is still inside the folder list; otherwise the file
		// at currentIndex minus the folder count is shown. For example, with 2 folders and 3
		// files, cursor 3 shows file 1.
		if(holder.mDuplicateFolders != null && currentIndex < holder.mDuplicateFolders.size()) {
			DuplicateFileHolder.FileInfoHolder info = DuplicateFileHolder
					.FileInfoHolder.build(holder.mDuplicateFolders.get(currentIndex));
			moveFileName.setText(info.currentName);
			sameFileName.setText(info.existName);
			moveFileTime.setText(DateUtils.formatDateMinute(info.currentCreatedAt));
			sameFileTime.setText(DateUtils.formatDateMinute(info.existCreatedAt));
			moveFileIcon.setBackgroundResource(R.drawable.folder_icon_share);
			sameFileIcon.setBackgroundResource(R.drawable.folder_icon_share);
			titleText.setText(R.string.copy_same_folders);
		} else if (holder.mDuplicateFiles != null && holder.mDuplicateFiles.size() > 0) {
			DuplicateFileHolder.FileInfoHolder info = DuplicateFileHolder
					.FileInfoHolder.build(holder.mDuplicateFiles.get(currentIndex - holder.mDuplicateFolders.size()));
			moveFileName.setText(info.currentName);
			sameFileName.setText(info.existName);
			moveFileTime.setText(DateUtils.formatDateMinute(info.currentCreatedAt));
			sameFileTime.setText(DateUtils.formatDateMinute(info.existCreatedAt));
			moveFileIcon.setBackgroundResource(FileUtils.getFileIconRes(info.currentName));
			sameFileIcon.setBackgroundResource(FileUtils.getFileIconRes(info.currentName));
			titleText.setText(R.string.copy_same_files);
			moveFileLength.setVisibility(View.VISIBLE);
			sameFileLength.setVisibility(View.VISIBLE);
			String length1 = String.valueOf(info.currentLength);
			String length2 = String.valueOf(info.existLength);
			moveFileLength.setText(formatSize(StringUtils.toLong(length1)));
			sameFileLength.setText(formatSize(StringUtils.toLong(length2)));
		}

		// Shows how many clashes follow the current one: with 5 in total and cursor 1 the counter
		// reads 3, and on the last clash the row is hidden.
		int duplicatedSize = holder.duplicatedSize();
		if (duplicatedSize - currentIndex > 1) {
			chooseLayout.setVisibility(View.VISIBLE);
			countText.setText(String.valueOf(duplicatedSize - currentIndex - 1));
		} else {
			chooseLayout.setVisibility(View.GONE);
		}

	}

	/**
	 * titleText is null until onCreate, so a call before the dialog is created does nothing; after
	 * that, each bindData call overwrites the title again.
	 */
	@Override
	public void setTitle(CharSequence title) {
		if(titleText != null) titleText.setText(title);
	}

	public void setDescription(CharSequence description) {
		if(sameFileDes != null) moveFileDes.setText(description);
	}

	/**
	 * Without a callback the results are never delivered, and notifyResult does not dismiss the
	 * dialog.
	 */
	public void setCallback(DuplicateFileCallback<FOLDER, FILE> callback) {
		this.callback = callback;
	}

	@Override
	public void onClick(View v) {

		// Cancel notifies the callback and then always dismisses; persist and replace become
		// action codes 1 and 2.
		switch (v.getId()) {
			case R.id.cancell:
				if (callback != null) {
					callback.onCancel(v);
				}
				dismiss();
				break;
			case R.id.persist:
				handleAction(v, 1);
				break;
			case R.id.replace:
				handleAction(v, 2);
				break;
			default:
				break;
		}

	}

	// action: 1 = persist, 2 = replace
	private void handleAction(View view, int action) {
		// These two counts divide the cursor range into a folder part and a file part for the
		// branches below.
		int fsize = ListUtils.sizeOf(holder.mDuplicateFolders);
		int fisize = ListUtils.sizeOf(holder.mDuplicateFiles);
		// When the cursor is inside the folders, a checked box applies the action to every
		// remaining folder and to all files, then finishes; an unchecked box records only this
		// folder and moves on. For example, with 2 folders and 3 files at cursor 0, an unchecked
		// persist records folder 0, moves to cursor 1 and re-binds. A checked replace then records
		// folders [1,2) and all 3 files, sets the cursor to 5 and sends the result.
		if (currentIndex < fsize) {
			if (checkBox.isChecked()) {
				holder.addFoldersToResult(holder.mDuplicateFolders.subList(currentIndex, fsize), action);
				holder.addFilesToResult(holder.mDuplicateFiles,action);
				currentIndex = fsize + fisize;
				notifyResult(view, holder, action);
			} else {
				holder.addFolderToResult(holder.mDuplicateFolders.get(currentIndex), action);
				currentIndex++;
				if (currentIndex == fsize + fisize) {
					notifyResult(view, holder, action);
				} else {
					bindData();
				}
			}
		} else if (currentIndex < fsize + fisize) {
			// When the cursor is inside the files, the file index is currentIndex minus the folder
			// count, so with 2 folders cursor 3 is file 1; a checked box records the files from
			// there to the end.
			if (checkBox.isChecked()) {
				holder.addFilesToResult(holder.mDuplicateFiles.subList(currentIndex - fsize, fisize),action);
				currentIndex = fsize + fisize;
				notifyResult(view, holder, action);
				dismiss();
			} else {
				holder.addFileToResult(holder.mDuplicateFiles.get(currentIndex - fsize),action);
				// Reaching the total ends the walk; otherwise bindData shows the next clash and
				// the dialog stays open.
				currentIndex ++;
				if (currentIndex == fsize + fisize) {
					notifyResult(view, holder, action);
				} else {
					bindData();
				}
			}
		} else {
			// The cursor is already past every clash, so the results collected so far are reported
			// as they are.
			notifyResult(view, holder, action);
		}
	}

	/**
	 * Sends the holder's accumulated folder and file results, not only this step's, to onReplace
	 * for action 2 or onPersist for action 1, then dismisses; with no callback nothing happens.
	 */
	private void notifyResult(View v, DuplicateFileHolder<FOLDER, FILE> holder, int action) {
		if (callback != null) {
			if (action == 2) {
				callback.onReplace(v, holder.mDuplicateFolderResult,
						holder.mDuplicateFileResult);
			} else if (action == 1) {
				callback.onPersist(v, holder.mDuplicateFolderResult,
						holder.mDuplicateFileResult);
			}
			dismiss();
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (listener != null) {
			listener.onItemChecked(buttonView, isChecked);
		}
	}

	/**
	 * Uses the same banding as the confirm dialog's formatter; for example, 3145728 lies between
	 * 1048576 and 1073741824 and is passed as 3145728 / 1048576.0, which is 3.0.
	 */
	private String formatSize(long size){
		String str = "";
		if(size < 0){
			str = "";
		} else if (size < 1024) {
			str = String.format("", size);
		} else if (size > 1024 && size < 1048576) {
			str = String.format("", size / 1024.0);
		} else if (size > 1048576 && size < 1073741824) {
			str = String.format("", size / 1048576.0);
		} else if (size > 1073741824) {
			str = String.format("", size / 1073741824.0);
		}
		return str;
	}

	private OnItemCheckedListener listener;

	public interface OnItemCheckedListener {
		void onItemChecked(CompoundButton buttonView, boolean isChecked);
	}

	/**
	 * Receives the final outcome: onCancel carries only the view, while the other two carry the
	 * holder's folder and file result arrays.
	 */
	public interface DuplicateFileCallback<FOLDER, FILE> {
		void onCancel(View v);
		void onReplace(View v, SparseArray<List<FOLDER>> folderMap, SparseArray<List<FILE>> fileMap);
		void onPersist(View v, SparseArray<List<FOLDER>> folderMap, SparseArray<List<FILE>> fileMap);
	}
}
