/*
 * Signals that a directory search hit a referral.
 */
package jit.pms.CertificateStore;

public class ReferException extends Exception {

    public ReferException() {
    }

    public ReferException(String message) {
        super(message);
    }
}
