/*
 * Declares a class with no fields or methods.
 */
package jit.pms.CertificateStore;


public class HTTPCertStore {

}
