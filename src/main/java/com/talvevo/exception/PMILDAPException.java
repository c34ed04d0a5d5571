/*
 * Subclass of LDAPException, so any handler catching LDAPException also catches it.
 */
package com.talvevo.exception;

public class PMILDAPException extends LDAPException{
    public PMILDAPException(String msg){
        super(msg);
  }

  public PMILDAPException(){}
}
