/*
 * Loads one project's statistics from the server and renders them as four pie charts, a line
 * chart, two bar charts and a colored text summary. Tapping a chart or row opens a detail screen.
 * onCreate resolves the project id, from a long extra or, after a deep link, from a string extra.
 * It then styles the charts, attaches one shared click listener and calls loadStatistic. The
 * server callback stores the parsed ProjectStatisticModel, which every value builder and the click
 * listener read; clicks do nothing until it exists. The same value arrays feed the small pies here
 * and ProjectStatisticDetailActivity, so their element order must match that screen's label
 * arrays.
 */
package com.pelvara.app.oa.projects;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.airbnb.deeplinkdispatch.DeepLink;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.PieData;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.api.ProjectStatisticApi;
import com.pelvara.app.oa.projects.model.ProjectStatisticModel;
import com.pelvara.app.oa.projects.statistic.ChartHelper;
import com.pelvara.design.SafeClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.widget.chart.CrmBarChart;
import com.pelvara.design.widget.chart.CrmHorizontalBarChart;
import com.pelvara.design.widget.chart.CrmLineChart;
import com.pelvara.design.widget.chart.CrmPieChart;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.JsonUtils;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Describe:项目统计
 */
@DeepLink("qywzk://project/statistic")
public class ProjectStatisticalActivity extends BaseActivity {

    /**
     * ButterKnife fills these fields from the layout when bind is called in onCreate.
     */
    @BindView(R.id.barChart)
    CrmBarChart barChart;
    @BindView(R.id.horizontalBarChart)
    CrmHorizontalBarChart horizontalBarChart;
    @BindView(R.id.doingLineChart)
    CrmLineChart doingLineChart;
    @BindView(R.id.task_complete)
    CrmPieChart completeChart;
    @BindView(R.id.expir_chart)
    CrmPieChart expir_chart;
    @BindView(R.id.priority_piechart)
    CrmPieChart priority_piechart;
    @BindView(R.id.distribution_piechart)
    CrmPieChart distribution_piechart;
    @BindView(R.id.project_statistic_txt)
    TextView project_statistic_txt;
    /**
     * 0 means no id arrived as a long extra.
     */
    private long projectId;

    private ProjectStatisticModel statisticModel;

    /**
     * The id passed in is stored under "projectId", the key onCreate reads.
     */
    public static void actionStart(Context context, long taskId) {
        Intent intent = new Intent(context, ProjectStatisticalActivity.class);
        intent.putExtra("projectId", taskId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.project_statistical_layout);
        ButterKnife.bind(this);
        initToolbar2();
        setTitle("项目统计");
        projectId = getIntent().getLongExtra("projectId", 0);
        boolean isDeepLinkFlag = getIntent().getBooleanExtra("is_deep_link_flag", false);
        // The deep-link dispatcher passes URL parameters as string extras and sets
        // is_deep_link_flag. When that flag is set, the long lookup finds nothing and the id is
        // read as a string instead.
        if (projectId == 0 && isDeepLinkFlag) {
            String deepLinkProjectId = getIntent().getStringExtra("projectId");
            if (!TextUtils.isEmpty(deepLinkProjectId)) {
                projectId = StringUtils.toLong(deepLinkProjectId);
            }
        }
        // Styling happens before any data arrives; the data is set later in the network callback.
        ChartHelper.stylePieChart(completeChart);
        ChartHelper.stylePieChart(expir_chart);
        ChartHelper.stylePieChart(priority_piechart);
        ChartHelper.stylePieChart(distribution_piechart);
        ChartHelper.styleLineChart(doingLineChart);
        ChartHelper.styleBarChart(barChart);
        ChartHelper.applyChartDefaults(horizontalBarChart);

        // A single listener serves all charts and rows; it switches on the view id.
        completeChart.setOnClickListener(clickListener);
        expir_chart.setOnClickListener(clickListener);
        distribution_piechart.setOnClickListener(clickListener);
        findViewById(R.id.ll_customer_status).setOnClickListener(clickListener);
        findViewById(R.id.ll_opportunity).setOnClickListener(clickListener);
        findViewById(R.id.ll_contract_amount).setOnClickListener(clickListener);
        priority_piechart.setOnClickListener(clickListener);
        loadStatistic();
    }

    /**
     * Builds the summary sentence, then colors the completed count and the delayed count. With
     * done "3", created "5" and delayed "3", indexOf finds the first number and lastIndexOf finds
     * the third, because those numbers are the first and last in the sentence.
     */
    private void showTaskSummary(String done, String created, String delayed) {
        String summary = "完成了" + done + "个任务，新增" + created + "个任务，有" + delayed + "个任务变为逾期。";
        SpannableStringBuilder ssb = new SpannableStringBuilder(summary);
        int index = summary.indexOf(done);
        StringUtils.colorRange(getResources().getColor(R.color.project_statistic_22), summary, index, index + done.length());
        ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.project_statistic_22)), index, index + done.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        int lastIndex = summary.lastIndexOf(delayed);
        ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.project_statistic_11)), lastIndex, lastIndex + delayed.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        project_statistic_txt.setText(ssb);
    }

    private SafeClickListener clickListener = new SafeClickListener() {
        @Override
        public void onSingleClick(View view) {
            // Clicks that come before loadStatistic's callback has stored a model are ignored.
            if (statisticModel == null) {
                return;
            }
            switch (view.getId()) {
                case R.id.ll_customer_status:
                    ProjectStatisticBarActivity.actionStart(ProjectStatisticalActivity.this, getString(R.string.project_statistic_dayprocess), statisticModel.processStatistic, projectId);
                    break;
                case R.id.ll_opportunity:
                    ProjectStatisticBarActivity.actionStart(ProjectStatisticalActivity.this, getString(R.string.project_statistic_board), statisticModel.boardTaskStatistic, projectId);
                    break;
                case R.id.ll_contract_amount:
                    ProjectStatisticBarActivity.actionStart(ProjectStatisticalActivity.this, getString(R.string.project_statistic_member), statisticModel.memberTasks, projectId);
                    break;
                case R.id.task_complete:
                    ProjectStatisticDetailActivity.actionStart(ProjectStatisticalActivity.this, getString(R.string.project_statistic_taskcompldegree), buildPieValues(1));
                    break;
                case R.id.expir_chart:
                    // buildPieValues(2) gives {not overdue, overdue}, matching expiryLabels.
                    ProjectStatisticDetailActivity.actionStart(ProjectStatisticalActivity.this, getString(R.string.project_statistic_expir), buildPieValues(2));
                    break;
                case R.id.priority_piechart:
                    ProjectStatisticDetailActivity.actionStart(ProjectStatisticalActivity.this, getString(R.string.project_statistic_priority), buildPriorityValues());
                    break;
                case R.id.distribution_piechart:
                    ProjectStatisticDetailActivity.actionStart(ProjectStatisticalActivity.this, getString(R.string.project_statistic_distrbut), buildDistributionValues());
                    break;
            }
        }
    };

    /**
     * Shows a progress dialog, requests the statistics for projectId, and renders every chart from
     * the single response.
     */
    private void loadStatistic() {
        showDialog();
        Map<String, String> params = new HashMap<>();
        params.put("projectId", "" + projectId);
        PelvaraRestClient.getWithResultCallback(ProjectStatisticalActivity.this, ProjectStatisticApi.getStatisticTaskUrl(projectId), params, new PelvaraRestClient.ResultCallback() {
            @Override
            public void onResult(String describe, JSONObject jsonObject, org.json.JSONArray jsonArray, String status) {
                // The dialog is dismissed before the branch so that both the success path and the
                // error path close it.
                dismissDialog();
                if (jsonObject != null) {
                    // From here on, every builder and the click listener read this model.
                    statisticModel = ProjectStatisticModel.bildModel(jsonObject);
                    // Each section is kept on the model as a JSON string and parsed again wherever
                    // it is used.
                    JSONObject todayStatistic = JsonUtils.parseJSONObject(statisticModel.todayProcessStatistic);
                    showTaskSummary(JsonUtils.getString(todayStatistic, "completed"), JsonUtils.getString(todayStatistic, "created"),
                            JsonUtils.getString(todayStatistic, "delayed"));
                    showPieCharts();
                    updateBarCharts();
                    ArrayList<ProjectStatisticModel> models = new ArrayList<>();
                    // The line chart uses taskProcessStat points, plus begin and end times from
                    // the same processStatistic object.
                    ProjectStatisticModel.parsingProcessData(models, JsonUtils.getString(JsonUtils.parseJSONObject(statisticModel.processStatistic), "taskProcessStat"));
                    long startTime = JsonUtils.getLong(JsonUtils.parseJSONObject(statisticModel.processStatistic), "begin");
                    long endTime = JsonUtils.getLong(JsonUtils.parseJSONObject(statisticModel.processStatistic), "end");
                    ArrayList<ProjectStatisticModel> uniformModels = new ArrayList<>();
                    // setInitData only runs when there are points; otherwise the line chart is
                    // given data built from an empty list.
                    if (models.size() > 0) {
                        ProjectStatisticModel.setInitData(startTime, endTime, models, uniformModels);
                    }
                    doingLineChart.setData(ChartHelper.createLineData(uniformModels));
                    doingLineChart.invalidate();
                } else {
                    Toast.makeText(ProjectStatisticalActivity.this, describe, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Each pie is given data only when the builder returns non-null; otherwise it is left without
     * data. The color arrays repeat those of the detail screen in the same order.
     */
    private void showPieCharts() {
        PieData completeData = ChartHelper.createPieDataSkipEmpty(buildPieValues(1),
                new int[]{getResources().getColor(R.color.project_statistic_gray), getResources().getColor(R.color.project_statistic_green)});
        if (completeData != null) {
            completeChart.setData(completeData);
            completeChart.invalidate();
        }
        PieData expiryData = ChartHelper.createPieDataSkipEmpty(buildPieValues(2), new int[]{getResources().getColor(R.color.project_statistic_green), getResources().getColor(R.color.project_statistic_orange)});
        if (expiryData != null) {
            expir_chart.setData(expiryData);
            expir_chart.invalidate();
        }

        PieData priorityData = ChartHelper.createPieDataSkipEmpty(buildPriorityValues(), new int[]{getResources().getColor(R.color.project_statistic_gray), getResources().getColor(R.color.project_statistic_priority_middle),
                getResources().getColor(R.color.project_statistic_priority_hight)});
        if (priorityData != null) {
            priority_piechart.setData(priorityData);
            priority_piechart.invalidate();
        }

        PieData distributionData = ChartHelper.createPieDataSkipEmpty(buildDistributionValues(), new int[]{getResources().getColor(R.color.project_statistic_green), getResources().getColor(R.color.project_statistic_gray)});
        if (distributionData != null) {
            distribution_piechart.setData(distributionData);
            distribution_piechart.invalidate();
        }
    }

    private void updateBarCharts() {

        ArrayList<ProjectStatisticModel> models = new ArrayList<>();
        ProjectStatisticModel.parsingData(models, statisticModel.boardTaskStatistic);
        // When no board data is built, the board chart's divider line is hidden instead of drawing
        // a chart.
        if (ChartHelper.createBarData(models, "") != null) {
            barChart.setData(ChartHelper.createBarData(models, ""));
            barChart.invalidate();
        } else {
            findViewById(R.id.task_board_line).setVisibility(View.GONE);
        }

        ArrayList<ProjectStatisticModel> memberModels = new ArrayList<>();
        ProjectStatisticModel.parsingMemberTaskData(memberModels, statisticModel.memberTasks);
        BarData data = ChartHelper.createBarData(memberModels, "");
        // Member task counts go to the horizontal bar chart; with no data, its divider is hidden.
        if (data != null) {
            horizontalBarChart.setData(data);
            horizontalBarChart.invalidate();
        } else {
            findViewById(R.id.line111).setVisibility(View.GONE);
        }
    }


    /**
     * 构造饼形图对应的值数组
     *
     * @param type ,1表示进行中的统计图，2表示逾期的饼形图
     */
    private int[] buildPieValues(int type) {
        int[] values = null;
        if (statisticModel == null) {
            return values;
        }
        JSONObject jsonObject = JsonUtils.parseJSONObject(statisticModel.taskStatistic);
        int done = JsonUtils.getInteger(jsonObject, "done");
        int todo = JsonUtils.getInteger(jsonObject, "todo");
        int delayedTodo = JsonUtils.getInteger(jsonObject, "delayedTodo");
        if (type == 1) {
            values = new int[]{todo, done};
        } else if (type == 2) {
            values = new int[]{todo - delayedTodo, delayedTodo};
        }
        return values;
    }


    /**
     * Only the first element of the priority array is read. Counts stay 0 for any key not read
     * before a JSONException. The low, middle, high order matches priorityLabels.
     */
    private int[] buildPriorityValues() {
        int[] values = new int[3];
        try {
            //优先级
            JSONArray priorityArray = JsonUtils.parseJSONArray(statisticModel.priorityStatistic);
            values[0] = JsonUtils.getInteger(priorityArray.getJSONObject(0), "low");
            values[1] = JsonUtils.getInteger(priorityArray.getJSONObject(0), "middle");
            values[2] = JsonUtils.getInteger(priorityArray.getJSONObject(0), "high");
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.error("ProjectStatisticalActivity:", e.getMessage());
        }
        return values;
    }

    /**
     * The first array element gives {distributed, notDistributed}, in the order of
     * distributionLabels. If a JSONException is thrown, the result stays null.
     */
    private int[] buildDistributionValues() {
        int[] values = null;
        try {
            //分配状况
            JSONArray distributionArray = JsonUtils.parseJSONArray(statisticModel.distributedStatistic);
            values = new int[]{JsonUtils.getInteger(distributionArray.getJSONObject(0), "distributed"), JsonUtils.getInteger(distributionArray.getJSONObject(0), "notDistributed")};
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return values;
    }
}
