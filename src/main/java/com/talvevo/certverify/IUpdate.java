package com.talvevo.certverify;

import com.talvevo.exception.GACertCheckException;
import com.talvevo.exception.GACertParseException;
import com.talvevo.exception.GAIOException;
import com.talvevo.exception.PKILDAPException;

/*
 * PKILDAPException 连接LDAP服务器失败
 * GACertParseException 解析证书实例出错
 * GAIOException 读写本地缓存文件出错
 */
public interface IUpdate {
    // 下载证书及CRL
    public void download(String serverIp, String serverPort, String baseDn, String CertIssuerDN,
            boolean downloadCRL) throws PKILDAPException, GACertCheckException, GAIOException, GACertParseException;
}
