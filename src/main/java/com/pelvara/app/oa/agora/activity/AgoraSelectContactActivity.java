/*
 * Builds the set of people to invite to a conference, split into guests and audience, each shown
 * in a five-column VideoSelectUserAdapter grid. Both lists may be seeded from a VideoDataInfo
 * extra. Tapping a grid's join cell opens ContactBookActivity in multi-select mode with a
 * callback. The callback checks a size limit against the channel's current members; if the pick
 * passes, it replaces that list and refreshes the counters. Users already in the channel and users
 * picked for the other role are passed as gray ids. The confirm button hands both lists to
 * AgoraCallManager.tryInviteContacts, unless nothing is picked and the screen was not opened for
 * creation.
 */
package com.pelvara.app.oa.agora.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.agora.AgoraCallManager;
import com.pelvara.app.oa.agora.adapter.VideoSelectUserAdapter;
import com.pelvara.app.oa.agora.model.AgoraUser;
import com.pelvara.app.oa.agora.model.VideoDataInfo;
import com.pelvara.app.oa.agora.util.AgoraUtils;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.UserContactDetailActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class AgoraSelectContactActivity extends BaseActivity {

    @BindView(R.id.tv_guest_number)
    TextView tv_guest_number;

    @BindView(R.id.tv_audience_number)
    TextView tv_audience_number;

    @BindView(R.id.tv_ok)
    TextView tv_ok;

    @BindView(R.id.rv_guest)
    RecyclerView rv_guest;
    @BindView(R.id.rv_audience)
    RecyclerView rv_audience;

    private AgoraCallManager agoraManager;
    private VideoSelectUserAdapter guestAdapter;
    private VideoSelectUserAdapter audienceAdapter;
    /**
     * Pending picks, kept apart from the manager's guest and audience maps of users already in the
     * channel; each accepted pick replaces the whole list.
     */
    private List<Long> guestIds;
    private List<Long> audienceIds;
    /**
     * When true, ok() calls tryInviteContacts even if both lists are empty.
     */
    private boolean isCreate;//创建


    public static void runActivity(Context context, VideoDataInfo dataInfo, boolean isCreate) {
        Intent intent = new Intent(context, AgoraSelectContactActivity.class);
        intent.putExtra("VideoDataInfo", dataInfo);
        intent.putExtra("isCreate", isCreate);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.agora_select_contact_activity);
        initToolbar2();
        setTitle("选择参会人");

        ButterKnife.bind(this);
        agoraManager = AgoraCallManager.getInstance();

        Intent intent = getIntent();
        // A missing extra defaults to false.
        isCreate = intent.getBooleanExtra("isCreate", false);


        if (intent.hasExtra("VideoDataInfo")) {
            VideoDataInfo dataInfo = (VideoDataInfo) intent.getSerializableExtra("VideoDataInfo");
            guestIds = dataInfo.guestIds;
            audienceIds = dataInfo.audienceIds;

        }
        // Empty defaults mean the size() calls in setupLists and the callbacks never meet
        // null, whether the extra was absent or carried null lists.
        if (guestIds == null)
            guestIds = new ArrayList<>();
        if (audienceIds == null)
            audienceIds = new ArrayList<>();

        setupLists();
    }

    private void setupLists() {
        // Both counters and the confirm total are set at start, then rewritten by the callbacks
        // after each accepted pick.
        tv_guest_number.setText(getString(R.string.agora_contact_number, guestIds.size()));
        tv_audience_number.setText(getString(R.string.agora_contact_number, audienceIds.size()));
        tv_ok.setText(getString(R.string.agora_contact_ok, guestIds.size() + audienceIds.size()));


        //嘉宾
        guestAdapter = new VideoSelectUserAdapter(this, guestIds, true);
        guestAdapter.setListener(new VideoSelectUserAdapter.OnItemClickListener() {
            @Override
            public void onJoinClick(View view) {
                ContactBookParam param = ContactBookParam.buildMultiUserSelectParam("选择嘉宾",
                        new ContactBookParam.SelectCallback() {
                            @Override
                            public boolean onSelect(List<Long> selectedIds, int from) {

                                Map<Long, AgoraUser> guestMap = agoraManager.getGuestMap();
                                long ownerId = agoraManager.getOwnerId();

                                // The owner is left out of the guest count. Example: guestMap
                                // holds the owner and 2 others, so _guestSize is 2; picking 4
                                // gives 6, which is over 5, so the toast offers at most 3 and the
                                // pick is refused.
                                int _guestSize = guestMap.size();
                                if (guestMap.containsKey(ownerId))
                                    _guestSize--;

                                int selectSize = _guestSize + selectedIds.size();
                                if (selectSize > 5) {//个数限制
                                    AppHelper.showToast(String.format(Locale.getDefault(), "嘉宾最多可选择%1$d人，本次最多可选%2$d人", 5, 5 - _guestSize));
                                    // Returning false leaves guestIds, the grid and the counters
                                    // unchanged.
                                    return false;
                                }
                                //保存已选择的人
                                guestIds = selectedIds;
                                // The adapter gets the new list, so the grid shows exactly the
                                // accepted picks.
                                guestAdapter.setUserIds(guestIds);

                                //刷新界面
                                tv_guest_number.setText(getString(R.string.agora_contact_number, guestIds.size()));
                                tv_ok.setText(getString(R.string.agora_contact_ok, guestIds.size() + audienceIds.size()));
                                return true;
                            }

                        });
                // Passing the current picks as selected ids lets the picker start from them.
                param.selectedIds = guestIds;//已选择人

                // The set merges ids found in more than one source. The gray list covers current
                // channel guests and audience plus pending audience picks, but not pending guest
                // picks, which go in as selected ids.
                Set<Long> userIds = new HashSet<>();//去掉重复userId
                userIds.addAll(agoraManager.getGuestMap().keySet());
                userIds.addAll(agoraManager.getAudienceMap().keySet());
                userIds.addAll(audienceIds);

                param.selectedGrayIds = AgoraUtils.toList(userIds);

                // Global search is turned off and multi-select is turned on for this picker.
                param.bGlobalSearch=false;
                param.bMultiSelect = true;
                ContactBookActivity.runActivity(AgoraSelectContactActivity.this, param);
            }

            @Override
            public void onUserClick(View view, int position, long userId) {
                // Tapping a member opens their contact detail, passing the id as a string.
                UserContactDetailActivity.runActivity(AgoraSelectContactActivity.this,String.valueOf(userId));
            }
        });

        // Five columns per row; the audience grid below uses the same layout.
        rv_guest.setLayoutManager(new GridLayoutManager(this, 5));
        rv_guest.setAdapter(guestAdapter);


        //观众
        audienceAdapter = new VideoSelectUserAdapter(this, audienceIds, true);
        audienceAdapter.setListener(new VideoSelectUserAdapter.OnItemClickListener() {
            @Override
            public void onJoinClick(View view) {
                ContactBookParam param = ContactBookParam.buildMultiUserSelectParam("选择观众",
                        new ContactBookParam.SelectCallback() {
                            @Override
                            public boolean onSelect(List<Long> selectedIds, int from) {

                                Map<Long, AgoraUser> audienceMap = agoraManager.getAudienceMap();
                                // Unlike the guest check, no one is excluded from the audience
                                // count. Example: 90 in audienceMap plus 5 picked gives 95, which
                                // is over 94, so the toast offers at most 4 and the pick is
                                // refused.
                                int _audienceSize = audienceMap.size();

                                int selectSize = _audienceSize + selectedIds.size();
                                if (selectSize > 94) {//个数限制
                                    AppHelper.showToast(String.format(Locale.getDefault(), "观众最多可选择%1$d人，本次最多可选%2$d人", 94, 94 - _audienceSize));
                                    return false;
                                }

                                //保存已选择的人
                                audienceIds = selectedIds;
                                audienceAdapter.setUserIds(audienceIds);

                                //刷新界面
                                tv_audience_number.setText(getString(R.string.agora_contact_number, audienceIds.size()));
                                tv_ok.setText(getString(R.string.agora_contact_ok, guestIds.size() + audienceIds.size()));
                                return true;
                            }

                        });
                param.selectedIds = audienceIds;//已选择人

                // Mirrors the guest picker: here pending guest picks are grayed, while pending
                // audience picks stay selected.
                Set<Long> userIds = new HashSet<>();//去掉重复userId
                userIds.addAll(agoraManager.getGuestMap().keySet());
                userIds.addAll(agoraManager.getAudienceMap().keySet());
                userIds.addAll(guestIds);

                param.selectedGrayIds = AgoraUtils.toList(userIds);
                param.bGlobalSearch=false;
                param.bMultiSelect = true;
                ContactBookActivity.runActivity(AgoraSelectContactActivity.this, param);
            }

            @Override
            public void onUserClick(View view, int position, long userId) {
                UserContactDetailActivity.runActivity(AgoraSelectContactActivity.this,String.valueOf(userId));
            }
        });

        rv_audience.setLayoutManager(new GridLayoutManager(this, 5));
        rv_audience.setAdapter(audienceAdapter);

    }


    @OnClick(R.id.tv_ok)
    public void ok(View v) {//確定邀请
        // With nothing picked and isCreate false, the screen just closes. Any non-empty pick, or
        // an empty one while creating, passes both lists to tryInviteContacts.
        if ((guestIds == null || guestIds.size() == 0)
                && (audienceIds == null || audienceIds.size() == 0)
                && !isCreate) {
            finish();
        } else {
            agoraManager.tryInviteContacts(this,guestIds, audienceIds);
        }
    }
}
