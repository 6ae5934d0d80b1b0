/*
 * Pages through a list of PreviewItem images passed in the intent and returns that list to the
 * caller. In MODE_SELECT it shows a fixed title; in MODE_DEL it shows a "current/total" counter
 * and a delete button that removes the current item after confirmation. The ok button, the back
 * key and deleting the last item all leave through finishWithResult, which sends RESULT_OK with
 * the remaining items and a flag, and passes a PreviewFinishEvent to EventBus.getDefault().post when a key was
 * given.
 */
package com.lanritor.file.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.design.app.BaseActivity;
import com.lanritor.file.R;
import com.lanritor.file.adapter.PreviewAdapter;
import com.lanritor.file.model.PreviewFinishEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Function:图片预览
 */
public class PreviewActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Same value the album screen uses when it starts a scan screen for a result.
	 */
	public final static int REQUEST_PREVIEW = 1003;

	public final static int MODE_SELECT = 0;
	public final static int MODE_DEL = 1;
	public final static String INTENT_KEY = "_key";

	/**
	 * Read from the "mode" extra; any value other than MODE_DEL behaves as select mode.
	 */
	private int mode = MODE_SELECT;
	private ViewPager viewPager;
	private PreviewAdapter adapter;
	private View okButton;
	private ImageView deleteButton;
	private TextView indexText;
	private String key;
	public static final int FLAG_OK = 0;
	public static final int FLAG_BACK = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preview_layout);

		initViews();
	}

	private void initViews() {
		viewPager = (ViewPager) findViewById(R.id.vPager);
		// Keeps one page on each side of the current one alive.
		viewPager.setOffscreenPageLimit(1);

		adapter = new PreviewAdapter(this);
		indexText = (TextView) findViewById(R.id.index);
		Intent intent = getIntent();
		mode = intent.getIntExtra("mode", MODE_SELECT);
		int position = intent.getIntExtra("position", 0);
		if (intent.hasExtra(INTENT_KEY)) {
			key = intent.getStringExtra(INTENT_KEY);
		}
		List<PreviewAdapter.PreviewItem> items = intent
				.getParcelableArrayListExtra("items");
		adapter.setItems(items);
		viewPager.setAdapter(adapter);
		// The starting "position" is applied only when it falls inside 0 to count-1; otherwise the
		// pager stays on the first page.
		if (position >= 0 && position < adapter.getCount()) {
			viewPager.setCurrentItem(position);
		}
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Only delete mode shows a counter, so select mode keeps its title while paging.
				if (mode == MODE_DEL) {
					indexText.setText(String
							.valueOf(position + 1)
							+ "/"
							+ ((adapter.getItems() != null) ? adapter
									.getItems().size() : 0));
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		okButton = findViewById(R.id.btn_ok);
		okButton.setOnClickListener(this);
		deleteButton = (ImageView) findViewById(R.id.nav_button_left);
		deleteButton.setImageResource(R.drawable.goods_ico_delete);
		deleteButton.setOnClickListener(this);
		// Example: delete mode opened at position 0 with three items shows "1/3".
		deleteButton.setVisibility(mode == MODE_DEL ? View.VISIBLE : View.GONE);
		if (mode == MODE_DEL) {
			indexText
					.setText(String.valueOf(position + 1)
							+ "/"
							+ (items != null ? items.size()
									: 0));
		} else {
			indexText.setText(R.string.preview_title);
		}
	}

	private void showDeleteConfirm(final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("取消该张图片？");
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Removes by the index captured when the dialog opened, then refreshes the pager.
				adapter.getItems().remove(position);
				adapter.notifyDataSetChanged();
				if (adapter.getItems().size() == 0) {
					// Deleting the last remaining item finishes with flag 1, the value of
					// FLAG_BACK, returning an empty list.
					finishWithResult(1);
				} else {
					indexText
							.setText(String.valueOf(viewPager
									.getCurrentItem() + 1)
									+ "/"
									+ ((adapter.getItems() != null) ? adapter
											.getItems().size() : 0));
				}
			}
		});
		AlertDialog confirmDialog = builder.create();
		confirmDialog.show();
	}

	private void finishWithResult(int flag) {
		Intent data = new Intent();
		data.putParcelableArrayListExtra("items",
				(ArrayList<? extends Parcelable>) adapter.getItems());
		data.putExtra("flag", flag);
		// The event is sent only when the caller supplied a non-empty key.
		if (null != key && !TextUtils.isEmpty(key)) {
			EventBus.getDefault().post(new PreviewFinishEvent(key));
		}
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v == okButton) {
			finishWithResult(FLAG_OK);
		} else if (v == deleteButton) {
			int position = viewPager.getCurrentItem();
			// Guards against a current page beyond the list, so the dialog only opens for an
			// existing item.
			if (adapter.getItems() != null
					&& position < adapter.getItems().size()) {
				showDeleteConfirm(position);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns the same result as the ok button, with FLAG_OK, instead of closing without
		// a result.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			finishWithResult(FLAG_OK);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
