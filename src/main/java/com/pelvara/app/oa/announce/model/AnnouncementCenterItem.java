/*
 * Serializable pair of a title and a nullable Long id.
 */
package com.pelvara.app.oa.announce.model;

import java.io.Serializable;

public class AnnouncementCenterItem implements Serializable {

    public String title;
    public Long id;

}
