/*
 * Carries a reason, a position and an optional description for failures in the certificate store
 * package, or else a plain message. The constructors that take a log4j Category also write each
 * given field to it at error level. Only the message constructor passes text to Exception, so the
 * others leave getMessage null. getDescription turns a missing description into an empty string.
 */
package jit.pms.CertificateStore;

import org.apache.log4j.Category;

public class CertStoreException extends Exception {
	private String m_Reason = null;
	private String m_Position = null;
	private String m_Description = null;

	public CertStoreException(String message) {
		super(message);
	}

	public CertStoreException(String reason, String position) {
		m_Reason = reason;
		m_Position = position;
	}

	public CertStoreException(String reason, String position, String desc) {
		m_Reason = reason;
		m_Position = position;
		m_Description = desc;
	}

	public CertStoreException(String reason, String position, Category log) {
		m_Reason = reason;
		m_Position = position;
		log.error("reason:" + reason);
		log.error("position:" + position);
	}

	public CertStoreException(String reason, String position, String desc,
			Category log) {
		m_Reason = reason;
		m_Position = position;
		m_Description = desc;
		log.error("reason:" + reason);
		log.error("position:" + position);
		log.error("Description:" + desc);
	}

	public String getReason() {
		return m_Reason;
	}

	public String getPosition() {
		return m_Position;
	}

	public String getDescription() {

		if (m_Description == null) {
			return "";
		} else {
			return m_Description;
		}

	}

}
