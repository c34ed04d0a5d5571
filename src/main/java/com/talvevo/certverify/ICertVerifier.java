package com.talvevo.certverify;

import com.talvevo.exception.GACertCRLException;
import com.talvevo.exception.GACertParseException;
import com.talvevo.exception.GACertSignException;
import com.talvevo.exception.GACertTimeException;
import com.talvevo.exception.GAIOException;
import com.talvevo.exception.PKILDAPException;

import java.security.cert.X509Certificate;

/*
 * PKILDAPException 连接LDAP服务器失败
 * GACertTimeException 证书已经过期
 * GACertCRLException 证书已经被注销
 * GACertSignException 证书签名错误
 * GACertParseException 解析证书实例出错
 * GAIOException 读写本地缓存文件出错
 */
public interface ICertVerifier {

    // 设置参数
    public void setParameter(String ip, String port, String basedn);

    // 检查证书链
    public void check(X509Certificate cert, String verifyFlag)
            throws GACertCRLException, GACertSignException, GACertTimeException, PKILDAPException, GACertParseException, GAIOException;
}
