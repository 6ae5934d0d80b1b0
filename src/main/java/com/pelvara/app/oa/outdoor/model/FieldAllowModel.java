package com.pelvara.app.oa.outdoor.model;

import java.io.Serializable;

/**
 * Answer of outdoorTraceConfig/isUserAllow: whether the user may use the trace, and else why.
 */
public class FieldAllowModel implements Serializable {

    private boolean result;
    private String message;

    public boolean isResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }
}
