/*
 * Colors contact names inside message text with ForegroundColorSpan. buildUserMetaSpans fills a
 * %1$s template with the joined names and colors that inserted range. The apply methods instead
 * search an existing builder for each org name and then each member name, each prefixed with the
 * notify_prefix string, and color every occurrence. The setHighlighted methods run that search on
 * UserMeta lists and pass the result to LinkUtils.linkifyText for display in a TextView.
 */
package com.lanritor.contact;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.pelvara.app.oa.core.util.LinkUtils;
import com.pelvara.app.oa.core.util.UserMetaUtils;

import java.util.ArrayList;
import java.util.List;

public class ContactSpanHelper {

    public static SpannableStringBuilder appendContactNames(Context context, int color, String templateStr, List<Long> orgs, List<Long> members){
        SpannableStringBuilder builder = new SpannableStringBuilder(templateStr);
        return applyContactNameSpans(context, color, builder, orgs, members);
    }

    public static SpannableStringBuilder buildUserMetaSpans(int color, String templateStr, ArrayList<UserMeta> members){
        if(templateStr == null) return null;
        // The offset comes from the unformatted template, so it lines up with the inserted names
        // only when nothing before %1$s changes length during formatting; with %1$s at index 8 and
        // names joined to length 4, characters 8 to 12 are colored.
        int start = templateStr.indexOf("%1$s");
        String names = UserMetaUtils.joinFullNames(members);
        templateStr = String.format(templateStr, names);
        SpannableStringBuilder builder = new SpannableStringBuilder(templateStr);
        if(start != -1){
            // INCLUSIVE_INCLUSIVE lets text later inserted at either edge of the range take the
            // color too.
            builder.setSpan(new ForegroundColorSpan(color), start, start + names.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        return builder;
    }

    /**
     * Ids are resolved through Contact.fromId, and ids with no contact or an empty full name are
     * skipped. The passed builder is changed in place and returned, orgs first, then members.
     */
    public static SpannableStringBuilder applyContactNameSpans(Context context, int color, SpannableStringBuilder builder, List<Long> orgs, List<Long> members){
        if(orgs != null){
            for(Long id : orgs){
                Contact contact = Contact.fromId(id);
                if(contact != null){
                    String name = contact.getFullName();
                    if(!TextUtils.isEmpty(name)){
                        highlightName(context, color, builder, name);
                    }
                }
            }
        }
        if(members != null){
            for(Long id : members){
                Contact contact = Contact.fromId(id);
                if(contact != null){
                    String name = contact.getFullName();
                    if(!TextUtils.isEmpty(name)){
                        highlightName(context, color, builder, name);
                    }
                }
            }
        }

        return builder;
    }

    public static SpannableStringBuilder applyUserMetaNameSpans(Context context, int color, SpannableStringBuilder builder, List<UserMeta> orgs, List<UserMeta> members){
        if(orgs != null){
            for(UserMeta userMeta : orgs){
                // A null entry maps to an empty name, which the isEmpty check then skips.
                String name = userMeta == null ? "" : userMeta.fullname;
                if(!TextUtils.isEmpty(name)){
                    highlightName(context, color, builder, name);
                }
            }
        }
        if(members != null){
            for(UserMeta userMeta : members){
                String name = userMeta == null ? "" : userMeta.fullname;
                if(!TextUtils.isEmpty(name)){
                    highlightName(context, color, builder, name);
                }
            }
        }

        return builder;
    }

    public static void setHighlightedText(Context context, TextView view, int color, String str, List<UserMeta> orgs, List<UserMeta> members){
        SpannableStringBuilder builder = new SpannableStringBuilder(str);
        setHighlightedSpannable(context, view, color, builder, orgs, members);
    }

    public static void setHighlightedSpannable(Context context, TextView view, int color, SpannableStringBuilder builder, List<UserMeta> orgs, List<UserMeta> members){
        builder = applyUserMetaNameSpans(context, color, builder, orgs, members);
        // Links are added after coloring, on the same builder.
        LinkUtils.linkifyText(view, context, builder);
    }

    /**
     * Only occurrences preceded by the notify_prefix resource text are colored. Each search
     * resumes just past the last hit, so the loop ends and no match is counted twice: for a
     * prefixed name of length 3 found at 0 and 10, spans cover 0..3 and 10..13, then indexOf
     * returns -1.
     */
    private static void highlightName(Context context, int color, SpannableStringBuilder builder, String name) {
        name = context.getString(R.string.notify_prefix) + name;
        int startIndex = 0;
        String str;
        int index;
        while (true) {
            str = builder.toString();
            index = str.indexOf(name, startIndex);
            if (index == -1) {
                break;
            }
            startIndex = index + name.length();
            builder.setSpan(new ForegroundColorSpan(color), index, startIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
    }

}
