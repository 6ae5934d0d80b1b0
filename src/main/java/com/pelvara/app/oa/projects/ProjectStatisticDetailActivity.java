/*
 * Shows one project statistic as a rotatable donut chart, with a text panel for the selected
 * slice. actionStart packs a title and an int array into the Intent. onCreate picks the label and
 * color set by comparing that title with four string resources, and sets chart data only when the
 * values sum to more than zero. The selected slice lives in selectedIndex. A tap goes through
 * onValueSelected, which updates the panel and starts a Handler-driven rotation that brings the
 * slice's middle to 270 degrees. A drag instead updates selectedIndex through the rotation
 * listener. The values array must be as long as the label array for the title, because both are
 * indexed by selectedIndex and buildLegend loops over values.length.
 */
package com.pelvara.app.oa.projects;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.CardView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Utils;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.statistic.ChartHelper;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.widget.chart.CrmPieChart;
import com.pelvara.design.widget.chart.RotationTouchListener;
import com.pelvara.design.widget.chart.TopIndicatorDivider;
import com.pelvara.lib.sdk.utils.AndroidUtils;

public class ProjectStatisticDetailActivity extends BaseActivity implements OnChartValueSelectedListener{

    private TopIndicatorDivider monthIndicator;
    private TextView contentTitle,recordCount,recordCountRatio;
    private CrmPieChart pieChart;
    private View emptyView;

    public static final String TITLE="title";
    /**
     * Index of the slice shown in the text panel. It starts at 0 and indexes both values and the
     * label array chosen by title.
     */
    private int selectedIndex;
    private String[] progressLabels={"进行中","已完成"},expiryLabels={"未逾期","逾期任务"},priorityLabels={"普通","紧急","非常紧急"};
    private String[] distributionLabels={"已分配负责人","未分配负责人"};
    /**
     * Filled in onCreate because getResources needs the created activity; each array is parallel
     * to the label array of the same title.
     */
    private int[] progressColors=null,expiryColors=null,priorityColors=null,distributionColors=null;
    private String title="";
    private int[] values=null;
    /**
     * A float, so values[i] / total in showSelectedValue gives a fraction rather than integer
     * division: 3 / 4f is 0.75, not 0.
     */
    private float total = 0;


    /**
     * The title has to equal one of the four statistic string resources, or no data is shown.
     */
    public static void actionStart(Context context, String title, int[] data) {
        Intent intent = new Intent(context, ProjectStatisticDetailActivity.class);
        intent.putExtra(TITLE, title);
        intent.putExtra("data",data);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.project_statistical_detail_layout);
        progressColors=new int[]{getResources().getColor(R.color.project_statistic_gray),getResources().getColor((R.color.project_statistic_green))};
        expiryColors=new int[]{getResources().getColor(R.color.project_statistic_green),getResources().getColor((R.color.project_statistic_orange))};
        priorityColors=new int[]{getResources().getColor(R.color.project_statistic_gray),getResources().getColor((R.color.project_statistic_priority_middle)),getResources().getColor((R.color.project_statistic_priority_hight))};
        distributionColors=new int[]{getResources().getColor(R.color.project_statistic_green),getResources().getColor((R.color.project_statistic_gray))};
        initToolbar2();
        title=getIntent().getStringExtra(TITLE);
        // Read from the same "data" key that actionStart writes.
        values=getIntent().getIntArrayExtra("data");
        setTitle(title);
        monthIndicator = (TopIndicatorDivider) findViewById(R.id.month_indicator);
        monthIndicator.drawArrowFromCenter(true);
        monthIndicator.setOffset(AndroidUtils.dipToPx(16));
        emptyView=findViewById(R.id.empty_view);
        contentTitle= (TextView) findViewById(R.id.content_title);
        recordCount= (TextView) findViewById(R.id.record_count);
        recordCountRatio= (TextView) findViewById(R.id.record_count_ratio);
        initEmptyView();
        pieChart=(CrmPieChart)findViewById(R.id.pie_chart);
        // The title alone selects the label and color set; showSelectedValue repeats the same
        // comparisons. If no title matches, total stays 0 and the empty view is shown.
        if (getString(R.string.project_statistic_taskcompldegree).equals(title)){
           // For {0, 0} total is 0, so no data is set, the empty view becomes visible and
           // setupChart is skipped.
           total=values[0]+values[1];
            if(total != 0)
            pieChart.setData(ChartHelper.createPieDataWithLabels(values,progressColors,progressLabels));
        }else if (getString(R.string.project_statistic_expir).equals(title)){
            total=values[0]+values[1];
            if(total != 0)
            pieChart.setData(ChartHelper.createPieDataWithLabels(values,expiryColors,expiryLabels));
        }else if (getString(R.string.project_statistic_priority).equals(title)){
            total=values[0]+values[1]+values[2];
            if(total != 0)
            pieChart.setData(ChartHelper.createPieDataWithLabels(values,priorityColors,priorityLabels));
        }else if (getString(R.string.project_statistic_distrbut).equals(title)){
            total=values[0]+values[1];
            if(total != 0)
            pieChart.setData(ChartHelper.createPieDataWithLabels(values,distributionColors,distributionLabels));
        }
        emptyView.setVisibility(total == 0 ? View.VISIBLE : View.GONE);

        // The legend and the rotation listener are only installed when there is data to draw.
        if(total!=0)
            setupChart(pieChart);
        // Fills the text panel for slice 0 before any selection; if total is 0 the ratio line
        // shows a zero percentage.
        showSelectedValue();
    }

    private void setupChart(PieChart chart){

        chart.setDescription("");
        chart.setDragDecelerationFrictionCoef(0.95f);
        chart.setDrawHoleEnabled(true);
        chart.setRotationAngle(270);
        chart.setDrawSliceText(false);
        chart.setHoleRadius(45f);
        chart.setTransparentCircleColor(Color.WHITE);
        chart.setTransparentCircleAlpha(110);
        chart.setTransparentCircleRadius(45f);
        // This later call overrides the 270 set above, so the chart first draws at 0 degrees.
        chart.setRotationAngle(0);
        chart.setRotationEnabled(true);
        chart.setOnChartValueSelectedListener(this);
        chart.animateY(1500, Easing.EasingOption.EaseInOutQuad);
        Legend l = chart.getLegend();
        // The built-in legend is hidden; buildLegend draws its own row into the bottom bar from
        // the legend's colors and labels.
        l.setEnabled(false);
        buildLegend(l);
        // Replaces the chart's touch listener so that drags report rotation angles to the
        // callbacks below.
        RotationTouchListener listener=new RotationTouchListener(pieChart);
        listener.setRotationListener(new RotationTouchListener.OnRotationListener() {
            @Override
            public void onRotationChanged(float angle) {
                // 270 is the same angle onValueSelected aligns a slice to, so the slice under it
                // counts as selected while the user drags.
                int curIndex = pieChart.getIndexForAngle(270);
                // The panel is only refreshed when the slice under the indicator changes, not on
                // every angle update.
                if (selectedIndex != curIndex){
                    selectedIndex = curIndex;
                    showSelectedValue();
                }

            }

            @Override
            public void onRotationEnd() {
                // Through the chart's selection listener, highlightTouch also reaches
                // onValueSelected, which centers the slice after the drag ends.
                pieChart.highlightTouch(new Highlight(selectedIndex, 0));
            }
        });
        pieChart.resetChartTouchListener(listener);
    }

    /**
     * Fills the title, count and percentage for selectedIndex, using the labels of the current
     * title.
     */
    private void showSelectedValue() {
        if (getString(R.string.project_statistic_taskcompldegree).equals(title)) {
            contentTitle.setText(progressLabels[selectedIndex]);
        } else if (getString(R.string.project_statistic_expir).equals(title)) {
            contentTitle.setText(expiryLabels[selectedIndex]);
            // Expiry and priority use orange counts; the other titles keep the layout's text
            // color.
            recordCount.setTextColor(getResources().getColor(R.color.project_statistic_orange));
            recordCountRatio.setTextColor(getResources().getColor(R.color.project_statistic_orange));
        } else if (getString(R.string.project_statistic_priority).equals(title)) {
            contentTitle.setText(priorityLabels[selectedIndex]);
            recordCount.setTextColor(getResources().getColor(R.color.project_statistic_orange));
            recordCountRatio.setTextColor(getResources().getColor(R.color.project_statistic_orange));
        } else if (getString(R.string.project_statistic_distrbut).equals(title)) {
            contentTitle.setText(distributionLabels[selectedIndex]);
        }
        recordCount.setText("" + values[selectedIndex]);
        PercentFormatter percentFormatter = new PercentFormatter();
        // With values {3, 1} and index 1, the ratio is 1 / 4 * 100 = 25, which PercentFormatter
        // renders as "25.0 %".
        recordCountRatio.setText(percentFormatter.getFormattedValue(total == 0 ? 0 : values[selectedIndex] / total * 100, null));
    }

    protected void initEmptyView() {
        ((ImageView) findViewById(R.id.empty_image)).setImageResource(R.drawable.empty_no_content);
        ((TextView) findViewById(R.id.tv_empty_title)).setText("暂无数据");
        ((TextView) findViewById(R.id.tv_empty_hint)).setVisibility(View.GONE);
    }

    @Override
    public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
        // Drops any pending rotation tick so that a new selection restarts from the chart's
        // current angle.
        handler.removeMessages(1);
        selectedIndex=e.getXIndex();
        showSelectedValue();
        final float[] absoluteAngles=pieChart.getAbsoluteAngles();
        float[] drawAngles=pieChart.getDrawAngles();
        currentAngle=rotationStart=pieChart.getRotationAngle();
        // absoluteAngles are cumulative slice end angles. For slices of 90 and 270 degrees,
        // choosing index 0 gives 270 - 90 + 45 = 225, so the slice spans 225 to 315 and its middle
        // sits at 270.
        targetAngle=270-absoluteAngles[h.getXIndex()]+drawAngles[h.getXIndex()]/2;
        targetAngle=Utils.getNormalizedAngle(targetAngle);
        // Starts the animation; each tick is 20 ms apart.
        handler.sendEmptyMessageDelayed(1,20);
    }

    @Override
    public void onNothingSelected() {

    }
    private float targetAngle;
    private float rotationStart;
    /**
     * Degrees turned per 20 ms tick.
     */
    private float  angleStep=24;
    private float currentAngle;
    /**
     * Message 1 is one rotation tick; rotateStep re-posts it until the target is reached.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    rotateStep();
                    break;
            }
        }
    };

    // Turns the chart step by step towards targetAngle, re-posting itself until the step would overshoot
    private void rotateStep() {
        // Going from 0 to 225, the ticks set 0, 24, and so on up to 192. The remaining gap from
        // 216 is 9, which is under 24, so the chart snaps to 225. The check for more than 360
        // degrees also stops the loop.
        if(Math.abs(targetAngle-currentAngle)<angleStep||Math.abs(currentAngle)>360){
            pieChart.setRotationAngle(targetAngle);
            currentAngle=0;
            pieChart.invalidate();
        }else{
            pieChart.setRotationAngle(currentAngle);
            // Direction comes from comparing the target with the start angle, so the turn never
            // crosses 0 or 360; from 300 to 45 it steps down through 276, 252, and so on.
            if(targetAngle>rotationStart){
                currentAngle+=angleStep;
            }else{
                currentAngle-=angleStep;
            }
            pieChart.invalidate();
            handler.sendEmptyMessageDelayed(1,20);
        }

    }

    /**
     * Adds one weighted row per value to the bottom bar, each a colored dot plus a label taken
     * from the chart legend at the same index.
     */
    private void buildLegend(Legend legend) {
        int[] colors=legend.getColors();
        String[] labels=legend.getLabels();
        for(int i=0;i<values.length;i++) {
            LinearLayout.LayoutParams p=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
            p.weight=1;
            LinearLayout col=new LinearLayout(this);
            col.setOrientation(LinearLayout.HORIZONTAL);
            col.setGravity(Gravity.CENTER);
            col.setLayoutParams(p);
            LinearLayout.LayoutParams p1=new LinearLayout.LayoutParams(AndroidUtils.dipToPx(8),AndroidUtils.dipToPx(8));
            p1.setMargins(0,0,AndroidUtils.dipToPx(8),0);
            CardView ellipse = new CardView(this);
            // The large corner radius on the 8dp square card makes it draw as a round dot.
            ellipse.setRadius(12.5f);
            ellipse.setCardElevation(0);
            ellipse.setLayoutParams(p1);
            ellipse.setCardBackgroundColor(colors[i]);
            col.addView(ellipse);

            TextView tv = new TextView(this);
            tv.setText(labels[i]+" ");
            col.addView(tv);
            ((LinearLayout) findViewById(R.id.bottom_bar)).addView(col);
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // The chart's cache and data are released before the activity itself is torn down; any
            // exception is printed.
            this.pieChart.destroyDrawingCache();
            this.pieChart.clear();
            super.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
