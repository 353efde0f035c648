/*
 * Checked exception carrying a replaceable message, thrown when MoaDrm initialization reports an
 * expired term so callers can tell that case apart from other failures.
 */
package com.welvador.abooka.drm;

public class AbookaDrmTermExpireException extends java.lang.Exception
{
	private static final long serialVersionUID = 5067828119597732075L;
	private String message;
	
	public AbookaDrmTermExpireException(String _message) 
	{
		this.message = _message;
	}
	
	@Override
	public String getMessage() {
		return message;
	}
	
	public void setMessage(String message) {
		this.message = message;
	}
	
	
}
