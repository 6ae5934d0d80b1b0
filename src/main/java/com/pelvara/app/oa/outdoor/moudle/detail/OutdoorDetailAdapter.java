package com.pelvara.app.oa.outdoor.moudle.detail;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelvara.app.oa.comment.CommentMapUtils;
import com.pelvara.app.oa.comment.model.Comment;
import com.pelvara.app.oa.outdoor.widget.CommonCommentView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The comments under a detail page, one CommonCommentView a row. A tap on a quoted comment asks
 * the list to scroll to that comment.
 */
public class OutdoorDetailAdapter extends BaseAdapter {

    private final Context context;
    private final List<Comment> comments = new ArrayList<>();
    /** Comments by id, for the quotes of replies. */
    private HashMap<String, Comment> commentsById = new HashMap<>();
    private CommentClickCallback commentClickCallback;
    private ScrollCallback scrollCallback;

    public interface CommentClickCallback {
        void onCommentClick(Comment comment);

        void onCommentLongClick(View anchor, Comment comment);
    }

    public interface ScrollCallback {
        void onScroll(Comment comment, int position);
    }

    public OutdoorDetailAdapter(Context context) {
        this.context = context;
    }

    public List<Comment> getAllComments() {
        return comments;
    }

    public void setAllComments(List<Comment> allComments) {
        comments.clear();
        if (allComments != null) {
            comments.addAll(allComments);
        }
        commentsById = CommentMapUtils.buildCommentMap(comments);
        notifyDataSetChanged();
    }

    public void setOnCommentClickListener(CommentClickCallback callback) {
        this.commentClickCallback = callback;
    }

    public void setScollerCall(ScrollCallback callback) {
        this.scrollCallback = callback;
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Comment getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CommonCommentView commentView = convertView instanceof CommonCommentView
                ? (CommonCommentView) convertView : new CommonCommentView(context);
        final Comment comment = getItem(position);
        commentView.setComment(comment, commentsById);
        commentView.setOnCommentClickListener(new CommonCommentView.CommentClickListener() {
            @Override
            public void onCommentClick(Comment quoted) {
                if (scrollCallback != null) {
                    scrollCallback.onScroll(quoted, position);
                }
            }
        });
        commentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (commentClickCallback != null) {
                    commentClickCallback.onCommentClick(comment);
                }
            }
        });
        commentView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (commentClickCallback != null) {
                    commentClickCallback.onCommentLongClick(v, comment);
                }
                return true;
            }
        });
        return commentView;
    }
}
