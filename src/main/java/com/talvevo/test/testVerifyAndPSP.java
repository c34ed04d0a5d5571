/*
 * Empty class with no members, so it declares nothing that runs.
 */
package com.talvevo.test;

public class testVerifyAndPSP {
}
