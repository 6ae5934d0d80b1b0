/*
 * Right-side dialog that collects task filters: a title, principals, created and due date ranges
 * and a role. Edits go to working fields; OK checks the ranges, turns them into a string map for
 * FilterSubmitCallback and copies them into filterState as the confirmed filter. Every show and
 * each Reset rebuild the form from a FilterState, so closing without OK drops unconfirmed edits.
 * The four date fields share one TimePickerDialog, and pickerTarget records which field opened it.
 */
package com.pelvara.app.oa.projects.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.adapter.CreateTaskUserAdapter;
import com.pelvara.design.SafeClickListener;
import com.pelvara.design.dialog.TimePickerDialog;
import com.pelvara.design.view.MyGridView;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactManager;
import com.lanritor.contact.UserObj;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SubordinateTaskDialog extends Dialog {
    /**
     * Bound by ButterKnife in onCreate and null before it.
     */
    @BindView(R.id.et_name)
    EditText taskName;
    @BindView(R.id.users_grid)
    MyGridView mUsersGrid;
    private Activity activity;
    private Window window;
    private CreateTaskUserAdapter userAdapter;
    private TimePickerDialog dateDialog;

    /**
     * Users handed to the grid adapter when it is created; filled by the constructor or
     * setPrincipals.
     */
    private ArrayList<UserObj> selectedUsers = new ArrayList<>(); // 负责人
    /**
     * Working principal ids, replaced by the adapter's selection callback and read by
     * buildFilterParams.
     */
    private List<Long> principalIds = new ArrayList<>();

    @BindView(R.id.create_start_time)
    TextView create_start_time;
    @BindView(R.id.create_end_time)
    TextView create_end_time;
    @BindView(R.id.end_start_time)
    TextView end_start_time;
    @BindView(R.id.end_end_time)
    TextView end_end_time;
    /**
     * Working dates in milliseconds; zero means not set, which leaves them out of the range check
     * and the params.
     */
    private long createdAtBegin;
    private long createdAtEnd;
    private long dueDateBegin;
    private long dueDateEnd;
    private int pickerTarget = 0;//1,2,3,4，分别对应上面的四个元素

    @BindView(R.id.radio_create)
    RadioButton radio_create;
    @BindView(R.id.radio_leader)
    RadioButton radio_leader;
    @BindView(R.id.btn_reset)
    Button btn_reset;
    @BindView(R.id.btn_ok)
    Button btn_ok;

    /**
     * principals may be null; otherwise they seed both the displayed users and the working ids.
     */
    public SubordinateTaskDialog(Activity context, List<Long> principals,
                                 FilterSubmitCallback callback) {
        super(context, R.style.myalertdialog);
        this.activity = context;
        window = this.getWindow();
        window.setGravity(Gravity.RIGHT);
        window.setWindowAnimations(R.style.AnimationSlideLeftRight);
        if (principals != null) {
            selectedUsers.addAll(ContactManager.getInstance().getUsers(principals));
            principalIds.addAll(principals);
        }
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.subordinate_task_dialog);
        ButterKnife.bind(this);
        // When the user picks principals, the working ids and the grid are replaced, and true is
        // returned to accept the choice.
        userAdapter = new CreateTaskUserAdapter(activity, selectedUsers, new ContactBookParam.SelectCallback() {
            @Override
            public boolean onSelect(List<Long> ids, int option) {
                //添加负责人选择后的回调
                principalIds.clear();
                principalIds.addAll(ids);
                ArrayList<UserObj> users = ContactManager.getInstance().getUsers(ids);
                userAdapter.setUserList(users);
                return true;
            }
        });

        mUsersGrid.setAdapter(userAdapter);
        // Built here, after the constructor's principals are in principalIds, so the first show
        // restores them.
        filterState = new FilterState();
        filterState.principals.addAll(principalIds);

        // Date set and both buttons all route to applyPickedDate, so closing the picker with
        // either button still applies the shown time.
        dateDialog = new TimePickerDialog.Builder(getContext()).addFlags(7)
                .setDateSetListener(new TimePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(int year, int month, int day, int hour, int minute, int second, int mark) {
                        long time = TimePickerDialog.toTimeMillis(year, month, day, hour, minute, second);
                        applyPickedDate(time+"");
                    }
                })
                .setNegativeListener(new TimePickerDialog.OnTimeClickListener() {
                    @Override
                    public void onClick(View v, int year, int month, int day, int hour, int minute, int second, int mark) {
                        long time = TimePickerDialog.toTimeMillis(year, month, day, hour, minute, second);
                        applyPickedDate(time+"");
                    }
                })
                .setPositiveListener(new TimePickerDialog.OnTimeClickListener() {
                    @Override
                    public void onClick(View v, int year, int month, int day, int hour, int minute, int second, int mark) {
                        long time = TimePickerDialog.toTimeMillis(year, month, day, hour, minute, second);
                        applyPickedDate(time+"");
                    }
                }).build();

        // One listener serves all six views and tells them apart by identity.
        create_start_time.setOnClickListener(dateClickListener);
        create_end_time.setOnClickListener(dateClickListener);
        end_start_time.setOnClickListener(dateClickListener);
        end_end_time.setOnClickListener(dateClickListener);
        btn_ok.setOnClickListener(dateClickListener);
        btn_reset.setOnClickListener(dateClickListener);
    }

    private FilterState filterState;

    private View.OnClickListener dateClickListener = new SafeClickListener() {

        @Override
        public void onSingleClick(View v) {
            if (v == create_start_time) {
                pickerTarget = 1;
                dateDialog.show();
            } else if (v == create_end_time) {
                pickerTarget = 2;
                dateDialog.show();
            } else if (v == end_start_time) {
                pickerTarget = 3;
                dateDialog.show();
            } else if(v==end_end_time){
                pickerTarget = 4;
                dateDialog.show();
            }else if( v==btn_ok){
                // A bad range shows a toast and keeps the dialog open with the entries untouched.
                if (!isDateRangeValid()) {
                    Toast.makeText(activity, "结束时间不能小于起始时间", Toast.LENGTH_SHORT).show();
                    return;
                }
                if(callback!=null){
                    // buildFilterParams also saves filterState, so without a callback OK confirms
                    // nothing.
                    callback.onFilterSubmit(buildFilterParams());
                }
                dismiss();
            }else if(v==btn_reset){
                // Reset blanks the form by restoring from an empty FilterState, then puts the
                // confirmed state back, so the next show brings back the last confirmed filter
                // unless OK is pressed first.
                FilterState confirmed = filterState;
                filterState = new FilterState();
                restoreFilterState();
                filterState = confirmed;
            }
        }
    };

    /**
     * 处理时间选择
     *
     * @param time
     */
    private void applyPickedDate (String time) {
        // Empty input is ignored, and with pickerTarget 0, as after restoreFilterState, the time
        // is dropped.
        if (!TextUtils.isEmpty(time)) {
            if (pickerTarget == 1) {
                createdAtBegin = Long.valueOf(time);
                create_start_time.setText(DateUtils.formatDateIfNonZero(Long.valueOf(time)));
            } else if (pickerTarget == 2) {
                createdAtEnd = Long.valueOf(time);
                create_end_time.setText(DateUtils.formatDateIfNonZero(Long.valueOf(time)));
            } else if (pickerTarget == 3) {
                dueDateBegin = Long.valueOf(time);
                end_start_time.setText(DateUtils.formatDateIfNonZero(Long.valueOf(time)));
            } else if (pickerTarget == 4) {
                dueDateEnd = Long.valueOf(time);
                end_end_time.setText(DateUtils.formatDateIfNonZero(Long.valueOf(time)));
            }
        }
    }

    /**
     * Each range is checked only when both ends are set: begin 5000 with end 3000 fails, begin
     * 5000 with end 0 passes, and equal values pass.
     */
    private boolean isDateRangeValid () {
        if (createdAtBegin != 0 && createdAtEnd != 0 && createdAtBegin > createdAtEnd) {
            return false;
        }
        if (dueDateBegin != 0 && dueDateEnd != 0 && dueDateBegin > dueDateEnd) {
            return false;
        }
        return true;
    }

    /**
     * May be null; OK then dismisses without building or saving anything.
     */
    public FilterSubmitCallback callback;


    public interface FilterSubmitCallback{
        void onFilterSubmit( Map<String,String> params);
    }
    /**
     * Builds the query map and, as a side effect, saves the working values into filterState and
     * empties principalIds.
     */
    private  Map<String,String> buildFilterParams(){
        Map<String, String> params = new HashMap<>();
        if(createdAtBegin!=0){
            params.put("createdAtBegin", String.valueOf(createdAtBegin));
        }
        if(createdAtEnd!=0){
            params.put("createdAtEnd", String.valueOf(createdAtEnd));
        }
        if(dueDateBegin!=0){
            params.put("dueDateBegin", String.valueOf(dueDateBegin));
        }
        if(dueDateEnd!=0){
            params.put("dueDateEnd", String.valueOf(dueDateEnd));
        }
        // An area type of -1 goes with any range that has at least one end set; only
        // createdAtBegin 1000 gives createdAtBegin "1000" and createdAtAreaType "-1".
        if(createdAtBegin!=0 || createdAtEnd!=0){
            params.put("createdAtAreaType", String.valueOf(-1));
        }
        if(dueDateBegin!=0 || dueDateEnd!=0){
            params.put("dueDateAreaType", String.valueOf(-1));
        }
        if(!"".equals(taskName.getText().toString())){
            params.put("titles", taskName.getText().toString());
        }
        // role is 1 when radio_leader is checked and 2 otherwise, the same rule used for the role
        // stored in filterState.
        int leader = 1;
        if(radio_leader.isChecked()){
            leader = 1;
        }else{
            leader = 2;
        }
        params.put("role",String.valueOf(leader));
        if(principalIds.size()>0){
            // Added only when at least one principal is chosen.
            String principalsStr = joinPrincipals(principalIds);
            params.put("principals",principalsStr);
        }
        //保存
        filterState.createdAtBegin = createdAtBegin;
        filterState.createdAtEnd = createdAtEnd;
        filterState.dueDateBegin = dueDateBegin;
        filterState.dueDateEnd = dueDateEnd;
        filterState.title = taskName.getText().toString();
        filterState.role = radio_leader.isChecked() ? 1 : 2;
        filterState.principals.clear();
        filterState.principals.addAll(principalIds);
        // 清空负责人
        principalIds.clear();

        return params;
    }

    @Override
    public void show () {
        // super.show runs onCreate the first time, so the views and filterState exist before the
        // form is restored.
        super.show();
        restoreFilterState();
    }

    /**
     * Copies filterState into the views and working fields and resets pickerTarget, so a stale
     * target cannot receive a date.
     */
    private void restoreFilterState () {
        taskName.setText(filterState.title);
        // Restored dates use formatTodayOrDateTime while freshly picked ones use
        // formatDateIfNonZero, so the same time may read differently.
        create_start_time.setText(filterState.createdAtBegin != 0 ? DateUtils.formatTodayOrDateTime(String.valueOf(filterState.createdAtBegin)) : "");
        create_end_time.setText(filterState.createdAtEnd != 0 ? DateUtils.formatTodayOrDateTime(String.valueOf(filterState.createdAtEnd)) : "");
        end_start_time.setText(filterState.dueDateBegin != 0 ? DateUtils.formatTodayOrDateTime(String.valueOf(filterState.dueDateBegin)) : "");
        end_end_time.setText(filterState.dueDateEnd != 0 ? DateUtils.formatTodayOrDateTime(String.valueOf(filterState.dueDateEnd)) : "");
        pickerTarget = 0;
        principalIds.clear();
        principalIds.addAll(filterState.principals);
        createdAtBegin = filterState.createdAtBegin;
        createdAtEnd = filterState.createdAtEnd;
        dueDateBegin = filterState.dueDateBegin;
        dueDateEnd = filterState.dueDateEnd;
        // Role 2 checks radio_create; any other value checks radio_leader.
        if (filterState.role == 2) {
            radio_create.setChecked(true);
            radio_leader.setChecked(false);
        } else {
            radio_leader.setChecked(true);
            radio_create.setChecked(false);
        }

        // Rebuilds the grid from the saved ids, which start as the principals given before the first show.
        setUserList(ContactManager.getInstance().getUsers(principalIds));
    }

    /**
     * Joins ids with "&principals=" between them: [7, 8, 9] appends "7&", "principals=8&" and
     * "principals=9&", and dropping the last "&" leaves "7&principals=8&principals=9". An empty
     * list gives an empty string.
     */
    private String joinPrincipals(List<Long> principalIds) {
        StringBuilder s = new StringBuilder("");
        if (principalIds.size() > 0) {
            int i =0;
            while ( i < principalIds.size()) {
                if (i == 0) {
                    s.append(String.valueOf(principalIds.get(i)) + "&");
                } else {
                    s.append("principals=" + String.valueOf(principalIds.get(i)) + "&");
                }
                i++;
            }
            s.deleteCharAt(s.length() - 1);
        }
        return s.toString();
    }

    /**
     * Does nothing before onCreate has created the adapter.
     */
    public void setUserList(ArrayList<UserObj> users){
        if( userAdapter!=null)
            userAdapter.setUserList(users);
    }
    /**
     * Before the first show these ids seed filterState in onCreate; once filterState exists, the
     * next show replaces principalIds with its confirmed list.
     */
    public void setPrincipals(ArrayList<Long> principalIds){
        this.selectedUsers.clear();
        this.selectedUsers.addAll(ContactManager.getInstance().getUsers(principalIds));
        this.principalIds.clear();
        this.principalIds.addAll(principalIds);
    }

    /**
     * Snapshot of the last confirmed filter; the defaults are an empty title, no principals, role
     * 1 and zero dates.
     */
    static class FilterState {
        public String title = "";
        public List<Long> principals = new ArrayList<>();
        public int role = 1;
        public long createdAtBegin;
        public long createdAtEnd;
        public long dueDateBegin;
        public long dueDateEnd;
    }
}
