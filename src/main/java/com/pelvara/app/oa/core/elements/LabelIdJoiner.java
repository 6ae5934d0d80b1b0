/*
 * Joins the ids of a label list into one string, putting the delimiter only between entries.
 */
package com.pelvara.app.oa.core.elements;

import com.pelvara.app.oa.core.elements.models.LabelModel;

import java.util.List;

public class LabelIdJoiner {

    public static String join(List<LabelModel> models, String delimiter) {
        StringBuilder builder = new StringBuilder();
        for (LabelModel model : models) {
            // The delimiter is added only once the builder holds text, so ids a, b, c with ","
            // give "a,b,c", and an empty list gives "".
            if (builder.length() > 0) {
                builder.append(delimiter);
            }
            builder.append(model.getId());
        }
        return builder.toString();
    }
}
