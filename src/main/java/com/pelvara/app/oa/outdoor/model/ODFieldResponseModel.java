/*
 * Serializable holder carrying one string result value.
 */
package com.pelvara.app.oa.outdoor.model;

import java.io.Serializable;

public class ODFieldResponseModel implements Serializable {

    public String result;

}
