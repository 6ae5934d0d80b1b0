/*
 * Contract for a view that can show and hide a cover layout on request.
 */
package com.pelvara.app.oa.crm.view;

/**
 *  能够显示和隐藏Cover Layout
 */

public interface CanCoverLayout {
    public void showCoverLayout();
    public void hideCoverLayout();
}
