/*
 * Turns press-and-hold touches on a microphone image into record start, end and too-short
 * callbacks. onTouchEvent posts message 0 on press and message 1 on release, cancel, or a long
 * drag. The Handler checks the network, permission and isStart before calling VoiceTouchCallBack.
 * The host must call setStart(true) for a release to count, since nothing else in this class sets
 * isStart to true.
 */
package com.pelvara.app.oa.outdoor.widget;

import android.Manifest;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.pelvara.lib.sdk.utils.NetworkUtils;

public class ODVoiceInputView extends AppCompatImageView {

    public static final String TAG = "ODVoiceInputView";
    private Context mContext;
    private VoiceTouchCallBack mTouchCallBack ;
    /**
     * Set when a press starts a recording; the release compares against it to measure duration.
     */
    private long mStartTime;
    private long mEndTime;
    /**
     * Only setStart sets it to true; the release branch requires it and resets it to false.
     */
    private boolean isStart ;

    public ODVoiceInputView(Context context) {
        this(context,null);
    }

    public ODVoiceInputView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ODVoiceInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        init();
    }

    private void init(){
        setImageResource(R.drawable.ic_tab_voice);
    }

    // message 0: finger pressed, message 1: finger released or moved away
    private Handler mHandler =  new Handler(){

        // Runs on the looper of the thread that created the view, so touch handling and image
        // changes happen there.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Ignored while a recording is already marked as started. The pressed image and
                // onRecordStart appear only when a callback is set; without a network, a toast is
                // shown instead.
                case 0:
                    if (NetworkUtils.isNetworkConnected()){
                        if (!isStart){
                            Logger.error(TAG,"录制");
                            mStartTime = System.currentTimeMillis();
                            if (mTouchCallBack != null){
                                setImageResource(R.drawable.od_ic_input_voice_c);
                                mTouchCallBack.onRecordStart();
                            }
                        }
                    }else {
                        Toast.makeText(mContext,"网络异常,请检查网络",Toast.LENGTH_SHORT).show();
                    }

                    break;
                case 1:
                    Logger.error(TAG,"松开");
                    // Needs a started recording, a network and record-audio permission. Otherwise
                    // the release is ignored and isStart stays unchanged.
                    if (isStart && NetworkUtils.isNetworkConnected() && AndroidUtils.checkPermission(mContext, Manifest.permission.RECORD_AUDIO)) {
                        mEndTime = System.currentTimeMillis();
                        setImageResource(R.drawable.ic_tab_voice);
                        // Under one second counts as too short. For example, release 800 ms after
                        // press gives onRecordTooShort, and 1500 ms gives onRecordEnd.
                        if ((mEndTime - mStartTime) < 1000) {
                            Toast.makeText(mContext, "录音时间太短，长按开始录音",Toast.LENGTH_SHORT).show();
                            mTouchCallBack.onRecordTooShort();// 时间过短
                        }else {
                            if (mTouchCallBack != null){
                                mTouchCallBack.onRecordEnd();
                            }
                        }
                        // Resetting here makes later release messages, such as repeated long-drag
                        // moves, fall through without effect.
                        isStart = false;
                    }

                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mHandler.sendEmptyMessage(0);
                break;
            case MotionEvent.ACTION_MOVE:
                Logger.error(TAG,"移动");
                // The y coordinate is relative to this view, so dragging more than 150 dp above or
                // below its top ends the recording as a release would.
                if (Math.abs(event.getY()) > AndroidUtils.dipToPx(150.0F)) {
                    mHandler.sendEmptyMessage(1);
                }
                break;
            case MotionEvent.ACTION_UP:
                mHandler.sendEmptyMessage(1);
                Logger.error(TAG,"弹起");
                break;
            case MotionEvent.ACTION_CANCEL:
                mHandler.sendEmptyMessage(1);
                break;
        }
        // Always consuming the event keeps the later MOVE, UP and CANCEL events of the gesture
        // coming to this view.
        return true;
    }

    public interface VoiceTouchCallBack {
        void onRecordStart();

        void onRecordEnd();

        void onRecordTooShort();
    }

    public void setStart(boolean start) {
        isStart = start;
    }

    public void setTouchCallBack(VoiceTouchCallBack touchCallBack) {
        mTouchCallBack = touchCallBack;
    }
}
