/*
 * Shows a confirmation dialog that compares the first clashing pair from a CopyFilesResponseModel:
 * the item to move or copy against the item that already exists. The constructor stores the
 * response, onCreate inflates the layout, then initViews looks up the widgets and bindData fills
 * them. Folder clashes take precedence over file clashes. Button taps are forwarded to an
 * OnConfirmActionListener set through setListener, and this class never calls dismiss itself, so
 * the listener has to close the dialog.
 */
package com.pelvara.app.oa.networkdisk.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.networkdisk.model.CopyFilesResponseModel;
import com.pelvara.app.oa.networkdisk.util.FileUtils;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.StringUtils;

public class CopyFileConfirmDialog extends Dialog implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private TextView moveFileName;
	private TextView sameFileName;
	private TextView moveFileLength;
	private TextView sameFileLength;
	private TextView moveFileTime;
	private TextView sameFileTime;
	private ImageView moveFileIcon;
	private ImageView sameFileIcon;
	private TextView titleText;
	private TextView countText;
	private RelativeLayout chooseLayout;
	private Button replaceButton;
	private Button persistButton;
	private Button cancelButton;
	private CheckBox checkBox;

	/**
	 * Receives button taps; it may stay null, in which case taps do nothing.
	 */
	private OnConfirmActionListener listener;
	/**
	 * Holds the folders and files lists; each entry pairs toMoveOrCopy with exist, and only
	 * bindData reads it.
	 */
	private CopyFilesResponseModel response;

	public CopyFileConfirmDialog(Context context, CopyFilesResponseModel response) {
		super(context,R.style.myalertdialog);
		this.response = response;
		// The window is centred in the constructor, so the gravity is already set when the dialog
		// is first shown.
		getWindow().setGravity(Gravity.CENTER);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The content view must be set before initViews, because findViewById only searches the
		// content view; swapping the order leaves every view field null and bindData would fail.
		setContentView(R.layout.copyfileconfirmdialog);

		initViews();
		bindData();
	}

	private void initViews(){
		moveFileIcon = (ImageView) findViewById(R.id.iv_movefile_icon);
		sameFileIcon = (ImageView) findViewById(R.id.iv_samefile_icon);
		moveFileName = (TextView) findViewById(R.id.tv_movefile_name);
		moveFileLength = (TextView) findViewById(R.id.tv_movefile_length);
		moveFileTime = (TextView) findViewById(R.id.tv_movefile_time);
		sameFileName = (TextView) findViewById(R.id.tv_samefile_name);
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
		// Click listeners go on the three buttons, so these are the views that reach onClick.
		persistButton.setOnClickListener(this);
		replaceButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}

	private void bindData() {
		// Only entry 0 of a list is shown; when both lists are non-empty the folder branch wins
		// and no file is displayed.
		if(response.folders != null && response.folders.size() > 0) {
			moveFileName.setText(response.folders.get(0).toMoveOrCopy.name);
			sameFileName.setText(response.folders.get(0).exist.name);
			// Folders show createdOrUpdatedAt, while the file branch below shows createdAt.
			moveFileTime.setText(DateUtils.formatDateMinute(response.folders.get(0).toMoveOrCopy.createdOrUpdatedAt));
			sameFileTime.setText(DateUtils.formatDateMinute(response.folders.get(0).exist.createdOrUpdatedAt));
			moveFileIcon.setBackgroundResource(R.drawable.folder_icon_share);
			sameFileIcon.setBackgroundResource(R.drawable.folder_icon_share);
			titleText.setText(R.string.copy_same_folders);
		} else if (response.files != null && response.files.size() > 0) {
			moveFileName.setText(response.files.get(0).toMoveOrCopy.name);
			sameFileName.setText(response.files.get(0).exist.name);
			moveFileTime.setText(DateUtils.formatDateMinute(response.files.get(0).toMoveOrCopy.createdAt));
			sameFileTime.setText(DateUtils.formatDateMinute(response.files.get(0).exist.createdAt));
			moveFileIcon.setBackgroundResource(FileUtils.getFileIconRes(response.files.get(0).toMoveOrCopy.name));
			sameFileIcon.setBackgroundResource(FileUtils.getFileIconRes(response.files.get(0).exist.name));
			titleText.setText(R.string.copy_same_files);
			// The size views are made visible only for files; in the folder branch they keep
			// whatever visibility the layout gives them.
			moveFileLength.setVisibility(View.VISIBLE);
			sameFileLength.setVisibility(View.VISIBLE);
			// The length goes to a String and back to a long through StringUtils.toLong before it
			// is formatted.
			String length1 = String.valueOf(response.files.get(0).toMoveOrCopy.length);
			String length2 = String.valueOf(response.files.get(0).exist.length);
			moveFileLength.setText(formatSize(StringUtils.toLong(length1)));
			sameFileLength.setText(formatSize(StringUtils.toLong(length2)));
		}

		// The counter shows the clashes beyond the one displayed, e.g. 4 clashing folders make it
		// read 3; when neither list has more than one entry, the row is hidden.
		if (response.folders != null && response.folders.size() > 1) {
			chooseLayout.setVisibility(View.VISIBLE);
			countText.setText(String.valueOf(response.folders.size() - 1));
		} else if (response.files != null && response.files.size() > 1) {
			chooseLayout.setVisibility(View.VISIBLE);
			countText.setText(String.valueOf(response.files.size() - 1));
		} else {
			chooseLayout.setVisibility(View.GONE);
		}

	}

	/**
	 * This can be called before or after the dialog is shown, since each tap reads the field at
	 * that moment.
	 */
	public void setListener(OnConfirmActionListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {

		// Each case forwards the tapped view to the matching listener method and leaves the dialog
		// open; with no listener set, the tap is ignored.
		switch (v.getId()) {
			case R.id.iv_checkbox:
				if (listener != null) {
					listener.onCheckBoxClick(v);
				}
				break;
			case R.id.cancell:
				if (listener != null) {
					listener.onCancel(v);
				}
				break;
			case R.id.persist:
				if (listener != null) {
					listener.onPersist(v);
				}
				break;
			case R.id.replace:
				if (listener != null) {
					listener.onReplace(v);
				}
				break;
			default:
				break;
		}

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	}

	/**
	 * Chooses a divisor by magnitude (none below 1024, then 1024.0, 1048576.0 and 1073741824.0)
	 * and passes the scaled value to String.format. For example, 5000 falls in the second band and
	 * is passed as 5000 / 1024.0, about 4.88. Negative sizes return the initial value.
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

	/**
	 * Implemented by the caller to react to the dialog; each method receives the view that was
	 * tapped.
	 */
	public interface OnConfirmActionListener {
		void onCancel(View view);
		void onPersist(View view);
		void onReplace(View view);
		void onCheckBoxClick(View view);
	}
}
