/*
 * Shows a centred date-and-time picker and hands the chosen value to a DateSelectListener. In
 * single mode the picker's change callback keeps the latest millisecond string in pickedValue. In
 * range mode it writes the formatted date into whichever text view startSelected marks, and Save
 * joins the two texts after checking them. Clear reports an empty string. Window size is applied
 * in onCreate, which runs on the first show, so setWidth must be called before that; every show
 * resets the picker to the current time.
 */
package com.pelvara.app.oa.projects.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.views.MyDateAndTimePicker;
import com.pelvara.design.SafeClickListener;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.text.ParseException;

public class DateTimePickerDialog extends Dialog {

    /**
     * May be null; notifyListener then reports nothing and the buttons only dismiss.
     */
    private DateSelectListener listener;
    private MyDateAndTimePicker picker;
    private Window window;
    /**
     * Zero means unset: a zero width falls back to MATCH_PARENT and a zero height keeps the
     * window's own height.
     */
    private int width = 0;
    private int height = 0;
    /**
     * Value passed to the listener: a millisecond string in single mode, the joined start and end
     * texts after a range save, or an empty string after Clear.
     */
    private String pickedValue;

    private Context context;

    private boolean rangeMode = false;
    /**
     * In range mode, true sends picker changes to the start text and false sends them to the end
     * text.
     */
    private boolean startSelected = true;

    /**
     * Read only in onCreate, so changing them after the first show has no effect.
     */
    private boolean showHours = true;
    private boolean showMinutes = true;
    //起始时间，截止时间
    private TextView startText;
    private TextView endText;
    //起始时间线，截止时间线
    private View startLine;
    private View endLine;

    public interface DateSelectListener {
        void onDateSelected(String dateTime);
    }


    /**
     * rangeMode is fixed here and decides both the layout and how picked values are stored.
     */
    public DateTimePickerDialog(Context context, DateSelectListener listener, boolean rangeMode) {
        super(context, R.style.Theme_at_her);
        this.rangeMode = rangeMode;
        this.context = context;
        this.listener = listener;

        window = this.getWindow();
        window.setGravity(Gravity.CENTER);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The range layout must also hold the start and end rows and lines that bindRangeViews
        // looks up.
        int layoutResId = rangeMode ? R.layout.project_dialog_date_picker : R.layout.dialog_date_picker;
        View root = LayoutInflater.from(getContext()).inflate(layoutResId, null);
        setContentView(root);

        picker = (MyDateAndTimePicker) root.findViewById(R.id.picker_date);

        // Columns are hidden before the change listener is attached and the initial time is set.
        if (!showHours) {
            picker.hideHours();
        }
        if (!showMinutes) {
            picker.hideMints();
        }
        if (rangeMode) {
            bindRangeViews(root);
        }

        picker.setOnDateTimeChangeListener(new MyDateAndTimePicker.OnDateTimeChangeListener() {
            @Override
            public void onDateTimeChanged(String dateTime) {
                if(!rangeMode)
                    pickedValue = dateTime;
                else{
                    if(startSelected){
                        // dateTime is a millisecond string; it is parsed to a long and shown as a
                        // formatted date.
                        startText.setText(DateUtils.formatDateIfNonZero(StringUtils.toLong(dateTime)));
                    }else{
                        endText.setText(DateUtils.formatDateIfNonZero(StringUtils.toLong(dateTime)));
                    }
                }
            }
        });

        // Seeds pickedValue with the current time, so saving without touching the picker still
        // reports now.
        long now = System.currentTimeMillis();
        pickedValue = Long.toString(now);
        picker.setDateTime(now);

        TextView btnClear = (TextView) root.findViewById(R.id.btn_clear);
        TextView btnSave = (TextView) root.findViewById(R.id.btn_save);

        btnClear.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                pickedValue = "";
                notifyListener();
                dismiss();
            }
        });
        btnSave.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                if(rangeMode){
                    // An empty start or end text blocks the save with a toast and leaves the
                    // dialog open.
                    if("".equals(startText.getText().toString())||"".equals(endText.getText().toString())){
                        Toast.makeText(context, "开始日期和截止日期不能为空", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    try{
                        long startDate = StringUtils.parseChineseDate(startText.getText().toString().trim());
                        long endDate = StringUtils.parseChineseDate(endText.getText().toString().trim());
                        // Equal dates pass; only a start later than the end is rejected, for
                        // example a start of 2000 ms and an end of 1000 ms.
                        if(startDate>endDate){
                            Toast.makeText(context, "截止日期必须大于开始日期!", Toast.LENGTH_SHORT).show();
                            return;
                        }

                    }catch(ParseException e){e.printStackTrace();}
                    // The result is the two displayed texts joined by a hyphen, not millisecond
                    // values.
                    pickedValue = startText.getText().toString().trim() +"-"+endText.getText().toString().trim();
                }
                notifyListener();
                dismiss();

            }
        });

        WindowManager.LayoutParams params = window.getAttributes();
        // A width from setWidth wins, otherwise the dialog spans the screen; height is overridden
        // only when non-zero.
        params.width = (width != 0 ? width : ViewGroup.LayoutParams.MATCH_PARENT);
        if (height != 0) {
            params.height = height;
        }
        window.setAttributes(params);
    }

    /**
     * Configures the picker through setQuaters and isShowYMD, caches the views that the change
     * callback and applyRangeSelection use, and makes each row switch the active side.
     */
    private void bindRangeViews(View root){
        picker.setQuaters(false);
        picker.isShowYMD(true);

        startText = (TextView)root.findViewById(R.id.startTimeTxt);
        endText = (TextView)root.findViewById(R.id.endTimeTxt);
        startLine = (View)root.findViewById(R.id.startLine);
        endLine = (View)root.findViewById(R.id.endLine);

        root.findViewById(R.id.startTimeLayout).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Choosing the start row highlights its line, greys the end line and restarts the
                // picker at now.
                startSelected = true;
                startLine.setBackgroundColor(context.getResources().getColor(R.color.project_green));
                endLine.setBackgroundColor(context.getResources().getColor(R.color.project_statistic_gray));
                if(picker!=null) {
                    long now = System.currentTimeMillis();
                    pickedValue = Long.toString(now);
                    picker.setDateTime(now);
                }
            }
        });

        root.findViewById(R.id.endTimeLayout).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Mirror of the start row, so later picker changes go to the end text.
                startSelected = false;
                startLine.setBackgroundColor(context.getResources().getColor(R.color.project_statistic_gray));
                endLine.setBackgroundColor(context.getResources().getColor(R.color.project_green));
                if(picker!=null) {
                    long now = System.currentTimeMillis();
                    pickedValue = Long.toString(now);
                    picker.setDateTime(now);
                }
            }
        });
    }

    /**
     * Returns range mode to editing the start side; skipped in single mode, where the range views
     * are never bound.
     */
    private void applyRangeSelection(){
        if(rangeMode){
            startSelected = true;
            startLine.setBackgroundColor(context.getResources().getColor(R.color.project_green));
            endLine.setBackgroundColor(context.getResources().getColor(R.color.project_statistic_gray));
        }
    }



    /**
     * Zero is ignored so an earlier width is kept; returns this for chaining and takes effect only
     * if called before the first show.
     */
    public DateTimePickerDialog setWidth(int width){
        if (width != 0) {
            this.width = width;
        }
        return this;
    }

    @Override
    public void show() {
        // The first call runs onCreate, so picker is bound afterwards; each show then restarts at
        // the current time while range texts keep what they held.
        super.show();
        if(picker!=null){
            applyRangeSelection();
            long now = System.currentTimeMillis();
            pickedValue = Long.toString(now);
            picker.setDateTime(now);
        }
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onDateSelected(pickedValue);
        }
    }

}
