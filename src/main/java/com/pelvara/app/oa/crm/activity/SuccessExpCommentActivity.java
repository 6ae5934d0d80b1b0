/*
 * Shows one shared success-experience post at a time, with its type, author, time and highlighted
 * content, and lets the user mark it as helpful or not helpful. In NORMAL_MODE the post comes
 * straight from the intent. In SELECT_MODE the intent carries either a list of companies with
 * their posts or only a customer whose list is fetched by name, and the arrow views step a flat
 * position through all posts of all companies. Each shown post triggers a fetch of its current
 * feedback. Each feedback click runs a bounce that previews the new state at its peak, submits it
 * when the bounce ends, and restores the buttons if submission fails.
 */
package com.pelvara.app.oa.crm.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.callback.ResultCallback;
import com.pelvara.app.oa.crm.controller.TourcApi;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.crm.model.SharedInfoModel;
import com.pelvara.app.oa.crm.model.SuccessExpCustomerModel;
import com.pelvara.app.oa.crm.util.CollectionUtils;
import com.pelvara.design.SafeClickListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Description：成功经验评论
 */
public class SuccessExpCommentActivity extends RootActivity {
    /**
     * Intent extra key for the single post used in NORMAL_MODE.
     */
    public static final String SHARED_INFO_MODEL = "shared_info_model";
    @BindView(R.id.iv_back)
    ImageView mIvBack;
    @BindView(R.id.tv_title)
    TextView mTvTitle;
    @BindView(R.id.tv_contact_name)
    TextView mTvContactName;
    @BindView(R.id.tv_time)
    TextView mTvTime;
    @BindView(R.id.tv_content)
    TextView mTvContent;
    @BindView(R.id.btn_get)
    Button mBtnGet;
    @BindView(R.id.btn_no_help)
    Button mBtnNoHelp;
    @BindView(R.id.iv_left)
    View mIvLeft;
    @BindView(R.id.iv_right)
    View mIvRight;
    @BindView(R.id.tv_list_mode)
    View mTvListMode;
    @BindView(R.id.tv_company_name)
    TextView mTvCompanyName;

    /**
     * Post currently on screen; stays null until the intent or a lookup supplies one, and feedback
     * submission is skipped while it is null.
     */
    private SharedInfoModel sharedInfoModel;
    private AnimatorSet getAnimator;
    private AnimatorSet noHelpAnimator;
    /**
     * Feedback last read from or accepted by the server: 1 marks the post as helpful, -1 as not
     * helpful, 0 neither; the buttons fall back to it when a submission fails.
     */
    private int feedback;
    /**
     * Value chosen by the latest click, shown during the bounce and submitted when it ends; it
     * only becomes feedback after the server accepts it.
     */
    private int pendingFeedback;
    /**
     * Flat index over the posts of all companies, counted company by company; moved by the arrow
     * clicks and rolled back when no post exists there.
     */
    private int position = 0;
    private List<SuccessExpCustomerModel> successExpCompanyList;
    private CustomerModel customerModel;
    private int mode;
    public static final int NORMAL_MODE = 0;
    public static final int SELECT_MODE = 1;

    /**
     * Starts the screen in NORMAL_MODE on one given post.
     */
    public static Intent buildIntent(Context context, SharedInfoModel sharedInfoModel) {
        Intent intent = new Intent(context, SuccessExpCommentActivity.class);
        intent.putExtra(SHARED_INFO_MODEL, sharedInfoModel);
        intent.putExtra(MODE, NORMAL_MODE);
        return intent;
    }

    public static final String SUCCESS_EXP_COMPANY_LIST = "success_exp_company_list";
    public static final String CUSTOMER_MODEL = "customer_model";
    public static final String MODE = "mode";

    /**
     * Starts the screen in SELECT_MODE on the first post of the given company list; the list is
     * cast to Serializable, so the caller must pass a serializable List such as ArrayList.
     */
    public static Intent buildIntent(Context context, List<SuccessExpCustomerModel> successExpCompanyList,
                                     CustomerModel customerModel) {
        Intent intent = new Intent(context, SuccessExpCommentActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(SUCCESS_EXP_COMPANY_LIST, (Serializable) successExpCompanyList);
        bundle.putSerializable(CUSTOMER_MODEL, customerModel);
        bundle.putInt(MODE, SELECT_MODE);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * Passes only a customer and a caller-chosen mode; in SELECT_MODE onCreate finds no list and
     * fetches posts by the customer's name, while any other mode finds no post extra and shows
     * nothing.
     */
    public static Intent buildIntent(Context context, CustomerModel customerModel, int mode) {
        Intent intent = new Intent(context, SuccessExpCommentActivity.class);
        intent.putExtra(CUSTOMER_MODEL, customerModel);
        intent.putExtra(MODE, mode);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_success_exp_comment);
        ButterKnife.bind(this);
        // The mode decides where the first post comes from; a missing extra defaults to
        // NORMAL_MODE.
        mode = getIntent().getIntExtra(MODE, NORMAL_MODE);
        if (mode == SELECT_MODE) {
            successExpCompanyList = (List<SuccessExpCustomerModel>) getIntent().
                    getSerializableExtra(SUCCESS_EXP_COMPANY_LIST);
            customerModel = (CustomerModel) getIntent().getSerializableExtra(CUSTOMER_MODEL);
            mIvLeft.setVisibility(View.VISIBLE);
            mIvRight.setVisibility(View.VISIBLE);
            mTvCompanyName.setVisibility(View.VISIBLE);
            mTvListMode.setVisibility(View.VISIBLE);
            // A passed list wins over the customer; posts are fetched only when the list is null
            // or empty and the customer has a non-empty name.
            if (CollectionUtils.isNotEmpty(successExpCompanyList)) {
                sharedInfoModel = findSharedInfo(position);
            } else if (customerModel != null && !TextUtils.isEmpty(customerModel.getName())) {
                loadCustomerSharedInfo(customerModel.getName());
            }
        } else {
            sharedInfoModel = (SharedInfoModel) getIntent().getSerializableExtra(SHARED_INFO_MODEL);
        }
        // Runs even when no post was found yet, so listeners and animators exist before an
        // asynchronous fetch fills in the screen.
        setupViews();
    }

    // 按所有公司的分享信息依次计数，返回第 direction 条
    private SharedInfoModel findSharedInfo(int direction) {

        // Counts posts company by company until the count reaches direction: with company A
        // holding 2 posts and B holding 3, direction 3 passes A's posts (0, 1) and B's first (2),
        // returns B's second post and shows B's name. Direction 5 or more runs out and toasts that
        // this is the last post; a negative direction toasts that it is the first; both return
        // null.
        if (direction >= 0) {
            int currPosition = 0;

            int groupSize = CollectionUtils.sizeOf(successExpCompanyList);
            for (int i = 0; i < groupSize; i++) {
                SuccessExpCustomerModel item = successExpCompanyList.get(i);
                int sharedInfoSize = CollectionUtils.sizeOf(item.sharedInfo);
                for (int j = 0; j < sharedInfoSize; j++) {
                    if (currPosition == direction) {
                        mTvCompanyName.setText(item.companyName);
                        return item.sharedInfo.get(j);
                    }

                    currPosition++;
                }
            }

            Toast.makeText(this, "已经是最后一条啦", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "已经是第一条啦", Toast.LENGTH_SHORT).show();
        }

        return null;
    }

    private void setupViews() {
        mIvBack.setOnClickListener(onClickListener);
        mBtnGet.setOnClickListener(onClickListener);
        mBtnNoHelp.setOnClickListener(onClickListener);
        mIvLeft.setOnClickListener(onClickListener);
        mIvRight.setOnClickListener(onClickListener);
        mTvListMode    .setOnClickListener(onClickListener);

        // Each button gets its own animator, so a click animates only that button.
        getAnimator = createBounceAnimator(mBtnGet);
        noHelpAnimator = createBounceAnimator(mBtnNoHelp);

        showSharedInfo(sharedInfoModel);
    }

    private void showSharedInfo(SharedInfoModel sharedInfoModel) {
        if (sharedInfoModel != null) {
            mTvTitle.setText(sharedInfoModel.postType);
            mTvContactName.setText(sharedInfoModel.personName);
            mTvTime.setText(sharedInfoModel.postTime);
            // Rewrites redMark span markup into font tags, which Html.fromHtml renders as coloured
            // text, so marked words appear in the highlight colour; postContent must not be null.
            String content = sharedInfoModel.postContent.replace("<span class=\"redMark\">", "<font color=\"#FF6450\">");
            content = content.replace("</span>", "</font>");
            mTvContent.setText(Html.fromHtml(content));
            // Feedback belongs to the post, so each newly shown post refreshes the buttons from
            // the server.
            loadFeedbackState();
        }
    }

    private AnimatorSet createBounceAnimator(View view) {
        // Five evenly spaced keyframes over 400 ms: 1.5 at 100 ms, back to 1.0 at 200 ms, 0.8 at
        // 300 ms and 1.0 at 400 ms; the linear interpolator keeps these timings.
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(view, "scaleX", 1.0f, 1.5f, 1.0f, 0.8f, 1.0f);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(view, "scaleY", 1.0f, 1.5f, 1.0f, 0.8f, 1.0f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(scaleXAnimator).with(scaleYAnimator);
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.setDuration(400);

        // 膨胀期按钮 UI 更新
        scaleXAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                // Scale passes 1.4 at about 80 ms and falls below it at about 120 ms, so the
                // buttons take the pending look near the peak, set again on each frame in that
                // window.
                if (value > 1.4) {
                    updateButtons(pendingFeedback);
                }
            }
        });

        // 执行动画结束的时候提交状态
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Submission waits for the end so the preview has played, and sends whatever value
                // is pending at that moment.
                submitFeedback(pendingFeedback);
            }
        });

        return animatorSet;
    }

    private void loadCustomerSharedInfo(String customerName) {
        // On a non-empty result, keeps a copy and shows the post at the current position, 0 on
        // first load; an empty result or an error leaves the screen blank.
        TourcApi.getSuccessRecommend(this, customerName, 1, new ResultCallback() {
            @Override
            public void onSuccess(Object... results) {
                List<SuccessExpCustomerModel> list = (List<SuccessExpCustomerModel>) results[0];
                if (CollectionUtils.isNotEmpty(list)) {
                    successExpCompanyList = new ArrayList<>(list);
                    sharedInfoModel = findSharedInfo(position);
                    showSharedInfo(sharedInfoModel);
                }
            }

            @Override
            public void onError(String toast) {

            }
        });
    }

    private void loadFeedbackState() {
        showLoading();
        List<String> ids = new ArrayList<>();
        // Asks for the state of this one post and reads the first returned value as feedback; an
        // empty result leaves the buttons as they are.
        ids.add(sharedInfoModel.postTextId);
        TourcApi.getLikes(this, ids, new ResultCallback() {
            @Override
            public void onSuccess(Object... results) {
                dismissLoading();
                List<Integer> ups = (List<Integer>) results[0];
                if (ups.size() >= 1) {
                    feedback = ups.get(0);
                    updateButtons(feedback);
                }
            }

            @Override
            public void onError(String toast) {
                dismissLoading();
                Toast.makeText(SuccessExpCommentActivity.this, toast, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * At most one button looks pressed; a value other than 1, 0 or -1 changes nothing.
     */
    private void updateButtons(int feedback) {
        switch (feedback) {
            case 0:
                mBtnGet.setBackgroundResource(R.drawable.icon_get);
                mBtnNoHelp.setBackgroundResource(R.drawable.icon_no_help);
                break;
            case 1:
                mBtnGet.setBackgroundResource(R.drawable.icon_get_press);
                mBtnNoHelp.setBackgroundResource(R.drawable.icon_no_help);
                break;
            case -1:
                mBtnGet.setBackgroundResource(R.drawable.icon_get);
                mBtnNoHelp.setBackgroundResource(R.drawable.icon_no_help_press);
                break;
        }
    }

    private void submitFeedback(final int up) {
        // With no post there is nothing to submit, so the buttons drop the preview and return to
        // the confirmed state.
        if (sharedInfoModel == null) {
            updateButtons(feedback);
            return;
        }
        showLoading();
        TourcApi.setLike(this, sharedInfoModel.postTextId, up, new ResultCallback() {
            @Override
            public void onSuccess(Object... results) {
                dismissLoading();
                // Only a successful call commits the new value; on error the buttons return to the
                // old feedback, undoing the preview.
                feedback = up;
                updateButtons(feedback);
            }

            @Override
            public void onError(String toast) {
                dismissLoading();
                Toast.makeText(SuccessExpCommentActivity.this, toast, Toast.LENGTH_SHORT).show();
                updateButtons(feedback);
            }
        });
    }

    private SafeClickListener onClickListener = new SafeClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (v.getId() == R.id.iv_back) {
                finish();
            } else if (v.getId() == R.id.btn_get) {
                // Clicking the already chosen button clears it to 0; otherwise that button is
                // chosen, which also replaces an opposite choice.
                if (feedback == 1) {
                    pendingFeedback = 0;
                } else {
                    pendingFeedback = 1;
                }
                getAnimator.start();
            } else if (v.getId() == R.id.btn_no_help) {
                if (feedback == -1) {
                    pendingFeedback = 0;
                } else {
                    pendingFeedback = -1;
                }
                noHelpAnimator.start();
            } else if (v.getId() == R.id.iv_left) {
                // The index moves first and is undone if no post exists there, so position stays
                // on the post being shown.
                position--;
                SharedInfoModel sharedInfoModel = findSharedInfo(position);
                if (sharedInfoModel != null) {
                    SuccessExpCommentActivity.this.sharedInfoModel = sharedInfoModel;
                    showSharedInfo(SuccessExpCommentActivity.this.sharedInfoModel);
                } else {
                    position++;
                }
            } else if (v.getId() == R.id.iv_right) {
                position++;
                SharedInfoModel sharedInfoModel = findSharedInfo(position);
                if (sharedInfoModel != null) {
                    SuccessExpCommentActivity.this.sharedInfoModel = sharedInfoModel;
                    showSharedInfo(SuccessExpCommentActivity.this.sharedInfoModel);
                } else {
                    position--;
                }
            } else if (v.getId() == R.id.tv_list_mode) {
                // Hands the customer to TourcActivity; customerModel is null in NORMAL_MODE, where
                // it is never read from the intent.
                startActivity(TourcActivity.buildIntent(SuccessExpCommentActivity.this, customerModel, 2));
            }
        }
    };
}
