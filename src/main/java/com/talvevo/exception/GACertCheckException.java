/*
 * Checked exception that can carry a message string or be created without one.
 */
package com.talvevo.exception;

public class GACertCheckException extends Exception{

    public GACertCheckException(String msg){
        super(msg);
    }

    public GACertCheckException(){}
}
