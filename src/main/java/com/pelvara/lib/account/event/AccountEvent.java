/*
 * Declares an empty account event class with no fields or methods.
 */
package com.pelvara.lib.account.event;

public class AccountEvent {

}
