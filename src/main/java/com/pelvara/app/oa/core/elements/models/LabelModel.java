package com.pelvara.app.oa.core.elements.models;

import android.graphics.Color;
import android.text.TextUtils;

import java.io.Serializable;

/**
 * A label (tag) of the company, as the "tag" list gives it: id, name and colour ("#RRGGBB").
 */
public class LabelModel implements Serializable {

    private long id;
    private String name;
    private String color;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** The colour as a colour int; grey when the label has none. */
    public int getColorInt() {
        if (TextUtils.isEmpty(color)) {
            return Color.GRAY;
        }
        return Color.parseColor(color);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LabelModel && ((LabelModel) o).id == id;
    }

    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }
}
