/*
 * Shows a full-screen menu of CRM create actions that animates its items in and out and, after a
 * tap, opens the matching create form. Showing through showAtLocation fades in the title and
 * slides the items up one after another; the close button plays the reverse and then dismisses.
 * Tapping an item shrinks and fades the others while the tapped one grows and fades, and only when
 * that 100 ms set ends does the window act on the view id, reset its views and dismiss. Customer,
 * contact, opportunity and contract first fetch pre-create data behind the host activity's loading
 * indicator, then open the form or toast a message, while deal and refund open the approval screen
 * at once. All animation runs over the shared mContentViews list, whose order sets the stagger.
 */
package com.pelvara.app.oa.crm.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.activity.CreateCrmApprovalActivity;
import com.pelvara.app.oa.crm.activity.CrmContactActivity;
import com.pelvara.app.oa.crm.activity.CrmContractActivity;
import com.pelvara.app.oa.crm.activity.CrmCustomerActivity;
import com.pelvara.app.oa.crm.activity.CrmOpportunityActivity;
import com.pelvara.app.oa.crm.controller.ContactApi;
import com.pelvara.app.oa.crm.controller.ContractApi;
import com.pelvara.app.oa.crm.controller.CustomerApi;
import com.pelvara.app.oa.crm.controller.OpportunityApi;
import com.pelvara.app.oa.crm.model.PreModel;
import com.pelvara.design.SafeClickListener;
import com.pelvara.lib.sdk.utils.AndroidUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

/**
 * CRM 新建菜单弹窗
 */
public class CrmPlatformCreatePopupWindow extends PopupWindow
{
    /**
     * Starts every activity and toast, and is checked for RootActivity to drive the loading
     * indicator; the fetch callbacks use it rather than this window's views.
     */
    private Context mContext;
    /**
     * Created with no Looper argument, so it posts to the thread that builds the popup; that must
     * be the UI thread because every posted runnable changes views.
     */
    private Handler mHandler = new Handler();
    /**
     * Animated views in stagger order, title first; the close button is not in it, so it never
     * moves.
     */
    private List<View> mContentViews = new ArrayList<>();

    public CrmPlatformCreatePopupWindow(Context context)
    {
        super();
        mContext = context;
        View view = LayoutInflater.from(context).inflate(R.layout.popup_crm_platform_create, null);

        View tvTitle = view.findViewById(R.id.tv_title);

        View tvCreateCustomer = view.findViewById(R.id.tv_create_customer);
        // Every item routes to performClick, which picks the action from the view id once the tap
        // animation ends.
        tvCreateCustomer.setOnClickListener(new SafeClickListener()
        {
            @Override
            public void onSingleClick(View v)
            {
                performClick(v);
            }
        });

        View tvCreateContact = view.findViewById(R.id.tv_create_contact);
        tvCreateContact.setOnClickListener(new SafeClickListener()
        {
            @Override
            public void onSingleClick(View v)
            {
                performClick(v);
            }
        });

        View tvCreateOpportunity = view.findViewById(R.id.tv_create_opportunity);
        tvCreateOpportunity.setOnClickListener(new SafeClickListener()
        {
            @Override
            public void onSingleClick(View v)
            {
                performClick(v);
            }
        });

        View tvCreateContract = view.findViewById(R.id.tv_create_contract);
        tvCreateContract.setOnClickListener(new SafeClickListener()
        {
            @Override
            public void onSingleClick(View v)
            {
                performClick(v);
            }
        });

        View tvCreateDeal = view.findViewById(R.id.tv_create_deal);
        tvCreateDeal.setOnClickListener(new SafeClickListener()
        {
            @Override
            public void onSingleClick(View v)
            {
                performClick(v);
            }
        });

        View tvCreateContractRefund = view.findViewById(R.id.tv_create_contract_refund);
        tvCreateContractRefund.setOnClickListener(new SafeClickListener()
        {
            @Override
            public void onSingleClick(View v)
            {
                performClick(v);
            }
        });

        // Order here is the stagger order: on show the title appears first and the refund item
        // last, and on close it is the reverse.
        mContentViews.add(tvTitle);
        mContentViews.add(tvCreateCustomer);
        mContentViews.add(tvCreateContact);
        mContentViews.add(tvCreateOpportunity);
        mContentViews.add(tvCreateContract);
        mContentViews.add(tvCreateDeal);
        mContentViews.add(tvCreateContractRefund);

        View tvClose = view.findViewById(R.id.tv_close);
        tvClose.setOnClickListener(new SafeClickListener()
        {
            @Override
            public void onSingleClick(View v)
            {
                closeAnimation();
            }
        });

        // Full-screen and focusable so the menu covers the activity and takes input; the empty
        // drawable gives the window a non-null background.
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setBackgroundDrawable(new BitmapDrawable());
    }

    /**
     * Only this show path runs showAnimation.
     */
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y)
    {
        super.showAtLocation(parent, gravity, x, y);
        showAnimation();
    }

    /**
     * Hides each view at once, then reveals them 50 ms apart: with seven views the delays run 0,
     * 50, … 300 ms, so the last 400 ms slide ends at 700 ms. The title fades in; every other view
     * rises from 400 dp below its place and overshoots slightly before settling.
     */
    private void showAnimation()
    {
        int size = mContentViews.size();
        for (int i = 0; i < size; i++)
        {
            final View child = mContentViews.get(i);
            // Hidden before the delay so items waiting their turn do not show at their final
            // place.
            child.setVisibility(View.INVISIBLE);
            mHandler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    child.setVisibility(View.VISIBLE);
                    if (child.getId() == R.id.tv_title)
                    {
                        ObjectAnimator alpha = ObjectAnimator.ofFloat(child, "alpha", 0, 1.0f);
                        alpha.setDuration(400);
                        alpha.start();
                    }
                    else
                    {
                        ObjectAnimator animator = ObjectAnimator.ofFloat(child, "translationY", AndroidUtils.dipToPx(400), 0);
                        animator.setDuration(400);
                        animator.setInterpolator(new OvershootInterpolator());
                        animator.start();
                    }
                }
            }, i * 50);
        }
    }

    /**
     * Plays the entrance in reverse at 30 ms steps and 100 ms each: the refund item at index 6
     * starts at 0 ms, the title at 180 ms, and the title's fade ends at 280 ms.
     */
    private void closeAnimation()
    {
        final int size = mContentViews.size();
        for (int i = 0; i < size; i++)
        {
            final View child = mContentViews.get(i);
            mHandler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    child.setVisibility(View.VISIBLE);
                    if (child.getId() == R.id.tv_title)
                    {
                        ObjectAnimator alpha = ObjectAnimator.ofFloat(child, "alpha", 1.0f, 0);
                        alpha.setDuration(100);
                        alpha.start();
                    }
                    else
                    {
                        // Drops each item back to 400 dp below its place.
                        ObjectAnimator animator = ObjectAnimator.ofFloat(child, "translationY", 0, AndroidUtils.dipToPx(400));
                        animator.setDuration(100);
                        animator.setInterpolator(new OvershootInterpolator());
                        animator.start();
                    }
                }
            }, (size - i - 1) * 30);
        }

        // Dismisses after 7 × 30 + 200 = 410 ms, later than the last animation's end at 280 ms, so
        // no view is cut off mid-move.
        mHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                dismiss();
            }
        }, mContentViews.size() * 30 + 200);
    }

    /**
     * Runs the tap feedback for one item view and, after it, that item's action.
     */
    private void performClick(final View clickView)
    {
        // Every other view, the title included, shrinks to half size and fades out in 100 ms.
        for (View view : mContentViews)
        {
            if (view == clickView)
            {
                continue;
            }

            ObjectAnimator animatorX = ObjectAnimator.ofFloat(view, "scaleX", 1.0f, 0.5f);
            ObjectAnimator animatorY = ObjectAnimator.ofFloat(view, "scaleY", 1.0f, 0.5f);
            ObjectAnimator animatorAlpha = ObjectAnimator.ofFloat(view, "alpha", 1.0f, 0);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.play(animatorAlpha).with(animatorX).with(animatorY);
            animatorSet.setDuration(100);
            animatorSet.start();
        }

        // The tapped view doubles in size while fading, over the same 100 ms as the others.
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(clickView, "scaleX", 1.0f, 2.0f);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(clickView, "scaleY", 1.0f, 2.0f);
        ObjectAnimator animatorAlpha = ObjectAnimator.ofFloat(clickView, "alpha", 1.0f, 0);
        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(animatorAlpha).with(animatorX).with(animatorY);
        animatorSet.setDuration(100);
        animatorSet.start();

        // Attached right after start(); a 100 ms animation cannot end before this method returns
        // on the UI thread, so the end callback still fires.
        animatorSet.addListener(new Animator.AnimatorListener()
        {
            @Override
            public void onAnimationStart(Animator animation)
            {

            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
                // Ids outside the six items match no case and go straight to reset and dismiss.
                switch (clickView.getId())
                {
                    case R.id.tv_create_customer:
                        createCustomer();
                        break;
                    case R.id.tv_create_contact:
                        createContact();
                        break;
                    case R.id.tv_create_opportunity:
                        createOpportunity();
                        break;
                    case R.id.tv_create_contract:
                        createContract();
                        break;
                    case R.id.tv_create_deal:
                        // Deal and refund need no fetch; the type key passed to buildIntent picks
                        // the approval form.
                        mContext.startActivity(CreateCrmApprovalActivity.buildIntent(mContext, "DEAL"));
                        break;
                    case R.id.tv_create_contract_refund:
                        mContext.startActivity(CreateCrmApprovalActivity.buildIntent(mContext, "REFUND"));
                        break;
                }
                // Reset comes before dismiss so the next showing starts from full-size, opaque,
                // hidden views.
                reset();
                dismiss();
            }

            @Override
            public void onAnimationCancel(Animator animation)
            {

            }

            @Override
            public void onAnimationRepeat(Animator animation)
            {

            }
        });
    }

    /**
     * Undoes performClick: scale and alpha animate back to 1 while the views are hidden, ready for
     * showAnimation.
     */
    private void reset()
    {
        for (View view : mContentViews)
        {
            view.animate().scaleX(1.0f).scaleY(1.0f).alpha(1.0f);
            view.setVisibility(View.INVISIBLE);
        }
    }

    private void createCustomer()
    {
        // The loading indicator stays up until one of the two callbacks arrives, and each callback
        // hides it before acting.
        showLoading();
        CustomerApi.loadCreateInfo(mContext, new CustomerApi.Callback()
        {
            @Override
            public void onResult(Object... data)
            {
                CrmPlatformCreatePopupWindow.this.dismissLoading();
                // The data must hold a Boolean at index 0; when true, a JSONArray at 1 and a
                // String at 2 follow. The array is passed on as its string form, and a null array
                // becomes the text "null" through String.valueOf.
                boolean canCreate = (Boolean) data[0];
                if (canCreate)
                {
                    JSONArray customFieldView = (JSONArray) data[1];
                    String fieldRule = (String) data[2];
                    mContext.startActivity(CrmCustomerActivity.getIntent(mContext, String.valueOf(customFieldView), fieldRule));
                }
                else
                {
                    Toast.makeText(mContext, R.string.crm_no_permission_create_customer, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String message)
            {
                CrmPlatformCreatePopupWindow.this.dismissLoading();
                Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void createContact()
    {
        showLoading();
        // Unlike the customer path this one has no permission flag: result[0] and result[1] are
        // both Strings and the form opens whenever onResult is called.
        ContactApi.getPreCreateInfo(mContext, 0, new ContactApi.ContactCallback()
        {
            @Override
            public void onResult(Object... result)
            {
                CrmPlatformCreatePopupWindow.this.dismissLoading();
                String customFieldView = (String) result[0];
                String fieldRule = (String) result[1];
                Intent intent = CrmContactActivity.getIntent(mContext, customFieldView, fieldRule);
                mContext.startActivity(intent);
            }

            @Override
            public void onError(String message)
            {
                CrmPlatformCreatePopupWindow.this.dismissLoading();
                Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void createOpportunity()
    {
        showLoading();
        OpportunityApi.getCreatePreModel(mContext, new OpportunityApi.OpportunityCallback()
        {
            @Override
            public void onSuccess(Object response)
            {
                CrmPlatformCreatePopupWindow.this.dismissLoading();
                // The success response must be a PreModel, passed whole into the form's intent.
                PreModel model = (PreModel) response;
                Intent intent = CrmOpportunityActivity.getIntent(mContext, model);
                mContext.startActivity(intent);
            }

            @Override
            public void onFailed(String reason)
            {
                CrmPlatformCreatePopupWindow.this.dismissLoading();
                Toast.makeText(mContext, reason, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void createContract()
    {
        showLoading();
        com.pelvara.app.oa.crm.controller.ContractApi.getCreatePreInfo(mContext, 0, new ContractApi.ContractCallback()
        {
            @Override
            public void onSuccess(Object response)
            {
                CrmPlatformCreatePopupWindow.this.dismissLoading();
                HashMap<String, Object> map = (HashMap<String, Object>) response;
                // The response must be a HashMap whose "isCreate" value is an Integer; 1 opens the
                // form with the "customFieldView" and "fieldRule" Strings, any other value toasts
                // the map's "message".
                if ((int) map.get("isCreate") == 1)
                {
                    String customView = (String) map.get("customFieldView");
                    String ruleMap = (String) map.get("fieldRule");
                    mContext.startActivity(CrmContractActivity.buildIntent(mContext, customView, ruleMap));
                }
                else
                {
                    String message = (String) map.get("message");
                    Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFail(String result)
            {
                CrmPlatformCreatePopupWindow.this.dismissLoading();
                Toast.makeText(mContext, result, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Does nothing when the context is not a RootActivity, so the fetch still runs, only without
     * an indicator.
     */
    private void showLoading()
    {
        if (mContext instanceof RootActivity)
        {
            ((RootActivity) mContext).showLoading();
        }
    }

    private void dismissLoading()
    {
        if (mContext instanceof RootActivity)
        {
            ((RootActivity) mContext).dismissLoading();
        }
    }
}
