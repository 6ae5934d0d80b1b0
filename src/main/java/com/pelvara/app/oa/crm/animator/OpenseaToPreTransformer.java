/*
 * Page transformer for a ViewPager that mirrors the next-page effect. The page moving out to the
 * right stays pinned, while the page coming in from the left slides over it and shows its
 * right-edge shadow. The position is the page's offset from the current page as passed by
 * ViewPager, with -1 one page to the left and 1 one page to the right.
 */
package com.pelvara.app.oa.crm.animator;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.pelvara.app.oa.R;

/**
 * @desc 公海转换上一个界面左-右效果
 */

public class OpenseaToPreTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {

        int pageWidth = page.getWidth();

        // 需要隐藏的右侧阴影
        LinearLayout ll_shadow_right = (LinearLayout) page.findViewById(R.id.shadow_right);

        if (position < -1) { // 这一页在屏幕之外，不需要动画效果
            page.setAlpha(1);

        } else if (position == -1) {
            // At exactly -1 the page is fully to the left, and its shadow is hidden.
            page.setAlpha(1);

            ll_shadow_right.setVisibility(View.GONE);

        } else if (position < 0) { // 正在向左边滑动

            // The incoming page is reset to no rotation, full scale and full opacity before it
            // slides across.
            page.setRotationX(0);
            page.setRotationY(0);
            page.setScaleX(1);
            page.setScaleY(1);
            page.setAlpha(1);

            ll_shadow_right.setVisibility(View.VISIBLE);

        } else if (position <= 1) { // 正在向右边滑动

            // For example, at position 0.3 ViewPager has shifted the page 0.3 widths right, and a
            // translation of -0.3 widths holds it in place.
            page.setTranslationX(pageWidth * -position); // 使得page动画不随position移动（始终在中间位置不移动）
            ll_shadow_right.setVisibility(View.GONE);

        } else {
            page.setAlpha(1);
        }
    }
}
