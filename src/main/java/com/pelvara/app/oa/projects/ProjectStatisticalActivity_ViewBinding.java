/*
 * Looks up one text view and seven chart views in the given root view and stores each in the
 * matching field of the statistics activity, then clears those fields again when unbind is called.
 * The constructor needs the layout already inflated, because every lookup is required and fails
 * when its id is absent or the view has another type. unbind can succeed only once.
 */
package com.pelvara.app.oa.projects;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.design.widget.chart.CrmBarChart;
import com.pelvara.design.widget.chart.CrmHorizontalBarChart;
import com.pelvara.design.widget.chart.CrmLineChart;
import com.pelvara.design.widget.chart.CrmPieChart;

public class ProjectStatisticalActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until the first unbind; unbind reads null here as a sign that the
   * bindings were already cleared.
   */
  private ProjectStatisticalActivity target;

  @UiThread
  public ProjectStatisticalActivity_ViewBinding(ProjectStatisticalActivity target, View source) {
    this.target = target;

    target.project_statistic_txt = Utils.findRequiredViewAsType(source, R.id.project_statistic_txt, "field 'project_statistic_txt'", TextView.class);
    // The task_complete id is bound into completeChart, so ids and field names need not match and
    // renaming either side means changing this lookup.
    target.completeChart = Utils.findRequiredViewAsType(source, R.id.task_complete, "field 'completeChart'", CrmPieChart.class);
    target.expir_chart = Utils.findRequiredViewAsType(source, R.id.expir_chart, "field 'expir_chart'", CrmPieChart.class);
    target.priority_piechart = Utils.findRequiredViewAsType(source, R.id.priority_piechart, "field 'priority_piechart'", CrmPieChart.class);
    target.distribution_piechart = Utils.findRequiredViewAsType(source, R.id.distribution_piechart, "field 'distribution_piechart'", CrmPieChart.class);
    target.doingLineChart = Utils.findRequiredViewAsType(source, R.id.doingLineChart, "field 'doingLineChart'", CrmLineChart.class);
    target.barChart = Utils.findRequiredViewAsType(source, R.id.barChart, "field 'barChart'", CrmBarChart.class);
    target.horizontalBarChart = Utils.findRequiredViewAsType(source, R.id.horizontalBarChart, "field 'horizontalBarChart'", CrmHorizontalBarChart.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ProjectStatisticalActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so that any later unbind call stops at the exception above.
    this.target = null;

    target.project_statistic_txt = null;
    target.completeChart = null;
    target.expir_chart = null;
    target.priority_piechart = null;
    target.distribution_piechart = null;
    target.doingLineChart = null;
    target.barChart = null;
    target.horizontalBarChart = null;
  }
}
