/*
 * Full-width popup for filtering by board and principal, with Reset and OK actions. All four
 * tappable areas share one SafeClickListener that forwards to the FilterActionListener and does
 * nothing when none is set. The two value texts hide themselves when empty through
 * VisibilityTextWatcher, and callers fill them with setBoardText and setPrincipalText. A touch
 * interceptor dismisses the popup on presses above its content.
 */
package com.pelvara.app.oa.projects.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.design.SafeClickListener;

public class FilterPopupWindow extends PopupWindow {
    public interface FilterActionListener {
        void onOk();

        void onReset();

        void onBoardClick();

        void onPrincipalClick();
    }

    private TextView boardText;
    private TextView principalText;
    /**
     * Public and also set through setListener; while null, every click is ignored, including Reset
     * and OK.
     */
    public FilterActionListener listener;
    private SafeClickListener clickListener = new SafeClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (listener != null) {
                switch (v.getId()) {
                    case R.id.board_layout:
                        listener.onBoardClick();
                        break;
                    case R.id.principal_layout:
                        listener.onPrincipalClick();
                        break;
                    // The listener runs before the texts are cleared, and clearing them hides both
                    // through their watchers.
                    case R.id.reset:
                        listener.onReset();
                        boardText.setText("");
                        principalText.setText("");
                        break;
                    case R.id.ok:
                        // The popup closes only after the listener has handled OK.
                        listener.onOk();
                        dismiss();
                        break;
                }
            }
        }
    };

    /**
     * Shows the watched text view while it has text and sets it to GONE when it becomes empty.
     */
    private static class VisibilityTextWatcher implements TextWatcher {
        private TextView target;

        public VisibilityTextWatcher(TextView target) {
            this.target = target;
        }

        @Override
        public void beforeTextChanged (CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged (CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged (Editable s) {
            // Runs after every setText, so passing an empty string or pressing Reset hides the
            // view.
            target.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
        }
    }

    public FilterPopupWindow(Context mContext) {
        super(mContext);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);// 设置弹出窗体的宽
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);// 设置弹出窗体的高
        this.setFocusable(true);// 设置弹出窗体可获得焦点
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // 设置弹出窗体的背景
        // 拦截内容区域以外的触摸，点击内容上方时关闭弹窗
        this.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Y is relative to the popup, so a negative value means a press above it.
                boolean handled = true;
                int Y = (int) event.getY();
                int H = getContentView().getMeasuredHeight();
                // A press above the content dismisses and is consumed, one below the content is
                // consumed, and one inside is passed on so the rows stay clickable; outside
                // presses are consumed and other actions pass through. With 400 px of content, Y
                // of -10 dismisses, 450 is swallowed and 200 reaches the views.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (Y < 0) {
                        dismiss();
                    } else if (Y > H) {
                        handled = true;
                    } else {
                        handled = false;
                    }
                } else if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    handled = true;
                } else {
                    handled = false;
                }
                return handled;
            }
        });
        // 设置弹出窗体的View
        View mView = LayoutInflater.from(mContext).inflate(
                R.layout.project_calendar_pop_layout, null);
        this.setContentView(mView);
        boardText = (TextView) mView.findViewById(R.id.board_txt);
        // Each watcher is added before any text is set, so every later change updates visibility.
        boardText.addTextChangedListener(new VisibilityTextWatcher(boardText));

        principalText = (TextView) mView.findViewById(R.id.principal_txt);
        principalText.addTextChangedListener(new VisibilityTextWatcher(principalText));


        mView.findViewById(R.id.board_layout).setOnClickListener(clickListener);
        mView.findViewById(R.id.principal_layout).setOnClickListener(clickListener);
        mView.findViewById(R.id.reset).setOnClickListener(clickListener);
        mView.findViewById(R.id.ok).setOnClickListener(clickListener);
    }

    /**
     * Setting text also toggles the view's visibility through its watcher.
     */
    public void setBoardText(String text) {
        if (boardText != null) boardText.setText(text);
    }

    public void setPrincipalText(String text) {
        if (principalText != null) principalText.setText(text);
    }

    public void setListener(FilterActionListener listener) {
        this.listener = listener;
    }
}
