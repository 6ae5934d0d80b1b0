/*
 * Lists the participants of a video call as tiles, optionally preceded by a single join button,
 * and keeps them in step with the call manager's focus list. Each entry is a ChannelItem of type 0
 * (join) or 1 (user). reloadItems rebuilds the list and lets DiffUtil compare it with the previous
 * one through DiffCallback, dispatching only the changes. A changed tile gets either a full bind
 * or a Bundle naming which of mute audio, speaking, status or mute video differ, so only those
 * views update. updateStatus and createVideoView choose between a text label and a live video
 * surface for each user.
 */
package com.pelvara.app.oa.agora.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.agora.AgoraCallManager;
import com.pelvara.app.oa.agora.model.AgoraUser;
import com.pelvara.app.oa.core.WbgApplicationLike;
import com.pelvara.design.SafeClickListener;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactManager;

import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class VideoChannelUserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private AgoraCallManager agora;
    /**
     * oldItems is the list last shown to the RecyclerView and items is the current one.
     * DiffCallback reads both fields directly, so keep them swapped in the order reloadItems uses.
     */
    private List<ChannelItem> oldItems, items;

    /**
     * showJoin is recomputed on each reload; allowJoin is the fixed permission from the
     * constructor and can only turn it off.
     */
    private boolean showJoin;
    private boolean allowJoin;
    /**
     * horizontal picks which dimension itemSize sets in onCreateViewHolder.
     */
    private boolean horizontal;
    private LayoutInflater inflater;
    /**
     * May stay null; both holders read it only when a click happens, so setting it after rows are
     * bound still takes effect.
     */
    private ClickListener clickListener;
    /**
     * Written straight into layout params, so it is a pixel length.
     */
    private int itemSize;

    public VideoChannelUserAdapter(Activity activity, boolean allowJoin, boolean isHorizontal, int itemSize) {
        agora = AgoraCallManager.getInstance();
        int audience = agora.getAudienceMap().size();
        List<AgoraUser> focusList = agora.getFocusList();
        oldItems = new ArrayList<>();
        items = new ArrayList<>();

        // The join button shows only when joining is allowed and there are either fewer than 5
        // focus users or fewer than 94 audience entries. For example, allowJoin true with 5 focus
        // users and 100 audience gives false, while 3 focus users gives true.
        showJoin = allowJoin && (focusList.size() < 5 || audience < 94);
        if (showJoin) {
            // The join item goes first, so when it is shown the user tiles start at position 1.
            items.add(new ChannelItem(0, null));
            oldItems.add(new ChannelItem(0, null));
        }

        for (AgoraUser user : focusList) {
            // The two lists get their entries from separate build() calls rather than sharing one
            // object.
            items.add(new ChannelItem(1, user.build()));
            oldItems.add(new ChannelItem(1, user.build()));
        }

        this.allowJoin = allowJoin;
        this.itemSize = itemSize;
        this.horizontal = isHorizontal;
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // viewType 0 inflates the join layout; any other value is treated as a user tile.
        if (viewType == 0) {
            View view = inflater.inflate(R.layout.agora_user_video_join, parent, false);
            // The cast holds because inflating with the parent and attachToRoot false gives the
            // view the RecyclerView's layout params, which extend MarginLayoutParams.
            ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            // In horizontal mode itemSize sets the height, with full width and 3dp gaps above and
            // below; otherwise it sets the width, with full height and 3dp gaps left and right.
            // User tiles below follow the same rule.
            if (horizontal) {
                margins.height = itemSize;
                margins.width = ViewGroup.LayoutParams.MATCH_PARENT;
                margins.leftMargin = 0;
                margins.rightMargin = 0;
                margins.topMargin = AndroidUtils.dipToPx(3.0F);
                margins.bottomMargin = AndroidUtils.dipToPx(3.0F);
            } else {
                margins.width = itemSize;
                margins.height = ViewGroup.LayoutParams.MATCH_PARENT;
                margins.leftMargin = AndroidUtils.dipToPx(3.0F);
                margins.rightMargin = AndroidUtils.dipToPx(3.0F);
                margins.topMargin = 0;
                margins.bottomMargin = 0;
            }
            holder = new JoinViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.agora_user_video_item, parent, false);
            ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            if (horizontal) {
                margins.height = itemSize;
                margins.width = ViewGroup.LayoutParams.MATCH_PARENT;
                margins.leftMargin = 0;
                margins.rightMargin = 0;
                margins.topMargin = AndroidUtils.dipToPx(3.0F);
                margins.bottomMargin = AndroidUtils.dipToPx(3.0F);
            } else {
                margins.width = itemSize;
                margins.height = ViewGroup.LayoutParams.MATCH_PARENT;
                margins.leftMargin = AndroidUtils.dipToPx(3.0F);
                margins.rightMargin = AndroidUtils.dipToPx(3.0F);
                margins.topMargin = 0;
                margins.bottomMargin = 0;
            }
            holder = new UserViewHolder(view);
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 0 for the join item and 1 for a user, the values onCreateViewHolder switches on.
        return items.get(position).type;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof JoinViewHolder) {
            ((JoinViewHolder) holder).bindClick();
        } else {
            ((UserViewHolder) holder).bind(position);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // An empty payload list means a full rebind, as for inserted items or when
        // getChangePayload returned null.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            if (holder instanceof JoinViewHolder) {
                ((JoinViewHolder) holder).bindClick();
            } else {
                // Only the first payload is read, and it is expected to be the Bundle built by
                // getChangePayload.
                Bundle payload = (Bundle) payloads.get(0);
                ((UserViewHolder) holder).bindPayload(position, payload);
            }
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * Rebuilds items from the call manager's current focus list and audience size, using the same
     * join rule as the constructor.
     */
    public void reloadItems() {
        items = new ArrayList<>();
        int audience = agora.getAudienceMap().size();
        List<AgoraUser> focusList = agora.getFocusList();
        showJoin = allowJoin && (focusList.size() < 5 || audience < 94);
        if (showJoin) items.add(new ChannelItem(0, null));
        for (AgoraUser user : focusList) {
            items.add(new ChannelItem(1, user.build()));
        }
        // items must already hold the new list here, because DiffCallback reads it as the new
        // side; true asks DiffUtil to detect moves too.
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(new DiffCallback(), true);
        result.dispatchUpdatesTo(this);
        // oldItems is replaced only after dispatching, so the next reload diffs against what was
        // just shown.
        oldItems = items;
    }

    /**
     * Statuses 1, 6 and 2 drop any video and show a gray label with fixed text. Status 3 shows a
     * blue label if video is muted; otherwise, while a call is active, it hides the label and
     * shows the user's video surface. Any other status, or status 3 with video on outside a call,
     * leaves both views as they were.
     */
    public static void updateStatus(AgoraUser user, FrameLayout layout_video, TextView tv_status) {
        int status = user.getStatus();
        if (status == 1) {
            // Clearing the container detaches the user's surface, so a later tile can attach it.
            layout_video.removeAllViews();
            layout_video.setVisibility(View.GONE);
            tv_status.setVisibility(View.VISIBLE);
            tv_status.setText("呼叫中");
            tv_status.setBackgroundResource(R.drawable.shape_circle_gray);
        } else if (status == 6) {
            layout_video.removeAllViews();
            layout_video.setVisibility(View.GONE);
            tv_status.setVisibility(View.VISIBLE);
            tv_status.setText("离线");
            tv_status.setBackgroundResource(R.drawable.shape_circle_gray);
        } else if (status == 2) {
            layout_video.removeAllViews();
            layout_video.setVisibility(View.GONE);
            tv_status.setVisibility(View.VISIBLE);
            tv_status.setText("拒接");
            tv_status.setBackgroundResource(R.drawable.shape_circle_gray);
        } else if (status == 3) {
            if (user.isMuteVideo()) {
                layout_video.removeAllViews();
                layout_video.setVisibility(View.GONE);
                tv_status.setVisibility(View.VISIBLE);
                tv_status.setText("语音中");
                tv_status.setBackgroundResource(R.drawable.shape_circle_blue);
            } else if (AgoraCallManager.getInstance().isInCall()) {
                tv_status.setVisibility(View.GONE);
                layout_video.removeAllViews();
                layout_video.setVisibility(View.VISIBLE);
                // The surface comes back already detached from any earlier container, so addView
                // can accept it.
                SurfaceView surfaceView = createVideoView(user);
                layout_video.addView(surfaceView);
            }
        }
    }

    /**
     * Returns the user's cached surface, creating it and registering it with the RTC engine the
     * first time, then sets its layering and stream type.
     */
    private static SurfaceView createVideoView(AgoraUser user) {
        SurfaceView surfaceView = user.getSurfaceView();
        AgoraCallManager agoraCallManager = AgoraCallManager.getInstance();
        // On first use, a new renderer is cached on the user so later binds reuse it. It is
        // attached as local video for the own id and as remote video for anyone else.
        if (surfaceView == null) {
            surfaceView = RtcEngine.CreateRendererView(WbgApplicationLike.getApplicationContext());
            user.setSurfaceView(surfaceView);
            VideoCanvas canvas = new VideoCanvas(surfaceView, 2, (int) user.getUserId());
            if (user.getUserId() == agoraCallManager.getSelfId()) {
                agoraCallManager.getRtcEngine().setupLocalVideo(canvas);
            } else {
                agoraCallManager.getRtcEngine().setupRemoteVideo(canvas);
            }
        } else {
            // A View can have only one parent, so addView would throw if the surface were still
            // inside another tile.
            ViewParent parent = surfaceView.getParent();
            if (parent != null) {
                FrameLayout frameLayout = (FrameLayout) parent;
                frameLayout.removeView(surfaceView);
            }
        }
        // The focused user's surface stays behind other surfaces and gets stream type 0. Every
        // other user's surface is placed on top as a media overlay and gets stream type 1.
        if (user.getUserId() == agoraCallManager.getFocusId()) {
            surfaceView.setZOrderOnTop(false);
            surfaceView.setZOrderMediaOverlay(false);
            agoraCallManager.getRtcEngine().setRemoteVideoStreamType((int) user.getUserId(), 0);
        } else {
            surfaceView.setZOrderOnTop(true);
            surfaceView.setZOrderMediaOverlay(true);
            agoraCallManager.getRtcEngine().setRemoteVideoStreamType((int) user.getUserId(), 1);
        }
        return surfaceView;
    }


    public interface ClickListener {
        void onJoinClick(View view);

        /**
         * uid is the user id of the tile that was clicked.
         */
        void onUserClick(View view, long uid);
    }

    class JoinViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.iv_video_add)
        ImageView iv_join;


        private JoinViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * Installs a fresh listener on every bind, payload binds included, because the join item
         * never compares as unchanged.
         */
        public void bindClick() {
            iv_join.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if (clickListener != null) clickListener.onJoinClick(v);
                }
            });
        }
    }

    public class UserViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.iv_video_item_mute)
        ImageView iv_mute;
        @BindView(R.id.iv_volume)
        ImageView iv_volume;
        @BindView(R.id.tv_status)
        TextView tv_status;
        @BindView(R.id.tv_agora_user_name)
        TextView tv_name;
        @BindView(R.id.layout_screen)
        FrameLayout layout_video;

        public UserViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bind(int position) {
            AgoraUser user = items.get(position).user;

            // The own id gets a fixed label; anyone else shows the full name from ContactManager.
            if (user.getUserId() == agora.getSelfId()) {
                tv_name.setText("我");
            } else {
                Contact contact = ContactManager.getInstance().getContact(user.getUserId());
                tv_name.setText(contact.getFullName());
            }
            iv_mute.setVisibility(user.isMuteAudio() ? View.VISIBLE : View.GONE);
            // The drawable of iv_volume must be an AnimationDrawable, or these casts throw.
            if (user.isSpeaking()) {
                ((AnimationDrawable) iv_volume.getDrawable()).start();
                iv_volume.setVisibility(View.VISIBLE);
            } else {
                ((AnimationDrawable) iv_volume.getDrawable()).stop();
                iv_volume.setVisibility(View.GONE);
            }
            updateStatus(user, layout_video, tv_status);
            // The listener is replaced on every full bind, so the captured user matches the item
            // now at this position.
            itemView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if (clickListener != null) clickListener.onUserClick(v, user.getUserId());
                }
            });
        }

        /**
         * Updates only the views named by the bundle's keys, reading current values from the user
         * at position rather than from the bundle.
         */
        public void bindPayload(int position, Bundle payload) {
            AgoraUser user = items.get(position).user;
            Set<String> bundleKeys = payload.keySet();
            for (String key : bundleKeys) {
                // A mute change also hides the speaking animation, unless KEY_SPEAKING is in the
                // same bundle, which then sets the animation itself.
                if ("KEY_MUTE_AUDIO".equals(key)) {
                    if (!payload.containsKey("KEY_SPEAKING")) {
                        ((AnimationDrawable) iv_volume.getDrawable()).stop();
                        iv_volume.setVisibility(View.GONE);
                    }
                    iv_mute.setVisibility(user.isMuteAudio() ? View.VISIBLE : View.GONE);
                } else if ("KEY_SPEAKING".equals(key)) {
                    if (user.isSpeaking()) {
                        AnimationDrawable drawable = (AnimationDrawable) iv_volume.getDrawable();
                        if (!drawable.isRunning()) drawable.start();
                        iv_volume.setVisibility(View.VISIBLE);
                    } else {
                        ((AnimationDrawable) iv_volume.getDrawable()).stop();
                        iv_volume.setVisibility(View.GONE);
                    }
                } else if ("KEY_STATUS".equals(key)) {
                    // Status and video mute both decide between label and video, so both take the
                    // same path.
                    updateStatus(user, layout_video, tv_status);
                } else if ("KEY_MUTE_VIDEO".equals(key)) {
                    updateStatus(user, layout_video, tv_status);
                }
            }
        }
    }

    /**
     * Reads the adapter's oldItems and items fields at the moment DiffUtil calls it, so it always
     * compares the latest pair.
     */
    private class DiffCallback extends DiffUtil.Callback {

        @Override
        public int getOldListSize() {
            return oldItems == null ? 0 : oldItems.size();
        }

        @Override
        public int getNewListSize() {
            return items == null ? 0 : items.size();
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            ChannelItem oldItem = oldItems.get(oldItemPosition);
            ChannelItem newItem = items.get(newItemPosition);
            boolean sameType = oldItem.type == newItem.type;
            if (sameType) {
                // There is at most one join item, so two join items count as the same item; users
                // match by id.
                if (oldItem.type == 0) return true;
                return oldItem.user.getUserId() == newItem.user.getUserId();
            } else {
                return false;
            }
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            ChannelItem oldItem = oldItems.get(oldItemPosition);
            ChannelItem newItem = items.get(newItemPosition);
            // A join item never counts as unchanged, so DiffUtil always rebinds it.
            if (oldItem.type == 0 || newItem.type == 0) return false;
            return oldItem.user.isMuteAudio() == newItem.user.isMuteAudio()
                    && oldItem.user.isMuteVideo() == newItem.user.isMuteVideo()
                    && oldItem.user.isSpeaking() == newItem.user.isSpeaking()
                    && oldItem.user.getStatus() == newItem.user.getStatus();
        }

        @Nullable
        @Override
        public Object getChangePayload(int oldItemPosition, int newItemPosition) {
            Bundle bundle = null;
            ChannelItem oldItem = oldItems.get(oldItemPosition);
            ChannelItem newItem = items.get(newItemPosition);
            if (oldItem.type == 0 || newItem.type == 0) return null;
            bundle = new Bundle();
            if (oldItem.user.isMuteAudio() != newItem.user.isMuteAudio())
                bundle.putBoolean("KEY_MUTE_AUDIO", newItem.user.isMuteAudio());
            if (oldItem.user.isSpeaking() != newItem.user.isSpeaking())
                bundle.putBoolean("KEY_SPEAKING", newItem.user.isSpeaking());
            // Status takes precedence: if it changed, KEY_MUTE_VIDEO is left out even when video
            // mute also changed, since updateStatus covers both.
            if (oldItem.user.getStatus() != newItem.user.getStatus())
                bundle.putInt("KEY_STATUS", newItem.user.getStatus());
            else if (oldItem.user.isMuteVideo() != newItem.user.isMuteVideo())
                bundle.putBoolean("KEY_MUTE_VIDEO", newItem.user.isMuteVideo());

            // An empty bundle becomes null, which leads to a full bind.
            if (bundle.size() == 0) bundle = null;
            return bundle;
        }
    }


    /**
     * user is null for the join item and set for every user item.
     */
    private class ChannelItem {

        private int type;
        private AgoraUser user;

        /**
         * @param type 0 = join button; 1 = user item
         */
        public ChannelItem(int type, AgoraUser user) {
            this.type = type;
            this.user = user;
        }
    }

    /**
     * Can be set or replaced at any time, since holders read the field on each click.
     */
    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
