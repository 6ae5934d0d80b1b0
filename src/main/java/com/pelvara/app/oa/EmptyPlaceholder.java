/*
 * Declares an empty class with no fields or methods.
 */
package com.pelvara.app.oa;

public class EmptyPlaceholder {
}
