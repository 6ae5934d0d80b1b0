package com.pelvara.app.oa.projects.statistic;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Utils;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.model.ProjectStatisticModel;
import com.pelvara.design.widget.chart.CrmLineChart;
import com.pelvara.design.widget.chart.CrmPieChart;
import com.pelvara.design.widget.chart.IntegerValueFormatter;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.pelvara.lib.sdk.utils.DateUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChartHelper {

    //构建饼图数据
    public static PieData createPieDataWithLabels(int[] value, int[] color,String[] s) {
        // Pairs value[i] with label s[i] at x index i. s must have at least value.length elements
        // or the loop throws ArrayIndexOutOfBoundsException. An empty value array yields PieData
        // with no slices.
        ArrayList<String> xVals = new ArrayList<>();
        ArrayList<Entry> yVals = new ArrayList<>();
        for (int i = 0; i < value.length; i++) {
            xVals.add(s[i]);
            yVals.add(new Entry(value[i], i));
        }
        // The set label stays empty because stylePieChart disables the legend.
        PieDataSet dataSet = new PieDataSet(yVals, "");
        dataSet.setSliceSpace(1f);
        dataSet.setColors(color);
        PieData d = new PieData(xVals, dataSet);
        d.setDrawValues(false);
        return d;
    }
    /**
     * Works like createPieDataWithLabels, but the labels are the index strings "0", "1" and so on,
     * and the result is null when the values sum to zero. For example, {0,0,0} gives null, while
     * {0,3,0} gives a single visible slice, so callers must handle null.
     */
    public static PieData createPieDataSkipEmpty(int[] value,int[] color) {
        ArrayList<String> xVals = new ArrayList<>();
        ArrayList<Entry> yVals = new ArrayList<Entry>();
        int empty = 0;
        for (int i = 0; i < value.length; i++) {
            xVals.add(i + "");
            yVals.add(new Entry(value[i], i));
            empty += value[i];
        }
        if (empty == 0) return null; //Empty data
        PieDataSet dataSet = new PieDataSet(yVals, "");
        dataSet.setSliceSpace(1f); //比例间空白
        dataSet.setColors(color);
        PieData d = new PieData(xVals, dataSet);
        d.setDrawValues(false);
        return d;
    }
    //饼图样式控制
    public static void stylePieChart(CrmPieChart pieChart){
        pieChart.setDescription("");
        // Restyles the info paint, which is used to draw the no-data text set on the next line.
        applyChartDefaults(pieChart);
        pieChart.setNoDataText("暂无数据");
        pieChart.setDrawSliceText(false);
        pieChart.setTouchEnabled(false);
        pieChart.setHighlightEnabled(false);
        pieChart.setDrawCenterText(false);
        pieChart.animateY(1500, Easing.EasingOption.EaseInOutQuad);

        //圆环
        pieChart.setHoleRadius(45f);
        // With the transparent circle radius equal to the hole radius of 45, no translucent ring
        // shows between the hole and the slices.
        pieChart.setTransparentCircleColor(Color.WHITE);
        // A rotation of 270 degrees starts the first slice at the top instead of at the three
        // o'clock position.
        pieChart.setRotationAngle(270f);
        pieChart.setTransparentCircleRadius(45f);
        pieChart.setRotationEnabled(false);

        Legend l = pieChart.getLegend();
        l.setEnabled(false);
    }

    /**
     * Sets up a static, non-interactive line chart in which every axis line, grid and label is
     * hidden, so only the plotted strokes show. The legend is disabled first, so the legend
     * settings further down only matter if a caller enables it again.
     */
    public static void styleLineChart(CrmLineChart mChart) {
        mChart.getLegend().setEnabled(false);
        YAxis yr = mChart.getAxisRight();
        yr.setDrawGridLines(false);
        yr.setDrawAxisLine(false);
        yr.setDrawLabels(false);
        YAxis y = mChart.getAxisLeft();
        y.setDrawAxisLine(false);
        y.setDrawGridLines(false);
        y.setDrawLabels(false);
        // Both calls pin the left axis minimum to 0, so the lines are measured from zero even when
        // every value is positive.
        y.setStartAtZero(true);
        y.setAxisMinValue(0f);

        //Hide information
        XAxis xLabels = mChart.getXAxis();
        xLabels.setPosition(XAxis.XAxisPosition.BOTTOM);
        xLabels.setDrawGridLines(false);
        xLabels.setDrawLabels(false);
        xLabels.setDrawAxisLine(false);
        xLabels.setAxisLineColor(Color.argb(33, 0, 0, 0));

        //Legend
        Legend l = mChart.getLegend();
        l.setForm(Legend.LegendForm.CIRCLE);
        l.setTextSize(11f);
        l.setTextColor(Color.argb(100,0x99,0x99,0x99));
        l.setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);

        mChart.setDescription("");

        //Interaction
        mChart.setNoDataText("");
        // The grid background is drawn but made transparent on the next line, so nothing shows
        // behind the lines.
        mChart.setDrawGridBackground(true); //画出表格背景
        mChart.setGridBackgroundColor(Color.TRANSPARENT);
        mChart.setTouchEnabled(false);
        mChart.setDragEnabled(false);
        mChart.setScaleEnabled(false);
        mChart.setPinchZoom(false);

        mChart.setHighlightEnabled(false);
        //Animation
        mChart.animateX(1000);
    }
    /**
     * Builds two line sets from one list: created counts first, completed counts second, both at x
     * index i with labels "0", "1" and so on. Sets are drawn in list order, so the completed line
     * is painted over the created line. An empty list gives LineData with no points.
     */
    public static LineData createLineData(List<ProjectStatisticModel> data) {
        ArrayList<String> xVals = new ArrayList<>();
        ArrayList<Entry> createdEntries = new ArrayList<>();
        ArrayList<Entry> resultEntries = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            xVals.add(i + "");
            createdEntries.add(new Entry(data.get(i).created, i));
            resultEntries.add(new Entry(data.get(i).completed, i));
        }

        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        addLineDataSet(dataSets, createdEntries, "", Color.parseColor("#EBEBEB"));
        addLineDataSet(dataSets, resultEntries, "", Color.parseColor("#1AB394"));

        LineData d = new LineData(xVals, dataSets);
        d.setDrawValues(false);

        return d;
    }

    /**
     * Appends one configured set to the caller's list and uses textColor as the line colour.
     * Circles and values are off, so only the 2-pixel-wide stroke shows. Every set plots against
     * the left axis.
     */
    public static void addLineDataSet(List<ILineDataSet> sets, List<Entry> numsEntries,
                               String title, int textColor) {
        LineDataSet lineDataSet = new LineDataSet(numsEntries, title);
        lineDataSet.setColor(textColor);
        lineDataSet.setLineWidth(2f);
        //Hide the data point circles
        lineDataSet.setDrawCircles(false);

        lineDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        lineDataSet.setDrawValues(false);

        lineDataSet.setDrawHorizontalHighlightIndicator(false);
        sets.add(lineDataSet);
    }





    /**
     * Hides every axis, the legend and all interaction, so the bars show only their stacked
     * heights. The disabled left axis still starts at 0, so bar heights scale from zero.
     */
    public static void styleBarChart(BarChart mChart) {
        applyChartDefaults(mChart);
        //Description
        mChart.setNoDataText("暂无数据");
        mChart.setDrawBarShadow(false);
        mChart.setDrawValueAboveBar(true);
        mChart.setDescription("");

// 最大范围
        mChart.setMaxVisibleValueCount(50);
// scaling can now only be done on x- and y-axis separately
        mChart.setPinchZoom(false);

        mChart.setDrawGridBackground(false);

        mChart.getXAxis().setEnabled(false);
        mChart.getAxisLeft().setAxisMinValue(0f);
        mChart.getAxisLeft().setStartAtZero(true);
        mChart.getAxisLeft().setEnabled(false);
        mChart.getAxisRight().setEnabled(false);

        //Legend
        Legend legend = mChart.getLegend();
        legend.setEnabled(false);
        //Interaction
        mChart.setTouchEnabled(false);
        mChart.setDragEnabled(false);
        mChart.setScaleEnabled(false);
        // Highlighting on the chart data can only be turned off when data is already set. If
        // styling runs before setData, the set-level setHighlightEnabled(false) in createBarData
        // still applies.
        if (mChart.getData() != null)
            ((BarData)mChart.getData()).setHighlightEnabled(false);
        // Clearing the listener drops any selection callback registered earlier on this chart.
        mChart.setOnChartValueSelectedListener(null);
        mChart.animateY(1000);
    }

    //构建柱状图数据
    public static BarData createBarData(List<ProjectStatisticModel> list,String tip) {
        ArrayList<String> xVals = new ArrayList<>();
        ArrayList<BarEntry> yVals = new ArrayList<>();
        BarData data = null;
        if(list.size()==0){
            data = null;
        }else {
            Collections.reverse(list);
            for (int i = 0; i < list.size(); i++) {
                ProjectStatisticModel model = list.get(i);
                xVals.add(i, model.taskBoardName);
                yVals.add(new BarEntry(new float[]{model.done,model.todo}, i));
            }
            ArrayList<IBarDataSet> dataSets = new ArrayList<>();
            BarDataSet set1 = new BarDataSet(yVals, tip);
            set1.setStackLabels(new String[]{"进行中","已完成"});
            set1.setDrawValues(false);
            set1.setColors(new int[]{Color.parseColor("#1AB394"), Color.parseColor("#d2f0ea")});
            set1.setHighLightColor(Color.parseColor("#aa1AB3aa"));
            set1.setHighlightEnabled(false);
            dataSets.add(set1);
            data = new BarData(xVals, dataSets);
        }

        return data;
    }

    /**
     * Takes the chart's PAINT_INFO paint, which MPAndroidChart uses for the no-data text. It sets
     * the colour, centred alignment and a 16dp size converted to pixels, then writes the paint
     * back to the chart.
     */
    public static void applyChartDefaults(Chart chart) {
        Paint p = chart.getPaint(Chart.PAINT_INFO);
        p.setColor(Color.parseColor("#f2f2f2"));
        p.setTextAlign(Paint.Align.CENTER);
        p.setTextSize(Utils.convertDpToPixel(16f));
        chart.setPaint(p, Chart.PAINT_INFO);
    }

    public static void populateLineChart(Context context, CrmLineChart lineChart, ArrayList<ILineDataSet> dataSets, List<ProjectStatisticModel> chartData) {
        // Emptying the caller's list first means repeated calls replace the two sets instead of
        // adding more.
        dataSets.clear();
        ArrayList<String> xVals = new ArrayList<>();
        ArrayList<Entry> createdEntries = new ArrayList<>();
        ArrayList<Entry> resultEntries = new ArrayList<>();
        for (int i = 0; i < chartData.size(); i++) {
            // more than 7 points: only the first and last dates are labelled;
            // exactly 7 points: the first and last labels are left empty
            if (chartData.size() > 7) {
                if (i == 0 || i == chartData.size() - 1) {
                    xVals.add(DateUtils.formatTime(chartData.get(i).date, "MM/dd"));
                } else {
                    xVals.add("");
                }
            } else if (chartData.size() == 7) {
                if (i == 0 || i == chartData.size() - 1) {
                    xVals.add("");
                } else {
                    xVals.add(DateUtils.formatTime(chartData.get(i).date, "MM/dd"));
                }
            } else {
                // Fewer than seven points: every point gets its MM/dd label, so 5 points give 5
                // date labels.
                xVals.add(DateUtils.formatTime(chartData.get(i).date, "MM/dd"));
            }
            float created = chartData.get(i).created;
            float result = chartData.get(i).completed;

            createdEntries.add(new Entry(created, i));
            resultEntries.add(new Entry(result, i));
        }

        int dp6 = AndroidUtils.pxToDip(6f);
        int dp14 = AndroidUtils.pxToDip(14f);
        // These set labels are the legend text, which shows when styleLineChartGrid is called with
        // showLegend true.
        LineDataSet createdLineDataSet = new LineDataSet(createdEntries, "新建任务");
        LineDataSet resultLineDataSet = new LineDataSet(resultEntries, "完成任务");

        resultLineDataSet.setColor(context.getResources().getColor(R.color.project_statistic_green));
        resultLineDataSet.setCircleColor(context.getResources().getColor(R.color.project_statistic_green));
        createdLineDataSet.setColor(context.getResources().getColor(R.color.project_statistic_gray));
        createdLineDataSet.setCircleColor(context.getResources().getColor(R.color.project_statistic_gray));

        createdLineDataSet.setLineWidth(dp6);
        createdLineDataSet.setHighLightColor(Color.BLACK);
        createdLineDataSet.setCircleSize(dp14);
        //Hide the data point circles
        createdLineDataSet.setDrawCircles(false);
        createdLineDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        createdLineDataSet.setDrawValues(false);
        createdLineDataSet.setDrawHorizontalHighlightIndicator(false);

        resultLineDataSet.setLineWidth(dp6);
        resultLineDataSet.setHighLightColor(Color.WHITE);
        resultLineDataSet.setCircleSize(dp14);
        //Hide the data point circles
        resultLineDataSet.setDrawCircles(false);
        resultLineDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        resultLineDataSet.setDrawValues(false);
        resultLineDataSet.setDrawHorizontalHighlightIndicator(false);

        // The created set is added first, so it is drawn beneath the completed set.
        dataSets.add(createdLineDataSet);
        dataSets.add(resultLineDataSet);
        LineData d = new LineData(xVals, dataSets);
        // The data is set before invalidate and animateX, so the redraw and the left-to-right
        // animation both run on the new points.
        lineChart.setData(d);
        lineChart.invalidate();
        lineChart.animateX(1000);
    }

    /**
     * Interactive variant of styleLineChart. It shows left-axis labels in integer format with
     * light horizontal grid lines and draws x labels below the chart. Touch and drag are on while
     * scaling and pinch zoom are off, and showLegend decides whether the legend appears.
     */
    public static void styleLineChartGrid(Context ctx, CrmLineChart mChart, boolean showLegend) {

        YAxis yr = mChart.getAxisRight();
        yr.setDrawGridLines(false);
        yr.setDrawAxisLine(false);
        yr.setDrawLabels(false);
        YAxis y = mChart.getAxisLeft();
        y.setDrawAxisLine(false);
        y.setDrawGridLines(true);
        y.setGridColor(Color.parseColor("#f8f8f8"));
        y.setGridLineWidth(1f);

        y.setStartAtZero(true);
        y.setTextColor(Color.parseColor("#999999"));

        y.setValueFormatter(new IntegerValueFormatter());

        XAxis x = mChart.getXAxis();
        x.setPosition(XAxis.XAxisPosition.BOTTOM);
        x.setDrawGridLines(false);
        x.setAxisLineColor(Color.argb(33, 0, 0, 0));
        // Skipping no labels draws every x entry, so the empty strings from populateLineChart
        // decide which dates actually appear.
        x.setLabelsToSkip(0);
        x.setTextColor(Color.parseColor("#999999"));
        x.setTextSize(12f);
        // Keeps the first and last x labels inside the chart width instead of letting them be cut
        // off at the edges.
        x.setAvoidFirstLastClipping(true);

        //Legend
        Legend l = mChart.getLegend();
        l.setEnabled(showLegend);
        l.setForm(Legend.LegendForm.CIRCLE);
        l.setTextSize(12f);
        l.setTextColor(ctx.getResources().getColor(R.color.task_home_txt_color_gray));
        l.setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);
        l.setXEntrySpace(62f);

        mChart.setDescription("");

        mChart.setNoDataText("");
        mChart.setNoDataTextDescription("");
        //Interaction
        mChart.setDrawGridBackground(true); //画出表格背景
        mChart.setGridBackgroundColor(0x70ffffff);
        mChart.setTouchEnabled(true);
        mChart.setDragEnabled(true);
        mChart.setScaleEnabled(false);
        mChart.setPinchZoom(false);

        mChart.setHighlightEnabled(true);
        //Animation
        mChart.animateX(1000);
    }
}
