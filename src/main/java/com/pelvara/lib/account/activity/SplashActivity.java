/*
 * Shows a timed, swipeable splash carousel from stored data, then hands over to the main app. The
 * stored JSON is parsed in a background task and then checked on the UI thread. If it has items
 * and the current time falls inside its optional start and end times, applyModel installs the
 * pages and starts the timer; otherwise the screen leaves at once. The handler advances one page
 * every model.duration milliseconds and leaves after the last page, and any scroll-state change
 * restarts that countdown. The close button, the timer and the failed check all leave through
 * onBackPressed, which opens the main app first, while tapping a page that has an action opens a
 * web activity instead.
 */
package com.pelvara.lib.account.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import bolts.Continuation;
import bolts.Task;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.pelvara.design.SafeClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.R;
import com.pelvara.lib.account.model.SplashModel;
import com.pelvara.lib.account.store.AccountUtil;
import com.pelvara.lib.account.store.SettingsStore;
import com.pelvara.lib.account.views.SplashPageIndicator;
import com.pelvara.lib.sdk.json.JsonUtils;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.qiyu.wbg.AnimUtils;

import java.util.concurrent.Callable;

public class SplashActivity extends BaseActivity {

    private ViewPager viewPager;
    private SplashPageIndicator indicator;
    /**
     * Only message 0 is used, and it reads model, so it is queued only after applyModel. With 3
     * items, index 0 moves to 1, and index 2 (size - 1) leaves the screen.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int position = viewPager.getCurrentItem();
            if (position == model.items.size() - 1) {
                onBackPressed();
                return;
            }
            viewPager.setCurrentItem(position + 1);
        }
    };
    /**
     * Null until the background load passes the checks; the adapter reports 0 pages while it is
     * null.
     */
    private SplashModel model;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Removing the pending message first keeps a single countdown. With duration 3000,
                // the next automatic advance comes 3 s after the last scroll-state change.
                handler.removeMessages(0);
                handler.sendEmptyMessageDelayed(0, model.duration);
            }
        });

        indicator = (SplashPageIndicator) findViewById(R.id.indicator);

        findViewById(R.id.btn_close).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                onBackPressed();
            }
        });

        Task.callInBackground(new Callable() {
            @Override
            public Object call() throws Exception {
                return loadSplashModel();
            }

            public SplashModel loadSplashModel() throws Exception {
                String data = SettingsStore.getInstance().getSplashData();
                // An empty stored string means there is no splash; otherwise the JSON is parsed
                // into a SplashModel.
                SplashModel result = TextUtils.isEmpty(data) ? null : JsonUtils.fromJson(data, SplashModel.class);
                return result;
            }

        }).continueWith(new Continuation() {
            @Override
            public Object then(Task task) throws Exception {
                return handleLoadedModel(task);
            }

            // Runs on Task.UI_THREAD_EXECUTOR, so it can touch views and finish the activity.
            public Boolean handleLoadedModel(Task<SplashModel> task) throws Exception {
                SplashModel m = task.getResult();
                long now = System.currentTimeMillis();
                // A startAt or endAt of 0 leaves that side open, and both are compared with
                // currentTimeMillis. For example, with startAt 1000, endAt 0 and now 2000 the
                // splash shows; with now 500 it leaves.
                if (m != null && !(m.items == null || m.items.isEmpty()) && (m.startAt == 0 || now >= m.startAt) && (m.endAt == 0 || now <= m.endAt)) {
                    applyModel(m);
                } else {
                    onBackPressed();
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    private void applyModel(SplashModel m) {
        // model is set before the adapter so that getCount and instantiateItem see the items.
        this.model = m;
        viewPager.setAdapter(new SplashPagerAdapter());
        // Keeps every other page loaded: 4 items give a limit of 3, and 1 item still gives 1, the
        // lowest value used here.
        viewPager.setOffscreenPageLimit(Math.max(1, model.items.size() - 1));
        // The indicator is attached only when there is more than one page.
        if (model.items.size() > 1) {
            indicator.setViewPager(viewPager);
            indicator.notifyDataSetChanged();
        }
        // Queues the first advance; later ones are queued by the scroll listener as pages change.
        handler.sendEmptyMessageDelayed(0, model.duration);
    }

    /**
     * Loads url into the view without a placeholder and, once the final image arrives, sets the
     * view's aspect ratio to the image's.
     */
    public void setImg(final SimpleDraweeView draweeView, String url) {
        draweeView.getHierarchy().setPlaceholderImage((Drawable) null);
        BaseControllerListener baseControllerListener = new BaseControllerListener() {
            @Override
            public void onFinalImageSet(String id, @Nullable Object imageInfo, @Nullable Animatable anim) {
                onFinalImageSet(id, (ImageInfo) imageInfo, anim);
            }

            @Override
            public void onIntermediateImageSet(String id, @Nullable Object imageInfo) {
                onImageInfoUpdate(id, (ImageInfo) imageInfo);
            }

            public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable anim) {
                if (imageInfo != null) {
                    // For example, a 1080×1920 image gives 0.5625, so the view's height follows
                    // from its width.
                    float aspectRatio = (float) imageInfo.getWidth() / (float) imageInfo.getHeight();
                    draweeView.setAspectRatio(aspectRatio);
                }
            }

            public void onImageInfoUpdate(String id, @Nullable ImageInfo imageInfo) {

            }

            @Override
            public void onFailure(String id, Throwable throwable) {

            }
        };

        if (!url.startsWith("http://") && !url.startsWith("https://") && !url.startsWith("file://")) {
            if (url.startsWith("/")) {
                url = "file://" + url;
            } else {
                url = "";
            }
        }

        PipelineDraweeControllerBuilder pipelineDraweeControllerBuilder = Fresco.newDraweeControllerBuilder().setUri(Uri.parse(url));
        pipelineDraweeControllerBuilder.setControllerListener(baseControllerListener);
        // Animated images play as soon as they load.
        draweeView.setController(pipelineDraweeControllerBuilder.setAutoPlayAnimations(true).build());
    }

    @Override
    protected void onDestroy() {
        // Drops the pending advance so the handler cannot move the pager or call onBackPressed
        // after destruction.
        handler.removeMessages(0);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The main app opens before this screen finishes, so every exit through back lands there.
        AccountUtil.openMainApp(this);
        super.onBackPressed();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        // Applies the zoom-in and alpha-out animations looked up by name through AnimUtils.
        super.overridePendingTransition(AnimUtils.getAnimId("zoomin"),AnimUtils.getAnimId("alphaout"));
    }

    private class SplashPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // Returns 0 while model is null, so no page is built before applyModel.
            return model == null ? 0 : model.items.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View root = View.inflate(SplashActivity.this, R.layout.preview_item, null);
            final SplashModel.Item item = model.items.get(position);
            SimpleDraweeView imgView = (SimpleDraweeView) root.findViewById(R.id.img_view);
            setImg(imgView, item.getUrl());
            // Pages without an action get no click listener and so do nothing when tapped.
            if (!TextUtils.isEmpty(item.action)) {
                imgView.setOnClickListener(new SafeClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // The action goes into the url query parameter, encoded so its own
                        // separators stay inside it.
                        intent.setData(Uri.parse("qywzk://webactivity?from=splash&url=" + Uri.encode(item.action)));
                        //跳转
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException ex) {
                            AppHelper.showToast("啊噢，出了点问题，请稍后再试～");
                        }
                        // Finishes whether the start succeeded or failed; this path skips
                        // onBackPressed, so the main app is not opened here.
                        finish();
                    }
                });
            }

            container.addView(root);
            return root;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager rebuild every page whenever the adapter's data
            // changes.
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the root view itself, so the page key and the view are the
            // same object.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

}
