/*
 * Checked exception that can carry a message string or be created without one.
 */
package com.talvevo.exception;

public class GAPrivilegeExcepion extends Exception {
	public GAPrivilegeExcepion(String msg){
		  super(msg);
	  }
	public GAPrivilegeExcepion(){}
}
