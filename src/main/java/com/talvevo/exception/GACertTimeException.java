/*
 * Checked exception that can carry a message string or be created without one.
 */
package com.talvevo.exception;

public class GACertTimeException extends Exception{
    public GACertTimeException(String msg){
        super(msg);
   }
   public GACertTimeException(){}
}
