/*
 * Declares an empty class with no fields or methods.
 */
package com.pelvara.lib.account.event;

public class AccountFlags {

}
