/*
 * One ranking row: a principal id and its user info, a count, an amount kept as a string, a rating
 * and an index.
 */
package com.pelvara.app.oa.crm.model;

import com.lanritor.contact.UserMeta;

import java.io.Serializable;

/**
 * 排名item
 */

public class StatisticRankItem implements Serializable {
    public int principalId;
    public int count;
    public String amount;
    public int rating;
    public int index;
    public UserMeta principalIdInfo;
}
