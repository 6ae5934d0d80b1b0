/*
 * Flat data holder for one address book entry. It has public fields with no accessors or logic,
 * arrays for user ids and roles, and it implements java.io.Serializable.
 */
package com.lanritor.contact;

import java.io.Serializable;

public class AddressBookModel implements Serializable {

    public String email;
    public String avatar;
    public String sn;
    public long userIds[];
    public String qq;
    public String fullname;
    public String type;
    public boolean root;
    public String sex;
    public String jobTitle; // 职位
    public String phone; //固定电话
    public String mobile; // 移动电话
    public long id;
    public long managerId;
    public int roles[];
    public String status;
    public long weight;
    public String birthday;
    public long joinedAt; // 入职时间
    public long parentId;
    public String introduction;
    public boolean hide;

}
