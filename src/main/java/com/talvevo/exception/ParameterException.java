/*
 * Checked exception that can carry a message string or be created without one.
 */
package com.talvevo.exception;

public class ParameterException extends Exception{
	public ParameterException(String msg){
		super(msg);
  }
  public ParameterException(){}
}
