// Stand-in for AOSP's vCard library (com.android.vcard.VCardInterpreter), not served nor in android-all: receives what a VCardParser reads.
package com.android.vcard;

public interface VCardInterpreter {

    /** Before the first vCard of the input. */
    void onVCardStarted();

    /** After the last vCard of the input. */
    void onVCardEnded();

    /** At BEGIN:VCARD. */
    void onEntryStarted();

    /** At END:VCARD. */
    void onEntryEnded();

    void onPropertyCreated(VCardProperty property);
}
