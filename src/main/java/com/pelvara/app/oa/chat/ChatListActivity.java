package com.pelvara.app.oa.chat;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.app.OnMsgChanged;
import com.pelvara.app.oa.chat.db.ChatListManager;
import com.pelvara.app.oa.chat.model.ChatData;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.Contact;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * The chat list, the first tab of the main screen: every visible chat with its last message and
 * unread count; a tap opens the chat room. It follows ChatListManager through OnMsgChanged.
 */
public class ChatListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private final List<ChatData> chats = new ArrayList<>();
    private ChatListAdapter adapter;
    private View emptyView;

    public static Intent buildIntent(Context context, boolean inMainTab) {
        Intent intent = new Intent(context, ChatListActivity.class);
        intent.putExtra("in_main_tab_activity", inMainTab);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_list_activity);
        initToolbar2();
        boolean inMainTab = getIntent().getBooleanExtra("in_main_tab_activity", false);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(!inMainTab);
        }
        setTitle(R.string.chat_list_title);

        ListView listView = (ListView) findViewById(R.id.chat_list);
        emptyView = findViewById(R.id.empty_view);
        adapter = new ChatListAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refresh();
    }

    private void refresh() {
        chats.clear();
        chats.addAll(ChatListManager.getInstance().getVisibleChats());
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(chats.isEmpty() ? View.VISIBLE : View.GONE);
    }

    public void onEventMainThread(OnMsgChanged event) {
        refresh();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ChatData chat = chats.get(position);
        ChatMessageActivity.openChatPanel(this, chat.getFullname(), chat.targetId, chat.targetType, 0);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    class ChatListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return chats.size();
        }

        @Override
        public ChatData getItem(int position) {
            return chats.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(ChatListActivity.this).inflate(R.layout.chat_list_item, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ChatData chat = getItem(position);
            String avatar = TextUtils.isEmpty(chat.avatar) ? Contact.fromId(chat.targetId).getAvatar() : chat.avatar;
            if (TextUtils.isEmpty(avatar)) {
                holder.avatar.setImageURI(Uri.parse("res:///" + R.drawable.icon_default_avatar));
            } else {
                holder.avatar.setImageURI(Uri.parse(ImageUtil.getImageUrl(avatar, ImageUtil.ImageType.IAMGAE_SMALL)));
            }
            holder.name.setText(chat.getFullname());
            holder.content.setText(chat.getLastMsg());
            holder.time.setText(DateUtils.formatSmartDate(chat.createdAt));
            int unread = StringUtils.toInt(chat.unread);
            holder.unread.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
            holder.unread.setText(unread > 99 ? "99+" : String.valueOf(unread));
            convertView.setBackgroundResource(chat.pinned ? R.color.chat_list_pinned_bg : android.R.color.transparent);
            return convertView;
        }
    }

    static class ViewHolder {
        SimpleDraweeView avatar;
        TextView name;
        TextView time;
        TextView content;
        TextView unread;

        ViewHolder(View view) {
            avatar = (SimpleDraweeView) view.findViewById(R.id.avatar);
            name = (TextView) view.findViewById(R.id.name);
            time = (TextView) view.findViewById(R.id.time);
            content = (TextView) view.findViewById(R.id.content);
            unread = (TextView) view.findViewById(R.id.unread);
        }
    }
}
