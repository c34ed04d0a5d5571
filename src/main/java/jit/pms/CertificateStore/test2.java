/*
 * Declares a class with only an empty constructor.
 */
package jit.pms.CertificateStore;

public class test2 {
    public test2() {
    }

}
