/*
 * Supports cooperative cancellation: another thread calls requestStop, and the worker calls
 * checkStop at points where it can stop, which throws InnThreadStopException once the volatile
 * flag is set. Nothing here clears the flag, so every later check throws as well.
 */
package com.welvador.abookalib.util;

public final class InnThreadStopDataUtil {

	private volatile boolean stopRequested = false;
	
	public final void requestStop() {
		
		stopRequested = true;
		
	}
	
	public final void checkStop() throws Exception {
		
		if (stopRequested) throw new InnThreadStopException("force thread stop");
		
	}

	public static class InnThreadStopException extends Exception {

		private static final long serialVersionUID = 4387939904251233596L;
		
		private String message = "";
		
		public InnThreadStopException(String stopMessage) {
			
			super();
			message = stopMessage;
			
		}
		
		@Override
		public String getMessage() {
			
			return message;
			
		}
		
	}

}
