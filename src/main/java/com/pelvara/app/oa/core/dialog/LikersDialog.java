/*
 * Shows who liked an item in a full-width dialog anchored to the bottom, 70 percent of the screen
 * tall, with a title carrying the like count and a grid of likers. One LikerAdapter is created
 * with the dialog and given each new list in refreshView.
 */
package com.pelvara.app.oa.core.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.adapter.LikerAdapter;
import com.pelvara.app.oa.core.model.BasicDetailModel;
import com.pelvara.design.SafeClickListener;
import com.pelvara.lib.sdk.utils.AndroidUtils;

import java.util.List;

public class LikersDialog extends Dialog {
    private List<BasicDetailModel.Liker> likers;

    private Activity activity;
    private LikerAdapter adapter;

    private TextView titleView;
    private GridView likersGrid;

    /**
     * Only stores the list; it must be non-null before the dialog is first shown, because onCreate
     * calls refreshView, which reads its size.
     */
    public void setLikers(List<BasicDetailModel.Liker> likers) {
        this.likers = likers;
    }

    /**
     * Refreshes the views at once, so this only works after onCreate has bound titleView and
     * likersGrid.
     */
    public void updateLikers(List<BasicDetailModel.Liker> likers) {
        this.likers = likers;
        refreshView();
    }

    public LikersDialog(Activity context) {
        super(context, R.style.Theme_at_her);
        this.activity = context;
        adapter = new LikerAdapter(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.likes_dialog_layout);
        Window window = getWindow();
        window.setWindowAnimations(R.style.Theme_animation);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = (int)(0.7 * AndroidUtils.getScreenHeight(getContext()));
        window.setAttributes(lp);

        titleView = (TextView) findViewById(R.id.textview_title);
        likersGrid = (GridView) findViewById(R.id.gridview_likers);

        findViewById(R.id.btn_close).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                dismiss();
            }
        });

        refreshView();
    }

    private void refreshView() {
        // The count is formatted into the text_like_count string, so three likers substitute "3".
        titleView.setText(String.format(activity.getResources().getString(R.string.text_like_count), "" + likers.size()));

        adapter.setLikers(likers);
        // Setting the adapter again makes the grid rebuild from the list just passed.
        likersGrid.setAdapter(adapter);
    }
}
