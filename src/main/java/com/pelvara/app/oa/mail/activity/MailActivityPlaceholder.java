/*
 * Empty public class with no fields, constructors or methods.
 */
package com.pelvara.app.oa.mail.activity;

public class MailActivityPlaceholder {
}
