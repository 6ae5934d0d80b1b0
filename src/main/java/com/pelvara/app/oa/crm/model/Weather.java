/*
 * Weather entry that bundles an id, a condition text, a drawable resource id and a hint, all set
 * through one constructor.
 */
package com.pelvara.app.oa.crm.model;

public class Weather {

    public int id;
    public String weather;
    public int drawableId;
    public String hint;

    public Weather(int id, String weather, int drawableId, String hint) {
        this.id = id;
        this.weather = weather;
        this.drawableId = drawableId;
        this.hint = hint;
    }
}
