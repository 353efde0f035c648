/*
 * Holds a cancel flag that one thread sets and another polls, either by reading isCancel or by
 * calling checkCancel to unwind with an InnThreadStopException. Init clears the flag so the object
 * can be reused.
 */
package com.welvador.common.util;

public class InnThreadStopDataUtil {
	
	/**
	 * volatile makes a set from one thread visible to a polling thread without locking.
	 */
	private volatile boolean isCancel;
	
	public InnThreadStopDataUtil() { 
		isCancel = false;
	}
	
	public void Init() {
		isCancel = false;
	}
	
	public void setCancel() {		
		isCancel = true;
	}
	
	public boolean isCancel() {
		return isCancel;
	}
	
	public void checkCancel() throws Exception {
		if(isCancel)
			throw new InnThreadStopException("force thread stop");
	}
	
	
	public static class InnThreadStopException extends Exception {

		private static final long serialVersionUID = 4387939904251233596L;

		/**
		 * The message lives in this field, not in the Exception base class, so getMessage returns
		 * it and setMessage can change it after the exception is thrown.
		 */
		private String message = null;
		public InnThreadStopException(String message) {
			this.message = message;
		}
		
		@Override
		public String getMessage() {
			return message;
		}

		public void setMessage(String message) {
			this.message = message;
		}

	}
	
}
