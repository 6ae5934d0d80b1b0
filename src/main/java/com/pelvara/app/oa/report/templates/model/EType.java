/*
 * Turns a template element's type string into an enum constant, which Template.initDefault uses to
 * decide whether to copy simple or composite content.
 */
package com.pelvara.app.oa.report.templates.model;

public enum EType {
    TEXTAREA, DATE, AMOUNT, NUMBER, DATETIME, SELECT, CHECKBOX, RADIO, CONTACT, ASSOCIATE, UNKNOWN;

    /**
     * Matching is exact and case-sensitive; any other string, including "contact" and "associate",
     * gives UNKNOWN, and a null type throws NullPointerException when the switch runs on it.
     */
    public static EType map(String type) {
        EType etype = UNKNOWN;

        switch (type) {
            case "textarea":
                etype = TEXTAREA;
                break;
            case "number":
                etype = NUMBER;
                break;
            case "date":
                etype = DATE;
                break;
            case "datetime":
                etype = DATETIME;
                break;
            case "amount":
                etype = AMOUNT;
                break;
            case "radio":
                etype = RADIO;
                break;
            case "checkbox":
                etype = CHECKBOX;
                break;
            case "select":
                etype = SELECT;
                break;
        }

        return etype;
    }
}
