/*
 * Checked exception for an element key; key amount yields the message "amount"-->This element
 * doesn't exist.
 */
package com.pelvara.app.oa.approval.core;

/**
 * 元素项不存在异常
 */
public class ElementNotExistException extends Exception {

	private static final String MSG = "This element doesn't exist";

	public ElementNotExistException(String key){
		super("\"" + key + "\"" + "-->" + MSG);
	}
}
