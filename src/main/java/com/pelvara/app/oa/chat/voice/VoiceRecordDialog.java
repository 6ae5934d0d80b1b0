/*
 * Runs one voice recording inside a dialog. show starts an MP3 recorder writing to a new file
 * named by a random UUID, a Timer polls the volume every 100 ms, and a delayed message at 50
 * seconds starts a visible 10-second countdown. All timed work goes through handler, which updates
 * views and can end the recording. dismiss stops everything and then either reports the file to
 * OnRecordFinishListener or deletes it, based on elapsed time and the canSend flag the caller sets
 * through updateState. A recording under one second shows the too-short hint and closes itself two
 * seconds later.
 */
package com.pelvara.app.oa.chat.voice;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.storage.StoragePaths;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.lanritor.file.util.FileStorage;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * Recording dialog: shows starts the MP3 recording, tracks volume and a final 10 second countdown,
 * and on dismiss either hands the file to the listener or deletes it.
 */
public class VoiceRecordDialog extends Dialog {
    private View animArea; // 正常录制时area的容器
    private View tooShortHint; // 按住时间过短的
    private View cancelArea; // 取消的区域
    private View deadtimeLayout; //最后10秒的提示
    private TextView deadtimeText; //倒计时数字

    private ImageView volumeImage;

    /**
     * Created fresh in each show; dismiss deletes it unless it is handed to the listener.
     */
    private File audioFile;
    private com.czt.mp3recorder.MP3Recorder recorder;
    /**
     * Wall-clock millis at recorder start and at dismiss; their difference gives the reported
     * duration.
     */
    private long startTime, endTime;
    private Timer timer;
    private String filePath;
    private String fileId;
    private Activity activity;
    private OnRecordFinishListener listener;
    /**
     * Set once the countdown begins. From then on the volume icon freezes, and updateState 0 and 1
     * no longer change which area is visible.
     */
    private boolean recordStopped;
    /**
     * False until updateState(0) is called. While it is false, dismiss deletes the file instead of
     * reporting it.
     */
    private boolean canSend;
    /**
     * Seconds left in the final countdown; each show resets it to 10.
     */
    private int countdown = 10; //倒计时10s

    private final int MSG_DELETE_FILE = 100;//删除文件
    private final int MSG_UPDATE_VOLUME = 200;//更新显示声音
    private final int MSG_COUNTDOWN = 300; //最后10秒倒计时

    /**
     * Runs on the looper of the thread that creates the dialog, so the Timer thread only posts
     * messages and never touches views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DELETE_FILE:
                    if (audioFile != null) {
                        audioFile.delete();//如果文件本身没有被用到的话
                    }
                    // cancel() comes back through the overridden dismiss(). By then over two
                    // seconds have passed since show and updateState(2) has cleared canSend, so
                    // that pass closes the window and deletes the file without calling the
                    // listener.
                    cancel();
                    break;
                case MSG_UPDATE_VOLUME:
                    if (!recordStopped) {
                        int voice = recorder.getVolume();
                        Logger.d("devuser", "voice==" + voice);
                        // Picks one of four icons; for example, a reading of 150 shows icon 1, 500
                        // shows icon 3 and 700 shows icon 4.
                        if (voice <= 200) {
                            volumeImage.setImageResource(R.drawable.icon_voice_ing_1);
                        } else if (voice <= 400) {
                            volumeImage.setImageResource(R.drawable.icon_voice_ing_2);
                        } else if (voice <= 600) {
                            volumeImage.setImageResource(R.drawable.icon_voice_ing_3);
                        } else {
                            volumeImage.setImageResource(R.drawable.icon_voice_ing_4);
                        }
                    }
                    break;
                case MSG_COUNTDOWN:
                    // First fires 50 s after show. It shows 10 down to 1 one second apart and
                    // dismisses on the next tick, so a recording ends at about 60 s.
                    recordStopped = true;
                    updateState(3);
                    if (countdown > 0) {
                        deadtimeText.setText(countdown + "");
                        countdown--;
                        handler.sendEmptyMessageDelayed(MSG_COUNTDOWN, 1000);
                    } else {
                        dismiss();
                    }
                    break;
            }
        }
    };

    /**
     * context must be an Activity; anything else fails this cast.
     */
    public VoiceRecordDialog(Context context, OnRecordFinishListener listener) {
        super(context, R.style.Theme_at_her);
        activity = (Activity) context;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(false);//防止用户点击外部时关闭dialog
        setContentView(R.layout.record_voice_dialog);

        animArea = findViewById(R.id.voice_rcd_hint_anim_area);
        cancelArea = findViewById(R.id.voice_rcd_hint_cancel_area);
        tooShortHint = findViewById(R.id.voice_rcd_hint_tooshort);
        deadtimeLayout = findViewById(R.id.layout_voice_deadtime);
        deadtimeText = (TextView) findViewById(R.id.textview_deadtime);

        volumeImage = (ImageView) findViewById(R.id.voice_rcd_hint_anim);
    }

    @Override
    public void show() {
        try {
            // Nothing starts while the activity is finishing, and without mounted storage only a
            // toast appears. Any exception thrown on the way ends in the permission toast.
            if (!activity.isFinishing()) {
                if (FileStorage.isStorageMounted()) {
                    super.show();
                    fileId = UUID.randomUUID().toString();
                    filePath = StoragePaths.getRecordFilePath(fileId);
                    audioFile = new File(filePath);
                    recorder = new com.czt.mp3recorder.MP3Recorder(audioFile);//实例化MP3录音
                    recorder.start();//开始录音
                    startTime = System.currentTimeMillis();
                    timer = new Timer();//实例化定时器，计算音量大小
                    // Volume polling starts 500 ms after show and repeats every 100 ms until
                    // dismiss cancels the timer.
                    timer.schedule(new VolumeTimerTask(), 500, 100);
                    recordStopped = false;
                    // Reset so that a dialog shown again gets live volume updates and a full
                    // countdown.
                    countdown = 10;
                    handler.sendEmptyMessageDelayed(MSG_COUNTDOWN, 50000);
                    AndroidUtils.setAudioFocus(getContext(), true);
                } else {
                    Toast.makeText(activity, R.string.no_externalstorage_tip, Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            Toast.makeText(activity, R.string.no_action_permissin, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void dismiss() {
        // With the activity finishing, the recorder, timer, pending messages, audio focus and
        // window are only released.
        if (!activity.isFinishing()) {
            if (recorder != null) {
                recorder.stop();//停止录音
            }
            AndroidUtils.setAudioFocus(getContext(), false);
            handler.removeMessages(MSG_COUNTDOWN);
            handler.removeMessages(MSG_DELETE_FILE);
            handler.removeMessages(MSG_UPDATE_VOLUME);

            endTime = System.currentTimeMillis();
            // The long division runs before the float conversion, so durations are whole seconds.
            // 1999 ms gives 1.0, and 999 ms gives 0.0, which takes the too-short path.
            float duration = (endTime - startTime) / 1000;//录音时长
            duration = duration > 60 ? 60 : duration;//录音限制为60秒

            if (timer != null) {
                timer.cancel();
            }

            // Under one second the window stays open with the too-short hint, and MSG_DELETE_FILE
            // later deletes the file and closes it.
            if (duration < 1) {
                updateState(2);
                handler.sendEmptyMessageDelayed(MSG_DELETE_FILE, 2000);//2秒后取消对话框
            } else {
                super.dismiss();
                // startTime > 0 shows that show actually began a recording. The file is reported
                // only when canSend is true and the recorder wrote something; in every other case
                // it is deleted.
                if (listener != null && startTime > 0 && audioFile != null) {
                    if (!TextUtils.isEmpty(filePath) && !TextUtils.isEmpty(fileId) && canSend && audioFile.length() > 0) {
                        listener.onRecordFinished(filePath, fileId, duration);
                    } else {
                        audioFile.delete();//删除文件
                    }
                }
            }
        } else {
            if (recorder != null) {
                recorder.stop();
            }
            if (timer != null) {
                timer.cancel();
            }
            handler.removeMessages(MSG_COUNTDOWN);
            handler.removeMessages(MSG_DELETE_FILE);
            handler.removeMessages(MSG_UPDATE_VOLUME);
            AndroidUtils.setAudioFocus(getContext(), false);
            super.dismiss();
        }
    }

    // 0 正常， 1 取消， 2 录音太短， 3 倒计时
    public void updateState(int state) {
        // States 2 and 3 always change the views, 0 and 1 only while recording is live. 0 allows
        // sending, 1 and 2 forbid it, and 3 leaves canSend as it was.
        switch (state) {
            case 0:
                canSend = true;
                if (!recordStopped) {
                    tooShortHint.setVisibility(View.GONE);
                    deadtimeLayout.setVisibility(View.GONE);
                    cancelArea.setVisibility(View.GONE);
                    animArea.setVisibility(View.VISIBLE);
                }
                break;
            case 1:
                canSend = false;
                if (!recordStopped) {
                    tooShortHint.setVisibility(View.GONE);
                    deadtimeLayout.setVisibility(View.GONE);
                    animArea.setVisibility(View.GONE);
                    cancelArea.setVisibility(View.VISIBLE);
                }
                break;
            case 2:
                canSend = false;
                cancelArea.setVisibility(View.GONE);
                deadtimeLayout.setVisibility(View.GONE);
                animArea.setVisibility(View.GONE);
                tooShortHint.setVisibility(View.VISIBLE);
                break;
            case 3:
                cancelArea.setVisibility(View.GONE);
                deadtimeLayout.setVisibility(View.VISIBLE);
                animArea.setVisibility(View.GONE);
                tooShortHint.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Runs on the Timer's own thread, so it only posts MSG_UPDATE_VOLUME to handler.
     */
    class VolumeTimerTask extends TimerTask {
        @Override
        public void run() {
            handler.sendEmptyMessage(MSG_UPDATE_VOLUME);
        }
    }

    /**
     * duration is a whole number of seconds from 1 to 60.
     */
    public interface OnRecordFinishListener {
        void onRecordFinished(String filePath, String fileId, float duration);
    }
}
