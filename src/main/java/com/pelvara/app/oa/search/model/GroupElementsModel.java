/*
 * Serializable holder for a list of search result groups.
 */
package com.pelvara.app.oa.search.model;

import java.io.Serializable;
import java.util.List;

public class GroupElementsModel implements Serializable {
    public List<SearchResultGroupModel> groupElements;
}
