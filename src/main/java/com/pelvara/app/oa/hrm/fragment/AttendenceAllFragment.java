/*
 * Shows a company-wide attendance summary for one day as six fixed category rows of head counts,
 * loaded from the attendance/allException endpoint. selectedDate holds that day in epoch
 * milliseconds and starts one day before the fragment was created. The date picker and the left
 * and right buttons change it, and each change calls loadData. On success, loadData stores the
 * response in exceptionData and installs a fresh adapter that reads from it. The buttons move the
 * date from onAnimationStart, so the new request starts as the slide-in animation begins. Tapping
 * a row opens the contact list for that category and date.
 */
package com.pelvara.app.oa.hrm.fragment;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.views.recyclerview.DividerItemDecoration;
import com.pelvara.app.oa.hrm.HrmContactListActivity;
import com.pelvara.app.oa.hrm.model.AttendanceExceptionAll;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.app.BaseFragment;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.utils.DateUtils;

import java.util.Calendar;
import java.util.HashMap;

public class AttendenceAllFragment extends BaseFragment implements DatePickerDialog.OnDateSetListener,
        Animation.AnimationListener {

    @BindView(R.id.left_btn)
    ImageView leftBtn;

    @BindView(R.id.right_btn)
    ImageView rightBtn;

    @BindView(R.id.record_time)
    TextView time;

    @BindView(R.id.record_time_hint)
    TextView endTimeHint;

    @BindView(R.id.list)
    RecyclerView recyclerView;

    Calendar calendar = Calendar.getInstance();
    /**
     * 24 * 60 * 60 * 1000 is 86,400,000 ms, one day, which fits in an int. The start value keeps
     * the current time of day.
     */
    long selectedDate = System.currentTimeMillis() - 24 * 60 * 60 * 1000;
    AttendanceTypeAdapter adapter;

    /**
     * Both animations report to this fragment, whose onAnimationStart moves selectedDate.
     */
    Animation leftInAnimation;
    Animation rightInAnimation;

    DatePickerDialog datePickerDialog;

    public long getSelectedDate() {
        return selectedDate;
    }

    /**
     * 0 moves back a day and 1 moves forward a day. onAnimationStart reads the value. It starts at
     * 1, and each button sets it just before starting its animation.
     */
    int animationDirection = 1;

    /**
     * Stays null until a response carries data. While it is null, every row shows "--" as its
     * count.
     */
    AttendanceExceptionAll exceptionData;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        leftInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.push_left_in);
        leftInAnimation.setAnimationListener(this);

        rightInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.push_right_in);
        rightInAnimation.setAnimationListener(this);

        calendar.setTimeInMillis(System.currentTimeMillis());
        // The picker is built once with today's date. Later uses reopen it at whatever the user
        // last chose, not at selectedDate.
        datePickerDialog = new DatePickerDialog(getActivity(), R.style.time_picker_theme,  this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hrm_attendece_all_fragment_layout, container, false);
        ButterKnife.bind(this, view);
        initViews();
        // The request is sent each time the view is created, with the loading dialog shown.
        loadData(true);
        return view;
    }

    @OnClick(R.id.time_select_btn)
    public void onClickSelectTime(){
        // The isShowing check stops a second tap from reopening a picker that is already on
        // screen.
        if(datePickerDialog != null && !datePickerDialog.isShowing()){
            datePickerDialog.show();
        }
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        // clear() drops the time of day, so selectedDate becomes local midnight of the chosen day.
        // DatePicker and Calendar both count months from 0, so the month passes through unchanged.
        calendar.clear();
        calendar.set(year, month, day);
        selectedDate = calendar.getTimeInMillis();
        loadData(true);
    }

    private void initViews() {
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The left button steps back one day and the right button steps forward one day.
                // Neither moves the date directly; the shared animation listener does.
                animationDirection = 0;
                recyclerView.startAnimation(leftInAnimation);
            }
        });

        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animationDirection = 1;
                recyclerView.startAnimation(rightInAnimation);
            }
        });

        // This first label includes the short weekday name. loadData, which runs right after, sets
        // the label again from selectedDate.
        time.setText(String.format("%s %s", DateUtils.formatDateIso(String.valueOf(selectedDate)), DateUtils.getWeekdayShortName(selectedDate)));
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), 1));
    }

    private void showLoading() {
        FragmentActivity activity = getActivity();
        // The loading dialog is shown only when the host activity is a BaseActivity. Otherwise
        // nothing is shown, and hideLoading does nothing either.
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).showDialog();
        }
    }

    private void hideLoading() {
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).dismissDialog();
        }
    }

    private void loadData(boolean shouldShowDialog) {
        final HashMap<String, String> paramsMap = new HashMap<>();
        // The date is sent as a decimal string of epoch milliseconds.
        paramsMap.put("attendanceDate", String.valueOf(selectedDate));
        time.setText(DateUtils.formatDateIso(String.valueOf(selectedDate)));
        // Day steps pass false, so they load without the dialog. onFinish still calls hideLoading
        // either way.
        if(shouldShowDialog){
            showLoading();
        }
        PelvaraRestClient.getWithListener(this, "attendance/allException", paramsMap, new ResponseCallback<WbgResponse<AttendanceExceptionAll>>() {
            @Override
            public void onSuccess(WbgResponse<AttendanceExceptionAll> response) {
                super.onSuccess(response);
                // When data is null, the hint is left as it was and the rows show "--".
                exceptionData = response.data;
                if (exceptionData != null) {
                    endTimeHint.setText("统计截止至今天 00:00");
                }
                // A new adapter is created on each success so that all six rows bind again against
                // the latest exceptionData.
                adapter = new AttendanceTypeAdapter();
                recyclerView.setAdapter(adapter);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish calls hideLoading after every request, whether or not loadData showed
                // the dialog.
                hideLoading();
            }
        });
    }

    class AttendanceTypeAdapter extends RecyclerView.Adapter<AttendenceAllViewHolder> {

        @Override
        public void onBindViewHolder(final AttendenceAllViewHolder holder, int position) {
            bindTypeViewHolder(holder, position);
        }

        @Override
        public AttendenceAllViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createTypeViewHolder(parent, viewType);
        }

        public AttendenceAllViewHolder createTypeViewHolder(ViewGroup parent, int viewType) {
            return new AttendenceAllViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.hrm_attendence_all_list_item, parent, false));
        }

        public void bindTypeViewHolder(final AttendenceAllViewHolder holder, int position) {
            // Holders are recycled, so the hint is hidden first and only row 1 turns it back on.
            holder.typeHint.setVisibility(View.GONE);
            // Each fixed position maps to one field of exceptionData, and the count is shown
            // followed by the 人 unit. For example, an exception value of 3 in row 1 shows "3人".
            switch (position) {
                case 0:
                    holder.typeName.setText(R.string.normal);
                    if (exceptionData != null) {
                        holder.typeNum.setText(String.format("%s人", exceptionData.normal));
                    }else{
                        holder.typeNum.setText("--");
                    }
                    break;
                case 1:
                    holder.typeHint.setVisibility(View.VISIBLE);
                    holder.typeName.setText(R.string.error);
                    holder.typeHint.setText(R.string.error_hint);
                    if (exceptionData != null) {
                        holder.typeNum.setText(String.format("%s人", exceptionData.exception));
                    }else{
                        holder.typeNum.setText("--");
                    }
                    break;
                case 2:
                    holder.typeName.setText(R.string.outdoor);
                    if (exceptionData != null) {
                        holder.typeNum.setText(String.format("%s人", exceptionData.outdoor));
                    }else{
                        holder.typeNum.setText("--");
                    }
                    break;
                case 3:
                    holder.typeName.setText(R.string.travel);
                    if (exceptionData != null) {
                        holder.typeNum.setText(String.format("%s人", exceptionData.travel));
                    }else{
                        holder.typeNum.setText("--");
                    }
                    break;
                case 4:
                    holder.typeName.setText(R.string.vacate);
                    if (exceptionData != null) {
                        holder.typeNum.setText(String.format("%s人", exceptionData.leave));
                    }else{
                        holder.typeNum.setText("--");
                    }
                    break;
                case 5:
                    holder.typeName.setText(R.string.over);
                    if (exceptionData != null) {
                        holder.typeNum.setText(String.format("%s人", exceptionData.overTime));
                    }else{
                        holder.typeNum.setText("--");
                    }
                    break;
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The category is passed as the position plus one, so the exception row at
                    // position 1 opens type 2. The row's own title and the current selectedDate go
                    // with it.
                    HrmContactListActivity.navHrmContactListActivity(getActivity(), holder.typeName.getText().toString(),
                            selectedDate, holder.getAdapterPosition() + 1);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Six rows, matching cases 0 to 5 of the switch.
            return 6;
        }
    }

    static class AttendenceAllViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.type_name)
        public TextView typeName;

        @BindView(R.id.type_hint)
        public TextView typeHint;

        @BindView(R.id.type_num)
        public TextView typeNum;

        public AttendenceAllViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // Any other value leaves the date unchanged and starts no request.
        if (animationDirection == 0) {
            previousDay();
        } else if (1 == animationDirection) {
            nextDay();
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    private void nextDay() {
        // Adds one day, 86,400,000 ms, and reloads without the loading dialog. previousDay
        // subtracts the same amount.
        selectedDate += 24 * 60 * 60 * 1000;
        loadData(false);
    }

    private void previousDay() {
        selectedDate -= 24 * 60 * 60 * 1000;
        loadData(false);
    }

}
