/*
 * An empty class, used here as the return type of getCRLEntryExtensions.
 */
package jit.pms.ACCert;

public class X509CRLEntryExtensions{
}
