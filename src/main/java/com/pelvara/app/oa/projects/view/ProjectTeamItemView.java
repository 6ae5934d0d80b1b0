/*
 * Shows one team-name row with a right arrow, usually built in code through BuildView. Each
 * constructor inflates the layout into the view and then calls onFinishInflate directly. That call
 * binds the ButterKnife fields and sets the selector background, so the fields are ready before
 * BuildView writes the name.
 */
package com.pelvara.app.oa.projects.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;

public class ProjectTeamItemView extends RelativeLayout implements View.OnClickListener  {
    @BindView(R.id.mTeamNameView)
     TextView mTeamNameView;
    @BindView(R.id.right_arrow)
     ImageView rightArrow;
    String mTeamId;

    /**
     * Uses the one-argument constructor; the id is only stored in mTeamId, and the given name
     * becomes the row text.
     */
    public static ProjectTeamItemView BuildView(Context context, String item, String itemId) {
        ProjectTeamItemView view = new ProjectTeamItemView(context);
        view.mTeamId = itemId;
        view.mTeamNameView.setText(item);
        return view;
    }

    public ProjectTeamItemView(Context context) {
        super(context);
        initializeViews(context);
    }

    public ProjectTeamItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeViews(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ProjectTeamItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializeViews(context);
    }

    private void initializeViews(Context context) {
        LayoutInflater layoutInflater
                = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater
                .inflate(R.layout.project_team_item, this);
        // A view created with new gets no onFinishInflate from the framework, so it is called here
        // by hand; without it mTeamNameView would still be null when BuildView sets its text.
        onFinishInflate();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
        this.setBackgroundResource(R.drawable.list_item_shape_bg_selector);
    }

    @Override
    public void onClick(View view) {

    }
}
