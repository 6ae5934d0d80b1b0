/*
 * onCreate picks the title and the request type from the opening link, clears the stored comment
 * count, posts an unread-changed event, then asks the server for the list. One comment list is
 * shared with the adapter and refilled in place by each successful response. A failure only puts
 * the message in the empty view. Requests are tagged with the activity so that onDestroy can
 * cancel them.
 */
package com.pelvara.app.oa.share.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.airbnb.deeplinkdispatch.DeepLink;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.comment.model.Comment;
import com.pelvara.app.oa.core.views.customlistview.HeaderAdapter;
import com.pelvara.app.oa.work.model.UnReadChangedEvent;
import com.pelvara.app.oa.work.settings.WorkPreferences;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.net.http.WbgListModel;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.lanritor.module.Router;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Unread comments on shares (qywzk://share/remind) or the praises received (qywzk://share/praise):
 * both links open this screen, which reads the link to tell them apart. Opening the list clears
 * the comment badge; tapping a row opens the share it belongs to.
 */
public class UnreadCommentListActivity extends BaseActivity {
    private final List<Comment> comments = new ArrayList<>();
    private HeaderAdapter adapter;
    private TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.unread_comment_list_layout);
        initToolbar2();
        // Null when the screen starts without a deep link, which falls back to the comment list.
        String uri = getIntent().getStringExtra(DeepLink.URI);
        final boolean praise = uri != null && uri.contains("share/praise");
        setTitle(praise ? R.string.notification_like_title : R.string.unread_comment_title);

        ListView listView = (ListView) findViewById(R.id.listview);
        emptyView = (TextView) findViewById(R.id.empty_text);
        adapter = new HeaderAdapter(this);
        adapter.setChatList(comments);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads through the list's own adapter; a row with no comment or no objectId does
                // nothing.
                Comment comment = (Comment) parent.getAdapter().getItem(position);
                if (comment != null && comment.objectId != null) {
                    Router.openShareDetail(UnreadCommentListActivity.this, comment.objectId);
                }
            }
        });

        // The badge is cleared before loading, so it stays cleared even if the request fails.
        WorkPreferences.setCommentUnreadCount(0);
        EventBus.getDefault().post(new UnReadChangedEvent(51));
        load(praise ? "like" : "comment");
    }

    private void load(String type) {
        // The tag matches the cancelRequests call in onDestroy.
        PelvaraRestClient.getBuilder("comments/unread")
                .tag(this)
                .param("type", type)
                .execute(new ResponseCallback<WbgResponse<WbgListModel<Comment>>>() {
                    @Override
                    public void onSuccess(WbgResponse<WbgListModel<Comment>> response) {
                        // Cleared first so each response replaces the list; missing data or items
                        // leaves it empty and shows the empty view.
                        comments.clear();
                        if (response.data != null && response.data.items != null) {
                            comments.addAll(response.data.items);
                        }
                        adapter.setChatList(comments);
                        adapter.notifyDataSetChanged();
                        emptyView.setVisibility(comments.isEmpty() ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    public void onError(String code, String message) {
                        // Rows already listed stay, and the message appears in the empty view.
                        emptyView.setText(message);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Drops every request that load tagged with this activity.
        PelvaraRestClient.cancelRequests(this);
        super.onDestroy();
    }
}
