/*
 * Checked exception carrying a reason, a position and an optional description. Constructors taking
 * a log4j Category write each given field to it at error level during construction, so the details
 * are logged even if the exception is never caught.
 */
package jit.pms;

import org.apache.log4j.Category;

public class PMSException extends Exception{
	private String m_Reason = null;
	private String m_Position = null;
	private String m_Description = null;

	public PMSException(String reason, String position)
	{
		// No message is passed to Exception, so getMessage() returns null and the details come
		// only from the getters.
		super();
		m_Reason = reason;
		m_Position = position;
	}

	public PMSException(String reason, String position, String desc)
	{
		super();
		m_Reason = reason;
		m_Position = position;
		m_Description = desc;
	}

	/**
	 * The log argument is used without a null check, so a null Category here throws
	 * NullPointerException.
	 */
	public PMSException(String reason, String position, Category log)
	{
		super();
		m_Reason = reason;
		m_Position = position;
		log.error("reason:"+reason);
		log.error("position:"+position);
	}

	public PMSException(String reason, String position, String desc,Category log)
	{
		super();
		m_Reason = reason;
		m_Position = position;
		m_Description = desc;
		log.error("reason:"+reason);
		log.error("position:"+position);
		log.error("Description:"+desc);
	}

	public PMSException(String reason, String position, String desc, StackTraceElement[] ste,Category log)
	{
		super();
		m_Reason = reason;
		m_Position = position;
		m_Description = desc;
		log.error("reason:"+reason);
		log.error("position:"+position);
		log.error("Description:"+desc);
		log.error("发生异常时Stack情况:");
		// Logs one line per stack element as class.method(file:line); ste must not be null.
		for (int i=0;i<ste.length;i++)
		{
			log.error(ste[i].getClassName()+"."+ste[i].getMethodName()+"("+ste[i].getFileName()+":"+ste[i].getLineNumber()+")");
		}
	}

	public String getReason()
	{
		return m_Reason;
	}

	public String getPosition()
	{
		return m_Position;
	}

	/**
	 * Unlike the reason and position getters, this never returns null: a missing description
	 * becomes an empty string.
	 */
	public String getDescription()
	{
		if (m_Description == null)
			return "" ;
		else
			return m_Description;
	}

}
