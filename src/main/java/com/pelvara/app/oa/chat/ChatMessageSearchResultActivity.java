/*
 * Shows a read-only window of a chat's messages around one message picked from search, with paging
 * at both ends. onCreate reads the chat and message ids from the intent. When both are present, it
 * loads a first batch starting at that message. Pull-down then fetches older messages from the
 * history endpoint, ending at firstMessageId, and prepends them; pull-up fetches newer ones from
 * the query endpoint, starting at lastMessageId, and appends them. Both paths fill the messages
 * list behind the adapter and the imageResIds list used for previews, keeping the two lists in the
 * same order. A banner switches voice playback between earphone and loudspeaker.
 */
package com.pelvara.app.oa.chat;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.chat.model.ChatMessage;
import com.pelvara.app.oa.chat.model.ChatMessageItemModel;
import com.pelvara.app.oa.chat.voice.MessageActionMenu;
import com.pelvara.app.oa.file.activity.ScanImagesActivity;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.widget.refreshable.PullToRefreshBase;
import com.pelvara.design.widget.refreshable.RefreshableListView;
import com.pelvara.lib.account.session.ServerEnv;
import com.pelvara.lib.sdk.audio.VoicePlayer;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ChatMessageSearchResultActivity extends BaseActivity implements
		View.OnClickListener, ChatDetailAdapter.SendListener,
		PullToRefreshBase.OnRefreshListener2<ListView> {

	public static final String INTENT_TARGET_ID = "_intent_target_id";
	public static final String INTENT_MESSAGE_ID = "_intent_message_id";
	public static final String INTENT_IS_GROUP = "_intent_isgroup";
	public static final String INTENT_TITLE = "_intent_title";

	private RefreshableListView refreshListView; // 聊天记录
	private ChatDetailAdapter chatAdapter; // 聊天记录列表适配器

	private boolean isGroupChat = false;
	private String chatTargetId;
	private String searchMessageId;
	private String title;
	/**
	 * Id of the top-most shown message, sent as endMessageId on pull-down. It starts as the
	 * searched id, is replaced by the first item of the initial batch, and after each older batch
	 * by the new head of messages.
	 */
	private String firstMessageId;
	/**
	 * Id from which pull-up queries start. It is null until the first batch arrives, then holds
	 * the id of the last shown message, or one past it once a query found nothing newer.
	 */
	private String lastMessageId;
	private HashMap<String, String> requestParams = new HashMap<String, String>();
	private List<ChatMessage> messages = new ArrayList<ChatMessage>();
	/**
	 * Image preview URLs, kept in the same top-to-bottom order as their messages, so scanImage can
	 * open the preview at the matching position.
	 */
	private List<String> imageResIds = new ArrayList<String>();

	private AudioManager audioManager;

	private VoicePlayer voicePlayer; // 声音Player
	private View voiceModeLayout;
	private ImageView voiceModeIcon;
	private TextView voiceModeText;
	private View voiceModeCloseView;

	public static void navChatMessageSearchResultActivity(Context context,
			String targetId, String messageId, String title, boolean isGroup) {
		Intent intent = new Intent(context, ChatMessageSearchResultActivity.class);
		intent.putExtra(INTENT_TARGET_ID, targetId);
		intent.putExtra(INTENT_MESSAGE_ID, messageId);
		intent.putExtra(INTENT_TITLE, title);
		intent.putExtra(INTENT_IS_GROUP, isGroup);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chatmessage_search_result_layout);
		initToolbar2();
		if (getIntent().hasExtra(INTENT_TARGET_ID)) {
			chatTargetId = getIntent().getStringExtra(INTENT_TARGET_ID);
		}
		if (getIntent().hasExtra(INTENT_MESSAGE_ID)) {
			searchMessageId = getIntent().getStringExtra(INTENT_MESSAGE_ID);
			firstMessageId = searchMessageId;
		}
		if (getIntent().hasExtra(INTENT_IS_GROUP)) {
			isGroupChat = getIntent().getBooleanExtra(INTENT_IS_GROUP, false);
		}
		if (getIntent().hasExtra(INTENT_TITLE)) {
			title = getIntent().getStringExtra(INTENT_TITLE);
		}
		// Both ids must be non-empty. Otherwise only the empty view is shown, and the list,
		// adapter and voice banner views are never set up, so no paging happens.
		if (searchMessageId != null && !TextUtils.isEmpty(searchMessageId) && chatTargetId != null && !TextUtils.isEmpty(chatTargetId)) {
			initViews();
			// The first load of up to 10 messages starting at the searched message.
			loadAroundSearchedMessage();
		} else {
			showEmptyView();
		}

		audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
	}

	private void initViews() {
		setTitle(title);
		refreshListView = (RefreshableListView) findViewById(R.id.listview);
		// Leaves the search results for the full chat with this target and closes this screen.
		findViewById(R.id.mIntoChat).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ChatMessageActivity.runActivity(ChatMessageSearchResultActivity.this,
						StringUtils.toLong(chatTargetId), false);
				finish();
			}
		});

		voiceModeLayout = findViewById(R.id.layout_voice_mode);
		voiceModeIcon = (ImageView) findViewById(R.id.voice_mode_icon);
		voiceModeText = (TextView) findViewById(R.id.voice_mode_text);
		voiceModeCloseView = findViewById(R.id.voice_mode_close);
		voiceModeCloseView.setOnClickListener(this);

		// BOTH allows pulling from either end, which arrives at onPullDownToRefresh for older and
		// onPullUpToRefresh for newer messages.
		refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		refreshListView.setOnRefreshListener(this);
		chatAdapter = new ChatDetailAdapter(this, this, messages, isGroupChat, true);
		chatAdapter.targetId = chatTargetId;
		chatAdapter.forwardType = 3;
		voicePlayer = new VoicePlayer(this, null);
		chatAdapter.setPlayer(voicePlayer);
		chatAdapter.setVoiceChangeListenner(voiceChangeListener);
		chatAdapter.mListView = refreshListView.getRefreshableView();
		refreshListView.setAdapter(chatAdapter);
	}

	private void loadAroundSearchedMessage() {
		loadMessagesAround(searchMessageId, 10, true);
	}

	private void loadOlderMessages(final String fromId, int count) {
		requestParams.clear();
		requestParams.put("endMessageId", fromId);
		requestParams.put("limit", String.valueOf(count));
		PelvaraRestClient.getWithCallbacks(this, String.format("chats/%s/messages/history", chatTargetId),
				requestParams, new PelvaraRestClient.JsonCallback() {
					@Override
					public void onJsonObject(String url, JSONObject response) {
						// Stopping the refresh indicator first ends it whether or not the response
						// holds messages.
						refreshListView.onRefreshComplete();
						ChatMessageItemModel model = new ChatMessageItemModel();
						model.initWithData(response);
						// An empty batch leaves messages and firstMessageId unchanged, so the next
						// pull-down asks for the same range again.
						if (model.items.size() > 0) {
							insertHistoryMessages(model.items);
							if (messages.size() > 0) {
								firstMessageId = messages.get(0).id;
							}
							chatAdapter.notifyDataSetChanged();
							// The new rows take adapter positions 0 to n-1, so selecting position
							// n, the count just added, aims at the row that was first before. For
							// example, 10 older messages inserted move the selection to position
							// 10 instead of jumping to the top.
							refreshListView.getRefreshableView().setSelection(model.items.size());
						} else
							showToast(R.string.no_history_toast);
					}
				}, new PelvaraRestClient.FailureCallback() {
					@Override
					public void onFailure(Context context, int statusCode,
								  String rspError, String url) {
						refreshListView.onRefreshComplete();
					}
				});
	}

	/**
	 * Loads up to count messages starting at messageId. When isFirst is false, the row equal to
	 * the last shown message is already shown and is skipped.
	 */
	private void loadMessagesAround(String messageId, int count, final boolean isFirst) {
		requestParams.clear();
		requestParams.put("messageId", messageId);
		requestParams.put("limit", String.valueOf(count));
		PelvaraRestClient.getWithCallbacks(this, String.format("chats/%s/messages/query", chatTargetId),
				requestParams, new PelvaraRestClient.JsonCallback() {
					@Override
					public void onJsonObject(String url, JSONObject response) {
						refreshListView.onRefreshComplete();
						ChatMessageItemModel model = new ChatMessageItemModel();
						model.initWithData(response);
						if (model.items.size() > 0) {
							if (isFirst) {
								// Only the first batch defines the top of the window; later
								// pull-ups leave firstMessageId alone.
								firstMessageId = model.items.get(0).id;
							}
							// On the first load nothing is filtered out. Later loads skip the row
							// equal to the last shown message.
							appendMessages(model.items, messages.isEmpty() ? lastMessageId : messages.get(messages.size() - 1).id, !isFirst);
							// If the tail still equals lastMessageId, the batch added nothing new.
							// Example: the last shown message is 100 and the query from 100
							// returns only message 100; it is filtered out, so the tail is still
							// 100, lastMessageId becomes 101 and the no-more toast appears. On the
							// first load lastMessageId is null, so the else branch records the
							// tail.
							if (lastMessageId != null && messages.size() > 0 && lastMessageId.equals(messages.get(messages.size() - 1).id)) {
								lastMessageId = String.valueOf(StringUtils.toLong(lastMessageId) + 1);
								showToast(R.string.no_more_toast);
							} else {
								lastMessageId = messages.get(messages.size() - 1).id;
							}
							chatAdapter.notifyDataSetChanged();
						} else
							showToast(R.string.no_more_toast);
					}
				}, new PelvaraRestClient.FailureCallback() {
					@Override
					public void onFailure(Context context, int statusCode,
								  String rspError, String url) {
						refreshListView.onRefreshComplete();
					}
				});
	}

	private void insertHistoryMessages(List<ChatMessage> insertMessages) {
		// 判断createTime是否显示
		int surplus = 0;
		// Starting at 0 makes the gap test pass for the batch's last element, which is walked
		// first, so it shows its time whenever its createdAt is above 180000.
		long lastTime = 0;
		int insertIndex = 0;
		int imageIndex = 0;
		for (int i = insertMessages.size() - 1; i >= 0; i--) {
			ChatMessage message = insertMessages.get(i);
			surplus++;
			long currentTime = StringUtils.toLong(message.createdAt);
			// 180000 ms is three minutes. Example: createdAt 1000000 followed by 1150000 is a
			// 150000 ms gap, so the second message hides its time unless surplus has reached 20.
			if (currentTime - lastTime > 180000L)
				message.showCreateTime = true;
			else if (surplus >= 20) {
				message.showCreateTime = true;
				surplus = 0;
			} else
				message.showCreateTime = false;

			// collectImageResId appends to the end of imageResIds. When it added a URL, that URL
			// is moved to imageIndex, so the batch's images sit in order ahead of the images
			// already collected. Example: with [C] already present, images A then B walked in that
			// order give [A, B, C].
			int imageCount = imageResIds.size();
			collectImageResId(message);
			if (imageResIds.size() > imageCount) {
				imageResIds.add(imageIndex++, imageResIds.remove(imageResIds.size() - 1));
			}
			// The batch is walked oldest-first and placed in order at the head of the list. This
			// method relies on the input being newest-first.
			messages.add(insertIndex++, message);
			lastTime = currentTime;
		}
	}

	private void appendMessages(List<ChatMessage> appendMessages, String messageId, boolean isLast) {
		// 判断createTime是否显示
		long lastTime = 0;
		for (ChatMessage message : appendMessages) {
			long currentTime = StringUtils.toLong(message.createdAt);
			if (currentTime - lastTime > 180000L)
				message.showCreateTime = true;
			else
				message.showCreateTime = false;

			// With isLast, a message whose id equals messageId is dropped along with its image, so
			// the boundary row that the query repeats from the previous tail is not shown twice.
			if (isLast) {
				if (!TextUtils.equals(messageId, message.id)) {
					collectImageResId(message);
					messages.add(message);
				}
			} else {
				collectImageResId(message);
				messages.add(message);
			}
			lastTime = currentTime;
		}
	}

	private void showEmptyView() {
		setTitle(title);
		findViewById(R.id.listview).setVisibility(View.GONE);
		findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
	}

	private void collectImageResId(ChatMessage chatMessage) {
		// contentType "1" marks image messages. Their URLs are collected for the full-screen
		// preview.
		if ("1".equals(chatMessage.contentType)
				&& chatMessage.chatContent != null
				&& !TextUtils.isEmpty(chatMessage.getResId())) {
			// Each qualifying message adds one URL built from chatContent.id. Messages of other
			// types, or without a resource id, add nothing.
			imageResIds.add(ServerEnv.buildQiniuUrl(chatMessage.chatContent.id));
		}
	}

	@Override
	public void sendMessage(ChatMessage message) {

	}

	@Override
	public void atUser(String atUser, int atType) {

	}

	@Override
	public void scanImage(String resId) {
		// Opens the preview over every collected image, starting at the position of resId in
		// imageResIds.
		ScanImagesActivity.ActionForPreview(this, imageResIds, imageResIds.indexOf(resId));
	}

	@Override
	public void hideHistoryMessageTip() {

	}

	@Override
	public void onClick(View v) {
		int i = v.getId();
		if (R.id.voice_mode_close == i) {
			voiceModeLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Pull-down asks for 10 messages ending at the current top. Pull-up asks for 10 starting at
	 * lastMessageId, with isFirst false so the repeated boundary row is skipped.
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		loadOlderMessages(firstMessageId, 10);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		loadMessagesAround(lastMessageId, 10, false);
	}

	private MessageActionMenu.SpeakerModeListener voiceChangeListener =
			new MessageActionMenu.SpeakerModeListener() {
				@Override
				public void onSpeakerModeChanged() {
					// MODE_IN_CALL means earphone playback is active, so each change flips to the
					// other mode: in-call goes to loudspeaker, and anything else goes to earphone.
					// Both targets show the banner with a matching icon and text.
					if (AudioManager.MODE_IN_CALL == audioManager.getMode())
						changeVoiceLoudspeaker();
					else
						changeVoiceEarphone();
				}
			};

	public void changeVoiceEarphone() {
		voiceModeIcon.setImageResource(R.drawable.voice_normal);
		voiceModeText.setText(R.string.current_earphone_mode);
		voiceModeLayout.setVisibility(View.VISIBLE);
		audioManager.setMode(AudioManager.MODE_IN_CALL);
	}

	public void changeVoiceLoudspeaker() {
		voiceModeIcon.setImageResource(R.drawable.voice_speaker);
		voiceModeText.setText(R.string.current_loudspeaker_mode);
		voiceModeLayout.setVisibility(View.VISIBLE);
		audioManager.setMode(AudioManager.MODE_NORMAL);
	}
}
