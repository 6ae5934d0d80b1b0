/*
 * Checked exception for an element key; key amount yields the message "amount"-->This element
 * exist.
 */
package com.pelvara.app.oa.approval.core;

/**
 * 元素项存在异常
 */
public class ElementExistException extends Exception {

	private static final String MSG = "This element exist";

	public ElementExistException(String key){
		super("\"" + key + "\"" + "-->" + MSG);
	}
}
