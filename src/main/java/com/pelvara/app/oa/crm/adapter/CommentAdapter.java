/*
 * Renders a customer-record activity feed in a RecyclerView, one row per CrmCommentModel, with a
 * different row layout chosen by the model's sub-type: plain comments, schedules, field visits,
 * tasks, work reports, project notices, approvals and call records, plus a fallback row for any
 * other type. onCreateViewHolder picks the layout and holder from getItemViewType, and
 * onBindViewHolder first fills the shared header (avatar, name, date, year divider) held by
 * BaseHolder, then fills the type-specific part, mostly by parsing the comment's content as a JSON
 * object. State shared across binds is the map of which comment opens each past year, the last
 * call-record URL, and an AudioPlayer injected by the host that drives recording playback.
 */
package com.pelvara.app.oa.crm.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.model.CrmCommentModel;
import com.pelvara.design.SafeClickListener;
import com.pelvara.design.widget.AttachmentView.NineGridView;
import com.pelvara.lib.sdk.audio.AudioPlayer;
import com.pelvara.lib.sdk.audio.RecordDownloader;
import com.pelvara.lib.sdk.json.JsonUtils;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.app.oa.crm.util.CollectionUtils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactManager;
import com.lanritor.contact.UserContactDetailActivity;
import com.lanritor.contact.UserMeta;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.file.view.AttachmentContainer;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for every row itself, so a single ItemClickListener receives row
 * clicks together with the row's position string.
 */
public class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    /**
     * Held by reference and read on every count, type lookup and bind, so changes made to this
     * list elsewhere only appear after the adapter is notified.
     */
    private List<CrmCommentModel> comments;
    private Activity activity;
    //是哪一年的第一条动态
    private SparseArray<Long> firstIdByYear = new SparseArray<>();
    /**
     * Calendar year at construction time; rows from this year get no year divider, and rows from
     * any other year may get one.
     */
    private int currentYear;

    /**
     * Callback for whole-row taps; data is the tag set in onBindViewHolder, which is the row
     * position as a string.
     */
    public interface ItemClickListener {
        void onItemClick(View view, String data);
    }

    private ItemClickListener itemClickListener = null;

    /**
     * Forwards a row tap to the registered listener with the row's tag cast to String; does
     * nothing if no listener has been set.
     */
    @Override
    public void onClick(View v) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(v, (String) v.getTag());
        }
    }

    /**
     * Captures the current year once, so a feed left open across New Year keeps comparing against
     * the year it was built in.
     */
    public CommentAdapter(List<CrmCommentModel> comments, Activity activity) {
        this.comments = comments;
        this.activity = activity;
        currentYear = Calendar.getInstance().get(Calendar.YEAR);
    }

    /**
     * The sub-type doubles as the view type, so onCreateViewHolder receives the raw sub-type
     * number and maps it to a layout.
     */
    @Override
    public int getItemViewType(int position) {
        return comments.get(position).getSubType();
    }

    /**
     * Replaces any previous listener; passing null turns off row-click forwarding.
     */
    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Needed by call-record rows, both when choosing the play button icon during bind and when the
     * button is clicked.
     */
    private AudioPlayer audioPlayer;

    /**
     * Must be called before any call-record row with a start time is bound or tapped, because
     * those paths call methods on audioPlayer directly.
     */
    public void setAudioPlayer(AudioPlayer audioPlayer) {
        this.audioPlayer = audioPlayer;
    }

    /**
     * Maps each sub-type to a layout and holder: 13 schedule, 10 field visit, 12 task, 11 work
     * report, 14 project notice, 15 approval, 9 call record, 0 to 3 normal comment. Every branch
     * replaces the inflated layout params with MATCH_PARENT width and WRAP_CONTENT height.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        final BaseHolder holder;
        if (viewType == 13) {//日程
            View scheduleView = LayoutInflater.from(parent.getContext()).inflate(R.layout.crm_comment_list_item_schedule, parent, false);
            scheduleView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            holder = new ScheduleHolder(scheduleView);
        } else if (viewType == 10) {//外勤
            View scheduleView = LayoutInflater.from(parent.getContext()).inflate(R.layout.crm_comment_list_item_outside, parent, false);
            scheduleView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            holder = new OutsideHolder(scheduleView);
        } else if (viewType == 12) {//任务
            View commentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.crm_comment_list_item_task, parent, false);
            commentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            holder = new TaskHolder(commentView);
        } else if (viewType == 11) {//工作汇报
            View reportView = LayoutInflater.from(parent.getContext()).inflate(R.layout.crm_comment_list_item_report, parent, false);
            reportView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            holder = new ReportHolder(reportView);
        } else if (viewType == 14) {//立项通知
            View reportView = LayoutInflater.from(parent.getContext()).inflate(R.layout.crm_comment_list_item_project, parent, false);
            reportView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            holder = new ProjectHolder(reportView);
        } else if (viewType == 15) {//审批
            View reportView = LayoutInflater.from(parent.getContext()).inflate(R.layout.crm_comment_list_item_approve, parent, false);
            reportView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            holder = new ApproveHolder(reportView);
        } else if (viewType == 9) {//通话记录
            View commentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.crm_comment_list_item_record, parent, false);
            commentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            holder = new CallRecordHolder(commentView);
        } else if (viewType == 0 || viewType == 2 || viewType == 1 || viewType == 3) {//评论
            View commentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.crm_comment_list_item_normal, parent, false);
            commentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            holder = new CommentHolder(commentView);
        } else {//不支持展示的类型
            // Any other sub-type reuses the normal comment layout but gets UnsupportedHolder,
            // which only shows a fixed notice asking the user to upgrade.
            View commentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.crm_comment_list_item_normal, parent, false);
            commentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            holder = new UnsupportedHolder(commentView);
        }
        return holder;
    }

    /**
     * Binding has two stages: the BaseHolder stage fills the author, date and year divider common
     * to all rows, and then an instanceof chain fills the part for the concrete holder. Each
     * holder class is a direct subclass of BaseHolder, so at most one type-specific branch runs.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Only the first row gets extra top padding. Other rows reset it, because holders are
        // recycled between positions.
        if (position == 0) {
            viewHolder.itemView.setPadding(0, AndroidUtils.dipToPx(5), 0, 0);
        } else {
            viewHolder.itemView.setPadding(0, 0, 0, 0);
        }
        // The position string stored here is what onClick passes on to the ItemClickListener.
        viewHolder.itemView.setTag(String.valueOf(position));
        final CrmCommentModel comment = comments.get(position);

        // Author info can be absent, in which case the name stays empty and the avatar gets an
        // empty URI.
        final UserMeta author = comment.getCreatedByIdInfo();
        String name = "";
        if (null != author) {
            name = author.fullname;
        }

        // The same createdAt timestamp is formatted three ways: a month label, a two-digit day,
        // and a relative time string for the time view.
        String month = DateUtils.formatTime(comment.getCreatedAt(), "MM月");
        String day = DateUtils.formatTime(comment.getCreatedAt(), "dd");
        String time = DateUtils.formatDayRelative(String.valueOf(comment.getCreatedAt()));

        if (viewHolder instanceof BaseHolder) {
            BaseHolder holder = (BaseHolder) viewHolder;
            holder.itemView.setOnClickListener(this);
            // A fresh listener is set on each bind so it captures this row's author; a null author
            // or a status of "3" shows the deleted-user toast instead of opening the contact page.
            holder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (author != null && !author.status.equals(String.valueOf(3))) {
                        UserContactDetailActivity.runActivity(activity, author.id);
                    } else {
                        Toast.makeText(activity, "该用户已被删除", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            if (author == null) {
                holder.avatar.setImageURI("");
            } else {
                holder.avatar.setImageURI(ImageUtil.getImageUrl(author.avatar, ImageUtil.ImageType.IAMGAE_SMALL));
            }
            holder.username.setText(name);
            // This local holds the comment's own year and is compared with the field of the same
            // name, which holds the year at construction. Comments from the current year never
            // show the year divider.
            int currentYear = StringUtils.toInt(DateUtils.formatTime(comment.getCreatedAt(), "yyyy"));
            if (this.currentYear == currentYear) {
                holder.acrossYearLayout.setVisibility(View.GONE);
            } else if (firstIdByYear.indexOfKey(currentYear) < 0) {//还没记录过该年的第一条id
                firstIdByYear.put(currentYear, comment.getId());
                holder.acrossYearLayout.setVisibility(View.VISIBLE);
                holder.acrossYearView.setText(currentYear + "年");
            } else {//记录过了
                // Rebinding the row that recorded the year keeps showing the divider, because its
                // id matches; every other row from that year hides it.
                long firstId = firstIdByYear.get(currentYear);
                if (firstId == comment.getId()) {
                    holder.acrossYearLayout.setVisibility(View.VISIBLE);
                    holder.acrossYearView.setText(currentYear + "年");
                } else {
                    holder.acrossYearLayout.setVisibility(View.GONE);
                }
            }
            holder.monthView.setText(month);
            holder.dayView.setText(day);
            holder.timeView.setText(time);
        }
        // Unsupported rows only set a grey notice text; the header fields above are still filled.
        if (viewHolder instanceof UnsupportedHolder) {
            final UnsupportedHolder holder = (UnsupportedHolder) viewHolder;
            holder.contentView.setTextColor(activity.getResources().getColor(R.color.color_999999));
            holder.contentView.setText("不支持显示该类型，建议升级客户端版本");
        } else if (viewHolder instanceof CommentHolder) {
            CommentHolder holder = (CommentHolder) viewHolder;
            // Like and reply counts are shown as plain numbers, with no formatting for large
            // values.
            holder.likeCount.setText(String.valueOf(comment.getLikeCount()));
            holder.commentCount.setText(String.valueOf(comment.getReplyCount()));
            String content = comment.getContent();
            // Text content takes priority over attachment names; holders are recycled, so colour,
            // drawables and max lines are reset here in case an attachment row set them earlier.
            if (!TextUtils.isEmpty(content)) {
                holder.contentView.setVisibility(View.VISIBLE);
                holder.contentView.setTextColor(activity.getResources().getColor(R.color.color_333333));
                holder.contentView.setCompoundDrawables(null, null, null, null);
                holder.contentView.setMaxLines(3);
                holder.contentView.setText(content);
            } else {//附件
                // The attachment-name line only appears when there is no text, no image string in
                // getAttachment, and at least one entry in getNewAttachments; otherwise the
                // content line is hidden.
                if (TextUtils.isEmpty(comment.getAttachment()) && comment.getNewAttachments() != null && comment.getNewAttachments().size() > 0) {
                    holder.contentView.setVisibility(View.VISIBLE);
                    Drawable drawable = activity.getResources().getDrawable(R.drawable.attchment_icon);
                    if (drawable != null) {
                        drawable.setBounds(0, 0, AndroidUtils.dipToPx(16), AndroidUtils.dipToPx(16));
                        holder.contentView.setCompoundDrawables(drawable, null, null, null);
                        holder.contentView.setCompoundDrawablePadding(AndroidUtils.dipToPx(5));
                    }
                    holder.contentView.setMaxLines(1);
                    String attachmentName = comment.getNewAttachments().get(0).name;
                    // With several files, the first name is cut to 10 characters and followed by a
                    // count in grey. For example, "quarterly_report.pdf" with 3 files gives
                    // "quarterly_" in dark grey (span 0 to 10) and " ..等3个文件" in light grey (span
                    // 10 to 18).
                    if (comment.getNewAttachments().size() > 1) {
                        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
                        String name1 = attachmentName;
                        if (name1.length() > 10) {
                            name1 = name1.substring(0, 10);
                        }
                        String name2 = " ..等" + comment.getNewAttachments().size() + "个文件";
                        stringBuilder.append(name1).append(name2);
                        stringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), 0, name1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        stringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#808080")), name1.length(), name1.length() + name2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        holder.contentView.setText(stringBuilder);

                    } else {
                        holder.contentView.setText(attachmentName);
                    }
                } else {
                    holder.contentView.setVisibility(View.GONE);
                }
            }
            // Image attachments come from the comma-separated getAttachment string and are shown
            // in the grid independently of the text or file-name line above.
            if (!TextUtils.isEmpty(comment.getAttachment())) {
                holder.imagesLayout.setVisibility(View.VISIBLE);
                bindAttachments(holder, comment);
            } else {
                holder.imagesLayout.setVisibility(View.GONE);
            }
        } else if (viewHolder instanceof ScheduleHolder) {
            ScheduleHolder holder = (ScheduleHolder) viewHolder;
            holder.commentCount.setText(String.valueOf(comment.getReplyCount()));
            // The delete marker is hidden for status 0 and shown for any other status; the same
            // rule is used for schedule, field visit, task, report, project and approval rows.
            holder.deleteView.setVisibility(comment.getStatus() == 0 ? View.GONE : View.VISIBLE);
            try {
                // Schedule details are read from content parsed as JSON. If parsing fails, the
                // stack trace is printed and the schedule views keep whatever text they held
                // before.
                JSONObject scheduleObj = new JSONObject(comment.getContent());
                holder.scheduleName.setText(scheduleObj.optString("content"));
                // optLong returns 0 for a missing startAt or endAt, so a missing time is formatted
                // from 0 rather than left blank.
                holder.scheduleStart.setText(DateUtils.formatFullDateTime(Long.toString(scheduleObj.optLong("startAt"))));
                holder.scheduleEnd.setText(DateUtils.formatFullDateTime(Long.toString(scheduleObj.optLong("endAt"))));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (viewHolder instanceof OutsideHolder) {
            OutsideHolder holder = (OutsideHolder) viewHolder;
            holder.likeCount.setText(String.valueOf(comment.getLikeCount()));
            holder.commentCount.setText(String.valueOf(comment.getReplyCount()));
            holder.deleteView.setVisibility(comment.getStatus() == 0 ? View.GONE : View.VISIBLE);
            try {
                // Field-visit content is JSON with title, place and poi keys; missing keys become
                // empty strings through optString.
                JSONObject outsideObj = new JSONObject(comment.getContent());
                String title = outsideObj.optString("title");
                String place = outsideObj.optString("place");
                String content = outsideObj.optString("poi");
                holder.outsideName.setText(title);
                holder.outsidePoi.setText(content);
                holder.outsidePlace.setText(place);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (viewHolder instanceof TaskHolder) {
            TaskHolder holder = (TaskHolder) viewHolder;
            holder.likeCount.setText(String.valueOf(comment.getLikeCount()));
            holder.commentCount.setText(String.valueOf(comment.getReplyCount()));
            holder.deleteView.setVisibility(comment.getStatus() == 0 ? View.GONE : View.VISIBLE);
            try {
                JSONObject taskObj = new JSONObject(comment.getContent());
                //返回的是id
                JSONArray actorsArray = taskObj.optJSONArray("principalIds");
                // A missing principalIds array is replaced with an empty one, so the task-actor
                // text is built from zero ids instead of failing.
                if (actorsArray == null) {
                    actorsArray = new JSONArray();
                }
                // The ids are copied into a String array because Contact.buildIdsString takes an
                // array; getString turns numeric entries into their text form.
                String[] actors = new String[actorsArray.length()];
                for (int i = 0; i < actorsArray.length(); i++) {
                    actors[i] = actorsArray.getString(i);
                }
                holder.taskActor.setText(Contact.buildIdsString(actors));
                holder.taskName.setText(taskObj.optString("title"));
                // An empty or missing dueDate shows the fixed "未限制" text; any other value is
                // passed to formatFullDateTime as is.
                String endTime = taskObj.optString("dueDate");
                if (!TextUtils.isEmpty(endTime)) {
                    holder.taskEnd.setText(DateUtils.formatFullDateTime(endTime));
                } else {
                    holder.taskEnd.setText("未限制");
                }
                // Only task status 2 shows the completion icon; every other value hides it,
                // including a missing status, which optInt reads as 0.
                if (taskObj.optInt("status") == 2) {
                    holder.completeIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.completeIcon.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (viewHolder instanceof ReportHolder) {//工作汇报
            ReportHolder holder = (ReportHolder) viewHolder;
            holder.likeCount.setText(String.valueOf(comment.getLikeCount()));
            holder.commentCount.setText(String.valueOf(comment.getReplyCount()));
            holder.deleteView.setVisibility(comment.getStatus() == 0 ? View.GONE : View.VISIBLE);
            try {
                JSONObject reportObj = new JSONObject(comment.getContent());
                holder.reportName.setText(reportObj.optString("title"));
                holder.reportContent.setText((reportObj.optString("content")));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (viewHolder instanceof ProjectHolder) {//立项通知
            ProjectHolder holder = (ProjectHolder) viewHolder;
            holder.deleteView.setVisibility(comment.getStatus() == 0 ? View.GONE : View.VISIBLE);
            try {
                JSONObject projectObj = new JSONObject(comment.getContent());
                String title = projectObj.optString("title");
                holder.projectName.setText(title);

                //负责人
                JSONArray jsonArray = projectObj.optJSONArray("leaders");
                // A missing leaders array becomes empty, so the owner text ends up as an empty
                // string.
                if (jsonArray == null) {
                    jsonArray = new JSONArray();
                }
                // The anonymous TypeToken subclass keeps the generic type ArrayList<Long> at
                // runtime, so JsonUtils can turn the leaders array into a list of ids.
                Type reportListType = new TypeToken<ArrayList<Long>>() {
                }.getType();
                List<Long> leaderIds = JsonUtils.fromJson(jsonArray.toString(), reportListType);
                String leaderNames = "";
                // Contacts are only looked up when there is at least one id; the joined names come
                // from whatever ContactManager returns for those ids.
                if (CollectionUtils.isNotEmpty(leaderIds)) {
                    List<Contact> users = ContactManager.getInstance().getContacts(leaderIds);
                    leaderNames = CollectionUtils.joinContactNames(users);
                }
                holder.projectOwner.setText(leaderNames);
                String projectDate = projectObj.optString("projectDate"); //立项日期
                holder.projectDate.setText(projectDate);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (viewHolder instanceof ApproveHolder) {//审批
            ApproveHolder holder = (ApproveHolder) viewHolder;
            holder.deleteView.setVisibility(comment.getStatus() == 0 ? View.GONE : View.VISIBLE);
            try {
                // Approval content supplies the name, type and state as ready-made strings, and
                // they are shown without any mapping.
                JSONObject projectObj = new JSONObject(comment.getContent());
                String approveName = projectObj.optString("name");
                String type = projectObj.optString("type");//审批类型
                String state = projectObj.optString("state");//审批状态
                holder.approveName.setText(approveName);
                holder.approvalType.setText(type);
                holder.approvalStatus.setText(state);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (viewHolder instanceof CallRecordHolder) {//通话记录
            final CallRecordHolder holder = (CallRecordHolder) viewHolder;
            // This branch catches every Exception, not only JSONException, so failures while
            // parsing, calling the downloader or calling the audio player during bind are logged
            // and the rest of the row is left as it was.
            try {
                JSONObject callRecord = new JSONObject(comment.getContent());
                String callType = callRecord.optString("callType");

                // Only "dialout" and "dialTransfer" count as outgoing calls; any other value,
                // including a missing callType, gets the incoming icon and label.
                if (TextUtils.equals(callType, "dialout") ||
                        TextUtils.equals(callType, "dialTransfer")) {
                    holder.callTypeIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_call_out));
                    holder.callPeopleHint.setText("呼出人");
                } else {
                    holder.callTypeIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_call_in));
                    holder.callPeopleHint.setText("呼入人");
                }

                JSONObject principalIdInfo = callRecord.optJSONObject("principalIdInfo");
                // When principal info is missing, callPeople is left empty.
                holder.callPeople.setText("");
                // The principal info object is converted to JSON text and parsed again into
                // UserMeta; only a non-null result fills in the caller's name.
                if (principalIdInfo != null) {
                    UserMeta userMeta = JsonUtils.fromJson(String.valueOf(principalIdInfo), UserMeta.class);
                    if (userMeta != null) {
                        holder.callPeople.setText(userMeta.fullname);
                    }
                }

                String phone = callRecord.optString("phone");//电话号码
                holder.phone.setText(phone);

                // A value of -1 marks "no start time" and hides the time, play button and
                // duration; such rows never set up playback.
                long beginAt = callRecord.optLong("beginAt", -1);//开始时间
                if (beginAt == -1) {
                    holder.callTimeHint.setVisibility(View.GONE);
                    holder.callTime.setVisibility(View.GONE);
                    holder.playButton.setVisibility(View.GONE);
                    holder.recordSize.setVisibility(View.GONE);
                } else {
                    holder.callTimeHint.setVisibility(View.VISIBLE);
                    holder.callTime.setVisibility(View.VISIBLE);
                    holder.playButton.setVisibility(View.VISIBLE);
                    holder.recordSize.setVisibility(View.VISIBLE);
                    holder.callTime.setText(DateUtils.formatDateTimeFull(beginAt));
                    long callSize = callRecord.optLong("callTime");//通话时长(毫秒)

                    // callTime is in milliseconds and is turned into whole seconds before
                    // formatting. For example, 125400 ms gives 125 seconds; any fraction of a
                    // second is dropped.
                    holder.recordSize.setText(com.pelvara.app.oa.crm.util.DateUtils.formatDuration((int) (callSize / 1000)));
                    CommonFileModel commonFileModel = null;
                    // A structured recordFileMeta takes precedence over the plain recordFile
                    // string. The URL goes through the shared currentRecordUrl field before being
                    // copied into a local.
                    JSONObject fileMeta = callRecord.optJSONObject("recordFileMeta");
                    if (fileMeta != null) {
                        commonFileModel = JsonUtils.fromJson(String.valueOf(fileMeta), CommonFileModel.class);
                        if (commonFileModel != null) {
                            currentRecordUrl = commonFileModel.url;
                        }
                    } else {
                        currentRecordUrl = callRecord.optString("recordFile");
                    }

                    // The final local captures this row's URL for the click listener below, so
                    // later binds that overwrite currentRecordUrl do not change what this button
                    // plays.
                    final String recordUrl = currentRecordUrl;
                    // Icon choice: a downloaded file that audioPlayer is playing from the same
                    // local path shows pause, a downloaded file otherwise shows play, and a file
                    // not yet downloaded shows download.
                    if (RecordDownloader.isDownloaded(recordUrl)) {
                        if (audioPlayer.isPlaying() && TextUtils.equals(audioPlayer.getCurrentPath(), RecordDownloader.getLocalPath(recordUrl))) {
                            holder.playButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_record_pause));
                        } else {
                            holder.playButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_record_play));
                        }
                    } else {
                        holder.playButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_record_download));
                    }

                    // The listener checks the download state again at click time, because the file
                    // may have been downloaded since this row was bound.
                    holder.playButton.setOnClickListener(new SafeClickListener() {
                        @Override
                        public void onSingleClick(View v) {
                            if (RecordDownloader.isDownloaded(recordUrl)) {
                                // Tapping the recording that is already loaded toggles between
                                // pause and resume; if the player is neither playing nor paused,
                                // the tap does nothing.
                                if (TextUtils.equals(audioPlayer.getCurrentPath(), RecordDownloader.getLocalPath(recordUrl))) {
                                    if (audioPlayer.isPlaying()) {
                                        audioPlayer.pause();
                                    } else if (audioPlayer.isPaused()) {
                                        audioPlayer.resume();
                                    }
                                } else {
                                    // A different recording stops the current playback first, so
                                    // only one recording plays at a time.
                                    audioPlayer.stop();
                                    audioPlayer.play(RecordDownloader.getLocalPath(recordUrl));
                                }
                            } else {
                                // The loading indicator is only available when the host is a
                                // RootActivity; each download callback below dismisses it the same
                                // way.
                                if (activity instanceof RootActivity) {
                                    ((RootActivity) activity).showLoading();
                                }

                                // A new downloader is created for each tap. Success only changes
                                // the icon to play, so the user has to tap again to start
                                // playback.
                                RecordDownloader downloadUtil = new RecordDownloader(new RecordDownloader.Callback() {
                                    @Override
                                    public void onSuccess() {
                                        if (activity instanceof RootActivity) {
                                            ((RootActivity) activity).dismissLoading();
                                        }
                                        Log.i("downSuccess", recordUrl);
                                        Log.i("downSuccess urlPath", RecordDownloader.getLocalPath(recordUrl));
                                        // The captured holder is updated directly instead of
                                        // calling notifyItemChanged, so the icon changes on
                                        // whatever row that holder is showing when the download
                                        // ends.
                                        holder.playButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_record_play));
                                    }

                                    @Override
                                    public void onFailure() {
                                        if (activity instanceof RootActivity) {
                                            ((RootActivity) activity).dismissLoading();
                                        }
                                        Toast.makeText(activity, "语音下载失败", Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onCancel() {
                                        if (activity instanceof RootActivity) {
                                            ((RootActivity) activity).dismissLoading();
                                        }
                                    }
                                });
                                downloadUtil.download(recordUrl);
                            }
                        }
                    });
                }
            } catch (Exception e) {
                // Catches anything thrown while binding the call-record row.
                e.printStackTrace();
            }
        }
    }

    /**
     * Shared by all call-record binds as a temporary slot. Each row copies the value into its own
     * final local right after setting it, so no row reads it later.
     */
    private String currentRecordUrl;

    /**
     * The count is read straight from the backing list; no header or footer rows are added.
     */
    @Override
    public int getItemCount() {
        return comments.size();
    }

    /**
     * Holds the call-record views. The play button shows either download, play or pause depending
     * on the file's download and playback state.
     */
    class CallRecordHolder extends BaseHolder {
        ImageView playButton;
        TextView recordSize;
        ImageView callTypeIcon;
        TextView phone;
        TextView callPeopleHint;
        TextView callPeople;
        TextView callTimeHint;
        TextView callTime;

        public CallRecordHolder(View v) {
            super(v);
            playButton = (ImageView) v.findViewById(R.id.iv_download);
            recordSize = (TextView) v.findViewById(R.id.tv_record_size);
            callTypeIcon = (ImageView) v.findViewById(R.id.iv_call_type);
            phone = (TextView) v.findViewById(R.id.tv_phone);
            callPeopleHint = (TextView) v.findViewById(R.id.tv_call_people_hint);
            callPeople = (TextView) v.findViewById(R.id.tv_call_people);
            callTimeHint = (TextView) v.findViewById(R.id.tv_call_time_hint);
            callTime = (TextView) v.findViewById(R.id.tv_call_time);
        }
    }

    /**
     * Approval row: a delete marker plus the three text fields read from the approval JSON.
     */
    class ApproveHolder extends BaseHolder {
        TextView deleteView;
        TextView approveName;
        TextView approvalType;
        TextView approvalStatus;

        public ApproveHolder(View v) {
            super(v);
            deleteView = (TextView) v.findViewById(R.id.tv_delete);
            approveName = (TextView) v.findViewById(R.id.tv_approve_name);
            approvalType = (TextView) v.findViewById(R.id.tv_approval_type);
            approvalStatus = (TextView) v.findViewById(R.id.tv_approval_status);
        }
    }

    /**
     * Project notice row; the owner view shows contact names joined from the leader ids.
     */
    class ProjectHolder extends BaseHolder {
        TextView deleteView;
        TextView projectName;
        TextView projectOwner;
        TextView projectDate;

        public ProjectHolder(View v) {
            super(v);
            deleteView = (TextView) v.findViewById(R.id.tv_delete);
            projectName = (TextView) v.findViewById(R.id.tv_project_name);
            projectOwner = (TextView) v.findViewById(R.id.tv_project_owner);
            projectDate = (TextView) v.findViewById(R.id.tv_project_date);
        }
    }

    /**
     * Work report row with like and reply counts, a delete marker, and a title and body taken from
     * the report JSON.
     */
    class ReportHolder extends BaseHolder {
        TextView likeCount;
        TextView commentCount;
        TextView deleteView;
        TextView reportName;
        TextView reportContent;


        public ReportHolder(View v) {
            super(v);
            likeCount = (TextView) v.findViewById(R.id.tv_like_count);
            commentCount = (TextView) v.findViewById(R.id.tv_comment_count);
            deleteView = (TextView) v.findViewById(R.id.tv_delete);
            reportName = (TextView) v.findViewById(R.id.tv_report_name);
            reportContent = (TextView) v.findViewById(R.id.tv_report_content);
        }
    }

    /**
     * Field-visit row; outsidePoi and outsidePlace come from the poi and place keys of the content
     * JSON.
     */
    class OutsideHolder extends BaseHolder {
        TextView likeCount;
        TextView commentCount;
        TextView deleteView;
        TextView outsideName;
        TextView outsidePoi;
        TextView outsidePlace;

        public OutsideHolder(View v) {
            super(v);
            likeCount = (TextView) v.findViewById(R.id.tv_like_count);
            commentCount = (TextView) v.findViewById(R.id.tv_comment_count);
            deleteView = (TextView) v.findViewById(R.id.tv_delete);
            outsideName = (TextView) v.findViewById(R.id.tv_outside_name);
            outsidePoi = (TextView) v.findViewById(R.id.outside_poi);
            outsidePlace = (TextView) v.findViewById(R.id.outside_place);
        }
    }

    /**
     * Task row; completeIcon is only shown when the task status is 2.
     */
    class TaskHolder extends BaseHolder {
        TextView likeCount;
        TextView commentCount;
        TextView deleteView;
        ImageView completeIcon;
        TextView taskName, taskActor, taskEnd;

        public TaskHolder(View v) {
            super(v);
            likeCount = (TextView) v.findViewById(R.id.tv_like_count);
            commentCount = (TextView) v.findViewById(R.id.tv_comment_count);
            deleteView = (TextView) v.findViewById(R.id.tv_delete);
            completeIcon = (ImageView) v.findViewById(R.id.iv_complete);
            taskName = (TextView) v.findViewById(R.id.tv_task_name);
            taskActor = (TextView) v.findViewById(R.id.tv_task_actor);
            taskEnd = (TextView) v.findViewById(R.id.tv_task_end);
        }
    }

    /**
     * Schedule row; it has a reply count but no like count, unlike the task and report rows.
     */
    class ScheduleHolder extends BaseHolder {
        TextView commentCount;
        TextView deleteView;
        TextView scheduleName, scheduleStart, scheduleEnd;

        public ScheduleHolder(View v) {
            super(v);
            commentCount = (TextView) v.findViewById(R.id.tv_comment_count);
            deleteView = (TextView) v.findViewById(R.id.tv_delete);
            scheduleName = (TextView) v.findViewById(R.id.tv_schedule_name);
            scheduleStart = (TextView) v.findViewById(R.id.tv_schedule_start);
            scheduleEnd = (TextView) v.findViewById(R.id.tv_schedule_end);
        }
    }

    /**
     * Inner (non-static) class because it needs the adapter's activity to build its
     * AttachmentContainer.
     */
    class CommentHolder extends BaseHolder {

        TextView likeCount;
        TextView commentCount;
        TextView contentView;
        LinearLayout imagesLayout;
        FrameLayout imagesContainer;
        AttachmentContainer attachmentContainer;
        ImageView moreButton;

        public CommentHolder(View v) {
            super(v);
            likeCount = (TextView) v.findViewById(R.id.tv_like_count);
            commentCount = (TextView) v.findViewById(R.id.tv_comment_count);
            contentView = (TextView) v.findViewById(R.id.tv_content);
            imagesLayout = (LinearLayout) v.findViewById(R.id.images_layout);
            imagesContainer = (FrameLayout) v.findViewById(R.id.images_container);
            // Each holder builds its own attachment grid once and adds it to imagesContainer; the
            // grid shows at most 3 images in 3 columns, and bindAttachments only changes which
            // paths it shows.
            attachmentContainer = new AttachmentContainer(activity, false);
            NineGridView gridView = attachmentContainer.getGridView();
            gridView.setMaxSize(3);
            gridView.setColumnCount(3);
            imagesContainer.addView(gridView);
            moreButton = (ImageView) v.findViewById(R.id.img_more);
        }
    }

    /**
     * Only looks up the content text view; the rest of the normal comment layout is left as
     * inflated.
     */
    class UnsupportedHolder extends BaseHolder {

        TextView contentView;

        public UnsupportedHolder(View v) {
            super(v);
            contentView = (TextView) v.findViewById(R.id.tv_content);
        }
    }


    //绑定附件
    private void bindAttachments(CommentHolder holder, CrmCommentModel model) {
        // Rebuilds the image list on each bind so a recycled holder never keeps paths from an
        // earlier comment.
        List<String> images = new ArrayList<>();
        String[] temp;
        if (model.getAttachment() != null) {
            // Empty pieces from the split are skipped. For example, "a.jpg,,b.jpg," gives [a.jpg,
            // b.jpg].
            temp = model.getAttachment().split(",");
            for (String image : temp) {
                if (!TextUtils.isEmpty(image)) {
                    images.add(image);

                }
            }
        }
        holder.attachmentContainer.setImagePaths(images);
        // The grid shows at most 3 images, so the more button appears only when there are 4 or
        // more paths, to signal that some are not shown.
        if (images.size() > 3) {
            holder.moreButton.setVisibility(View.VISIBLE);
        } else {
            holder.moreButton.setVisibility(View.GONE);
        }

    }


    /**
     * Static nested class, so it holds no reference to the adapter. It looks up the header views
     * that every layout used in onCreateViewHolder must provide under these ids.
     */
    private static class BaseHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView avatar;
        TextView monthView, dayView, timeView;
        TextView username;
        TextView acrossYearView;
        View acrossYearLayout;

        public BaseHolder(View v) {
            super(v);
            avatar = (SimpleDraweeView) v.findViewById(R.id.photoView);
            monthView = (TextView) v.findViewById(R.id.tv_comment_month);
            dayView = (TextView) v.findViewById(R.id.tv_comment_day);
            timeView = (TextView) v.findViewById(R.id.tv_comment_time);
            username = (TextView) v.findViewById(R.id.username);
            acrossYearView = (TextView) v.findViewById(R.id.tv_across_year);
            acrossYearLayout = v.findViewById(R.id.layout_across_year);
        }
    }
}
