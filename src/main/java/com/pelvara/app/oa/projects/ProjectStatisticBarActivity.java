/*
 * Shows one of three project statistics screens, chosen in onCreate by comparing the "title" extra
 * with three string resources. The screens are member task counts as a horizontal bar chart,
 * task-board counts as a vertical bar chart, or daily created/completed counts as a line chart.
 * Each branch parses the "data" JSON extra into a model list held as a field, turns it into chart
 * data through ChartHelper, and fills the count labels through showTaskCounts at start and
 * whenever a bar or point is selected. The member and daily screens build a bottom dialog whose
 * choice sends a server request; the response is parsed into the same list and the chart is
 * redrawn.
 */
package com.pelvara.app.oa.projects;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.pelvara.app.oa.projects.api.ProjectStatisticApi;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.dialog.BottomDialog;
import com.pelvara.app.oa.projects.dialog.DateTimePickerDialog;
import com.pelvara.app.oa.projects.model.BottomDialogModel;
import com.pelvara.app.oa.projects.model.ProjectStatisticModel;
import com.pelvara.app.oa.projects.statistic.ChartHelper;
import com.pelvara.design.SafeClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.widget.chart.CrmBarChart;
import com.pelvara.design.widget.chart.CrmHorizontalBarChart;
import com.pelvara.design.widget.chart.CrmLineChart;
import com.pelvara.design.widget.chart.IntegerValueFormatter;
import com.pelvara.design.widget.chart.TopIndicatorDivider;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.JsonUtils;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Expects the extras "title", "data" and "projectId" as written by actionStart; a title matching
 * none of the three resources leaves every chart hidden and no dialog built.
 */
public class ProjectStatisticBarActivity extends BaseActivity {
    /**
     * Intent key for the title, which is also the value that selects the screen in onCreate.
     */
    public static final String TITLE = "title";

    private TopIndicatorDivider monthIndicator;
    private CrmBarChart boardChart;     //统计汇总图表
    private CrmHorizontalBarChart horizontalChart;  //成员任务
    private CrmLineChart lineChart;       //近期任务
    private TextView createTaskLabel;                //新建任务标题
    private TextView createTaskCount;                //新建任务数量
    private TextView completeTaskLabel;              //完成任务标题
    private TextView completeTaskCount;              //完成任务数量
    private TextView taskAllCount;                   //任务总量
    private TextView projectName;
    /**
     * The same list instance is passed to ChartHelper.populateLineChart on every render of the
     * daily chart.
     */
    private ArrayList<ILineDataSet> chartDataSets = new ArrayList<ILineDataSet>();
    private BottomDialog sortDialog;
    private DateTimePickerDialog dateRangeDialog;
    private TextView sortButton;
    /**
     * Sent as the "projectId" request parameter and used to build request URLs; it is 0 when the
     * extra is absent.
     */
    private long projectId;
    private View emptyView;
    /**
     * Set only in the daily branch, before initSortDialog, so the dialog gets day ranges
     * instead of sort options and its listener requests process data instead of member tasks.
     */
    private boolean isDayProcess = false;
    private String title = "";
    /**
     * Member or board rows, depending on the branch; selection listeners use the highlight x index
     * directly as an index into this list, so its order must match the entry order of the chart
     * data built from it.
     */
    private List<ProjectStatisticModel> models = new ArrayList<>();
    /**
     * Raw JSON whose shape differs by branch; each branch parses it with a different
     * ProjectStatisticModel method.
     */
    private String dataJson = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.project_statistical_bar_layout);
        initToolbar2();
        title = getIntent().getStringExtra(TITLE);
        dataJson = getIntent().getStringExtra("data");
        projectId = getIntent().getLongExtra("projectId", 0);
        setTitle(title);

        monthIndicator = (TopIndicatorDivider) findViewById(R.id.month_indicator);
        monthIndicator.drawArrowFromCenter(true);

        createTaskLabel = (TextView) findViewById(R.id.createTask);
        createTaskCount = (TextView) findViewById(R.id.createTaskCount);
        completeTaskLabel = (TextView) findViewById(R.id.completeTask);
        completeTaskCount = (TextView) findViewById(R.id.completeTaskCount);
        createTaskCount = (TextView) findViewById(R.id.createTaskCount);
        taskAllCount = (TextView) findViewById(R.id.taskAllCount);
        projectName = (TextView) findViewById(R.id.projectName);
        sortButton = (TextView) findViewById(R.id.taskSort);
        emptyView = findViewById(R.id.empty_view);
        // Member branch: the sort button opens sortDialog, which is only created later by
        // initSortDialog; the listener reads the field at click time, so the order works.
        if (getString(R.string.project_statistic_member).equals(title)) {
            findViewById(R.id.taskAllLayout).setVisibility(View.VISIBLE);
            findViewById(R.id.line).setVisibility(View.VISIBLE);
            // Only fills the placeholder's image and text; the placeholder itself becomes visible
            // only when there is no bar data.
            showEmptyView();
            sortButton.setVisibility(View.VISIBLE);
            sortButton.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSingleClick(View v) {
                    sortDialog.show();
                }
            });
            createTaskLabel.setText("进行中");
            completeTaskLabel.setText("已完成");
            horizontalChart = (CrmHorizontalBarChart) findViewById(R.id.horizontalBarChart);
            setHorizontalBarChartStyle(horizontalChart);
            // Fills models in place before the bar data is built from them.
            ProjectStatisticModel.parsingMemberTaskData(models, dataJson);
            BarData data = ChartHelper.createBarData(models, "");
            // A null result means nothing to plot, so the placeholder is shown and the sort button
            // is hidden because there is nothing to re-sort.
            if (data != null) {
                horizontalChart.setData(data);
            } else {
                emptyView.setVisibility(View.VISIBLE);
                sortButton.setVisibility(View.GONE);
            }
            ViewGroup.LayoutParams params = horizontalChart.getLayoutParams();
            // Height grows by 35dp per member so every bar gets a fixed row; for example, 4
            // members give 140dp, and an empty list gives a height of 0.
            params.height = AndroidUtils.dipToPx(35) * models.size();
            horizontalChart.setLayoutParams(params);
            horizontalChart.setVisibility(View.VISIBLE);
            horizontalChart.drawRoundCorner(true);
            horizontalChart.setRoundCornerRadius(5, 5);
            // Starts with the last member's counts; showModelAt does nothing on an empty list, so
            // index -1 is never read.
            showModelAt(models.size() - 1);
            initSortDialog();
        } else if (getString(R.string.project_statistic_board).equals(title)) {
            showEmptyView();
            ProjectStatisticModel.parsingData(models, dataJson);
            boardChart = (CrmBarChart) findViewById(R.id.barChart);
            boardChart.setIndicator(monthIndicator);
            monthIndicator.setVisibility(View.VISIBLE);
            boardChart.setVisibility(View.VISIBLE);
            boardChart.drawRoundCorner(true);
            boardChart.setRoundCornerRadius(5, 5);
            BarData data = ChartHelper.createBarData(models, "");
            if (data != null) {
                boardChart.setData(data);
                // Styling runs only when data exists, so the selection listener and the legend
                // rows in bottom_bar are attached only then.
                setBoardBarChartStyle(boardChart);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
            // Initial labels come from the first board, including its total.
            if (models.size() > 0) {
                showTaskCounts("" + models.get(0).todo, "" + models.get(0).done, "" + models.get(0).total, models.get(0).taskBoardName);
            }
        } else if (getString(R.string.project_statistic_dayprocess).equals(title)) {
            // Daily branch: the flag must be set before initSortDialog so the dialog gets the
            // day-range options and preselects 30.
            isDayProcess = true;
            monthIndicator.setOffset(AndroidUtils.dipToPx(16));
            sortButton.setVisibility(View.VISIBLE);
            // Matches the range the dialog preselects (state 30).
            sortButton.setText("最近30天");
            sortButton.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSingleClick(View v) {
                    sortDialog.show();
                }
            });
            createTaskLabel.setText("新建任务");
            completeTaskLabel.setText("完成任务");
            lineChart = (CrmLineChart) findViewById(R.id.lineChart);
            lineChart.setVisibility(View.VISIBLE);
            lineChart.setIndicator(monthIndicator);
            monthIndicator.setVisibility(View.VISIBLE);
            ChartHelper.styleLineChartGrid(this, lineChart, true);
            lineChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                @Override
                public void onValueSelected(Entry entry, int dataSetIndex, Highlight highlight) {
                    // The point's x index reads processModels directly, so the chart's points must
                    // keep processModels order; the total is left blank and the last label shows
                    // the row's date.
                    showTaskCounts("" + processModels.get(highlight.getXIndex()).created, "" + processModels.get(highlight.getXIndex()).completed, "", DateUtils.formatTime(processModels.get(highlight.getXIndex()).date, "yyyy年MM月dd日"));
                }

                @Override
                public void onNothingSelected() {
                }
            });
            // Fills processModels and draws the line; it must run before the initial counts below
            // read processModels.
            renderProcessStatistic(JsonUtils.parseJSONObject(dataJson));
            initSortDialog();
            // Builds the custom date picker that the dialog's -1 option opens; both dialogs exist
            // before the user can tap the button.
            initDateRangeDialog();
            if (processModels.size() > 0) {
                showTaskCounts("" + processModels.get(0).created, "" + processModels.get(0).completed, "", DateUtils.formatTime(processModels.get(0).date, "yyyy年MM月dd日"));
            }
        }
    }

    /**
     * Fills the labels from models[index]; it guards only against an empty list, so a caller must
     * pass an index inside the list.
     */
    private void showModelAt (int index) {
        if (models.size() > 0) {
            showTaskCounts("" + models.get(index).todo, "" + models.get(index).done, "" + models.get(index).total, models.get(index).taskBoardName);
        }
    }

    /**
     * Launch helper; title must equal one of the three string resources compared in onCreate, and
     * data must be the JSON that branch parses.
     */
    public static void actionStart(Context context, String title, String data, long projectId) {
        Intent intent = new Intent(context, ProjectStatisticBarActivity.class);
        intent.putExtra(TITLE, title);
        intent.putExtra("data", data);
        intent.putExtra("projectId", projectId);
        context.startActivity(intent);
    }

    /**
     * Daily rows produced by ProjectStatisticModel.setInitData from the parsed rows and each
     * response's begin/end range; the line chart and its selection listener both read this list.
     */
    List<ProjectStatisticModel> processModels = new ArrayList<>();

    /**
     * Builds sortDialog. In sort mode the option state (1, 2 or 3) is sent as the "sort"
     * parameter; in daily mode the state is the day count sent as "areaType", and -1 opens the
     * custom date picker instead of sending a request.
     */
    private void initSortDialog() {
        List<BottomDialogModel> data = new ArrayList<>();
        if (!isDayProcess) {
            data.add(BottomDialogModel.newInstance(0, "按任务总量排序", 1));
            data.add(BottomDialogModel.newInstance(0, "按待办量排序", 2));
            data.add(BottomDialogModel.newInstance(0, "按完成量排序", 3));
        } else {
            data.add(BottomDialogModel.newInstance(0, "昨天", 1));
            data.add(BottomDialogModel.newInstance(0, "最近7天", 7));
            data.add(BottomDialogModel.newInstance(0, "最近30天", 30));
            data.add(BottomDialogModel.newInstance(0, "最近90天", 90));
            data.add(BottomDialogModel.newInstance(0, "自定义时间", -1));
        }
        sortDialog = new BottomDialog(this, new BottomDialog.Listener() {
            @Override
            public void onItemSelected(BottomDialogModel bottomDialogModel) {
                // The button shows the chosen option, for example "最近7天" after picking state 7.
                sortButton.setText(bottomDialogModel.title);
                if (!isDayProcess) {
                    requestMemberTasks(bottomDialogModel.state);
                } else {
                    // A preset range is requested with begin and end 0; the actual range then
                    // comes back in the response and is read in renderProcessStatistic.
                    if (bottomDialogModel.state != -1) {
                        requestProcessStatistic(bottomDialogModel.state, 0, 0);
                    } else {
                        dateRangeDialog.show();
                    }
                }
            }
        });
        // Preselected state matches the initial screen: 30 in daily mode, 1 in sort mode. Width is
        // 5/6 of the display, for example 1080px gives 900px. Height is 150dp for the three sort
        // options and 250dp for the five ranges.
        sortDialog.withItems(data).withGravity(Gravity.CENTER).withOffset(0).withCancelable(false).withSelectedState(isDayProcess ? 30 : 1).withWidth(getWindowManager().getDefaultDisplay().getWidth() * 5 / 6).withHeight(AndroidUtils.dipToPx(!isDayProcess ? 150 : 250));
    }


    /**
     * Styles the board chart: integer left-axis labels starting at 0, hidden x labels, and
     * highlighting off. The chart's own legend is disabled and replaced by rows that
     * addLegendItems appends to bottom_bar.
     */
    public void setBoardBarChartStyle(CrmBarChart mChart) {
        YAxis leftAxis = mChart.getAxisLeft();
        // 显示左侧y坐标轴
        leftAxis.setEnabled(true);
        // 不要绘制y轴
        leftAxis.setDrawAxisLine(false);
        // 显示gridLine
        leftAxis.setDrawGridLines(true);
        // 设置y轴的最小值
        leftAxis.setAxisMinValue(0f);
        //线宽
        leftAxis.setGridLineWidth(1);
        //颜色
        leftAxis.setGridColor(Color.parseColor("#f8f8f8"));
        //标签距离轴的距离
        leftAxis.setXOffset(10);
        // y轴label的颜色
        leftAxis.setTextColor(Color.parseColor("#9B9B9B"));
        mChart.configureChartYAxisLabels(YAxis.AxisDependency.LEFT);

        //数据格式化，去除Y轴小数位
        leftAxis.setValueFormatter(new IntegerValueFormatter());

        XAxis xAxis = mChart.getXAxis();
        //设置X轴绘制的位置
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // 不要绘制gridLine
        xAxis.setDrawGridLines(false);
        //线型颜色
        xAxis.setAxisLineWidth(1f);
        xAxis.setAxisLineColor(getResources().getColor(R.color.task_home_bg_color));
        //不绘制文字
        xAxis.setDrawLabels(false);
        xAxis.setYOffset(40);
        xAxis.setXOffset(40);
        xAxis.setSpaceBetweenLabels(20);

        Legend l = mChart.getLegend();
        l.setEnabled(false);
        // The legend is disabled for drawing, but its colors and labels are still read to build
        // the custom rows.
        addLegendItems(l);

        mChart.setMaxVisibleValueCount(60);
        // 通用参数
        mChart.setAutoScaleMinMaxEnabled(true);
// 不要绘制每个Bar高亮的阴影背景
        mChart.setDrawBarShadow(false);
        mChart.setDrawValueAboveBar(false);
// 不要给Bar Chart添加描述
        mChart.setDescription("");
// 不要单独绘制没有值的文本
        mChart.setNoDataText("");
// 禁用双指缩放功能
        mChart.setPinchZoom(false);
// 不要绘制网格背景
        mChart.setDrawGridBackground(false);
// 加载动画效果
        mChart.animateY(1000);

        // Leaves extra space below the bars.
        mChart.setExtraBottomOffset(60);
// 启用左侧Y轴
        mChart.getAxisLeft().setEnabled(true);
// 禁用右侧Y轴
        mChart.getAxisRight().setEnabled(false);
// 启用触摸事件
        mChart.setTouchEnabled(true);
// 启用拖拽事件
        mChart.setDragEnabled(true);
// 禁用双指缩放
        mChart.setScaleEnabled(false);
// 禁用双指缩放
        mChart.setPinchZoom(false);
// 点击高亮禁用
        mChart.setHighlightEnabled(false);

        mChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry entry, int dataSetIndex, Highlight highlight) {
                showTaskCounts("" + models.get(highlight.getXIndex()).todo, "" + models.get(highlight.getXIndex()).done, "", models.get(highlight.getXIndex()).taskBoardName);
            }

            @Override
            public void onNothingSelected() {

            }
        });
    }

    /**
     * Styles the member chart: both value axes and the legend are hidden, the category labels stay
     * at the axis bottom position in grey, and tap highlighting is on so the selection listener
     * can update the labels.
     */
    public void setHorizontalBarChartStyle(CrmHorizontalBarChart mChart) {

        // 不要绘制每个Bar高亮的阴影背景
        mChart.setDrawBarShadow(false);
        mChart.setDrawValueAboveBar(false);
        // 不要给Bar Chart添加描述
        mChart.setDescription("");
        // 当数据值多于60个时不绘制制值点
        mChart.setMaxVisibleValueCount(60);
        // 不要绘制缩放
        mChart.setPinchZoom(false);
        // 不要绘制网格背景
        mChart.setDrawGridBackground(false);
        XAxis xl = mChart.getXAxis();
        xl.setPosition(XAxis.XAxisPosition.BOTTOM);
        xl.setSpaceBetweenLabels(10);
        xl.setTextColor(Color.parseColor("#999999"));
        xl.setTextSize(12f);
        xl.setDrawAxisLine(false);
        xl.setDrawGridLines(false);
        //设置左侧Y轴最小值
        mChart.getAxisLeft().setAxisMinValue(0f);
        // Together with the minimum of 0, this keeps bars starting from zero.
        mChart.getAxisLeft().setStartAtZero(true);
        // 不要显示左侧Y轴
        mChart.getAxisLeft().setEnabled(false);
        // 不要显示右侧Y轴
        mChart.getAxisRight().setEnabled(false);
        // 不要显示图示
        mChart.getLegend().setEnabled(false);

// 启用触摸事件
        mChart.setTouchEnabled(true);
// 启用拖拽事件
        mChart.setDragEnabled(true);
// 禁用双指缩放
        mChart.setScaleEnabled(false);
// 禁用双指缩放
        mChart.setPinchZoom(false);
// 点击高亮启用
        mChart.setHighlightEnabled(true);

// 图表与底部坐标轴标签的间距
        mChart.setExtraBottomOffset(20);
// 图表与左侧Y轴标签的间距
        mChart.setExtraLeftOffset(0);

        mChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry entry, int dataSetIndex, Highlight highlight) {
                showTaskCounts("" + models.get(highlight.getXIndex()).todo, "" + models.get(highlight.getXIndex()).done, "" + models.get(highlight.getXIndex()).total, models.get(highlight.getXIndex()).taskBoardName);
            }

            @Override
            public void onNothingSelected() {
            }
        });
        mChart.animateY(1000);
    }

    /**
     * Shared by the member and board branches; callers decide when the placeholder view is made
     * visible.
     */
    protected void showEmptyView() {
        ImageView image = (ImageView) findViewById(R.id.empty_image);
        image.setImageResource(R.drawable.empty_no_content);

        TextView title = (TextView) findViewById(R.id.tv_empty_title);
        title.setText("暂无数据");

        TextView hint = (TextView) findViewById(R.id.tv_empty_hint);
        hint.setVisibility(View.GONE);
    }

    /**
     * The meaning of the first two labels depends on the branch: created and completed in daily
     * mode, in progress and done in the member and board modes. An empty string blanks the total.
     */
    private void showTaskCounts(String build, String complete, String allCount, String projectNames) {
        createTaskCount.setText(build);
        completeTaskCount.setText(complete);
        taskAllCount.setText(allCount);
        projectName.setText(projectNames);
    }

    /**
     * Refetches member tasks with the chosen sort code. The "memberTasks" array is parsed into the
     * same models list that the selection listener indexes, so later taps read the new order. A
     * null JSON response leaves the chart unchanged.
     */
    private void requestMemberTasks(int sort) {
        Map<String, String> params = new HashMap<>();
        params.put("projectId", "" + projectId);
        params.put("sort", "" + sort);
        PelvaraRestClient.request(this, ProjectStatisticApi.getMemberTaskUrl(projectId), params, new PelvaraRestClient.ResultCallback() {
            @Override
            public void onResult(String tag, JSONObject jsonObject, JSONArray jsonArray, String errmsg) {
                if (jsonObject != null) {
                    ProjectStatisticModel.parsingMemberTaskData(models, JsonUtils.getString(jsonObject, "memberTasks"));
                    horizontalChart.setData(ChartHelper.createBarData(models, ""));
                    // Makes the chart recompute its bounds after new data replaces the old.
                    horizontalChart.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * size is a day count, or -1 for a custom range; begin and end are 0 for preset ranges and
     * parsed timestamps for a custom one. The response's "processStatistic" object has the same
     * shape as the JSON parsed in onCreate.
     */
    private void requestProcessStatistic(int size, long begin, long end) {
        Map<String, String> params = new HashMap<>();
        params.put("projectId", "" + projectId);
        params.put("areaType", "" + size);
        params.put("begin", String.valueOf(begin));
        params.put("end", String.valueOf(end));
        PelvaraRestClient.request(this, ProjectStatisticApi.getProcessTaskUrl(projectId), params, new PelvaraRestClient.ResultCallback() {
            @Override
            public void onResult(String tag, JSONObject jsonObject, JSONArray jsonArray, String errmsg) {
                if (jsonObject != null) {
                    JSONObject subJSONObject = JsonUtils.getJSONObject(jsonObject, "processStatistic");
                    renderProcessStatistic(subJSONObject);
                }
            }
        });
    }

    /**
     * Parses the "taskProcessStat" rows into a temporary list, then setInitData fills
     * processModels over the response's begin..end range, and the line is redrawn from
     * processModels. Chart x positions therefore refer to processModels, not to the raw rows.
     */
    private void renderProcessStatistic(JSONObject jsonObject) {
        ArrayList<ProjectStatisticModel> lists = new ArrayList<>();
        ProjectStatisticModel.parsingProcessData(lists, JsonUtils.getString(jsonObject, "taskProcessStat"));
        ProjectStatisticModel.setInitData(JsonUtils.getLong(jsonObject, "begin"), JsonUtils.getLong(jsonObject, "end"), lists, processModels);
        ChartHelper.populateLineChart(this, lineChart, chartDataSets, processModels);
    }

    /**
     * Builds the custom-range picker; the selected string is split on "-" into a start part and an
     * end part.
     */
    private void initDateRangeDialog() {
        dateRangeDialog = new DateTimePickerDialog(this, new DateTimePickerDialog.DateSelectListener() {
            @Override
            public void onDateSelected(String date) {
                // An empty selection keeps the current button text.
                if (!"".equals(date)) {
                    sortButton.setText(date);
                }
                String[] list = date.split("-");
                if (list.length < 2) {
                    return;
                }
                try {
                    // The first part becomes begin and the second part becomes end; a
                    // ParseException from either part skips the request and keeps the current
                    // chart.
                    requestProcessStatistic(-1, StringUtils.parseChineseDate(list[0]), StringUtils.parseChineseDate(list[1]));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }, true);
        // The picker takes 7/8 of the display width; for example, 1080px gives 945px.
        dateRangeDialog.setWidth(getWindowManager().getDefaultDisplay().getWidth() * 7 / 8);
    }

    /**
     * Appends two legend rows to bottom_bar, each an 8dp rounded swatch followed by its label.
     * Colours are paired in reverse: label 0 uses colors[1] and label 1 uses colors[0]. The legend
     * must hold at least two colours and two labels. Every call appends two more rows.
     */
    private void addLegendItems(Legend legend) {
        int[] colors = legend.getColors();
        String[] labels = legend.getLabels();
        for (int i = 0; i < 2; i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            // MATCH_PARENT with weight 1 makes the two rows share bottom_bar equally.
            params.weight = 1;
            LinearLayout linearLayout = new LinearLayout(this);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout.setGravity(Gravity.CENTER);
            linearLayout.setLayoutParams(params);

            LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(AndroidUtils.dipToPx(8), AndroidUtils.dipToPx(8));
            cardParams.setMargins(0, 0, AndroidUtils.dipToPx(8), 0);
            CardView cardView = new CardView(this);
            cardView.setRadius(12.5f);
            cardView.setCardElevation(0);
            cardView.setLayoutParams(cardParams);
            cardView.setCardBackgroundColor(colors[1 - i]);
            linearLayout.addView(cardView);
            TextView textView = new TextView(this);
            textView.setText(labels[i] + " ");
            linearLayout.addView(textView);
            LinearLayout bottomBar = (LinearLayout) findViewById(R.id.bottom_bar);
            bottomBar.addView(linearLayout);
        }
    }

    @Override
    protected void onDestroy() {
        // Only the chart of the chosen branch is assigned, so the other chart fields are null
        // here; the catch keeps the resulting exception out of onDestroy.
        try {
            super.onDestroy();
            boardChart.destroyDrawingCache();
            boardChart.clear();
            horizontalChart.destroyDrawingCache();
            horizontalChart.clear();
            lineChart.destroyDrawingCache();
            lineChart.clear();
        }catch (Exception e) {
            e.printStackTrace();
        }

    }
}
