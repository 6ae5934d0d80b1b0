// Stand-in for AOSP's vCard library (com.android.vcard.VCardProperty), not served nor in android-all: one property line of a vCard (name, parameters, value).
package com.android.vcard;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class VCardProperty {

    private final String name;

    private final Map<String, List<String>> parameters;

    private final String rawValue;

    VCardProperty(String name, Map<String, List<String>> parameters, String rawValue) {
        this.name = name == null ? "" : name.toUpperCase(Locale.US);
        this.parameters = parameters;
        this.rawValue = rawValue == null ? "" : rawValue;
    }

    String getName() {
        return name;
    }

    /** The value as it stands in the vCard (decoded, still escaped). */
    String getRawValue() {
        return rawValue;
    }

    /** Values of the named parameter, upper-cased. */
    List<String> getParameter(String parameterName) {
        List<String> values = new ArrayList<>();
        for (Map.Entry<String, List<String>> entry : parameters.entrySet()) {
            if (parameterName.equalsIgnoreCase(entry.getKey())) {
                values.addAll(entry.getValue());
            }
        }
        return values;
    }

    /**
     * The TYPE values, including the bare ones of vCard 2.1 ("TEL;CELL:...") and comma lists,
     * upper-cased.
     */
    List<String> getTypes() {
        List<String> types = new ArrayList<>();
        for (Map.Entry<String, List<String>> entry : parameters.entrySet()) {
            if (entry.getKey() == null || "TYPE".equalsIgnoreCase(entry.getKey())) {
                for (String value : entry.getValue()) {
                    for (String type : value.split(",")) {
                        if (!type.trim().isEmpty()) {
                            types.add(type.trim().toUpperCase(Locale.US));
                        }
                    }
                }
            }
        }
        return types;
    }
}
