/*
 * Event with two kinds, created only through the static factories because the constructor is
 * private. A create event carries the number items and the keys of the math elements that depend
 * on them. A calculate event carries the single key whose value changed, and the is-methods tell
 * the two kinds apart.
 */
package com.pelvara.app.oa.approval.event;

import com.pelvara.app.oa.approval.core.ApprovalFormItem;

import java.util.List;

public class MathEvent {
    /**
     * Defaults to empty, so getKey on a create event returns "" rather than null.
     */
    private String _key = "";
    private int _status;
    public List<String> mMathElementKeys;
    public List<ApprovalFormItem> numList;

    private static final int MATH_EVENT_TYPE_CREATE = 0;
    private static final int MATH_EVENT_TYPE_CALCULATE = 1;

    private MathEvent(int status){
        this._status = status;
    }

    public boolean isCreate(){
        return _status == MATH_EVENT_TYPE_CREATE;
    }

    public boolean isCalculate(){
        return _status == MATH_EVENT_TYPE_CALCULATE;
    }

    /**
     * False whenever mMathElementKeys is null, which is the case for every calculate event, since
     * buildCalculate never sets it.
     */
    public boolean isSelfMsg(String key){
        return mMathElementKeys != null && mMathElementKeys.contains(key);
    }

    public String getKey() {
        return _key;
    }

    public static MathEvent buildCreate(List<ApprovalFormItem> numList, List<String> mathElementKeys){
        MathEvent event = new MathEvent(MATH_EVENT_TYPE_CREATE);
        event.numList = numList;
        event.mMathElementKeys = mathElementKeys;
        return event;
    }

    public static MathEvent buildCalculate(String key){
        MathEvent event = new MathEvent(MATH_EVENT_TYPE_CALCULATE);
        event._key = key;
        return event;
    }
}
