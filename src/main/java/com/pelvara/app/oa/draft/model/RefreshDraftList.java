/*
 * Declares RefreshDraftList as an empty class with no members or behavior.
 */
package com.pelvara.app.oa.draft.model;

public class RefreshDraftList {
}
