/*
 * Serializable holder for a saved link's url and title, both optional strings.
 */
package com.pelvara.app.oa.collection.model;

import java.io.Serializable;

public class CollectionLinksObject implements Serializable{

    public String url;
    public String title;
}
