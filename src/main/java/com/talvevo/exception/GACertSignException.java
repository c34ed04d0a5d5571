/*
 * Checked exception that can carry a message string or be created without one.
 */
package com.talvevo.exception;

public class GACertSignException extends Exception{
	 public GACertSignException(String msg){
	        super(msg);
	   }
	   public GACertSignException(){}

}
