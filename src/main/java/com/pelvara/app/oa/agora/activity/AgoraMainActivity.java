/*
 * Hosts the conference home screen: a ViewPager with an audio-conference page and a
 * video-conference page, linked to a TabLayout, plus a toolbar history action and a floating
 * button that opens a create dialog. It can be opened through runActivity or either deep link. The
 * integer "type" extra set by the caller decides which page is shown first. ButterKnife binding in
 * onCreate must run before the pager is built, because that step uses the bound tab and pager
 * fields.
 */
package com.pelvara.app.oa.agora.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.airbnb.deeplinkdispatch.DeepLink;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.agora.adapter.AgoraMainPagerAdapter;
import com.pelvara.app.oa.agora.fragment.ChannelAudioFragment;
import com.pelvara.app.oa.agora.fragment.ChannelVideoFragment;
import com.pelvara.app.oa.agora.util.AgoraUtils;
import com.pelvara.app.oa.agora.view.CreateDialog;
import com.pelvara.design.app.BaseActivity;

import java.util.ArrayList;
import java.util.List;

@DeepLink({
        "qywzk://agora",
        "qywzk://vchat/home"
})
public class AgoraMainActivity extends BaseActivity {

    @BindView(R.id.tab_layout)
    TabLayout tab;
    @BindView(R.id.viewpager)
    ViewPager viewPager;
    private CreateDialog createDialog;

    // Opens the screen on the audio page, since type 0 selects page 0.
    public static void runActivity(Context context) {
        runActivity(context, 0);
    }

    public static void runActivity(Context context, int type) {
        Intent intent = new Intent(context, AgoraMainActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agora_conference_main);
        ButterKnife.bind(this);
        setTitle("电话会议");
        initToolbar2();


        initPager();

        // Posting defers the margin change until the TabLayout has been attached and laid out,
        // after setupWithViewPager has created its tabs.
        tab.post(new Runnable() {
            @Override
            public void run() {
                AgoraUtils.setTabMargins(tab, true, 0, 0);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_history, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item returns true, so the selection is consumed even for ids not handled here.
        switch (item.getItemId()) {
            case R.id.history:

                AgoraHybridActivity.runActivity(AgoraMainActivity.this);
                break;
        }
        return true;
    }

    private void initPager() {
        // The fragment list and the title list are paired by index, so a new page must be added to
        // both in the same position.
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(new ChannelAudioFragment());
        fragments.add(new ChannelVideoFragment());

        List<String> titles = new ArrayList<>();
        titles.add("音频会议");
        titles.add("视频会议");

        final AgoraMainPagerAdapter adapter = new AgoraMainPagerAdapter(getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(adapter);
        tab.setupWithViewPager(viewPager);

        // Any type other than 0 selects the video page; for example, type 2 also lands on page 1.
        int type = getIntent().getIntExtra("type", 0);
        if (type == 0) {
            viewPager.setCurrentItem(0);
        } else {
            viewPager.setCurrentItem(1);
        }
    }

    @OnClick(R.id.fab_menu)
    public void create(View v) {
        // One dialog is created lazily and reused, and the isShowing check stops a second show
        // call while it is already visible.
        if (createDialog == null) {
            createDialog = new CreateDialog(this);
        }

        if (!createDialog.isShowing()) {
            createDialog.show();
        }
    }
}
