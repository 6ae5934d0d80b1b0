/*
 * Shows a list of file models in a panel anchored to the bottom of the screen, with a title that
 * counts how many models the list holds. The constructor copies the given models into its own list
 * and builds a FileCheckedAdapter over it; onCreate sizes the window and binds the adapter to the
 * ListView. When the adapter reports a checked change, onFileChecked updates the list and the
 * title count, then passes the event to the listener given to the constructor.
 */
package com.pelvara.app.oa.networkdisk.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.lanritor.file.model.CommonFileModel;

import java.util.ArrayList;
import java.util.List;

public class FileCheckedDialog extends Dialog implements View.OnClickListener,
        FileCheckedAdapter.OnFileCheckedChangeListener {

    private TextView titleText;
    private View closeButton;
    protected FileCheckedAdapter adapter;
    /**
     * Filled from a new ArrayList, so removals here leave the caller's list untouched; this same
     * list object is handed to the adapter.
     */
    private List<CommonFileModel> checkedFiles;
    private ListView filesListView;
    private Activity activity;
    private FileCheckedAdapter.OnFileCheckedChangeListener listener;

    public FileCheckedDialog(Activity context, int theme, List<CommonFileModel> values,
                             FileCheckedAdapter.OnFileCheckedChangeListener listener) {
        super(context,theme);
        activity = context;
        checkedFiles = new ArrayList<>();
        checkedFiles.addAll(values);
        this.listener = listener;
        adapter = new FileCheckedAdapter(activity, checkedFiles, this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.files_checked_dialog_layout);
        Window window = this.getWindow();
        window.setWindowAnimations(R.style.Theme_animation);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        // The window spans the full width and 70% of the screen height, e.g. 1400 px on a 2000 px
        // screen.
        layoutParams.height = (int) (AndroidUtils.getScreenHeight(getContext()) *0.7);
        window.setAttributes(layoutParams);

        titleText = (TextView) findViewById(R.id.textview_title);
        filesListView = (ListView) findViewById(R.id.files_checked);
        closeButton = findViewById(R.id.btn_close);
        closeButton.setOnClickListener(this);
        // The resource string serves as the format pattern, filled with the current list size.
        titleText.setText(String.format(activity.getResources().getString(R.string.text_filechecked_count),
                String.valueOf(checkedFiles.size())));
        filesListView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_close:
                this.dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void onFileChecked(CommonFileModel commonFileModel, boolean isChecked) {
        if (isChecked) {
            // remove drops the first equal element, while add appends, so a model that is added
            // back moves to the end of the list.
            checkedFiles.remove(commonFileModel);
        } else {
            checkedFiles.add(commonFileModel);
        }
        titleText.setText(String.format(activity.getResources().getString(R.string.text_filechecked_count)
                , String.valueOf(checkedFiles.size())));
        listener.onFileChecked(commonFileModel, isChecked);
    }
}
