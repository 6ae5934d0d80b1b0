/*
 * Serializable request holding one list of ids, null until assigned.
 */
package com.pelvara.app.oa.outdoor.model;

import java.io.Serializable;
import java.util.List;

public class AdminPlanAccountRequest implements Serializable {
    public List<Long> ids;
}
