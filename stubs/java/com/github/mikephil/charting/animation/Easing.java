// Stand-in for MPAndroidChart 2.2.5 (com.github.mikephil.charting.animation.Easing), not served: the names of the easing curves.
package com.github.mikephil.charting.animation;

public class Easing {

    public enum EasingOption {
        Linear,
        EaseInOutQuad
    }
}
