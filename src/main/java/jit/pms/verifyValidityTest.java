/*
 * Declares an empty public class in jit.pms with no members.
 */
package jit.pms;

public class verifyValidityTest {
}
