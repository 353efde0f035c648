/*
 * Checked exception whose message is kept in its own field and can be replaced after construction
 * through the setter.
 */
package com.welvador.common;

public class InnException extends Exception {
	
	private static final long serialVersionUID = 1L;
	
	private String message;
	
	public InnException(String msg) {
		this.message = msg;
	}
	
	public String getMessage() {
		return message;
	}
	
	public void setMessage(String msg) {
		this.message = msg;
	}
	
}
