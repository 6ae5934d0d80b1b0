/*
 * Serializable holder carrying a single boolean result flag.
 */
package com.pelvara.app.oa.outdoor.model;

import java.io.Serializable;

public class ODFieldStopResponseModel implements Serializable {
    public boolean result;
}
