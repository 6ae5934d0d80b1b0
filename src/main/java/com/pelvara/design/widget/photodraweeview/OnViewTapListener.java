package com.pelvara.design.widget.photodraweeview;

import android.view.View;

/**
 * Told of a single tap on a {@link PhotoDraweeView}, with the point tapped.
 */
public interface OnViewTapListener {
    void onViewTap(View view, float x, float y);
}
