/*
 * Serializable response holding a single int total, zero until set.
 */
package com.pelvara.app.oa.outdoor.model;

import java.io.Serializable;

public class CountResponseModel implements Serializable {
    public int total;
}
