/*
 * A popup window that wraps whatever content it is given in a LinearLayout with an 8dp right
 * margin, and sizes itself to that content. It is focusable, uses the mystyle animation and has a
 * transparent background.
 */
package com.pelvara.app.oa.core.views.popup;

import android.app.ActionBar;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.pelvara.app.oa.R;
import com.pelvara.lib.sdk.utils.AndroidUtils;

public class PopupContainer extends PopupWindow{
	private ViewGroup container;
	public PopupContainer(Context context) {
		super(context);
		setWidth(ActionBar.LayoutParams.WRAP_CONTENT);
		setHeight(ActionBar.LayoutParams.WRAP_CONTENT);
		// Focusable, so the popup takes key input, including back to dismiss.
		setFocusable(true);
		setAnimationStyle(R.style.mystyle);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		container = new LinearLayout(context);
	}
      
    @Override  
    public void setContentView(View contentView) {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				                                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.rightMargin = AndroidUtils.dipToPx(8);
    	// The old content is removed first, so the wrapper holds only the latest view even after
    	// repeated calls.
    	container.removeAllViews();
		container.addView(contentView, lp);
        super.setContentView(container);  
    }
}
