/*
 * Subclass of LDAPException, so any handler catching LDAPException also catches it.
 */
package com.talvevo.exception;

public class PKILDAPException extends LDAPException{
    public PKILDAPException(String msg){
        super(msg);
    }

    public PKILDAPException(){}
}
