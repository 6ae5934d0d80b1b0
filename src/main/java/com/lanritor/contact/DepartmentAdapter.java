/*
 * Feeds department member rows to DepartmentInfoActivity, with two leading action cells (add,
 * delete toggle) when the current account may manage the department. isOwer is derived in
 * setmManager from the admin flag or from a match between the manager and the current user, and
 * both getCount and the position mapping in getView depend on it. editStatus switches rows between
 * plain display and showing delete buttons. Removals change userList in place and are reported
 * through DepartmentListener, and removing the manager is confirmed by a dialog first.
 */
package com.lanritor.contact;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.utils.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class DepartmentAdapter extends ArrayAdapter {

	public boolean editStatus;
	public boolean isCreate;
	public boolean isOwer;
	protected LayoutInflater layoutInflater;
	private DepartmentInfoActivity mContext;
	private ArrayList<Contact> userList;
	private Contact mManager;

	/**
	 * Recomputes isOwer and refreshes, because the owner flag changes the item count and shifts
	 * every member position by two.
	 */
	public void setmManager(Contact mManager) {
		this.mManager = mManager;
		isOwer = Account.getInstance().isAdmin() ||
				(this.mManager != null && TextUtils.equals(this.mManager.getSId(), Account.getInstance().getUserId()));
		notifyDataSetChanged();
	}

	public void setCreate(boolean create) {
		isCreate = create;
	}

	private DepartmentListener listener;

	public DepartmentListener getListener() {
		return listener;
	}

	public void setListener(DepartmentListener listener) {
		this.listener = listener;
	}

	public DepartmentAdapter(DepartmentInfoActivity context, ArrayList<Contact> userList) {
		// The layout resource passed here is not used, because getView inflates its own row
		// layout.
		super(context, -1);
		init(context);
		this.userList = userList;
	}

	private void init(DepartmentInfoActivity context) {
		this.mContext = context;
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public List<Contact> getUserList() {
		return userList;
	}

	/**
	 * Only replaces the reference; call notifyDataSetChanged afterwards for the rows to update.
	 */
	public void setUserList(ArrayList<Contact> userList) {
		this.userList = userList;
	}

	@Override
	public int getCount() {
		if (userList == null)
			return 0;
		// Owners get two extra cells at the front; for example, 5 members give a count of 7.
		return isOwer ? userList.size() + 2 : userList.size();
	}

	@Override
	public Object getItem(int i) {
		return i;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int i, View view, ViewGroup viewGroup) {
		ViewHolder holder;
		// Recycled rows keep their earlier visibility and listeners, so every branch below sets
		// them again.
		if (view == null) {
			holder = new ViewHolder();
			view = layoutInflater.inflate(R.layout.group_user_item, viewGroup, false);
			holder.avatar = (SimpleDraweeView) view.findViewById(R.id.user_photo);
			holder.nameText = (TextView) view.findViewById(R.id.user_name);
			holder.deleteButton = (ImageView) view.findViewById(R.id.image_delete);
			holder.roleText = (TextView) view.findViewById(R.id.user_role);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// the first two cells are the "add" and "delete" buttons for owners
		if (isOwer && i <= 1) {
			holder.deleteButton.setVisibility(View.GONE);
			holder.roleText.setVisibility(View.GONE);
			holder.nameText.setVisibility(View.INVISIBLE);

			// The add cell is hidden in delete mode; the delete cell stays visible, and a click on
			// it leaves delete mode.
			if (editStatus && i == 0) {
				holder.avatar.setVisibility(View.INVISIBLE);
			} else {
				holder.avatar.setVisibility(View.VISIBLE);
			}
			if (i == 0) {
				holder.avatar.setImageURI(Uri.parse("res:///" + R.drawable.report_add_picture));
				// In delete mode a tap here only leaves delete mode; otherwise it opens the
				// contact picker for multiple users and passes the ids already in the department.
				holder.avatar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (editStatus) {
							editStatus = !editStatus;
							DepartmentAdapter.this.notifyDataSetChanged();
						} else {
							ContactBookParam param = ContactBookParam.buildMultiUserSelectParam("添加部门成员", mContext);
							param.nCallerData = 1000;
							param.selectedGrayIds = Contact.extractIds(userList);
							ContactBookActivity.runActivity(mContext, param);
						}
					}
				});

			} else if (i == 1) {
				holder.avatar.setImageURI(Uri.parse("res:///" + R.drawable.report_delete_picture));
				holder.avatar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						editStatus = !editStatus;
						DepartmentAdapter.this.notifyDataSetChanged();
					}
				});
			}
		} else {
			// For owners, positions skip the two action cells, so position 2 maps to the first
			// member.
			final Contact contact = userList.get(isOwer ? i - 2 : i);

			// The manager's row never shows a delete button, even in delete mode.
			if (editStatus) {
				if (mManager != null && mManager.equals(contact)) {
					holder.deleteButton.setVisibility(View.GONE);
				} else {
					holder.deleteButton.setVisibility(View.VISIBLE);
				}

			} else {
				holder.deleteButton.setVisibility(View.GONE);
			}
			if (mManager != null && mManager.equals(contact)) {
				holder.roleText.setText(R.string.department_manager);
				holder.roleText.setVisibility(View.VISIBLE);
			} else {
				holder.roleText.setVisibility(View.GONE);
			}

			holder.avatar.setVisibility(View.VISIBLE);
			if(contact != null && !TextUtils.isEmpty(contact.getAvatar())){
				holder.avatar.setImageURI(Uri.parse(ImageUtil.getImageUrl(contact.getAvatar(), ImageUtil.ImageType.IAMGAE_SMALL)));
			}else {
				holder.avatar.setImageURI(Uri.parse("res:///" + R.drawable.man100));
			}
			holder.avatar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UserContactDetailActivity.runActivity(getContext(), contact.getSId());
				}
			});
			if (contact != null) {
				holder.nameText.setVisibility(View.VISIBLE);
				holder.nameText.setText(contact.getFullName());
			}

			holder.deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// In create mode removal is only local: the listener gets the remaining count
					// and whether the manager was removed.
					if (isCreate) {
						if (mManager != null && mManager.equals(contact)) {
							new MaterialDialog.Builder(mContext)
									.content("确定并删除部门负责人?")
									.positiveText(mContext.getString(R.string.delete))
									.negativeText(mContext.getString(R.string.cancel))
									.onPositive(new MaterialDialog.SingleButtonCallback() {
										@Override
										public void onClick(@NonNull MaterialDialog dialog,
												@NonNull DialogAction which) {
											userList.remove(contact);
											notifyDataSetChanged();
											if (listener != null) {
												listener.userDeleteInCreateModel(userList.size(), true);
											}
										}
									}).build().show();
						} else {
							userList.remove(contact);
							notifyDataSetChanged();
							if (listener != null) {
								listener.userDeleteInCreateModel(userList.size(), false);
							}
						}
					} else {
						if (mManager != null && mManager.equals(contact)) {
							new MaterialDialog.Builder(mContext)
									.content("确认并删除部门负责人?")
									.positiveText(mContext.getString(R.string.delete))
									.negativeText(mContext.getString(R.string.cancel))
									.onPositive(new MaterialDialog.SingleButtonCallback() {
										@Override
										public void onClick(@NonNull MaterialDialog dialog,
												@NonNull DialogAction which) {
											// list is the same object as userList, so the listener
											// receives the list after the contact is gone.
											ArrayList<Contact> list = userList;
											userList.remove(contact);
											notifyDataSetChanged();
											if (listener != null) {
												listener.userDeleteCallback(list, contact, true);
											}
										}
									}).build().show();
						} else {
							// On this path the contact is removed only when a listener is set, and
							// the adapter does not call notifyDataSetChanged itself.
							if (listener != null) {
								ArrayList<Contact> list = userList;
								list.remove(contact);
								listener.userDeleteCallback(list, contact, false);
							}
						}
					}
				}
			});

		}

		return view;
	}

	class ViewHolder {

		SimpleDraweeView avatar;
		TextView nameText;
		TextView roleText;
		ImageView deleteButton;
	}

	/**
	 * Notifies the owner of removals: userDeleteCallback for an existing department with the
	 * updated list, and userDeleteInCreateModel during creation with just the new size. delManager
	 * tells whether the removed contact was the manager.
	 */
	public static interface DepartmentListener {
		public void userDeleteCallback(ArrayList<Contact> list, Contact user, boolean delManager);

		public void userDeleteInCreateModel(int count, boolean delManager);
	}
}
