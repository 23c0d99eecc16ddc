/*
 * Checked exception whose only constructor fixes the message to a debug-mode notice.
 */
package com.brilanex.app_sdk.model;

public class WebHelper$DebugModeException extends Exception{
	private static final long serialVersionUID = 2841735008657022909L;

	 public WebHelper$DebugModeException() {
	        super("Server is in debug mode");
	    }
	}
