/*
 * Renders a chat conversation as a list of rows, picking one of five row layouts per position and
 * binding each ChatMessage into a recycled view holder. getView asks getItemViewType for the
 * layout and hands off to one builder per layout. It records the last row built and its position
 * so getConvertView can later find a given message's row on screen. The builders attach click and
 * long-click handlers that open detail screens, file previews, links or the message action menu,
 * or start voice playback. Voice playback shares playingMessage, the injected AudioPlayer and the
 * current status image between playAudio, updatePlayerState and playNextAudio, so setPlayer must
 * be called before any voice row can play.
 */
package com.pelvara.app.oa.chat;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.announce.activity.AnnouncementDetailActivity;
import com.pelvara.app.oa.app.MQTTAction;
import com.pelvara.app.oa.app.MessageAction;
import com.pelvara.app.oa.approval.activity.ApprovalDetailActivity;
import com.pelvara.app.oa.calendar.activity.ScheduleDetailActivity;
import com.pelvara.app.oa.chat.db.ChatListManager;
import com.pelvara.app.oa.chat.db.ChatMessageDao;
import com.pelvara.app.oa.chat.model.ChatContent;
import com.pelvara.app.oa.chat.model.ChatMessage;
import com.pelvara.app.oa.chat.view.CardMessageView;
import com.pelvara.app.oa.chat.view.UrlCardView;
import com.pelvara.app.oa.chat.voice.MessageActionMenu;
import com.pelvara.app.oa.collection.CollectionUtil;
import com.pelvara.app.oa.core.adapter.ImageListCacheAdapter;
import com.pelvara.app.oa.core.schema.UrlNavigator;
import com.pelvara.app.oa.core.util.LinkUtils;
import com.pelvara.app.oa.file.cache.LocalFileDao;
import com.pelvara.app.oa.file.preview.FilePreviewHelper;
import com.pelvara.app.oa.hybrid.HybridUriDispatch;
import com.pelvara.app.oa.networkdisk.NetDiskNavigator;
import com.pelvara.app.oa.networkdisk.util.FileUtils;
import com.pelvara.app.oa.outdoor.other.activity.ShowLocationActivity;
import com.pelvara.app.oa.report.templates.ReportDetailActivity;
import com.pelvara.app.oa.share.activity.ShareDetailActivity;
import com.pelvara.app.oa.webactivity.WebActivity;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.emoticon.EmoticonsTextView;
import com.pelvara.design.link.LinkHelper;
import com.pelvara.design.link.LinkRule;
import com.pelvara.lib.account.activity.InviteMembersActivity;
import com.pelvara.lib.account.activity.PendingAuditActivity;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.session.ServerEnv;
import com.pelvara.lib.sdk.audio.AudioDownloader;
import com.pelvara.lib.sdk.audio.AudioPlayer;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.statistic.StatisticFacade;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.GroupObj;
import com.lanritor.contact.UserContactDetailActivity;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.file.model.FileListBuilder;
import com.lanritor.file.util.FileStorage;
import com.lanritor.module.Router;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Extends ImageListCacheAdapter, which supplies getBitmap, getActionEmotionBitmap and getContext;
 * all image loading in the row builders goes through those calls.
 */
public class ChatDetailAdapter extends ImageListCacheAdapter {
	/**
	 * The five view-type constants run from 0 to 4 and must stay below getViewTypeCount, which
	 * returns 5, because ListView requires every getItemViewType result to lie in that range.
	 */
	private static final int LEFTTYPE = 0;
	private static final int RIGHTTYPE = 1;
	private static final int MSGCARDTYPE = 2;
	private static final int SYSTEMTYPE = 3;
	private static final int EMPTYTYPE = 4;

	/**
	 * 微密聊天会话
	 */
	public boolean isWeimi = false;
	/** 消息转发类型 */
	public int forwardType = 1;

	/**
	 * Held by reference to the caller's list, not copied; deleteMessage removes from it directly,
	 * and getCount adds one trailing slot after its last element.
	 */
	private List<ChatMessage> chatList;
	private SendListener sendListener;
	private boolean isGroupChat;
	public String targetId;
	/**
	 * Compiled lazily the first time a text containing '<' reaches buildHtmlLink, then reused for
	 * every later row.
	 */
	private Pattern mHtmlAPattern;
	/**
	 * Built once in init; each card image in buildMsgCardType gets its own hierarchy through
	 * build().
	 */
	private GenericDraweeHierarchyBuilder mHierarchyBuilder;
	private BaseActivity mContext;
	/**
	 * Filled once, on the first group mention found, from the members of the group named by
	 * targetId, and then reused for every later row of this adapter.
	 */
	private ArrayList<String> mMemberNames;
	/**
	 * Passed unchanged to every MessageActionMenu this adapter opens.
	 */
	private boolean isForSearchPage;

	protected LayoutInflater layoutInflater;

	/**
	 * Handed to each MessageActionMenu so the menu can report speaker mode changes.
	 */
	private MessageActionMenu.SpeakerModeListener voiceChangeListenner;

	/**
	 * 用于播放本地音频
	 */
	private AudioPlayer player;
	/**
	 * mLastConvertView and mLastPosition form the anchor that getConvertView uses to turn a list
	 * position into a child index; getView updates both for every non-empty row it returns.
	 */
	private View mLastConvertView;
	private int mLastPosition;
	/**
	 * Must be assigned by the owner; while it is null, getConvertView returns null and voice
	 * playback cannot show its progress spinner or animate the row.
	 */
	public ListView mListView;

	/**
	 * isGroupChat controls sender names and mention highlighting on incoming rows; isForSearchPage
	 * is only forwarded to the action menu.
	 */
	public ChatDetailAdapter(BaseActivity context, SendListener chatDetail,
			List<ChatMessage> messages, boolean isGroupChat, boolean isForSearchPage) {
		super(context);
		this.sendListener = chatDetail;
		this.chatList = messages;
		this.isGroupChat = isGroupChat;
		this.isForSearchPage = isForSearchPage;
		init(context);
	}

	/**
	 * Gets the inflater from the activity and prepares the image hierarchy used by card images:
	 * centered failure and placeholder drawables, with the loaded image scaled to fit centered.
	 */
	private void init(BaseActivity context) {
		this.mContext = context;
		this.layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mHierarchyBuilder = new GenericDraweeHierarchyBuilder(
				mContext.getResources())
				.setFailureImage(R.drawable.ic_fail_image, ScalingUtils.ScaleType.CENTER)
				.setPlaceholderImage(
						mContext.getResources().getDrawable(
								R.drawable.ic_loading_image), ScalingUtils.ScaleType.CENTER)
				.setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
	}

	public void setPlayer(AudioPlayer player) {
		this.player = player;
	}

	public void setVoiceChangeListenner(
			MessageActionMenu.SpeakerModeListener voiceChangeListenner) {
		this.voiceChangeListenner = voiceChangeListenner;
	}

	/**
	 * With three messages this returns 4; position 3 maps to EMPTYTYPE in getItemViewType, so
	 * getView never asks getItem for it. A null list gives zero rows, so getItemViewType is not
	 * reached.
	 */
	@Override
	public int getCount() {
		// 末尾多一个空白占位项
		return chatList != null ? chatList.size() + 1 : 0;
	}

	/**
	 * Returns null for the trailing empty slot, which getView never binds to a message.
	 */
	@Override
	public ChatMessage getItem(int posotion) {
		return chatList != null && posotion < chatList.size() ? chatList
				.get(posotion) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Uses the contact's avatar URL at medium size when it has one, otherwise the bundled default
	 * avatar resource.
	 */
	private void setAvatar(SimpleDraweeView view,
							final String userId) {
		Contact lContact = Contact.fromId(userId);
		if (!TextUtils.isEmpty(lContact.getAvatar())) {
			getBitmap(ImageUtil.getImageUrl(lContact.getAvatar(), ImageUtil.ImageType.IMAGE_MID),
					view, "avatar");
		} else {
			view.setImageURI(Uri.parse("res:///" + R.drawable.icon_default_avatar));
		}

		// Tapping any avatar, including one's own, opens that user's contact detail screen.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				UserContactDetailActivity.runActivity(mContext, userId);
			}
		});

		// Long-press inserts "@FullName " into the composer through atUser with start -1, except
		// on the current user's own avatar; it returns true in every case, so the long press is
		// always consumed.
		view.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				if (sendListener != null
						&& !Account.getInstance().isCurrentUserId(userId)) {
					sendListener.atUser("@" + Contact.fromId(userId).
							getFullName() + " ", -1);
				}
				return true;
			}
		});
	}

	/**
	 * sendStatus 2 shows the failed marker with a resend prompt, and 1 shows the sending spinner;
	 * any other value keeps the state left by resetViews, with the marker hidden and the spinner
	 * invisible.
	 */
	private void setChatStatus(ToViewHolder holder, final ChatMessage message) {
		if (message.sendStatus == 2) {// 发送失败
			holder.image_chat_status.setVisibility(View.VISIBLE);
			holder.image_chat_status.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// Confirming resend hands the same ChatMessage object back to
					// sendListener.sendMessage; the row itself is not changed here.
					new AlertDialog.Builder(mContext)
							.setMessage("重发该消息？")
							.setIcon(R.drawable.icon)
							.setPositiveButton("重发",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											if (sendListener != null) {
												sendListener.sendMessage(message);
											}
										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										// Cancel only closes the dialog, which AlertDialog does on
										// any button press.
										@Override
										public void onClick(DialogInterface dialog,
												int which) {

										}
									}).create().show();
				}
			});
		} else if (message.sendStatus == 1) {
			holder.progress_chat_status.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 聊天消息解析样式，处理链接和@用户
	 * 
	 * @param textView
	 * @param text
	 * @param isFromMe 是否是自己发的。自己发的消息，链接显示的颜色需要处理
	 */
	private void buildLinks(TextView textView, final String text,
			boolean isFromMe, Context ctx) {
		// Own messages get only the default rules built with the true flag. Incoming messages get
		// the default rules, then keyword and anchor rules when isWeimi, then mention rules in
		// group chats.
		List<LinkRule> links = new ArrayList<>();
		if (isFromMe) {
			links.addAll(LinkUtils.createLinkRules(ctx, true));
		} else {
			links.addAll(LinkUtils.createLinkRules(ctx, false));
			if (isWeimi && !TextUtils.isEmpty(text)) {
				buildWeimiLink(text, links);
				// Anchors are replaced by their display text, so the text view now holds different
				// text, and the offset-based rules created alongside refer to positions in this
				// new text.
				String newText = buildHtmlLink(text, links);
				textView.setText(newText);
			}
			// Mentions are highlighted only on incoming messages in group chats, and always with
			// the incoming colour because false is passed here.
			if (isGroupChat) {
				buildAtMembers(textView, text, false, links);
			}
		}
		// LinkHelper is attached only when at least one rule was collected.
		if (links.size() > 0) {
			LinkHelper helper = LinkHelper.attach(textView);
			helper.addRules(links);
			helper.apply();
		}
	}

	/**
	 * 处理@人名效果，读取字符串中@开头到空格为止的名字，匹配群内成员中的名字
	 * 
	 * @param textView
	 * @param text
	 * @param isFromMe 是否是自己发的。自己发的消息，@的颜色需要处理
	 */
	private void buildAtMembers(TextView textView, String text,
			boolean isFromMe, List<LinkRule> linkRules) {
		// Cheap exit before any scanning or group lookup when the text has no '@'.
		if (text.indexOf('@') < 0) {
			return;
		}

		// Each mention runs from an '@' up to the next space, exclusive, or to the end of the
		// text. For "@Ann hi @Bob" the ranges are [0,4) and [8,12).
		int p = 0;
		ArrayList<TextRange> atRanges = new ArrayList<>();
		while (p < text.length()) {
			int pos = text.indexOf('@', p);
			if (pos < 0) {
				break;
			}

			int posEnd = text.indexOf(' ', pos + 1);
			if (posEnd < 0) {
				posEnd = text.length();
			}
			// An '@' followed directly by a space, or sitting at the very end, ends the whole
			// scan, so mentions after it in the same text are not collected. For "a @ @Bob" no
			// range is recorded.
			if (posEnd - pos <= 1) {
				break;
			}

			atRanges.add(new TextRange(pos, posEnd));
			// The next search starts at the terminating space, which cannot be an '@', so the loop
			// always advances.
			p = posEnd;
		}
		if (atRanges.size() == 0) {
			return;
		}

		// targetId must hold the group id before the first group text is rendered, because the
		// member list is built from it only once.
		if (mMemberNames == null) {
			GroupObj lGroup = GroupObj.fromGroupId(targetId);
			mMemberNames = new ArrayList<>();
			for (Long memberId : lGroup.getMembers()) {
				Contact contact = Contact.fromId(memberId.longValue());
				mMemberNames.add(contact.getFullName());
			}
		}

		// The white colour is used for mentions in one's own bubbles and the blue one for others'
		// bubbles; underline follows the same flag.
		int rangeColor;
		if (isFromMe) {
			rangeColor = textView.getContext().getResources()
					.getColor(R.color.color_white);
		} else {
			rangeColor = textView.getContext().getResources()
					.getColor(R.color.official_blue);
		}
		// The name is the text between the '@' and the range end. Only an exact full member name
		// or the literal everyone word "所有人" becomes a rule, so a name containing a space never
		// matches.
		for (TextRange range : atRanges) {
			String at = text.substring(range.start + 1, range.end);
			if (mMemberNames.indexOf(at) >= 0 || "所有人".equals(at)) {
				String rangeText;
				// The rule text keeps the trailing space when there is one: "@Ann hi" yields "@Ann
				// ", while "hi @Bob" yields "@Bob".
				if (range.end < text.length()) {
					rangeText = text.substring(range.start, range.end + 1);
				} else {
					rangeText = text.substring(range.start, text.length());
				}
				LinkRule rule = new LinkRule(rangeText);
				rule.setTextColor(rangeColor);
				rule.setUnderline(isFromMe);
				linkRules.add(rule);
			}
		}
	}

	/**
	 * start is the index of the '@', and end is the exclusive index of the terminating space or
	 * the text length.
	 */
	static class TextRange {
		public int start;
		public int end;

		public TextRange(int start, int end) {
			this.start = start;
			this.end = end;
		}
	}

	/**
	 * Returns early unless one of the three fixed phrases occurs in the text.
	 */
	private void buildWeimiLink(String text, List<LinkRule> links) {
		if (!text.contains("点击此处进行审核") && !text.contains("邀请你的同事")
				&& !text.contains("《开始使用奇鱼光谱》")) {
			return;
		}

		// The phrases are tried in order and only the first one found becomes a link, so a text
		// containing two of them gets just one rule.
		LinkRule rule = null;
		if (text.contains("点击此处进行审核")) {
			rule = new LinkRule("点击此处进行审核");
			rule.setClickListener(new LinkRule.OnLinkClickListener() {
				@Override
				public void onLinkClick(String clickedString) {
					mContext.startActivity(new Intent(mContext,
							PendingAuditActivity.class));
				}
			});
		} else if (text.contains("邀请你的同事")) {
			rule = new LinkRule("邀请你的同事");
			rule.setClickListener(new LinkRule.OnLinkClickListener() {
				@Override
				public void onLinkClick(String clickedString) {
					mContext.startActivity(new Intent(mContext,
							InviteMembersActivity.class));
				}
			});
		} else if(text.contains("《开始使用奇鱼光谱》")) {
			rule = new LinkRule("《开始使用奇鱼光谱》");
			rule.setClickListener(new LinkRule.OnLinkClickListener() {
				@Override
				public void onLinkClick(String clickedString) {
					// Opens a web page built from the account's SSL base URL plus a fixed path,
					// titled with the same phrase.
					WebActivity.navWebActivity(mContext,
							Account.getInstance().getSslHttpUrl() +
							"/h5/wbginfo/index.html",
							"开始使用奇鱼光谱");
				}
			});
		}
		if (rule != null) {
			links.add(rule);
		}
	}

	/**
	 * Text without '<' is returned unchanged and no rules are added.
	 */
	private String buildHtmlLink(final String text, List<LinkRule> links) {
		if (text.indexOf('<') < 0) {
			return text;
		}

		// The pattern is non-greedy and case-insensitive, and matches only the exact form <a
		// href="...">label</a> with double quotes and no other attributes.
		if (mHtmlAPattern == null) {
			mHtmlAPattern = Pattern.compile("<a href=\"(.+?)\">(.+?)</a>",
					Pattern.CASE_INSENSITIVE);
		}
		// The matcher runs over the original text while edits go into a copy; changedLen counts
		// the characters removed so far, which maps original offsets into the edited copy.
		Matcher lMatcher = mHtmlAPattern.matcher(text);
		StringBuilder newText = new StringBuilder(text);
		int changedLen = 0;
		final int color = mContext.getResources()
				.getColor(R.color.official_blue);
		while (lMatcher.find()) {
			try {
				String matchStr = lMatcher.group();
				final String href = lMatcher.group(1);
				String showLink = lMatcher.group(2);
				// For x<a href="u">go</a>y the match spans 1..19; it is replaced by "go",
				// changedLen becomes 16, and the rule covers 1..3 in "xgoy". An anchor that
				// started at 20 would then map to 4.
				int start = lMatcher.start();
				int end = lMatcher.end();
				if (matchStr == null || showLink == null || href == null) {
					continue;
				}

				// Replace the "<a href>" string with actual show string.
				int newStart = start - changedLen;
				newText.replace(newStart, end - changedLen, showLink);
				changedLen += (end - start - showLink.length());

				LinkRule rule = new LinkRule(newStart, newStart + showLink.length());
				rule.setTextColor(color);
				rule.setUnderline(false);
				// Clicking the label opens the captured href through UrlNavigator.openUrlDefault.
				rule.setClickListener(new LinkRule.OnLinkClickListener() {
					@Override
					public void onLinkClick(String clickedString) {
						UrlNavigator.openUrlDefault(href);
					}
				});
				links.add(rule);
			} catch (Exception e) {
				continue;
			}
		}
		return newText.toString();
	}

	/**
	 * ----------------左边的item-----------------------------------
	 */
	private View buildLeftType(ChatMessage chatMessage, View convertView,
			ViewGroup parent) {
		// The row view is inflated once and its holder kept in the tag. A reused row is reset
		// first, so sections shown for the previous message type do not remain visible for this
		// one.
		FromViewHolder holder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.chat_item_left,
					parent, false);
			holder = new FromViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (FromViewHolder) convertView.getTag();
			holder.resetViews();
		}

		if (chatMessage.showCreateTime) {
			holder.textview_chat_time.setText(DateUtils
					.formatSmartDate(chatMessage.createdAt));
			holder.textview_chat_time.setVisibility(View.VISIBLE);
		}
		// hideHistoryMessageTip is signalled on every bind of a row that carries the history tip,
		// not only the first.
		if (chatMessage.showHistoryTip) {
			holder.textview_unread_tip.setText(R.string.history_unread_tip);
			holder.textview_unread_tip.setVisibility(View.VISIBLE);
			if (sendListener != null) {
				sendListener.hideHistoryMessageTip();
			}
		}
		// resetViews put back the static voice icon, so a recycled row for the message currently
		// playing gets the animated drawable again here.
		if (isPlayingAudio(chatMessage.id)) {
			holder.imageview_audio_play
					.setImageResource(R.drawable.voice_left_action);
			((AnimationDrawable) holder.imageview_audio_play.getDrawable()).start();
		}
		setAvatar(holder.imageview_author_icon, chatMessage.sourceId);
		// A sender name appears only in group chats and only when the contact has a non-empty full
		// name; otherwise the name view is removed from layout.
		if (!isGroupChat) {
			holder.textview_chat_username.setVisibility(View.GONE);
		} else {
			String name = Contact.fromId(chatMessage.sourceId).getFullName();
			if (!TextUtils.isEmpty(name)) {
				holder.textview_chat_username.setText(name);
			} else {
				holder.textview_chat_username.setVisibility(View.GONE);
			}
		}

		// Click and long-click handlers are attached to the content container before the type
		// branch, so they apply to every message type.
		itemClickAction(holder.layout_chat_content, chatMessage);
		if (chatMessage.isImage()) {
			holder.layout_content_img.setVisibility(View.VISIBLE);
			holder.layout_content.setVisibility(View.GONE);

			holder.iamge_chat_content.setVisibility(View.VISIBLE);
			setImageLayout(chatMessage, holder.iamge_chat_content);
			// Incoming images always load the "-mid" server variant; unlike outgoing rows, no
			// local file is checked.
			String url = ServerEnv.buildQiniuUrl(chatMessage.getResId()) + "-mid";
			getBitmap(url, holder.iamge_chat_content, 0);
		} else if (chatMessage.isActionEmotion()) {
			holder.layout_content_action_emotion.setVisibility(View.VISIBLE);
			holder.layout_content.setVisibility(View.GONE);

			holder.action_emotion_chat_content.setVisibility(View.VISIBLE);
			getActionEmotionBitmap(chatMessage.getResId(),
					holder.action_emotion_chat_content);
		} else if (chatMessage.isText()) {
			String text = chatMessage.getText();
			holder.textview_chat_content.setVisibility(View.VISIBLE);
			holder.textview_chat_content.setText(text);
			buildLinks(holder.textview_chat_content, text, false, mContext);
		} else if (chatMessage.isWeiMiVoice()) {
			String text = chatMessage.chatContent.content;
			holder.textview_chat_content.setVisibility(View.VISIBLE);
			holder.textview_chat_content.setText(text);
			buildLinks(holder.textview_chat_content, text, false, mContext);
		} else if (chatMessage.isDocument()) {
			holder.layout_file_content.setVisibility(View.VISIBLE);
			holder.layout_content.setVisibility(View.GONE);

			if (!TextUtils.isEmpty(chatMessage.getResName())) {
				holder.imageview_type_icon.setImageURI(Uri.parse("res:///"
						+ FileUtils.getFileIconRes(chatMessage.getResName())));
				holder.textview_file_title
						.setText(filterFileName(chatMessage.getResName()));
				// The stored length string is parsed to a number only for display; the downloaded
				// or not-downloaded label depends on whether a local copy exists under the
				// attachment directory with this file name.
				long len = StringUtils.toLong(chatMessage.chatContent.length);
				holder.textview_file_length
						.setText(FileUtils.formatFileSize(len));
				if (LocalFileDao.getInstance().hasFile(chatMessage.getResId(),
						chatMessage.getResName(), FileStorage.attachmentDir + chatMessage.getResName())) {
					holder.textview_file_status.setText("已下载");
					holder.textview_file_status.setTextColor(0xff999999);
				} else {
					holder.textview_file_status.setText("未下载");
					holder.textview_file_status.setTextColor(0xff289bf0);
				}
			}
		} else if (chatMessage.isAudio()) {
			holder.layout_audio_content.setVisibility(View.VISIBLE);
			// Bubble width is 50 dp plus 5 pixels per whole second, since the int cast applies
			// before the multiply. At density 2, a duration of "12.7" gives 100 + 60 = 160 px.
			holder.layout_audio_content.getLayoutParams().width = AndroidUtils
					.dipToPx(50.0F) + (int) StringUtils.toFloat((chatMessage.chatContent.duration)) * 5;
			// A messageStatus of 0 shows the marker on incoming voice messages; playAudio switches
			// it to 1 on first play.
			if (chatMessage.messageStatus == 0) {
				holder.image_chat_status.setVisibility(View.VISIBLE);
			}
			holder.textview_audio_duration.setText(StringUtils
					.formatSecondsQuote(chatMessage.chatContent.duration));
		} else if (chatMessage.isPosition()) {
			holder.layout_position_content.setVisibility(View.VISIBLE);
			holder.layout_content.setVisibility(View.GONE);

			getBitmap(ImageUtil.getImageUrl(ServerEnv.buildQiniuUrl(chatMessage.getResId()),
					ImageUtil.ImageType.IMAGE_MID),
					holder.position_chat_content, 0);
			holder.position_title.setText(chatMessage.getPoiTitle());
		} else if (chatMessage.isJoinGroupMsg()) {
			holder.layout_join_group.setVisibility(View.VISIBLE);
			holder.textview_chat_content.setVisibility(View.GONE);
			holder.tv_group_title.setText(chatMessage.chatContent.title);
			holder.tv_group_name.setText(chatMessage.chatContent.groupName);
			String url = ImageUtil.getImageUrl(
					ServerEnv.buildQiniuUrl(chatMessage.chatContent.avatar),
					ImageUtil.ImageType.IAMGAE_SMALL);
			getBitmap(url, holder.iv_group_image, "avatar", 0);
		} else if (chatMessage.isWeiMiOnlyWeb()) {
			holder.textview_chat_content.setVisibility(View.VISIBLE);
			holder.textview_chat_content.setText(R.string.only_support_in_web);
		} else if (chatMessage.isCardMessage()) {
			holder.layout_content.setVisibility(View.GONE);
			holder.cardMessageView.setVisibility(View.VISIBLE);
			buildCardView(chatMessage, holder.cardMessageView);
		} else if (chatMessage.isUrlCardMessage()) {
			holder.layout_content.setVisibility(View.GONE);
			holder.urlCardView.setVisibility(View.VISIBLE);
			buildUrlCardView(chatMessage, holder.urlCardView);
		} else {
			holder.textview_chat_content.setVisibility(View.VISIBLE);
			holder.textview_chat_content
					.setText(R.string.not_support_message_type);
		}
		return convertView;
	}

	/**
	 * ----------------右边的item--------------------------------------
	 */
	private View buildRightType(ChatMessage chatMessage, View convertView,
			ViewGroup parent) {
		// Same inflate-or-reuse pattern as the left row, with the outgoing layout and its holder.
		ToViewHolder holder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.chat_item_right,
					parent, false);
			holder = new ToViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ToViewHolder) convertView.getTag();
			holder.resetViews();
		}

		if (chatMessage.showCreateTime) {
			holder.textview_chat_time.setText(DateUtils
					.formatSmartDate(chatMessage.createdAt));
			holder.textview_chat_time.setVisibility(View.VISIBLE);
		}
		// Restores the animated outgoing voice icon when this message is the one now playing.
		if (isPlayingAudio(chatMessage.id)) {
			holder.imageview_audio_play
					.setImageResource(R.drawable.voice_right_action);
			((AnimationDrawable) holder.imageview_audio_play.getDrawable()).start();
		}
		// Only outgoing rows show the send status, because only they carry the status views.
		setChatStatus(holder, chatMessage);

		itemClickAction(holder.layout_chat_content, chatMessage);
		setAvatar(holder.imageview_author_icon, chatMessage.sourceId);

		if (chatMessage.isImage()) {
			holder.layout_content_img.setVisibility(View.VISIBLE);
			holder.layout_content.setVisibility(View.GONE);

			holder.textview_chat_content.setVisibility(View.GONE);
			holder.iamge_chat_content.setVisibility(View.VISIBLE);

			setImageLayout(chatMessage, holder.iamge_chat_content);
			if (!TextUtils.isEmpty(chatMessage.chatContent.localPath)
					&& new File(chatMessage.chatContent.localPath).exists()) {
				getBitmap("file://" + chatMessage.chatContent.localPath,
						holder.iamge_chat_content, 1);
			} else if (!TextUtils.isEmpty(chatMessage.getResId())) {
				String url = ServerEnv.buildQiniuUrl(chatMessage.getResId());
				url = url + "-mid";
				getBitmap(url, holder.iamge_chat_content, 1);
			}
		} else if (chatMessage.isActionEmotion()) {
			holder.layout_content_action_emotion.setVisibility(View.VISIBLE);
			holder.layout_content.setVisibility(View.GONE);
			holder.action_emotion_chat_content.setVisibility(View.VISIBLE);
			getActionEmotionBitmap(chatMessage.getResId(),
					holder.action_emotion_chat_content);
		} else if (chatMessage.isText()) {
			// Own text gets only the default link rules; mention and keyword handling apply to
			// incoming rows only.
			final String text = chatMessage.getText();
			holder.textview_chat_content.setVisibility(View.VISIBLE);
			holder.textview_chat_content.setText(chatMessage.getText());
			buildLinks(holder.textview_chat_content, text, true, mContext);
		} else if (chatMessage.isDocument()) {
			holder.layout_content.setVisibility(View.GONE);
			holder.layout_file_content.setVisibility(View.VISIBLE);

			if (!TextUtils.isEmpty(chatMessage.getResName())) {
				holder.imageview_type_icon.setImageURI(Uri.parse("res:///"
						+ FileUtils.getFileIconRes(chatMessage.getResName())));
				holder.textview_file_title
						.setText(filterFileName(chatMessage.getResName()));
				long len = StringUtils.toLong(chatMessage.chatContent.length);
				holder.textview_file_length
						.setText(FileUtils.formatFileSize(len));
				if (LocalFileDao.getInstance().hasFile(chatMessage.getResId(),
						chatMessage.getResName(), FileStorage.attachmentDir + chatMessage.getResName())) {
					holder.textview_file_status.setText("已下载");
					holder.textview_file_status.setTextColor(0xff999999);
				} else {
					holder.textview_file_status.setText("未下载");
					holder.textview_file_status.setTextColor(0xff289bf0);
				}
			}
		} else if (chatMessage.isAudio()) {
			holder.layout_audio_content.setVisibility(View.VISIBLE);
			holder.layout_audio_content.setVisibility(View.VISIBLE);
			// Same width formula as incoming voice bubbles; outgoing voice rows show no
			// not-yet-played marker.
			holder.layout_audio_content.getLayoutParams().width = AndroidUtils
					.dipToPx(50.0F) + (int) StringUtils.toFloat((chatMessage.chatContent.duration)) * 5;
			holder.textview_audio_duration.setText(StringUtils
					.formatSecondsQuote(chatMessage.chatContent.duration));
		} else if (chatMessage.isPosition()) {
			holder.layout_position_content.setVisibility(View.VISIBLE);
			holder.layout_content.setVisibility(View.GONE);

			// Like images, a position snapshot prefers an existing local file and falls back to
			// the medium-size server image.
			if (!TextUtils.isEmpty(chatMessage.chatContent.localPath)
					&& new File(chatMessage.chatContent.localPath).exists()) {
				getBitmap("file://" + chatMessage.chatContent.localPath,
						holder.position_chat_content, 1);
			} else if (!TextUtils.isEmpty(chatMessage.getResId())) {
				String u = ImageUtil.getImageUrl(ServerEnv.buildQiniuUrl(chatMessage.getResId()),
						ImageUtil.ImageType.IMAGE_MID);
				getBitmap(u, holder.position_chat_content, 1);
			}
			holder.position_title.setText(chatMessage.getPoiTitle());
		} else if (chatMessage.isJoinGroupMsg()) {
			holder.layout_join_group.setVisibility(View.VISIBLE);
			holder.layout_content.setVisibility(View.GONE);
			holder.tv_group_title.setText(chatMessage.chatContent.title);
			holder.tv_group_name.setText(chatMessage.chatContent.groupName);
			String u = ImageUtil.getImageUrl(
					ServerEnv.buildQiniuUrl(chatMessage.chatContent.avatar),
					ImageUtil.ImageType.IAMGAE_SMALL);
			getBitmap(u, holder.iv_group_image, "avatar", 1);
		} else if (chatMessage.isCardMessage()) {
			holder.layout_content.setVisibility(View.GONE);
			holder.cardMessageView.setVisibility(View.VISIBLE);
			buildCardView(chatMessage, holder.cardMessageView);
		} else if (chatMessage.isUrlCardMessage()) {
			holder.layout_content.setVisibility(View.GONE);
			holder.urlCardView.setVisibility(View.VISIBLE);
			buildUrlCardView(chatMessage, holder.urlCardView);
		} else {
			holder.textview_chat_content.setVisibility(View.VISIBLE);
			holder.textview_chat_content
					.setText(R.string.not_support_message_type);
		}
		return convertView;
	}

	/**
	 * 文件名的长度超过一定数值，中间加上省略号（名字不能换行）
	 */
	public String filterFileName(String nameString) {
		String newNameString = nameString;
		if (nameString != null) {
			if (nameString.length() >= 30) {
				int index = nameString.lastIndexOf(".");
				if (index == -1) {
					newNameString = nameString.substring(0, 28) + "...";
				} else {
					newNameString = nameString.substring(0, 26) + ".."
							+ nameString.substring(index);
				}
			}
		}
		return newNameString;
	}

	/**
	 * Passes title, url, image, avatar, name and content to the card view, in that order.
	 */
	private void buildUrlCardView(ChatMessage chatMessage, UrlCardView urlCardView) {
		urlCardView.setData(chatMessage.chatContent.title,
				chatMessage.chatContent.url, chatMessage.chatContent.image,
				chatMessage.chatContent.avatar, chatMessage.chatContent.name,
				chatMessage.chatContent.content);
	}

	private void buildCardView(ChatMessage chatMessage, CardMessageView cardMessageView) {
		// The icons are picked by array index, so their order must match the indexes used in the
		// branches below.
		int[] icons = {
				R.drawable.im_report_card_icon,
				R.drawable.im_task_card_icon,
				R.drawable.im_date_card_icon,
				R.drawable.im_vote_card_icon,
				R.drawable.im_share_card_icon,
				R.drawable.im_notice_card_icon,
				R.drawable.im_outdoor_card_icon
		};
		// Each objectType code picks an icon, a label and the fields shown. An attach value of "1"
		// sets the added flag; codes other than these eight leave the card's contents as they
		// were.
		if ("101".equals(chatMessage.chatContent.objectType)) {
			boolean addedFlag = "1".equals(chatMessage.chatContent.attach);
			cardMessageView.setData(icons[0], "汇报", chatMessage.chatContent.title,
					addedFlag);
		} else if ("103".equals(chatMessage.chatContent.objectType)) {
			boolean addedFlag = "1".equals(chatMessage.chatContent.attach);
			cardMessageView.setData(icons[1], "任务", chatMessage.chatContent.title,
					addedFlag);
		} else if ("107".equals(chatMessage.chatContent.objectType)) {
			boolean addedFlag = "1".equals(chatMessage.chatContent.attach);
			cardMessageView.setData(icons[2], "日程", chatMessage.chatContent.title,
					addedFlag);
		} else if ("110".equals(chatMessage.chatContent.objectType)) {
			boolean addedFlag = "1".equals(chatMessage.chatContent.attach);
			String[] questionnaire = {"实名制", "匿名制"};
			// subType is parsed as an index into the two questionnaire labels; "1" gives "匿名制",
			// and anything outside 0..1 gives an empty type.
			int typeIndex = StringUtils.toInt(chatMessage.chatContent.subType);
			String type = typeIndex >= 0 && typeIndex < questionnaire.length
					? questionnaire[typeIndex] : "";
			String endTimeTitle = "截止时间";
			String endTime = DateUtils.formatDateWithWeekAndTime(chatMessage.chatContent.datetime);
			cardMessageView.setData(icons[3], "投票问卷", chatMessage.chatContent.title,
					addedFlag, "问卷类型", type, endTimeTitle, endTime);
		} else if ("111".equals(chatMessage.chatContent.objectType)) {
			boolean addedFlag = "1".equals(chatMessage.chatContent.attach);
			String beginTime = DateUtils.formatDateWithWeekAndTime(chatMessage.chatContent.reportBeginDate);
			String endTime = DateUtils.formatDateWithWeekAndTime(chatMessage.chatContent.reportEndDate);
			// Shares the icon at index 3 with the questionnaire card and shows formatted begin and
			// end dates instead of a type.
			cardMessageView.setData(icons[3], "考核测试", chatMessage.chatContent.title,
					addedFlag, "开始时间", beginTime, "结束时间", endTime);
		} else if ("105".equals(chatMessage.chatContent.objectType)) {
			boolean addedFlag = "1".equals(chatMessage.chatContent.attach);
			cardMessageView.setData(icons[4], "分享", chatMessage.chatContent.title,
					addedFlag);
		} else if ("104".equals(chatMessage.chatContent.objectType)) {
			boolean addedFlag = "1".equals(chatMessage.chatContent.attach);
			cardMessageView.setData(icons[5], "公告", chatMessage.chatContent.title,
					addedFlag);
		} else if ("106".equals(chatMessage.chatContent.objectType)) {
			// This kind passes subType as the fourth argument and no added flag.
			cardMessageView.setData(icons[6], "拜访", chatMessage.chatContent.title,
					chatMessage.chatContent.subType);
		}
	}

	private View buildMsgCardType(final ChatMessage message, View convertView,
			ViewGroup parent) {
		// Reused holders hide all three sections first; the time row is set explicitly below
		// instead.
		MsgCardHolder holder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.chat_item_msgcard,
					parent, false);
			holder = new MsgCardHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (MsgCardHolder) convertView.getTag();
			holder.resetViews();
		}

		if (message.showCreateTime) {
			holder.textviewChatTime.setVisibility(View.VISIBLE);
			holder.textviewChatTime.setText(DateUtils
					.formatSmartDate(message.createdAt));
		} else {
			holder.textviewChatTime.setVisibility(View.GONE);
		}
		final ChatContent chat = message.chatContent;
		// A normal card, a join request, or the unsupported notice; exactly one section is shown.
		if (message.isMsgCard()) {
			holder.layout_normal_card.setVisibility(View.VISIBLE);
			holder.title.setText(chat.title);
			// For intelligent reports the datetime string is shown as stored; other cards format
			// it through DateUtils.
			if (message.isIntelligentReport()) {
				holder.time.setText(chat.datetime);
			} else {
				holder.time.setText(DateUtils.formatDateTimeCn(chat.datetime));
			}
			holder.content.setText(chat.content);
			if (!TextUtils.isEmpty(chat.image)) {
				holder.imageview.setVisibility(View.VISIBLE);
				holder.imageview.setHierarchy(mHierarchyBuilder.build());
				holder.imageview.setImageURI(ImageUtil.getImageUrl(chat.image, ImageUtil.ImageType.IAMGAE_NOMARL));
				
				// The size comes from the card's width and height in dp, capped at the screen
				// width minus 48 dp with the aspect ratio kept. At density 2 on a 1080 px screen,
				// 600x300 dp becomes 1200x600 px, which is cut to 984x492 px.
				WindowManager wm = (WindowManager) holder.imageview.getContext().getSystemService(Context.WINDOW_SERVICE);
				int maxWidth = wm.getDefaultDisplay().getWidth() - AndroidUtils.dipToPx(48.0F);
				int width = StringUtils.toInt(chat.width);
				int height = StringUtils.toInt(chat.height);
				int displayWidth = AndroidUtils.dipToPx(width);
				int displayHeight = AndroidUtils.dipToPx(height);
				
				// A missing width parses to a small value that skips this branch, which also keeps
				// the division from running with a zero divisor.
				if (displayWidth > maxWidth) {
					displayHeight = displayHeight * maxWidth / displayWidth;
					displayWidth = maxWidth;
				}
				
				ViewGroup.LayoutParams params = holder.imageview.getLayoutParams();
				params.width = displayWidth;
				params.height = displayHeight;
			} else {
				holder.imageview.setVisibility(View.GONE);
			}
		} else if (message.isJoinGroupWeiMi()) {
			holder.layout_group_join.setVisibility(View.VISIBLE);
			getBitmap(ImageUtil.getImageUrl(chat.avatar,
					ImageUtil.ImageType.IAMGAE_SMALL),holder.iv_group_join_icon, "avatar");
			holder.tv_group_name.setText(chat.applicantName);
			holder.tv_group_des.setText(chat.content);
			// Status "0" offers an enabled accept button, "2" and "1" show disabled accepted or
			// refused labels, and any other value keeps the text and enabled state from the
			// previous bind.
			if ("0".equals(chat.status)) {
				holder.tv_handle_group.setText(mContext
						.getString(R.string.chat_accept));
				holder.tv_handle_group.setEnabled(true);
			} else if ("2".equals(chat.status)) {
				holder.tv_handle_group.setText(mContext
						.getString(R.string.chat_accepted));
				holder.tv_handle_group.setEnabled(false);
			} else if ("1".equals(chat.status)) {
				holder.tv_handle_group.setText(mContext
						.getString(R.string.chat_refused));
				holder.tv_handle_group.setEnabled(false);
			}
			holder.tv_handle_group.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					handleJoinGroup(message);
				}
			});
		} else {
			holder.layout_not_support.setVisibility(View.VISIBLE);
			holder.tv_not_support.setText(R.string.not_support_message_type);
		}

		// Approval cards with a non-empty type and id open approval detail; otherwise join
		// requests open the applicant's contact page with group, message id and status; otherwise
		// a non-empty url is opened. Intelligent reports also log a statistics event on every tap.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if ("approval".equals(message.chatContent.type)
						&& message.chatContent.approvalType != null
						&& !TextUtils.isEmpty(message.chatContent.approvalType)
						&& message.chatContent.approvalId != null
						&& !TextUtils.isEmpty(message.chatContent.approvalId)) {
					ApprovalDetailActivity.navApprovalDetailActivity(mContext,
							message.chatContent.approvalId,
							message.chatContent.approvalType);
				} else if (message.isJoinGroupWeiMi()) {
					UserContactDetailActivity.runActivity(mContext,
							message.chatContent.applicantId,
							message.chatContent.groupId, message.id, message.chatContent.status);
				} else if (!TextUtils.isEmpty(chat.url)) {
					UrlNavigator.openUrl(chat.url, "", UrlNavigator.isInternalMobileUrl(chat.url));
				}

				if (message.isIntelligentReport()) {
					StatisticFacade.trackCustomEvent("M10553");
				}
			}
		});

		// Long-press opens the action menu for every card except the voice kind, which returns
		// false so the press is not consumed.
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (!message.isWeiMiVoice()) {
					String content = Contact.fromId(message.sourceId).getFullName();
					MessageActionMenu.MessageActionListener listener = new MessageActionMenu.MessageActionListener() {
						@Override
						public void onCopy() {
							copyMessage(message);
						}

						@Override
						public void onDelete() {
							deleteMessage(message);
						}

						@Override
						public void onForward() {
							forwardMessage(message);
						}

						@Override
						public void onCollect() {
							collectionMessage(message);
						}

						// Revoke does nothing for rows built here.
						@Override
						public void onRevoke() {

						}

						@Override
						public void onSaveToNetdisk() {
							// The network-disk file model uses the content id, or the current time
							// in milliseconds as a string when the id is null.
							if (message.chatContent != null) {
								CommonFileModel fileModel = new CommonFileModel();
								fileModel.id = message.chatContent.id != null ?
										message.chatContent.id :
										System.currentTimeMillis() + "";
								fileModel.length = message.chatContent.length;
								fileModel.name = message.getResName();
								fileModel.url = ServerEnv.buildQiniuUrl(message.getResId());
								NetDiskNavigator.getInstance().chooseFolderAndFiles(mContext, new ArrayList<>(),
										Collections.singletonList(fileModel));
							}
						}
					};
					MessageActionMenu dialog = new MessageActionMenu(mContext, content,
							voiceChangeListenner, listener, message, isForSearchPage);
					dialog.show();
					return true;
				}
				return false;
			}
		});

		return convertView;
	}

	/**
	 * Posts to group/handle/{groupId}/{applicantId}/{messageId}/1 with a fixed final segment. The
	 * progress dialog is dismissed in the callback, which only toasts an error message and leaves
	 * the row's shown status as it was.
	 */
	private void handleJoinGroup(final ChatMessage message) {
		mContext.showDialog();
		ChatContent chat = message.chatContent;
		String url = String.format("group/handle/%s/%s/%s/%s", chat.groupId,
				chat.applicantId, message.id, "1");

		PelvaraRestClient.postWithResultCallback(AppHelper.application, url, null,
				null, new PelvaraRestClient.ResultCallback() {
					@Override
					public void onResult(String errorMsg, JSONObject data,
							JSONArray array, String responseCode) {
						mContext.dismissDialog();
						if (!TextUtils.isEmpty(errorMsg)) {
							mContext.showToast(errorMsg);
						}
					}
				});
	}

	/**
	 * ---------------------系统消息样式的Item----------------------
	 */
	private View buildSystemType(ChatMessage chatMessage, View convertView,
			ViewGroup parent) {
		// No reset is needed because bindMessage sets both views on every bind.
		SystemHolder holder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.chat_item_system,
					parent, false);
			holder = new SystemHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (SystemHolder) convertView.getTag();
		}
		holder.bindMessage(chatMessage);
		return convertView;
	}

	/**
	 * The trailing slot has no data; a reused view is returned as is.
	 */
	private View buildEmptyType(View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.chat_item_empty,
					parent, false);
		}
		return convertView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The empty slot skips getItem, which would return null for it.
		int type = getItemViewType(position);
		View result = null;
		if (type == EMPTYTYPE) {
			result = buildEmptyType(convertView, parent);
		} else {
			ChatMessage chatMessage = getItem(position);
			if (type == LEFTTYPE) {// from
				result = buildLeftType(chatMessage, convertView, parent);
			} else if (type == RIGHTTYPE) {// to
				result = buildRightType(chatMessage, convertView, parent);
			} else if (type == MSGCARDTYPE) {
				result = buildMsgCardType(chatMessage, convertView, parent);
			} else if (type == SYSTEMTYPE) {
				result = buildSystemType(chatMessage, convertView, parent);
			}
			// Only rows bound to a message update the anchor that getConvertView relies on.
			if (result != null) {
				mLastConvertView = result;
				mLastPosition = position;
			}
		}
		return result;
	}

	/**
	 * 为当前文本内容增加点击事件(1.图片预览；2.图文，公告，分享浏览 3.语音播放)
	 */
	private void itemClickAction(View view, final ChatMessage message) {
		// A tap is routed by message kind; kinds with no branch, such as text, do nothing on tap.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (message.isImage()) {
					if (sendListener != null
							&& !TextUtils.isEmpty(message.getResId())) {// 预览放大图
						sendListener.scanImage(ServerEnv.buildQiniuUrl(message
								.getResId()));
					}
				} else if (message.isDocument()) {

					if (message.chatContent != null) {
						CommonFileModel fileModel = new CommonFileModel();
						fileModel.id = message.chatContent.id != null ?
								message.chatContent.id :
								System.currentTimeMillis() + "";
						fileModel.length = message.chatContent.length;
						fileModel.name = message.getResName();
						fileModel.url = ServerEnv.buildQiniuUrl(message.getResId());
						// Both paths preview the same file model; when a local copy already
						// exists, the builder is also given mode 2.
						if (!LocalFileDao.getInstance().hasFile(message.getResId(), message.
								getResName(), FileStorage.attachmentDir + message.getResName())) {
							FilePreviewHelper.preview(mContext,
									FileListBuilder.create().addFile(fileModel));
						} else {
							FilePreviewHelper.preview(mContext,
									FileListBuilder.create().addFile(fileModel).setMode(2));
						}

					}
				} else if (message.isAudio()) {
					playAudio(message);
				} else if (message.isPosition()) {
					ShowLocationActivity.runActivity(mContext, StringUtils.toDouble(message.chatContent.lati),
							StringUtils.toDouble(message.chatContent.longi),
							message.getPoiTitle());
				} else if (message.isJoinGroupMsg()) {
					String groupId = message.chatContent.groupId;
					// When the user already belongs to the group and it is a different chat, that
					// chat opens. In the very chat being viewed, a toast is shown instead.
					// Non-members go to the apply screen with the sender id and token.
					if (GroupObj.isInGroup(groupId, Account.getInstance().getUserId())) {
						if (!groupId.equals(message.targetId)) {
							ChatMessageActivity.openChatPanel(mContext,message.chatContent.groupName,
									groupId,"1",2);
						} else {
							Toast.makeText(mContext,mContext.getResources().getString(R.string.already_in_group),
									Toast.LENGTH_SHORT).show();
						}
					} else {
						ChatApplyGroupActivity.runActivity(mContext, groupId,
								message.sourceId, message.chatContent.token);
					}
				} else if (message.isCardMessage()) {
					// Routes the same objectType codes used by buildCardView to their detail
					// screens; 110 and 111 both go through HybridUriDispatch with the content id.
					if ("101".equals(message.chatContent.objectType)) {
						ReportDetailActivity.runActivity(mContext, message.chatContent.id);
					} else if ("103".equals(message.chatContent.objectType)) {
						new Router.Builder().setContext(getContext()).setUrl("qywzk://task/detail")
								.setId(message.chatContent.id).go();
					} else if ("107".equals(message.chatContent.objectType)) {
						ScheduleDetailActivity.navScheduleDetailActivity(getContext(), message.chatContent.id);
					} else if ("110".equals(message.chatContent.objectType)) {
						HybridUriDispatch.dispatch(mContext, message.chatContent.id);
					} else if ("111".equals(message.chatContent.objectType)) {
						HybridUriDispatch.dispatch(mContext, message.chatContent.id);
					} else if ("105".equals(message.chatContent.objectType)) {
						ShareDetailActivity.ActionIntent(mContext, message.chatContent.id);
					} else if ("104".equals(message.chatContent.objectType)) {
						AnnouncementDetailActivity.ActionIntent(mContext, message.chatContent.id);
					} else if ("106".equals(message.chatContent.objectType)) {
						new Router.Builder().setContext(mContext).setUrl("qywzk://outdoor/detail")
								.setId(message.chatContent.id).go();
					}
				} else if (message.isUrlCardMessage()) {
					UrlNavigator.openUrl(message.chatContent.url,
							message.chatContent.title,
							UrlNavigator.isInternalMobileUrl(message.chatContent.url));
				}
			}
		});
		// For text, the long-press listener moves from the container to the inner text view; if
		// that view is not found, the row gets no long-press menu.
		if (message.isText()) {
			view.setOnLongClickListener(null);
			view = view.findViewById(R.id.textview_chat_content);
		}
		if (view == null) {
			return;
		}
		// Unlike card rows, this menu's revoke action calls revokeMsg.
		view.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				String content = Contact.fromId(message.sourceId).getFullName();
				MessageActionMenu.MessageActionListener listener = new MessageActionMenu.MessageActionListener() {
					@Override
					public void onCopy() {
						copyMessage(message);
					}

					@Override
					public void onDelete() {
						deleteMessage(message);
					}

					@Override
					public void onForward() {
						forwardMessage(message);
					}

					@Override
					public void onCollect() {
						collectionMessage(message);
					}

					@Override
					public void onRevoke() {
						revokeMsg(message);
					}

					@Override
					public void onSaveToNetdisk() {
						if (message.chatContent != null) {
							CommonFileModel fileModel = new CommonFileModel();
							fileModel.id = message.chatContent.id != null ?
									message.chatContent.id :
									System.currentTimeMillis() + "";
							fileModel.length = message.chatContent.length;
							fileModel.name = message.getResName();
							fileModel.url = ServerEnv.buildQiniuUrl(message.getResId());
							NetDiskNavigator.getInstance().chooseFolderAndFiles(mContext, new ArrayList<>(),
									Collections.singletonList(fileModel));
						}
					}
				};
				MessageActionMenu dialog = new MessageActionMenu(mContext, content,
						voiceChangeListenner, listener, message, isForSearchPage);
				dialog.show();
				return true;
			}
		});
	}

	/**
	 * 播放本地音频
	 *
	 * @param chatMessage
	 */
	private void playAudio(ChatMessage chatMessage) {
		// Without a player set through setPlayer, taps on voice messages do nothing.
		if (player == null) {
			return;
		}
		// The row may be null when it is off screen or mListView is unset; playback still runs,
		// only without the spinner and icon updates.
		final View itemView = getConvertView(chatMessage.id);
		try {
			// First play of an unplayed message marks it as played in memory, redraws so the
			// marker disappears, and saves the new status.
			if (chatMessage.messageStatus == 0) {
				chatMessage.messageStatus = 1;
				notifyDataSetChanged();
				ChatMessageDao.getInstance().updateMessageStatus(
						chatMessage.id,
						1);
			}
			// The check uses object identity, so tapping the message that is playing pauses it,
			// and any other message replaces it.
			if (player.isPlaying() && chatMessage == playingMessage) {
				player.pause();
			} else {
				this.playingMessage = chatMessage;
				// A cached file plays at once. Otherwise the spinner shows while AudioDownloader
				// fetches it, and playback starts on success or a toast appears on failure.
				if (AudioDownloader.isDownloaded(ServerEnv.buildQiniuUrl(chatMessage.getResId()))) {
					if (itemView != null) {
						updatePlayerState(itemView, chatMessage.isFromMe());
					}
					player.play(AudioDownloader.getLocalPath(ServerEnv.buildQiniuUrl(chatMessage
							.getResId())));
				} else {
					final View progressView;
					if (itemView != null) {
						progressView = itemView
								.findViewById(R.id.progress_audio_status);
						// progress_audio_status exists in both row layouts, so the lookup finds
						// the spinner in either kind of row.
						progressView.setVisibility(View.VISIBLE);
					} else {
						progressView = null;
					}

					new AudioDownloader(new AudioDownloader.Callback() {
						@Override
						public void onSuccess() {
							if (itemView != null) {
								progressView.setVisibility(View.GONE);
								updatePlayerState(itemView, chatMessage.isFromMe());
							}
							player.play(AudioDownloader.getLocalPath(ServerEnv.buildQiniuUrl
									(chatMessage
											.getResId())));
						}

						@Override
						public void onFail() {
							if (itemView != null) {
								progressView.setVisibility(View.GONE);
							}
							Toast.makeText(mContext,
									R.string.load_audio_fail,
									Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onCancel() {
						}
					}).load(ServerEnv.buildQiniuUrl(chatMessage
							.getResId()));
				}
			}
		} catch (Exception ignored) {
		}
	}

	private View getConvertView(String messageId) {
		View result = null;
		if (mListView != null && mLastConvertView != null) {
			// The child index is found by offset from the anchor. If the last built row was
			// position 20 at child 5, a message at position 17 is child 2. Out-of-range indexes
			// make getChildAt return null.
			final int baseIndex = mListView.indexOfChild(mLastConvertView);
			int lastPos = -1;
			// Searches from the end, so the last message with this id is the one located.
			for (int i = chatList.size() - 1; i >= 0; i--) {
				ChatMessage msg = chatList.get(i);
				if (msg.id.equals(messageId)) {
					lastPos = i;
					break;
				}
			}
			if (lastPos != -1) {
				result = mListView.getChildAt(baseIndex + lastPos
						- mLastPosition);
			}
		}
		return result;
	}

	/**
	 * 按图片宽高比设置图片控件尺寸
	 */
	private void setImageLayout(ChatMessage message, ImageView imageView) {
		// The image view is sized from the message's stored dimensions, and any parsing or layout
		// failure leaves its size unchanged.
		try {
			float imageWidth = StringUtils.toFloat(message.chatContent.width);
			float imageHeight = StringUtils.toFloat(message.chatContent.height);

			ViewGroup.LayoutParams prams = imageView.getLayoutParams();
			int newWidth = 0;
			int newHeight = 0;
			int textHeight = AndroidUtils.dipToPx(60.0F);

			// When either dimension is about zero, a fixed 59 dp square is used.
			if (Math.abs(0 - imageHeight) < 0.001
					|| Math.abs(0 - imageWidth) < 0.001) {

				newWidth = AndroidUtils.dipToPx(59.0F);
				newHeight = AndroidUtils.dipToPx(59.0F);

				prams.width = newWidth;
				prams.height = newHeight;
				return;
			}

			// The longer side becomes 130 dp and the other is scaled but kept at least 60 dp. At
			// density 2, 800x400 gives 260x130 px, while 1000x200 gives a height of 52 px that is
			// raised to 120.
			if (imageWidth >= imageHeight) {
				newWidth = AndroidUtils.dipToPx(130.0F);
				newHeight = (int) (newWidth * imageHeight / imageWidth);
				if (newHeight < textHeight) {
					newHeight = textHeight;
				}
			} else {
				newHeight = AndroidUtils.dipToPx(130.0F);
				newWidth = (int) (newHeight * imageWidth / imageHeight);
				if (newWidth < textHeight) {
					newWidth = textHeight;
				}
			}

			prams.width = newWidth;
			prams.height = newHeight;
		} catch (Exception e) {
		}
	}

	@Override
	public int getViewTypeCount() {
		return 5;
	}

	@Override
	public int getItemViewType(int position) {
		// Positions past the last message are the trailing empty slot.
		if (position >= chatList.size()) {
			return EMPTYTYPE;
		}
		ChatMessage chatObject = chatList.get(position);
		// Order matters: cards and join requests come first, then system-style messages, so a
		// system message sent by the current user still uses the system layout.
		if (chatObject.isMsgCard() || chatObject.isJoinGroupWeiMi()) {
			// 如果是系统卡片，或者加入微密的验证则为卡片消息
			return MSGCARDTYPE;
		} else if (chatObject.isSystemStyle()) {
			return SYSTEMTYPE;
		} else if (Account.getInstance().isCurrentUserId(chatObject.sourceId)) {
			return RIGHTTYPE;
		} else {
			return LEFTTYPE;
		}
	}

	/**
	 * The status image that last received the playing animation; updatePlayerState resets it
	 * before moving to a new row.
	 */
	private ImageView current_audio_state_img;
	ImageView audio_state_img;
	/**
	 * Records for each status image whether it belongs to an own message, so the matching static
	 * icon can be restored later.
	 */
	private HashMap<View, Boolean> tagMap = new HashMap<View, Boolean>();

	/**
	 * Compares by id rather than identity, so a rebuilt row for the same message is still
	 * recognised as playing.
	 */
	private boolean isPlayingAudio(String messageId) {
		return player != null && player.isPlaying()
				&& playingMessage != null && playingMessage.id.equals(messageId);
	}

	/**
	 * Set by playAudio and cleared by playNextAudio. playAudio compares it by identity, and
	 * isPlayingAudio compares it by id.
	 */
	private ChatMessage playingMessage;

	/**
	 * 播放列表中下一个音频
	 * 
	 * @return 返回是否播放音频
	 */
	private boolean playNextAudio() {
		// After a clip ends, the first incoming voice message after the current one is found,
		// skipping own messages and non-voice ones. It is played only if still unplayed, and the
		// search stops at that first candidate either way. For [A playing, B text, C own voice, D
		// voice at 0], D plays.
		boolean play = false;
		if (playingMessage != null) {
			int index = chatList.indexOf(playingMessage);
			if (index >= 0) {
				ChatMessage nextMessage = null;
				for (int i = index + 1; i < chatList.size(); i++) {
					ChatMessage message = chatList.get(i);
					if (message.isFromMe() || !message.isAudio()) {
						continue;
					}
					// 只在紧接着的下一条对方语音未播放时才播放
					if (message.messageStatus == 0) {
						nextMessage = message;
					}
					break;
				}
				// Clearing playingMessage before calling playAudio keeps it from treating the next
				// message as the one already playing.
				this.playingMessage = null;
				if (nextMessage != null) {
					playAudio(nextMessage);
				}
				play = nextMessage != null;
			}
		}
		return play;
	}

	public void updatePlayerState(final View itemView,
			final boolean fromMe) {
		// The previous row's status image first goes back to its static icon, chosen by the tagMap
		// entry stored for it.
		if (current_audio_state_img != null
				&& tagMap.containsKey(current_audio_state_img)) {
			if (tagMap.get(current_audio_state_img)) {
				current_audio_state_img
						.setImageResource(R.drawable.icon_voice_me_3);
			} else {
				current_audio_state_img
						.setImageResource(R.drawable.icon_voice_3);
			}
		}

		audio_state_img = (ImageView) itemView
				.findViewById(R.id.audio_status);
		tagMap.put(audio_state_img, fromMe);
		current_audio_state_img = audio_state_img;

		// Each call replaces the player's single listener. The callbacks read the audio_state_img
		// field rather than a captured local, so they act on whatever image the latest call
		// stored, while fromMe stays fixed per call.
		player.setListener(new AudioPlayer.PlayerListener() {
			@Override
			public void onPrepare() {

			}

			@Override
			public void onStart() {
				if (audio_state_img != null) {
					audio_state_img.setVisibility(View.VISIBLE);
					if (fromMe) {
						audio_state_img
								.setImageResource(R.drawable.voice_right_action);
					} else {
						audio_state_img
								.setImageResource(R.drawable.voice_left_action);
					}
					((AnimationDrawable) audio_state_img.getDrawable())
							.start();

					// Audio focus is requested when playback starts and released on stop, or on
					// completion when nothing plays next.
					AndroidUtils.setAudioFocus(mContext, true);
				}
			}

			@Override
			public void onProgress(int progress) {
			}

			@Override
			public void onComplete() {
				if (fromMe) {
					audio_state_img
							.setImageResource(R.drawable.icon_voice_me_3);
				} else {
					audio_state_img.setImageResource(R.drawable.icon_voice_3);
				}
				// playNextAudio usually calls updatePlayerState again with a new listener before
				// the next clip, but only when that row is on screen; otherwise this listener
				// stays attached to the old image.
				if (!playNextAudio()) {
					AndroidUtils.setAudioFocus(mContext, false);
				}

				// Completion and pause tell ChatMessageActivity to hide its voice layout only when
				// the adapter was built with that activity.
				if (mContext instanceof ChatMessageActivity) {
					((ChatMessageActivity)mContext).setLayoutVoiceGone();
				}
			}

			@Override
			public void onPause() {
				if (fromMe) {
					audio_state_img
							.setImageResource(R.drawable.icon_voice_me_3);
				} else {
					audio_state_img.setImageResource(R.drawable.icon_voice_3);
				}
				if (mContext instanceof ChatMessageActivity) {
					((ChatMessageActivity)mContext).setLayoutVoiceGone();
				}
			}

			@Override
			public void onResume() {
				audio_state_img.setVisibility(View.VISIBLE);
			if (fromMe) {
				audio_state_img.setImageResource(R.drawable.icon_voice_me_3);
			} else {
				audio_state_img.setImageResource(R.drawable.icon_voice_3);
			}
			}

			@Override
			public void onStop() {
				AndroidUtils.setAudioFocus(mContext, false);
				if (audio_state_img != null) {
					audio_state_img.setVisibility(View.VISIBLE);
					if (fromMe) {
						audio_state_img.setImageResource(R.drawable.icon_voice_me_3);
					} else {
						audio_state_img.setImageResource(R.drawable.icon_voice_3);
					}
				}
			}
		});
	}

	/**
	 * 删除消息
	 * 
	 * @param chatObject 需要被删除的消息
	 */
	public void deleteMessage(ChatMessage chatObject) {
		// Removes the message from the shared list, redraws, and then deletes the stored copy by
		// message id.
		chatList.remove(chatObject);
		notifyDataSetChanged();
		ChatMessageDao.getInstance().deleteByMessageId(chatObject.id);
	}

	/**
	 * 复制消息至剪贴板
	 * 
	 * @param chatObject 需要被复制的消息
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void copyMessage(ChatMessage chatObject) {
		// Copies whatever getText returns, for any message kind the menu offers copy on.
		AndroidUtils.copyToClipboard(chatObject.getText());
	}

	/**
	 * 转发消息
	 * 
	 * @param forwardMessage 需要转发的消息
	 */
	public void forwardMessage(final ChatMessage forwardMessage) {
		// The message and forward type are set on the MessageAction singleton first; the picker is
		// given only the parameter object built from the visible chat ids.
		MessageAction.getInstance().forwardType = forwardType;
		MessageAction.getInstance().forwardMessage = forwardMessage;

		ContactBookParam param = ContactBookParam.buildSingleSelectForForword(
				"选择联系人", ChatListManager.getInstance().getVisibleChatIds(),
				MessageAction.buildISelect());
		ContactBookActivity.runActivity(getContext(), param, false);
	}

	public void revokeMsg(final ChatMessage msg) {
		// Only the user's own messages are revoked, and only over a live MQTT connection;
		// otherwise a dialog reports the failure, and others' messages are ignored silently.
		if(MessageActionMenu.isSentByMe(msg)) {
			if (MQTTAction.getMQTTActionInstance().isMqttConnect()) {
				MQTTAction.getMQTTActionInstance().cancelMessage(msg.id);
			} else {
				new MaterialDialog.Builder(mContext).content("撤回失败,请检查网络").positiveText(mContext.getString(R.string.confirm)).build().show();
			}
		}
	}

	public void collectionMessage(ChatMessage msg) {
		if(mContext == null) {
			return;
		}
		if(msg == null) {
			return;
		}
		// Collecting needs the hosting activity's load_progress_bar view and silently does nothing
		// without it.
		View loadBar = mContext.findViewById(R.id.load_progress_bar);
		if(loadBar == null) {
			return;
		}
		// contentType picks the collect call: "0" passes the text, "1" the image URL with width,
		// height, length and id, "2" the resource id with length, duration and audio type, and "4"
		// the resource id, length and name. "7", "8" and "11" pass the whole message, and other
		// types show a toast.
		switch (msg.contentType) {
			case "0" :
				CollectionUtil.collectTextMessage(mContext, loadBar, msg.id, msg.sourceId, msg.getText());
				break;
			case "1" :
				CollectionUtil.collectPicMessage(mContext, loadBar, msg.id, msg.sourceId,
						ServerEnv.buildQiniuUrl(msg.getResId()),
						msg.chatContent.width,
						msg.chatContent.height,
						msg.chatContent.length,
						msg.chatContent.id);
				break;
			case "2" :
				CollectionUtil.collectAudioMessage(mContext, loadBar, msg.id, msg.sourceId,
						msg.getResId(),
						msg.chatContent.length,
						msg.chatContent.duration,
						msg.chatContent.audioType);
				break;
			case "4" :
				CollectionUtil.collectAttachMessage(mContext, loadBar, msg.id, msg.sourceId,
						msg.getResId(),
						msg.chatContent.length,
						msg.getResName());
				break;
			case "7":
			case "11":
				CollectionUtil.collectMessage(mContext, loadBar, msg);
				break;
			case "8" :
				CollectionUtil.collectMessage(mContext, loadBar, msg);
				break;
			default:
				Toast.makeText(mContext, "不支持收藏的消息类型", Toast.LENGTH_SHORT).show();
				break;
		}
	}

	/**
	 * 聊天列表的回调
	 */
	public interface SendListener {
		/**
		 * Called with the failed message when the user confirms resend.
		 */
		void sendMessage(ChatMessage chatMessage);

		/**
		 * Receives the full-size image URL when an image bubble is tapped.
		 */
		void scanImage(String path);

		/**
		 * Called each time an incoming row carrying the history tip is bound.
		 */
		void hideHistoryMessageTip();

		void atUser(String content, int start);
	}

	/**
	 * Views bound by ButterKnife from the incoming row layout; resetViews sets the baseline, and
	 * each type branch turns on only what it needs.
	 */
	public class FromViewHolder {

		@BindView(R.id.textview_chat_time)
		TextView textview_chat_time;// 消息创建时间
		@BindView(R.id.textview_unread_tip)
		TextView textview_unread_tip;// 历史未读消息提示
		@BindView(R.id.textview_chat_username)
		TextView textview_chat_username;// 发送方用户名
		@BindView(R.id.imageview_author_icon)
		SimpleDraweeView imageview_author_icon;// 发送方头像

		@BindView(R.id.layout_chat_content)
		View layout_chat_content;
		@BindView(R.id.textview_chat_content)
		EmoticonsTextView textview_chat_content;
		@BindView(R.id.layout_content)
		View layout_content;

		@BindView(R.id.image_chat_content)
		SimpleDraweeView iamge_chat_content;
		@BindView(R.id.layout_content_img)
		View layout_content_img;

		@BindView(R.id.action_emotion_chat_content)
		SimpleDraweeView action_emotion_chat_content;
		@BindView(R.id.layout_content_action_emotion)
		View layout_content_action_emotion;

		@BindView(R.id.layout_file_content)
		View layout_file_content;
		@BindView(R.id.imageview_type_icon)
		SimpleDraweeView imageview_type_icon;
		@BindView(R.id.textview_file_title)
		TextView textview_file_title;
		@BindView(R.id.textview_file_length)
		TextView textview_file_length;
		@BindView(R.id.textview_file_status)
		TextView textview_file_status;
		// 语音
		@BindView(R.id.textview_audio_duration)
		TextView textview_audio_duration;
		@BindView(R.id.image_chat_status)
		ImageView image_chat_status;
		/**
		 * Shares the audio_status id that updatePlayerState looks up to animate playback.
		 */
		@BindView(R.id.audio_status)
		ImageView imageview_audio_play;
		/**
		 * Shares the progress_audio_status id that playAudio looks up while a clip downloads.
		 */
		@BindView(R.id.progress_audio_status)
		View progress_audio_statusView;
		@BindView(R.id.layout_audio_content)
		View layout_audio_content;

		@BindView(R.id.layout_position_content)
		View layout_position_content;
		@BindView(R.id.position_chat_content)
		SimpleDraweeView position_chat_content;
		@BindView(R.id.position_title)
		TextView position_title;

		@BindView(R.id.layout_join_group)
		View layout_join_group;
		@BindView(R.id.iv_group_image)
		SimpleDraweeView iv_group_image;
		@BindView(R.id.tv_group_title)
		TextView tv_group_title;
		@BindView(R.id.tv_group_name)
		TextView tv_group_name;

		@BindView(R.id.cardMessageView)
		CardMessageView cardMessageView;

		@BindView(R.id.urlCardView)
		UrlCardView urlCardView;

		public FromViewHolder(View view) {
			ButterKnife.bind(this, view);
		}

		/**
		 * Baseline state: every content section hidden except the layout_content container, the
		 * name view visible, the static incoming voice icon shown, and the time, tip and marker
		 * hidden.
		 */
		public void resetViews() {
			textview_chat_content.setVisibility(View.GONE);
			iamge_chat_content.setVisibility(View.GONE);
			iamge_chat_content.setImageURI("");
			action_emotion_chat_content.setVisibility(View.GONE);
			action_emotion_chat_content.setImageURI("");
			layout_file_content.setVisibility(View.GONE);
			layout_audio_content.setVisibility(View.GONE);
			textview_chat_time.setVisibility(View.GONE);
			textview_unread_tip.setVisibility(View.GONE);
			textview_chat_username.setVisibility(View.VISIBLE);
			imageview_audio_play.setImageResource(R.drawable.icon_voice_3);
			image_chat_status.setVisibility(View.GONE);
			progress_audio_statusView.setVisibility(View.GONE);
			layout_content.setVisibility(View.VISIBLE);
			layout_content_img.setVisibility(View.GONE);
			layout_content_action_emotion.setVisibility(View.GONE);
			layout_position_content.setVisibility(View.GONE);
			layout_join_group.setVisibility(View.GONE);
			cardMessageView.setVisibility(View.GONE);
			urlCardView.setVisibility(View.GONE);
		}
	}

	/**
	 * Views bound from the outgoing row layout, with send-status views in place of the sender name
	 * and history tip.
	 */
	public class ToViewHolder {
		@BindView(R.id.textview_chat_time)
		TextView textview_chat_time;// 消息创建时间

		@BindView(R.id.image_chat_status)
		ImageView image_chat_status;
		@BindView(R.id.progress_chat_status)
		View progress_chat_status;
		@BindView(R.id.audio_status)
		ImageView imageview_audio_play;
		@BindView(R.id.imageview_author_icon)
		SimpleDraweeView imageview_author_icon;// 发送方头像

		@BindView(R.id.layout_chat_content)
		View layout_chat_content;
		@BindView(R.id.textview_chat_content)
		EmoticonsTextView textview_chat_content;
		@BindView(R.id.layout_content)
		View layout_content;

		@BindView(R.id.image_chat_content)
		SimpleDraweeView iamge_chat_content;
		@BindView(R.id.layout_content_img)
		View layout_content_img;

		@BindView(R.id.action_emotion_chat_content)
		SimpleDraweeView action_emotion_chat_content;
		@BindView(R.id.layout_content_action_emotion)
		View layout_content_action_emotion;

		@BindView(R.id.layout_file_content)
		View layout_file_content;
		@BindView(R.id.imageview_type_icon)
		SimpleDraweeView imageview_type_icon;
		@BindView(R.id.textview_file_title)
		TextView textview_file_title;
		@BindView(R.id.textview_file_length)
		TextView textview_file_length;
		@BindView(R.id.textview_file_status)
		TextView textview_file_status;
		@BindView(R.id.layout_audio_content)
		View layout_audio_content;
		@BindView(R.id.progress_audio_status)
		View progress_audio_statusView;
		@BindView(R.id.textview_audio_duration)
		TextView textview_audio_duration;

		@BindView(R.id.layout_position_content)
		View layout_position_content;
		@BindView(R.id.position_chat_content)
		SimpleDraweeView position_chat_content;
		@BindView(R.id.position_title)
		TextView position_title;

		@BindView(R.id.layout_join_group)
		View layout_join_group;
		@BindView(R.id.iv_group_image)
		SimpleDraweeView iv_group_image;
		@BindView(R.id.tv_group_title)
		TextView tv_group_title;
		@BindView(R.id.tv_group_name)
		TextView tv_group_name;

		@BindView(R.id.cardMessageView)
		CardMessageView cardMessageView;

		@BindView(R.id.urlCardView)
		UrlCardView urlCardView;

		public ToViewHolder(View view) {
			ButterKnife.bind(this, view);
		}

		/**
		 * The sending spinner is made INVISIBLE rather than GONE, so it keeps its space in the
		 * layout; the static outgoing voice icon is restored.
		 */
		public void resetViews() {
			textview_chat_content.setVisibility(View.GONE);
			iamge_chat_content.setVisibility(View.GONE);
			iamge_chat_content.setImageURI("");
			action_emotion_chat_content.setVisibility(View.GONE);
			action_emotion_chat_content.setImageURI("");
			layout_file_content.setVisibility(View.GONE);
			textview_chat_time.setVisibility(View.GONE);
			image_chat_status.setVisibility(View.GONE);
			progress_chat_status.setVisibility(View.INVISIBLE);
			layout_audio_content.setVisibility(View.GONE);
			progress_audio_statusView.setVisibility(View.GONE);
			imageview_audio_play.setImageResource(R.drawable.icon_voice_me_3);
			layout_content.setVisibility(View.VISIBLE);
			layout_content_img.setVisibility(View.GONE);
			layout_content_action_emotion.setVisibility(View.GONE);
			layout_position_content.setVisibility(View.GONE);
			layout_join_group.setVisibility(View.GONE);
			cardMessageView.setVisibility(View.GONE);
			urlCardView.setVisibility(View.GONE);
		}

	}

	public static class SystemHolder {
		@BindView(R.id.textview_chat_time)
		TextView textview_chat_time;
		@BindView(R.id.textview_system_msg)
		TextView textview_system_msg;

		SystemHolder(View view) {
			ButterKnife.bind(this, view);
		}

		/**
		 * Sets both views on every bind, showing or hiding the time row from showCreateTime.
		 */
		public void bindMessage(ChatMessage msg) {
			if (msg.showCreateTime) {
				textview_chat_time.setVisibility(View.VISIBLE);
				textview_chat_time.setText(DateUtils
						.formatSmartDate(msg.createdAt));
			} else {
				textview_chat_time.setVisibility(View.GONE);
			}
			textview_system_msg.setText(msg.getText());
		}
	}

	/**
	 * Views for card rows: the normal card, the join request and the unsupported notice share one
	 * layout, and only one of them is shown at a time.
	 */
	public static class MsgCardHolder {
		@BindView(R.id.textview_chat_time)
		TextView textviewChatTime;

		@BindView(R.id.contentPart)
		View layout_normal_card;// 普通卡片消息
		@BindView(R.id.title)
		TextView title;
		@BindView(R.id.time)
		TextView time;
		@BindView(R.id.content)
		TextView content;
		@BindView(R.id.imageview)
		SimpleDraweeView imageview;

		@BindView(R.id.layout_group_join)
		View layout_group_join;// 申请入群
		@BindView(R.id.iv_group_join_icon)
		SimpleDraweeView iv_group_join_icon;
		@BindView(R.id.tv_group_name)
		TextView tv_group_name;
		@BindView(R.id.tv_group_des)
		TextView tv_group_des;
		@BindView(R.id.tv_handle_group)
		TextView tv_handle_group;

		@BindView(R.id.layout_not_support)
		View layout_not_support;
		@BindView(R.id.tv_not_support)
		TextView tv_not_support;

		MsgCardHolder(View view) {
			ButterKnife.bind(this, view);
		}

		/**
		 * Hides only the three sections; the time row is set explicitly by buildMsgCardType.
		 */
		public void resetViews() {
			layout_normal_card.setVisibility(View.GONE);
			layout_not_support.setVisibility(View.GONE);
			layout_group_join.setVisibility(View.GONE);
		}
	}
}
