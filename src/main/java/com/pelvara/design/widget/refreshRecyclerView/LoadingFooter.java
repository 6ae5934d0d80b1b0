package com.pelvara.design.widget.refreshRecyclerView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvara.lib.design.R;

/**
 * The last row of a list that loads more pages: empty while idle, a spinner while the next page
 * loads, a note at the end of the list, and a retry note after a failed load.
 */
public class LoadingFooter extends RelativeLayout {

    public enum State {
        /** Idle: nothing shown, the next scroll to the end loads more. */
        Normal,
        /** No more pages. */
        TheEnd,
        /** The next page is loading. */
        Loading,
        /** The last load failed; a tap retries. */
        NetWorkError
    }

    private State state = State.Normal;
    private View contentView;
    private ProgressBar progressBar;
    private TextView textView;

    public LoadingFooter(Context context) {
        super(context);
        init(context);
    }

    public LoadingFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.design_loading_footer, this);
        contentView = findViewById(R.id.loading_footer_content);
        progressBar = (ProgressBar) findViewById(R.id.loading_footer_progress);
        textView = (TextView) findViewById(R.id.loading_footer_text);
        setOnClickListener(null);
        setState(State.Normal, true);
    }

    public State getState() {
        return state;
    }

    public void setState(State status) {
        setState(status, true);
    }

    /**
     * Shows the given state; with showView false the footer keeps its place but shows nothing.
     */
    public void setState(State status, boolean showView) {
        state = status;
        switch (status) {
            case Normal:
                setOnClickListener(null);
                contentView.setVisibility(GONE);
                break;
            case Loading:
                setOnClickListener(null);
                progressBar.setVisibility(VISIBLE);
                textView.setText(R.string.design_footer_loading);
                contentView.setVisibility(showView ? VISIBLE : GONE);
                break;
            case TheEnd:
                setOnClickListener(null);
                progressBar.setVisibility(GONE);
                textView.setText(R.string.design_footer_end);
                contentView.setVisibility(showView ? VISIBLE : GONE);
                break;
            case NetWorkError:
                progressBar.setVisibility(GONE);
                textView.setText(R.string.design_footer_error);
                contentView.setVisibility(showView ? VISIBLE : GONE);
                break;
        }
    }
}
