/*
 * Lets the user pick a department. It loads the department tree from security/dept/manager with an
 * empty JSON body, moves a trailing root item to the front and lists the items. A tap returns the
 * chosen name and id with result code 602 and finishes the screen. The list is bound through
 * ButterKnife, and the overridden toolbar setup adds a back handler and a fixed title.
 */
package com.pelvara.lib.account.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnItemClick;

import com.pelvara.design.SafeClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.R;
import com.pelvara.lib.account.model.DeptTree;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.net.http.WbgResponse;

public class ChooseDeptActivity extends BaseActivity {

	@BindView(R.id.listview_deptname)
	ListView listview_deptname;

	/**
	 * Holds the items in display order; onItemClick indexes it by list position, so it must be the
	 * same array the adapter shows.
	 */
	DeptTree.Item[] deptItems;
	private Toolbar mToolbar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_dept);

		ButterKnife.bind(this);
		this.initToolbar2();
		loadDepartments();
	}
	private void loadDepartments() {
		showDialog();
		// tag(this) attaches the request to this activity.
		PelvaraRestClient.postBuilder("security/dept/manager")
				.jsonBody("{}")
				.tag(this)
				.execute(new ResponseCallback<WbgResponse<DeptTree>>() {
					@Override
					public void onSuccess(WbgResponse<DeptTree> response) {
						// Assumes data is present. An empty array is shown as an empty list.
						deptItems = response.data.getItems();
						deptItems =sortRootItemFirst(deptItems);
						dismissDialog();
						showDepartments(deptItems);
					}
					@Override
					public void onError(String errorCode, String msg) {
						dismissDialog();
						Toast.makeText(ChooseDeptActivity.this,msg, Toast.LENGTH_SHORT).show();
					}
				});
	}

	// 若最后一项没有上级部门，则把它移到最前面
	private DeptTree.Item[] sortRootItemFirst(DeptTree.Item[] _deptItems) {
		// Rotates the array right by one when its last item has null parent ids, so [A, B, R]
		// becomes [R, A, B]. The array is changed in place and returned, and an empty array is
		// returned unchanged.
		int liststopindex=_deptItems.length-1;
		if(liststopindex>=0&&_deptItems[liststopindex].getParentIds()==null){
			DeptTree.Item roooot=_deptItems[liststopindex];
			for(int j=_deptItems.length-1;j>0;j--){
				_deptItems[j] = _deptItems[j-1];
			}
			_deptItems[0]=roooot;
		}
		return _deptItems;
	}
	private void showDepartments(final DeptTree.Item[] _deptItems) {
		DeptItemAdapter deptAdapter = new DeptItemAdapter(getLayoutInflater(), _deptItems);
		listview_deptname.setAdapter(deptAdapter);
	}

	@Override
	protected void initToolbar2() {
		mToolbar = (Toolbar) findViewById(com.pelvara.lib.design.R.id.toolbar);

		if (mToolbar != null) {
			setupToolbar(mToolbar);
			setSupportActionBar(mToolbar);
			mToolbar.setNavigationOnClickListener(new SafeClickListener() {
				@Override
				public void onSingleClick(View v) {
					ChooseDeptActivity.this.onBackPressed();
				}
			});
			ActionBar actionBar = getSupportActionBar();
			if (actionBar != null) {
				actionBar.setDisplayHomeAsUpEnabled(true);
			}
			View titleline = findViewById(com.pelvara.lib.design.R.id.title_bar_line);
			if (titleline != null) {
				// The line under the title is made visible only on API 19 and below; on newer
				// versions its visibility is left as the layout sets it.
				if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
					titleline.setVisibility(View.VISIBLE);
				}
			}
			setTitle("选择部门");
		}

	}

	@OnItemClick(R.id.listview_deptname)
	public void onItemClick(int position) {
		Intent result = new Intent();
		// Callers read "deptname" and "deptid" when the result code is 602.
		result.putExtra("deptname", deptItems[position].getFullname());
		result.putExtra("deptid", deptItems[position].getId());
		this.setResult(602, result);
		finish();
	}
}
