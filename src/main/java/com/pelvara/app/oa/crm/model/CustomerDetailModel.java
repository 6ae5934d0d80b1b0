/*
 * Public-field customer detail: ids, name, owner and owner info, five record counts, operation
 * strings, location data and a float score; CustomerDetailModelTypeAdapter maps it to JSON.
 */
package com.pelvara.app.oa.crm.model;

import com.pelvara.app.oa.outdoor.model.PoiData;
import com.lanritor.contact.UserMeta;

import java.util.List;

public class CustomerDetailModel {

  public long id;
  public String name;
  public long owner;
  public int contactCount;
  public int opportunityCount;
  public int jointCount;
  public int contractCount;
  public int dealApprovalCount;
  public List<String> operations;
  public UserMeta ownerInfo;
  public PoiData poiData;
  public long openseaId;
  public float customerScore;
}
