/*
 * Bundles a label, a Drawable and a click listener into one public, mutable entry.
 */
package com.pelvara.app.oa.outdoor.model;

import android.graphics.drawable.Drawable;
import android.view.View;

import java.io.Serializable;

/**
 * 外勤发起人员
 */

public class LaunchInfo implements Serializable{
    public String label;
    public Drawable mDrawable;
    public View.OnClickListener mOnClickListener;
}
