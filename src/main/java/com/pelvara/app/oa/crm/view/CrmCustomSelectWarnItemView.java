/*
 * Extends a single-select item row so its title shows a 14dp warning icon on the right while the
 * selected content is empty, and removes the icon once content is set. setContent drives the
 * switch, and the enable flag gates both showing and hiding.
 */
package com.pelvara.app.oa.crm.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.design.widget.selectitem.SelectItemSingleView;
import com.pelvara.lib.sdk.utils.AndroidUtils;

public class CrmCustomSelectWarnItemView extends SelectItemSingleView{
    private TextView mTvTitle;
    private Drawable mIconWarn;
    /**
     * Starts false, so showIconWarn and hideIconWarn leave the title untouched until
     * setIconWarnEnabled(true) is called.
     */
    private boolean mIconWarnEnabled;
    public CrmCustomSelectWarnItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTvTitle= (TextView) findViewById(R.id.tv_title);
        mIconWarn = getResources().getDrawable(R.drawable.icon_warn);
        // setCompoundDrawables draws with the drawable's own bounds, so the icon needs these
        // bounds to have a size; the layout preview skips this step.
        if(!isInEditMode()) {
            mIconWarn.setBounds(0,0, AndroidUtils.dipToPx(14),AndroidUtils.dipToPx(14));
        }
        // The flag is still false here, so this call changes nothing.
        showIconWarn();
    }

    @Override
    public void setContent(String s) {
        super.setContent(s);
        // Null or empty content shows the warning; any text hides it.
        if(TextUtils.isEmpty(s)){
            showIconWarn();
        }else {
            hideIconWarn();
        }
    }

    public void showIconWarn(){
        if(mIconWarnEnabled){
            mTvTitle.setCompoundDrawables(null,null,mIconWarn,null);
            mTvTitle.setCompoundDrawablePadding(AndroidUtils.dipToPx(8));
        }
    }

    public void hideIconWarn() {
        if(mIconWarnEnabled) {
            mTvTitle.setCompoundDrawables(null, null, null, null);
        }
    }

    public void setIconWarnEnabled(boolean enabled){
        mIconWarnEnabled = enabled;
    }
}
