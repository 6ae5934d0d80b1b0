// Stand-in for AOSP's vCard library (com.android.vcard.VCardConfig), not served nor in android-all: the vCard type flags.
package com.android.vcard;

public final class VCardConfig {

    /** vCard 2.1 with the western order of name and address parts. */
    public static final int VCARD_TYPE_DEFAULT = 0;

    private VCardConfig() {
    }
}
