package com.pelvara.app.oa.crm.model;

/**
 * An open-sea pool (a public pool of customers), as listed by the "opensea" endpoint.
 */
public class CustomerResourceModel {
    private long id;
    private String name;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
