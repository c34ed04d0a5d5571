/*
 * Checked exception that can carry a message string or be created without one.
 */
package com.talvevo.exception;

public class GACertParseException extends Exception{
    public GACertParseException(String msg){
        super(msg);
   }
   public GACertParseException(){}
}
