/*
 * Stores seven values (issuer, holder, start date, end date and serial number strings, a
 * two-dimensional String role table and a revoke flag), each read and written through its own
 * getter and setter with no validation or conversion.
 */
package com.talvevo.attr;

public class GAACInfo {
	private String gaACIssuer = null;
	private String gaACHolder;
	private String gaACStartDate;
	private String gaACEndDate;
	private String gaACSerialNumber;
	private String[][] gaACRoles;
	private boolean gaACRevoke;
	
	/**
	 * A new instance has every string and the role table null and the revoke flag false, so any
	 * getter may return null until its setter runs.
	 */
	public GAACInfo(){
		gaACHolder = null;
		gaACStartDate = null;
		gaACEndDate = null;
		gaACSerialNumber = null;
		gaACRoles = null;
		gaACRevoke = false;
	}
	
	public String getGAACEndDate() {
		return gaACEndDate;
	}
	public String getGAACHolder() {
		return gaACHolder;
	}
	public String getGAACIssuer(){
		return gaACIssuer;
	}
	public boolean getGAACRevoke() {
		return gaACRevoke;
	}
	/**
	 * Returns the stored array itself, so a caller's changes to it also change this object.
	 */
	public String[][] getGAACRoles() {
		return gaACRoles;
	}
	public String getGAACSerialNumber() {
		return gaACSerialNumber;
	}
	public String getGAACStartDate() {
		return gaACStartDate;
	}
	public void setGAACEndDate(String gaACEndDate) {
		this.gaACEndDate = gaACEndDate;
	}
	public void setGAACHolder(String gaACHolder) {
		this.gaACHolder = gaACHolder;
	}
	public void setGAACIssuer(String gaACIssuer) {
		this.gaACIssuer = gaACIssuer;
	}
	public void setGAACRevoke(boolean gaACRevoke) {
		this.gaACRevoke = gaACRevoke;
	}
	/**
	 * Keeps the caller's array reference rather than a copy.
	 */
	public void setGAACRoles(String[][] gaACRoles) {
		this.gaACRoles = gaACRoles;
	}
	public void setGAACSerialNumber(String gaACSerialNumber) {
		this.gaACSerialNumber = gaACSerialNumber;
	}
	public void setGAACStartDate(String gaACStartDate) {
		this.gaACStartDate = gaACStartDate;
	}
}
