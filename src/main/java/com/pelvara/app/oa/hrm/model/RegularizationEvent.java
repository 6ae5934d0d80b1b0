/*
 * Empty type with no fields or methods, so only its type can carry meaning.
 */
package com.pelvara.app.oa.hrm.model;

public class RegularizationEvent {
}
