/*
 * Checked exception with an optional message; audit_test throws it when sending fails.
 */
package com.talvevo.exception;

public class GAAuditException extends Exception{
	 public GAAuditException(String msg){
	        super(msg);
	   }
	   public GAAuditException(){}
}
