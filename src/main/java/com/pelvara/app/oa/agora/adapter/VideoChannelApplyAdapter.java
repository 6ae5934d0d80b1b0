/*
 * Lists contacts by principal id and lets the user refuse each one or dispatch them to the
 * audience or guest role of the current broadcast channel. Each row looks up its contact, fills in
 * the avatar, name and department, and wires three buttons to private methods. Each of those
 * methods sends a PUT with the channel's session id and the principal id. The activity's progress
 * dialog covers every request; success posts a UserChannelInfo event on the default EventBus, and
 * an error toasts the server message.
 */
package com.pelvara.app.oa.agora.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.agora.AgoraCallManager;
import com.pelvara.app.oa.agora.event.UserChannelInfo;
import com.pelvara.app.oa.agora.model.VideoDataInfo;
import com.pelvara.app.oa.agora.model.VideoDataResponse;
import com.pelvara.app.oa.agora.util.AgoraUtils;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.JsonUtils2;
import com.lanritor.contact.Contact;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 授权列表适配器
 */

public class VideoChannelApplyAdapter extends RecyclerView.Adapter<VideoChannelApplyAdapter.ViewHolder> {

    private LayoutInflater inflater;
    /**
     * Stays null until setPrincipalIds is first called, and getItemCount reports zero while it is
     * null. The list is held by reference, not copied.
     */
    private List<Long> principalIds;
    /**
     * Singleton read when the adapter is built. It supplies the session id and the guest and
     * audience maps that the invite methods check for capacity.
     */
    private AgoraCallManager channelManager = AgoraCallManager.getInstance();
    /**
     * Supplies the inflater and, for every request, the progress dialog and error toasts.
     */
    private BaseActivity activity;

    public VideoChannelApplyAdapter(BaseActivity activity){
        inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        this.activity = activity;
    }

    /**
     * Replaces the whole list and redraws every row. Passing null empties the view.
     */
    public void setPrincipalIds(List<Long> principals){
        this.principalIds = principals;
        notifyDataSetChanged();
    }

    @Override
    public VideoChannelApplyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.item_agora_video_apply, parent, false);
        ViewHolder holder = new ViewHolder(itemView);
        return holder;
    }

    @Override
    public void onBindViewHolder(VideoChannelApplyAdapter.ViewHolder holder, int position) {
        // The position is always in range here because getItemCount returns the list's size.
        holder.bind(principalIds.get(position));
    }

    @Override
    public int getItemCount() {
        return principalIds == null ? 0 : principalIds.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.avatar)
        SimpleDraweeView avatar;
        @BindView(R.id.name)
        TextView name;
        @BindView(R.id.department)
        TextView department;
        @BindView(R.id.refuse)
        TextView tvRefuse;
        @BindView(R.id.tv_audience)
        TextView tvAudience;
        @BindView(R.id.tv_guest)
        TextView tvGuest;

        public ViewHolder(View itemView){
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * Runs on every bind, including for recycled holders. The listeners are therefore replaced
         * each time and capture this row's id rather than its position.
         */
        public void bind(final Long principalId) {
            Contact contact = Contact.fromId(principalId);
            avatar.setImageURI(ImageUtil.getImageUrl(contact.getAvatar(), ImageUtil.ImageType.IAMGAE_SMALL));
            name.setText(contact.getFullName());
            String departText = AgoraUtils.getDepartPaths(contact.getId());
            // A null or empty department path shows the placeholder text instead of a blank line.
            if(TextUtils.isEmpty(departText)){
                departText = "无";
            }
            department.setText(departText);

            tvRefuse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rejectApply(principalId);
                }
            });

            tvAudience.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    inviteToAudience(principalId);
                }
            });

            tvGuest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    inviteToGuest(principalId);
                }
            });
        }
    }

    /**
     * Sends the refusal. On success it posts UserChannelInfo with the id and 1, the same event
     * both invite methods post. The adapter's own list is not changed here.
     */
    private void rejectApply(final long principalId) {
        activity.showDialog();
        final VideoDataInfo info = new VideoDataInfo();
        info.channelId = channelManager.getSessionId();
        info.principalId = principalId;
        PelvaraRestClient.putBuilder("agora/broadcast/reject_apply")
                .tag(VideoChannelApplyAdapter.this)
                .jsonBody(JsonUtils2.toJsonString(info))
                .execute(new ResponseCallback<WbgResponse<VideoDataResponse>>() {
                    @Override
                    public void onSuccess(WbgResponse<VideoDataResponse> response) {
                        activity.dismissDialog();
                        EventBus.getDefault().post(new UserChannelInfo(principalId, 1));
                    }

                    @Override
                    public void onError(String errCode, String errMsg) {
                        // Both callbacks dismiss the dialog, so it comes down whichever way the
                        // request ends.
                        activity.dismissDialog();
                        activity.showToast(errMsg);
                    }
                });
    }

    private void inviteToGuest(final long principalId) {
        // Capacity check before any request. A guest map of six entries gives 6 - 1 = 5, which
        // meets the limit, so only a toast is shown. Five entries give 4 and the request goes
        // ahead.
        if (channelManager.getGuestMap().size() - 1 >= 5) {
            AppHelper.showToast("嘉宾人数已满");
            return;
        }
        activity.showDialog();
        final VideoDataInfo info = new VideoDataInfo();
        info.channelId = channelManager.getSessionId();
        info.principalId = principalId;
        PelvaraRestClient.putBuilder("agora/broadcast/dispatchToGuest")
                .tag(this)
                .jsonBody(JsonUtils2.toJsonString(info))
                .execute(new ResponseCallback<WbgResponse<String>>() {
                    @Override
                    public void onSuccess(WbgResponse<String> response) {
                        activity.dismissDialog();
                        // Passes true to preApplyUser before posting the event; inviteToAudience
                        // passes false for the same id.
                        channelManager.preApplyUser(principalId, true);
                        EventBus.getDefault().post(new UserChannelInfo(principalId, 1));
                    }

                    @Override
                    public void onError(String errCode, String errMsg) {
                        activity.dismissDialog();
                        activity.showToast(errMsg);
                    }
                });
    }

    private void inviteToAudience(final long principalId) {
        // Blocks at 94 or more audience entries with no subtraction: 94 shows the toast, while 93
        // sends the request.
        if (channelManager.getAudienceMap().size() >= 94) {
            AppHelper.showToast("观众人数已满");
            return;
        }
        activity.showDialog();
        final VideoDataInfo info = new VideoDataInfo();
        info.channelId = channelManager.getSessionId();
        info.principalId = principalId;
        PelvaraRestClient.putBuilder("agora/broadcast/dispatchToAudience")
                .tag(this)
                .jsonBody(JsonUtils2.toJsonString(info))
                .execute(new ResponseCallback<WbgResponse<String>>() {
                    @Override
                    public void onSuccess(WbgResponse<String> response) {
                        activity.dismissDialog();
                        // Same sequence as the guest path: dismiss the dialog, record the user
                        // with false, then post the event.
                        channelManager.preApplyUser(principalId, false);
                        EventBus.getDefault().post(new UserChannelInfo(principalId, 1));
                    }

                    @Override
                    public void onError(String errCode, String errMsg) {
                        activity.dismissDialog();
                        activity.showToast(errMsg);
                    }
                });
    }
}
