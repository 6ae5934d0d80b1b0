/*
 * Callbacks through which DraftHelper's dialogs report the user's draft choice.
 */
package com.pelvara.app.oa.draft;

public interface DraftActionListener {
    void saveAsDraft();

    void saveChanges();

    void discardChanges();

    void deleteDraft();
}
