/*
 * Public fields for a customer check: the customer, its owner and owner info, its opensea, and
 * four contact counts; CustomerCheckingModelTypeAdapter converts it to JSON.
 */
package com.pelvara.app.oa.crm.model;

import com.lanritor.contact.UserMeta;

public class CustomerCheckingModel {

  public long customerId;
  public String customerName;
  public long owner;
  public UserMeta ownerInfo;
  public long openseaId;
  public String openseaName;

  public int customerPhoneCount;
  public int contactPhoneCount;
  public int customerQQCount;
  public int customerWeChatCount;
}
