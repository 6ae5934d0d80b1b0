/*
 * Screen for editing one task's reminders. It loads the task's reminder list from the server,
 * shows one row per reminder, and lets the user add, edit or slide-delete reminders through a time
 * picker. It posts the whole model back when the confirm menu item is tapped. Every edit changes
 * only the in-memory remindModel, and nothing reaches the server until saveReminds runs.
 * editingRemind carries the reminder picked for editing from showRemindPicker to the picker
 * callbacks, which hand results to applyRemindChange; every change then rebuilds the rows through
 * showReminds.
 */
package com.pelvara.app.oa.projects;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.event.OnTaskChangedEvent;
import com.pelvara.app.oa.projects.model.TaskRemindModel;
import com.pelvara.design.SafeClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.dialog.TimePickerDialog;
import com.pelvara.lib.sdk.json.JsonUtils;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class TaskRemindActivity extends BaseActivity {

    /**
     * Read from the "taskId" extra in onCreate; used in the load URL and, parsed to long, as the
     * saved model's id.
     */
    private String taskId;
    /**
     * 正在编辑的
     */
    private TaskRemindModel.TaskRemindTime editingRemind;

    @BindView(R.id.checkbox1)
    CheckBox checkbox1;

    @BindView(R.id.checkbox2)
    CheckBox checkbox2;

    @BindView(R.id.checkbox3)
    CheckBox checkbox3;

    @BindView(R.id.create_remind)
    LinearLayout createRemind;

    @BindView(R.id.layout1)
    RelativeLayout layout1;

    @BindView(R.id.layout2)
    RelativeLayout layout2;

    @BindView(R.id.layout3)
    RelativeLayout layout3;

    @BindView(R.id.task_remind_container)
    LinearLayout taskRemindContainer;

    /**
     * Starts empty so the screen works before loadReminds returns; onSuccess may swap in server
     * data, including null, which refreshViews then replaces with an empty model.
     */
    private TaskRemindModel remindModel = new TaskRemindModel();

    /**
     * Shared by the three option rows so a tap anywhere on a row toggles that row's checkbox; it
     * matches the clicked view by reference against the bound views.
     */
    private final View.OnClickListener rowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == layout1) {
                checkbox1.toggle();
            } else if (v == layout2) {
                checkbox2.toggle();
            } else if (v == layout3) {
                checkbox3.toggle();
            }

        }
    };

    /**
     * The extra key here must match the key read in onCreate.
     */
    public static void startAction(Context context, String taskId) {
        Intent intent = new Intent(context, TaskRemindActivity.class);
        intent.putExtra("taskId", taskId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_remind);
        // Binding must come before initListeners and loadReminds, because both dereference the
        // bound views.
        ButterKnife.bind(this);

        initToolbar2();
        setTitle(getString(R.string.task_remind_txt));

        // Read before loadReminds because the request URL is built from it.
        taskId = getIntent().getStringExtra("taskId");

        initListeners();

        loadReminds();
    }

    /**
     * Wires click handling for the option rows and the add button; reminder rows get their own
     * listeners in createRemindView.
     */
    private void initListeners() {

        layout1.setOnClickListener(rowClickListener);
        layout2.setOnClickListener(rowClickListener);
        layout3.setOnClickListener(rowClickListener);

        createRemind.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Null means no reminder is being edited, so the picker result will be added as
                // new.
                showRemindPicker(null);
            }
        });

    }

    /**
     * Rebuilds the row list from scratch. All views are removed first so rows never duplicate,
     * then one row is inflated per reminder in list order. Expects reminds to be non-null, which
     * refreshViews and applyRemindChange ensure before calling.
     */
    private void showReminds() {

        taskRemindContainer.removeAllViews();

        if (remindModel.reminds.size() == 0) {
            return;
        }
        for (int i = 0; i < remindModel.reminds.size(); i++) {
            TaskRemindModel.TaskRemindTime remind = remindModel.reminds.get(i);
            View item = createRemindView(remind);
            if (item != null) {
                taskRemindContainer.addView(item);
            }
        }
    }

    /**
     * Replaces a null model or list from the server before rendering, then sets visibility. The
     * list hides when empty and the add button hides once there are 10 reminders; with 9 it shows,
     * with 10 it hides.
     */
    private void refreshViews() {
        if (remindModel == null) {
            remindModel = new TaskRemindModel();
        }

        if (remindModel.reminds == null) {
            remindModel.reminds = new ArrayList<>();
        }

        showReminds();

        taskRemindContainer.setVisibility(remindModel.reminds.size() > 0 ? View.VISIBLE : View.GONE);
        createRemind.setVisibility(remindModel.reminds.size() < 10 ? View.VISIBLE : View.GONE);
    }

    /**
     * action: 0 adds, 1 replaces the remind being edited, 2 deletes
     */
    private void applyRemindChange(TaskRemindModel.TaskRemindTime remind, int action) {

        // With a null remind the list is left alone, but editingRemind is still cleared and
        // visibility recomputed. Rows are rebuilt only when a change was applied.
        if (remindModel.reminds == null) {
            remindModel.reminds = new ArrayList<>();
        }

        if (remind != null) {
            if (action == 0) {
                remindModel.reminds.add(remind);
            } else if (action == 1) {
                // Finds the entry to replace through editingRemind, so editingRemind must still be
                // set here; it is cleared only after this branch.
                replaceRemind(remind, editingRemind);
            } else if (action == 2) {
                // List.remove(Object) drops the first element equal to remind; if none is equal
                // the list is unchanged.
                remindModel.reminds.remove(remind);
            }
            showReminds();
        }

        // Cleared after every result so a later picker result is not taken as an edit.
        editingRemind = null;
        taskRemindContainer.setVisibility(remindModel.reminds.size() > 0 ? View.VISIBLE : View.GONE);
        // Same cap as refreshViews: adding the tenth reminder hides the button, and deleting one
        // shows it again.
        createRemind.setVisibility(remindModel.reminds.size() < 10 ? View.VISIBLE : View.GONE);

    }

    /**
     * Finds the first reminder for which sameAs(oldRemind) holds and overwrites that slot, keeping
     * list order. If nothing matches, newRemind is dropped and the list stays as it was.
     */
    private void replaceRemind(TaskRemindModel.TaskRemindTime newRemind, TaskRemindModel.TaskRemindTime oldRemind) {
        if (newRemind == null || oldRemind == null) {
            return;
        }
        int idx = -1;
        for (int i = 0; i < remindModel.reminds.size(); i++) {
            TaskRemindModel.TaskRemindTime remind = remindModel.reminds.get(i);
            if (remind.sameAs(oldRemind)) {
                idx = i;
                break;
            }
        }
        if (idx != -1) {
            remindModel.reminds.set(idx, newRemind);
        }
    }

    private View createRemindView(final TaskRemindModel.TaskRemindTime remind) {
        if (remind == null) {
            return null;
        }

        // Inflated with attachToRoot false; the caller adds the row to the container.
        final View row = LayoutInflater.from(this)
                .inflate(R.layout.task_remind_time_layout, taskRemindContainer, false);
        final TextView txt = (TextView) row.findViewById(R.id.text);
        final ImageView delete = (ImageView) row.findViewById(R.id.delete);
        txt.setText(TaskRemindModel.getTextByType(this, remind));
        delete.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Slides the row left by its own width over 280 ms before it is removed.
                ObjectAnimator animator = ObjectAnimator.ofFloat(row, "translationX", 0, -row.getWidth());
                animator.setDuration(280);
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The model changes only when the slide ends, and the rebuild then
                        // discards this row. A cancelled animation leaves the reminder in place.
                        applyRemindChange(remind, 2);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                animator.start();
            }
        });

        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the picker in edit mode for this reminder.
                showRemindPicker(remind);
            }
        });

        return row;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_task, menu);
        // The send item serves as the confirm action, with a fixed title.
        menu.findItem(R.id.send).setVisible(true);
        menu.findItem(R.id.send).setTitle("确定");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.send) {
            // Edits reach the server only through this call.
            saveReminds();
        }

        return super.onOptionsItemSelected(item);
    }

    protected void showRemindPicker(TaskRemindModel.TaskRemindTime remindTime) {

        TimePickerDialog.Builder builder = new TimePickerDialog.Builder(this);

        builder.addFlags(31)
                .setShowRemind(true)
                .setMinuteStep(1)
                .setPositiveListener(new TimePickerDialog.OnTimeClickListener() {
                    @Override
                    public void onClick(View v, int year, int month, int day, int hour, int min, int type, int minuteStep) {

                        // An absolute time was chosen, so the reminder is built from the timestamp
                        // alone.
                        long timeMillis = TimePickerDialog.toTimeMillis(year, month, day, hour, min, type);

                        TaskRemindModel.TaskRemindTime remind = TaskRemindModel.buildModel(timeMillis);
                        // Action 0 adds when no reminder was being edited; action 1 replaces it
                        // otherwise.
                        applyRemindChange(remind, editingRemind == null ? 0 : 1);
                    }
                })
                .setNegativeListener(new TimePickerDialog.OnTimeClickListener() {
                    @Override
                    public void onClick(View v, int year, int month, int day, int hour, int min, int type, int minuteStep) {

                    }
                })
                .setRemindListener(new TimePickerDialog.OnRemindSelectedListener() {
                    @Override
                    public void onRemindSelected(String amount, String str) {
                        // A relative choice: the label is mapped to a type with getTypeByStr, and
                        // the amount is parsed with StringUtils.toInt.
                        TaskRemindModel.TaskRemindTime remind = TaskRemindModel.buildModel(TaskRemindModel.getTypeByStr(str), StringUtils.toInt(amount));
                        applyRemindChange(remind, editingRemind == null ? 0 : 1);
                    }
                });

        // For a new reminder the picker opens at the current time in remind mode.
        if (remindTime == null) {
            builder.setDateMillis(System.currentTimeMillis());
            builder.setRemindSelected(true);
        } else if (remindTime.type == 4 || remindTime.type == 5 || remindTime.type == 6) {
            // Types 4, 5 and 6 keep an amount in ahead, so the picker is preset to that type's
            // label and amount, with the date set to now.
            builder.setRemindType(TaskRemindModel.getStrByType(remindTime.type));
            builder.setRemindAmount(String.valueOf(remindTime.ahead));
            builder.setRemindSelected(true);
            builder.setDateMillis(System.currentTimeMillis());
        } else if (remindTime.type == 7) {
            // Type 7 keeps an absolute remindTime, so the picker opens at that instant with remind
            // mode off. Any other type falls through with the builder defaults.
            builder.setDateMillis(remindTime.remindTime);
            builder.setRemindSelected(false);
        }
        // Set before show so both result listeners see it; the negative listener leaves it
        // unchanged.
        editingRemind = remindTime;
        builder.build().show();
    }

    /**
     * Sends the whole model, reminders plus flags, serialized as JSON.
     */
    private void saveReminds() {
        showDialog();
        remindModel.id = StringUtils.toLong(taskId);
        // The principal flag is always set; the creator and scope flags follow checkbox2 and
        // checkbox3.
        remindModel.remindPrincipal = true;
        remindModel.remindCreator = checkbox2.isChecked();
        remindModel.remindScope = checkbox3.isChecked();

      PelvaraRestClient.postBuilder("project/projects/task/addReminds")
              .jsonBody(JsonUtils.toJson(remindModel))
              .execute(new ResponseCallback<WbgResponse<Object>>() {
          @Override
          public void onSuccess(WbgResponse<Object> response) {
                AppHelper.showToast("保存成功");
                // Posts a task-changed event on the event bus for this task, then closes the
                // screen.
                EventBus.getDefault().post(OnTaskChangedEvent.taskChangedEvent("","",taskId));
              finish();
          }

          @Override
          public void onError(String errorCode, String errorMessage) {
                // On failure the screen stays open with local edits intact, so saving can be
                // retried.
                AppHelper.showToast(errorMessage);
          }

          @Override
          public void onFinish() {
              // Runs after either outcome to close the progress dialog opened above.
              dismissDialog();
          }
      });

    }

    private void loadReminds() {
        showDialog();
        PelvaraRestClient.getBuilder("project/projects/task/reminds/" + taskId)
                .execute(new ResponseCallback<WbgResponse<TaskRemindModel>>() {
                    @Override
                    public void onSuccess(WbgResponse<TaskRemindModel> response) {
                        if (response != null) {
                            // response.data may replace the model with null; refreshViews below
                            // substitutes an empty model before the checkboxes read it.
                            remindModel = response.data;
                        }
                        refreshViews();
                        checkbox2.setChecked(remindModel.remindCreator);
                        checkbox3.setChecked(remindModel.remindScope);
                    }

                    @Override
                    public void onError(String errorCode, String errorMessage) {
                        // refreshViews is not run on failure, so the views keep their layout state
                        // over the empty initial model.
                        AppHelper.showToast(errorMessage);
                    }

                    @Override
                    public void onFinish() {
                        dismissDialog();
                    }
                });
    }

}
