/*
 * Derives a four-character user type code from an X.509 certificate's subject DN and two of its
 * extensions, measured against a caller-set local code and application code. The caller sets the
 * certificate, localCode and appCode first; genCertCode then runs parserDN, which may reorder the
 * DN, tokenizes it on commas, fills the shared gax fields through forwardParser or reverseParser
 * depending on whether CN precedes C, and finally reads gaxPost and policeType from extensions.
 * The first digit comes from comparing the ST value with localCode, the rest from the L, O and OU
 * values, from policeType against appCode, and from isLeader. getUsertypeCode and
 * getCommonUserTypeCode append suffixes to that code.
 */
package com.talvevo.attr;

import com.talvevo.exception.GACertParseException;

import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.Logger;

public class GenGACode{
	/**
	 * Starts empty; parserDN stores here the DN text the field parsers read, either the
	 * certificate's own string or a reordered copy.
	 */
	private String subjectDn;
	/**
	 * Must be set through setx509 before parserDN, genCertCode or any getkz method, which all read
	 * it without a null check.
	 */
	private X509Certificate gax509Certificate = null;
	private String gax509Fun = "";
	private String gax509Work = "";
	/**
	 * gaxPost and policeType are filled from certificate extensions at the end of parserDN, after
	 * the DN fields.
	 */
	private String gaxPost = "";
	/**
	 * The DN fields start empty and are only overwritten when a matching component is found, so a
	 * later parse keeps earlier values for components the new DN lacks.
	 */
	private String gaxLCity="";
	private String gaxLCounty="";
	private String gaxOU78="";
	private String gaxOU9a="";
	private String gaxOUbc="";
	private String policeType="";
	/**
	 * appCode and localCode come only from their setters; genCertCode rejects them when empty and
	 * compares slices of them with the parsed fields.
	 */
	private String appCode = "";
	private String localCode = "";
	private String gaxS ="";
	
	Logger logger = Logger.getLogger("pmsLogger");

	public GenGACode(){
		subjectDn = "";
	}
	
	/*
		解析以CN开头的DN的属性段
	*/
	private void forwardParser(Vector tempPartDN) throws GACertParseException{
		try{
			for(int i=0;i<tempPartDN.size();i++)
			{
				String tempgax = (String)tempPartDN.get(i);
				String tempgax1;
				// Components are matched anywhere in the trimmed token, in either case and with an
				// optional space before the equals sign; an OU token also consumes the next token,
				// its own value going to gaxOUbc and the next one to gaxOU9a.
				if(tempgax.indexOf("OU=")>-1||tempgax.indexOf("ou=")>-1||tempgax.indexOf("OU =")>-1||tempgax.indexOf("ou =")>-1)
				{
					// If an OU or L token is last in the list, get(i+1) throws and the catch below
					// reports GACertParseException.
					tempgax1 = (String)tempPartDN.get(i+1);
					gaxOUbc = tempgax.substring(tempgax.indexOf("=")+1,tempgax.length());
					gaxOU9a = tempgax1.substring(tempgax1.indexOf("=")+1,tempgax1.length());
					// Skips the token just consumed so it is not matched again.
					i++;
				}else if(tempgax.indexOf("O=")>-1||tempgax.indexOf("o=")>-1||tempgax.indexOf("O =")>-1||tempgax.indexOf("o =")>-1)
				{
					gaxOU78 = tempgax.substring(tempgax.indexOf("=")+1,tempgax.length());
				}else if(tempgax.indexOf("L=")>-1||tempgax.indexOf("l=")>-1||tempgax.indexOf("L =")>-1||tempgax.indexOf("l =")>-1)
				{
					// In this order the first L value is the county and the following token holds
					// the city.
					gaxLCounty = tempgax.substring(tempgax.indexOf("=")+1,tempgax.length());
					tempgax1 = (String)tempPartDN.get(i+1);
					gaxLCity = tempgax1.substring(tempgax1.indexOf("=")+1,tempgax1.length());
					i++;
				}
				else if(tempgax.indexOf("ST=")==0||tempgax.indexOf("st=")==0||tempgax.indexOf("ST =")==0||tempgax.indexOf("st =")==0)
				{
					gaxS = tempgax.substring(tempgax.indexOf("=")+1,tempgax.length());
				}

			}
		}
		catch(Exception e)
		{
			logger.error("无法正确解析该身份证书"+e.toString());
			throw new GACertParseException("无法正确解析该身份证书");
		}
	}

	
	private  String genCertCode() throws GACertParseException{
		// parserDN runs on every call, so the certificate is re-read each time and policeType and
		// gaxPost are in place before the checks below.
		parserDN();
		// Fields start as empty strings, so a missing ST, L or OU component or an unset appCode or
		// localCode fails these checks before any comparison.
		if(gaxS == null || gaxS.equals(""))
			throw new GACertParseException("证书不符合公安标准！");	// 省部
		if(gaxLCity == null || gaxLCity.equals(""))
			throw new GACertParseException("证书不符合公安标准！");	// 地市
		if(gaxLCounty == null || gaxLCounty.equals(""))
			throw new GACertParseException("证书不符合公安标准！");	// 县市区
		if(gaxOU78 == null || policeType.equals(""))
			throw new GACertParseException("证书不符合公安标准！");	// 警种
		if(gaxOU9a == null || gaxOU9a.equals(""))
			throw new GACertParseException("证书不符合公安标准！");	// 子警种
		if(gaxOUbc == null || gaxOUbc.equals(""))
			throw new GACertParseException("证书不符合公安标准！");
		if(appCode == null || appCode.equals(""))
			throw new GACertParseException("请设置应用代码！");	// 业务应用
		if(localCode == null || localCode.equals(""))
			throw new GACertParseException("请设置本地码！");	// 本地码

		// ST value 01 takes the 1xxx branch whatever localCode holds; for example gaxOU78 "00"
		// with gaxPost "0001" gives "1111".
		if(gaxS.equals("01"))
		{
			// Here the second character is 1 for O value 00, 2 when policeType equals appCode's
			// first two characters, and 3 otherwise.
			if(gaxOU78.equals("00"))
			{
				if(isLeader(gaxPost)) return "1111";
				else return "1133";
			}
			// 本警种业务
			else if(policeType.equals(appCode.substring(0,2)))
			{
				if(gaxOU9a.equals("00"))
				{
					if(isLeader(gaxPost)) return "1121";
					else return "1123";
				}
				else if(gaxOUbc.equals("00"))
				{
					if(isLeader(gaxPost)) return "1122";
					else return "1123";
				}
				else return "1123";
			}
			else	// 非本警种业务
			{
				if(gaxOU9a.equals("00"))
				{
					if(isLeader(gaxPost)) return "1131";
					else return "1133";
				}
				else if(gaxOUbc.equals("00"))
				{
					if(isLeader(gaxPost)) return "1132";
					else return "1133";
				}
				else return "1133";
			}
		} else	
		// 	省外人员
		if(!gaxS.equals(localCode.substring(0,2)) && !localCode.substring(0,2).equals("01"))
		{
			// 统一查询
			if((gaxLCity + gaxLCounty).equals("0000"))
			{
				if(gaxOU78.equals("00"))
				{
					if(isLeader(gaxPost)) return "3111";
					else return "3133";
				}
				// 本警种业务
				else if(policeType.equals(appCode.substring(0,2)))
				{
					if(gaxOU9a.equals("00"))
					{
						if(isLeader(gaxPost)) return "3121";
						else return "3123";
					}
					else if(gaxOUbc.equals("00"))
					{
						if(isLeader(gaxPost)) return "3122";
						else return "3123";
					}
					else return "3123";
				}
				else	// 非本警种业务
				{
					// In this branch only gaxOU9a is tested; gaxOUbc does not change the result.
					if(gaxOU9a.equals("00"))
					{
						if(isLeader(gaxPost)) return "3131";
						else return "3133";
					}
					else return "3133";
				}
			} else
			if(gaxLCounty.equals("00") && gaxOU78.equals("00"))
			{
				if(isLeader(gaxPost)) return "3211";
				else return "3233";
			}
			else
			// 本警种业务
			if(policeType.equals(appCode.substring(0,2)))
			{
				if(gaxOU9a.equals("00"))
				{
					if(isLeader(gaxPost)) return "3221";
					else return "3223";
				}
				else if(gaxOUbc.equals("00"))
				{
					if(isLeader(gaxPost)) return "3222";
					else return "3223";
				}
				else return "3223";
			}
			else	// 非本警种业务
			{
				if(gaxOU9a.equals("00"))
				{
					if(isLeader(gaxPost)) return "3231";
					else return "3233";
				}
				else return "3233";
			}
		}
		else
		// 	省内人员
		{
			// 统一查询
			if((gaxLCity + gaxLCounty).equals("0000"))
			{
				// Reached when gaxS matches localCode's first two characters or localCode starts
				// with 01, and both L values are 00, which leads to the 21xx codes.
				if(gaxOU78.equals("00"))
				{
					if(isLeader(gaxPost)) return "2111";
					else return "2133";
				}
				// 本警种业务
				else if(policeType.equals(appCode.substring(0,2)))
				{
					if(gaxOU9a.equals("00"))
					{
						if(isLeader(gaxPost)) return "2121";
						else return "2123";
					}
					else if(gaxOUbc.equals("00"))
					{
						if(isLeader(gaxPost)) return "2122";
						else return "2123";
					}
					else return "2123";
				}
				else	// 非本警种业务
				{
					if(gaxOU9a.equals("00"))
					{
						if(isLeader(gaxPost)) return "2131";
						else return "2133";
					}
					else if(gaxOUbc.equals("00"))
					{
						if(isLeader(gaxPost)) return "2132";
						else return "2133";
					}
					else return "2133";
				}
			} else
			if(!gaxLCity.equals(localCode.substring(2,4)) && !localCode.substring(0,2).equals("01") && !localCode.substring(2,6).equals("0000"))
			{
				// Reached when gaxLCity differs from localCode's characters 3 to 4, localCode does
				// not start with 01 and its characters 3 to 6 are not 0000; evaluating that test
				// needs localCode at least four characters long, and six once the first two parts
				// hold.
				if(gaxOU78.equals("00") && gaxLCounty.equals("00"))
				{
					if(isLeader(gaxPost)) return "2311";
					else return "2333";
				}
				else
				// 本警种业务
				if(policeType.equals(appCode.substring(0,2)))
				{
					if(gaxOU9a.equals("00"))
					{
						if(isLeader(gaxPost)) return "2321";
						else return "2323";
					}
					else if(gaxOUbc.equals("00"))
					{
						if(isLeader(gaxPost)) return "2322";
						else return "2323";
					}
					else return "2323";
				}
				else	// 非本警种业务
				{
					if(gaxOU9a.equals("00"))
					{
						if(isLeader(gaxPost)) return "2331";
						else return "2333";
					}
					else return "2333";
				}
			}
			else
			// 本市查询
			{
				// Otherwise the 22xx codes apply; e.g. gaxOU78 "00", gaxLCounty "05" and gaxPost
				// "0003" give "2213".
				if(gaxOU78.equals("00"))
				{
					if(gaxLCounty.equals("00"))
					{
						if(isLeader(gaxPost)) return "2211";
						else return "2213";
					} else
					{
						if(isLeader(gaxPost)) return "2212";
						else return "2213";
					}
				}
				// 本警种业务
				else if(policeType.equals(appCode.substring(0,2)))
				{
					if(gaxOU9a.equals("00"))
					{
						if(isLeader(gaxPost)) return "2221";
						else return "2223";
					}
					else if(gaxOUbc.equals("00"))
					{
						if(isLeader(gaxPost)) return "2222";
						else return "2223";
					}
					else return "2223";
				}
				else	// 非本警种业务
				{
					// policeType 99 is tested before the OU values and only on this path, giving
					// 2241 or 2243.
					if(policeType.equals("99"))
					{
						if(isLeader(gaxPost)) return "2241";
						else return "2243";
					}
					if(gaxOU9a.equals("00"))
					{
						if(isLeader(gaxPost)) return "2231";
						else return "2233";
					}
					else if(gaxOUbc.equals("00"))
					{
						if(isLeader(gaxPost)) return "2232";
						else return "2233";
					}
					else return "2233";
				}
			}
		}
	}

	public String getCommonUserTypeCode() throws GACertParseException{
		// Unlike getUsertypeCode, runtime failures such as a localCode or appCode too short for
		// substring propagate unwrapped.
		return genCertCode() + "0000";
	}
	public String getSubjectDN()
	{
		return subjectDn;
	}
	/**
	*  获得符合公安标准的证书用户类型码
	*@return String
	*/
	public String getUsertypeCode() throws GACertParseException{
	String tempUserTypeCode;
		try
		{
			// With a two-character policeType the result has eight characters: "2223" + "12" +
			// "00" gives "22231200"; any exception, GACertParseException included, is logged and
			// replaced by one with a fixed message.
			tempUserTypeCode = genCertCode()+policeType + "00";
		}
		catch(Exception e)
		{
		logger.error("无法解析出用户类型码"+e.toString());
		throw new GACertParseException("无法解析出用户类型码");
		}
	return tempUserTypeCode;
	}
	private void getX509Value(){
	
	}
	
	public String getgaxLCity() {
		return gaxLCity;
	}
	
	public String getgaxLCounty() {
		return gaxLCounty;
	}
	
	public String getgaxOU78() {
		return gaxOU78;
	}
	
	public String getgaxOU9a() {
		return gaxOU9a;
	}
	
	public String getgaxOUbc() {
		return gaxOUbc;
	}

	public String getgaxS() {
		return gaxS;
	}
	
	public String getkz1() {
		// getExtensionValue returns the DER-encoded OCTET STRING, so the text begins with tag and
		// length bytes that trim removes only while each is at most 0x20; bytes are decoded with
		// the platform default charset, and a missing extension gives null and a
		// NullPointerException.
		return new String(gax509Certificate.getExtensionValue("1.2.86.53525105.0.1")).trim();
	}
	
	public String getkz2() {
		return new String(gax509Certificate.getExtensionValue("1.2.86.53525105.0.2")).trim();
	}
	
	public String getkz3() {
		return new String(gax509Certificate.getExtensionValue("1.2.86.53525105.0.3")).trim();
	}
	
	public String getkz4() {
		return new String(gax509Certificate.getExtensionValue("1.2.86.53525105.0.4")).trim();
	}
	
	private boolean isLeader(String theValue)
	{
		// Matches only the exact strings "0001" and "0002"; gaxPost has already been trimmed by
		// parserDN.
		if(theValue.equals("0001") || theValue.equals("0002")) return true;
		return false;
	}
	
/*
	解析DN域段信息
*/
	public void parserDN() throws GACertParseException
	{
		try
		{
			// A null certificate fails here and the catch below reports it as
			// GACertParseException.
			String tempDN = gax509Certificate.getSubjectDN().toString();

			Date date = gax509Certificate.getNotBefore();
			// Calendar months are zero-based, so 10 and 11 are one month apart; fields not set
			// keep the current time of day.
			Calendar calendar = Calendar.getInstance();
			//取得2004年11月1日timestamp
			calendar.set(2004, 10, 1);
			long startTime = calendar.getTime().getTime();
			//取得2004年12月1日timestamp
			calendar.set(2004, 11, 1);
			long endTime = calendar.getTime().getTime();
			long certTime = date.getTime();

			String l1 = "";
			String l2 = "";
			String whichMethod = "";
			// CN before C means the DN starts with CN; the two characters after the first "L=" and
			// the two eight positions on are read, so "L=01, L=05" yields 01 and 05, assigned to
			// l2 and l1 or to l1 and l2 by that order.
			if(tempDN.indexOf("CN=") < tempDN.indexOf("C="))
			{
				l2 = tempDN.substring(tempDN.indexOf("L=") + 2, tempDN.indexOf("L=") + 4);
				l1 = tempDN.substring(tempDN.indexOf("L=") + 8, tempDN.indexOf("L=") + 10);
				whichMethod = "reverseDnStartWithCN";
			}
			else
			{
				l1 = tempDN.substring(tempDN.indexOf("L=") + 2, tempDN.indexOf("L=") + 4);
				l2 = tempDN.substring(tempDN.indexOf("L=") + 8, tempDN.indexOf("L=") + 10);
				whichMethod = "reverseDnStartWithC";
			}
			// The DN is kept as read when l1 is 01 and l2 is 05, when it lacks "ST=11", or when
			// notBefore falls outside the window; only the remaining case is reordered.
			if((l1.equals("01") && l2.equals("05")) || tempDN.indexOf("ST=11") == -1)
				setSubjectDN(tempDN);
			else
			{	// 正确的DN
				if(certTime < startTime || certTime > endTime)
					setSubjectDN(tempDN);
				else
				{	// 错误的DN, 必需颠倒
					// whichMethod carries the order found above, so each helper receives the
					// layout its fixed swap positions expect.
					if(whichMethod.equals("reverseDnStartWithCN"))
					{
						setSubjectDN(reverseDnStartWithCN(tempDN));
					}
					else
					{
						setSubjectDN(reverseDnStartWithC(tempDN));
					}
				}
			}
			// Tokens lose surrounding spaces; a comma inside a value would split it into two
			// tokens.
			StringTokenizer st = new StringTokenizer(getSubjectDN(),",");
			Vector tempPartDN  = new  Vector();

			while(st.hasMoreTokens()){
				String dnPart = st.nextToken();
				dnPart = dnPart.trim();
				tempPartDN.add(dnPart);
			}

			// The parse runs on the string saved by setSubjectDN, reordered where it had to be.
			if(tempDN.indexOf("C=") > tempDN.indexOf("CN=") || tempDN.indexOf("C =") > tempDN.indexOf("CN ="))
			{
				// The choice rests on tempDN, the certificate's own text, not on the reordered
				// copy; CN first leads here, otherwise reverseParser.
				forwardParser(tempPartDN);
			}
			else
			{
				reverseParser(tempPartDN);
			}
		}
		catch(Exception e)
		{
			logger.error("无法正确解析该身份证书"+e.toString());
			throw new GACertParseException("无法正确解析该身份证书");
		}
		try
		{
			// Read only after the DN parse succeeds; a missing extension makes new String throw,
			// which becomes the exception below.
			gaxPost = new String(gax509Certificate.getExtensionValue("1.2.86.53525105.0.4")).trim();
			policeType = new String(gax509Certificate.getExtensionValue("1.2.86.53525105.0.3")).trim();
		}
		catch(Exception e)
		{
			logger.error("证书解析后发生异常:证书不符合公安标准:OU应为12位！"+e.toString());
			throw new GACertParseException("证书解析后发生异常:证书不符合公安标准:OU应为12位！");
		}
	}
	
	/**
	 * Splits on commas without trimming, so tokens keep their leading spaces, swaps zero-based
	 * tokens 5 and 6 and tokens 2 and 3, and rejoins with commas: a,b,c,d,e,f,g becomes
	 * a,b,d,c,e,g,f; fewer than seven tokens throws, which parserDN reports as a parse error.
	 */
	private String reverseDnStartWithC(String dn)
	{
		List vector = new Vector();
		StringTokenizer st = new StringTokenizer(dn,",");
		while(st.hasMoreTokens())
		{
			vector.add(st.nextToken());
		}
		String tempstr = (String)vector.get(5);
		vector.set(5, vector.get(6));
		vector.set(6, tempstr);

		String tempstr2 = (String)vector.get(2);
		vector.set(2, vector.get(3));
		vector.set(3, tempstr2);

		StringBuffer sb = new StringBuffer();
		for(int i=0; i< vector.size(); i++)
			sb.append(vector.get(i)).append(",");

		// Drops the comma appended after the last token.
		return sb.toString().substring(0, sb.toString().lastIndexOf(","));
	}
	/**
	 * Same approach for a DN starting with CN, swapping tokens 1 and 2 and tokens 4 and 5:
	 * a,b,c,d,e,f becomes a,c,b,d,f,e; it needs at least six tokens.
	 */
	private String reverseDnStartWithCN(String dn)
	{
		List vector = new Vector();
		StringTokenizer st = new StringTokenizer(dn,",");
		while(st.hasMoreTokens())
		{
			vector.add(st.nextToken());
		}
		String tempstr = (String)vector.get(1);
		vector.set(1, vector.get(2));
		vector.set(2, tempstr);

		String tempstr2 = (String)vector.get(4);
		vector.set(4, vector.get(5));
		vector.set(5, tempstr2);

		StringBuffer sb = new StringBuffer();
		for(int i=0; i< vector.size(); i++)
			sb.append(vector.get(i)).append(",");

		return sb.toString().substring(0, sb.toString().lastIndexOf(","));
	}
	private void reverseParser(Vector tempPartDN)  throws GACertParseException{
		try{
		// Same walk as forwardParser, but with DN order reversed: the first OU goes to gaxOU9a,
		// and the first L to gaxLCity.
		for(int i=0;i<tempPartDN.size();i++)
		{
			String tempgax = (String)tempPartDN.get(i);
			String tempgax1;
			// The token after an OU supplies gaxOUbc and the token after an L supplies gaxLCounty;
			// either one last in the list makes get(i+1) throw.
			if(tempgax.indexOf("OU=")>-1||tempgax.indexOf("ou=")>-1||tempgax.indexOf("OU =")>-1||tempgax.indexOf("ou =")>-1)
			{
				tempgax1 = (String)tempPartDN.get(i+1);
				gaxOU9a = tempgax.substring(tempgax.indexOf("=")+1,tempgax.length());
				gaxOUbc = tempgax1.substring(tempgax1.indexOf("=")+1,tempgax1.length());
				i++;
			}else if(tempgax.indexOf("O=")>-1||tempgax.indexOf("o=")>-1||tempgax.indexOf("O =")>-1||tempgax.indexOf("o =")>-1)
			{
				gaxOU78 = tempgax.substring(tempgax.indexOf("=")+1,tempgax.length());
			}else if(tempgax.indexOf("L=")>-1||tempgax.indexOf("l=")>-1||tempgax.indexOf("L =")>-1||tempgax.indexOf("l =")>-1)
			{
				tempgax1 = (String)tempPartDN.get(i+1);
				gaxLCity = tempgax.substring(tempgax.indexOf("=")+1,tempgax.length());
				gaxLCounty = tempgax1.substring(tempgax1.indexOf("=")+1,tempgax1.length());
				i++;
			}
			else if(tempgax.indexOf("ST=")==0||tempgax.indexOf("st=")==0||tempgax.indexOf("ST =")==0||tempgax.indexOf("st =")==0)
			{
				gaxS = tempgax.substring(tempgax.indexOf("=")+1,tempgax.length());
			}

		}
		}catch(Exception e)	{
			logger.error("无法正确解析该身份证书"+e.toString());
			throw new GACertParseException("无法正确解析该身份证书");
		}
	}

	public void setAppCode(String appCode)
	{
		// appCode needs at least two characters, since genCertCode compares its first two with
		// policeType.
		this.appCode = appCode;
	}
	
	public void setLocalCode(String localCode)
	{
		// Read as fixed slices: characters 1 to 2 against gaxS and against 01, characters 3 to 4
		// against gaxLCity, and characters 3 to 6 against 0000.
		this.localCode = localCode;
	}

	public void setSubjectDN(String dn)
	{
		// parserDN overwrites this on every run, so a value set here lasts only until the next
		// parse.
		subjectDn = dn;
	}

	public void setx509(X509Certificate gax509Certificate)
	{
		// Nothing is parsed here; the certificate is read when parserDN, genCertCode or a getkz
		// method runs.
		this.gax509Certificate = gax509Certificate;
	}
}
