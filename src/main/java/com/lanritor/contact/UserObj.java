/*
 * Person entry in the contact tree, adding profile, status and role data to Contact. Lookups go
 * through ContactManager by numeric id. initWithData copies an AddressBookModel, turning missing
 * strings into empty ones, and toJSONObject writes the same fields back under the model's key
 * names. Status and role checks compare stored strings, and most setters ignore null or empty
 * input, so they cannot clear a field.
 */
package com.lanritor.contact;

import android.text.TextUtils;

import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.utils.JsonUtils2;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserObj extends Contact {

    private static final long serialVersionUID = -6157471273194682039L;

    protected String jobTitle;
    protected String email;
    protected String phone;
    protected String status;
    protected String introduction;
    protected String sex;
    protected String root;
    protected String managerId;
    protected String qqId;
    protected String birthday;
    /**
     * Join time in milliseconds as text, or an empty string when the source value is 0.
     */
    protected String joinAt;
    /**
     * Role ids as strings; isAdmin looks for "1" and isAnnounceAdmin for "4".
     */
    protected ArrayList<String> roles;
    protected String sn;

    public static boolean isValidUser(Contact contact){

        // A non-UserObj contact or an id of 0 is not a valid user.
        return contact != null && contact instanceof UserObj && contact.id != 0;
    }

    public static UserObj currentUser(){

        long uid = ContactManager.getCurrentUserIdLong();
        return ContactManager.getInstance().getUser(uid);
    }

    public static UserObj fromUserId(long uid){

        return ContactManager.getInstance().getUser(uid);
    }

    public static UserObj fromUserId(String str){
        // A null id is looked up as 0.
        if(str == null) str = "0";
        long uid = StringUtils.toLong(str);
        return fromUserId(uid);
    }

    public static UserObj myUserObj(){
        return fromUserId(ContactManager.getCurrentUserIdLong());
    }

    @Override
    public void initWithData(AddressBookModel obj) {

        super.initWithData(obj);
        // Empty or null strings become "", which keeps the status checks from failing on null.
        this.jobTitle = TextUtils.isEmpty(obj.jobTitle)?"":obj.jobTitle;
        this.email = TextUtils.isEmpty(obj.email)?"":obj.email;
        this.phone = TextUtils.isEmpty(obj.phone)?"":obj.phone;
        this.status = TextUtils.isEmpty(obj.status)?"":obj.status;
        this.introduction = TextUtils.isEmpty(obj.introduction)?"":obj.introduction;
        this.sex = TextUtils.isEmpty(obj.sex)?"":obj.sex;
        // Stored via String.valueOf; isRoot later matches only the text "true".
        this.root = String.valueOf(obj.root);
        this.managerId = String.valueOf(obj.managerId);
        this.qqId = TextUtils.isEmpty(obj.qq)?"":obj.qq;
        this.birthday = TextUtils.isEmpty(obj.birthday)?"":obj.birthday;
        this.joinAt = obj.joinedAt == 0?"":String.valueOf(obj.joinedAt);
        // roles is always a fresh list; source ids 1 and 4 become "1" and "4", making isAdmin and
        // isAnnounceAdmin true.
        this.roles = new ArrayList<>();
        if(obj.roles != null && obj.roles.length > 0){
            for (int role : obj.roles){
                roles.add(String.valueOf(role));
            }
        }
        // sn is copied without the empty-string normalization, so it may be null.
        this.sn = obj.sn;
    }

    @Override
    public JSONObject toJSONObject() {

        JSONObject json = super.toJSONObject();
        JsonUtils2.putObject(json, "jobTitle", jobTitle);
        JsonUtils2.putObject(json, "email", email);
        JsonUtils2.putObject(json, "phone", phone);
        JsonUtils2.putObject(json, "status", status);
        JsonUtils2.putObject(json, "introduction", introduction);
        JsonUtils2.putObject(json, "sex", sex);
        JsonUtils2.putObject(json, "root", root);
        JsonUtils2.putObject(json, "managerId", managerId);
        // qqId is written as qq and joinAt as joinedAt, both as the stored strings.
        JsonUtils2.putObject(json, "qq", qqId);
        JsonUtils2.putObject(json, "birthday", birthday);
        JsonUtils2.putObject(json, "joinedAt", joinAt);
        JsonUtils2.putObject(json, "roles", new JSONArray(roles));
        JsonUtils2.putObject(json, "sn", sn);
        return json;
    }

    @Override
    public Object clone() {

        // super.clone copies field references; roles gets its own list so changing the clone's
        // roles leaves the original untouched.
        UserObj obj = (UserObj)super.clone();
        if(obj != null){
            obj.roles = new ArrayList<>();
            obj.roles.addAll(roles);
        }
        return obj;
    }

    public boolean isCurrentUser(){

        // Compares with the account's user id parsed to a long.
        return (getId() == StringUtils.toLong(Account.getInstance().getUserId()));
    }

    public boolean isBlocked(){
        return status.equals("2");
    }

    public boolean isDeleted(){
        // Status "5" also counts as deleted here, so isUserVisible hides such users.
        return status.equals("3")||status.equals("5");
    }

    public boolean isUnActivated(){
        return status.equals("0");
    }

    public boolean isActivated(){
        return status.equals("1");
    }

    public boolean isAdmin(){
        return roles.contains("1");
    }

    public boolean isRoot(){
        return root.equals("true");
    }

    public boolean isAnnounceAdmin(){

        return roles.contains("4");
    }

    public boolean isUserVisible(){
        return !isDeleted();
    }

    // getters
    public String getJobTitle() {
        return jobTitle;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getStatus() {
        return status;
    }

    public String getIntroduction() {
        return introduction;
    }

    public String getSex() {
        return sex;
    }

    public String getRoot() {
        return root;
    }

    public String getManagerId() {
        return managerId;
    }

    public String getQqId() {
        return qqId;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getJoinAt() {
        return joinAt;
    }

    public String getSn() {
        return sn;
    }

    public ArrayList<String> getRoles() {
        return roles;
    }

    /**
     * Writes ids without quotes: roles "1" and "4" give [1,4], unlike toJSONObject, which stores
     * them as strings.
     */
    public String getRolesAsJsonString(){

        StringBuilder builder = new StringBuilder();
        builder.append("[");
        for(int i=0; i < roles.size(); ++i){
            if(i != 0){
                builder.append(",");
            }
            builder.append(roles.get(i));
        }
        builder.append("]");
        return builder.toString();
    }

    // setters
    public void setStatus(String status) {
        // Null or empty input is ignored, so this and the other setters here, except
        // setIntroduction, cannot clear a value.
        if(status != null && status.length() > 0){
            this.status = status;
        }
    }

    public void setJoinAt(String joinAt) {
        if(joinAt != null && joinAt.length() > 0){
            this.joinAt = joinAt;
        }
    }

    public void setJobTitle(String jobTitle) {
        if(jobTitle != null && jobTitle.length() > 0){
            this.jobTitle = jobTitle;
        }
    }

    public void setRoles(ArrayList<String> roles){
        // Copies the list, so later changes to the argument do not reach this object; null is
        // ignored.
        if(roles != null){
            this.roles = new ArrayList<String>();
            this.roles.addAll(roles);
        }
    }

    public void setPhone(String phone) {
        if(phone != null && phone.length() > 0){
            this.phone = phone;
        }
    }

    public void setEmail(String email) {
        if(email != null && email.length() > 0){
            this.email = email;
        }
    }

    public void setQqId(String qqId) {
        if(qqId != null && qqId.length() > 0){
            this.qqId = qqId;
        }
    }

    public void setIntroduction(String introduction) {
        if(introduction != null){
            this.introduction = introduction;
        }
    }

    public void setBirthday(String birthday) {
        if(birthday != null && birthday.length() > 0){
            this.birthday = birthday;
        }
    }

    /**
     * Creates the list if needed and adds "1" only once; remove with a String argument removes the
     * first matching element, not an index.
     */
    public void setAdmin(boolean admin){
        if(this.roles == null){
            this.roles = new ArrayList<>();
        }
        if(admin){
            if(!this.roles.contains("1")){
                this.roles.add("1");
            }
        }else {
            this.roles.remove("1");
        }
    }
}
