/*
 * Shows one album's image paths in a selectable grid and hands the chosen paths back to the
 * caller. onCreate finds the views first and only then reads the intent extras, because the
 * ChildAdapter is given the count text and the edit button. Sending, cancelling, previewing and
 * editing all end with a RESULT_OK intent holding "pathList" and pass a PathsSelectedEvent with
 * the same key and list to EventBus.getDefault().post. Back instead uses result code 200 with "backData".
 */
package com.lanritor.file.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.pelvara.lib.statistic.StatisticFacade;
import com.lanritor.file.R;
import com.lanritor.file.adapter.ChildAdapter;
import com.lanritor.file.adapter.PreviewAdapter;
import com.lanritor.file.model.PathsSelectedEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Function:相册档案
 */
public class PhotoAlbumImagesActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Extra name for key, which tags every PathsSelectedEvent and is forwarded to the scan screen
	 * as "_intent_key".
	 */
	public final static String INTENT_KEY = "_key";
	private ChildAdapter childAdapter;
	private GridView childGrid;
	private ArrayList<String> imagePaths = new ArrayList<>();
	private String key;
	public final static String FLAG_ISNETWORKDISK = "isNetworkDisk";
	/**
	 * Stays false unless the intent carries FLAG_ISNETWORKDISK, because the default of true is
	 * read only after hasExtra has matched.
	 */
	private boolean isNetworkDisk;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_album_images_layout);
		initToolbar2();
		initViews();
		initData();

	}

	/**
	 * 加载菜单，设置菜单项标题
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.simplie_create_menu, menu);
		MenuItem nextStepItem = menu.findItem(R.id.next_step);
		// The "next step" item is relabelled as cancel; choosing it returns an empty path list, so
		// the caller still gets RESULT_OK and an event.
		nextStepItem.setTitle("取消");
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * 菜单选择事件
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.next_step) {
			ArrayList<String> list = new ArrayList<>();
			Intent intent = new Intent();
			intent.putStringArrayListExtra("pathList", list);
			setResult(RESULT_OK, intent);
			EventBus.getDefault().post(
					new com.lanritor.file.model.PathsSelectedEvent(key, list));
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	private TextView picNumText;
	private View sendButton;
	private View scanButton;
	private TextView editButton;

	private void initViews() {
		childGrid = ((GridView) findViewById(R.id.child_grid));
		picNumText = ((TextView) findViewById(R.id.pic_num));
		sendButton = findViewById(R.id.btn_send);
		sendButton.setOnClickListener(this);
		scanButton = findViewById(R.id.btn_scan);
		scanButton.setOnClickListener(this);

		editButton = ((TextView) findViewById(R.id.btn_edit));
		editButton.setOnClickListener(this);
	}

	private void initData() {
		if (getIntent().hasExtra(INTENT_KEY)) {
			key = getIntent().getStringExtra(INTENT_KEY);
		}
		if (getIntent().hasExtra(FLAG_ISNETWORKDISK)) {
			isNetworkDisk = getIntent().getBooleanExtra(FLAG_ISNETWORKDISK,
					true);
		}
		// "data" is the album's path list; when it is null or empty no adapter is created and the
		// grid stays empty.
		imagePaths = getIntent().getStringArrayListExtra("data");
		ArrayList<String> selectData = getIntent().getStringArrayListExtra(
				"selectData");
		int selectNum = getIntent().getIntExtra("selectednum", 0);
		String title = getIntent().getStringExtra("title");
		setTitle(title);
		if (imagePaths != null && imagePaths.size() > 0) {
			childAdapter = new ChildAdapter(this, imagePaths, selectNum,
					picNumText, editButton);
			childAdapter.setIsNetworkDisk(isNetworkDisk);
			// Earlier picks from "selectData" go into the adapter both as its path list and as its
			// selection map.
			if (selectData != null && selectData.size() > 0) {
				childAdapter.setSelectPicPathStrings(selectData);
				childAdapter.initSelectMap(selectData);

			}
			childGrid.setAdapter(childAdapter);
		}
	}

	@Override
	public void onBackPressed() {
		List<String> selectPhotoPaths = childAdapter == null ? null
				: childAdapter.getSelectPhotoPaths();
		if (selectPhotoPaths != null && selectPhotoPaths.size() > 0) {
			Intent data = new Intent();
			data.putStringArrayListExtra("backData",
					(ArrayList<String>) selectPhotoPaths);
			// Code 200 and "backData" are set only when at least one path is selected.
			setResult(200, data);
		}
		finish();
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		if (v == sendButton) {// 发送
			List<String> selectPhotoPaths = childAdapter == null ? new ArrayList<String>()
					: childAdapter.getSelectPhotoPaths();
			// 过滤空文件
			for (int i = selectPhotoPaths.size() - 1; i >= 0; i--) {
				// Walking from the end lets remove(i) drop a missing file without skipping the
				// next entry: for [a, b, c] with b gone, i=2 keeps c, i=1 removes b and i=0 keeps
				// a, leaving [a, c].
				if (!AndroidUtils.fileExists(selectPhotoPaths.get(i))) {
					selectPhotoPaths.remove(i);
				}
			}
			Intent intent = new Intent();
			intent.putStringArrayListExtra("pathList",
					(ArrayList<String>) selectPhotoPaths);
			setResult(RESULT_OK, intent);
			EventBus.getDefault().post(
					new com.lanritor.file.model.PathsSelectedEvent(key,
							(ArrayList<String>) selectPhotoPaths));
			finish();
		} else if (v == scanButton) {
			List<String> selectPhotoPaths = childAdapter == null ? null
					: childAdapter.getSelectPhotoPaths();
			if (selectPhotoPaths != null && selectPhotoPaths.size() > 0) {
				// Each selected path becomes a PreviewItem with only originPath set; the scan
				// screen opens in mode 1 at the first item under request 1003, which
				// onActivityResult handles.
				ArrayList<PreviewAdapter.PreviewItem> items = new ArrayList<>();
				for (String p : selectPhotoPaths) {
					PreviewAdapter.PreviewItem item = new PreviewAdapter.PreviewItem();
					item.originPath = p;
					items.add(item);
				}
				Intent intent = new Intent(this, ImPhotoScanActivity.class);
				intent.putExtra("mode", 1);
				intent.putExtra("items", items);
				intent.putExtra("position", 0);
				intent.putExtra("_intent_key", key);
				this.startActivityForResult(intent, 1003);
			}
		} else if (v == editButton) {// 编辑
			List<String> selectPhotoPaths = childAdapter == null ? null
					: childAdapter.getSelectPhotoPaths();
			// Editing runs only when exactly one image is selected; the editor answers through
			// PhotoEditorActivity.REQUEST_CODE.
			if (selectPhotoPaths != null && selectPhotoPaths.size() == 1) {
				StatisticFacade.trackCustomEvent("M10591");
				PhotoEditorActivity.runActivity(this,
						selectPhotoPaths.get(0));
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (Activity.RESULT_OK == resultCode
				&& 1003 == requestCode) {
			List<PreviewAdapter.PreviewItem> items = data
					.getParcelableArrayListExtra("items");
			ArrayList<String> pathList = new ArrayList<>();
			if (items != null && !items.isEmpty()) {
				for (PreviewAdapter.PreviewItem item : items) {
					// Only items still marked selected are returned, each as its filterPath, or as
					// its originPath when filterPath is empty.
					if (item.selected) {
						String path = item.filterPath;
						pathList.add(TextUtils.isEmpty(path) ? item.originPath
								: path);
					}
				}
			}
			Intent intent = new Intent();
			intent.putStringArrayListExtra("pathList", pathList);
			setResult(RESULT_OK, intent);
			EventBus.getDefault().post(new PathsSelectedEvent(key, pathList));
			finish();
		} else if (Activity.RESULT_OK == resultCode
				&& PhotoEditorActivity.REQUEST_CODE == requestCode) {
			// The editor returns one saved path under PAHT, which is sent on as a one-element
			// list.
			String path = data.getStringExtra(PhotoEditorActivity.PAHT);
			ArrayList<String> pathList = new ArrayList<>();
			pathList.add(path);
			Intent intent = new Intent();
			intent.putStringArrayListExtra("pathList", pathList);
			setResult(RESULT_OK, intent);
			EventBus.getDefault().post(new PathsSelectedEvent(key, pathList));
			finish();
		}
	}
}
