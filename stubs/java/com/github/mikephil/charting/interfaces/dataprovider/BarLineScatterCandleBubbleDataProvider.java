// Stand-in for MPAndroidChart 2.2.5 (com.github.mikephil.charting.interfaces.dataprovider.BarLineScatterCandleBubbleDataProvider), not served.
package com.github.mikephil.charting.interfaces.dataprovider;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.utils.Transformer;

public interface BarLineScatterCandleBubbleDataProvider extends ChartInterface {

    Transformer getTransformer(YAxis.AxisDependency axis);

    boolean isInverted(YAxis.AxisDependency axis);
}
