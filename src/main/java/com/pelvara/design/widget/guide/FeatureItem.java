/*
 * Holds one feature entry: a title, an image URI and a description.
 */
package com.pelvara.design.widget.guide;

import android.net.Uri;

public class FeatureItem {

    public String title;
    public Uri image;
    public String description;

}
