/*
 * Shows one customer's score history as a line chart, with the selected point's whole-number
 * score, its date and a high or low label. onCreate binds the views, reads the customer from the
 * intent, sets up the chart and font, and then requests the history. On success the scores are
 * appended to scoreList, and showChartData builds a single data set from them and highlights the
 * last point. That highlight fires the selection listener, which fills the three text views. A
 * point's chart x index is its position in scoreList, so the chart entries and the listener must
 * both read that same list in the same order.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.callback.ResultCallback;
import com.pelvara.app.oa.crm.controller.TourcApi;
import com.pelvara.app.oa.crm.model.CustomerInsightScoreModel;
import com.pelvara.app.oa.crm.model.CustomerModel;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class TrendAnalysisActivity extends RootActivity {

    /**
     * Extra key that buildIntent writes the customer under and onCreate reads it back from; both
     * sides must use this same key.
     */
    public static String CUSTOMER_MODEL = "customer_model";

    /**
     * Builds the launch intent for this screen; onCreate reads the customer back with
     * getSerializableExtra.
     */
    public static Intent buildIntent(Context context,CustomerModel customerModel) {
        Intent intent = new Intent(context,TrendAnalysisActivity.class);
        intent.putExtra(CUSTOMER_MODEL,customerModel);
        return intent;
    }

    @BindView(R.id.chart_line)
    LineChart mLineChart;

    @BindView(R.id.tv_mark)
    TextView mTvMark;

    @BindView(R.id.tv_date)
    TextView mTvDate;

    @BindView(R.id.tv_single_index)
    TextView mTvSingleIndex;

    final DecimalFormat decimalFormat = new DecimalFormat("0.0");

    /**
     * Data sets handed to LineData; showChartData appends its set here rather than replacing the
     * list.
     */
    private List<ILineDataSet> lineDataSets = new ArrayList<>();
    private Typeface typeface;
    /**
     * Scores in chart order: index i is both the entry's x index and the position the selection
     * listener uses to look up score and date.
     */
    private List<CustomerInsightScoreModel> scoreList = new ArrayList<>();

    private CustomerModel customerModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trend_analysis);
        ButterKnife.bind(this);
        // loadTrendData needs this customer's id, so the extra must be present or the request line
        // throws a NullPointerException.
        customerModel = (CustomerModel)getIntent().getSerializableExtra(CUSTOMER_MODEL);
        // The chart and its selection listener are set up before data is requested, so the
        // automatic highlight after loading reaches the listener; initTypeface runs after binding
        // because it styles mTvMark.
        initChart();
        initTypeface();
        loadTrendData();
    }




    private void initChart() {

        setupToolbar();
        setTitle("走势分析");

        mLineChart.setDrawBorders(false);
        // Empty no-data text keeps the chart blank while the request is still running.
        mLineChart.setNoDataText("");
        mLineChart.setNoDataTextDescription("");

        mLineChart.setDrawGridBackground(true);
        mLineChart.setGridBackgroundColor(Color.TRANSPARENT);

        mLineChart.setTouchEnabled(true);
        mLineChart.setDragEnabled(true);
        // Dragging stays on but scaling is off, so the user can only move along the line at its
        // fixed zoom.
        mLineChart.setScaleEnabled(false);

        mLineChart.setPinchZoom(false);

        Legend mLegend=mLineChart.getLegend();
        mLegend.setEnabled(false);

        YAxis rightYAxis = mLineChart.getAxisRight();
        rightYAxis.setEnabled(false);

        mLineChart.setDescription("");

        mLineChart.setMinOffset(0);

        // Marker whose content is never refreshed; only its position offsets are customised.
        MarkerView mv = new MarkerView(this, R.layout.view_trend_analysis_marker) {

            @Override
            public void refreshContent(Entry e, Highlight highlight) {

            }

            @Override
            public int getXOffset(float xpos) {
                // Shifts the marker left by half its width to centre it on the point, e.g. a width
                // of 80 gives an offset of -40.
                return -(getWidth() / 2);
            }

            @Override
            public int getYOffset(float ypos) {
                return -(getWidth() / 2);
            }
        };
        mLineChart.setMarkerView(mv);

        mLineChart.animateX(2000);

        mLineChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
                // The score is truncated by the int cast, e.g. 59.9 becomes 59 and so gets the
                // lower label; the 60 threshold below decides which label is shown.
                int mark = (int)scoreList.get(h.getXIndex()).score;
                String  date = scoreList.get(h.getXIndex()).date;
                mTvMark.setText(String.valueOf(mark));
                mTvDate.setText(date);
                if(mark >= 60) {
                    mTvSingleIndex.setText("较高");
                } else {
                    mTvSingleIndex.setText("较低");
                }
            }

            @Override
            public void onNothingSelected() {

            }
        });

        // The left axis is fixed to 0..100, and 11 forced labels put a grid line every 10 points
        // (100 / 10); labels and axis line are hidden, so only the dashed grid shows.
        YAxis leftYAxis = mLineChart.getAxisLeft();
        leftYAxis.setDrawAxisLine(false);
        leftYAxis.setDrawGridLines(true);
        leftYAxis.setDrawLabels(false);
        leftYAxis.enableGridDashedLine(15f, 30f, 0f);
        // White at alpha 51 of 255, about 20% opacity.
        leftYAxis.setGridColor(Color.argb(51, 255, 255, 255));
        leftYAxis.setGridLineWidth(1);
        leftYAxis.setAxisMinValue(0);
        leftYAxis.setAxisMaxValue(100);
        leftYAxis.setLabelCount(11,true);

        XAxis xAxis = mLineChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawLabels(false);
    }

    private void initTypeface() {
        typeface = Typeface.createFromAsset(getAssets(), "crm/fonts/DINCondensedC.otf");
        mTvMark.setTypeface(typeface);
    }

    private void showChartData() {
        // X labels are the 1-based positions "1".."n"; this chart API pairs one x value with each
        // entry index.
        List<String> xVals=new ArrayList<>();
        for (int i=0;i<scoreList.size();i++){
            xVals.add((i + 1) + "");
        }
        List<Entry> yVals=new ArrayList<>();
        for (int i=0;i<scoreList.size();i++){
            // Entry(value, xIndex): the y value is the score and x is the list position.
            yVals.add(new Entry((float)scoreList.get(i).score,i));
        }

        LineDataSet lineDataSet=new LineDataSet(yVals,"推荐分数");
        lineDataSets.add(lineDataSet);
        lineDataSet.setLineWidth(3f);
        lineDataSet.setCircleRadius(0f);
        lineDataSet.setColor(Color.rgb(254,205,192));
        lineDataSet.setHighLightColor(Color.WHITE);
        lineDataSet.setHighlightLineWidth(4);
        lineDataSet.setDrawCircles(false);
        lineDataSet.setDrawValues(false);
        lineDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        lineDataSet.setDrawHorizontalHighlightIndicator(false);

        LineData data=new LineData(xVals,lineDataSets);
        mLineChart.setData(data);
        // With an empty history nothing is highlighted, so the text views keep their layout
        // values.
        if(scoreList.size()>0){
            // Highlights the last point (x index size-1) of data set 0 and, because the flag is
            // true, calls the selection listener.
            Highlight highlight=new Highlight(scoreList.size()-1,0);
            mLineChart.highlightValue(highlight,true);
        }
    }

    private void loadTrendData() {
        showLoading();
        TourcApi.getCustomerScoreHistory(this, customerModel.getId(), new ResultCallback() {
            @Override
            public void onSuccess(Object... objects) {
                dismissLoading();
                // The callback's first argument is expected to be the score list.
                List<CustomerInsightScoreModel> result = (List<CustomerInsightScoreModel>) objects[0];
                // Appends rather than replaces, so the chart shows whatever scoreList already held
                // plus this result.
                scoreList.addAll(result);
                showChartData();
            }

            @Override
            public void onError(String errorMessage) {
                dismissLoading();
                // On failure only a toast is shown and the chart stays empty.
                Toast.makeText(TrendAnalysisActivity.this,errorMessage,Toast.LENGTH_SHORT).show();
            }
        });
    }

}
