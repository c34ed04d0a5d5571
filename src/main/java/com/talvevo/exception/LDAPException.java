/*
 * Checked exception with an optional message; GetMinConnect reports all of its connection failures
 * as this type.
 */
package com.talvevo.exception;

public class LDAPException extends Exception{
    public LDAPException(String msg){
        super(msg);
    }

    public LDAPException(){}
}
