/*
 * Shows loaded search hits as a list with a header row at position 0 and one row per hit after it.
 * The header shows the total count and the keyword. Each hit row shows the sender's avatar, name,
 * time and content, with the server's em highlights recoloured. Clicking a hit records a search
 * event and opens the result screen for that message id. The data list is shared with the
 * activity, so its changes appear after notifyDataSetChanged.
 */
package com.pelvara.app.oa.chat;

import android.content.Context;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.chat.model.ChatMessageSearchModel;
import com.pelvara.app.oa.search.activity.SearchActivity;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.lanritor.contact.UserObj;

import java.util.List;

public class ChatMessageSearchAdapter extends BaseAdapter {
    private Context context;
    private List<ChatMessageSearchModel.Elements> data;
    private boolean isGroup;
    private String mName;
    private String mTargetId;
    private String mKeyword = "";
    /**
     * 0 means unknown; the header then falls back to data.size().
     */
    public int mnTotalCount = 0;

    public ChatMessageSearchAdapter(Context context, List<ChatMessageSearchModel.Elements> data, String targetId, String name, boolean isGroup) {
        this.context = context;
        this.data = data;
        this.isGroup = isGroup;
        this.mName = name;
        this.mTargetId = targetId;
    }

    public void setKeyword(String keyword) {
        mKeyword = keyword;
    }

    @Override
    public int getCount() {
        // One extra row for the header.
        return data.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // The header has no item, so data rows shift by one: position 3 maps to data index 2.
        return position == 0 ? null : data.get(position - 1);
    }

    @Override
    public int getItemViewType(int position) {
        // The header is type 1 and data rows are type 2. The three-type count keeps header and row
        // views in separate recycling pools.
        if (position == 0) {
            return 1;
        } else if (position == 0 || position < (data.size() + 1)) {
            return 2;
        } else {
            return 3;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (position == 0) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.gray_title, parent, false);
                holder.titleView = (TextView) convertView.findViewById(R.id.title);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // With mnTotalCount 0 and 3 rows loaded, the header count reads 3.
            String title = String.format("共%d条与\"%s\"相关的聊天记录", mnTotalCount == 0 ? data.size() : mnTotalCount, mKeyword);
            holder.titleView.setText(title);
        } else {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.chatmessagesearch_result_item_layout, parent, false);
                holder.avatarView = (SimpleDraweeView) convertView.findViewById(R.id.avatar);
                holder.nameView = (TextView) convertView.findViewById(R.id.name);
                holder.timeView = (TextView) convertView.findViewById(R.id.time);
                holder.contentView = (TextView) convertView.findViewById(R.id.content);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final ChatMessageSearchModel.Elements element = data.get(position - 1);
            UserObj user = UserObj.fromUserId(element.sourceId);
            // A valid user shows a small avatar from their image URL; otherwise a fixed resource
            // URI is used.
            if (UserObj.isValidUser(user)) {
                holder.avatarView.setImageURI(Uri.parse(ImageUtil.getImageUrl(
                        user.getAvatar(), ImageUtil.ImageType.IAMGAE_SMALL)));
            } else {
                holder.avatarView.setImageURI(Uri.parse("res:///2130839187"));
            }
            holder.nameView.setText(element.sourceFullname);
            holder.timeView.setText(DateUtils.formatSmartDate(element.createAt));
            holder.contentView.setText(Html.fromHtml(getHtmlString(element.content)));
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Logs the keyword, the message id and its 0-based data index before
                    // navigating.
                    SearchActivity.searchCollection(context, mKeyword, "101", element.id + "", position - 1 + "");
                    ChatMessageSearchResultActivity.navChatMessageSearchResultActivity(context, mTargetId, String.valueOf(element.id), mName, isGroup);
                }
            });
        }
        return convertView;
    }

    private String getHtmlString(String content) {
        if (TextUtils.isEmpty(content)) {
            return "";
        }
        // Turns the em highlight tags into coloured font tags, so "<em>abc</em>" becomes a blue
        // font span for Html.fromHtml; empty or null content gives "".
        return content.replace("<em>", "<font color=\"#289bf0\">").replace("</em>", "</font>");
    }

    class ViewHolder {
        public SimpleDraweeView avatarView;
        public TextView nameView;
        public TextView timeView;
        public TextView contentView;
        public TextView titleView;
    }
}
