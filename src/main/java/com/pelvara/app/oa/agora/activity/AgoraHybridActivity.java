/*
 * Hosts a ChannelHybridFragment in the container view under a toolbar titled for a phone
 * conference; runActivity starts it with no extras. A new fragment is created in every onCreate
 * and replaces whatever the container holds, so a recreated activity does not stack a second copy.
 */
package com.pelvara.app.oa.agora.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.agora.fragment.ChannelHybridFragment;
import com.pelvara.design.app.BaseActivity;

public class AgoraHybridActivity extends BaseActivity {

    public static void runActivity(Context context) {
        context.startActivity(new Intent(context, AgoraHybridActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.agora_hybrid_activity);
        initToolbar2();
        setTitle("电话会议");
        ButterKnife.bind(this);
        ChannelHybridFragment fragment = new ChannelHybridFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }
}
