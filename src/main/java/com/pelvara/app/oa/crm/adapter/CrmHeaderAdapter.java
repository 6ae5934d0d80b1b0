/*
 * Binds reply comments into ListView rows: author name and avatar, a friendly creation time, the
 * content with an optional coloured reply-to prefix, and attachments. Each inflated row gets its
 * own AttachmentContainer whose grid is added once to the row's attachment frame and reused when
 * the row is recycled. Avatar taps open the author's contact page, and taps on the reply icon pass
 * the row's ReplyModel to the listener set with setReplyClickListener. setChatList only replaces
 * the list, so the caller must refresh the adapter afterwards.
 */
package com.pelvara.app.oa.crm.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.util.LinkUtils;
import com.pelvara.app.oa.crm.model.ReplyModel;
import com.pelvara.app.oa.crm.util.CrmTextUtil;
import com.pelvara.design.SafeClickListener;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.UserContactDetailActivity;
import com.lanritor.contact.UserMeta;
import com.lanritor.file.view.AttachmentContainer;

import java.util.List;

public class CrmHeaderAdapter extends BaseAdapter {
	protected LayoutInflater layoutInflater;
	private Activity mContext;

	/**
	 * May be null until setChatList is called; getCount treats null as empty.
	 */
	private List<ReplyModel> chatList;

	public CrmHeaderAdapter(Activity context) {
		init(context);
	}

	private void init(Activity context) {
		mContext = context;
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setChatList(List<ReplyModel> chatList) {
		this.chatList = chatList;
	}

	@Override
	public int getCount() {
		return chatList != null ? chatList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Unlike getCount, this does not guard against a null list.
		return chatList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ReplyModel model = chatList.get(position);
		ReplyViewHolder holder;
		if (convertView == null) {
			holder = new ReplyViewHolder();
			convertView = layoutInflater.inflate(R.layout.crm_reply_item,
					parent, false);
			holder.photoView = (SimpleDraweeView) convertView
					.findViewById(R.id.photoView);
			holder.usernameText = (TextView) convertView
					.findViewById(R.id.username);
			holder.createTimeText = (TextView) convertView
					.findViewById(R.id.creatTime);
			holder.contentText = (TextView) convertView
					.findViewById(R.id.comment_content);
			holder.attachmentList = (FrameLayout) convertView
					.findViewById(R.id.attachment_list);
			// Built once per inflated row and kept in the holder, so its grid view is not added to
			// the frame again on rebind.
			holder.attachmentContainer = new AttachmentContainer(mContext,
					false);
			holder.attachmentList.addView(holder.attachmentContainer
					.getGridView());
			holder.replyImage = (ImageView) convertView
					.findViewById(R.id.imageview_reply);
			convertView.setTag(holder);
		} else {
			holder = (ReplyViewHolder) convertView.getTag();
		}

		final UserMeta creator = model.getCreatedByIdInfo();
		if (creator != null) {
			holder.usernameText.setText(creator.fullname);
		} else {
			// Replies with no creator info get a fixed fallback name.
			holder.usernameText.setText("佚名");
		}
		holder.createTimeText.setText(DateUtils.formatFriendlyDateTime(""
				+ model.getCreatedAt()));
		// A replyToId of 0 means a plain reply; otherwise, if the target's info is present, the
		// content is prefixed with the reply word and the target's name.
		if (model.getReplyToId() != 0) {
			UserMeta replyToMeta = model.getReplyToIdInfo();
			if (replyToMeta != null) {
				StringBuilder content = new StringBuilder("回复");
				content.append(replyToMeta.fullname);
				content.append(":");
				content.append(model.getContent());
				// The start of 2 skips the two-character reply prefix, so only the name is
				// coloured; a three-character name gives the range 2 to 5, before the colon.
				int start = 2;
				int end = start + replyToMeta.fullname.length();
				SpannableStringBuilder sb = StringUtils.colorRange(mContext
						.getResources().getColor(R.color.replay_to_color),
						content.toString(), start, end);

				holder.contentText
						.setText(sb);
			} else {
				holder.contentText.setText(model.getContent());
			}
		} else {
			String contentString = model.getContent();

			holder.contentText.setText(contentString);
		}
		// Runs after every setText branch so links are detected in the final text, the coloured
		// form included.
		LinkUtils.linkify(holder.contentText, mContext);
		if (creator == null) {
			// An empty URI clears the avatar so a recycled row doesn't show the previous author's
			// picture.
			holder.photoView.setImageURI("");
		} else {
			holder.photoView.setImageURI(ImageUtil.getImageUrl(creator.avatar,
					ImageUtil.ImageType.IAMGAE_SMALL));
		}

		holder.photoView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no creator the tap does nothing.
				if (creator != null) {
					UserContactDetailActivity.runActivity(mContext, creator.id);
				}
			}
		});
		// Both attachment setters run on every bind so recycled rows show this reply's files.
		holder.attachmentContainer.setPendingFiles(model.getNewAttachments());
		holder.attachmentContainer.setImagePaths(model.getAttachments());
		holder.replyImage.setOnClickListener(new SafeClickListener() {
			@Override
			public void onSingleClick(View v) {
				// The listener is optional and read at tap time, so one set after binding still
				// receives clicks.
				if (mReplyClickListener != null) {
					mReplyClickListener.onReplyClick(model);
				}
			}
		});
		// Attaches the shared text menu to the content view on each bind, labelled for reply
		// content.
		CrmTextUtil.bindTextMenu(mContext, convertView, holder.contentText, "回复内容");
		return convertView;
	}

	private static class ReplyViewHolder {
		SimpleDraweeView photoView;
		TextView usernameText;
		TextView createTimeText;
		TextView contentText;
		FrameLayout attachmentList;
		AttachmentContainer attachmentContainer;
		ImageView replyImage;

	}

	public void setReplyClickListener(ReplyClickListener l) {
		mReplyClickListener = l;
	}

	private ReplyClickListener mReplyClickListener;

	public interface ReplyClickListener {
		public void onReplyClick(ReplyModel model);
	}

}
