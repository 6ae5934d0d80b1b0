// Stand-in for AOSP's vCard library (com.android.vcard.VCardParser_V21), not served nor in android-all: hands the reading (line folding, parameters, quoted-printable) on to vinnie (com.github.mangstadt:vinnie).
package com.android.vcard;

import com.github.mangstadt.vinnie.VObjectProperty;
import com.github.mangstadt.vinnie.io.Context;
import com.github.mangstadt.vinnie.io.SyntaxRules;
import com.github.mangstadt.vinnie.io.VObjectDataListener;
import com.github.mangstadt.vinnie.io.VObjectReader;
import com.github.mangstadt.vinnie.io.Warning;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

public class VCardParser_V21 extends VCardParser {

    public VCardParser_V21() {
    }

    @Override
    public void parse(InputStream is) throws IOException {
        for (VCardInterpreter interpreter : interpreters) {
            interpreter.onVCardStarted();
        }
        VObjectReader reader = new VObjectReader(new InputStreamReader(is, Charset.forName("UTF-8")), SyntaxRules.vcard());
        try {
            reader.parse(new VObjectDataListener() {
                private int depth = 0;

                @Override
                public void onComponentBegin(String name, Context context) {
                    if ("VCARD".equalsIgnoreCase(name)) {
                        depth++;
                        for (VCardInterpreter interpreter : interpreters) {
                            interpreter.onEntryStarted();
                        }
                    }
                }

                @Override
                public void onComponentEnd(String name, Context context) {
                    if ("VCARD".equalsIgnoreCase(name) && depth > 0) {
                        depth--;
                        for (VCardInterpreter interpreter : interpreters) {
                            interpreter.onEntryEnded();
                        }
                    }
                }

                @Override
                public void onProperty(VObjectProperty property, Context context) {
                    if (depth == 0) {
                        return;
                    }
                    VCardProperty vCardProperty = new VCardProperty(property.getName(),
                            property.getParameters().getMap(), property.getValue());
                    for (VCardInterpreter interpreter : interpreters) {
                        interpreter.onPropertyCreated(vCardProperty);
                    }
                }

                // The version is ignored here. AOSP's 2.1 parser rejects other vCard versions with
                // a VCardVersionException.
                @Override
                public void onVersion(String value, Context context) {
                }

                // Malformed input is dropped silently here. AOSP's parser throws a VCardException.
                @Override
                public void onWarning(Warning warning, VObjectProperty property, Exception thrown, Context context) {
                    // a malformed line is skipped
                }
            });
        } finally {
            reader.close();
        }
        for (VCardInterpreter interpreter : interpreters) {
            interpreter.onVCardEnded();
        }
    }
}
