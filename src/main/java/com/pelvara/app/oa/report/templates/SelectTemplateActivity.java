/*
 * Shows report templates in a three-column grid and starts report creation with the one the user
 * taps, or skips the grid for some deep links. onCreate first checks the deep-link extras and may
 * hand the same Intent straight on to ReportCreateActivity and finish. Otherwise it builds the
 * grid, and loadTemplates fetches the list, sizes the title header by item count and inserts the
 * items one by one. A tapped item is passed on in one of three ways, chosen by how the screen was
 * opened. Every exit goes through finish, which applies the closing animation.
 */
package com.pelvara.app.oa.report.templates;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.airbnb.deeplinkdispatch.DeepLink;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.associate.model.RelateModel;
import com.pelvara.app.oa.core.views.recyclerview.animator.BottomInAnimator;
import com.pelvara.app.oa.report.templates.model.Template;
import com.pelvara.design.SafeClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.widget.emptyView.EmptyView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.qiyu.wbg.AnimUtils;

import java.util.ArrayList;
import java.util.List;

@DeepLink("qywzk://report/create")
public class SelectTemplateActivity extends BaseActivity {

    /**
     * Column count of the grid; also used as the full-row span for position 0 and as the count of
     * items that keep their layout's top padding.
     */
    private final int spanCount = 3;

    @BindView(R.id.layout_content)
    View mLayoutContent;
    @BindView(R.id.empty_view)
    EmptyView mEmptyView;
    @BindView(R.id.template_list)
    RecyclerView mRecyclerView;
    @BindView(R.id.tv_close)
    TextView closeBtn;
    RecyclerView.Adapter adapter;
    LayoutInflater inflater;

    /**
     * Filled only by the delayed runnables in loadTemplates; the inner adapter reads its size and
     * items from here.
     */
    List<Template> templates = new ArrayList<>();
    /**
     * Read again by the item click handler, after onCreate has passed the deep-link redirects.
     */
    private boolean deepLinkFlag;

    /**
     * Marks the launch as coming from a customer, so a tapped template is passed on together with
     * this RelateModel.
     */
    public static void runActivity(Context context, RelateModel relateModel) {
        Intent intent = new Intent(context, SelectTemplateActivity.class);
        intent.putExtra("relate_mode", relateModel);
        intent.putExtra("from_customer", true);
        context.startActivity(intent);
    }

    private boolean exchanged = false;

    public static void runActivity(Context context) {
        context.startActivity(new Intent(context, SelectTemplateActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        // Categories are cleared because this same Intent may be re-targeted and started again
        // below.
        if(intent.getCategories()!=null){
            intent.getCategories().clear();
        }
        deepLinkFlag = intent.getBooleanExtra("is_deep_link_flag",false);
        // Branch order matters: a deep link with a templateId takes this branch even if it also
        // carries "from" or questionnaire extras, so previous_flag is not set.
        if (intent.getBooleanExtra("is_deep_link_flag",false) && !TextUtils.isEmpty(getIntent().getStringExtra("templateId"))) {
            intent.setClass(this, ReportCreateActivity.class);
            // When a caller started this screen for a result, forwarding lets ReportCreateActivity
            // reply to that caller, since this activity finishes at once.
            if (getCallingActivity() != null) {
                intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            }
            // The re-targeted Intent keeps all the deep-link extras, so ReportCreateActivity
            // receives them unchanged.
            startActivity(intent);
            finish();
            return;
        } else if (intent.getBooleanExtra("is_deep_link_flag",false) && "conference".equals(intent.getStringExtra("from"))) {
            intent.setClass(this, ReportCreateActivity.class);
            intent.putExtra("previous_flag", 4);
            if (getCallingActivity() != null) {
                intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            }
            startActivity(intent);
            finish();
            return;
        } else if (intent.getBooleanExtra("is_deep_link_flag",false) && (!TextUtils.isEmpty(intent.getStringExtra("questionnaireId")) || !TextUtils.isEmpty(intent.getStringExtra("type")))) {
            intent.setClass(this, ReportCreateActivity.class);
            intent.putExtra("previous_flag", 6);
            if (getCallingActivity() != null) {
                intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            }
            startActivity(intent);
            finish();
            return;
        }
        // Only non-redirected launches get here, so the views exist only in this path.
        setContentView(R.layout.layout_select_report_template);
        ButterKnife.bind(this);
        inflater = getLayoutInflater();
        final GridLayoutManager layoutManager = new GridLayoutManager(this, spanCount);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Position 0 of the adapter set on the RecyclerView takes the whole row of 3
                // columns; every other cell takes one column.
                if (position == 0) {
                    return spanCount;
                }
                return 1;
            }
        });
        mRecyclerView.setLayoutManager(layoutManager);
        // New items slide in over 250 ms, which works together with the staggered inserts in
        // loadTemplates.
        BottomInAnimator animator = new BottomInAnimator(mRecyclerView);
        animator.setAddDuration(250);
        mRecyclerView.setItemAnimator(animator);
        adapter = new RecyclerView.Adapter() {
            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                bindTemplateHolder((TemplateItemHolder) holder, position);
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return createTemplateHolder(parent, viewType);
            }

            public TemplateItemHolder createTemplateHolder(ViewGroup parent, int viewType) {
                View view = inflater.inflate(R.layout.layout_template_item, parent, false);
                return new TemplateItemHolder(view);
            }

            public void bindTemplateHolder(TemplateItemHolder holder, final int position) {
                // Positions 0 to 2 are the first grid row and keep their layout's top padding;
                // items from position 3 on get a top padding of 0.
                if (position >= spanCount) {
                    holder.setTopPadding(0);
                }
                holder.nameView.setText(templates.get(position).getName());
                holder.icon.setImageResource(getTemplateIcon(templates.get(position).getIcon()));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // from_customer is set only by the two-argument runActivity, so that path
                        // takes priority over a deep link.
                        if (getIntent().getBooleanExtra("from_customer", false)) {
                            ReportCreateActivity.runActivity(SelectTemplateActivity.this, templates.get(position), (RelateModel) getIntent().getSerializableExtra("relate_mode"), 3);
                        } else if (deepLinkFlag) {
                            // Reuses the launching Intent so its deep-link extras reach
                            // ReportCreateActivity along with the chosen template.
                            final Intent intent = getIntent();
                            if (getCallingActivity() != null) {
                                intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                            }
                            intent.setClass(SelectTemplateActivity.this, ReportCreateActivity.class);
                            intent.putExtra("report_template", templates.get(position));
                            startActivity(intent);
                        } else {
                            ReportCreateActivity.runActivity(SelectTemplateActivity.this, templates.get(position), null, -1);
                        }
                        // Runs after every branch, so this screen never stays behind the report
                        // editor.
                        finish();
                    }
                });
            }

            @Override
            public int getItemCount() {
                return templates.size();
            }
        };
        // The inner adapter is wrapped so that loadTemplates can add a header view later.
        mRecyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(adapter));
        loadTemplates();

        closeBtn.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                finish();
            }
        });
    }

    /**
     * Called once from onCreate; the progress dialog it shows is dismissed in both callbacks.
     */
    private void loadTemplates() {
        showDialog();
        PelvaraRestClient.getWithJsonCallback(this, "reports/templates", null, new ResponseCallback<WbgResponse<List<Template>>>() {
            @Override
            public void onError(String code, String message) {
                super.onError(code, message);
                dismissDialog();
                Toast.makeText(SelectTemplateActivity.this, R.string.get_template_failed, Toast.LENGTH_SHORT).show();
                // On failure the content area is hidden and the empty view shown; the list is not
                // retried.
                hideView(mLayoutContent);
                showView(mEmptyView);
            }

            @Override
            public void onSuccess(final WbgResponse<List<Template>> response) {
                super.onSuccess(response);
                if (response.data != null) {
                    View view = LayoutInflater.from(SelectTemplateActivity.this).inflate(R.layout.select_template_title, mRecyclerView, false);
                    // Fewer templates get a taller top padding on the title. For example, a base
                    // padding of 20 px becomes 48 for up to 3 items, 36 for 4 to 6, 24 for 7 to 9,
                    // and stays at 20 for 10 or more.
                    int top = view.getPaddingTop();
                    if (response.data.size() <= 3) {
                        top = (int) (top * 2.4);
                    } else if (response.data.size() <= 6) {
                        top = (int) (top * 1.8);
                    } else if (response.data.size() <= 9) {
                        top = (int) (top * 1.2);
                    }
                    view.setPadding(view.getPaddingLeft(), top, view.getPaddingRight(), view.getPaddingBottom());
                    ((HeaderAndFooterRecyclerViewAdapter) mRecyclerView.getAdapter()).addHeaderView(view);
                    // items are inserted one by one so the add animation plays in sequence
                    for (int i = 0; i < response.data.size(); i++) {
                        final int itemIndex = i;
                        // Item i is added after 50*(i+1) ms, so 10 items finish at 500 ms.
                        // itemIndex matches the slot it lands in because templates starts empty
                        // and the runnables run in order of increasing delay.
                        mRecyclerView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                templates.add(response.data.get(itemIndex));
                                adapter.notifyItemInserted(itemIndex);
                            }
                        }, 50 * (i + 1));
                    }
                } else {
                    // A response with null data is shown as the empty state with this message and
                    // a blank title.
                    Toast.makeText(SelectTemplateActivity.this, "糟糕！没有可用模板？", Toast.LENGTH_SHORT).show();
                    hideView(mLayoutContent);
                    mEmptyView.setMessage("糟糕！没有可用模板？");
                    mEmptyView.setTitle("");
                    showView(mEmptyView);
                }
                // Dismissed here in both branches, before the delayed inserts have run.
                dismissDialog();
            }
        });
    }

    //icon指明的模板类型 1 2 3 4分别指明了 通用 日报 周报 月报
    private int getTemplateIcon(int icon) {
        // Codes 2 to 12 each pick their own drawable; 1 and any other value fall back to the
        // general icon.
        int resId = R.drawable.report_icon_general;
        switch (icon) {
            case 2: //日报
                resId = R.drawable.report_icon_day;
                break;
            case 3: //周报
                resId = R.drawable.report_icon_week;
                break;
            case 4: //月报
                resId = R.drawable.report_icon_month;
                break;
            case 5: //教育
                resId = R.drawable.report_icon_education;
                break;
            case 6: //科技
                resId = R.drawable.report_icon_science;
                break;
            case 7: //旅游
                resId = R.drawable.report_icon_travel;
                break;
            case 8: //服务
                resId = R.drawable.report_icon_service;
                break;
            case 9: //销售
                resId = R.drawable.report_icon_sale;
                break;
            case 10: //政府
                resId = R.drawable.report_icon_goverment;
                break;
            case 11: //制造
                resId = R.drawable.report_icon_manufacture;
                break;
            case 12: //其他
                resId = R.drawable.report_icon_other;
                break;
            default:
                break;
        }
        return resId;
    }

    class TemplateItemHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView nameView;
        /**
         * Holds the same root view passed to the constructor, for setTopPadding and the click
         * listener.
         */
        View itemView;

        public TemplateItemHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.item_icon);
            nameView = (TextView) itemView.findViewById(R.id.item_name);
            this.itemView = itemView;
        }

        /**
         * Replaces only the top padding and keeps the current left, right and bottom values.
         */
        public void setTopPadding(int topPadding) {
            int bottomPadding = itemView.getPaddingBottom();
            int leftPadding = itemView.getPaddingLeft();
            int rightPadding = itemView.getPaddingRight();
            itemView.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
        }
    }

    public boolean hasExchanged() {
        return exchanged;
    }

    @Override
    public void finish() {
        super.finish();
        // Uses the animation resources looked up by name, so every exit, including the immediate
        // deep-link redirects, plays this transition.
        super.overridePendingTransition(AnimUtils.getAnimId("push_left_in"), AnimUtils.getAnimId("no_anim"));
    }

    @Override
    public void finishActivity(int requestCode) {
        super.finishActivity(requestCode);
        // Applies the same transition when a child activity is closed by request code.
        overridePendingTransition(AnimUtils.getAnimId("push_left_in"), AnimUtils.getAnimId("no_anim"));
    }
}
