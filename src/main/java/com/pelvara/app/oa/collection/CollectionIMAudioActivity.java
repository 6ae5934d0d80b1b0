/*
 * Shows a saved voice message with its sender's avatar, name and date, and plays its audio on
 * demand. onCreate finds the views, reads the CollectionModel from the launching intent, fills the
 * header and total length, and then builds the AudioPlayer bound to the progress bar; this order
 * matters because binding and the player both read the model and the views found before them. Taps
 * on the switch icon go through togglePlayback, which either pauses the player or starts it,
 * fetching the audio file first when no local copy exists yet. Player callbacks keep the icon,
 * progress bar and countdown text in step, and onDestroy releases the player.
 */
package com.pelvara.app.oa.collection;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.collection.model.CollectionModel;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.session.ServerEnv;
import com.pelvara.lib.sdk.audio.AudioDownloader;
import com.pelvara.lib.sdk.audio.AudioPlayer;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.StringUtils;

public class CollectionIMAudioActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read from the "collection_model" intent extra in loadModel. It stays null when the extra is
     * missing, and both bindData and startPlayback then report the problem with a toast.
     */
    private CollectionModel collectionModel;

    private SimpleDraweeView avatarView;
    private TextView createrNameView;
    private TextView dateView;
    private ImageView switchView;
    private TextView durationView;
    /**
     * Progress bar handed to AudioPlayer. initPlayer disables it so the user cannot drag it, and
     * its max is the basis of the remaining-time countdown in onProgress.
     */
    private SeekBar seekBar;
    /**
     * Second bar that initPlayer disables and hides; nothing else here touches it.
     */
    private SeekBar testSeekBar;
    private AudioPlayer audioPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.collection_layout_imaudio_detail);

        initToolbar2();

        initView();
        loadModel();
        bindData();
        initPlayer();
    }

    /**
     * 初始化进度条和播放器
     */
    private void initPlayer() {
        seekBar.setEnabled(false);
        testSeekBar.setEnabled(false);
        testSeekBar.setVisibility(View.GONE);
        // The player is built here with the visible bar, so the null-bar constructor in
        // togglePlayback only runs if audioPlayer is still null at that point.
        audioPlayer = new AudioPlayer(this, seekBar);

        audioPlayer.setOnPlayListener(new AudioPlayer.OnPlayListener() {
            @Override
            public void onError() {

            }

            @Override
            public void onStop() {

            }

            @Override
            public void onPause() {

            }

            // When playback ends, the icon returns to the image also used on pause and the bar
            // rewinds to zero.
            @Override
            public void onComplete() {
                switchView.setImageResource(R.drawable.collection_detail_audio_pause);
                seekBar.setProgress(0);

                // 播放结束后恢复显示总时长
                if (durationView != null) {
                    durationView.setText(formatDuration(getTrimmedDuration()));
                }
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onResume() {

            }

            // Turns elapsed progress into a countdown: with a bar max of 30 and time 12, the text
            // becomes formatDuration("18"), which is "0:18".
            @Override
            public void onProgress(int time) {
                if (durationView != null) {
                    durationView.setText(formatDuration(seekBar.getMax() - time + ""));
                }
            }

        });
    }

    /**
     * 查找控件
     */
    private void initView() {
        avatarView = (SimpleDraweeView) findViewById(R.id.avatar_collection_detail);
        createrNameView = (TextView) findViewById(R.id.createrName_collection_detail);
        dateView = (TextView) findViewById(R.id.date_collection_detail);
        switchView = (ImageView) findViewById(R.id.collection_imaudio_iv_swicth);
        switchView.setOnClickListener(this);
        durationView = (TextView) findViewById(R.id.collection_imaudio_tv_duration);
        seekBar = (SeekBar) findViewById(R.id.collection_seekbar);
        testSeekBar = (SeekBar) findViewById(R.id.test_seekbar);

        setTitle("详情");
    }

    private void loadModel() {
        Intent intent = getIntent();
        collectionModel = (CollectionModel) intent.getSerializableExtra("collection_model");
    }

    private void bindData() {
        if (collectionModel != null) {

            if (collectionModel.createdByIdInfo != null) {
                avatarView.setImageURI(ImageUtil.getImageUrl(collectionModel.createdByIdInfo.avatar, ImageUtil.ImageType.IAMGAE_SMALL));
                createrNameView.setText(collectionModel.createdByIdInfo.fullname);
            } else {
                avatarView.setImageURI(Uri.parse("res:///" + R.drawable.man100));
                createrNameView.setText("");
            }
            if (!TextUtils.isEmpty(collectionModel.createdAt))
                dateView.setText(DateUtils.formatSmartDateTime(collectionModel.createdAt));

            // The length label is filled only when the message carries a duration string;
            // otherwise it keeps its layout text until playback reports progress.
            if (!TextUtils.isEmpty(collectionModel.msgObject.duration))
                durationView.setText(formatDuration(getTrimmedDuration()));
        } else {
            Toast.makeText(this, "数据解析出错", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Formats the stored duration with StringUtils.formatSecondsQuote and then drops the last
     * character of the result, so formatDuration receives the text without that trailing
     * character.
     */
    private String getTrimmedDuration() {
        String strDuration = StringUtils.formatSecondsQuote(collectionModel.msgObject.duration);
        strDuration = strDuration.substring(0, strDuration.length() - 1);
        return strDuration;
    }

    /**
     * Renders a second count as m:ss, capped at one minute. For example, "7" gives "0:07", "42"
     * gives "0:42", and anything at 60 or above, such as "75", gives "1:00". The text is parsed
     * with StringUtils.toInt.
     */
    private String formatDuration(String duration) {
        int seconds = StringUtils.toInt(duration);
        String ret;
        if (seconds >= 60) {
            ret = "1:00";
        } else {
            if (seconds < 10) {
                ret = "0:0" + seconds;
            } else {
                ret = "0:" + seconds;
            }
        }
        return ret;
    }

    @Override
    public void onClick(View v) {
        // Only the play/pause icon is registered with this listener, in initView.
        switch (v.getId()) {
            case R.id.collection_imaudio_iv_swicth:
                togglePlayback();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player when the screen is destroyed, after the base class teardown has run.
        if (audioPlayer != null) {
            audioPlayer.release();
        }
    }

    /**
     * Chooses pause or start from the player's current isPlaying state.
     */
    private void togglePlayback() {
        if (audioPlayer == null) {
            audioPlayer = new AudioPlayer(this, null);
        }

        if (audioPlayer.isPlaying()) {
            pausePlayback();
        } else {
            startPlayback();
        }
    }

    /**
     * Switches the icon to the playing image first. It then resumes a paused player, plays a
     * locally stored copy, or downloads the file and plays it from the local path once the
     * download succeeds. The cache check, the local path and the download are all keyed by
     * ServerEnv.buildQiniuUrl of the message id, so they refer to the same file.
     */
    private void startPlayback() {
        switchView.setImageResource(R.drawable.collection_detail_audio_play);
        if (audioPlayer != null && audioPlayer.isPaused()) {
            audioPlayer.resume();
        } else if (collectionModel != null) {
            if (AudioDownloader.isDownloaded(ServerEnv.buildQiniuUrl(collectionModel.msgObject.id))) {
                Logger.info("tester", "直接播放");
                audioPlayer.play(AudioDownloader.getLocalPath(ServerEnv.buildQiniuUrl(collectionModel.msgObject.id)));
            } else {
                AudioDownloader downloadUtil = new AudioDownloader(new AudioDownloader.OnDownloadListener() {

                    @Override
                    public void onSuccess() {
                        Logger.info("tester", "downSuccess");
                        audioPlayer.play(AudioDownloader
                                .getLocalPath(ServerEnv.buildQiniuUrl(collectionModel.msgObject.id)));
                    }

                    @Override
                    public void onFailure() {
                        // On a failed download the switch icon returns to the paused image, since it
                        // was changed before the download began.
                        switchView.setImageResource(R.drawable.collection_detail_audio_pause);
                        Toast.makeText(CollectionIMAudioActivity.this, R.string.load_audio_fail, Toast.LENGTH_SHORT)
                                .show();
                    }

                    @Override
                    public void onStart() {
                    }
                });
                downloadUtil.download(ServerEnv.buildQiniuUrl(collectionModel.msgObject.id));
            }
        } else {
            Toast.makeText(CollectionIMAudioActivity.this, "数据解析出错", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the idle icon even when the player is not playing, and pauses only a player that is
     * currently playing.
     */
    private void pausePlayback() {
        switchView.setImageResource(R.drawable.collection_detail_audio_pause);
        if (audioPlayer != null && audioPlayer.isPlaying()) {
            audioPlayer.pause();
        }
    }

}
