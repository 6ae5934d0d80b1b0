/*
 * Locks every screen that extends it to portrait, set right after the base onCreate, so subclasses
 * get the fixed orientation without extra code.
 */
package com.pelvara.app.oa.core.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.pelvara.design.app.BaseActivity;

public class BaseOrientationActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
}
