/*
 * Serializable wrapper carrying a single boolean result flag, false by default.
 */
package com.pelvara.app.oa.outdoor.model;

import java.io.Serializable;

public class RequestResultModel implements Serializable {
    public boolean result;
}
