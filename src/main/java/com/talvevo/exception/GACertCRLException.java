/*
 * Checked exception that can carry a message string or be created without one.
 */
package com.talvevo.exception;

public class GACertCRLException extends Exception{
    public GACertCRLException(String msg){
        super(msg);
   }
   public GACertCRLException(){}
}
