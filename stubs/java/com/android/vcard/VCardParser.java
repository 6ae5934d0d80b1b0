// Stand-in for AOSP's vCard library (com.android.vcard.VCardParser), not served nor in android-all: reads vCards and hands them to the interpreters.
package com.android.vcard;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public abstract class VCardParser {

    protected final List<VCardInterpreter> interpreters = new ArrayList<>();

    public void addInterpreter(VCardInterpreter interpreter) {
        interpreters.add(interpreter);
    }

    /**
     * Reads every vCard of the input, in UTF-8.
     */
    public abstract void parse(InputStream is) throws IOException;
}
