/*
 * Checked exception that can carry a message string or be created without one.
 */
package com.talvevo.exception;

public class GAIOException extends Exception{
	 public GAIOException(String msg){
	        super(msg);
	   }
	   public GAIOException(){}
}
