/*
 * Exception type for the certificate distribution package; each constructor passes its reason,
 * position, optional detail, optional stack trace and optional log4j Category straight to the
 * matching PMSException constructor.
 */
package jit.pms.certdistribution;

import jit.pms.PMSException;

import org.apache.log4j.Category;

   /**
		 * 发布操作异常类
		*/
public class LDAPException extends PMSException{
	public LDAPException(String inReason,String inPostion,String inDetail,StackTraceElement[] inStackTrace,Category inLogger){
		super(inReason,inPostion,inDetail,inStackTrace,inLogger);
	}
	public LDAPException(String inReason,String inPostion,String inDetail,Category inLogger){
		super(inReason,inPostion,inDetail,inLogger);
	}
	public LDAPException(String inReason,String inPostion,Category inLogger){
		super(inReason,inPostion,inLogger);
	}
	/**
	 * The form used throughout DistributionInfo and LDAPConfig: an exception kind name, the
	 * qualified method name and a message.
	 */
	public LDAPException(String inReason,String inPostion,String inDetail){
		super(inReason,inPostion,inDetail);
	}
	public LDAPException(String inReason,String inPostion){
		super(inReason,inPostion);
	}
}
