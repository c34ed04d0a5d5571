/*
 * Sends one fixed audit record to an audit server twice: once as a pipe-delimited UDP datagram and
 * once as an HTTP POST body. All record fields are static strings, and the server host comes from
 * the audit.ip system property. main resets dn before the HTTP send because auditOptHttp rewrites
 * the shared static dn in place. Both senders turn any failure into a GAAuditException with a
 * fixed message.
 */
package com.talvevo.test;

import com.talvevo.attr.MyConsert;
import com.talvevo.exception.GAAuditException;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;

public class audit_test {

	static String clientIp="172.16.1.121";
	static String userTypeCode="23023000000";
	static String appCode ="01003";
	static String dn = "CN=zqtest 233333333333222222, OU=00, OU=00, O=01, L=00, L=00, ST=11, C=CN";
	static String tempPriv = "中国qqq大将";
	static String auditIP = System.getProperty("audit.ip", "172.16.1.206");
	static String UDPauditPort = "3000" ; 
	static String HTTPauditPort ="8080";
	public static void auditOptHttp()  throws GAAuditException {
		try{
			System.out.println("HTTP发送审计信息开始");
			// 将CN中的第一个空格替换为“#”
			int i = dn.indexOf(" ");
			// If dn has no space, indexOf gives -1 and substring throws, which surfaces as
			// GAAuditException; otherwise "CN=zqtest 2333..." becomes "CN=zqtest#2333...".
			String temp1 = dn.substring(0,i).trim();
			String temp2 = dn.substring(i+1, dn.length());
			dn = temp1+"#"+temp2;

			//服务器路径
			URL url = new URL("http",auditIP, Integer.parseInt(HTTPauditPort),"/mvcOpt/mvcOpt.do");
			String name = "dn="+ MyConsert.encode(dn,"UTF-8");
			String temppriv = MyConsert.encode(tempPriv,"UTF-8");
			String auditURL =  name+"&appCode="+appCode+"&privilege="+temppriv+"&userTypeCode="+userTypeCode+"&userIP="+clientIp;
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			PrintWriter out = new PrintWriter(connection.getOutputStream());
			// The form string is turned into GB2312 bytes and decoded back with the platform
			// default charset before being written, and println appends a line terminator.
			out.println(new String(auditURL.getBytes("GB2312")));
			out.close();
			// Opening the input stream completes the exchange, and an HTTP error status raises an
			// IOException here; the response body itself is never read.
			BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			in.close();
			System.out.println("HTTP发送审计信息结束");
		}
		catch(Exception ex){
			throw new GAAuditException("HTTP发送审计信息出错");
		}

	}
	public static void auditOptUDP()  throws GAAuditException{
		// Fields are joined with '|' in the order dn, appCode, privilege, user type code, client
		// IP.
		String str= dn+"|"+appCode+"|"+tempPriv+"|"+userTypeCode+"|"+clientIp;
		try
		{
			// The whole record is GB2312-encoded and sent as a single datagram, with no reply
			// expected.
			byte[] temp= str.getBytes("GB2312");
			DatagramSocket ds = new DatagramSocket();
			DatagramPacket dp =
				new DatagramPacket(temp,temp.length,InetAddress.getByName(auditIP),Integer.parseInt(UDPauditPort));
			ds.send(dp);
			ds.close();
			System.out.println("UDP发送审计信息结束");
		}
		catch(Exception e){
			throw new GAAuditException("udp发送审计信息出错");
		}

	}
	public static void main(String[] arg)  throws Exception {
			
			dn = "CN=zqtest 233333333333222222, OU=00, OU=00, O=01, L=00, L=00, S=01, C=CN";
			
			//通过UDP进行权限审计
			auditOptUDP();
			
			//通过HTTP进行权限审计
			dn = "CN=zqtest 233333333333222222, OU=00, OU=00, O=01, L=00, L=00, S=01, C=CN";
			auditOptHttp();
		
	}

}
