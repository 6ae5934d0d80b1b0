/*
 * Contract for an input view that checks its own content and reports the result as a boolean.
 */
package com.pelvara.app.oa.crm.view;

public interface CanVerifyView {
    /**
     * verify input
     */
    boolean verify();

}
