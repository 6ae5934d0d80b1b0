/*
 * Page transformer for a ViewPager. It pins the page leaving to the left in place, so the incoming
 * page from the right slides over it, and it shows that incoming page's left shadow while it
 * moves. ViewPager calls transformPage for each attached page with its offset from the current
 * page: 0 is centered, -1 is one page to the left and 1 is one page to the right.
 */
package com.pelvara.app.oa.crm.animator;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.pelvara.app.oa.R;

/**
 * @desc 公海转换下一个界面左-右效果
 */

public class OpenseaToNextTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        // 需要隐藏的左侧阴影
        LinearLayout ll_shadow_left = (LinearLayout) page.findViewById(R.id.shadow_left);

        // The page width converts the fractional position into pixels.
        int pageWidth = page.getWidth();

        if (position < -1) { // 这一页在屏幕之外，不需要动画效果
            page.setAlpha(1);

        } else if (position <= 0) { // 正在向左滑动

            // For example, at position -0.4 ViewPager has moved the page 0.4 widths left, and
            // adding 0.4 widths of translation to the right cancels that move.
            page.setTranslationX(pageWidth * -position); // 使得page动画不随position移动（始终在中间位置不移动）
            ll_shadow_left.setVisibility(View.GONE);

        } else if (position < 1) { // 正在向右滑动

            // The incoming page is reset to no rotation, full scale and full opacity, so it slides
            // in at its normal size and look.
            page.setRotationX(0);
            page.setRotationY(0);
            page.setRotation(0);
            page.setScaleX(1);
            page.setScaleY(1);
            page.setAlpha(1);

            ll_shadow_left.setVisibility(View.VISIBLE);

        } else if (position == 1) { // 结束向右滑动

            // At exactly 1 the page sits fully to the right, and its shadow is hidden again.
            page.setAlpha(1);

            ll_shadow_left.setVisibility(View.GONE);

        } else {
            page.setAlpha(1);
        }
    }
}
