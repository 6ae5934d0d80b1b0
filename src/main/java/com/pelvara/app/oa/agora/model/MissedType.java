/*
 * Pairs a type code with an amount.
 */
package com.pelvara.app.oa.agora.model;

public class MissedType {
    public int type;
    public int amount;
}
