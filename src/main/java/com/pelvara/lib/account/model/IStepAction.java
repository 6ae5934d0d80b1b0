/*
 * Lets a multi-step flow advance, passing the current step constant (1 to 4) and its data.
 */
package com.pelvara.lib.account.model;

import android.os.Bundle;

public interface IStepAction {

    int STEP_START = 1;
    int STEP_VERIFY = 2;
    int STEP_SEND_CODE = 3;
    int STEP_RESULT = 4;


    /**
     * 步操骤进行下一个步骤
     */
    void onNext(int curStep, Bundle data);
}
