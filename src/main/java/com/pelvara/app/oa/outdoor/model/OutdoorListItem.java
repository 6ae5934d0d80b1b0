/*
 * Serializable summary row of an outdoor record, held in public fields that callers read and set
 * directly. The LIST_TYPE constants are plain int codes 0, 1, 2 and 4.
 */
package com.pelvara.app.oa.outdoor.model;

import com.pelvara.app.oa.core.elements.models.LabelModel;
import com.lanritor.contact.UserMeta;

import java.io.Serializable;
import java.util.List;

public class OutdoorListItem implements Serializable {
    public static final int LIST_TYPE_ALL = 0;
    public static final int LIST_TYPE_CREATE = 1;
    public static final int LIST_TYPE_RECEIVE = 2;
    public static final int LIST_TYPE_SCOPE = 4;
    /**
     * Fixed, so Java serialization keeps accepting stored instances as long as this value stays
     * the same.
     */
    private static final long serialVersionUID = -55222346292169077L;
    public long createdAt;
    public long createdById;
    public UserMeta createdByIdInfo;
    public String customer;
    public long endAt;
    public long id;
    public String leaveCoordinate;
    public String leaveExceptionDistance;
    public String leavePlace;
    public String outdoorType;
    public String place;
    public int rootStatus;
    public long startAt;
    public String startToEnd;
    public int status;
    public List<LabelModel> tagList;
    public String title;
    public String uuid;
    public int leaveException;
    /**
     * Only this instance field has an initializer, so a newly constructed item reports true here.
     */
    public boolean deviceAvailable = true;
}
