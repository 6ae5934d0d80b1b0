/*
 * Holds one mutable English message string for a successful profile update.
 */
package com.pelvara.lib.account.event;

public class ProfileMessages {

    public String updateSuccessMessage = "update profile successfully";

}
