/*
 * Turns a comment list into a HashMap keyed by comment id for lookups by id, and reads from such a
 * map with checks for a missing map or id.
 */
package com.pelvara.app.oa.comment;

import android.text.TextUtils;
import android.util.TimingLogger;

import com.pelvara.app.oa.comment.model.Comment;
import com.pelvara.lib.sdk.utils.ListUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Comment map相关操作
 */
public class CommentMapUtils {

    private CommentMapUtils() {}

    public static final String TAG = CommentMapUtils.class.getSimpleName();

    /**
     * Build a hash map by comment list. Hash map 以comment id为key，以comment对象为value。
     * @param list 需要hash map化的comment list
     * @return build好的comment map
     */
    public static HashMap<String, Comment> buildCommentMap(List<Comment> list) {

        // TimingLogger writes its splits only when verbose logging is enabled for TAG.
        TimingLogger logger = new TimingLogger(TAG, "build comment map");
        Map<String, Comment> commentMap = new HashMap<>();
        if (!ListUtils.isListEmpty(list)) {
            // A later comment with the same id replaces an earlier one; a null or empty list
            // yields an empty map.
            for (Comment comment : list) {
                commentMap.put(comment.id, comment);
            }
        }

        logger.addSplit("finished");
        logger.dumpToLog();
        return (HashMap<String, Comment>) commentMap;
    }

    /**
     * Returns null for a null map, an empty id, or an id that is not in the map.
     */
    public static Comment findComment(HashMap<String, Comment> map, String commentId) {
        if (map == null || TextUtils.isEmpty(commentId)) {
            return null;
        }

        return map.get(commentId);
    }
}
