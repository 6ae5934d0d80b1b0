/*
 * Lists contacts by principal id for the current broadcast channel, each with a refuse action and
 * an accept action. A row shows the contact's avatar, name and department. Refuse sends a PUT with
 * the channel session id and the id, under the activity's progress dialog, and posts a
 * UserTimeEvent on success. Accept passes the activity and the id to the call manager's
 * inviteGuestSlot. This adapter keeps no manager field and reads the singleton each time it needs
 * it.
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
import com.pelvara.app.oa.agora.event.UserTimeEvent;
import com.pelvara.app.oa.agora.model.VideoDataInfo;
import com.pelvara.app.oa.agora.util.AgoraUtils;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.JsonUtils2;
import com.lanritor.contact.Contact;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 互动举手列表适配器
 */

public class VideoChannelHandUpAdapter extends RecyclerView.Adapter<VideoChannelHandUpAdapter.ViewHolder> {

    private LayoutInflater inflater;
    /**
     * Null until setPrincipalIds is called, and getItemCount reports zero while it is null.
     */
    private List<Long> principalIds;
    private BaseActivity activity;

    public VideoChannelHandUpAdapter(BaseActivity activity){
        inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        this.activity = activity;
    }

    /**
     * Swaps in the new list and redraws all rows; a null list shows nothing.
     */
    public void setPrincipalIds(List<Long> principals){
        this.principalIds = principals;
        notifyDataSetChanged();
    }

    @Override
    public VideoChannelHandUpAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.item_agora_video_hand_up, parent, false);
        ViewHolder holder = new ViewHolder(itemView);
        return holder;
    }

    @Override
    public void onBindViewHolder(VideoChannelHandUpAdapter.ViewHolder holder, int position) {
        // Safe to index because getItemCount is the list's size.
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
        TextView refuse;
        @BindView(R.id.accept)
        TextView accept;

        public ViewHolder(View itemView){
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * Called again for recycled holders, so both listeners are replaced on every bind and
         * capture this row's id.
         */
        public void bind(final Long principalId) {
            Contact contact = Contact.fromId(principalId);
                avatar.setImageURI(ImageUtil.getImageUrl(contact.getAvatar(), ImageUtil.ImageType.IAMGAE_SMALL));
            name.setText(contact.getFullName());
            String departText = AgoraUtils.getDepartPaths(contact.getId());
            // A null or empty department path is shown as the placeholder text.
            if(TextUtils.isEmpty(departText)){
                departText = "无";
            }
            department.setText(departText);

            refuse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    refuseHandUp(principalId);
                }
            });

            accept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Accept sends no request of its own here; the whole invitation is handed to
                    // the call manager together with the activity.
                    AgoraCallManager.getInstance().inviteGuestSlot(activity, principalId);
                }
            });
        }
    }

    /**
     * The refusal posts UserTimeEvent with the id and 1 on success. The row is not removed from
     * this adapter's list.
     */
    private void refuseHandUp(final long principalId) {
        activity.showDialog();
        final VideoDataInfo info = new VideoDataInfo();
        // The session id is read from the singleton at call time, so it reflects the channel
        // current at the moment of the click.
        info.channelId = AgoraCallManager.getInstance().getSessionId();
        info.principalId = principalId;
        PelvaraRestClient.putBuilder("agora/broadcast/refuse_hand_up")
                .tag(this)
                .jsonBody(JsonUtils2.toJsonString(info))
                .execute(new ResponseCallback<WbgResponse<VideoDataInfo>>() {
                    @Override
                    public void onSuccess(WbgResponse<VideoDataInfo> response) {
                        activity.dismissDialog();
                        EventBus.getDefault().post(new UserTimeEvent(principalId, 1));
                    }

                    @Override
                    public void onError(String errCode, String errMsg) {
                        // The dialog is dismissed on the error path too, before the server's
                        // message is toasted.
                        activity.dismissDialog();
                        activity.showToast(errMsg);
                    }
                });
    }
}
