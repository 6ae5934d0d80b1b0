/*
 * Gives a ViewPager one page per feature item, inflated from a layout and filled with the item's
 * image URI, title and description. The page view itself is the key object returned to the pager.
 * That is why isViewFromObject compares by identity and destroyItem casts the object back to a
 * View to remove it.
 */
package com.pelvara.design.widget.guide;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.lib.design.R;

import java.util.List;

/**
 * The pages of the new-feature dialog: a picture, a title and a description each.
 */
public class NewFeatureAdapter extends PagerAdapter {

    private final Activity activity;
    private final List<FeatureItem> items;

    public NewFeatureAdapter(Activity activity, List<FeatureItem> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages, so instantiateItem is never asked to read from it.
        return items == null ? 0 : items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // attachToRoot is false because the page is added to the container explicitly below.
        View page = LayoutInflater.from(activity).inflate(R.layout.design_new_feature_item, container, false);
        FeatureItem item = items.get(position);
        ((SimpleDraweeView) page.findViewById(R.id.feature_image)).setImageURI(item.image);
        ((TextView) page.findViewById(R.id.feature_title)).setText(item.title);
        ((TextView) page.findViewById(R.id.feature_description)).setText(item.description);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
