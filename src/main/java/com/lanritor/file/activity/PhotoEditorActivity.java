/*
 * Lets the user draw on, add text to and crop one image, then returns the saved result to the
 * caller. runActivity starts it for a result with the source path under PAHT. The click handler
 * switches the PicEditView between draw, text and cut modes and shows or hides the toolbar, bottom
 * bar, colour picker and text panel to match. The image loads on the first window focus change,
 * not in onCreate. Send stores the picture through savePic and returns its path under the same
 * PAHT key with RESULT_OK.
 */
package com.lanritor.file.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.lanritor.file.R;
import com.lanritor.file.view.ColorPickerView;
import com.lanritor.file.view.PicEditView;
import com.lanritor.file.view.TextInfo;

/**
 * Function:图片编辑
 * 
 */
public class PhotoEditorActivity extends BaseActivity implements
		View.OnClickListener, ColorPickerView.OnColorChangeListener,
		PicEditView.OnTextClickListener {
	private PicEditView picEditView;// 画板
	private ImageView drawSelectView;// 画笔
	private ImageView addTextSelectView;// 文字
	private ImageView cutSelectView;// 剪切
	private TextView sendPicView;// 最后的发送
	private RelativeLayout bottomBar;// 底部操作框布局
	private AppBarLayout topBar;// 头部ToolBar
	private ColorPickerView colorPickerView;// 颜色选择框
	private String picPath;

	/**
	 * The same key carries the source path in and the saved path back out.
	 */
	public static final String PAHT = "path";
	/**
	 * Request code used by runActivity; callers compare against it in onActivityResult.
	 */
	public static final int REQUEST_CODE = 9999;

	/**
	 * Set by hideAllViews and cleared by showAllViews.
	 */
	private boolean viewsHidden = false;// ToolBar 和下面操作栏是否隐藏
	private int editMode = 0;

	private RelativeLayout addTextContainer;// 添加文字的布局
	private TextView addTextCancelView;// 添加文字的取消
	private TextView addTextSubmitView;// 添加文字的完成
	private EditText addTextEdit;// 添加文字的编辑框

	/**
	 * Created in initAnimations on every onResume, so they are null until the first resume.
	 */
	TranslateAnimation slideDownAnim;
	TranslateAnimation slideUpAnim;
	TranslateAnimation slideRightAnim;
	TranslateAnimation slideUpInAnim;
	TranslateAnimation slideDownInAnim;
	TranslateAnimation slideLeftInAnim;
	MenuItem cancelMenuItem;

	// 剪切
	private RelativeLayout cutViewContainer;// 图片剪切布局
	private ImageView cutCancelView;// 取消剪切
	private ImageView cutOkView;// 完成剪切
	private ImageView cutRotateView;// 旋转剪切
	private TextView cutResetView;// 重置剪切

	/**
	 * Text and colour of the last newly added text, stored only on the add path of the submit
	 * button.
	 */
	private String textContent;
	private int textColor;

	/**
	 * Requires an Activity rather than a Context because the editor is started for a result with
	 * REQUEST_CODE.
	 */
	public static void runActivity(Activity activity, String path) {
		Intent intent = new Intent(activity, PhotoEditorActivity.class);
		intent.putExtra(PAHT, path);
		activity.startActivityForResult(intent, REQUEST_CODE);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_editor);
		// initViews assigns the inherited toolbar field and installs it as the action bar,
		// so it must run before the navigation icon is set below.
		initViews();
		initData();
		toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PhotoEditorActivity.this.onBackPressed();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilt on each resume because the colour picker slides take their start and end from
		// the picker's current getLeft and getY.
		initAnimations();
	}

	private void initViews() {
		picEditView = (PicEditView) findViewById(R.id.drawPic);
		drawSelectView = (ImageView) findViewById(R.id.picEditSelect);
		addTextSelectView = (ImageView) findViewById(R.id.addTextSelect);
		cutSelectView = (ImageView) findViewById(R.id.picCutSelect);
		addTextContainer = (RelativeLayout) findViewById(R.id.addTextContainer);
		addTextCancelView = (TextView) findViewById(R.id.addTextCancel);
		addTextSubmitView = (TextView) findViewById(R.id.addTextSubmit);
		addTextEdit = (EditText) findViewById(R.id.addText);

		cutViewContainer = (RelativeLayout) findViewById(R.id.cutViewContainer);
		cutCancelView = (ImageView) findViewById(R.id.cancelCut);
		cutOkView = (ImageView) findViewById(R.id.okCut);
		cutRotateView = (ImageView) findViewById(R.id.cutRotate);
		cutResetView = (TextView) findViewById(R.id.cutReset);
		drawSelectView.setOnClickListener(this);
		addTextSelectView.setOnClickListener(this);
		cutSelectView.setOnClickListener(this);
		addTextCancelView.setOnClickListener(this);
		addTextSubmitView.setOnClickListener(this);
		addTextContainer.setOnClickListener(this);
		sendPicView = (TextView) findViewById(R.id.sendPic);
		bottomBar = (RelativeLayout) findViewById(R.id.bottomBar);
		colorPickerView = (ColorPickerView) findViewById(R.id.colorPickerView);
		topBar = (AppBarLayout) findViewById(R.id.topBar);
		toolbar = (Toolbar) findViewById(R.id.mToolbar);
		colorPickerView.setOnColorChangeListener(this);
		cutCancelView.setOnClickListener(this);
		cutOkView.setOnClickListener(this);
		cutRotateView.setOnClickListener(this);
		cutResetView.setOnClickListener(this);

		picEditView.setOnTextClickListener(this);
		sendPicView.setOnClickListener(this);

		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle("图片编辑");
	}

	private void initData() {
		picPath = getIntent().getStringExtra(PAHT);
	}

	private void initAnimations() {
		float screenWidth = AndroidUtils.getDeviceScreenWidth();

		// Example: slideUpAnim moves from 0 to -200 px vertically over the 500 ms set below, and
		// setFillAfter keeps the view drawn at that end position.
		slideDownAnim = new TranslateAnimation(0, 0, 0, 200);
		slideUpAnim = new TranslateAnimation(0, 0, 0, -200);
		slideRightAnim = new TranslateAnimation(colorPickerView.getLeft(),
				screenWidth, colorPickerView.getY(), colorPickerView.getY());
		slideUpInAnim = new TranslateAnimation(0, 0, 200, 0);// 从下往上移动
		slideDownInAnim = new TranslateAnimation(0, 0, -200, 0);// 从上往下移动
		slideLeftInAnim = new TranslateAnimation(screenWidth,
				colorPickerView.getLeft(), colorPickerView.getY(),
				colorPickerView.getY());// 从右往左移动

		int duration = 500;
		slideDownAnim.setDuration(duration);
		slideUpAnim.setDuration(duration);
		slideRightAnim.setDuration(duration);
		slideUpInAnim.setDuration(duration);
		slideDownInAnim.setDuration(duration);
		slideLeftInAnim.setDuration(duration);

		slideDownAnim.setFillAfter(true);
		slideUpAnim.setFillAfter(true);
		slideRightAnim.setFillAfter(true);
		slideUpInAnim.setFillAfter(true);
		slideDownInAnim.setFillAfter(true);
		slideLeftInAnim.setFillAfter(true);

	}

	/**
	 * 加载菜单，获取取消菜单项并禁用
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.photo_edit_menu, menu);
		cancelMenuItem = menu.findItem(R.id.cancel);
		// Undo starts disabled; showCancel turns it on or off later.
		cancelMenuItem.setEnabled(false);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * 菜单选择事件
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.cancel) {

			// Undo is left entirely to picEditView.cancel.
			picEditView.cancel();

		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onColorChange(int color) {
		// One picked colour drives the brush, new text and the text being typed, so the typed
		// preview matches what will be placed.
		picEditView.setPaintColor(color);
		picEditView.setTextColor(color);
		addTextEdit.setTextColor(color);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// needsImageLoad makes the image load only on the first focus change; later focus changes
		// leave the picture alone.
		if (needsImageLoad) {
			needsImageLoad = false;
			picEditView.setImagePath(picPath);
		}
	}

	private boolean needsImageLoad = true;
	private boolean textEditing = false;

	@Override
	public void onClick(View v) {
		if (v == addTextSelectView) {
			// Adding text turns drawing off and opens the text panel empty in the picker's current
			// colour, taken from getColor of getColorIndex, and clears focus from placed texts.
			setDrawEditable(false);
			addTextShow("",
					colorPickerView.getColor(colorPickerView.getColorIndex()));
			picEditView.cleanTextFocus();
			bottomBar.setVisibility(View.GONE);
			topBar.setVisibility(View.GONE);
			hideAllViews();
		} else if (v == cutSelectView) {
			// Cropping also turns drawing off and hides the bars while the cut controls are shown.
			setDrawEditable(false);
			hideAllViews();
			cutViewContainer.setVisibility(View.VISIBLE);
			bottomBar.setVisibility(View.GONE);
			picEditView.setCutMode();
		} else if (v == addTextCancelView) {// 添加文字取消
			bottomBar.setVisibility(View.VISIBLE);
			addTextHide();
			// Cancelling throws away whatever was typed.
			addTextEdit.setText("");
			showAllViews();
		} else if (v == addTextSubmitView) {// 添加文字确定
			bottomBar.setVisibility(View.VISIBLE);
			addTextHide();
			// textEditing is true only after onTextClick; then the typed text replaces the tapped
			// text through changeText with null, otherwise a new text is added. It is reset so the
			// next submit adds again.
			if (textEditing) {
				picEditView.changeText(null, addTextEdit.getText().toString(),
						addTextEdit.getCurrentTextColor());
			} else {
				textColor = addTextEdit.getCurrentTextColor();
				textContent = addTextEdit.getText().toString();
				picEditView.addText(textContent, textColor);
			}
			textEditing = false;
			showAllViews();
		} else if (v == cutCancelView) {// 取消剪切
			// Cancel and confirm both close the cut controls and bring the bars back; only the
			// PicEditView call differs.
			picEditView.cancelCut();
			cutViewContainer.setVisibility(View.GONE);
			bottomBar.setVisibility(View.VISIBLE);
			showAllViews();
		} else if (v == cutOkView) {// 确认剪切
			picEditView.cutOk();
			cutViewContainer.setVisibility(View.GONE);
			bottomBar.setVisibility(View.VISIBLE);
			showAllViews();
		} else if (v == cutRotateView) {// 旋转
			picEditView.rotateBitmap();
		} else if (v == cutResetView) {// 重置裁剪框
			picEditView.resetCutMode();
			// After a reset, the reset button stays disabled until setCutResetVisiable(true) is
			// called again.
			setCutResetVisiable(false);
		} else if (v == sendPicView) {
			// Whatever path savePic returns is sent back under PAHT with RESULT_OK.
			String path = picEditView.savePic();
			Intent intent = new Intent();
			intent.putExtra(PAHT, path);
			setResult(RESULT_OK, intent);
			finish();
		} else if (v == drawSelectView) {
			// Toggles drawing by asking picEditView for its current mode.
			setDrawEditable(!picEditView.isDrawMode());
		}
	}

	public void hideAllViews() {
		// Slides the top bar up by 200 px and hides the toolbar, top bar and colour picker.
		topBar.startAnimation(slideUpAnim);
		colorPickerView.setVisibility(View.GONE);
		toolbar.setVisibility(View.GONE);
		topBar.setVisibility(View.GONE);
		viewsHidden = true;
	}

	public void showAllViews() {
		// Reverses hideAllViews, sliding the top bar in from 200 px above.
		topBar.startAnimation(slideDownInAnim);
		colorPickerView.setVisibility(View.VISIBLE);
		toolbar.setVisibility(View.VISIBLE);
		topBar.setVisibility(View.VISIBLE);
		viewsHidden = false;
	}

	public void showCancel(boolean show) {
		// Needs cancelMenuItem, which exists only after onCreateOptionsMenu has run.
		cancelMenuItem.setEnabled(show);
	}

	public void setCutResetVisiable(boolean visiable) {
		if (visiable) {
			// The reset text takes one colour when enabled and another when disabled.
			cutResetView.setTextColor(Color.parseColor("#289bf0"));
		} else {
			cutResetView.setTextColor(Color.parseColor("#666666"));
		}
		cutResetView.setEnabled(visiable);
	}

	public void addTextShow(String text, int color) {
		addTextEdit.setTextColor(color);
		// Prefilled text puts the cursor at its end: for "abc", setSelection(3).
		if (!TextUtils.isEmpty(text)) {
			addTextEdit.setText(text);
			addTextEdit.setSelection(text.length());
		} else {
			addTextEdit.setText("");
		}
		colorPickerView.setVisibility(View.GONE);
		bottomBar.setVisibility(View.GONE);
		addTextContainer.setVisibility(View.VISIBLE);
		addTextEdit.setVisibility(View.VISIBLE);
		// The edit field is made focusable and focused before the keyboard toggle, so typing goes
		// straight into it.
		addTextEdit.setFocusable(true);
		addTextEdit.setFocusableInTouchMode(true);
		addTextEdit.requestFocus();
		toggleSoftKeyboard();
	}

	public void addTextHide() {
		addTextContainer.setVisibility(View.GONE);
		addTextEdit.setVisibility(View.GONE);
		// Hides the keyboard for the edit field after hiding the panel.
		hideSoftKeyboard(addTextEdit);
	}

	public void setDrawEditable(boolean editable) {
		// The draw icon and the PicEditView mode always change together: draw mode when enabled,
		// null mode otherwise.
		if (editable) {
			drawSelectView.setImageResource(R.drawable.pic_draw_selected);
			picEditView.setDrawMode();
		} else {
			drawSelectView.setImageResource(R.drawable.pic_draw_unselected);
			picEditView.setNullMode();
		}
	}

	@Override
	public void onTextClick(TextInfo textInfo) {
		// Opens the text panel prefilled with the tapped text and its colour and sets textEditing,
		// so submit changes that text instead of adding one.
		addTextShow(textInfo.getText(), textInfo.color);
		hideAllViews();
		topBar.setVisibility(View.GONE);
		textEditing = true;
	}
}
