/*
 * Plain data holder that groups a list of Filter items with a name, title and type; the
 * three-argument constructor leaves title null.
 */
package com.pelvara.app.oa.crm.condition;

import com.pelvara.app.oa.crm.model.Filter;

import java.util.List;

public class FilterQuery {
    public List<Filter> filters;
    public String name;
    public String title;
    public String type;

    public FilterQuery() {
    }

    public FilterQuery(List<Filter> filters, String name, String type) {
        this.filters = filters;
        this.name = name;
        this.type = type;
    }
}
