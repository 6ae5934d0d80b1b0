/*
 * Collects a six-character verification code through an on-screen key grid rather than the system
 * keyboard, and runs a 60-second resend countdown alongside it. Key presses fill the code cells
 * left to right; filling the last cell locks input and sends the code with STEP_RESULT to the
 * IStepAction, and the host reports back through showVerifyResult. The countdown timer is created
 * in startCountdown and cancelled on hide, on view destruction, on reaching zero or when a result
 * arrives. At that point the hint becomes a resend link that requests STEP_SEND_CODE, restarts the
 * countdown and clears the cells.
 */
package com.pelvara.lib.account.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvara.lib.account.R;
import com.pelvara.lib.account.adapter.KeyboardAdaper;
import com.pelvara.lib.account.model.IStepAction;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class KeyboardFragment extends Fragment {
  private View rootView;
  private GridView keyboardGrid;
  /**
   * One cell per code character, built by createCodeViews; its size is the code length.
   */
  private List<TextView> codeViews = new ArrayList<>();
  private LinearLayout codeInputLayout;
  /**
   * Index of the next cell to fill, from 0 to codeViews.size(); a value equal to the size means
   * the code is complete and input is locked.
   */
  private int inputIndex = 0;
  private TextView errorHintView, timeHintView;
  private IStepAction stepAction;
  private Timer timer;
  /**
   * Seconds left before resend is allowed, read and decremented on the UI thread by the runnable
   * the timer posts.
   */
  private int countdown = 0;

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.layout_account_keyboard_fragment, container, false);
    keyboardGrid = (GridView) rootView.findViewById(R.id.keyboard);
    codeInputLayout = (LinearLayout) rootView.findViewById(R.id.verify_code_input);
    errorHintView = (TextView) rootView.findViewById(R.id.account_error_hint);
    timeHintView = (TextView) rootView.findViewById(R.id.account_time_hint);
    setupKeyboard();
    createCodeViews();
    startCountdown();
    return rootView;
  }

  @Override
  public void onHiddenChanged(boolean hidden) {
    // Hiding stops the ticks; showing again restarts the countdown from 60 with a fresh timer
    // instead of resuming.
    if (hidden) {
      timer.cancel();
    } else {
      startCountdown();
    }
  }

  @Override
  public void onDestroyView() {
    timer.cancel();
    super.onDestroyView();
  }

  public void setStepAction(IStepAction stepAction) {
    this.stepAction = stepAction;
  }

  /**
   * Either result stops the countdown and offers resend at once; a failure also sets the error
   * hint, a success clears it.
   */
  public void showVerifyResult(boolean success) {
    if (!success) {
      errorHintView.setText("验证失败");
    } else {
      errorHintView.setText("");
    }
    enableResend();
  }

  private void setupKeyboard() {
    keyboardGrid.setAdapter(new KeyboardAdaper(getContext()));
    keyboardGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        KeyboardAdaper.ViewHolder holder = (KeyboardAdaper.ViewHolder) view.getTag();
        String text = (String) holder.keyView.getTag();
        // Keys with an empty tag do nothing; the tag "X" acts as backspace, and any other tag is
        // entered as a character.
        if (!TextUtils.isEmpty(text)) {
          if (TextUtils.equals(text, "X")) {
            if (inputIndex != 0) {
              // When every cell is full, input was locked before submitting, so it is unlocked
              // before stepping back. Example: with six characters entered, inputIndex is 6;
              // backspace unlocks, moves to 5 and clears the sixth cell.
              if (inputIndex == codeViews.size()) {
                enableCodeInput();
              }
              inputIndex--;
              codeViews.get(inputIndex).setText("");
              codeViews.get(inputIndex).requestFocus();
            }
          } else {
            // Once all cells are full, further keys are ignored until a backspace or a clear.
            if (inputIndex != codeViews.size()) {
              codeViews.get(inputIndex).setText(text);
              inputIndex++;
              if (inputIndex < codeViews.size()) {
                codeViews.get(inputIndex).requestFocus();
              } else {
                // 提交
                disableCodeInput();
                submitCode();
              }
            }
          }
        }
      }
    });
  }

  private void createCodeViews() {
    int width = dpToPx(50);
    int height = dpToPx(50);
    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
    LinearLayout.LayoutParams vlp = new LinearLayout.LayoutParams(dpToPx(1), height);
    codeViews.clear();
    inputIndex = 0;
    for (int i = 0; i < 6; i++) {
      // The touch listener below consumes every touch on the cell, so taps never focus it or bring
      // up the system keyboard; only the grid enters text.
      TextView codeView = new EditText(getContext());
      codeView.setGravity(Gravity.CENTER);
      codeView.setBackgroundDrawable(null);
      codeView.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
          return true;
        }
      });
      codeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
      codeView.setTextColor(getResources().getColor(R.color.color_333333));
      codeViews.add(codeView);
      View line = new View(getContext());
      line.setBackgroundColor(getResources().getColor(R.color.color_cccccc));
      codeInputLayout.addView(codeView, lp);
      // A 1dp divider goes between neighbouring cells, so six cells get five dividers.
      if (i != 5) {
        codeInputLayout.addView(line, vlp);
      }
    }
  }

  private void startCountdown() {
    // A cancelled java.util.Timer cannot schedule again, so each countdown needs a new one.
    timer = new Timer();
    timeHintView.setTextColor(getResources().getColor(R.color.color_666666));
    timeHintView.setClickable(false);
    errorHintView.setText("");
    countdown = 60;
    timer.schedule(new TimerTask() {
      @Override
      public void run() {
        // The activity is checked on the timer thread before posting and again on the UI thread,
        // because it can finish in between.
        if (!isActivityUnavailable()) {
          getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
              if (!isActivityUnavailable()) {
                // Post-decrement shows 60 on the first tick, about 200 ms in, then one less each
                // second; the sixty-first tick passes 0 and switches to resend.
                updateCountdown(countdown--);
              }
            }
          });
        }
      }
    }, 200, 1000);
  }

  private void updateCountdown(int time) {
    if (time == 0) {
      enableResend();
    } else {
      timeHintView.setText(String.format(getResources().getString(R.string.resend_verify_code), time));
    }
  }

  private void enableResend() {
    timer.cancel();
    timeHintView.setText(R.string.resend_verify_code_hint);
    timeHintView.setTextColor(getResources().getColor(R.color.color_289BF0));
    timeHintView.setClickable(true);
    // The listener stays attached after a resend; startCountdown makes the view unclickable again
    // while it counts.
    timeHintView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        stepAction.onNext(IStepAction.STEP_SEND_CODE, null);
        startCountdown();
        clearCode();
      }
    });
  }

  private void clearCode() {
    for (TextView codeView : codeViews) {
      codeView.setText("");
      codeView.setFocusable(true);
      codeView.setFocusableInTouchMode(true);
      // The flag alone, with no input class, is the input type, the same value enableCodeInput uses.
      codeView.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
    }
    inputIndex = 0;
    if (codeViews != null && !codeViews.isEmpty()) {
      codeViews.get(0).requestFocus();
    }
  }

  /**
   * Runs once the last cell is filled, so the cells take no focus or text while the code is being
   * checked.
   */
  private void disableCodeInput() {
    for (TextView view : codeViews) {
      view.setFocusable(false);
      view.setFocusableInTouchMode(false);
      view.setInputType(InputType.TYPE_NULL);
    }
  }

  private void enableCodeInput() {
    for (TextView view : codeViews) {
      view.setFocusable(true);
      view.setFocusableInTouchMode(true);
      view.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
    }
  }

  private void submitCode() {
    // Joins the cells in order, giving one character per cell, six in all.
    StringBuilder builder = new StringBuilder();
    for (TextView view : codeViews) {
      builder.append(view.getText());
    }
    Bundle bundle = new Bundle();
    bundle.putString("_bundle_verify_code", builder.toString());
    stepAction.onNext(IStepAction.STEP_RESULT, bundle);
  }

  private boolean isActivityUnavailable() {
    return getActivity() == null || getActivity().isFinishing();
  }

  /**
   * The cast truncates toward zero: at density 2.75, 50dp gives 137.5 and returns 137.
   */
  public int dpToPx(int dp) {
    DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
    return (int) (dp * displayMetrics.density);
  }
}
