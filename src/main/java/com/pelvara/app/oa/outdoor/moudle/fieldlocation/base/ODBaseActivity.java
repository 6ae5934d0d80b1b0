/*
 * Base activity that wraps each subclass screen in a shared layout holding a toolbar and a content
 * frame. onCreate installs that layout and fixes portrait orientation. It makes the toolbar the
 * action bar, with an up arrow that calls onBackPressed, and tints the status bar. The
 * setContentView overrides then place subclass layouts inside the frame instead of replacing the
 * whole window. Subclasses must therefore call super.onCreate before they set their content.
 */
package com.pelvara.app.oa.outdoor.moudle.fieldlocation.base;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pelvara.app.oa.R;
import com.pelvara.design.app.BaseActivity;

/**
 * 基类,自定义toolbar
 */
public class ODBaseActivity extends BaseActivity {
    private FrameLayout contentFrame;
    protected Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // super is called directly because the overrides below insert into contentFrame, which is
        // still null at this point.
        super.setContentView(R.layout.od_base_activity);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        contentFrame = (FrameLayout) findViewById(R.id.content);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Starts with an empty title; subclasses fill it in through setToolbarTitle.
        toolbar.setTitle("");
        // The toolbar field must be assigned before this call, because the override below attaches
        // its listener to the field and not to the argument.
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The color resource is resolved here, because setToolbarStatusColor hands its argument
        // directly to setStatusBarColor, which expects a color value.
        setToolbarStatusColor(getResources().getColor(R.color.user_blue_color));
    }

    /**
     * A null or empty string leaves the current title unchanged.
     */
    protected void setToolbarTitle(String str) {
        if (!TextUtils.isEmpty(str))
            toolbar.setTitle(str);
    }

    @Override
    public void setSupportActionBar(Toolbar toolbar) {
        super.setSupportActionBar(toolbar);
        this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    public void setToolbarStatusColor(int res) {
        // Below Lollipop nothing happens, because Window.setStatusBarColor exists only from API
        // 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(res);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // The layout is inflated without a parent and passed to setContentView(View), so it
        // replaces whatever the frame held.
        setContentView(LayoutInflater.from(this).inflate(layoutResID, null));
    }

    @Override
    public void setContentView(View view) {
        // Clearing first keeps a single content view in the frame, even when a subclass sets its
        // content more than once.
        contentFrame.removeAllViews();
        contentFrame.addView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        contentFrame.removeAllViews();
        contentFrame.addView(view, params);
    }
}
