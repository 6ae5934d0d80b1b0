/*
 * Runs a press-and-hold voice input session for the chat screen. Recorder callbacks queue audio
 * chunks, a feeder thread passes them through a VAD check into the iFlytek recognizer, and the
 * recognizer is restarted after each final result or 10118 error until finished is set. Partial
 * results collect in resultText; stopVoiceListening posts them to the server and hands the reply,
 * or the original text, to ChatMessageActivity. The flags cancelled, finished, aborted and
 * tooShort are set by touch handling, the 60-second timeout and recognizer callbacks, and they
 * decide which outcome is reported. showOperationView must run before beginListening, because the
 * wave view is looked up inside the operation view.
 */
package com.pelvara.app.oa.chat.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaRecorder.AudioSource;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.app.MqttMessageModel;
import com.pelvara.app.oa.chat.ChatMessageActivity;
import com.pelvara.app.oa.chat.model.ChatContent;
import com.pelvara.app.oa.chat.view.VoiceAssistantView;
import com.pelvara.app.oa.chat.view.VoiceOperationView;
import com.pelvara.app.oa.chat.view.VoiceWaveView;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.json.JsonUtils;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.pelvara.lib.sdk.utils.JsonUtils2;
import com.lanritor.contact.ContactManager;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.inputmethod.asr.vad.VadEngine;
import com.iflytek.util.IflyRecorder;
import com.iflytek.util.IflyRecorderListener;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registered as the IflyRecorder listener in startVoiceListening, so OnReceiveBytes receives the
 * recorded audio chunks; the attach-state callbacks do nothing.
 */
public class SpeechInputController implements View.OnAttachStateChangeListener, IflyRecorderListener {
    private static final String TAG = SpeechInputController.class.getSimpleName();
    private Context context;
    /**
     * Sample rate in Hz passed to the recorder in initRecorder.
     */
    final int sampleRate = 16000;

    /**
     * Hands audio from the recorder callback thread to the feeder thread; it is created in
     * initRecognizer and cleared at each startVoiceListening so no audio from an earlier press is
     * fed.
     */
    private ConcurrentLinkedQueue<byte[]> audioQueue = null;
    private SpeechRecognizer recognizer;
    private VadEngine vadEngine = null;
    /**
     * True while the feeder should write audio; the feeder sets it false after a negative VAD
     * result, and recognizer callbacks set it true again when they restart listening.
     */
    private boolean recording = true;
    /**
     * Set by both stop methods to end the feeder loop; volatile because it is read on the feeder
     * thread.
     */
    private volatile boolean stopRequested = false;
    /**
     * The current feeder thread; a feeder keeps running only while it is still the one stored
     * here, so starting a new session retires the old one.
     */
    private volatile Thread feederThread;
    private VoiceAssistantView assistantView;
    private VoiceWaveView waveView;
    private VoiceOperationView operationView;

    /**
     * Last VAD result, written on the feeder thread.
     */
    int vadVolume;
    private long startTime, endTime, durationMillis;
    /**
     * Set while the finger is slid past the cancel threshold; stopVoiceListening then reports no
     * message instead of sending text.
     */
    boolean cancelled = false;
    /**
     * Set once the user has released normally or the timeout fired; it tells recognizer callbacks
     * to deliver the result instead of restarting listening.
     */
    public boolean finished = false;
    /**
     * Set on timeout or error; afterwards touch moves and the release are ignored until
     * beginListening clears it.
     */
    boolean aborted = false;
    /**
     * Set for a release within one second of the start.
     */
    boolean tooShort = false;
    /**
     * Accumulates parsed partial results across recognizer restarts within one press.
     */
    String resultText = "";
    String countdownText = "";
    /**
     * Seconds left in the last 10 seconds of the 60-second limit; it stays 10 until the first tick
     * runs.
     */
    private int countdown = 10;

    private List<String> draftList = new ArrayList<>();

    /**
     * Created with the default constructor, so it runs on the looper of the thread that builds
     * this controller. Message 1 only re-posts itself every 5 seconds until stopWave removes it;
     * message 2 drives the countdown.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                handler.sendEmptyMessageDelayed(1, 5000);
            } else if (msg.what == 2) {
                // Example: the first tick arrives 50 s after beginListening with countdown 10 and
                // shows 10秒; ticks at 51 to 59 s show 9秒 to 1秒, and the tick at 60 s finds 0 and
                // times out.
                if (countdown > 0) {
                    countdownText = countdown + "秒";
                    if (cancelled) {
                        updateStatus(6, countdownText);
                    } else {
                        updateStatus(4, countdownText);
                    }
                    countdown--;
                    handler.sendEmptyMessageDelayed(2, 1000);
                } else {
                    // 录音超时
                    aborted = true;
                    resetCountdown();
                    stopWave();
                    updateStatus(5, null);
                    updateButton(5);
                    // cancelled is cleared so that a finger still slid up at the timeout does not
                    // discard the recognized text.
                    cancelled = false;
                    finished = true;
                    // With finished set, the final onResult or a 10118 error then calls
                    // stopVoiceListening, which sends what was recognized.
                    recognizer.stopListening();
                }
            }
        }
    };

    @SuppressLint("InlinedApi")
    private void initRecorder() {
        // Samsung devices record from the VOICE_RECOGNITION source and others from MIC; both use
        // the same sample rate and remaining arguments.
        if (Build.MANUFACTURER.equalsIgnoreCase("samsung")) {
            IflyRecorder.getInstance().initRecoder(sampleRate, 2, 2, AudioSource.VOICE_RECOGNITION);
        } else {
            IflyRecorder.getInstance().initRecoder(sampleRate, 2, 2, AudioSource.MIC);
        }
    }

    /**
     * Creates the recognizer and resets the shared VAD engine once per controller; the queue built
     * here is reused by every later session.
     */
    private void initRecognizer(Context context) {
        // 初始化识别无UI识别对象
        recognizer = SpeechRecognizer.createRecognizer(context, null);
        // 实例化Vad引擎
        vadEngine = VadEngine.getInstance();
        // 重置Vad引擎
        vadEngine.reset();
        // 创建音频队列
        audioQueue = new ConcurrentLinkedQueue<byte[]>();
    }

    /**
     * The iFlytek app id from resources is registered before initRecognizer creates the
     * recognizer.
     */
    public SpeechInputController(Context context) {
        this.context = context;
        //初始化科大讯飞服务
        SpeechUtility.createUtility(context, "appid=" + context.getString(R.string.voice_app_id));
        initRecognizer(context);
    }

    @Override
    public void onViewAttachedToWindow(View view) {

    }

    @Override
    public void onViewDetachedFromWindow(View view) {

    }

    /**
     * Drops the references only; the views stay in their parents.
     */
    public void clearViews() {
        clearAssistantView();
        clearOperationView();
    }

    public void clearAssistantView() {
        if (assistantView != null) {
            assistantView = null;
        }
    }

    public void clearOperationView() {
        if (operationView != null) {
            operationView = null;
        }
    }

    /**
     * Cancels only while recording is true, so it does nothing after the feeder paused on a
     * negative VAD result.
     */
    public void cancelRecognition() {
        if (recognizer != null) {
            if (recording) {
                recognizer.cancel();
            }
        }
    }

    /**
     * Reuses one assistant view across calls but adds it to rootView each time, placed above the
     * send layout.
     */
    public void showAssistantView(ViewGroup rootView) {
        if (assistantView == null) {
            assistantView = new VoiceAssistantView(rootView.getContext());
        }
        //显示聆听状态资源文件之前，先显示视图
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        //使录音界面在发送布局之上
        lp.addRule(RelativeLayout.ABOVE, R.id.layout_send);
        rootView.addView(assistantView, lp);
        updateStatus(1, null);
        assistantView.showListeningView();
    }

    /**
     * Any child with id 1 is removed first, so repeated calls leave one operation view; the new
     * view starts in the idle button and status state, and the draft list is refreshed.
     */
    public void showOperationView(ViewGroup rootView, VoiceOperationView.OperationClickListener operationListener) {
        View operation = rootView.findViewById(1);
        if (operation != null) {
            rootView.removeView(operation);
        }
        operationView = new VoiceOperationView(rootView.getContext());
        operationView.setId(1);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rootView.removeView(operationView);
        rootView.addView(operationView, lp);
        operationView.setOnVoiceOperationClickListener(operationListener);
        updateButton(1);
        updateStatus(1, null);
        //加载草稿箱的数据
        loadDraft();
    }

    public void dismissOperationView() {
        if (operationView != null) {
            operationView.dismiss();
        }
    }
    public void dismissAssistantView() {
        dismissListeningView();
        if (assistantView != null) {
            assistantView.dismiss();
        }
    }

    public void dismissListeningView() {
        if (assistantView != null) {
            assistantView.dismissListeningView();
        }
    }

    /**
     * Keeps the non-empty strings of the voiceAssistantDraft array and saves them via
     * ChatPreferences; an empty or missing array clears draftList without saving.
     */
    private void loadDraft() {
        PelvaraRestClient.getWithJsonCallback(context, "assistant/va/draft", null, new PelvaraRestClient.JsonCallback() {
            @Override
            public void onJsonObject(String url, JSONObject response) {
                super.onJsonObject(url, response);
                draftList.clear();
                final JSONArray voiceAssistantDraft = response.optJSONArray("voiceAssistantDraft");
                if (voiceAssistantDraft != null && voiceAssistantDraft.length() > 0) {
                    for (int i = 0; i < voiceAssistantDraft.length(); i++) {
                        String value = voiceAssistantDraft.optString(i);
                        if (!TextUtils.isEmpty(value)) {
                            draftList.add(value);
                        }
                    }
                    ChatPreferences.saveVoiceTips(draftList);
                }
            }
        });
    }

    /**
     * Requires operationView, since the wave view is looked up inside it on the first start and
     * again after stopWave cleared it.
     */
    private void startWave() {
        if (waveView == null) {
            waveView = (VoiceWaveView) operationView.findViewById(R.id.view_voice_wave);
        }
        waveView.setPaintColor(1, false);
        waveView.setVisibility(View.VISIBLE);
        if (waveView != null) {
            waveView.start();
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * Only a running wave is stopped and released; otherwise waveView is kept for the next start.
     */
    private void stopWave() {
        if (waveView != null) {
            if (waveView.isStarting()) {
                waveView.stop();
                handler.removeMessages(1);
                waveView.setVisibility(View.GONE);
                waveView = null;
            }
        }
    }

    /**
     * The first countdown tick comes 50 seconds after the start, and the ten one-second ticks
     * after it make up the 60-second limit.
     */
    private void startCountdown() {
        if (handler != null) {
            handler.sendEmptyMessageDelayed(2, 50000);
        }
    }

    /**
     * Restores the 10-second count and drops a pending tick, so the next press gets the full limit
     * again.
     */
    private void resetCountdown() {
        countdown = 10;
        if (handler != null) {
            handler.removeMessages(2);
        }
    }

    private void setWaveColor(int colorType) {
        if (waveView != null) {
            waveView.setPaintColor(colorType, true);
        }
    }

    /**
     * Resets all outcome flags and resultText, then starts the recorder and recognizer; the
     * countdown starts only if startVoiceListening did not abort on a recorder failure.
     */
    public void beginListening() {
        countdownText = "";
        finished = false;
        cancelled = false;
        tooShort = false;
        aborted = false;
        resultText = "";
        //上划取消提示弹出窗口
        updateStatus(2, null);
        //更换录音按钮背景
        updateButton(2);
        startWave();
        startVoiceListening();
        startTime = System.currentTimeMillis();
        if (!aborted) {
            startCountdown();
        }
    }

    /**
     * A touch whose Y is more than 60 dp from the view's top, in either direction, switches to
     * cancel mode, and moving back clears it; both are ignored after a timeout or error.
     */
    public void handleTouch(MotionEvent event) {
        if (!aborted) {
            if (Math.abs(event.getY()) > AndroidUtils.dipToPx(60.0F)) {
                // countdown is 10 only before the countdown starts. After that the countdown
                // text stays and the handler switches its color through cancelled.
                if (countdown >= 10) {
                    //上滑显示取消提示弹出窗口
                    updateStatus(3, null);
                }
                //更换录音按钮背景
                updateButton(3);
                //波形颜色：取消
                setWaveColor(2);
                //录音取消标识
                cancelled = true;
            } else {
                if (countdown >= 10) {
                    //显示正在聆听提示
                    updateStatus(2, null);
                }
                //更换录音按钮背景
                updateButton(2);
                //波形颜色：录音
                setWaveColor(1);
                //录音取消标识
                cancelled = false;
            }
        }
    }

    /**
     * Decides the outcome of a release; nothing happens if a timeout or error already aborted the
     * session.
     */
    public void finishListening() {
        Logger.info("语音助手", "finishVoiceListening");
        if (!aborted) {
            endTime = System.currentTimeMillis();
            durationMillis = endTime - startTime;
            Logger.info("语音助手", "" + durationMillis);
            // Example: a release 800 ms after the start without sliding gives durationMillis 800
            // and takes the too-short branch, while 3000 ms takes this branch; cancelled is tested
            // first, so a short slide-up release counts as a cancel.
            if (!cancelled && durationMillis > 1000) {
                //录音正常结束，调用语音识别接口
                Logger.info("语音助手", "finishVoiceListening-结束语音听写-finishFlag:" + finished);
                updateStatus(5, null);
                updateButton(5);
                //停止波形动画
                stopWave();
                //关闭倒计时
                resetCountdown();
                finished = true;
                // The result arrives later in onResult, which with finished set calls
                // stopVoiceListening to send it.
                recognizer.stopListening();
            } else if (cancelled) {
                Logger.info("语音助手", "finishVoiceListening-上滑取消-即将执行stopVoiceListening");
                //停止波形动画
                stopWave();
                //关闭倒计时
                resetCountdown();
                //手指上滑，取消发送
                stopVoiceListening();
            } else if (durationMillis <= 1000) {
                // Reached only when not cancelled and held for at most one second.
                Logger.info("语音助手", "finishVoiceListening-按键时间短-即将执行stopVoiceListening");
                //停止波形动画
                stopWave();
                //按键时间短
                tooShort = true;
                resetCountdown();
                //关闭录音动画弹窗
                stopVoiceListening();
            }
        }
    }

    /**
     * Button codes: 1 idle, 2 and 4 pressed, 3 slide-up cancel, 5 recognizing; other codes, or a
     * missing operation view, change nothing.
     */
    private void updateButton(int voiceStatus) {
        if (operationView == null) return;
        switch (voiceStatus) {
            case 1:
                Logger.info("语音助手", "等待监听");
                operationView.updateVoiceInputBackground(R.drawable.voice);
                operationView.updateVoiceInputState(1);
                break;
            case 2:
            case 4:
                operationView.updateVoiceInputBackground(R.drawable.voice_pressed);
                break;
            case 3:
                operationView.updateVoiceInputBackground(R.drawable.voice_pressed_cancel);
                break;
            case 5:
                Logger.info("语音助手", "识别中");
                operationView.updateVoiceInputBackground(R.drawable.voice_recognize);
                operationView.updateVoiceInputState(2);
                break;
            default:
                break;
        }
    }

    /**
     * 更新语音状态
     */
    private void updateStatus(int voiceStatus, String statusNow) {
        // Status codes match updateButton; 4 and 6 show the countdown text passed in, in the
        // recognize color and the cancel color respectively.
        if (operationView == null) return;
        switch (voiceStatus) {
            case 1:
                // 等待监听
                operationView.updateListeningStatusView(context.getResources().getString(R.string.voice_gesture_press_talk), context.getResources().getColor(R.color.voice_text_listening));
                break;
            case 2:
                // 正在监听
                operationView.updateListeningStatusView(context.getResources().getString(R.string.voice_gesture_finish_cancel), context.getResources().getColor(R.color.voice_text_listening));
                break;
            case 3:
                // 监听取消
                operationView.updateListeningStatusView(context.getResources().getString(R.string.voice_gesture_cancel_recognize), context.getResources().getColor(R.color.voice_text_listening_cancel));
                break;
            case 4:
                operationView.updateListeningStatusView(statusNow, context.getResources().getColor(R.color.voice_text_recognize));
                break;
            case 5:
                operationView.updateListeningStatusView(context.getResources().getString(R.string.voice_recognition), context.getResources().getColor(R.color.voice_text_recognize));
                break;
            case 6:
                operationView.updateListeningStatusView(statusNow, context.getResources().getColor(R.color.voice_text_listening_cancel));
                break;
            default:
                break;
        }
    }

    /**
     * If the recorder throws IllegalStateException, the session is aborted and the UI reset before
     * the recognizer or feeder starts.
     */
    public void startVoiceListening() {
        Logger.info("语音助手", "startVoiceListening");
        initRecorder();
        audioQueue.clear();
        setRecording(true);
        stopRequested = false;
        try {
            // 开启录音器
            IflyRecorder.getInstance().startRecoder(this);
        } catch (IllegalStateException e) {
            Logger.info("语音助手", "startRecoder failed: " + e.getMessage());
            aborted = true;
            stopVoiceListeningByError();
            return;
        }
        // 设置识别引擎的参数
        configureRecognizer();
        // 开始识别
        recognizer.startListening(recognizerListener);
        // 开启线程喂数据
        feederThread = new Thread(audioFeedRunnable);
        // The new thread replaces feederThread, which makes any previous feeder exit its loop.
        feederThread.start();
    }

    /**
     * 识别录音监听
     */
    private RecognizerListener recognizerListener = new RecognizerListener() {

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }

        /**
         * 录音结束。
         */
        @Override
        public void onEndOfSpeech() {
            Logger.debug(TAG, "onEndOfSpeech");
        }

        /**
         * 音量更新
         */
        @Override
        public void onVolumeChanged(int volume, byte[] data) {
            Logger.debug(TAG, "volume:" + volume);
        }

        /**
         * 录音开始。
         */
        @Override
        public void onBeginOfSpeech() {
            Logger.debug(TAG, "onBeginOfSpeech");
        }

        /**
         * 回调错误码
         */
        @Override
        public void onError(SpeechError error) {
            Logger.info("语音助手", "SpeechError");

            // With finished set, error 10118 ends the session and sends the text; before release
            // it restarts the recognizer so the user can keep speaking.
            if (error.getErrorCode() == 10118) {
                if (finished) {
                    Logger.debug("语音助手", "onError:10118:" + error.getErrorDescription());
                    stopVoiceListening();
                } else {
                    //No valid audio yet, start again
                    configureRecognizer();
                    // 开始识别
                    recognizer.startListening(recognizerListener);
                    setRecording(true);
                }
            } else {
                Logger.debug("语音助手", "onError:" + error.getErrorDescription());
                // Any other error aborts, so later touch events and the release are ignored and no
                // text is sent.
                aborted = true;
                //关闭UI
                stopVoiceListeningByError();
            }
        }

        /**
         * 返回识别部分结果
         */
        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            // Results from every restart append to resultText, so text from several recognizer
            // sessions within one press is sent together.
            String result = SpeechResultParser.parseResult(results.getResultString());
            Logger.info("语音助手", "onResult 结果:" + result);
            resultText += result;
            if (isLast) {
                if (finished) {
                    Logger.debug("语音助手", "onResult-isLast-finishFlag-即将执行stopVoiceListening:");
                    stopVoiceListening();
                } else {
                    //Not finished yet, start again
                    configureRecognizer();
                    // 开始识别
                    recognizer.startListening(recognizerListener);
                    setRecording(true);
                }
            }
        }
    };

    /**
     * Ends the session from any path: stopRequested makes the feeder exit, the recognizer is
     * cancelled and the recorder stopped, and the UI is reset; a cancel or short press then
     * reports no message (the latter with a toast), otherwise resultText is sent.
     */
    public void stopVoiceListening() {
        Logger.info("语音助手", "stopVoiceListening");
        stopRequested = true;
        if (recognizer != null) {
            recognizer.cancel();
        }
        try {
            IflyRecorder.getInstance().stopRecorder();
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        dismissAssistantView();
        updateButton(1);
        updateStatus(1, null);
        if (cancelled || tooShort) {
            if (cancelled) {
                // 上滑取消发送
                ((ChatMessageActivity) context).onResultWithoutMessage();
            } else {
                Toast.makeText(context, R.string.voice_press_too_short, Toast.LENGTH_SHORT).show();
                // 按键时间短
                ((ChatMessageActivity) context).onResultWithoutMessage();
            }
        } else {
            // The activity receives the server's text, or resultText as a fallback, only when the
            // post completes.
            if (context != null && context instanceof ChatMessageActivity) {
                sendVoiceText(resultText, new ResultCallback() {
                    @Override
                    public void accept(final String result) {
                        ((ChatMessageActivity) context).onResultMessageInfo(result);
                    }
                });
            }
        }
    }

    /**
     * Like stopVoiceListening, but also stops the wave and countdown and always reports no
     * message, discarding any recognized text.
     */
    private void stopVoiceListeningByError() {
        Logger.info("语音助手", "stopVoiceListeningByError");
        stopRequested = true;
        if (recognizer != null) {
            recognizer.cancel();
        }
        try {
            IflyRecorder.getInstance().stopRecorder();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        stopWave();
        resetCountdown();
        updateButton(1);
        updateStatus(1, null);
        dismissAssistantView();
        ((ChatMessageActivity) context).onResultWithoutMessage();
    }

    /**
     * Receives the text to show once the post completes.
     */
    interface ResultCallback {
        void accept(String text);
    }

    /**
     * Posts the recognized text as a chat message and passes the reply's text to callback. A null
     * text or callback returns without posting, so the callback is never called; an empty string
     * is still posted.
     */
    void sendVoiceText(final String text, final ResultCallback callback) {
        if (callback == null) {
            return;
        }
        if (text == null) {
            return;
        }

        // The body with type 0 is serialized to JSON into ent.content.
        ChatContent content = new ChatContent();
        content.text = text;
        content.type = "0";

        MqttMessageModel.SendMessageModel ent = new MqttMessageModel.SendMessageModel();
        // The random UUID serves as both uuid and id.
        ent.uuid = UUID.randomUUID().toString();
        ent.id = ent.uuid;
        ent.createdAt = "" + System.currentTimeMillis();
        ent.sourceId = Account.getInstance().getUserId();
        ent.targetId = ContactManager.getInstance().getWeimiUser().getSId();
        ent.tenantId = String.valueOf(ContactManager.getOrganizationIdLong());
        ent.targetType = "7";
        ent.contentType = "0";
        ent.content = JsonUtils.toJsonString(content);

        PelvaraRestClient.ResultCallback listener = new PelvaraRestClient.ResultCallback() {
            @Override
            public void onResult(final String status, final JSONObject resultMap, JSONArray resultArray, final String message) {
                // The reply's content field is itself a JSON string whose content field holds the
                // final text; a missing field or a parse failure leaves finalText null.
                if (resultMap != null) {

                    String finalText = null;
                    try {
                        // This local text shadows the method parameter only inside the try block.
                        String text = JsonUtils2.getString(resultMap, "content");
                        JSONObject object = new JSONObject(text);
                        finalText = JsonUtils2.getString(object, "content");
                    } catch (Exception e) {
                    }

                    // Outside the try, text refers to the method parameter again, so an empty or
                    // unparsable reply falls back to the recognized text.
                    if (TextUtils.isEmpty(finalText)) {
                        //finally send origin text
                        finalText = text;
                    }

                    callback.accept(finalText);
                } else {
                    //failed send origin message
                    callback.accept(text);
                }
            }
        };

        // Posted to the IA host plus path ec; see buildApiUrl.
        PelvaraRestClient.postWithResultCallback(context, buildApiUrl("ec"), null, JsonUtils2.toJsonString(ent), listener);

    }

    /**
     * No separator is added between host and path.
     */
    String buildApiUrl(String path) {
        return Account.getInstance().getIAHost() + path;
    }

    /**
     * Synchronized with isRecording because the flag is written from recognizer callbacks and read
     * and written on the feeder thread.
     */
    protected synchronized void setRecording(boolean value) {
        recording = value;
    }

    protected synchronized boolean isRecording() {
        return recording;
    }

    /**
     * 喂语音数据的循环
     */
    private Runnable audioFeedRunnable = new Runnable() {
        @Override
        public void run() {
            // Exits when a stop method sets stopRequested or when a newer thread has replaced
            // feederThread.
            while (!stopRequested && Thread.currentThread() == feederThread) {
                if (isRecording()) {
                    byte[] audio = audioQueue.poll();
                    // An empty queue waits 5 ms before polling again instead of spinning.
                    if (audio == null) {
                        Logger.debug(TAG, "no----data");
                        try {
                            Thread.sleep(5);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        continue;
                    }

                    vadVolume = vadEngine.vadCheck(audio, audio.length);

                    // A non-negative VAD result writes the chunk to the recognizer, then waits 10
                    // ms before the next one.
                    if (vadVolume >= 0) {
                        Logger.debug(TAG, "no----volume");
                        recognizer.writeAudio(audio, 0, audio.length);
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // A negative result resets VAD, ends the current recognizer session and
                        // pauses feeding; chunks keep queueing until onResult or onError restarts
                        // listening and sets recording back to true.
                        Logger.debug(TAG, "no----checked");
                        vadEngine.reset();
                        recognizer.stopListening();
                        setRecording(false);
                    }
                } else {
                    // While paused, the loop checks every 5 ms without taking audio.
                    try {
                        Thread.sleep(5);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    /**
     * 配置识别引擎
     */
    public void configureRecognizer() {
        // Null params clears earlier settings before each start; vad_bos is 5000 ms, and
        // audio_source -1 makes the recognizer take audio from writeAudio in the feeder thread.
        recognizer.setParameter("params", null);
        recognizer.setParameter("vad_bos", "5000");
        recognizer.setParameter("audio_source", "-1");
        recognizer.setParameter("vad_eos", "500");   //后端点
    }

    /**
     * 录音数据获取
     */
    @Override
    public void OnReceiveBytes(byte[] datas, int size) {
        // Copies just the first size bytes into a new array, so the queued chunk does not share
        // datas; a size of zero or less is skipped.
        if (size > 0) {
            byte[] audio = new byte[size];
            System.arraycopy(datas, 0, audio, 0, size);
            if (datas.length != 0) {
                audioQueue.add(audio);
            }
        }
    }
}
