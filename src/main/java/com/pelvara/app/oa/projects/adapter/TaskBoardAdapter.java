/*
 * Binds a draggable, paged board view: each page is a task list with a header, and each item is a
 * task card. bindPageView builds a TaskBoardViewHolder per page, which shows either a normal board
 * or an "add board" page. From there users can rename, delete or create boards through PUT/POST
 * calls, and the BoardActionListener is told when boards change. bindItemView styles each card
 * through the static bindTaskCard and remembers the last clicked card in currentView, so
 * updateTask and removeCurrentView can refresh or drop it later. The holders also listen on the
 * default EventBus, and the adapter-wide handler and pendingFocusTask let a hidden keyboard close
 * an open rename editor.
 */
package com.pelvara.app.oa.projects.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.core.views.popup.PopupContainer;
import com.pelvara.app.oa.projects.draggedviewpager.DraggedViewPagerAdapter;
import com.pelvara.app.oa.projects.event.OnInputMethodManagerHideEvent;
import com.pelvara.app.oa.projects.event.OnProjectChangedEvent;
import com.pelvara.app.oa.projects.model.TaskBoardModel;
import com.pelvara.app.oa.projects.model.TaskDetail;
import com.pelvara.app.oa.projects.utils.ProjectPermissions;
import com.pelvara.app.oa.projects.utils.ProjectRouter;
import com.pelvara.design.SafeClickListener;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.lanritor.contact.UserMeta;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskBoardAdapter extends DraggedViewPagerAdapter<TaskBoardModel,TaskDetail> {
	/**
	 * Used for inflating, dialogs, toasts, REST calls and the loading overlay; the overlay is only
	 * shown when this is a RootActivity.
	 */
	private Context context;
	/**
	 * Permission mode passed to ProjectPermissions; it decides whether the board menu, rename,
	 * delete and create-task controls appear.
	 */
	private int mode;
	private BoardActionListener boardListener;
	/**
	 * Card view last clicked in bindItemView; updateTask and removeCurrentView act on it, so they
	 * do nothing until a card has been clicked.
	 */
	private View currentView;
	private Handler handler = new Handler();
	/**
	 * Delayed rebind queued by a holder when the keyboard hides during a rename; one field shared
	 * by every holder, so a newer request replaces an older one.
	 */
	private Runnable pendingFocusTask;

	public TaskBoardAdapter(Context context, List<TaskBoardModel> data, int rows, int type, int mode){
		super(data,rows,type);
		this.context = context;
		this.mode = mode;
	}

	public void setMode(int mode){
		this.mode = mode;
	}

	/**
	 * Picks the page layout: a board whose id is -1 is drawn as the "add board" page, and any
	 * other id as a normal task list.
	 */
	@Override
	public void bindPageView(View view, int position) {
		TaskBoardModel board = getPage(position);
		// A new holder is built on every bind, and each one registers itself on the EventBus in
		// its constructor.
		TaskBoardViewHolder holder = new TaskBoardViewHolder(view);
		if(board.id == -1){
			holder.bindAddBoard(board.projectId);
		}else{
			holder.bind(board);
		}
	}

	/**
	 * Gives each card LinearLayout margins of 1dp below and 6dp at the sides, fills it from the
	 * task at (page, row), and opens the task detail on click.
	 */
	@Override
	public void bindItemView(final View view, int pagePosition, int listPosition) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		LinearLayout.LayoutParams lp  = null;
		// Without existing params, the card fills the width and wraps its height; otherwise the
		// existing width and height are copied so only the margins change.
		if(params == null){
			lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}else {
			lp = new LinearLayout.LayoutParams(params);
		}
		lp.bottomMargin = AndroidUtils.dipToPx(1f);
		lp.leftMargin = AndroidUtils.dipToPx(6f);
		lp.rightMargin = AndroidUtils.dipToPx(6f);
		view.setLayoutParams(lp);
		final TaskDetail detail = getItem(pagePosition,listPosition);
		bindTaskCard(view,detail, new SafeClickListener() {
			@Override
			public void onSingleClick(View v) {
				// Recorded before navigating so a later updateTask or removeCurrentView knows
				// which card came from this click.
				currentView = view;
				ProjectRouter.openTaskDetail(context,detail.id);
			}
		});
	}
	/**
	 * Redraws the remembered card with fresh task data, for example after the detail screen
	 * changed it, and rebinds the click to the new detail's id.
	 */
	public void updateTask(final TaskDetail detail){
		if(currentView != null && detail != null) {
			bindTaskCard(currentView, detail, new SafeClickListener() {
				@Override
				public void onSingleClick(View view) {
					ProjectRouter.openTaskDetail(context, detail.id);
				}
			});
		}
	}
	/**
	 * Drops the remembered card from its parent only if that parent is a LinearLayout; currentView
	 * itself is not cleared.
	 */
	public void removeCurrentView(){
		if(currentView != null){
			ViewParent parent = currentView.getParent();
			if(parent instanceof LinearLayout){
				((LinearLayout)parent).removeView(currentView);
			}
		}
	}
	/**
	 * Fills a task card's views from the task and sets its click listener; it is static so other
	 * screens can reuse the same card layout.
	 */
	public static void bindTaskCard(View view, TaskDetail detail, View.OnClickListener listener){
		TextView priority = (TextView)view.findViewById(R.id.img_task_priority);
		// Priority 0 hides the badge, priority 1 uses the mid background, and any other value,
		// including negatives, uses the high background.
		if(detail.priority == 0){
			priority.setVisibility(View.GONE);
		}else if(detail.priority == 1){
			priority.setVisibility(View.VISIBLE);
			priority.setText("紧急");
			priority.setBackgroundResource(R.drawable.bg_task_priority_mid);
		}else{
			priority.setVisibility(View.VISIBLE);
			priority.setText("非常紧急");
			priority.setBackgroundResource(R.drawable.bg_task_priority_high);
		}
		TextView title = (TextView)view.findViewById(R.id.task_title);
		title.setText(detail.title);
		// Any status other than "0" greys the title and strikes it through; status "0" draws it
		// dark without the strike.
		if(!TextUtils.equals(detail.status,"0")){
			title.setTextColor(view.getResources().getColor(R.color.color_999999));
			title.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		}else {
			title.setTextColor(view.getResources().getColor(R.color.color_333333));
			title.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
		}
		LinearLayout avarLayout = (LinearLayout)view.findViewById(R.id.layout_avatar);
		// Avatars are cleared first because card views can be rebound with a different task.
		avarLayout.removeAllViews();
		int size = detail.principalIdsInfo == null ? 0 : detail.principalIdsInfo.size();
		final int MAX_COUNT = 3;
		if(size == 0){
			avarLayout.setVisibility(View.GONE);
		}else{
			avarLayout.setVisibility(View.VISIBLE);
		}
		// The break comes after the add, so up to four avatars are shown: indices 0 to 2 with the
		// user's picture and index 3 with a fixed resource image. For example, 6 principals give
		// views 0, 1, 2 and 3, each 22dp square and 3dp apart.
		for(int i =0 ;i<size;i++){
			View avatarView = createAvatarView(view.getContext(), detail.principalIdsInfo.get(i), i);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(AndroidUtils.dipToPx(22f), AndroidUtils.dipToPx(22f));
			if(i > 0){
				lp.leftMargin = AndroidUtils.dipToPx(3f);
			}
			avarLayout.addView(avatarView,lp);
			if(i == MAX_COUNT){
				break;
			}
		}
		TextView fileTv = (TextView)view.findViewById(R.id.file_count);
		// The file and child counters are hidden at zero. Child tasks show as completed/total, for
		// example "2/5".
		if(detail.fileAmount > 0    ){
			fileTv.setText(String.valueOf(detail.fileAmount));
			fileTv.setVisibility(View.VISIBLE);
		}else{
			fileTv.setVisibility(View.GONE);
		}
		TextView taskTv = (TextView)view.findViewById(R.id.child_count);
		if(detail.childTask > 0){
			taskTv.setText(detail.completedChildTask + "/" + detail.childTask);
			taskTv.setVisibility(View.VISIBLE);
		}else{
			taskTv.setVisibility(View.GONE);
		}
		TextView tvDueTime = (TextView)view.findViewById(R.id.tv_task_due_time);
		String dueTime = "";
		// dueDate must be a string of epoch milliseconds, because Long.valueOf parses it below and
		// throws NumberFormatException on anything else.
		if(!TextUtils.isEmpty(detail.dueDate)) {
			dueTime = detail.dueDate;
		}
      	boolean show = !TextUtils.isEmpty(dueTime);
      	if(!show){
      		tvDueTime.setVisibility(View.GONE);
      	}else{
			tvDueTime.setVisibility(View.VISIBLE);
			// Open tasks (status "0") turn red once the current time is past the due time, for
			// example due 1000 with now 2000; otherwise they are mid-grey. Other statuses are
			// always light grey.
			if(TextUtils.equals(detail.status,"0")) {
				tvDueTime.setText(DateUtils.formatDateIfNonZero(Long.valueOf(dueTime)) + "截止");
				if(System.currentTimeMillis() > Long.valueOf(dueTime)){
					tvDueTime.setTextColor(Color.parseColor("#FA4F4F"));
				}else{
					tvDueTime.setTextColor(view.getResources().getColor(R.color.color_666666));
				}
			}else{
				tvDueTime.setTextColor(view.getResources().getColor(R.color.color_999999));
				tvDueTime.setText(DateUtils.formatDateIfNonZero(Long.valueOf(dueTime)) + "截止");
			}
		}
		view.setOnClickListener(listener);
	}


	/**
	 * Builds a circular, fit-center avatar view. Index under 3 loads the user's small avatar over
	 * a placeholder; index 3 and above show a fixed resource image.
	 */
	private static View createAvatarView(Context context, UserMeta user, int index) {
		GenericDraweeHierarchyBuilder builder =
				new GenericDraweeHierarchyBuilder(context.getResources());
		builder.setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
		RoundingParams rp = new RoundingParams();

		rp.setRoundAsCircle(true);
		builder.setRoundingParams(rp);

		SimpleDraweeView imageView;
		if (index < 3) {
			builder.setPlaceholderImage(context.getResources().getDrawable(R.drawable.man100),
					ScalingUtils.ScaleType.FIT_CENTER);
			imageView = new SimpleDraweeView(context, builder.build());
			imageView.setImageURI(ImageUtil.getImageUrl(user.avatar,
					ImageUtil.ImageType.IAMGAE_SMALL));
		} else {
			imageView = new SimpleDraweeView(context, builder.build());
			imageView.setImageURI(Uri.parse("res:///2130838930"));
		}
		return imageView;
	}

	public void setBoardListener(BoardActionListener boardListener) {
		this.boardListener = boardListener;
	}


	/**
	 * Callbacks to the host: onCreateTask fires from the create-task row of a board, and
	 * onBoardsChanged after a board is created or deleted, so the host can reload.
	 */
	public interface BoardActionListener{
		void onCreateTask(TaskBoardModel board);
		void onBoardsChanged();
	}

	/**
	 * Holds one page's views and switches them between three states: read mode (bind), rename mode
	 * (showRename) and add-board mode (bindAddBoard/showCreateBoardInput).
	 */
	private class TaskBoardViewHolder {
		View itemView;
		TextView titleView;
		ImageView menuButton;
		LinearLayout createTaskLayout;
		LinearLayout commentLayout;
		ScrollView scrollView;
		TextView createBoardText;
		Button renameButton;
		EditText titleEdit;
		EditText createBoardEdit;
		Button cancelButton;
		Button createButton;
		public TaskBoardViewHolder(View itemView) {
			this.itemView = itemView;
			titleView = (TextView) itemView.findViewById(R.id.tv_title);
			menuButton =  (ImageView) itemView.findViewById(R.id.img_menu);
			createTaskLayout =  (LinearLayout) itemView.findViewById(R.id.ll_create_task);
			commentLayout =  (LinearLayout) itemView.findViewById(R.id.comment_layout_line);
			scrollView =  (ScrollView) itemView.findViewById(R.id.dvp_scroll_view);
			createBoardText =  (TextView) itemView.findViewById(R.id.tv_create_taskboard);
			renameButton =  (Button) itemView.findViewById(R.id.btn_rename);
			titleEdit =  (EditText) itemView.findViewById(R.id.et_title);
			createBoardEdit =  (EditText) itemView.findViewById(R.id.et_create_board);
			cancelButton =  (Button) itemView.findViewById(R.id.btn_cancle);
			createButton = (Button) itemView.findViewById(R.id.btn_create);
			// Registers for OnProjectChangedEvent and OnInputMethodManagerHideEvent through the
			// onEvent methods below; it is removed only by an OnProjectChangedEvent of type 3.
			EventBus.getDefault().register(this);
		}

		/**
		 * Puts the page in read mode and hides every rename and create-board control, which also
		 * ends a rename that is in progress.
		 */
		public void bind(final TaskBoardModel board){
			// Assumes createTaskLayout sits in a RelativeLayout, because the cast here throws
			// otherwise.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) createTaskLayout.getLayoutParams();
			// An empty board wraps its height and puts the create-task row right under the title.
			// A board with tasks fills the height, with the list under the title and the
			// create-task row pinned to the bottom.
			if (board.getData().isEmpty()) {
				itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
				params.addRule(RelativeLayout.BELOW, titleView.getId());
				scrollView.setVisibility(View.GONE);
			} else {
				itemView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
				scrollView.setVisibility(View.VISIBLE);
				((RelativeLayout.LayoutParams) scrollView.getLayoutParams()).addRule(RelativeLayout.BELOW, titleView.getId());
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
				params.addRule(RelativeLayout.BELOW, 0);
				params.topMargin = 0;
			}
			titleView.setVisibility(View.VISIBLE);
			titleView.setText(board.title);
			// The menu appears when the mode allows at least one of rename or delete; inside the
			// popup, each entry is shown only if its own permission holds.
			if(!ProjectPermissions.hasDeleteTaskBoardPermission(mode) && !ProjectPermissions.hasRenameTaskBoardPermission(mode)){
				menuButton.setVisibility(View.GONE);
			}else{
				menuButton.setVisibility(View.VISIBLE);
				menuButton.setOnClickListener(new SafeClickListener() {
					@Override
					public void onSingleClick(View v) {
						final PopupContainer popup = new PopupContainer(context);
						View contentView = LayoutInflater.from(context).inflate(R.layout.add2xml,null);
						popup.setContentView(contentView);
						final TextView rename = (TextView) contentView.findViewById(R.id.exist_contact_btn);
						if(ProjectPermissions.hasRenameTaskBoardPermission(mode)){
							rename.setText("重命名");
							rename.setTextColor(Color.BLACK);
							rename.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									showRename(board);
									popup.dismiss();
								}
							});
						}else{
							rename.setVisibility(View.GONE);
						}
						final TextView del = (TextView) contentView.findViewById(R.id.new_contact_btn);
						if (ProjectPermissions.hasDeleteTaskBoardPermission(mode)) {
							del.setText("删除列表");
							del.setTextColor(context.getResources().getColor(R.color.project_green));
							contentView.findViewById(R.id.new_contact_btn).setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									// Deleting needs a second confirmation; the popup is dismissed
									// right away, whatever the dialog answer.
									new MaterialDialog.Builder(context).content("确认删除该列表及任务吗?")
											.positiveText(context.getString(R.string.delete))
											.negativeText(context.getString(R.string.cancel))
											.onPositive(new MaterialDialog.SingleButtonCallback() {
												@Override
												public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
													deleteBoard(board);
												}
											}).build().show();
									popup.dismiss();
								}
							});
						}else{
							del.setVisibility(View.GONE);
						}
						// Moves the popup down by the nav height minus the button's bottom and a
						// further 15px.
						int frameNav = context.getResources().getDimensionPixelSize(R.dimen.nav_height);
						//显示位置
						popup.showAsDropDown(v,0, frameNav - v.getBottom() - 15);
					}
				});
			}
			// Without create permission, both the create-task row and the comment line are hidden.
			if(ProjectPermissions.hasCreateProjectTaskPermission(mode)){
				createTaskLayout.setVisibility(View.VISIBLE);
				commentLayout.setVisibility(View.VISIBLE);
				createTaskLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if(boardListener != null){
							boardListener.onCreateTask(board);
						}
					}
				});
			}else{
				createTaskLayout.setVisibility(View.GONE);
				commentLayout.setVisibility(View.GONE);
			}
			scrollView.setVisibility(board.getData().isEmpty() ? View.GONE : View.VISIBLE);
			createBoardText.setVisibility(View.GONE);
			renameButton.setVisibility(View.GONE);
			titleEdit.setVisibility(View.GONE);
			createBoardEdit.setVisibility(View.GONE);
			cancelButton.setVisibility(View.GONE);
			createButton.setVisibility(View.GONE);
		}
		/**
		 * Sends a PUT with the project id and board id. On success it clears the loading overlay
		 * and asks the listener to reload; on failure it shows the server message. A JSONException
		 * is only logged, so the request still goes out.
		 */
		private void deleteBoard(final TaskBoardModel board) {
			if(context instanceof RootActivity){
				((RootActivity) context).showLoading();
			}
			JSONObject params = new JSONObject();
			try {
				params.put("id", board.projectId);
				params.put("taskBoardId",board.id);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			PelvaraRestClient.putWithCallbacks(context, "project/projects/board/delete",
					null, params.toString(), new PelvaraRestClient.JsonCallback() {
						@Override
						public void onJsonValue(String s, Object o) {
							if(context instanceof RootActivity){
								((RootActivity) context).dismissLoading();
							}
							if(boardListener != null){
								boardListener.onBoardsChanged();
							}
						}
					}, new PelvaraRestClient.FailureCallback() {
						@Override
						public void onFailure(Context context1, int statusCode, String errorCode, String message) {
							if(context instanceof RootActivity){
								((RootActivity) context).dismissLoading();
							}
							Toast.makeText(context,message,Toast.LENGTH_SHORT).show();
						}
					});
		}

		/**
		 * Swaps the title for an editor holding the current name and tags the editor with the
		 * board, so a later keyboard-hide event can rebind the same board.
		 */
		private void showRename(final TaskBoardModel board) {
			((RelativeLayout.LayoutParams)scrollView.getLayoutParams())
					.addRule(RelativeLayout.BELOW, titleEdit.getId());
			titleView.setVisibility(View.GONE);
			menuButton.setVisibility(View.GONE);
			renameButton.setVisibility(View.VISIBLE);
			titleEdit.setVisibility(View.VISIBLE);
			titleEdit.setText(board.title);
			titleEdit.setTag(board);
			titleEdit.setFocusable(true);
			titleEdit.setFocusableInTouchMode(true);
			titleEdit.requestFocus();
			// The soft keyboard is requested 200ms later, after the focus request has had time to
			// settle.
			titleEdit.postDelayed(new Runnable() {
				@Override
				public void run() {
					InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(titleEdit, InputMethodManager.SHOW_IMPLICIT);
				}
			},200);
			// When the list is hidden or not yet measured, the create-task row is anchored under
			// the editor instead of the title.
			if(!scrollView.isShown() || scrollView.getMeasuredHeight() == 0){
				((RelativeLayout.LayoutParams)createTaskLayout.getLayoutParams())
						.addRule(RelativeLayout.BELOW, titleEdit.getId());
			}
			renameButton.setOnClickListener(new SafeClickListener() {
				@Override
				public void onSingleClick(View v) {
					// A keyboard hide may already have queued a rebind back to read mode; it is
					// cancelled so the editor stays while the rename request runs.
					if(pendingFocusTask != null){
						handler.removeCallbacks(pendingFocusTask);
						pendingFocusTask = null;
					}
					// Blank or whitespace-only names are rejected with a toast before any request
					// or loading overlay.
					String title = titleEdit.getText().toString().trim();
					if(TextUtils.isEmpty(title)){
						Toast.makeText(context,"请输入任务板名称",Toast.LENGTH_SHORT).show();
						return;
					}
					if(context instanceof RootActivity){
						((RootActivity) context).showLoading();
					}
					JSONObject params = new JSONObject();
					try {
						params.put("id", board.projectId);
						params.put("taskBoardId",board.id);
						params.put("title", titleEdit.getText().toString().trim());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					PelvaraRestClient.putWithCallbacks(context, "project/projects/board/rename", null, params.toString(),
							new PelvaraRestClient.JsonCallback() {
						@Override
						public void onJsonValue(String s, Object o) {
							if(context instanceof RootActivity){
								((RootActivity) context).dismissLoading();
							}
							// The local title only changes after the server accepts the rename,
							// and bind then returns the page to read mode.
							board.title = titleEdit.getText().toString().trim();
							bind(board);
						}
					}, new PelvaraRestClient.FailureCallback() {
						@Override
						public void onFailure(Context context1, int statusCode, String errorCode, String message) {
							if(context instanceof RootActivity){
								((RootActivity) context).dismissLoading();
							}
							Toast.makeText(context,message,Toast.LENGTH_SHORT).show();
						}
					});
				}
			});
		}

		/**
		 * Shows only the "create board" prompt, and clears any text left in the input from an
		 * earlier attempt.
		 */
		public void bindAddBoard(final long projectId){
			itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
			titleView.setVisibility(View.GONE);
			menuButton.setVisibility(View.GONE);
			createTaskLayout.setVisibility(View.GONE);
			commentLayout.setVisibility(View.GONE);
			scrollView.setVisibility(View.GONE);
			createBoardText.setVisibility(View.VISIBLE);

			// The whole page is the click target that opens the name input.
			itemView.setOnClickListener(new SafeClickListener() {
				@Override
				public void onSingleClick(View v) {
					showCreateBoardInput(projectId);
				}
			});

			renameButton.setVisibility(View.GONE);
			titleEdit.setVisibility(View.GONE);
			createBoardEdit.setVisibility(View.GONE);
			createBoardEdit.setText(null);
			cancelButton.setVisibility(View.GONE);
			createButton.setVisibility(View.GONE);
		}

		/**
		 * Opens the new-board input with cancel and create buttons; cancel goes back to the prompt
		 * through bindAddBoard.
		 */
		private void showCreateBoardInput(final long projectId) {

			createBoardText.setVisibility(View.GONE);

			createBoardEdit.setVisibility(View.VISIBLE);
			createBoardEdit.setTag(projectId);

			cancelButton.setVisibility(View.VISIBLE);

			createButton.setVisibility(View.VISIBLE);

			cancelButton.setOnClickListener(new SafeClickListener() {
				@Override
				public void onSingleClick(View v) {
					bindAddBoard(projectId);
				}
			});

			createButton.setOnClickListener(new SafeClickListener() {
				@Override
				public void onSingleClick(View v) {
					// Empty names are refused with a toast. Otherwise a POST sends the project id
					// and the trimmed title, and success only tells the listener to reload the
					// boards.
					String title = createBoardEdit.getText().toString().trim();
					if(TextUtils.isEmpty(title)){
						Toast.makeText(context,"请输入任务板名称",Toast.LENGTH_SHORT).show();
						return;
					}
					if(context instanceof RootActivity){
						((RootActivity) context).showLoading();
					}
					JSONObject params = new JSONObject();
					try {
						params.put("id", projectId);
						params.put("title", createBoardEdit.getText().toString().trim());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					PelvaraRestClient.postWithCallbacks(context, "project/projects/board/create", null, params.toString(),
							new PelvaraRestClient.JsonCallback() {
						@Override
						public void onJsonValue(String s, Object o) {
							if(context instanceof RootActivity){
								((RootActivity) context).dismissLoading();
							}
							if(boardListener != null){
								boardListener.onBoardsChanged();
							}
						}
					}, new PelvaraRestClient.FailureCallback() {
						@Override
						public void onFailure(Context context1, int statusCode, String errorCode, String message) {
							if(context instanceof RootActivity){
								((RootActivity) context).dismissLoading();
							}
							Toast.makeText(context,message,Toast.LENGTH_SHORT).show();
						}
					});
				}
			});
		}

		/**
		 * A type 3 project change unregisters this holder, so it stops receiving both event types.
		 */
		public void onEvent(OnProjectChangedEvent event) {
			if(event != null && event.type == 3){
				EventBus.getDefault().unregister(this);
			}
		}
		/**
		 * Only reacts when the keyboard that hid was serving this holder's rename editor.
		 */
		public void onEvent(OnInputMethodManagerHideEvent event) {
			if(event.preFocusedView == titleEdit){
				if(pendingFocusTask != null){
					handler.removeCallbacks(pendingFocusTask);
				}
				// Any earlier queued rebind is replaced, so only the latest hide triggers one.
				pendingFocusTask = new Runnable() {
					@Override
					public void run() {
						bind((TaskBoardModel) titleEdit.getTag());
					}
				};
				// After 500ms the page is rebound from the board stored in the editor tag, which
				// leaves rename mode unless the rename button cancelled it first.
				handler.postDelayed(pendingFocusTask,500);
			}
		}
	}

}
