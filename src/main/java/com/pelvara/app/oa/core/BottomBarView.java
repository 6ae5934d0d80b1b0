/*
 * Shows a bottom bar of attachment actions (file, image, @, vote, receipt) tied to an
 * AttachmentManager. Every constructor runs initView, which inflates the layout and looks up the
 * buttons. attachTo must follow before the buttons act on the manager: it stores the delegate,
 * makes button visibility follow the manager's flags, and routes each click first to the
 * BottomBarActionListener and then, unless consumed, to the manager. The receipt checkbox mirrors
 * the manager's multi-select state in both directions.
 */
package com.pelvara.app.oa.core;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.AttachmentChooseActivity;

public class BottomBarView extends RelativeLayout {

    /**
     * Null until attachTo; notifyFeatureChange and setFeatureVisibility dereference it and run
     * only from attachTo and its flags listener.
     */
    private AttachmentManager mDelegate;

    private View fileBtn;
    private View imgBtn;
    private View atBtn;
    private View voteBtn;
    private CheckBox receiptBtn;

    private View receiptLayout;

    /**
     * Starts with a default instance so clicks work without setActionListener, and
     * setActionListener rejects null, so it is never null.
     */
    private BottomBarActionListener mActionListener = new BottomBarActionListener();
    /*语音图标*/
    private View voiceBtn;
    /*文字图标,控制语音和文字的切换*/
    private TextView textBtn;

    public BottomBarView(Context context) {
        this(context, null);
    }

    public BottomBarView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public BottomBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * This constructor also calls initView, so views are ready before attachTo is used.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BottomBarView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    protected void initView(Context context) {
        inflate(context, R.layout.layout_bottom_bar, this);

        fileBtn = findViewById(R.id.file_button);
        imgBtn = findViewById(R.id.image_button);
        atBtn = findViewById(R.id.notify_button);
        voteBtn = findViewById(R.id.create_vote);

        receiptBtn = (CheckBox) findViewById(R.id.checkbox_receipt);
        // The box itself takes no touches; the whole receipt row toggles it instead.
        receiptBtn.setClickable(false);

        receiptLayout = findViewById(R.id.layout_receipt);
        // attachTo replaces this listener, so the receipt click then goes through onReceiptClick.
        receiptLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before attachTo no check-change listener exists, so this toggle changes only the
                // box and not the manager.
                receiptBtn.setChecked(!receiptBtn.isChecked());
            }
        });

        /*返回的是mVoiceImage*/
        voiceBtn = findViewById(R.id.mVoiceImage);
        textBtn = (TextView)findViewById(R.id.text_btn);
    }

    /**
     * The click handler reads mActionListener at click time, so a listener set after attachTo
     * still takes effect.
     */
    public void setActionListener(BottomBarActionListener lis) {
        if (lis == null) {
            throw new IllegalArgumentException("lis mustn't be null !");
        } else {
            mActionListener = lis;
        }
    }

    /**
     * Throws on null; calling it again rebinds the bar to the new delegate and replaces every
     * listener.
     */
    public void attachTo(final AttachmentManager delegate) {
        if (delegate == null) {
            throw new IllegalArgumentException("Delegate mustn't be null !");
        }
        this.mDelegate = delegate;
        // Recomputes all button visibility on each flags change reported by the manager.
        mDelegate.setFlagsListener(new AttachmentManager.OnFlagsChangeListener() {
            @Override
            public void onFlagsChanged(int flags) {
                notifyFeatureChange();
            }
        });
        // the listener may consume a click; otherwise the default action runs
        OnClickListener ce = new OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.file_button:
                        // A true return means the listener handled the click and the default
                        // selection is skipped.
                        if (!mActionListener.onFileClick()) {
                            mDelegate.selectFiles();
                        }
                        break;
                    case R.id.image_button:
                        if (!mActionListener.onImageClick()) {
                            mDelegate.selectImages();
                        }
                        break;
                    case R.id.notify_button:
                        if (!mActionListener.onAtClick()) {
                            mDelegate.selectAtUsers();
                        }
                        break;
                    case R.id.create_vote:
                        if (!mActionListener.onVoteClick()) {
                            mDelegate.selectVote();
                        }
                        break;
                    case R.id.layout_receipt:
                        if (!mActionListener.onReceiptClick()) {
                            // Toggling fires the check-change listener set below, which pushes the
                            // new state to delegate.setMultiSelect.
                            receiptBtn.setChecked(!receiptBtn.isChecked());
                        }
                        break;
                }
            }
        };
        atBtn.setOnClickListener(ce);
        imgBtn.setOnClickListener(ce);
        fileBtn.setOnClickListener(ce);
        voteBtn.setOnClickListener(ce);
        receiptLayout.setOnClickListener(ce);

        // Synced before the listener is attached, so this initial setChecked does not call
        // setMultiSelect back on the manager.
        receiptBtn.setChecked(delegate.isMultiSelect());
        receiptBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                delegate.setMultiSelect(isChecked);
            }
        });

        // Applies the current flags now instead of waiting for the first change callback.
        notifyFeatureChange();
    }


    /**
     * The bar adds no listeners to the voice and text buttons; callers wire them through these
     * getters.
     */
    public View getVoiceBtn() {
        return voiceBtn;
    }

    public TextView getTextBtn() {
        return textBtn;
    }

    private void notifyFeatureChange() {
        setFeatureVisibility(atBtn, AttachmentChooseActivity.ATTACHMENT_AT);
        setFeatureVisibility(imgBtn, AttachmentChooseActivity.ATTACHMENT_IMAGE);
        setFeatureVisibility(fileBtn, AttachmentChooseActivity.ATTACHMENT_FILE);
        setFeatureVisibility(voteBtn, AttachmentChooseActivity.ATTACHMENT_VOTE);
        setFeatureVisibility(receiptLayout, AttachmentChooseActivity.ATTACHMENT_RECEIPT);
    }

    private void setFeatureVisibility(View view, int flag) {
        // GONE rather than INVISIBLE, so hidden actions free their space; e.g. flags without
        // ATTACHMENT_VOTE leave voteBtn gone.
        view.setVisibility(mDelegate.hasFlag(flag) ? VISIBLE : GONE);
    }

}
