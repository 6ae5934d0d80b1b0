package com.pelvara.app.oa.outdoor.moudle.detail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.airbnb.deeplinkdispatch.DeepLink;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.BaseOrientationActivity;
import com.pelvara.app.oa.outdoor.model.OutdoorDetail;
import com.pelvara.app.oa.outdoor.widget.CommonDetailView;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.utils.StringUtils;

/**
 * 拜访详情: the visit (header) and its comments. The id comes as the "id" extra, also from the
 * qywzk://outdoor/detail link.
 */
@DeepLink("qywzk://outdoor/detail")
public class OutdoorDetailActivity extends BaseOrientationActivity {

    /** Object type of a visit for comments and likes. */
    private static final int OBJECT_TYPE_OUTDOOR = 106;

    private CommonDetailView mDetailView;
    private String outdoorId;

    public static void runActivity(Activity activity, String id) {
        Intent intent = new Intent(activity, OutdoorDetailActivity.class);
        intent.putExtra("id", id);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.od_outdoor_detail_activity);
        initToolbar2();
        setTitle(getString(R.string.od_out_door_name));
        outdoorId = getIntent().getStringExtra("id");
        if (TextUtils.isEmpty(outdoorId)) {
            finish();
            return;
        }
        mDetailView = (CommonDetailView) findViewById(R.id.mDetailView);
        mDetailView.setRefreshCallBack(new CommonDetailView.RefreshCallback() {
            @Override
            public void onRefresh() {
                loadDetail();
            }
        });
        loadDetail();
        mDetailView.setData(StringUtils.toLong(outdoorId), OBJECT_TYPE_OUTDOOR, OBJECT_TYPE_OUTDOOR);
    }

    private void loadDetail() {
        showDialog();
        PelvaraRestClient.getBuilder("outdoor/" + outdoorId).tag(this)
                .execute(new ResponseCallback<WbgResponse<OutdoorDetail>>() {
                    @Override
                    public void onSuccess(WbgResponse<OutdoorDetail> response) {
                        super.onSuccess(response);
                        if (response != null && response.data != null && !isFinishing()) {
                            mDetailView.setDetail(response.data);
                        }
                    }

                    @Override
                    public void onError(String code, String message) {
                        super.onError(code, message);
                        showToast(message);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        dismissDialog();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CommonDetailView.COMMENTFLAG && resultCode == RESULT_OK) {
            mDetailView.setData(StringUtils.toLong(outdoorId), OBJECT_TYPE_OUTDOOR, OBJECT_TYPE_OUTDOOR);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mDetailView != null) {
            mDetailView.onDestroy();
        }
    }
}
